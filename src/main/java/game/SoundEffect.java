/*
 * Keeps sound objects on a static linked list as they are read, and loads their audio on demand.
 * loadQueued loads from that list within a time budget, and play also loads the sound if it is
 * still missing. Each instance throttles its own replays by frame count.
 */
package game;

import mojo.AppHost;
import mojo.DataReader;
import mojo.Sound;
import mojo.util.Resources;

public final class SoundEffect extends GameObject {

    private SoundEffect nextFree;
    private Sound sound;
    private static SoundEffect freeList = null;
    private int lastPlayTick;
    private int soundId;

    /**
     * Walks the list from its head each call. Sounds already loaded are skipped by the null check
     * in ensureSound. Returns true only when the whole list was reached before the budget ran out.
     * limitMs is not read.
     */
    public static boolean loadQueued(int limitMs) {
        long now = AppHost.getUptimeMillis();
        // Only the low 32 bits are kept. The subtraction below still gives the right elapsed time
        // when those bits wrap.
        int start = (int) now;
        SoundEffect obj = freeList;
        while (obj != null) {
            obj.ensureSound();
            obj = obj.nextFree;
            now = AppHost.getUptimeMillis();
            // loading stops after a fixed one second budget
            if ((int) now - start > 1000) {
                break;
            }
        }

        return (obj == null);
    }

    private void ensureSound() {
        if (sound == null) {
            sound = AppHost.createSound(1, Resources.getPath(soundId));
            sound.setLooping(false);
        }
    }

    @Override
    public final void readFrom(DataReader reader) {
        // The leading byte is read and discarded so the stream stays aligned.
        reader.readByte();
        int soundId = reader.readShort();
        this.soundId = soundId;
        // Pushes this instance onto the head of the shared list, so it is visited in reverse load
        // order.
        nextFree = freeList;
        freeList = this;
    }

    public final void play() {
        ensureSound();
        // Each instance replays at most once per 10 frames.
        if (GameApp.frameCount - lastPlayTick >= 10) {
            lastPlayTick = GameApp.frameCount;
            sound.play();
        }
    }
}
