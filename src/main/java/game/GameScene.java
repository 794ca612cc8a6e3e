/*
 * Runs the play screen. readFrom loads the level list and the player from object data. Each
 * unpaused update advances the tick, the collision grid, the background, the floating toasts and
 * every listed object, then steps a state machine that moves through timed waits, briefings, play,
 * the shop and the end screens. Objects live in a SlotList and are read through an array snapshot
 * that syncObjects rebuilds; addObject and removeObject keep each object's slot in its listed
 * field and keep the collision grid in step. draw renders the scene and also moves the briefing
 * messages along their fade steps.
 */
package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.DataReader;
import mojo.FontRegistry;
import mojo.GlRenderer;
import mojo.NumberText;
import mojo.TextBuffer;
import mojo.TextDrawer;
import mojo.TextFont;
import mojo.Transform2D;
import mojo.util.DataBuffer;
import mojo.util.Resources;
import mojo.util.MathUtil;
import mojo.util.SlotList;

public final class GameScene extends InputAdapter
{
    /**
     * Set by readFrom and showNotify; the briefing setup inside update writes its fields through
     * this reference.
     */
    static GameScene instance;
    /**
     * These four tables are indexed by a briefing message's kind, so every kind value must be 0 to
     * 3.
     */
    private static final int[] PORTRAIT_IDS = {7, 8, 5, 6};
    private static final int[] COLORS = {65280, 16724480, 54015, 12320990};
    private static final int[] SOUND_IDS  = {0x35c, 0x359, 0x356, 0x359};
    private static final String[] SPEAKER_NAMES = {"MAX BLASTER", "SUPERCREEP", "COMMANDER NORTON", "MEGABRAIN"};

    /**
     * Both sizes are read from the host surface on each startLevel and used by inBounds, the life
     * icons and the skip button area.
     */
    static int screenWidth;
    static int screenHeight;
    
    private int score;
    /**
     * update steps this value: 1 counts stateTimer down and then switches to nextState, 2 picks
     * the next level, 3 waits for the player to stop dying and then opens the shop, 4 runs the
     * level, 5 waits for the briefing, 7 is paused and 9 waits for the fade. States 6, 8 and 10
     * wait for a screen return or a tap.
     */
    private int state;
    private int pausedState;
    private int levelIndex;
    private ScrollingBackground background;
    private int nextState;
    private int stateTimer;
    private TextFont scoreFont;
    private TextDrawer scoreLabel;
    private DataBuffer[] saveSlots;
    private int floaterCount;
    private TextFont messageFont;
    /**
     * 0 means no briefing; 1 loads the next message, 3 fades it in, 2 holds it and 4 fades it out.
     * draw advances these steps; input can only jump to 4 or to 0.
     */
    private int messageState;
    private int messageTime;
    private int messageIndex;
    private int[] messageKinds;
    private String[] messages;
    private int bannerX;
    private int bannerY;
    private int levelStartTick;
    private int lastBeepTick;
    private Buffer iconSprite;
    private TextDrawer titleLabel;
    private TextDrawer nameLabel;
    private TextDrawer skipLabel;
    int mode;
    int tick;
    Sequencer level;
    Hero player;
    private Sequencer[] levels;
    private SlotList objectPool;
    /**
     * Set on every pool change; syncObjects copies the pool into objects only while this is set.
     */
    private boolean dirty;
    private int objectCount;
    private GameObject[] objects;
    private CollisionGrid grid;
    /**
     * True while a run is in progress and can be resumed; it is the first value written to each
     * save slot.
     */
    private boolean loading;
    private int bestScore;
    private DangerWarning dangerWarning;
    private EndBanner endScreen;
    private FadeOverlay fade;
    private TextBuffer text;
    private final Toast[] floaters;
    private final ObjectPool labelPool;
    private final ObjectPool pointsPool;
    private Transform2D transform;
    
    public GameScene()
    {
        this.dangerWarning = new DangerWarning();
        this.endScreen = new EndBanner();
        this.fade = new FadeOverlay();
        this.text = new TextBuffer(32);
        this.floaters = new Toast[8];
        this.labelPool = new ObjectPool();
        this.pointsPool = new ObjectPool();
        this.transform = new Transform2D();
    }
    
