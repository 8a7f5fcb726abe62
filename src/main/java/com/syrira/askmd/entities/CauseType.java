/*
 * Categories for a cause: NONE, GENERAL, LESS_COMMON or OTHER.
 */
package com.syrira.askmd.entities;

import java.io.Serializable;

public enum CauseType implements Serializable {
    NONE, GENERAL, LESS_COMMON, OTHER
}
