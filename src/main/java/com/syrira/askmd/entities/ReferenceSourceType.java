/*
 * Kinds of reference source, with NONE as the no-source value.
 */
package com.syrira.askmd.entities;

import java.io.Serializable;

public enum ReferenceSourceType implements Serializable {
    NONE, BOOK, URL, JOURNAL, EPHEMERA, OTHER
}