    private void addFloater(final Toast toast) {
        // Once all 8 entries are in use, a new toast is dropped without onAdd and is not handed
        // back to its pool.
        if (this.floaterCount == 8) {
            return;
        }
        toast.onAdd();
        this.floaters[this.floaterCount++] = toast;
    }
    
    // Coordinates are 16.16 fixed point; the screen size is shifted to match.
    public static boolean inBounds(final int gx1, final int gy1, final int gx2, final int gy2) {
        // For example, screenWidth 240 gives w = 240 << 16 = 15728640, so a box that overlaps the
        // screen on both axes passes.
        final int w = GameScene.screenWidth << 16;
        final int h = GameScene.screenHeight << 16;
        return gx1 <= w && gx2 >= 0 && gy1 <= h && gy2 >= 0;
    }
    
    /**
     * With delay 20, update's case 1 tests 20, 19 down to 0 and switches state on the 21st tick.
     */
    private void waitFor(final int next, final int delay) {
        this.state = 1;
        this.nextState = next;
        this.stateTimer = delay;
    }
    
    private void syncObjects() {
        if (!this.dirty) {
            return;
        }
        // The array only grows, so slots past objectCount may still hold earlier references until
        // startLevel clears them.
        final int size = this.objectPool.size();
        if (this.objects.length < size) {
            this.objects = new GameObject[size];
        }
        this.objectPool.copyInto(this.objects, 0, size);
        this.objectCount = size;
    }
    
    private void saveProgress() {
        // The layout is loading, best score, score, level index, then the player's state; setMode
        // reads these back in the same order, so the two methods must change together.
        this.bestScore = Math.max(this.bestScore, this.score);
        final DataBuffer data = this.saveSlots[this.mode];
        data.seek(0);
        data.writeBoolean(this.loading);
        data.writeInt(this.bestScore);
        data.writeInt(this.score);
        data.writeShort(this.levelIndex);
        this.player.saveState(data);
    }
    
    private void advanceLevel() {
        // Runs the level at levelIndex and enters play state 4; the save is written after the
        // player's startLevel, so a resume begins at this level.
        final Sequencer seq = this.levels[this.levelIndex];
        seq.onAdd();
        this.state = 4;
        this.player.startLevel();
        if (seq.danger) {
            this.addObject(this.dangerWarning);
        }
        this.saveProgress();
    }
    
    @Override
    public final void keyPressed(final int key) {
        // Key code 19 pauses from any state.
        if (key == 19) {
            this.pause();
        }
        else if (this.state == 4) {
            // During play, keys become player flags that keyReleased clears again; in other states
            // a key press skips the current briefing message to its fade-out.
            this.player.setFlag(key);
        }
        else if (this.messageState != 0) {
            this.messageState = 4;
        }
    }
    
    @Override
    public final void pointerPressed(final int x, final int y) {
        if (this.state == 4) {
            this.player.onPress(x, y);
        }
    }
    
    public final void showPoints(final int points, final int x, final int y) {
        // Reuses a pooled toast when there is one; a new toast records its pool so that update can
        // release it there. For example, points 50 shows "+50" for 20 ticks.
        Toast toast = (Toast)this.pointsPool.pop();
        if (toast == null) {
            toast = new Toast(11);
            toast.owner = this.pointsPool;
        }
        this.text.clear();
        this.text.appendChar('+');
        NumberText.appendInt(this.text, points);
        toast.show(this.text, 16711680, x, y, 20);
        this.addFloater(toast);
    }
    
    public final void showMessage(final String msg, final int x, final int y) {
        Toast toast = (Toast)this.labelPool.pop();
        if (toast == null) {
            toast = new Toast(12);
            toast.owner = this.labelPool;
        }
        this.text.clear();
        this.text.append(msg);
        toast.show(this.text, 16777215, x, y, 30);
        this.addFloater(toast);
    }
    
    public final void saveState(final DataBuffer data) {
        // The stream is version byte 2, then for each of the three slots a short length followed
        // by that many bytes; loadState's version 2 branch reads this format back.
        data.writeByte(2);
        for (int i = 0; i < this.saveSlots.length; ++i) {
            final DataBuffer slot = this.saveSlots[i];
            data.writeShort(slot.size());
            data.write(slot.getData(), 0, slot.size());
        }
    }
    
