package mojo.util;

import java.util.Random;

/**
 * Integer helpers: random numbers, interpolation, clamping and angle wrapping. Angles are in
 * FixedMath units, where a full turn is 411775.
 */
public final class MathUtil
{
	private static final Random random = new Random();

	/**
	 * Uniform in [0, n], both ends included.
	 */
	public static int random(int n)
	{
		return random.nextInt(n + 1);
	}

	/**
	 * Uniform in [lo, hi], both ends included.
	 */
	public static int randomRange(int lo, int hi)
	{
		return lo + random(hi - lo);
	}

	/**
	 * True with a probability of percent/100: 0 never, 100 and above always.
	 */
	public static boolean chance(int percent)
	{
		return random.nextInt(100) < percent;
	}

	/**
	 * value give or take percent of itself, uniform and inclusive. Taken in long, as a 16:16 value
	 * times the percent overflows int.
	 */
	public static int randomVariance(int value, int percent)
	{
		long delta = Math.abs((long)value * percent / 100);
		return (int)(value - delta + (long)(random.nextDouble() * (2 * delta + 1)));
	}

	/**
	 * a + (b - a) * t / d, not clamped.
	 */
	public static int lerp(int a, int b, int t, int d)
	{
		return a + (int)((long)(b - a) * t / d);
	}

	/**
	 * a + (b - a) * frac16, with frac16 a 16:16 fraction, not clamped.
	 */
	public static int lerp(int a, int b, int frac16)
	{
		return a + (int)(((long)(b - a) * frac16) >> 16);
	}

	public static int clamp(int v, int lo, int hi)
	{
		return v < lo ? lo : v > hi ? hi : v;
	}

	/**
	 * The signed shortest turn from one angle to another, in [-205887, 205887].
	 */
	public static int angleDiff(int from, int to)
	{
		int d = to - from;
		while (d > 205887)
			d -= 411775;
		while (d < -205887)
			d += 411775;
		return d;
	}
}
