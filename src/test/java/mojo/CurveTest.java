package mojo;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class CurveTest
{
	/** A curve as the data holds it: keys, key-major values, channels and mode. */
	private static Curve curve(int mode, int channels, int[] keys, int[] values) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int[] array : new int[][] { keys, values })
		{
			out.writeShort(array.length);
			for (int v : array)
				out.writeInt(v);
		}
		out.writeByte(channels);
		out.writeByte(mode);
		byte[] data = bytes.toByteArray();
		Curve curve = new Curve();
		curve.readFrom(new DataReader(data, 0, data.length));
		return curve;
	}

	@Test
	public void endSegmentsClampToTheirOwnChannel() throws IOException
	{
		// Two channels, 16.16: y is always x + 100, so a neighbour taken from the other channel
		// bends it.
		int[] keys = { 0, 10, 20, 30 };
		int[] values = new int[8];
		for (int i = 0; i < 8; i++)
			values[i] = (i / 2 * 10 + i % 2 * 100) << 16;
		for (int mode : new int[] { 1, 2 })
		{
			Curve c = curve(mode, 2, keys, values);
			for (int key : new int[] { 5, 25 })
			{
				int[] v = c.evaluate(key);
				assertEquals("mode " + mode + " key " + key, v[0] + (100 << 16), v[1], 2);
			}
		}
	}
}