    @Override
    public final void readFrom(final DataReader rs) {
        GameScene.instance = this;
        // The data gives a level count, then one object-table index per level; the player always
        // comes from table index 851.
        final short count = rs.readShort();
        this.levels = new Sequencer[count];
        for (int i = 0; i < count; ++i) {
            final Sequencer seq = (Sequencer)ObjectFactory.getObject(rs.readShort());
            this.levels[i] = seq;
        }
        this.player = (Hero)ObjectFactory.getObject(851);
        this.saveSlots = new DataBuffer[3];
        for (int j = 0; j < this.saveSlots.length; ++j) {
            this.saveSlots[j] = new DataBuffer(60);
        }
    }
    
    @Override
    public final void update() {
        // While paused, nothing advances, not even the tick.
        if (this.state == 7) {
            return;
        }
        ++this.tick;
        this.grid.sweep();
        this.background.update();
        int count = this.floaterCount;
        int write = 0;
        for (int i = 0; i < count; ++i) {
            final Toast f = this.floaters[i];
            f.update();
            // A toast stays in the list until isExpired() is true; then it goes back to its pool.
            // The list is compacted in place with its order kept.
            if (!f.isExpired()) {
                this.floaters[write++] = f;
            }
            else {
                f.owner.release(f);
            }
        }
        this.floaterCount = write;
        this.syncObjects();
        count = this.objectCount;
        final GameObject[] objs = this.objects;
        for (int j = 0; j < count; ++j) {
            final GameObject obj = objs[j];
            // An object removed earlier in this same pass still sits in the snapshot, but its
            // listed is 0, so it is skipped.
            if (obj.listed != 0) {
                obj.update();
            }
        }
        // Each continue re-runs the switch in the same tick, so a chain of state changes settles
        // at once. For example, a finished level without a shop goes 4 to 2, advanceLevel sets 4,
        // and the next level updates in this very tick.
        while (true) {
            switch (this.state) {
                case 1: {
                    if (this.stateTimer-- <= 0) {
                        this.state = this.nextState;
                    }
                    return;
                }
                case 2: {
                    // Once every level is played, the run ends: state 10 is saved with loading
                    // false and the end screen is shown; continue then reaches default and
                    // returns.
                    if (this.levelIndex >= this.levels.length) {
                        this.loading = false;
                        this.state = 10;
                        this.saveProgress();
                        this.addObject(this.endScreen);
                        this.player.die();
                        continue;
                    }
                    this.level = this.levels[this.levelIndex];
                    // A level with messages first plays its briefing in state 5; lastBeepTick
                    // starts 100 ticks back, so the first message always beeps.
                    if (this.level.messages.length != 0) {
                        this.player.resetAll();
                        final GameScene instance = GameScene.instance;
                        final int[] values = this.level.values;
                        final String[] msgs = this.level.messages;
                        instance.bannerX = 35;
                        instance.bannerY = 30;
                        instance.messageKinds = values;
                        instance.messages = msgs;
                        instance.messageIndex = -1;
                        instance.levelStartTick = instance.tick;
                        instance.lastBeepTick = instance.tick - 100;
                        instance.messageState = 1;
                        // The labels and fonts are created once, on the first briefing, and reused
                        // afterwards.
                        if (instance.skipLabel == null) {
                            instance.messageFont = FontRegistry.getFont(13);
                            final TextFont bFont = FontRegistry.getFont(14);
                            instance.titleLabel = instance.messageFont.createRenderable();
                            instance.nameLabel = bFont.createRenderable();
                            instance.skipLabel = instance.messageFont.createRenderable();
                            instance.skipLabel.drawText(AppHost.resolveString("Skip"), 0);
                        }
                        this.state = 5;
                        GameApp.saveSettings();
                        continue;
                    }
                    this.advanceLevel();
                    continue;
                }
                case 3: {
                    // The shop opens only after the death that case 4 started has finished;
                    // showNotify moves on from state 6 when this scene returns.
                    if (!this.player.isDying()) {
                        this.state = 6;
                        final ShopScreen shop = (ShopScreen)ObjectFactory.getObject(15);
                        shop.parent = this;
                        GameApp.instance.showScreen(shop);
                    }
                    return;
                }
                case 4: {
                    this.level.update();
                    if (this.level.isDone()) {
                        // levelIndex is advanced on both paths, so the shop path resumes at the
                        // next level after showNotify's 50-tick wait.
                        if (this.level.shopAfter) {
                            this.state = 3;
                            this.player.die();
                        }
                        else {
                            this.state = 2;
                        }
                        ++this.levelIndex;
                        continue;
                    }
                    return;
                }
                case 5: {
                    if (this.messageState == 0) {
                        this.advanceLevel();
                    }
                    return;
                }
                case 9: {
                    // When the fade-out started by a tap in state 8 has finished, setMode reloads
                    // the current mode's slot, at least 2 lives are granted, and a fade-in from
                    // 255 to 0 over 50 ticks is added.
                    if (this.fade.isFinished()) {
                        this.setMode(this.mode);
                        this.player.lives = Math.max(this.player.lives, 2);
                        this.fade.start(255, 0, 50, true);
                        this.addObject(this.fade);
                        continue;
                    }
                    return;
                }
                default: {
                    return;
                }
            }
        }
    }
    
