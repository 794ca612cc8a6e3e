/*
 * Draws a shop list of pickups with prices and upgrade levels, and handles taps that select an
 * item, go back or buy. readFrom loads the item list, initSettings then sizes the rows from the
 * screen height and item count, and showNotify takes the current player and clears the selection.
 * A tap on a row sets the selection and an affordability flag, and the buy button acts only while
 * that flag is set. Drawing re-renders cached text only when a name, price, level or cash value
 * changes, and tints everything with a colour that cycles on taps.
 */
package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.DataReader;
import mojo.FontRegistry;
import mojo.NumberText;
import mojo.TextBuffer;
import mojo.TextDrawer;
import mojo.TextFont;
import mojo.ui.Panel;
import mojo.util.Resources;
import mojo.util.MathUtil;

public final class ShopScreen extends Screen {
    private int firstRowY;
    private int itemSpacing;
    private TextDrawer buyText;
    private TextDrawer escText;
    private TextDrawer cashText;
    private TextDrawer buyButtonText;
    private AnimationFrame[] itemRows;
    private Pickup[] items;
    private ScrollingBackground background;
    private Hero player;
    private int highlightColor;
    /**
     * The index grows on each cycle and is taken modulo the table length, so the colours repeat in
     * order.
     */
    private int colorIndex;
    private boolean canAfford;
    private Pickup selectedItem;
    private static final int LEVEL_COLORS[] = {0xff00cdff, 0xffe100ff, 0xffffb400, 0xff00ff9b, 0xffff5000, 0xffff32ff};

    private void cycleHighlightColor() {
        highlightColor = LEVEL_COLORS[colorIndex++ % LEVEL_COLORS.length];
    }

    @Override
    public final void keyPressed(int action) {
        // Action 19 is the only one handled here; it leaves the shop.
        if (action == 19) {
            goBack();
        }
    }

    @Override
    public final void pointerPressed(int x, int y) {
        // Each row is centred on firstRowY + i * itemSpacing, so the touch band starts half a
        // spacing above the first centre. With firstRowY 90 and spacing 60, minY is 60, and y = 130
        // gives index (70 / 60) = 1.
        int minY = firstRowY - itemSpacing / 2;
        int maxY = minY + items.length * itemSpacing;
        if (y >= minY && y <= maxY) {
            int index = MathUtil.clamp((y - minY) / itemSpacing, 0, items.length - 1);
            selectedItem = items[index];
            // Affordability is worked out only when a row is tapped. It needs enough cash for the
            // price and player.canBuy to agree.
            canAfford = player.getPrice(selectedItem) <= player.cash && player.canApply(selectedItem);
            cycleHighlightColor();
        } else if (y < minY) {
            cycleHighlightColor();
        } else {
            // Below the list, the bottom corners act as buttons the size of image 16: bottom-left
            // goes back and bottom-right buys when allowed.
            Buffer buf16 = Resources.getImage(16);
            int w = buf16.getWidth();
            int h = buf16.getHeight();
            if (GameUtil.inRect(x, y, 0, Screen.height - h, w, h)) {
                goBack();
            } else if (canAfford && GameUtil.inRect(x, y, Screen.width - w, Screen.height - h, w, h)) {
                int price = player.getPrice(selectedItem);
                // Cash is reduced before applyAction, which receives the item's id rather than the
                // item itself.
                player.cash -= price;
                player.applyAction(selectedItem.getId());
                // Clearing the selection means the next purchase needs a fresh tap, which redoes
                // the affordability check against the reduced cash.
                canAfford = false;
                selectedItem = null;
                GameUtil.playSound(894);
            }
        }
    }

    @Override
    public final void readFrom(DataReader reader) {
        // The item count comes first, followed by one object id per item.
        short itemCount = reader.readShort();
        items = new Pickup[itemCount];
        for (int i = 0; i < itemCount; i++) {
            short id = reader.readShort();
            items[i] = (Pickup) ObjectFactory.getObject(id);
        }

        // A random starting index varies the first highlight colour from one load to the next.
        colorIndex = MathUtil.random(LEVEL_COLORS.length - 1);
    }

    /**
     * -1 forces the first draw to render the cash figure, unless cash is -1 itself.
     */
    private int lastCoins = -1;

    /**
     * Shared scratch buffer for every cached text render in draw.
     */
    private TextBuffer textBuffer = new TextBuffer(32);

