/*
 * Holds a label, a width and height, and three renderables for the up, hover and press looks, each
 * created from the font passed to the constructor.
 */
package game;

import mojo.TextDrawer;
import mojo.TextFont;

final class AnimationFrame {

    String label;

    int width;

    int height;

    TextDrawer upImage;

    TextDrawer hoverImage;

    TextDrawer pressImage;

    public AnimationFrame(TextFont font) {
        upImage = font.createRenderable();
        hoverImage = font.createRenderable();
        pressImage = font.createRenderable();
    }
}
