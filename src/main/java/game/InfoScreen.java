/*
 * Text page built from data. readFrom loads rows, each with a style byte and a resolved string,
 * and adds a suffix to the first row. addItems then turns each non-empty row into a wrapped label
 * using one of three style presets, and any row containing "http:" becomes a focusable link.
 * Clicking a link opens its address, and the menu with id 1 goes back; readFrom must run before
 * addItems.
 */
package game;

import mojo.AppHost;
import mojo.DataReader;
import mojo.FontRegistry;
import mojo.TextFont;
import mojo.ui.LayoutParams;
import mojo.ui.ListLayout;
import mojo.ui.Panel;
import mojo.ui.TextLabel;
import mojo.ui.Widget;
import mojo.util.StringUtil;

public final class InfoScreen extends Screen {

    private String[] lines;

    /**
     * Appended to the first row by readFrom and set once by the static initialiser.
     */
    private static String versionSuffix;

    private byte[] styles;

    @Override
    public final void onEvent(int param1, Object source, Object param2) {
        // Id 1 is the back menu from decorate and id 2 is any link label; other ids do nothing.
        Widget menu = (Widget) source;
        switch (menu.getId()) {
            case 1:
                goBack();
                break;
            case 2:
                String url = menu.getLink();
                GameUtil.playDefaultSound();
                AppHost.openUrl(url);
                break;
        }
    }

    @Override
    protected final void addItems(Panel group) {
        int groupWidth = group.getBounds().width;
        group.setLayout(new ListLayout(0, 2));
        // Style bytes index these three parallel arrays, so they must be 0, 1 or 2.
        TextFont[] stylePresets = new TextFont[3];
        int[] colorPresets = new int[3];
        LayoutParams[] layoutPresets = new LayoutParams[3];
        // Preset 0 uses 3-pixel margins; presets 1 and 2 both use 5 and the same font, and differ
        // only in colour.
        LayoutParams params = new LayoutParams();
        params.gravity = 1;
        params.marginTop = 3;
        params.marginBottom = 3;
        layoutPresets[0] = params;
        params = new LayoutParams();
        params.gravity = 1;
        params.marginTop = 5;
        params.marginBottom = 5;
        layoutPresets[1] = params;
        params = new LayoutParams();
        params.gravity = 1;
        params.marginTop = 5;
        params.marginBottom = 5;
        layoutPresets[2] = params;
        stylePresets[0] = FontRegistry.getFont(1);
        stylePresets[1] = FontRegistry.getFont(2);
        stylePresets[2] = FontRegistry.getFont(2);
        colorPresets[0] = -2236963;
        colorPresets[1] = -32768;
        colorPresets[2] = -1;
        int rowCount = lines.length;
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            String raw = lines[rowIndex];
            // Empty rows add no widget at all.
            if (!StringUtil.isEmpty(raw)) {
                char[] chars = raw.toCharArray();
                int length = chars.length;
                // A '|' in the data marks a forced line break; "A|B" becomes "A" and "B" on two
                // lines.
                for (int charIndex = 0; charIndex < length; charIndex++) {
                    if (chars[charIndex] == '|') {
                        chars[charIndex] = '\n';
                    }
                }
                String lineText = String.valueOf(chars);
                int styleIndex = styles[rowIndex];
                TextFont font = stylePresets[styleIndex];
                // Wrapping to the group width happens after the forced breaks are in place.
                String wrapped = font.wrap(groupWidth, lineText);
                TextLabel textElement = new TextLabel();
                textElement.setLayoutParams(layoutPresets[styleIndex]);
                textElement.setText(wrapped, font);
                textElement.setColor(colorPresets[styleIndex]);
                group.add(textElement);
                // Only the first "http:" is used; the address runs up to the first space, control
                // character such as a line break, or the end of the row.
                int urlStart = lineText.indexOf("http:");
                String url = null;
                if (urlStart != -1) {
                    int lineLen = lineText.length();
                    int urlEnd = urlStart + "http:".length();
                    while (urlEnd < lineLen && lineText.charAt(urlEnd) > 32) {
                        urlEnd++;
                    }
                    url = lineText.substring(urlStart, urlEnd);
                }
                // Only link labels get an id, focus and a listener, so plain text cannot raise
                // events here.
                if (url != null) {
                    textElement.setId(2);
                    textElement.setLink(url);
                    textElement.setFocusable(true);
                    textElement.addListener(this);
                }
            }
        }
    }

    @Override
    protected final void decorate(Panel layout, Panel content) {
        Widget menu = addMenu(content);
        menu.setId(1);
        menu.addListener(this);
    }

    @Override
    public final void readFrom(DataReader reader) {
        // The row count is a short, and each row is one style byte followed by a string passed
        // through resolveString.
        int count = reader.readShort();
        styles = new byte[count];
        lines = new String[count];
        int index = 0;
        while (index < count) {
            styles[index] = reader.readByte();
            lines[index] = AppHost.resolveString(reader.readString());
            index++;
        }
        // The suffix goes onto the first row, so the data must hold at least one row.
        lines[0] += versionSuffix;
    }

    @Override
    protected final void initSettings() {
        starsMoving = false;
        setStage(createStage(0));
    }

    @Override
    protected final mojo.Rect layoutRect() {
        mojo.Rect rect = new mojo.Rect();
        // The panel takes 90% of the width, centred, starting 4 from the top and ending 40 from
        // the bottom; width 320 gives x 16 and width 288.
        int panelWidth = width * 90 / 100;
        rect.set((width - panelWidth) / 2, 4, panelWidth, (height - 40) - 4);
        return rect;
    }

    static {
        versionSuffix = " 2.3.1";
    }
}
