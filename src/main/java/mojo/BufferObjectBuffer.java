/*
 * Keeps vertex or index data in a GL buffer object. init generates the object through
 * GlRenderer.textureIdBuffer, binds it and reserves storage; setData binds it and uploads ints.
 * The pointer and draw calls pass offset as a byte offset into whichever buffer is bound, so bind
 * must come first.
 */
package mojo;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

/**
 * A VertexBuffer held by GL as a buffer object.
 */
final class BufferObjectBuffer extends VertexBuffer
{
	/**
	 * Deletes the buffer object when this is no longer referenced.
	 */
	private final BufferHandle handle = new BufferHandle();
	private int target;

	BufferObjectBuffer()
	{
		AppHost.registerCleanup(this, handle);
	}

	@Override
	final void init(GL11 gl, int target, int sizeBytes, int usage)
	{
		this.target = target;
		// The shared scratch array receives the generated name, which is copied into the handle at
		// once.
		gl.glGenBuffers(1, GlRenderer.textureIdBuffer, 0);
		handle.bufferId = GlRenderer.textureIdBuffer[0];
		gl.glBindBuffer(target, handle.bufferId);
		// A null data pointer reserves sizeBytes without filling them.
		gl.glBufferData(target, sizeBytes, null, usage);
	}

	@Override
	final void bind(GL11 gl)
	{
		gl.glBindBuffer(target, handle.bufferId);
	}

	@Override
	final void setVertexPointer(GL11 gl, int size, int type, int stride, int offset)
	{
		gl.glVertexPointer(size, type, stride, offset);
	}

	@Override
	final void setTexCoordPointer(GL11 gl, int size, int type, int stride, int offset)
	{
		gl.glTexCoordPointer(size, type, stride, offset);
	}

	@Override
	final void drawIndexed(GL11 gl, int mode, int count, int type, int offset)
	{
		gl.glDrawElements(mode, count, type, offset);
	}

	@Override
	public final void setData(int[] src, int srcOffset, int dstOffset, int count)
	{
		GL11 gl = GlRenderer.gl;
		bind(gl);
		// Offsets and counts arrive in ints and go to GL in bytes: dstOffset 16 and count 16 write
		// bytes 64 to 127.
		gl.glBufferSubData(target, dstOffset << 2, count << 2, IntBuffer.wrap(src, srcOffset, count));
	}

	@Override
	public final void dispose()
	{
		handle.update();
	}
}
