/*
 * Builds fixed lookup tables that turn the ordinal of a constant from four enums (asset sizes,
 * consult summary document types, time since last visit, application target) into a case number,
 * so a switch over these enums can branch on stable numbers. Case numbers run from 1 to 6, or 1 to
 * 3 for the target type. The static initializer fills all four tables once, and nothing here
 * writes to them after that. Any ordinal not assigned below stays 0, which matches no numbered
 * case.
 */
package com.syrira.askmd.services.syrira;

import com.syrira.askmd.AskMDApplication;
import com.syrira.askmd.models.VitalStats;
import com.syrira.askmd.models.consultation.ConsultSummary;

class SyriraClient$51 {
	/**
	 * Sized by the enum's current constant count, so a constant added later still has a slot and
	 * reads as 0. For example, if Size60x60 has ordinal 5, slot 5 holds 6.
	 */
	static final int[] $SwitchMap$com$syrira$askmd$services$syrira$SyriraClient$AssetSize = new int[SyriraClient.AssetSize.values().length];
	/**
	 * Not sized at declaration; the static block allocates this table and the next two just before
	 * filling each one.
	 */
	static final int[] $SwitchMap$com$syrira$askmd$models$consultation$ConsultSummary$ConsultSummaryDocumentType;
	static final int[] $SwitchMap$com$syrira$askmd$models$VitalStats$TimeSinceLastVisitType;
	static final int[] $SwitchMap$com$syrira$askmd$AskMDApplication$ApplicationTargetType;

	static {
		// Each assignment has its own try so that a constant missing from the enum at run time,
		// which raises NoSuchFieldError, skips only its own entry and leaves the rest of the table
		// filled.
		try {
			$SwitchMap$com$syrira$askmd$services$syrira$SyriraClient$AssetSize[SyriraClient.AssetSize.Size300x300.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$services$syrira$SyriraClient$AssetSize[SyriraClient.AssetSize.Size240x240.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$services$syrira$SyriraClient$AssetSize[SyriraClient.AssetSize.Size120x120.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$services$syrira$SyriraClient$AssetSize[SyriraClient.AssetSize.Size290x290.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$services$syrira$SyriraClient$AssetSize[SyriraClient.AssetSize.Size298x248.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$services$syrira$SyriraClient$AssetSize[SyriraClient.AssetSize.Size60x60.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}
		// Case numbers follow the order of the assignments here, UserDoc as 1 through None as 6,
		// whatever the declared order of the enum.
		$SwitchMap$com$syrira$askmd$models$consultation$ConsultSummary$ConsultSummaryDocumentType = new int[ConsultSummary.ConsultSummaryDocumentType.values().length];
		try {
			$SwitchMap$com$syrira$askmd$models$consultation$ConsultSummary$ConsultSummaryDocumentType[ConsultSummary.ConsultSummaryDocumentType.UserDoc.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$consultation$ConsultSummary$ConsultSummaryDocumentType[ConsultSummary.ConsultSummaryDocumentType.UserDocPrivate.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$consultation$ConsultSummary$ConsultSummaryDocumentType[ConsultSummary.ConsultSummaryDocumentType.FndList.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$consultation$ConsultSummary$ConsultSummaryDocumentType[ConsultSummary.ConsultSummaryDocumentType.PoptList.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$consultation$ConsultSummary$ConsultSummaryDocumentType[ConsultSummary.ConsultSummaryDocumentType.Session.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$consultation$ConsultSummary$ConsultSummaryDocumentType[ConsultSummary.ConsultSummaryDocumentType.None.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}
		// Visit intervals run from ThisMonth as 1 to DontGo as 6.
		$SwitchMap$com$syrira$askmd$models$VitalStats$TimeSinceLastVisitType = new int[VitalStats.TimeSinceLastVisitType.values().length];
		try {
			$SwitchMap$com$syrira$askmd$models$VitalStats$TimeSinceLastVisitType[VitalStats.TimeSinceLastVisitType.ThisMonth.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$VitalStats$TimeSinceLastVisitType[VitalStats.TimeSinceLastVisitType.WithinOneYear.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$VitalStats$TimeSinceLastVisitType[VitalStats.TimeSinceLastVisitType.OneTwoYears.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$VitalStats$TimeSinceLastVisitType[VitalStats.TimeSinceLastVisitType.ThreeFiveYears.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$VitalStats$TimeSinceLastVisitType[VitalStats.TimeSinceLastVisitType.FivePlusYears.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$models$VitalStats$TimeSinceLastVisitType[VitalStats.TimeSinceLastVisitType.DontGo.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}
		// Targets map STAGING to 1, QA to 2 and PRODUCTION to 3; any other target constant stays
		// 0.
		$SwitchMap$com$syrira$askmd$AskMDApplication$ApplicationTargetType = new int[AskMDApplication.ApplicationTargetType.values().length];
		try {
			$SwitchMap$com$syrira$askmd$AskMDApplication$ApplicationTargetType[AskMDApplication.ApplicationTargetType.STAGING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$AskMDApplication$ApplicationTargetType[AskMDApplication.ApplicationTargetType.QA.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$syrira$askmd$AskMDApplication$ApplicationTargetType[AskMDApplication.ApplicationTargetType.PRODUCTION.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