    @Override
    public final void keyReleased(final int key) {
        if (this.state == 4) {
            this.player.clearFlag(key);
        }
    }
    
    @Override
    public final void pointerReleased(final int x, final int y) {
        switch (this.state) {
            case 4: {
                this.player.onRelease(x, y);
                break;
            }
            case 5: {
                // The 64 by 32 area in the bottom-right corner skips the whole briefing at once.
                // Other taps skip only the current message, and only once 30 ticks have passed
                // since the briefing began.
                if (GameUtil.inRect(x, y, GameScene.screenWidth - 64, GameScene.screenHeight - 32, 64, 32)) {
                    GameUtil.playDefaultSound();
                    this.messageState = 0;
                    break;
                }
                if (this.messageState != 0 && this.tick - this.levelStartTick > 30) {
                    this.messageState = 4;
                    break;
                }
                break;
            }
            case 8: {
                // In mode 1 a tap restarts through fade state 9; in other modes case 8 falls
                // through to case 10's handling.
                if (this.mode == 1) {
                    this.state = 9;
                    this.fade.start(0, 255, 60, false);
                    this.addObject(this.fade);
                    break;
                }
            }
            case 10: {
                // Outside mode 1 the score is recorded, and the leaderboard is shown only when the
                // network is connected; otherwise the title screen is shown.
                if (this.mode != 1) {
                    LeaderboardScreen.instance.backScreen = TitleScreen.instance;
                    LeaderboardScreen.instance.recordScore(this.mode, this.score);
                    if (AppHost.isNetworkConnected()) {
                        GameApp.instance.showScreen(LeaderboardScreen.instance);
                        break;
                    }
                }
                GameApp.instance.showScreen(TitleScreen.instance);
                break;
            }
        }
    }
    
    public final void addObject(final GameObject obj) {
        this.dirty = true;
        // The slot returned by the pool becomes listed and is what removeObject passes back to
        // removeAt.
        obj.listed = this.objectPool.add(obj);
        obj.onAdd();
        obj.dispatch(3, null);
        // The bounds are refreshed before the grid insert, so the object enters the grid at its
        // current position.
        obj.updateBounds();
        this.grid.insert(obj);
    }
    
    public final void loadState(final DataBuffer data) {
        final byte version = data.readByte();
        // Version 1 streams hold a single slot and fill slot 0 with at most 60 bytes; unknown
        // versions leave all slots unchanged.
        if (version == 1) {
            data.readInto(this.saveSlots[0], Math.min(data.remaining(), 60));
        }
        else if (version == 2) {
            for (int i = 0; i < this.saveSlots.length; ++i) {
                data.readInto(this.saveSlots[i], data.readShort());
            }
        }
    }
    
