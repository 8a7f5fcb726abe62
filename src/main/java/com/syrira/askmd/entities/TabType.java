/*
 * Three tabs, with ordinals in this order: RESULTS, PHYSICIANS, SUMMARY.
 */
package com.syrira.askmd.entities;

public enum TabType {
    RESULTS, PHYSICIANS, SUMMARY
}
