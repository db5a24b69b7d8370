/*
 * Maps a value linearly between ranges, e.g. 0 in [-100, 100] gives 50 in [0, 100].
 */
package com.obbelia.tol_v.bt_obbelia;

public class MathUtils {
	public static double mapRange(double s, double a1, double a2, double b1, double b2)
	{
		return b1 + ((s - a1) * (b2 - b1)) / (a2 - a1);
	}
}
