/*
 * Shows a carousel of cards read from data, each with a link, an image resource and a caption.
 * Keys and drags move the centred card; the open button follows its link and the back button
 * returns to the title screen. Scroll positions count 65536 per card: input sets the target
 * scrollPos, update eases baseScroll toward it, and applyConfig draws the cards relative to
 * baseScroll. readFrom fills the arrays and initSettings wraps the captions. showNotify loads card
 * images and a perspective projection, and hideNotify frees them and loads an orthographic one.
 */
package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.DataReader;
import mojo.FontRegistry;
import mojo.GlRenderer;
import mojo.Matrix4;
import mojo.Rect;
import mojo.SpriteRenderer;
import mojo.TextDrawer;
import mojo.TextFont;
import mojo.ui.Item;
import mojo.ui.Panel;
import mojo.util.MathUtil;
import mojo.util.Resources;

public final class ListMenu extends Screen {
    static ListMenu instance;
    /**
     * Five keyframes of five values each: x offset, y offset, rotation in degrees, scale percent
     * and brightness. Keyframe 2 (0, 0, 0, 100, 255) is the centred card at full size and
     * brightness.
     */
    private static final int[] keyframes = {-200, -40, 100, 50, 100, -140, -20, 75, 60, 180, 0, 0, 0, 100, 255, 140, -20, -75, 60, 180, 200, -40, -100, 50, 100};
    /**
     * Scratch matrix reused by every drawCard call, which resets it before each of its two draws.
     */
    private static Matrix4 sharedMatrix = new Matrix4();
    /**
     * Target scroll, kept between 0 and (count - 1) << 16 by the input handlers.
     */
    private int scrollPos;
    private TextDrawer caption;
    private int touchX;
    /**
     * Holds baseScroll at the start of a drag, or -1 when the press landed in the bottom 64
     * pixels; while it is -1, drag and release are ignored.
     */
    private int touchScroll;
    private String[] urls;
    private String[] paths;
    private int[] imageIds;
    private String[] labels;
    private Buffer[] images;
    private int baseScroll;
    /**
     * Index whose caption is currently rendered; the starting value of -1 forces the first draw to
     * set it.
     */
    private int selected = -1;
    private final Matrix4 rotMatrix = new Matrix4();
    private final Matrix4 viewMatrix = new Matrix4();

    /**
     * Draws one card and its reflection. The high 16 bits of depth select a keyframe, and the low
     * 16 bits blend toward the next one, which is clamped at keyframe 4. For example, depth
     * 0x18000 blends halfway between keyframes 1 and 2.
     */
    private static void drawCard(int x, int y, int depth, Buffer image) {
        final int index = depth >> 16;
        final int nextIndex = Math.min(index + 1, 4);
        final int base = index * 5;
        final int nextBase = nextIndex * 5;
        final int frac = depth & '\uffff';

        int px = MathUtil.lerp(keyframes[base],     keyframes[nextBase],     frac) + x;
        int py = MathUtil.lerp(keyframes[base + 1], keyframes[nextBase + 1], frac) + 190;
        int rot   = MathUtil.lerp(keyframes[base + 2], keyframes[nextBase + 2], frac) * 205887 / 180;

        final int scale = 65536 * MathUtil.lerp(keyframes[base + 3], keyframes[nextBase + 3], frac) / 100;
        final int alpha = MathUtil.lerp(keyframes[base + 4], keyframes[nextBase + 4], frac);
        // The origin sits at the card's bottom centre, so the card stands on the point and the
        // mirrored copy hangs below it.
        final int ox = -image.getWidth() / 2;
        final int oy = -image.getHeight();

        sharedMatrix.setIdentity();
        sharedMatrix.setRotationY(rot);
        sharedMatrix.setTranslation(px << 16, py << 16, 0);
        sharedMatrix.scale(scale, scale, scale);
        // The offset is applied after scaling, so it is in image pixels.
        sharedMatrix.translate(ox << 16, oy << 16, 0);
        image.setColor(argb(alpha));
        image.draw(sharedMatrix);

        // Mirrored reflection, drawn darker
        sharedMatrix.setIdentity();
        sharedMatrix.setRotationY(rot);
        sharedMatrix.setTranslation(px << 16, py << 16, 0);
        // A negative y scale mirrors the card about its bottom edge.
        sharedMatrix.scale(scale, -scale, scale);
        sharedMatrix.translate(ox << 16, oy << 16, 0);
        image.setColor(argb(alpha / 3));
        image.draw(sharedMatrix);
    }

