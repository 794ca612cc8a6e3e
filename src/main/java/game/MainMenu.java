/*
 * Shows a main menu whose four entries carry widget ids 1 to 4: continue, new game, options and
 * quit. Each choice changes screen through GameApp.showScreen, so the change fades; new game first
 * restarts the game scene.
 */
package game;

import mojo.AppHost;
import mojo.FontRegistry;
import mojo.GlRenderer;
import mojo.TextFont;
import mojo.ui.Panel;
import mojo.ui.Widget;

public final class MainMenu extends Screen {
    
    static MainMenu instance;
    
    public MainMenu() {
        instance = this;
    }
    
    @Override
    public final void keyPressed(int key) {
        // Key 19 acts like continue.
        if(key == 19) {
            GameApp.instance.showScreen(GameScene.instance);
        }
    }
    
    @Override
    public final void onEvent(int type, Object sender, Object data) {
        GameScene gameScene = GameScene.instance;
        // The click sound plays for every event, before the widget id is checked.
        GameUtil.playDefaultSound();
        int act = ((Widget) sender).getId();
        switch(act) {
        case 1:
            GameApp.instance.showScreen(gameScene);
            break;
        case 2:
            gameScene.restart();
            GameApp.instance.showScreen(gameScene);
            break;
        case 3:
            // Setting the parent first lets the options screen return here.
            OptionsMenu.instance.parent = this;
            GameApp.instance.showScreen(OptionsMenu.instance);
            break;
        case 4:
            GameApp.instance.showScreen(TitleScreen.instance);
            break;
        }
    }
    
    @Override
    protected final void addItems(Panel container) {
        TextFont font = FontRegistry.getFont(8);
        String s = AppHost.resolveString("CONTINUE");
        int i = -1;
        Widget label = (Widget) GameUtil.createEffect(this, 1, s, font, i, 0);
        container.add(label);
        String s2 = AppHost.resolveString("NEW GAME");
        Widget label2 = (Widget) GameUtil.createEffect(this, 2, s2, font, i, 0);
        container.add(label2);
        String s3 = AppHost.resolveString("OPTIONS");
        Widget label3 = (Widget) GameUtil.createEffect(this, 3, s3, font, i, 0);
        container.add(label3);
        String s4 = AppHost.resolveString("QUIT");
        Widget label4 = (Widget) GameUtil.createEffect(this, 4, s4, font, i, 0);
        container.add(label4);
    }
    
    @Override
    protected final void decorate(Panel stage, Panel menu) {
    }
    
    @Override
    public final void draw() {
        applyConfig();
        GlRenderer instance = GlRenderer.instance;
        byte renderMode = 1;
        // Blend mode 1 applies only while the stage draws, then mode 0 is restored, the mode
        // GameApp sets at start.
        Sprite.setBlend(instance, renderMode);
        stage.draw();
        byte defaultRenderMode = 0;
        Sprite.setBlend(instance, defaultRenderMode);
    }
    
    @Override
    public final void showNotify() {
        super.showNotify();
        AppHost.collectGarbage();
    }
    
    @Override
    protected final void initSettings() {
        setStage(createStage(0));
    }

}
