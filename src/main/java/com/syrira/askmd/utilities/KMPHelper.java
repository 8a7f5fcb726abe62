/*
 * Finds the first index of a byte pattern in a byte array with the Knuth-Morris-Pratt method.
 * computeFailure matches the pattern against itself to build a table, and indexOf uses that table
 * so the data index never moves backward.
 */
package com.syrira.askmd.utilities;

public final class KMPHelper
{
	public static int indexOf(byte[] data, byte[] pattern)
	{
		int[] failure = computeFailure(pattern);

		int j = 0;
		if (data.length == 0)
			return -1;

		for (int i = 0; i < data.length; i++)
		{
			while (j > 0 && pattern[j] != data[i])
			{
				j = failure[j - 1];
			}

			if (pattern[j] == data[i])
			{
				j++;
			}

			if (j == pattern.length)
			{
				// i is the last matched byte, so a 3-byte pattern ending at i = 5 starts at 3.
				return i - pattern.length + 1;
			}
		}

		return -1;
	}

	/**
	 * Computes the failure function using a boot-strapping process,
	 * where the pattern is matched against itself.
	 */
	private static int[] computeFailure(byte[] pattern)
	{
		int[] failure = new int[pattern.length];

		int j = 0;
		for (int i = 1; i < pattern.length; i++)
		{
			while (j > 0 && pattern[j] != pattern[i])
			{
				j = failure[j - 1];
			}

			if (pattern[j] == pattern[i])
			{
				j++;
			}

			failure[i] = j;
		}

		return failure;
	}
}
