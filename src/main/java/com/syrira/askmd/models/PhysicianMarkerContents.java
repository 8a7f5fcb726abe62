/*
 * Holds a list of physicians plus a second, filtered list; both start with the same physicians and
 * are returned only as copies.
 */
package com.syrira.askmd.models;

import com.syrira.askmd.models.consultation.Physician;

import java.util.ArrayList;
import java.util.List;

public class PhysicianMarkerContents {
    private final List<Physician> physicians = new ArrayList<Physician>();
    private final List<Physician> filteredPhysicians = new ArrayList<Physician>();

    public PhysicianMarkerContents(Physician physician) {
        // A null physician leaves both lists empty rather than holding a null entry.
        if (physician != null) {
            physicians.add(physician);
            filteredPhysicians.add(physician);
        }
    }

    public PhysicianMarkerContents(List<Physician> physicians) {
        // Entries are copied into each list separately, so later changes to the caller's list do
        // not affect either one.
        if (physicians != null) {
            this.physicians.addAll(physicians);
            filteredPhysicians.addAll(physicians);
        }
    }

    public List<Physician> getPhysicians() {
        return new ArrayList<Physician>(physicians);
    }

    public List<Physician> getFilteredPhysicians() {
        return new ArrayList<Physician>(filteredPhysicians);
    }
}