    private static int argb(int gray) {
        // Produces an opaque gray with the value copied into red, green and blue; values outside 0
        // to 255 spill into the neighbouring channels.
        return -16777216 | gray << 16 | gray << 8 | gray;
    }

    @Override
    public final void keyPressed(int key) {
        if (key == 17) {
            this.scrollPos = Math.max(this.scrollPos - 65536, 0);
        } else if (key == 18) {
            int length = this.paths.length;
            // Precedence makes this (length - 1) << 16, the last card's position.
            this.scrollPos = Math.min(this.scrollPos + 65536, length - 1 << 16);
        } else if (key == 19) {
            GameApp.instance.showScreen(TitleScreen.instance);
        }
    }

    @Override
    public final void pointerPressed(int x, int y) {
        // Presses in the bottom 64 pixels go to the base class instead of starting a drag.
        if (y > this.height - 64) {
            this.touchScroll = -1;
            super.pointerPressed(x, y);
        } else {
            this.touchX = x;
            this.touchScroll = this.baseScroll;
        }
    }

    @Override
    public final void onEvent(int id, Object o1, Object o2) {
        switch (((Item) o1).getId()) {
            case 1:
                GameUtil.playDefaultSound();
                GameApp.instance.showScreen(TitleScreen.instance);
                break;
            case 2:
                // Adding 32768 rounds to the nearest card; for example, baseScroll 0x1A000 gives
                // index 2.
                int index = this.baseScroll + 32768 >> 16;
                String link = this.urls[index];
                GameUtil.playDefaultSound();
                AppHost.openUrl(link);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void addItems(Panel menu) {}

    @Override
    protected final void decorate(Panel stage, Panel menu) {
        Item backButton = this.addEntry(menu, null, Resources.getImage(10));
        backButton.getLayoutParams().marginRight = 0;
        backButton.setId(1);
        backButton.addListener(this);

        Item openButton = this.addAction(menu, null, Resources.getImage(12));
        openButton.getLayoutParams().marginLeft = 0;
        openButton.setId(2);
        openButton.addListener(this);
    }

    @Override
    public final void readFrom(DataReader in) {
        instance = this;
        // The first byte is the starting card index, shifted into scroll units.
        this.baseScroll = in.readByte() << 16;
        this.scrollPos = this.baseScroll;
        // count comes from a signed short; images stays empty until showNotify fills it.
        short count = in.readShort();
        this.urls = new String[count];
        this.paths = new String[count];
        this.imageIds = new int[count];
        this.labels = new String[count];
        this.images = new Buffer[count];

        for (int i = 0; i < count; i++) {
            this.urls[i] = in.readString();
            this.paths[i] = in.readString();
            this.imageIds[i] = in.readShort();
            // Labels are resolved here and wrapped later in initSettings.
            this.labels[i] = AppHost.resolveString(in.readString());
        }
    }

    @Override
    public final void update() {
        // baseScroll moves toward scrollPos by at most 4096 per tick, so one card step takes 16
        // ticks.
        this.baseScroll = MathUtil.clamp(this.scrollPos - this.baseScroll, -4096, 4096) + this.baseScroll;
    }

    @Override
    public final void pointerReleased(int x, int y) {
        if (this.touchScroll != -1) {
            this.pointerDragged(x, y);
            // After a final drag update, the position snaps to the nearest whole card; it was
            // already clamped, so rounding cannot leave the range.
            this.scrollPos = this.scrollPos + 32768 >> 16 << 16;
        }
    }

    @Override
    public final void pointerDragged(int x, int y) {
        if (this.touchScroll != -1) {
            // 200 pixels of drag move one card, and dragging left scrolls forward.
            int offset = (this.touchX - x) * 65536 / 200;
            int length = this.paths.length;
            this.scrollPos = MathUtil.clamp(offset + this.touchScroll, 0, length - 1 << 16);
        }
    }

    @Override
    public final void hideNotify() {
        super.hideNotify();
        int width = AppHost.getSurfaceWidth() << 16;
        int halfHeight = (AppHost.getSurfaceHeight() << 16) / 2;
        int halfWidth = width / 2;
        // Loads an orthographic projection centred on the surface, then flips y and shifts it so
        // pixel (0, 0) is the top-left corner, before freeing the card images.
        this.viewMatrix.setOrtho(-halfWidth, halfWidth, -halfHeight, halfHeight, -65536, 65536);

        this.rotMatrix.setIdentity();
        this.rotMatrix.flipY(65536, -65536, 65536);
        this.rotMatrix.translate(-halfWidth, -halfHeight, 0);
        this.viewMatrix.multiply(this.viewMatrix, this.rotMatrix);
        GlRenderer.loadProjection(this.viewMatrix);

        int length = this.paths.length;
        for (int i = 0; i < length; i++) {
            Buffer image = this.images[i];
            if (image != null) {
                image.release();
                this.images[i] = null;
            }
        }
    }

    @Override
    public final void showNotify() {
        super.showNotify();
        int width = AppHost.getSurfaceWidth() << 16;
        int height = AppHost.getSurfaceHeight() << 16;
        int quarterHeight = height / 4;
        int quarterWidth = width / 4;

        int halfHeight = height / 2;
        // Loads a perspective projection for the card rotations, with the same y flip and top-left
        // origin as hideNotify, plus a push back along z by the surface height.
        this.viewMatrix.setPerspective(quarterWidth, quarterHeight, halfHeight, halfHeight * 3);
        this.rotMatrix.setIdentity();
        this.rotMatrix.flipY(65536, -65536, 65536);
        this.rotMatrix.translate(-(width / 2), -halfHeight, halfHeight * -2);
        this.viewMatrix.multiply(this.viewMatrix, this.rotMatrix);
        GlRenderer.loadProjection(this.viewMatrix);

        int length = this.paths.length;
        for (int i = 0; i < length; i++) {
            // imageIds holds the resource id of each card image.
            Buffer texture = AppHost.loadTexture(Resources.getPath(this.imageIds[i]));
            Buffer image = SpriteRenderer.translatedRect(texture, 0, 0, texture.getWidth() - 1, texture.getHeight() - 1);
            this.images[i] = image;
        }
    }

    @Override
    protected final void initSettings() {
        super.initSettings();
        this.setStage(this.createStage(0));
        TextFont font = FontRegistry.getFont(3);
        int length = this.paths.length;

        for (int i = 0; i < length; i++) {
            String label = this.labels[i];
            // Turns '|' into line breaks and wraps each label to width 300; this needs the arrays
            // from readFrom.
            labels[i] = font.wrap(300, label.replace('|', '\n'));
        }

        this.touchScroll = -1;
        this.caption = font.createRenderable();
    }

    @Override
    protected final Rect layoutRect() {
        return new Rect(0, 0, 0, 0);
    }

    /**
     * Draws the carousel each frame: up to two cards on each side of the nearest card, then that
     * card last so it is on top. Depth is a card's offset from the centre plus 131072, so the
     * centred card lands on keyframe 2. For example, with baseScroll exactly at card 3, card 1
     * gets depth 0 and card 5 gets 262144.
     */
    @Override
    public final void applyConfig() {
        GlRenderer.instance.clear(0);

        int centerX = this.width / 2;
        int length = this.paths.length;
        int current = this.baseScroll + 32768 >> 16;

        // Neighbours first, so the current card is drawn on top
        for (int index = Math.max(current - 2, 0); index < current; index++) {
            int depth = (index << 16) + 131072 - this.baseScroll;
            // Cards scrolled past the near end, with a negative depth, are skipped.
            if (depth >= 0) drawCard(centerX, 190, depth, this.images[index]);
        }

        for (int index = Math.min(current + 2, length - 1); index > current; index--) {
            int depth = (index << 16) + 131072 - this.baseScroll;
            // A depth above 262144 would need a keyframe past 4, so such cards are skipped.
            if (depth <= 262144) drawCard(centerX, 190, depth, this.images[index]);
        }

        drawCard(centerX, 190, (current << 16) + 131072 - this.baseScroll, this.images[current]);

        // The caption is rendered again only when the centred card changes.
        if (this.selected != current) {
            this.selected = current;
            String label = this.labels[current];
            this.caption.drawText(label, 16);
        }

        int captionX = this.width / 2;
        this.caption.setPosition(captionX, 200, 20);
    }
}
