/*
 * Maps DisplayMode constants, shifted down by one, to switch case numbers 1 to 4; unmapped slots
 * stay 0.
 */
package com.lorvirel.playerprp.track;

import com.lorvirel.playerprp.dialogs.DisplayMode;

/**
 * Maps DisplayMode values to the cases of a switch statement.
 */
final class MediaTypeOrdinals
{
	static final int[] ordinalMap = new int[DisplayMode.values().length];
	
	
	static
	{
		try
		{
			// Each assignment is guarded on its own, so a missing constant leaves only its entry
			// at 0.
			ordinalMap[DisplayMode.THIRD - 1] = 1;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		
		try
		{
			ordinalMap[DisplayMode.SECOND - 1] = 2;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		
		try
		{
			ordinalMap[DisplayMode.FIRST - 1] = 3;
		}
		catch (NoSuchFieldError ignore)
		{
		}
		
		try
		{
			ordinalMap[DisplayMode.FOURTH - 1] = 4;
		}
		catch (NoSuchFieldError ignore)
		{
		}
	}
}
