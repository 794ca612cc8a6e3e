/*
 * Menu screen offering three difficulty entries. Each entry's widget id reaches selectDifficulty
 * through onEvent; it sets a mode on the GameScene that initSettings fetched from factory id 155
 * and shows it, while key 19 returns to the title screen. The stage is drawn with blend mode 1.
 */
package game;

import mojo.AppHost;
import mojo.FontRegistry;
import mojo.GlRenderer;
import mojo.TextFont;
import mojo.ui.Panel;
import mojo.ui.Widget;

public final class DifficultyMenu extends Screen {

    /**
     * Set in initSettings, which must run before any selection reaches it.
     */
    private GameScene difficultyList;

    /**
     * Ids 2, 3 and 4 set modes 0, 1 and 2 on the same scene; any other id only plays the sound.
     */
    private void selectDifficulty(int type) {
        GameUtil.playDefaultSound();
        switch (type) {
            case 1:
                GameApp.instance.showScreen(TitleScreen.instance);
                break;
            case 2:
                difficultyList.setMode(0);
                GameApp.instance.showScreen(difficultyList);
                break;
            case 3:
                difficultyList.setMode(1);
                GameApp.instance.showScreen(difficultyList);
                break;
            case 4:
                difficultyList.setMode(2);
                GameApp.instance.showScreen(difficultyList);
                break;
        }
    }

    @Override
    public final void keyPressed(int key) {
        if (key == 19) {
            selectDifficulty(1);
        }
    }

    @Override
    public final void onEvent(int type, Object source, Object param) {
        // The source is cast to Widget, and its id is passed straight through as the action.
        selectDifficulty(((Widget) source).getId());
    }

    @Override
    protected final void addItems(Panel group) {
        TextFont font = FontRegistry.getFont(8);
        group.add((Widget) GameUtil.createEffect(this, 3,
                AppHost.resolveString("CASUAL"), font, -1, 0));
        group.add((Widget) GameUtil.createEffect(this, 2,
                AppHost.resolveString("NORMAL"), font, -1, 0));
        group.add((Widget) GameUtil.createEffect(this, 4,
                AppHost.resolveString("HARDCORE"), font, -1, 0));
    }

    @Override
    protected final void decorate(Panel layout, Panel content) {
    }

    @Override
    public final void draw() {
        applyConfig();
        GlRenderer gl = GlRenderer.instance;
        // The stage draws under blend mode 1; mode 0 is restored afterwards.
        Sprite.setBlend(gl, 1);
        stage.draw();
        Sprite.setBlend(gl, 0);
    }

    @Override
    protected final void initSettings() {
        super.initSettings();
        difficultyList = (GameScene) ObjectFactory.getObject(155);
        setStage(createStage(0));
    }

    @Override
    protected final mojo.Rect layoutRect() {
        // The panel takes 70% of the width, centred, with 40 left free at the top and bottom;
        // width 320 and height 480 give x 48, width 224, height 400.
        mojo.Rect r = new mojo.Rect();
        int panelWidth = width * 70 / 100;
        r.set((width - panelWidth) / 2, 40, panelWidth, height - 40 - 40);
        return r;
    }
}
