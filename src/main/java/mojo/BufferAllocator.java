package mojo;

/**
 * Hands out vertex buffers by number.
 */
public abstract class BufferAllocator
{
	static BufferAllocator instance;

	/**
	 * Creates a buffer of size bytes and returns its number.
	 */
	public abstract int allocate(int size);

	public abstract void release(int id);

	public abstract VertexBuffer get(int id);

	public abstract int getStride(int id);
}
