/*
 * Samples MathUtil's random helpers many times to check their ranges: random(n) and randomRange
 * include both ends, and chance(0) never hits while chance(100) always does. It also checks that
 * randomVariance stays within its percentage and that angleDiff returns the shorter signed turn.
 */
package mojo.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class MathUtilTest
{
	@Test
	public void randomRangesIncludeBothEnds()
	{
		boolean[] seen = new boolean[4];
		boolean[] ends = new boolean[2];
		for (int i = 0; i < 2000; i++) {
			int r = MathUtil.random(3);
			assertTrue(r >= 0 && r <= 3);
			seen[r] = true;
			int s = MathUtil.randomRange(-2, 2);
			assertTrue(s >= -2 && s <= 2);
			if (s == -2) ends[0] = true;
			if (s == 2) ends[1] = true;
		}
		assertArrayEquals(new boolean[] { true, true, true, true }, seen);
		assertTrue(ends[0] && ends[1]);
	}

	@Test
	public void chanceIsAPercentage()
	{
		for (int i = 0; i < 1000; i++) {
			assertFalse(MathUtil.chance(0));
			assertTrue(MathUtil.chance(100));
		}
	}

	@Test
	public void varianceStaysInRangeWithoutOverflow()
	{
		// 5000 << 16 times 30 would pass the int limit, so the bound here divides before
		// multiplying.
		int v = 5000 << 16;
		for (int i = 0; i < 1000; i++) {
			int r = MathUtil.randomVariance(v, 30);
			assertTrue(r >= v - v / 10 * 3 && r <= v + v / 10 * 3);
		}
	}

	@Test
	public void angleDiffTakesTheShortTurn()
	{
		assertEquals(-20000, MathUtil.angleDiff(10000, 411775 - 10000));
		assertEquals(100, MathUtil.angleDiff(411725, 50));
	}
}
