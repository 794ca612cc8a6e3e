/*
 * Keeps a growing array of GPU buffers of 65536 each, creating them on demand in allocate and
 * mapping an offset back to its buffer in getBuffer.
 */
package mojo;

import javax.microedition.khronos.opengles.GL11;

import mojo.util.BlockAllocator;

public final class BlockBufferPool extends BlockAllocator
{
	private VertexBuffer[] buffers = new VertexBuffer[4];
	private int mode;

	public BlockBufferPool(int mode)
	{
		super(256, 65536);
		this.mode = mode;
	}

	@Override
	public final void allocate(int index)
	{
		// The array doubles only when index equals its length, so indices must arrive in order.
		if (index == buffers.length) {
			VertexBuffer[] con = new VertexBuffer[index << 1];
			AppHost.copyObjects(buffers, 0, con, 0, index);
			buffers = con;
		}
		GlRenderer renderer = GlRenderer.instance;
		if (mode == 0) {
			// Mode 0 makes index buffers, any other mode makes vertex buffers.
			buffers[index] = renderer.createIndexBuffer(65536, GL11.GL_DYNAMIC_DRAW);
		} else {
			buffers[index] = renderer.createVertexBuffer(65536, GL11.GL_DYNAMIC_DRAW);
		}
	}

	public final VertexBuffer getBuffer(int index)
	{
		// E.g. 0x01020010 keeps 0x020010 = 131088, so buffer 2.
		int i = (index & 0x00FFFFFF) / 65536;
		return buffers[i];
	}
}
