/*
 * Builds the options screen with music and sound sliders on a 0 to 10 scale and, when the host
 * reports mode 0, a vibration toggle. Every widget event goes to applySetting, which acts by
 * widget id. Slider steps become volumes as step times 10. Sound changes go into
 * GameApp.soundVolume at once, while music changes only reach the host and wait in savedVolume
 * until the back action, widget id 1 or key 19, copies them into GameApp.musicVolume.
 */
package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.FontRegistry;
import mojo.Rect;
import mojo.SpriteRenderer;
import mojo.TextFont;
import mojo.ui.ImageButton;
import mojo.ui.Insets;
import mojo.ui.Layout;
import mojo.ui.ListLayout;
import mojo.ui.Panel;
import mojo.ui.Slider;
import mojo.ui.TextLabel;
import mojo.ui.Toggle;
import mojo.ui.Widget;
import mojo.util.Resources;

public final class OptionsMenu extends Screen {
    
    static OptionsMenu instance;
    private Slider musicSlider;
    private Slider soundSlider;
    /**
     * Pending music volume: set from GameApp.musicVolume on each showNotify and copied back only
     * by the back action.
     */
    private int savedVolume;
    
    public OptionsMenu() {
        instance = this;
    }
    
    /**
     * Places the button with the second id, the slider and the button with the first id from left
     * to right; in the rows built by addItems the left button sets its slider to 0 and the right
     * one to 10.
     */
    private Panel buildSliderRow(Slider slider, int decId, int incId) {
        Buffer decBtn = Resources.getImage(23);
        Buffer incBtn = Resources.getImage(22);
        Panel row = new Panel();
        
        Layout layout = new ListLayout(0, 1);
        row.setLayout(layout);
        
        ImageButton decBtnItem = new ImageButton();
        decBtnItem.setId(decId);
        decBtnItem.setImage(decBtn);
        decBtnItem.setFocusable(true);
        decBtnItem.addListener(this);
        
        ImageButton incBtnItem = new ImageButton();
        incBtnItem.setId(incId);
        incBtnItem.setImage(incBtn);
        incBtnItem.setFocusable(true);
        incBtnItem.addListener(this);
        
        row.add(incBtnItem);
        row.add(slider);
        row.add(decBtnItem);
        
        return row;
    }
    
    /**
     * progress is the event type from onEvent, used as the widget's value: a slider event of 7
     * sets a volume of 70.
     */
    private void applySetting(int calleeId, int progress) {
        int dup;
        switch(calleeId) {
        case 1:
            // Commits the pending music volume and returns to the screen that opened this one.
            GameApp.musicVolume = savedVolume;
            TitleScreen.instance.syncMusic();
            goBack();
            break;
        case 2:
            // The toggle's value is stored flipped by xor 1, matching addItems, which shows the
            // toggle checked while bit 0 of the flag is clear.
            dup = progress ^ 1;
            GameApp.vibrateFlag = dup;
            GameUtil.playDefaultSound();
            break;
        case 3:
            dup = progress * 10;
            GameApp.soundVolume = dup;
            AppHost.setVolume(1, GameApp.soundVolume);
            break;
        case 4:
            int neg = progress * 10;
            savedVolume = neg;
            // The host hears the new music volume at once, even though GameApp.musicVolume changes
            // only on back.
            AppHost.setVolume(0, savedVolume);
            break;
        // Ids 5 to 8 belong to the row buttons: 5 and 7 set their slider to 10, 6 and 8 set it to
        // 0.
        case 5:
            soundSlider.setValue(10);
            break;
        case 6:
            soundSlider.setValue(0);
            break;
        case 7:
            musicSlider.setValue(10);
            break;
        case 8:
            musicSlider.setValue(0);
            break;
        }
    }
    
    @Override
    public final void keyPressed(int key) {
        if(key == 19) {
            applySetting(1, 0);
        }
    }
    
    @Override
    public final void onEvent(int type, Object sender, Object data) {
        int act = ((Widget) sender).getId();
        // The widget's id picks the action and the event type is passed on as its value.
        applySetting(act, type);
    }
    
