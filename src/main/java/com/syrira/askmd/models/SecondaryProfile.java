/*
 * Models a secondary profile on top of BaseProfile. It adds a string identifier and a name
 * property that maps onto the first-name field. Constructors either pass personal data straight to
 * BaseProfile or build an empty profile with null text and zero height and weight. clone builds a
 * new profile from the same fields and then copies the remaining state, duplicating some members
 * and sharing others by reference.
 */
package com.syrira.askmd.models;

import android.graphics.Bitmap;

import java.util.Date;

public class SecondaryProfile extends BaseProfile
{
    //region Constants
    public static final String PROFILE_ID_KEY = "profileId";
    //endregion

    //region Fields
    public String identifier;
    //endregion


    //region Constructors
    public SecondaryProfile(final String firstName, final String lastName, final String email, final double heightInMeters, final double weightInKg, final String gender, final Date dateOfBirth)
    {
        super(firstName, lastName, email, heightInMeters, weightInKg, gender, dateOfBirth);
    }


    public SecondaryProfile(final String name, final double heightInMeters, final double weightInKg, final String gender, final Date dateOfBirth)
    {
        super(name, heightInMeters, weightInKg, gender, dateOfBirth);
    }


    public SecondaryProfile()
    {
        // Gives an empty profile: null name, gender and birth date, and zero height and weight.
        this(null, 0, 0, null, null);
    }


    public SecondaryProfile(final String identifier)
    {
        this(null, 0, 0, null, null);
        this.identifier = identifier;
    }
    //endregion


    //region BaseProfile overrides
    /**
     * Clones the profile.
     */
    @Override
    public SecondaryProfile clone()
    {
        // The birth date is cloned, so changing the copy's Date leaves the original's untouched.
        final SecondaryProfile profile =
                new SecondaryProfile(this.firstName,
                                     this.lastName,
                                     this.email,
                                     this.heightInMeters,
                                     this.weightInKg,
                                     this.gender,
                                     (this.dateOfBirth == null) ? null : (Date)this.dateOfBirth.clone());

        profile.avatarURI = this.avatarURI;
        profile.avatarURL = this.avatarURL;
        if (this.lastProfileFetchDate != null)
        {
            profile.lastProfileFetchDate = (Date)this.lastProfileFetchDate.clone();
        }
        if (this.insuranceProfile != null)
        {
            // The insurance profile is assigned by reference, so both profiles share one object.
            profile.insuranceProfile = this.insuranceProfile;
        }

        if (this.physician != null)
        {
            profile.physician = this.physician.clone();
        }

        if (this.avatar != null)
        {
            try
            {
                // Asks for a bitmap of the same width and height without filtering; if that call
                // throws, the copy reuses the original bitmap object.
                profile.avatar = Bitmap.createScaledBitmap(this.avatar, this.avatar.getWidth(), this.avatar.getHeight(), false);
            }
            catch (Exception e)
            {
                profile.avatar = this.avatar;
            }
        }

        profile.isSelected = this.isSelected;

        // The medications reference is shared, not copied, so changes through either profile show
        // in both.
        profile.medications = this.medications;
        profile.identifier = this.identifier;

        return profile;
    }
    //endregion


    //region Properties
    public String getName()
    {
        // The single-name view reads and writes firstName only; lastName is never involved.
        return this.firstName;
    }


    public void setName(final String firstName)
    {
        this.firstName = firstName;
    }
    //endregion
}
