/*
 * Runs the startup sequence as a state machine stepped by update. showNotify must run first: it
 * sets state 2, loads image 39, starts music when the volume setting is positive and records the
 * start time. State 2 waits more than 2000 ms, then fades a full-screen fill in. State 3 swaps to
 * image 40 and fades back out. State 4 loads atlases, fonts, sprites, game data and queued sounds
 * over several ticks. State 5 opens the title screen once more than 4000 ms have passed since the
 * swap. State 1 is the shared fade phase, which hands control to nextState when its timer runs
 * out.
 */
package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.DataReader;
import mojo.Sound;
import mojo.Sprite;
import mojo.SpriteRenderer;
import mojo.TextFont;
import mojo.TileSet;
import mojo.util.MathUtil;
import mojo.util.Resources;

public final class BootState extends InputAdapter {
    /**
     * 0 means idle, 1 means fading, and 2 to 5 are the boot steps that update switches on.
     */
    private int state;
    private int frames;
    /**
     * Uptime in milliseconds when the current timed phase began; update subtracts it to get
     * elapsed.
     */
    private int stateStart;
    private Sound music;
    private Buffer overlay;
    /**
     * draw interpolates the fill alpha from fadeFrom to fadeTo as timer goes from 0 to fadeHold.
     */
    private int fadeFrom;
    private int fadeTo;
    private int fadeHold;
    private int timer;
    private int nextState;
    /**
     * Which of the three loading stages in state 4 runs next; each tick runs at most one stage.
     */
    private int loadStep;

    public BootState() {
        this.timer = 1;
    }

    /**
     * Enters state 1 with timer at 0 and fadeHold at 10, so the 11th update after this call is the
     * first where timer exceeds fadeHold and control passes to next.
     */
    private void startFade(int from, int to, int hold, int next) {
        this.state = 1;
        this.fadeFrom = from;
        this.fadeTo = to;
        this.timer = 0;
        this.fadeHold = 10;
        this.nextState = next;
    }

    private void switchTexture(int id) {
        String name = Resources.getPath(id);

        // The previous texture is released before being replaced, so only one overlay is held at a
        // time.
        if (this.overlay != null) this.overlay.release();
        this.overlay = AppHost.loadTexture(name);
    }

    @Override
    public final void update() {
        int elapsed = (int) AppHost.getUptimeMillis() - this.stateStart;

        switch (this.state) {
            case 1:
                this.timer++;
                if (this.timer > this.fadeHold) {
                    this.state = this.nextState;
                    // Recursing runs the next state in the same tick, so no frame passes between
                    // the end of a fade and the next step.
                    this.update();
                }
                break;
            case 2:
                if (elapsed > 2000) {
                    this.startFade(0, 255, 10, 3);
                }
                break;
            case 3:
                this.switchTexture(40);
                this.startFade(255, 0, 10, 4);
                // Restarting the clock here makes the 4000 ms check in state 5 count from the
                // image swap, with fade and load time included.
                this.stateStart = (int) AppHost.getUptimeMillis();
                break;
            case 4:
                switch (this.loadStep) {
                    case 0:
                        new ObjectFactory();
                        DataReader atlases = AppHost.loadRawResource("atlases");
                        TileSet.loadAll(atlases);
                        // The reader is released once TileSet has parsed the atlases.
                        atlases.release();
                        TileSet.findByName("font").loadAllTextures();
                        TileSet.findByName("image").loadAllTextures();
                        this.loadStep++;
                        break;
                    case 1:
                        TextFont.loadFonts("fonts");
                        Sprite.loadSprites("sprites");
                        ObjectFactory.load("game");
                        this.loadStep++;
                        break;
                    case 2:
                        // Repeats every tick until loadQueued reports true.
                        if (SoundEffect.loadQueued(1000)) this.loadStep++;
                }

                // Settings load and the wait state begins only after all three stages have
                // finished.
                if (this.loadStep >= 3) {
                    GameApp.loadSettings();
                    this.state = 5;
                }
                break;
            case 5:
                if (elapsed > 4000) {
                    // State 0 matches no case, so after the handoff this screen's update only
                    // counts frames.
                    this.state = 0;
                    new TitleScreen();
                    GameApp.instance.showScreen(TitleScreen.instance);
                }
        }

        this.frames++;
    }

    @Override
    public final void draw() {
        SpriteRenderer renderer = AppHost.getGlWrapper();

        if (this.overlay != null && !this.overlay.isReleased()) {
            // A colour of -1 sets every bit, so the overlay draws with all channels at full.
            renderer.setColor(-1);
            this.overlay.draw(0, 0, 0);
        }

        if (this.state == 1) {
            int width = AppHost.getSurfaceWidth();
            int height = AppHost.getSurfaceHeight();
            // The interpolated level goes into the top byte with zero colour bits; for example,
            // fading 0 to 255 at timer 5 of 10 gives about half opacity.
            renderer.setColorWithAlpha(MathUtil.lerp(this.fadeFrom, this.fadeTo, this.timer, this.fadeHold) << 24);
            renderer.fillRect(0, 0, width, height);
        }
    }

    @Override
    public final void hideNotify() {
        if (this.music != null) {
            this.music.stop();
        }

        // There is no null check here, so showNotify must have loaded an overlay before this runs.
        this.overlay.release();
    }

    @Override
    public final void showNotify() {
        this.state = 2;
        this.switchTexture(39);

        if (GameApp.musicVolume > 0) {
            // The sound is created only for a positive volume, so hideNotify checks music for
            // null.
            this.music = AppHost.createSound(0, Resources.getPath(1));
            this.music.play();
        }

        this.stateStart = (int) AppHost.getUptimeMillis();
    }
}
