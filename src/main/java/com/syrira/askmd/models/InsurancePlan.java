/*
 * Plan identifier and name as public fields, copied by InsurancePlanAndCarrier.
 */
package com.syrira.askmd.models;

public class InsurancePlan {
    public String identifier;
    public String name;

    public InsurancePlan(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }
}
