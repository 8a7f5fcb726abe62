/*
 * Checks phone formatting: ten digits become (555) 123-4567, eight become (555) 123-45, eleven
 * starting with 1 get dashes, and seven or twelve digits come back unchanged.
 */
package com.syrira.askmd.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhonenumberFormatterTest
{
	@Test
	public void formatsEightToElevenDigitsAndLeavesOthers()
	{
		assertEquals("(555) 123-4567", PhonenumberFormatter.formatPhoneNumber("5551234567"));
		assertEquals("(555) 123-45", PhonenumberFormatter.formatPhoneNumber("55512345"));
		assertEquals("1-555-123-4567", PhonenumberFormatter.formatPhoneNumber("15551234567"));
		assertEquals("5551234", PhonenumberFormatter.formatPhoneNumber("5551234"));
		assertEquals("155512345678", PhonenumberFormatter.formatPhoneNumber("155512345678"));
	}
}
