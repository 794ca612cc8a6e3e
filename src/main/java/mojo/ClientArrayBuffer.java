package mojo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * A VertexBuffer kept in native memory on the client side, for devices whose buffer objects are
 * not used.
 */
final class ClientArrayBuffer extends VertexBuffer
{
	private ByteBuffer bytes;
	/**
	 * A view of bytes, for setData.
	 */
	private IntBuffer ints;
	private int target;

	@Override
	final void init(GL11 gl, int target, int sizeBytes, int usage)
	{
		this.target = target;
		bytes = ByteBuffer.allocateDirect(sizeBytes).order(ByteOrder.nativeOrder());
		ints = bytes.asIntBuffer();
	}

	/**
	 * Unbinds any buffer object, so the pointers address client memory.
	 */
	@Override
	final void bind(GL11 gl)
	{
		gl.glBindBuffer(target, 0);
	}

	@Override
	final void setVertexPointer(GL11 gl, int size, int type, int stride, int offset)
	{
		gl.glVertexPointer(size, type, stride, at(offset));
	}

	@Override
	final void setTexCoordPointer(GL11 gl, int size, int type, int stride, int offset)
	{
		gl.glTexCoordPointer(size, type, stride, at(offset));
	}

	@Override
	final void drawIndexed(GL11 gl, int mode, int count, int type, int offset)
	{
		gl.glDrawElements(mode, count, type, at(offset));
	}

	private ByteBuffer at(int offset)
	{
		bytes.position(offset);
		return bytes;
	}

	@Override
	public final void setData(int[] src, int srcOffset, int dstOffset, int count)
	{
		ints.position(dstOffset);
		ints.put(src, srcOffset, count);
	}

	@Override
	public final void dispose()
	{
		bytes = null;
		ints = null;
	}
}
