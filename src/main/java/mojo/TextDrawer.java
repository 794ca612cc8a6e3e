/*
 * Base for text output. drawText turns a String into a buffer through TextFont.fillBuffer, and
 * drawTextBuffer passes that buffer's chars and length to drawChars, the one drawing method
 * subclasses supply. Each returns the drawer so calls can chain.
 */
package mojo;

public abstract class TextDrawer extends Component {

    public final TextDrawer drawText(String text, int flags) {
        return drawTextBuffer(TextFont.fillBuffer(text), flags);
    }

    public final TextDrawer drawTextBuffer(TextBuffer textBuffer, int flags) {
        return drawChars(textBuffer.chars, 0, textBuffer.length, flags);
    }

    public abstract TextDrawer drawChars(char[] chars, int offset, int count, int flags);

    public abstract void setColor(int color);

    public abstract void setPosition(int x, int y, int anchor);

    public abstract int getWidth();

    public abstract int getHeight();

}