    @Override
    protected final void addItems(Panel container) {
        Layout off4 = new ListLayout(0, 2);
        container.setLayout(off4);
        
        // The sliders start from the host's volumes divided by 10 and rounded down: 55 shows as
        // step 5.
        int musicVolume = AppHost.getVolume(0);
        int soundVolume = AppHost.getVolume(1);
        TextFont font = FontRegistry.getFont(10);
        
        Buffer bar = Resources.getImage(21);
        int x = 0;
        int y = x;
        int w = bar.getWidth();
        int h = bar.getHeight();
        // A full-size region of image 21, set to colour 0x80808080, is paired with the plain image
        // as each slider's two images.
        Buffer barTrans = SpriteRenderer.translatedRect(bar, x, y, w, h);
        barTrans.setColor(0x80808080);
        
        Buffer toggleOn = Resources.getImage(20);
        Buffer toggleOff = Resources.getImage(19);
        
        Insets marginMusic = new Insets();
        marginMusic.left = 0;
        marginMusic.right = 0;
        
        // This one layout object is shared by every settings row.
        Layout off2 = new ListLayout(0, 2);
        
        Insets marginSound = new Insets();
        marginSound.left = 4;
        marginSound.right = 4;
        marginSound.spacing = 5;
        
        Panel musicRow = new Panel();
        
        musicRow.setLayout(off2);
        musicRow.setInsets(marginSound);
        
        TextLabel musicLabel = new TextLabel();
        String musicStr = AppHost.resolveString("MUSIC");
        musicLabel.setText(musicStr, font);
        musicLabel.setInsets(marginMusic);
        musicRow.add(musicLabel);
        
        musicSlider = new Slider();
        musicSlider.setId(4);
        musicSlider.setSpacing(8);
        musicSlider.setMax(10);
        musicSlider.setValue(musicVolume / 10);
        musicSlider.setImages(barTrans, bar);
        musicSlider.addListener(this);
        
        Panel musicRow2 = buildSliderRow(musicSlider, 7, 8);
        musicRow.add((Widget) musicRow2);
        
        container.add((Widget) musicRow);
        
        Panel soundRow = new Panel();
        
        soundRow.setLayout(off2);
        soundRow.setInsets(marginSound);
        
        TextLabel soundLabel = new TextLabel();
        String soundStr = AppHost.resolveString("SOUNDS");
        soundLabel.setText(soundStr, font);
        soundLabel.setInsets(marginMusic);
        soundRow.add(soundLabel);
        
        soundSlider = new Slider();
        soundSlider.setId(3);
        soundSlider.setSpacing(8);
        soundSlider.setMax(10);
        soundSlider.setValue(soundVolume / 10);
        soundSlider.setImages(barTrans, bar);
        soundSlider.addListener(this);
        
        Panel soundRow2 = buildSliderRow(soundSlider, 5, 6);
        soundRow.add((Widget) soundRow2);
        
        container.add((Widget) soundRow);
        
        Insets margin3 = new Insets();
        margin3.right = 4;
        
        // The vibration row is built only when the host reports mode 0; otherwise the vibration
        // flag can't be changed here.
        boolean isVibrationEnabled = AppHost.hasMode(0);
        if(isVibrationEnabled) {
            Panel vibRow = new Panel();
            
            vibRow.setLayout(off2);
            vibRow.setInsets(marginSound);
            
            TextLabel vibLabel = new TextLabel();
            String vibStr = AppHost.resolveString("VIBRATIONS");
            vibLabel.setText(vibStr, font);
            vibLabel.setInsets(margin3);
            vibRow.add(vibLabel);
            
            Toggle toggle = new Toggle();
            toggle.setId(2);
            boolean toggleVal = (GameApp.vibrateFlag & 1) == 0;
            toggle.setChecked(toggleVal);
            toggle.setImages(toggleOn, toggleOff);
            toggle.addListener(this);
            vibRow.add(toggle);
            
            container.add((Widget) vibRow);
        }
    }
    
    @Override
    protected final void decorate(Panel stage, Panel menu) {
        // The back widget gets id 1, the same action as key 19.
        Widget back = addMenu(menu);
        back.setId(1);
        back.addListener(this);
    }
    
    @Override
    public final void showNotify() {
        super.showNotify();
        int current = GameApp.musicVolume;
        savedVolume = current;
    }
    
    @Override
    protected final void initSettings() {
        super.initSettings();
        
        setStage(createStage(0));
    }
    
    @Override
    protected final Rect layoutRect() {
        Rect rect = new Rect();
        
        int innerWidth = width * 95 / 100;
        int spare = width - innerWidth;
        int half = spare / 2;
        int xOffs = half;
        int yOffs = 20;
        int fullHeight = height;
        int bottomGap = 40;
        int innerHeight = fullHeight - bottomGap;
        innerHeight -= 20;
        
        rect.set(xOffs, yOffs, innerWidth, innerHeight);
        
        return rect;
    }

}
