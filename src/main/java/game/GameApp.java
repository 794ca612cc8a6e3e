/*
 * Runs the app by passing the host's input, update and draw callbacks to whichever screen is
 * current. Every screen change goes through one shared fade: the old screen fades out, then the
 * new one fades in. While a fade runs, the fade itself is the current screen, and onEvent with
 * message 2 is where each half ends and the next begins. Settings live in two records. Record 1
 * holds only the two volumes; it is read in onStart and written on every pause. Record 0 holds a
 * versioned block with all three settings and the game scene's state, and it is written only after
 * loadSettings has run since the last onStart.
 */
package game;

import mojo.AppHost;
import mojo.EventAdapter;
import mojo.GlRenderer;
import mojo.Transform2D;
import mojo.util.DataBuffer;

public final class GameApp extends EventAdapter {
    
    static GameApp instance;
    /**
     * Counts onUpdate calls; it is raised after the current screen has updated.
     */
    static int frameCount;
    static int musicVolume;
    static int soundVolume;
    static int vibrateFlag;
    /**
     * Set by loadSettings and cleared by onStart, so record 0 is saved only after it has been read
     * in the same start.
     */
    private static boolean loaded;
    private static DataBuffer buffer;
    /**
     * One fade object is reused for every screen change; onEvent treats its message 2 as the end
     * of a fade.
     */
    private FadeTransition menuController;
    /**
     * previousScreen and nextScreen are the old and new screen of the change in progress; onEvent
     * tells the two halves of a fade apart by comparing the fade's fromScreen with previousScreen.
     */
    private InputAdapter previousScreen;
    private InputAdapter nextScreen;
    private InputAdapter currentScreen;
    
    /**
     * Writes, in this order, version 2 as a short, then music, sound and vibrate as one byte each,
     * then whatever GameScene.saveState appends, and stores the result as record 0; loadSettings
     * reads the same order.
     */
    static void saveSettings() {
        if(loaded) {
            boolean missing = buffer == null;
            if(missing) {
                // The 256-byte buffer is made on the first save and reset on every later one.
                buffer = new DataBuffer(256);
            }
            DataBuffer buf = buffer;
            buf.reset();
            int ver = 2;
            buf.writeShort(ver);
            
            int music = musicVolume;
            buf.writeByte(music);
            
            int sound = soundVolume;
            buf.writeByte(sound);
            
            int vibrate = vibrateFlag;
            buf.writeByte(vibrate);
            
            GameScene gameScene = GameScene.instance;
            gameScene.saveState(buf);
            
            byte[] data = buf.toByteArray();
            AppHost.saveBytes(0, data);
        }
    }
    
    /**
     * Defaults of 100, 100 and 0 are set first, so a missing record or one of another version
     * keeps them; only a version-2 record replaces them, pushes the volumes to the host and hands
     * the rest of the stream to the game scene.
     */
    static void loadSettings() {
        // Set before reading, so saving is allowed from here on even when no record exists yet.
        loaded = true;
        LeaderboardScreen.loadScores();
        musicVolume = 100;
        soundVolume = 100;
        vibrateFlag = 0;
        
        byte[] data = AppHost.loadBytes(0);
        boolean found = data != null;
        if(found) {
            DataBuffer stream = new DataBuffer();
            int offset = 0;
            int len = data.length;
            stream.setData(data, offset, len);
            int ver = stream.readShort();
            byte expected = 2;
            if(ver == expected) {
                // readByte gives a signed byte; the saved values of 0 to 100 fit without change.
                byte loadedMusic = stream.readByte();
                musicVolume = loadedMusic;
                byte loadedSound = stream.readByte();
                soundVolume = loadedSound;
                byte loadedVibrate = stream.readByte();
                vibrateFlag = loadedVibrate;
                
                AppHost.setVolume(0, musicVolume);
                AppHost.setVolume(1, soundVolume);
                
                GameScene gameScene = GameScene.instance;
                gameScene.loadState(stream);
            }
        }
    }
    
    @Override
    public final void onKey(int key) {
        currentScreen.keyPressed(key);
    }
    
    @Override
    public final void onPointer(int x, int y) {
        currentScreen.pointerPressed(x, y);
    }
    
