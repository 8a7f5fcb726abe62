package com.syrira.askmd.models;

import com.nascentdigital.util.observing.ObservableArrayList;

/**
 * Health check readings of the primary profile. A reading that is null or 0 has not been entered.
 * A placeholder stands in until real readings have been loaded.
 */
public class VitalStats
{
    //region Types
    /**
     * Time since the last visit to a doctor.
     */
    public enum TimeSinceLastVisitType
    {
        ThisMonth, WithinOneYear, OneTwoYears, ThreeFiveYears, FivePlusYears, DontGo
    }


    public static class BloodPressure
    {
        public Integer systolic;
        public Integer diastolic;
    }
    //endregion

    //region Fields
    public BloodPressure bloodPressure = new BloodPressure();
    public Cholesterol cholesterol = new Cholesterol(0, 0, 0);
    public Integer triglycerides;
    public TimeSinceLastVisitType timeSinceLastVisit;
    public ObservableArrayList<MedicalCondition> medicalConditions = new ObservableArrayList<>();
    public boolean isPlaceHolder;
    //endregion


    //region Methods
    /**
     * Adds the condition unless one with the same full title is already listed.
     */
    public void addCondition(final MedicalCondition condition)
    {
        for (MedicalCondition existing : this.medicalConditions)
        {
            if (existing.fulltitle != null && existing.fulltitle.equals(condition.fulltitle))
            {
                return;
            }
        }
        this.medicalConditions.add(condition);
    }

    //endregion
}