    @Override
    public final void draw() {
        final GlRenderer gl = GlRenderer.instance;
        Sprite.setBlend(gl, 0);
        this.background.draw();
        this.scoreLabel.setPosition(-4, -4, 5);
        final Buffer shipSprite = Resources.getImage(9);
        final int shipW = shipSprite.getWidth();
        // The life icons are laid out from the right edge leftwards. For example, width 240, icon
        // width 16 and 3 lives draw at 224, 208 and 192; while invulnerable, a fourth icon at 176
        // blinks, shown for 8 ticks out of every 16 by bit 3 of tick.
        int lifeX = GameScene.screenWidth - shipW;
        for (int count = this.player.lives, i = 0; i < count; ++i) {
            shipSprite.draw(lifeX, 0, 5);
            lifeX -= shipW;
        }
        if (this.player.invulnerable && (this.tick & 0x8) != 0x0) {
            shipSprite.draw(lifeX, 0, 5);
        }
        // Unlike update, this loop draws every snapshot entry without checking listed.
        this.syncObjects();
        int j = this.objectCount;
        for (int k = 0; k < j; ++k) {
            this.objects[k].draw();
        }
        j = this.floaterCount;
        for (int k = 0; k < j; ++k) {
            this.floaters[k].draw();
        }
        Sprite.setBlend(gl, 0);
        if (this.messageState == 0) {
            return;
        }
        this.skipLabel.setPosition(GameScene.screenWidth - 6, GameScene.screenHeight - 6, 10);
        int alpha = 255;
        final int phaseTick = this.tick - this.messageTime;
        switch (this.messageState) {
            case 1: {
                // Step 1 loads the next message and its speaker; when none is left, messageState 0
                // ends the briefing, which lets update's case 5 start the level.
                if (++this.messageIndex >= this.messages.length) {
                    this.messageState = 0;
                    return;
                }
                final String wrapped = this.messageFont.wrap(210, this.messages[this.messageIndex]);
                this.titleLabel.drawText(wrapped, 16);
                this.messageTime = this.tick;
                this.messageState = 3;
                final int kind = this.messageKinds[this.messageIndex];
                this.iconSprite = Resources.getImage(GameScene.PORTRAIT_IDS[kind]);
                this.nameLabel.drawText(GameScene.SPEAKER_NAMES[kind], 0);
                // The speaker's sound plays only when more than 20 ticks have passed since the
                // last one.
                if (this.tick - this.lastBeepTick > 20) {
                    this.lastBeepTick = this.tick;
                    GameUtil.playSoundOffset(GameScene.SOUND_IDS[kind], 3);
                }
                return;
            }
            case 2: {
                // The hold lasts 1000000 ticks, so in practice a key press or a tap ends it.
                if (phaseTick >= 1000000) {
                    this.messageTime = this.tick;
                    this.messageState = 4;
                    break;
                }
                break;
            }
            case 3: {
                // The fade-in lasts 8 ticks; then the message is held at alpha 191.
                alpha = MathUtil.lerp(0, 191, phaseTick, 8);
                if (phaseTick >= 8) {
                    this.messageTime = this.tick;
                    this.messageState = 2;
                    break;
                }
                break;
            }
            case 4: {
                alpha = MathUtil.lerp(191, 0, phaseTick, 8);
                // After fading out, step 1 loads the following message on the next draw.
                if (phaseTick >= 8) {
                    this.messageTime = this.tick;
                    this.messageState = 1;
                    return;
                }
                break;
            }
        }
        final int topAlpha = GameUtil.replicateChannel(alpha);
        final int kind = this.messageKinds[this.messageIndex];
        final int tinted = GameUtil.tint(alpha, GameScene.COLORS[kind]);
        final Buffer pixel = Resources.getImage(1);
        // 131072 is 2 << 16.
        this.transform.setUniformScale(131072);
        pixel.setColor(tinted);
        pixel.draw(this.bannerX, this.bannerY, 0, this.transform);
        this.nameLabel.setColor(topAlpha & 0xFF000000);
        this.nameLabel.setPosition(this.bannerX + 204, this.bannerY + 45, 48);
        this.iconSprite.setColor(topAlpha);
        this.iconSprite.draw(this.bannerX + 95, this.bannerY + 141, 48);
        this.titleLabel.setColor(topAlpha);
        this.titleLabel.setPosition(this.bannerX + 150 + 105, this.bannerY + 70 + 60, 48);
    }
    
    public final void setMode(final int which) {
        this.mode = which;
        // These statics are reset for every mode and raised only for mode 2.
        BossSprite.lastSpawnTick = 0;
        Hero.bonus = 0;
        Missile.speedScale = 0;
        if (this.mode == 2) {
            BossSprite.lastSpawnTick = 10;
            Hero.bonus = 1;
            Missile.speedScale = 2;
        }
        this.loading = false;
        // mode indexes the three save slots, so it must be 0 to 2; an empty slot starts a fresh
        // run.
        final DataBuffer data = this.saveSlots[this.mode];
        if (data.size() != 0) {
            data.seek(0);
            this.loading = data.readBoolean();
            this.bestScore = data.readInt();
            this.score = data.readInt();
            this.levelIndex = data.readShort();
            this.player.restoreState(data);
            // The saved flag is replaced here: a run is resumed only when the player has lives
            // left and levels remain.
            this.loading = this.player.lives > 0 && this.levelIndex < this.levels.length;
        }
        if (!this.loading) {
            this.restart();
        }
        else {
            this.startLevel();
        }
    }
    
