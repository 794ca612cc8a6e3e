package mojo.util;

/**
 * Base of allocators that hand out space from fixed-size blocks; a subclass makes each block in
 * allocate, which is called once per new block in ascending order.
 */
public abstract class BlockAllocator
{
	protected final int blockCount;
	protected final int blockSize;

	protected BlockAllocator(int blockCount, int blockSize)
	{
		this.blockCount = blockCount;
		this.blockSize = blockSize;
	}

	public abstract void allocate(int blockIndex);
}
