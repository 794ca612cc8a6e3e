package mojo;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * A GL texture. Its name is deleted on the GL thread once the Texture is no longer referenced.
 */
public final class Texture
{
	final TextureHandle handle = new TextureHandle();
	int target;
	int bindTarget;
	/**
	 * The allocated size, a power of two, which may exceed the image drawn into it.
	 */
	int width;
	int height;

	/*default*/ Texture()
	{
		AppHost.registerCleanup(this, handle);
	}

	public final int getWidth()
	{
		return width;
	}

	public final int getHeight()
	{
		return height;
	}

	public final void setWrapS(int mode)
	{
		setParameter(GL10.GL_TEXTURE_WRAP_S, mode);
	}

	public final void setWrapT(int mode)
	{
		setParameter(GL10.GL_TEXTURE_WRAP_T, mode);
	}

	public final void setMinFilter(int filter)
	{
		setParameter(GL10.GL_TEXTURE_MIN_FILTER, filter);
	}

	public final void setMagFilter(int filter)
	{
		setParameter(GL10.GL_TEXTURE_MAG_FILTER, filter);
	}

	/**
	 * Copies the bitmap into the top-left corner of the texture.
	 */
	public final void upload(Bitmap bitmap)
	{
		bind();
		GLUtils.texSubImage2D(target, 0, 0, 0, bitmap);
	}

	private void setParameter(int name, int value)
	{
		bind();
		GlRenderer.gl.glTexParameteri(target, name, value);
	}

	/**
	 * Binds on unit 1, as createTexture does, so the cached unit 0 binding stays valid.
	 */
	private void bind()
	{
		TextureFormats.setActiveTexture(GL10.GL_TEXTURE1);
		GlRenderer.gl.glBindTexture(bindTarget, handle.textureId);
	}
}
