package com.syrira.askmd.models;

import android.graphics.Bitmap;

import com.nascentdigital.util.observing.Observable;
import com.nascentdigital.util.observing.ObservableArrayList;
import com.nascentdigital.util.observing.ObservableField;

import java.util.Date;

/**
 * Person data shared by the account's own profile and its secondary profiles. Height and weight
 * are kept in metric units; null (or 0, once cleared) means not entered.
 */
public abstract class BaseProfile extends Observable implements Cloneable
{
    //region Constants
    private static final double METERS_PER_INCH = 0.0254;
    private static final double KG_PER_LB = 0.45359237;
    //endregion

    //region Fields
    @ObservableField(1)
    public String firstName;

    public String lastName;

    @ObservableField(3)
    public String email;

    @ObservableField(4)
    public String gender;

    @ObservableField(5)
    public Date dateOfBirth;

    @ObservableField(6)
    public Double heightInMeters;

    @ObservableField(7)
    public Double weightInKg;

    @ObservableField(8)
    public InsuranceProfile insuranceProfile;

    @ObservableField(9)
    public ProfilePhysician physician;

    public ObservableArrayList<Medication> medications;

    public Bitmap avatar;
    public String avatarURI;
    public String avatarURL;
    public Date lastProfileFetchDate;
    public boolean isSelected;
    //endregion


    //region Constructors
    public BaseProfile(final String firstName, final String lastName, final String email, final double heightInMeters, final double weightInKg, final String gender, final Date dateOfBirth)
    {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.heightInMeters = heightInMeters;
        this.weightInKg = weightInKg;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.medications = new ObservableArrayList<>();
    }


    /**
     * The single name is kept in firstName.
     */
    public BaseProfile(final String name, final double heightInMeters, final double weightInKg, final String gender, final Date dateOfBirth)
    {
        this(name, null, null, heightInMeters, weightInKg, gender, dateOfBirth);
    }
    //endregion


    //region Methods
    @Override
    public abstract BaseProfile clone();


    /**
     * Whole feet of the height, rounded to the inch.
     */
    public int heightInFt()
    {
        return totalInches() / 12;
    }


    /**
     * Inches left over after heightInFt().
     */
    public int heightInIn()
    {
        return totalInches() % 12;
    }


    public void setHeightInInches(final int inches)
    {
        this.heightInMeters = inches * METERS_PER_INCH;
    }


    public int weightInLbs()
    {
        if (this.weightInKg == null) return 0;
        return (int) Math.round(this.weightInKg / KG_PER_LB);
    }


    public void setWeightInLbs(final int lbs)
    {
        this.weightInKg = lbs * KG_PER_LB;
    }


    private int totalInches()
    {
        if (this.heightInMeters == null) return 0;
        return (int) Math.round(this.heightInMeters / METERS_PER_INCH);
    }
    //endregion
}
