/*
 * Holds a doctor's contact details in final fields that only the constructor sets. clone builds a
 * new instance with the same eight string references, which is enough because strings cannot
 * change and no field can be reassigned.
 */
package com.syrira.askmd.models;

/**
 * The profile's own doctor, as entered by the user. Any field may be null.
 */
public class ProfilePhysician implements Cloneable
{
    public final String name;
    public final String specialty;
    public final String address;
    public final String city;
    public final String state;
    public final String zip;
    public final String phone;
    public final String email;


    public ProfilePhysician(final String name, final String specialty, final String address, final String city, final String state, final String zip, final String phone, final String email)
    {
        this.name = name;
        this.specialty = specialty;
        this.address = address;
        this.city = city;
        this.state = state;
        this.zip = zip;
        this.phone = phone;
        this.email = email;
    }


    @Override
    public ProfilePhysician clone()
    {
        // Profile.clone calls this, so a cloned profile gets its own physician object while the
        // field values stay shared.
        return new ProfilePhysician(this.name, this.specialty, this.address, this.city, this.state, this.zip, this.phone, this.email);
    }
}
