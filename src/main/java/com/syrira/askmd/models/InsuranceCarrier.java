package com.syrira.askmd.models;

import java.io.Serializable;

/**
 * An insurance company; its plans are looked up by identifier.
 */
public class InsuranceCarrier implements Serializable {
    private static final long serialVersionUID = 1L;

    public String identifier;
    public String name;

    public InsuranceCarrier(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }
}
