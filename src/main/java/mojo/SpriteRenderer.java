/*
 * Draws lines, filled rectangles and textured quads through GlRenderer, reusing one 16-int scratch
 * array and one dynamic vertex buffer for every call. Each draw writes fixed-point positions into
 * the array, plus texture coordinates for images. It then uploads the array, sets the model view
 * and texture, and issues a single drawArrays. Because the array and buffer are shared, calls on
 * one instance must not interleave, and each draw overwrites what the previous one uploaded.
 */
package mojo;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import game.AnimCursor;

public class SpriteRenderer {

    // GL functions
    private GlRenderer gl;
    private VertexBuffer vertexBuffer;
    private int[] vertices;
    private Transform2D currentTransform;
    private Transform2D savedTransform;

    public SpriteRenderer(){

    }

    protected SpriteRenderer(GlRenderer model) {
        new Transform2D();
        this.savedTransform = new Transform2D();
        this.currentTransform = new Transform2D();
        this.gl = model;
        // Sixteen ints hold four vertices laid out as x, y, u, v; the buffer is sized at four
        // bytes per int.
        this.vertices = new int[16];
        this.vertexBuffer = this.gl.createVertexBuffer(this.vertices.length * 4, GL11.GL_DYNAMIC_DRAW);
    }

    /**
     * Returns a new Buffer for a width-by-height region of image shifted by alignX and alignY,
     * sharing image's texture and leaving image unchanged.
     */
    public static Buffer translatedRect(Buffer image, int alignX, int alignY, int width, int height) {
        Buffer translated = new Buffer();
        translated.x = image.x + alignX;
        translated.y = image.y + alignY;
        translated.width = width;
        translated.height = height;
        translated.texture = image.texture;
        return translated;
    }

    /**
     * Copies all of src into a new array of newLength; slots beyond src's length stay zero.
     */
    public static int[] copyArray(int[] src, int newLength) {
        int[] typeSafeCopy = new int[newLength];
        AppHost.copyInts(src, 0, typeSafeCopy, 0, src.length);
        return typeSafeCopy;
    }

    /**
     * ORs in 0xFF000000 so the top byte is always full: 0x00FF0000 becomes 0xFFFF0000.
     */
    public final void setColor(int color) {
        this.gl.setColor(-16777216 | color);
    }

    // Draws a line between two points, offset by half a pixel.
    public final void drawLine(int left, int top, int right, int bottom) {
        this.vertices[0] = (left << 16) + 32768;
        this.vertices[1] = (top << 16) + 32768;
        this.vertices[2] = (right << 16) + 32768;
        this.vertices[3] = (bottom << 16) + 32768;
        // Only the first four ints are uploaded, and the untextured POSITION format reads them as
        // two x, y vertices.
        this.vertexBuffer.setData(this.vertices, 0, 0, 4);
        this.gl.bindTexture(0, null);
        this.gl.loadIdentity();
        this.gl.setAttribBuffer(this.vertexBuffer, 0, VertexFormat.POSITION);
        this.gl.drawArrays(GL10.GL_LINES, 0, 2);
    }

    public final void drawImage(Buffer image, int flags, int angle, int width, int height, int picker, int x, int y, Transform2D transform) {
        // A null transform draws the image untransformed.
        Transform2D useTransform = transform != null ? transform : this.currentTransform;
        int offsetX = 0;
        // The 0x10 flag centres horizontally and wins over 2, which puts the right edge at x; 0x20
        // and 8 do the same vertically. With width 40 and 0x10, offsetX is -20, so the quad spans
        // x-20 to x+20.
        if ((flags & 0x10) != 0) {
            offsetX = -(width >> 1);
        } else if ((flags & 2) != 0) {
            offsetX = -width;
        }
        int offsetY;
        if ((flags & 0x20) != 0) {
            offsetY = -(height >> 1);
        } else if ((flags & 8) != 0) {
            offsetY = -height;
        } else {
            offsetY = 0;
        }
        int left = offsetX << 16;
        int top = offsetY << 16;
        int right = (offsetX + width) << 16;
        int bottom = (offsetY + height) << 16;
        int originX = x << 16;
        int originY = y << 16;
        // A transform other than currentTransform maps each corner about the origin separately;
        // otherwise an axis-aligned quad is just offset by the origin.
        if (useTransform != this.currentTransform) {
            AnimCursor.setPoint(this.vertices, 0, left, top, originX, originY, useTransform);
            AnimCursor.setPoint(this.vertices, 4, right, top, originX, originY, useTransform);
            AnimCursor.setPoint(this.vertices, 8, left, bottom, originX, originY, useTransform);
            AnimCursor.setPoint(this.vertices, 12, right, bottom, originX, originY, useTransform);
        } else {
            AnimCursor.setQuad(this.vertices, 0, 4, left + originX, top + originY, right + originX, bottom + originY);
        }
        // Texture coordinates fill slots 2 and 3 of each vertex, covering width by height from the
        // image's corner.
        AnimCursor.setImageQuad(this.vertices, 2, 4, image, 0, 0, width, height);
        // Resets the model view, which the Matrix4 overload replaces with m, so the positions
        // written above are used as they are.
        this.gl.loadIdentity();
        this.gl.bindTexture(0, image.texture);
        this.gl.setTexEnv(0, TextureMode.MODULATE);
        this.vertexBuffer.setData(this.vertices, 0, 0, 16);
        this.gl.setAttribBuffer(this.vertexBuffer, 0, VertexFormat.POSITION_TEXCOORD);
        this.gl.drawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Draws the image from (0, 0) to its size with m as the model view, as under the perspective
     * projection.
     */
    final void drawImage(Buffer image, Matrix4 m) {
        // Positions run from 0 to the image's size, and all placement comes from m through
        // setModelView.
        AnimCursor.setQuadFixed(this.vertices, 0, 4, 0, 0, image.width, image.height);
        AnimCursor.setImageQuad(this.vertices, 2, 4, image, 0, 0, image.width, image.height);
        this.gl.setModelView(m);
        this.gl.bindTexture(0, image.texture);
        this.gl.setTexEnv(0, TextureMode.MODULATE);
        this.vertexBuffer.setData(this.vertices, 0, 0, 16);
        this.gl.setAttribBuffer(this.vertexBuffer, 0, VertexFormat.POSITION_TEXCOORD);
        this.gl.drawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Passes color unchanged, so unlike setColor the caller's top byte is kept.
     */
    public final void setColorWithAlpha(int color) {
        this.gl.setColor(color);
    }

    public final void fillRect(int x, int y, int width, int height) {
        int l = x << 16;
        int t = y << 16;
        int r = (x + width) << 16;
        int b = (y + height) << 16;
        // Corners go in strip order, top-left, top-right, bottom-left, bottom-right, so four
        // vertices make two triangles; only these eight position ints are uploaded, and the
        // texture is unbound.
        this.vertices[0] = l;
        this.vertices[1] = t;
        this.vertices[2] = r;
        this.vertices[3] = t;
        this.vertices[4] = l;
        this.vertices[5] = b;
        this.vertices[6] = r;
        this.vertices[7] = b;
        this.vertexBuffer.setData(this.vertices, 0, 0, 8);
        this.gl.bindTexture(0, null);
        this.gl.loadIdentity();
        this.gl.setAttribBuffer(this.vertexBuffer, 0, VertexFormat.POSITION);
        this.gl.drawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

}
