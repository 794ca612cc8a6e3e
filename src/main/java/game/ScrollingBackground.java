/*
 * Draws one full-screen textured quad and scrolls its texture vertically by moving the texture
 * matrix, not the vertices. getInstance builds the single instance the first time it is called,
 * loading a repeating texture and uploading four vertices once. update moves the offset by one
 * texel per call. draw binds the texture, shifts the texture coordinates by that offset and resets
 * the texture matrix afterwards.
 */
package game;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import mojo.AppHost;
import mojo.GlRenderer;
import mojo.VertexBuffer;
import mojo.VertexFormat;
import mojo.util.Resources;

public final class ScrollingBackground extends GameObject {

    private static ScrollingBackground instance = null;
    private mojo.Texture texture;
    private VertexBuffer vertexBuffer;
    private int scrollOffset;
    private int scrollStep;

    private ScrollingBackground() {
    }

    public static ScrollingBackground getInstance() {
        if (instance == null) {
            ScrollingBackground self = new ScrollingBackground();
            instance = self;
            String resource = Resources.getPath(41);
            mojo.Texture texture = AppHost.loadTexture(resource).getTexture();
            // 10497 = GL_REPEAT
            texture.setWrapS(10497);
            texture.setWrapT(10497);
            self.texture = texture;
            // One texel in 16.16 texture coordinates, negative so the offset decreases. For a
            // 256-pixel-high texture the step is -256.
            self.scrollStep = -(65536 / self.texture.getHeight());
            int w = AppHost.getSurfaceWidth();
            int h = AppHost.getSurfaceHeight();
            // Four vertices of four ints each: position x and y, then texture u and v.
            int[] vertices = new int[4 * 4];
            // Positions go at index 0 and texture coordinates at index 2 of each 4-int vertex,
            // covering the whole surface.
            AnimCursor.setQuad(vertices, 0, 4, 0, 0, w << 16, h << 16);
            AnimCursor.setRectQuad(vertices, 2, 4, self.texture, 0, 0, w, h);
            self.vertexBuffer = AppHost.getRenderer()
                    .createVertexBuffer(vertices.length * 4, GL11.GL_STATIC_DRAW);
            self.vertexBuffer.setData(vertices, 0, 0, 16);
        }
        return instance;
    }

    @Override
    public final void update() {
        // Java's % keeps the sign, so the offset stays between -65535 and 0 and returns to 0 after
        // one full texture height.
        scrollOffset = (scrollOffset + scrollStep) % 65536;
    }

    @Override
    public final void draw() {
        GlRenderer renderer = AppHost.getRenderer();
        renderer.loadIdentity();
        renderer.setAttribBuffer(vertexBuffer, 0, VertexFormat.POSITION_TEXCOORD);
        renderer.setColor(~0);
        renderer.bindTexture(0, texture);
        GlRenderer.translateTexture(0, 0, scrollOffset);
        renderer.drawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        // Resets the texture matrix so later draws are not shifted.
        GlRenderer.loadIdentityTexture(0);
    }
}
