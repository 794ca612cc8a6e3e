/*
 * Reads a list of weight and object pairs, then picks one entry at random, weighted by its share
 * of the total, and returns that entry's getChild().
 */
package game;

import mojo.DataReader;
import mojo.util.MathUtil;

/**
 * Selects a weighted-random object and returns a copy of it.
 */
public final class Chooser extends GameObject
{
	
	private int[] weights;
	private int totalWeight;
	private GameObject[] choices;

	public final void readFrom(DataReader dis)
	{
		int total = 0;
		short length = dis.readShort();
		this.weights = new int[length];
		this.choices = new GameObject[length];
		for (int n = 0; n < length; n++)
		{
			this.weights[n] = dis.readShort();
			this.choices[n] = ObjectFactory.getObject(dis.readShort());
			total += this.weights[n];
		}
		this.totalWeight = total;
	}

	public final GameObject pick()
	{
		int index = 0;
		int[] chances = this.weights;
		int len = this.weights.length;
		int total = this.totalWeight;
		if (total > 0)
		{
			// With weights 3 and 1, the threshold after the first entry is 3: n below 3 picks
			// index 0, and any other n picks index 1.
			int n = MathUtil.random((total - 1));
			/* find the cumulative weight */
			int threshold = 0;
			// The loop stops one short of the end, so the last entry takes whatever range is left
			// without a check.
			for (index = 0; index < len - 1; index++)
			{
				threshold += chances[index];
				if (n < threshold)
					break;
			}
		}
		else
			index = -1;
		// Null is returned when the total weight is zero or negative.
		return (index == -1) ? null : choices[index].getChild();
	}
	
}
