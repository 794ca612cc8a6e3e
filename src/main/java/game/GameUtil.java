/*
 * Static helpers for sound playback, simple hit tests, colour packing, vibration and a text-label
 * UI item.
 */
package game;

import mojo.AppHost;
import mojo.util.MathUtil;

public final class GameUtil {

    public static mojo.Transform2D sharedTransform;

    /**
     * Builds a UI item with the given id and listener, holding one left-aligned, non-wrapping text
     * label in colour -1.
     */
    public static mojo.ui.Item createEffect(mojo.Listener listener, int id, String text, mojo.TextFont fontData, int targetA, int targetB) {
        mojo.ui.Item effect = new mojo.ui.Item();
        effect.setId(id);
        effect.addListener(listener);
        mojo.ui.TextLabel node = new mojo.ui.TextLabel();
        node.setText(text, fontData);
        node.setColor(-1);
        node.setAlign(0);
        node.setWrap(false);
        effect.add(node);
        return effect;
    }

    public static void playDefaultSound() {
        SoundEffect sound = (SoundEffect) ObjectFactory.getObject(885);
        sound.play();
    }

    public static void playSound(int id) {
        SoundEffect sound = (SoundEffect) ObjectFactory.getObject(id);
        sound.play();
    }

    public static void playSoundOffset(int base, int offset) {
        // The sound id is base plus a random value from MathUtil.random(offset - 1), so a run of
        // consecutive ids acts as variants of one sound.
        int delta = MathUtil.random(offset - 1);
        SoundEffect sound = (SoundEffect) ObjectFactory.getObject(delta + base);
        sound.play();
    }

    /**
     * right and bottom are used as width and height: x must lie in [left, left + right) and y in
     * [top, top + bottom).
     */
    public static boolean inRect(int x, int y, int left, int top, int right, int bottom) {
        return (x >= left && x < left + right && y >= top && y < top + bottom);
    }

    /**
     * Scales each RGB channel by mask/255 and puts mask in the top byte. For example, mask 128
     * turns a red channel of 255 into 128.
     */
    public static int tint(int mask, int value) {
        int r = ((value >>> 16) & 255) * mask / 255;
        int g = ((value >>> 8) & 255) * mask / 255;
        int b = (value & 255) * mask / 255;
        return (mask << 24) | (r << 16) | (g << 8) | b;
    }

    public static void vibrate(int duration) {
        // Vibration is skipped when bit 0 of GameApp.vibrateFlag is set.
        if ((GameApp.vibrateFlag & 1) == 0) {
            AppHost.vibrate(duration);
        }
    }

    public static int replicateChannel(int value) {
        // Copies the low byte into all four bytes, so 0x80 becomes 0x80808080. Values above 255
        // overlap the higher bytes.
        return (value << 24) | (value << 16) | (value << 8) | value;
    }
}
