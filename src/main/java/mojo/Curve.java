/*
 * Samples keyframed integer channels at a key by blending the values of the keys around it. The
 * mode picks the blend: linear, a cosine ease, formulas that also read the next or previous key,
 * or a step. Values are stored key by key, with each key's channels side by side, and weights use
 * 65536 as one. readFrom must run first, and the segment last found is kept in lastIndex to start
 * the next search.
 */
package mojo;

final public class Curve extends DataObject
{
	private int[] values;
	private int channels;
	private int mode;
	private int []keys;
	private int lastIndex;

	private static final int[] scratch = new int[4];

	public final void evaluateInto(int key, int[] values)
	{
		final int channels = this.channels;
		final int[] curveValues = this.values;

		// Keys past the end clamp to the last key, so they land in the last segment with full
		// weight. With keys 0, 10 and 20, key 25 gives segment 1 and a w0 of 65536.
		key = Math.min(key, keys[keys.length - 1]);

		int lo = 0;
		int hi = keys.length - 1;
		// The search starts from the previous segment, so nearby keys taken in order usually stop
		// at the first check.
		int i = lastIndex;

		if (key >= keys[hi])
		{
			//-- clamp to the last segment
			i = hi -1;
		}
		else if (key <= keys[0])
		{
			i = 0;
		}
		else
		{
			while (true)
			{
				if (key < keys[i])
					hi = i;
				else if (key >= keys[i + 1])
					lo = i;
				else
					break;

				// Bisection narrows lo and hi until keys[i] <= key < keys[i + 1].
				i = (lo + hi) / 2;
			}
		}

		this.lastIndex = i;

		final int keyA = keys[i];
		final int keyD = keys[i + 1];
		final int w0 = FixedMath.divide(key - keyA, keyD - keyA);

		switch (mode)
		{
		case 0: // LINEAR
			i = i * channels;
			for (int ch = 0; ch < channels; ch++)
			{
				int b0 = curveValues[i];
				int b1 = curveValues[i + channels];
				values[ch] = b0 + FixedMath.multiply(w0, b1 - b0);

				i++;
			}
			break;
		case 4: // SMOOTH
			i = i * channels;
			// The weight is one minus a cosine of the scaled w0, halved by the 32768 factor.
			final int w1 = FixedMath.multiply(65536
					- FixedMath.cos(FixedMath.multiply(w0, 0x3243f)), 32768);
			for (int ch = 0; ch < channels; ch++)
			{
				final int b1 = curveValues[i];
				final int b2 = curveValues[i + channels];
				values[ch] = b1 + FixedMath.multiply(w1, b2 - b1);
				i++;
			}
			break;
		case 1: // SPHERICAL
			final int kc = keys.length;
			i = i * channels;
			final int last = (kc - 1) * channels;
			for (int ch = 0; ch < channels; ch++)
			{
				final int b0 = curveValues[i];
				final int b1 = curveValues[i + channels];
				// At the last segment, the third value's index is capped at this channel's slot in
				// the last key.
				final int b2 = curveValues[Math.min(last + ch, i + channels * 2)];

				final int bb0 = b0 + FixedMath.multiply(b1 - b0, w0);
				final int bb1 = b1 + FixedMath.multiply(b2 - b1, w0 - 65536);

				final int w2 = FixedMath.multiply(w0, w0);
				values[ch] = FixedMath.multiply(bb0, 65536 - w2)
						+ FixedMath.multiply(bb1, w2);
				i++;
			}
			break;
		case 2: // CATMULL
			final int kc2 = keys.length;
			i = i * channels;
			final int last2 = (kc2 - 1) * channels;
			for (int ch = 0; ch < channels; ch++)
			{
				final int b1 = curveValues[i];
				final int b2 = curveValues[i + channels];
				// At the first segment, the previous value falls back to this channel's slot in
				// the first key.
				final int b0 = curveValues[Math.max(ch, i - channels)];
				final int b3 = curveValues[Math.min(last2 + ch, i + channels * 2)];

				final int a0 = b3 - b2 - b0 + b1;
				final int a1 = b0 - b1 - a0;
				final int a2 = b2 - b0;
				final int w2 = FixedMath.multiply(w0, w0);
				final int bb = FixedMath.multiply(FixedMath.multiply(a0, w0), w2)
						+ FixedMath.multiply(a1, w2) + FixedMath.multiply(a2, w0)
						+ b1;
				values[ch] = bb;
				i++;
			}
			break;
		case 3: // NONE (STEP)
			i = i * channels;
			for (int ch = 0; ch < channels; ch++)
			{
				values[ch] = curveValues[i];
				i++;
			}
			break;
		}

	}

	@Override
	public final void readFrom(DataReader reader)
	{
		keys = reader.readIntArray();
		values = reader.readIntArray();
		channels = reader.readUnsignedByte();
		mode = reader.readUnsignedByte();
	}

	public final int[] evaluate(int key)
	{
		// Results go to one shared four-slot array, which the next evaluate on any curve
		// overwrites; it holds at most four channels.
		evaluateInto(key, scratch);
		return scratch;
	}

	public final int getEndKey()
	{
		return keys[keys.length - 1];
	}
}
