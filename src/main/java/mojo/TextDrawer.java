package mojo;

public abstract class TextDrawer extends Component {

    public final TextDrawer drawText(String text, int i) {
        return drawTextBuffer(TextFont.fillBuffer(text), i);
    }

    public final TextDrawer drawTextBuffer(TextBuffer textBuffer, int i) {
        // Only the first length chars are drawn; the backing array may be longer.
        return drawChars(textBuffer.chars, 0, textBuffer.length, i);
    }

    public abstract TextDrawer drawChars(char[] cArr, int i, int i2, int i3);

    public abstract void setColor(int i);

    public abstract void setPosition(int i, int i2, int i3);

    public abstract int getWidth();

    public abstract int getHeight();

}
