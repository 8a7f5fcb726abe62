/*
 * Single-bit long flags that can be combined with bitwise OR; zero requires nothing.
 */
package com.syrira.askmd.models;

public final class AdUrlRequirements {
	public static final long NO_REQ = 0;
	public static final long POSTAL_CODE_REQ = 1;
	public static final long DOB_REQ = 2;
	public static final long GENDER_REQ = 4;
}
