package com.syrira.askmd.models;

/**
 * An emergency hospital with its address, phone number and coordinates.
 */
public class Hospital {
    public String name;
    public String street;
    public String city;
    public String state;
    public String zip;
    public String phone;
    public double lat;
    public double lng;
}