    @Override
    public final void onEvent(int msgWhat, Object obj1, Object obj2) {
        boolean finished = msgWhat == 2;
        if(finished) {
            InputAdapter fromScreen = menuController.fromScreen;
            InputAdapter exiting = previousScreen;
            boolean leaving = fromScreen == exiting;
            if(leaving) {
                fromScreen.hideNotify();
                AppHost.collectGarbage();
                InputAdapter entering = nextScreen;
                boolean hasNext = entering != null;
                if(hasNext) {
                    entering.showNotify();
                    menuController.reverse = true;
                    menuController.start(nextScreen, 255, 0, 13);
                } else {
                    currentScreen = null;
                }
            } else {
                currentScreen = fromScreen;
                if(fromScreen != null) {
                    fromScreen.resume();
                }
            }
        }
    }
    
    /**
     * Does nothing when the screen is already current. Otherwise input and drawing go to the fade
     * from now on. With an old screen it fades out from 0 to 255 and onEvent later starts the
     * fade-in; with no old screen the new one is notified and fades in at once.
     */
    public final void showScreen(InputAdapter screen) {
        InputAdapter currentScreenInstance = currentScreen;
        if(currentScreenInstance != screen) {
            previousScreen = currentScreenInstance;
            nextScreen = screen;
            currentScreen = menuController;
            
            InputAdapter currentScreen = previousScreen;
            int fadeSteps = 13;
            if(currentScreen != null) {
                menuController.reverse = true;
                menuController.start(currentScreen, 0, 255, fadeSteps);
            } else {
                screen.showNotify();
                menuController.reverse = true;
                menuController.start(screen, 255, 0, fadeSteps);
            }
        }
    }
    
    @Override
    public final void onStart() {
        instance = this;
        // A start in a living process loads the records again before it may save them.
        loaded = false;
        int maxVolume = 100;
        musicVolume = maxVolume;
        int volume = musicVolume;
        soundVolume = volume;
        
        // Record 1 holds only the two volumes written by onPause.
        byte[] data = AppHost.loadBytes(1);
        boolean found = data != null;
        if(found) {
            int mask = 255;
            // The 255 mask undoes the signed byte cast in onPause, so a stored volume of up to 255
            // comes back as written.
            int loadedMusic = data[0] & mask;
            musicVolume = loadedMusic;
            int loadedSound = data[1] & mask;
            soundVolume = loadedSound;
            int music = musicVolume;
            int musicChannel = 0;
            AppHost.setVolume(musicChannel, music);
            int soundChannel = 1;
            int sound = soundVolume;
            AppHost.setVolume(soundChannel, sound);
        }
        
        GameUtil.sharedTransform = new Transform2D();
        Transform2D gameUtil = GameUtil.sharedTransform;
        int scale = 131328; // 2.003906250
        gameUtil.setUniformScale(scale);
        
        GlRenderer gl = GlRenderer.instance;
        byte blendMode = 0;
        Sprite.setBlend(gl, blendMode);
        
        menuController = new FadeTransition();
        menuController.setOwner(this);
        
        // The first screen is set directly without a fade; a later showScreen treats it as the
        // screen to fade out.
        currentScreen = new BootState();
        currentScreen.showNotify();
    }
    
    @Override
    public final void onKeyUp(int keyCode) {
        // Key 20 flushes the renderer and is not passed on to the screen.
        boolean isFlushKey = keyCode == 20;
        if(isFlushKey) {
            AppHost.flushRenderer();
        } else {
            currentScreen.keyReleased(keyCode);
        }
    }
    
    @Override
    public final void onMove(int x, int y) {
        currentScreen.pointerDragged(x, y);
    }
    
    @Override
    public final void onUpdate() {
        currentScreen.update();
        frameCount += 1;
    }
    
    @Override
    public final void onPointerUp(int x, int y) {
        currentScreen.pointerReleased(x, y);
    }
    
    @Override
    public final void onDraw() {
        currentScreen.draw();
    }
    
    @Override
    public final void onScroll(int x, int y) {
        currentScreen.pointerMoved(x, y);
    }
    
    @Override
    public final void onPause() {
        // Record 1 is written on every pause, even before loadSettings has run; saveSettings and
        // sendScores act only once loaded is set.
        byte[] data = new byte[2];
        int musicVolume = GameApp.musicVolume;
        data[0] = (byte) musicVolume;
        int soundVolume = GameApp.soundVolume;
        data[1] = (byte) soundVolume;
        AppHost.saveBytes(1, data);
        saveSettings();
        if(loaded) {
            LeaderboardScreen.sendScores();
        }
    }
        
}
