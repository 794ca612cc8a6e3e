package mojo.util;

/**
 * A growable big-endian byte buffer with one position for both reading and writing. Writes
 * overwrite at the position and extend size() when they pass its end; the constructor's argument
 * is the initial capacity, and size() starts at 0.
 */
public final class DataBuffer
{
	private byte[] data;
	private int pos;
	private int size;

	public DataBuffer()
	{
		this(32);
	}

	public DataBuffer(int capacity)
	{
		data = new byte[capacity];
	}

	/**
	 * Takes a copy of len bytes from off; position 0, size len.
	 */
	public void setData(byte[] b, int off, int len)
	{
		data = new byte[len];
		System.arraycopy(b, off, data, 0, len);
		pos = 0;
		size = len;
	}

	public void seek(int pos)
	{
		this.pos = pos;
	}

	public void reset()
	{
		pos = 0;
		size = 0;
	}

	/**
	 * A copy of the first size() bytes.
	 */
	public byte[] toByteArray()
	{
		byte[] out = new byte[size];
		System.arraycopy(data, 0, out, 0, size);
		return out;
	}

	/**
	 * The backing array, valid up to size().
	 */
	public byte[] getData()
	{
		return data;
	}

	public int size()
	{
		return size;
	}

	public int remaining()
	{
		return size - pos;
	}

	private void grow(int n)
	{
		if (pos + n > data.length) {
			byte[] grown = new byte[Math.max(data.length * 2, pos + n)];
			System.arraycopy(data, 0, grown, 0, size);
			data = grown;
		}
	}

	public void writeByte(int v)
	{
		grow(1);
		data[pos++] = (byte)v;
		if (pos > size)
			size = pos;
	}

	public void writeBoolean(boolean v)
	{
		writeByte(v ? 1 : 0);
	}

	public void writeShort(int v)
	{
		writeByte(v >> 8);
		writeByte(v);
	}

	public void writeInt(int v)
	{
		writeShort(v >> 16);
		writeShort(v);
	}

	public void write(byte[] b, int off, int len)
	{
		grow(len);
		System.arraycopy(b, off, data, pos, len);
		pos += len;
		if (pos > size)
			size = pos;
	}

	/**
	 * n ints with no count before them.
	 */
	public void writeInts(int[] a, int off, int n)
	{
		for (int i = 0; i < n; i++)
			writeInt(a[off + i]);
	}

	/**
	 * A short count, then the ints, as DataReader.readIntArray reads them.
	 */
	public void writeIntArray(int[] a)
	{
		writeShort(a.length);
		writeInts(a, 0, a.length);
	}

	public byte readByte()
	{
		return data[pos++];
	}

	public boolean readBoolean()
	{
		return readByte() != 0;
	}

	public short readShort()
	{
		return (short)((readByte() & 0xff) << 8 | (readByte() & 0xff));
	}

	public int readInt()
	{
		return readShort() << 16 | (readShort() & 0xffff);
	}

	public void readInts(int[] a, int off, int n)
	{
		for (int i = 0; i < n; i++)
			a[off + i] = readInt();
	}

	public int[] readIntArray()
	{
		int[] a = new int[readShort()];
		readInts(a, 0, a.length);
		return a;
	}

	/**
	 * Replaces the content of dst with the next n bytes of this buffer, and moves past them.
	 */
	public void readInto(DataBuffer dst, int n)
	{
		dst.setData(data, pos, n);
		pos += n;
	}
}
