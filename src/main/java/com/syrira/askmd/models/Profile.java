package com.syrira.askmd.models;

import android.graphics.Bitmap;

import com.nascentdigital.util.observing.ObservableArrayList;
import com.nascentdigital.util.observing.ObservableField;

import java.util.Date;

/**
 * The account's own profile. It holds the account's secondary profiles and vital stats; a new
 * profile starts with placeholder vital stats until the medical info arrives.
 */
public class Profile extends BaseProfile
{
    //region Fields
    @ObservableField(0)
    public VitalStats vitalStats;

    @ObservableField(2)
    public String postalCode;

    public ObservableArrayList<SecondaryProfile> secondaryProfiles;
    //endregion


    //region Constructors
    public Profile(final String firstName, final String lastName, final String email, final double heightInMeters, final double weightInKg, final String gender, final Date dateOfBirth)
    {
        super(firstName, lastName, email, heightInMeters, weightInKg, gender, dateOfBirth);
        this.vitalStats = new VitalStats();
        this.vitalStats.isPlaceHolder = true;
        this.secondaryProfiles = new ObservableArrayList<>();
    }


    public Profile()
    {
        this(null, null, null, 0, 0, null, null);
    }
    //endregion


    //region BaseProfile overrides
    /**
     * Clones the profile. The vital stats, secondary profiles, medications and insurance profile
     * are shared by reference: the health check's edit screen shows the conditions added to them.
     */
    @Override
    public Profile clone()
    {
        final Profile profile =
                new Profile(this.firstName,
                            this.lastName,
                            this.email,
                            0,
                            0,
                            this.gender,
                            (this.dateOfBirth == null) ? null : (Date)this.dateOfBirth.clone());

        // copied as they are: null when not entered
        profile.heightInMeters = this.heightInMeters;
        profile.weightInKg = this.weightInKg;
        profile.postalCode = this.postalCode;
        profile.lastProfileFetchDate = (this.lastProfileFetchDate == null) ? null : (Date)this.lastProfileFetchDate.clone();
        profile.avatarURI = this.avatarURI;
        profile.avatarURL = this.avatarURL;
        profile.insuranceProfile = this.insuranceProfile;
        profile.physician = (this.physician == null) ? null : this.physician.clone();
        profile.vitalStats = this.vitalStats;

        if (this.avatar != null)
        {
            // Same as SecondaryProfile: a redrawn copy, or the shared bitmap if that fails.
            try
            {
                profile.avatar = Bitmap.createScaledBitmap(this.avatar, this.avatar.getWidth(), this.avatar.getHeight(), false);
            }
            catch (Exception e)
            {
                profile.avatar = this.avatar;
            }
        }

        profile.isSelected = this.isSelected;
        profile.medications = this.medications;
        profile.secondaryProfiles = this.secondaryProfiles;

        return profile;
    }
    //endregion


    //region Methods
    /**
     * Returns null when no secondary profile has the identifier.
     */
    public SecondaryProfile secondaryProfileWithId(final String identifier)
    {
        for (SecondaryProfile profile : this.secondaryProfiles)
        {
            if (identifier != null && identifier.equals(profile.identifier))
            {
                return profile;
            }
        }
        return null;
    }


    /**
     * Compares names without regard to case. Returns null when no secondary profile has the name.
     */
    public SecondaryProfile secondaryProfileWithName(final String name)
    {
        for (SecondaryProfile profile : this.secondaryProfiles)
        {
            if (name != null && name.equalsIgnoreCase(profile.getName()))
            {
                return profile;
            }
        }
        return null;
    }
    //endregion
}