    @Override
    public final void pointerDragged(final int x, final int y) {
        if (this.state == 4) {
            this.player.onMove(x, y);
        }
    }
    
    public final void removeObject(final GameObject obj) {
        this.dirty = true;
        // removeAt uses the slot stored by addObject; listed is then cleared so that update skips
        // the object.
        this.objectPool.removeAt(obj.listed);
        obj.listed = 0;
        obj.dispatch(4, null);
        this.grid.remove(obj);
    }
    
    public final void addScore(final int points) {
        this.score += points;
        // A score of 0 shows seven dashes; any other score goes through appendPadded with '-' and
        // width 7.
        if (this.score == 0) {
            this.scoreLabel.drawText("-------", 0);
        }
        else {
            this.text.clear();
            this.text.appendPadded(this.score, '-', 7);
            this.scoreLabel.drawTextBuffer(this.text, 0);
        }
    }
    
    @Override
    public final void pointerMoved(final int x, final int y) {
        if (this.state == 4) {
            this.player.applyJump(x);
        }
    }
    
    @Override
    public final void showNotify() {
        GameScene.instance = this;
        // Coming back from the shop (state 6) resets the player and waits 50 ticks before picking
        // the level that case 4 already advanced to.
        if (this.state == 6) {
            this.player.resetAll();
            this.waitFor(2, 50);
        }
        AppHost.disableOption(3);
    }
    
    @Override
    public final void hideNotify() {
        AppHost.enableOption(3);
    }
    
    @Override
    public final void resume() {
        // Only a paused scene restores the state saved by pause.
        if (this.state == 7) {
            this.state = this.pausedState;
        }
    }
    
    public final int getObjectCount() {
        this.syncObjects();
        return this.objectCount;
    }
    
    public final GameObject[] getObjects() {
        this.syncObjects();
        return this.objects;
    }
    
    public final void restart() {
        // Score, level and player progress are cleared; startLevel then rebuilds the scene.
        this.score = 0;
        this.levelIndex = 0;
        this.player.resetProgress();
        this.startLevel();
    }
    
    final void finishLevel() {
        // Both branches end in state 8 with the end screen shown; only modes other than 1 also
        // clear loading and save.
        if (this.mode == 1) {
            this.state = 8;
            this.addObject(this.endScreen);
        }
        else {
            this.loading = false;
            this.state = 8;
            this.saveProgress();
            this.addObject(this.endScreen);
        }
    }
    
    public final void pause() {
        GameApp.instance.showScreen(MainMenu.instance);
        GameUtil.playDefaultSound();
        // The state is saved before state 7 is set, so resume can return to it.
        this.pausedState = this.state;
        this.state = 7;
    }
    
    private void startLevel() {
        this.loading = true;
        this.dirty = true;
        // The first call creates the pool, the snapshot array and the grid. Later calls take every
        // listed object out of the grid, empty the pool and null the whole array.
        if (this.objectPool == null) {
            this.objectPool = new SlotList(256);
            this.objects = new GameObject[256];
            this.grid = new CollisionGrid();
        }
        else {
            this.syncObjects();
            for (int i = this.objectCount, j = 0; j < i; ++j) {
                final GameObject obj = this.objects[j];
                obj.listed = 0;
                this.grid.remove(obj);
            }
            this.dirty = true;
            this.objectPool.clear();
            for (int j = 0; j < this.objects.length; ++j) {
                this.objects[j] = null;
            }
        }
        GameScene.screenWidth = AppHost.getSurfaceWidth();
        GameScene.screenHeight = AppHost.getSurfaceHeight();
        this.background = ScrollingBackground.getInstance();
        // The player is added first, before any other object.
        this.addObject(this.player);
        this.player.resetAll();
        this.floaterCount = 0;
        this.scoreFont = TextFont.getFont(1);
        this.scoreLabel = this.scoreFont.createRenderable();
        // Adding 0 keeps the score and only redraws the label from the new font.
        this.addScore(0);
        this.messageState = 0;
        // Any briefing still showing is cancelled, and level selection in state 2 starts 20 ticks
        // later.
        this.waitFor(2, 20);
    }
}
