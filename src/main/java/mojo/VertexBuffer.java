package mojo;

import javax.microedition.khronos.opengles.GL11;

/**
 * Vertex or index data that GL draws from. Offsets are in bytes unless noted.
 */
public abstract class VertexBuffer
{
	/**
	 * Allocates sizeBytes for target, GL_ARRAY_BUFFER or GL_ELEMENT_ARRAY_BUFFER.
	 */
	abstract void init(GL11 gl, int target, int sizeBytes, int usage);

	abstract void bind(GL11 gl);

	/**
	 * glVertexPointer into this buffer.
	 */
	abstract void setVertexPointer(GL11 gl, int size, int type, int stride, int offset);

	/**
	 * glTexCoordPointer into this buffer.
	 */
	abstract void setTexCoordPointer(GL11 gl, int size, int type, int stride, int offset);

	/**
	 * glDrawElements with the indices in this buffer.
	 */
	abstract void drawIndexed(GL11 gl, int mode, int count, int type, int offset);

	/**
	 * Copies count ints from src, starting at srcOffset, to the int at dstOffset.
	 */
	public abstract void setData(int[] src, int srcOffset, int dstOffset, int count);

	/**
	 * Frees the storage at once.
	 */
	public abstract void dispose();
}
