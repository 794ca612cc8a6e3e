/*
 * Deletes a GL buffer object on update, then zeroes the id so repeated updates do nothing.
 */
package mojo;

final class BufferHandle extends Updatable
{
	int bufferId;

	@Override
	final public void update()
	{
		if (bufferId != 0)
		{
			GlRenderer.textureIdBuffer[0] = bufferId;
			GlRenderer.gl.glDeleteBuffers(1, GlRenderer.textureIdBuffer, 0);
			bufferId = 0;
		}
	}
}
