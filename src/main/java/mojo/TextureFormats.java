/*
 * Parallel tables indexed by one texture description number from 0 to 4 give the GL type, format,
 * internal format and bits per pixel. setActiveTexture skips the GL call when the requested unit
 * matches the last one it set.
 */
package mojo;

import android.opengl.GLES20;

public final class TextureFormats {
    private static int[] types = new int[]{GLES20.GL_UNSIGNED_BYTE, GLES20.GL_UNSIGNED_BYTE, GLES20.GL_UNSIGNED_BYTE, GLES20.GL_UNSIGNED_BYTE, GLES20.GL_UNSIGNED_BYTE};
    private static int[] formats = new int[]{GLES20.GL_ALPHA, GLES20.GL_LUMINANCE, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_RGB, GLES20.GL_RGBA};
    private static int[] bitsPerPixel = new int[]{8, 8, 16, 24, 32};
    private static int[] internalFormats = new int[]{GLES20.GL_ALPHA, GLES20.GL_LUMINANCE, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_RGB, GLES20.GL_RGBA};
    /**
     * The last unit passed to glActiveTexture through this class; calls made elsewhere are not
     * tracked.
     */
    private static int currentTexture;


    /**
     * Each lookup throws ArrayIndexOutOfBoundsException outside 0..4; description 2, for example,
     * is GL_LUMINANCE_ALPHA at 16 bits.
     */
    static int bitsFor(int description) {
        return bitsPerPixel[description];
    }

    static int typeFor(int description) {
        return types[description];
    }

    static int formatFor(int description) {
        return formats[description];
    }

    static int internalFormatFor(int description) {
        return internalFormats[description];
    }

    static void setActiveTexture(int texture) {
        if (currentTexture != texture) {
            currentTexture = texture;
            GlRenderer.gl.glActiveTexture(texture);
        }
    }
}
