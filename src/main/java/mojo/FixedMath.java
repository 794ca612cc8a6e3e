package mojo;

/**
 * Utilities for 16:16 fixed point arithmetic.
 */
public final class FixedMath
{
	private static int threshold = 65;
	private static final int ONE = 65536;
	private static final int[] S_TAN =
		new int[] {
	            26573, 14624, 7719, 3973, 2017, 1016, 510, 256, 128, 64, 32, 16, 8,
				4, 2, 1, 0, 0, 0
	            };
	private static final int[] S_ATAN =
		new int[] {
            0, 45426, 90852, 136278, 181704, 227130, 272557, 317983, 363409, 408835,
            454261, 499687, 545113, 590539, 635965, 681391, 726817
            };

	/**
	 * Shifts an integer into 16:16 form, e.g. 3 becomes 196608. Values outside about ±32767 lose
	 * their high bits.
	 */
	public static int toFixed(int value) { return value << 16; }
	/**
	 * The product is taken in long before shifting back, e.g. 1.5 (98304) times 2.0 (131072) gives
	 * 196608, which is 3.0.
	 */
	public static int multiply(int a, int b) { return (int)(((long)a * b) >> 16); }
	/**
	 * Bit-by-bit integer square root that settles one result bit per step, from bit 30 down.
	 * Returns the floor, and 0 for zero or negative input.
	 */
	private static int sqrtLong(long x) {
		int y = 0;
		if (x > 0) {
			int h = 1 << 30;
			int i = 30;
			do {
				// With h equal to 1 << i, this is (y + h)² - y², the cost of setting bit i in the
				// result.
				long t = (((long)y + y + h) << i);
				if (x >= t) {
					x -= t;
					y += h;
				}
				h >>= 1;
				i--;
			} while (i >= 0);
		}
		return y;
	}

	/**
	 * Shifting the 16:16 input up by 16 gives a 16:16 root, e.g. 4.0 (262144) gives 131072, which
	 * is 2.0.
	 */
	public static int fixedSqrt(int x) { return sqrtLong((long)x << 16); }
	/**
	 * Computes a · 65536 / b in long, e.g. 1.0 / 2.0 gives 32768 (0.5). A zero b throws
	 * ArithmeticException.
	 */
	public static int divide(int a, int b) { return (int)((((long)a << 32) / b) >> 16); }

	/**
	 * Takes the angle in 16:16 radians, where 411775 is a full turn, 205887 is a half turn and
	 * 102944 is a quarter turn. It folds the angle into ±π/2 and then evaluates an odd polynomial.
	 */
	public static int sin(int t)
	{
		int r;
        int s = 1;
        // Java's % keeps the sign of t, so negative angles are moved up into [0, 2π).
        t = t % 411775;
        if (t < 0) {
            t += 411775;
        }
        // Uses sin(π - t) = sin(t).
        if ((t > 102944) && (t <= 205887)) {
            t = 205887 - t;
        } else if ((t > 205887) && (t <= 308831)) {
            // Uses sin(t) = -sin(t - π).
            t = t - 205887;
            s = -1;
        } else if (t > 308831) {
            // Uses sin(t) = -sin(2π - t).
            t = 411775 - t;
            s = -1;
        }
        r = multiply(t, t);
        return s * multiply(multiply(multiply(498, r) - 10882, r) + 65536, t);
	}

	/**
	 * Returns 16:16 radians in the range -π to π. When y is 0 the result is 0 or π. When |x| is at
	 * most threshold in raw units, the result is ±π/2.
	 */
	public static int atan2(int y, int x) {
		int r;
		if (y == 0) {
			r = (x >= 0) ? 0 : 205887;
		} else if ((x < -threshold) || (x > threshold)) {
			r = Math.abs(divide(y, x));
			// Ratios up to 1.0 go straight to the polynomial. Larger ratios use π/2 minus the
			// polynomial of the reciprocal.
			if (Math.abs(r) <= ONE) {
				r = sinApprox(r);
			} else {
				if (r < 0) {
					r = -102944 - sinApprox(divide(1 << 16, r));
				} else {
					r = 102944 - sinApprox(divide(1 << 16, r));
				}
			}
			// Moves the first-quadrant angle into the quadrant given by the signs of x and y.
			if (x > 0) {
				if (y <= 0) {
					r = r * -1;
				}
			} else if (y > 0) {
				r = 205887 - r;
			} else {
				r = r - 205887;
			}
		} else if (y > 0) {
			r = 102944;
		} else {
			r = -102944;
		}
		return r;
	}

	/**
	 * Polynomial approximation used by atan2.
	 */
	private static final int sinApprox(int x) {
		int r = multiply(x, x);
		return multiply(multiply(multiply(multiply(multiply(1365, r) - 5579, r) + 11805, r) - 21646, r) + 65527, x);
	}

	/**
	 * Uses cos(t) = sin(π/2 - t).
	 */
	public static int cos(int t)
	{
		return sin(102944 - t);
	}

	/**
	 * Get the length of a vector
	 * @param x The x coordiante of the vector
	 * @param y The y coordinate of the vector
	 * @return The length of the vector
	 */
	public static int length(int x, int y) { return sqrtLong(((long)x * x) + (long)y * y); }

	/**
	 * Evaluate a fixed polynomial; the argument is not used.
	 */
	public static int getDegreeScale(int x)
	{
		int a = multiply(20016, 20016);
		return multiply(multiply(multiply(13323, a) + 20810, a) + 65536, 20016) * 1;
	}

	/**
	 * Compute a fixed ratio; the argument is not used.
	 */
	public static int getRadianScale(int x)
	{
		// Computes 180.0 × 2π / 360.0, which is 205887, the same half turn that sin uses.
		return divide(multiply(11796480, 411775), 23592960);
	}

	/**
	 * Get the integer square root of an integer.
	 * @param x The interger to obtain the square root of
	 * @return The square root
	 */
	public static int sqrt(int x)
	{
		// Floor of the integer square root, e.g. 10 gives 3. Zero or negative input gives 0.
		int y = 0;
		if (x > 0) {
			int h = 1 << 15;
			int i = 15;
			do {
				int t = ((y + y + h) << i);
				if (x >= t) {
					x -= t;
					y += h;
				}
				h >>= 1;
				i--;
			} while (i >= 0);
		}
		return y;
	}
}
