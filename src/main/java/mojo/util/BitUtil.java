package mojo.util;

/**
 * Power-of-two helpers for texture and grid sizes.
 */
public final class BitUtil
{
	/**
	 * The smallest power of two not below n, e.g. 40 gives 64; n of 1 or less gives 1.
	 */
	public static int nextPowerOfTwo(int n)
	{
		return n <= 1 ? 1 : Integer.highestOneBit(n - 1) << 1;
	}

	/**
	 * The exponent of a power of two, e.g. 64 gives 6.
	 */
	public static int log2(int pow2)
	{
		return 31 - Integer.numberOfLeadingZeros(pow2);
	}
}
