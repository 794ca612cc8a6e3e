/*
 * Checks that DataBuffer reads back what it wrote, in order, and grows past its starting capacity.
 * Also checks that seek, reset and readInto move or replace its contents and position.
 */
package mojo.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class DataBufferTest
{
	@Test
	public void writesReadBackAndGrowPastCapacity()
	{
		DataBuffer out = new DataBuffer(2);
		assertEquals(0, out.size());
		out.writeBoolean(true);
		out.writeByte(-5);
		out.writeShort(-12345);
		out.writeInt(0x89abcdef);
		// writeInts writes just 1 and 2 with no count, 8 bytes. writeIntArray puts a 2 byte length
		// before its three ints, hence the 2 + 12 in the size.
		out.writeInts(new int[] { 9, 1, 2 }, 1, 2);
		out.writeIntArray(new int[] { 7, -8, 1 << 30 });
		out.write(new byte[] { 4, 5, 6 }, 1, 2);
		assertEquals(1 + 1 + 2 + 4 + 8 + 2 + 12 + 2, out.size());

		DataBuffer in = new DataBuffer();
		byte[] bytes = out.toByteArray();
		in.setData(bytes, 0, bytes.length);
		assertTrue(in.readBoolean());
		assertEquals(-5, in.readByte());
		assertEquals(-12345, in.readShort());
		assertEquals(0x89abcdef, in.readInt());
		int[] two = new int[3];
		in.readInts(two, 1, 2);
		assertArrayEquals(new int[] { 0, 1, 2 }, two);
		assertArrayEquals(new int[] { 7, -8, 1 << 30 }, in.readIntArray());
		assertEquals(2, in.remaining());
		assertEquals(5, in.readByte());
	}

	@Test
	public void seekOverwritesAndResetEmpties()
	{
		DataBuffer b = new DataBuffer(60);
		b.writeInt(1);
		b.writeInt(2);
		b.seek(0);
		// Writing after seek(0) overwrites the first int, so the size stays 8.
		b.writeInt(3);
		assertEquals(8, b.size());
		b.seek(0);
		assertEquals(3, b.readInt());
		assertEquals(2, b.readInt());
		b.reset();
		assertEquals(0, b.size());
	}

	@Test
	public void readIntoReplacesTheTargetAndAdvances()
	{
		DataBuffer src = new DataBuffer();
		src.writeShort(2);
		src.writeByte(10);
		src.writeByte(11);
		src.writeByte(12);
		src.seek(0);
		DataBuffer dst = new DataBuffer();
		dst.writeInt(-1);
		dst.writeInt(-1);
		// The short read first gives 2, so 10 and 11 move into dst, replacing its 8 bytes and
		// reading from its start; src is left at 12.
		src.readInto(dst, src.readShort());
		assertArrayEquals(new byte[] { 10, 11 }, dst.toByteArray());
		assertEquals(10, dst.readByte());
		assertEquals(12, src.readByte());
	}
}