    @Override
    public final void draw() {
        background.update();
        background.draw();
        Buffer buf18 = Resources.getImage(18);
        Buffer buf15 = Resources.getImage(15);
        Buffer buf17 = Resources.getImage(17);
        int col = highlightColor;
        buf18.setColor(col);
        buf15.setColor(col);
        buf17.setColor(col);
        buf18.draw(GameUtil.sharedTransform);
        buf15.draw((Screen.width - buf15.getWidth() * 2) / 2, Screen.height - buf15.getHeight() * 2, 5, GameUtil.sharedTransform);
        TextDrawer tmp = cashText;
        tmp.setColor(col);
        tmp.setPosition(297, 23, 33);
        // The cash figure is rendered into buyButtonText only when cash differs from the cached
        // value, and it is positioned at 420, 23 on every frame.
        if (lastCoins != player.cash) {
            lastCoins = player.cash;
            textBuffer.clear();
            NumberText.appendInt(textBuffer, lastCoins);
            buyButtonText.drawTextBuffer(textBuffer, 0);
        }

        tmp = buyButtonText;
        tmp.setColor(col);
        tmp.setPosition(420, 23, 34);
        int rowY = firstRowY;
        int increment = itemSpacing;
        AnimationFrame row;
        Pickup item;
        for (int i = 0, length = items.length; i < length; i++) {
            item = items[i];
            int rowColor = col;
            if (item == selectedItem) {
                // The selected row draws its text in a fixed colour on top of the image 17 bar,
                // which is placed to end at the row centre.
                rowColor = -16777216;
                buf17.draw(0, rowY - buf17.getHeight(), 5, GameUtil.sharedTransform);
            }

            int packedLevel = player.getProgress(item);
            int price = player.getPrice(item);
            row = itemRows[i];
            mojo.Sprite itemSprite = item.getFrameSet();
            itemSprite.setPosition(66, rowY);
            String itemName = item.name;
            // Each row's AnimationFrame caches rendered text: label holds the last name (compared
            // by reference), width the last price and height the last packed level, so text is
            // redrawn only when one of them changes.
            if (row.label != itemName) {
                row.label = itemName;
                textBuffer.clear();
                textBuffer.append(itemName);
                row.upImage.drawTextBuffer(textBuffer, 0);
            }

            tmp = row.upImage;
            tmp.setColor(rowColor);
            tmp.setPosition(90, rowY, 33);
            if (row.width != price) {
                row.width = price;
                textBuffer.clear();
                NumberText.appendInt(textBuffer, price);
                row.hoverImage.drawTextBuffer(textBuffer, 0);
            }

            tmp = row.hoverImage;
            tmp.setColor(rowColor);
            tmp.setPosition(420, rowY, 34);
            if (packedLevel != -1) {
                // The low 16 bits give the current level and the high bits the maximum; for
                // example 0x00050002 shows "LEVEL 2/5". A value of -1, or a current level of 0,
                // draws no level text.
                int currentLevel = packedLevel & 0xffff;
                int maxLevel = packedLevel >> 16;
                if (currentLevel != 0) {
                    if (row.height != packedLevel) {
                        row.height = packedLevel;
                        textBuffer.clear();
                        textBuffer.append(AppHost.resolveString("LEVEL"));
                        textBuffer.appendChar(' ');
                        NumberText.appendInt(textBuffer, currentLevel);
                        textBuffer.appendChar('/');
                        NumberText.appendInt(textBuffer, maxLevel);
                        row.pressImage.drawTextBuffer(textBuffer, 0);
                    }

                    tmp = row.pressImage;
                    tmp.setColor(rowColor);
                    tmp.setPosition(360, rowY, 34);
                }
            }
            rowY += increment;
        }

        Buffer buf16 = Resources.getImage(16);
        buf16.setColor(col);
        buf16.draw(-7, Screen.height, 9);
        int escX = buf16.getWidth() / 2 - 7;
        int escY = Screen.height - buf16.getHeight() / 2;
        tmp = escText;
        tmp.setColor(-16777216);
        tmp.setPosition(escX, escY, 48);
        // When no affordable item is selected, the buy button is drawn at a quarter of each colour
        // channel; for example a channel of 200 becomes 64 * 200 / 256 = 50.
        if (!canAfford) {
            int rC = highlightColor >> 16 & 255;
            int rG = highlightColor >> 8 & 255;
            int rB = highlightColor & 255;
            int intensity = 64;
            rC = intensity * rC / 256;
            rG = intensity * rG / 256;
            rB = intensity * rB / 256;
            col = 0xff000000 | rC << 16 | rG << 8 | rB;
            buf16.setColor(col);
        }

        buf16.draw(Screen.width + 7, Screen.height, 10);
        tmp = buyText;
        tmp.setColor(-16777216);
        tmp.setPosition(Screen.width - escX, escY, 48);
    }

    @Override
    public final void showNotify() {
        super.showNotify();
        canAfford = false;
        selectedItem = null;
        player = GameScene.instance.player;
        cycleHighlightColor();
    }

    @Override
    protected final void initSettings() {
        // readFrom must have run first, because the item count drives the row spacing and the row
        // caches.
        super.initSettings();
        background = ScrollingBackground.getInstance();
        Panel s = new Panel();
        setStage(s);
        // The height of image 18 is doubled and twice that is reserved for the top and bottom
        // bands; the rest is split evenly among the rows.
        int height = Resources.getImage(18).getHeight() * 2;
        int itemsCount = items.length;
        // An empty item list makes this divide by zero. Example: Screen.height 480 and band 60
        // leave 360; with 6 items the spacing is 60 and firstRowY is 90.
        itemSpacing = (Screen.height - height * 2) / itemsCount;
        firstRowY = height + itemSpacing / 2;
        TextFont font = FontRegistry.getFont(13);
        buyText = font.createRenderable().drawText(AppHost.resolveString("BUY"), 0);
        escText = font.createRenderable().drawText(AppHost.resolveString("ESC"), 0);
        cashText = font.createRenderable().drawText(AppHost.resolveString("CASH"), 0);
        buyButtonText = font.createRenderable();
        itemRows = new AnimationFrame[itemsCount];
        for (int i = 0; i < itemsCount; i++) {
            // Each item gets one AnimationFrame to hold its row's name, price and level text.
            itemRows[i] = new AnimationFrame(font);
        }

    }
}
