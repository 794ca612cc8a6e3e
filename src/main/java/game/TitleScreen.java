/*
 * Main menu screen. The constructor stores the instance statically, and Screen uses that as the
 * default parent of every screen built afterwards. The first showNotify runs initSettings, which
 * renders group object 158, creates the submenus and the about screen, starts the looping music
 * and builds the stage. Four text entries with ids 1 to 4 and an image button with id 5 all send
 * events here, and onEvent plays a sound and switches screens by widget id.
 */
package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.FontRegistry;
import mojo.GlRenderer;
import mojo.Rect;
import mojo.Sound;
import mojo.TextFont;
import mojo.ui.Item;
import mojo.ui.Panel;
import mojo.ui.Widget;
import mojo.util.Resources;

public final class TitleScreen extends Screen
{

	/**
	 * The screens created in initSettings are built after this is set, so their inherited parent
	 * is this screen.
	 */
	static TitleScreen instance;
	
	private Sound music;

	private DifficultyMenu difficultyMenu;
	private InfoScreen aboutScreen;
	private OptionsMenu optionsMenu;
	
	public TitleScreen()
	{
		instance = this;
	}
	
	public final void onEvent(int type, Object source, Object arg)
	{
		// Only type-0 events are handled; the switch uses the id given to each widget when it was
		// created.
		if (type == 0)
		{
			GameUtil.playDefaultSound();
			switch (((Widget)source).getId())
			{
			case 1: // START
				GameApp.instance.showScreen(this.difficultyMenu);
				break;
			case 4: // ABOUT
				GameApp.instance.showScreen(this.aboutScreen);
				break;
			case 5: // image button
				GameApp.instance.showScreen(ListMenu.instance);
				break;
			case 2: // HISCORE
				// The back target is set before the switch, so the leaderboard returns here.
				LeaderboardScreen.instance.backScreen = this;
				GameApp.instance.showScreen(LeaderboardScreen.instance);
				break;
			case 3: // OPTIONS
				// Reassigned here so the options menu returns to the title screen.
				this.optionsMenu.parent = this;
				GameApp.instance.showScreen(this.optionsMenu);
				break;
			}
		}
	}
	
	protected final void addItems(Panel region)
	{
		TextFont font = FontRegistry.getFont(8);
		String startString = AppHost.resolveString("START");
		Item indicator1 = GameUtil.createEffect(this, 1, startString,
			font, -1, 0);
		region.add((Widget) indicator1);
		String scoreString = AppHost.resolveString("HISCORE");
		Item indicator2 = GameUtil.createEffect(this, 2, scoreString,
			font, -1, 0);
		region.add((Widget) indicator2);
		String optionString = AppHost.resolveString("OPTIONS");
		Item indicator3 = GameUtil.createEffect(this, 3, optionString,
			font, -1, 0);
		region.add((Widget) indicator3);
		String shopString = AppHost.resolveString("ABOUT");
		Item indicator4 = GameUtil.createEffect(this, 4, shopString,
			font, -1, 0);
		region.add((Widget) indicator4);
	}
	
	protected final void decorate(Panel stage, Panel menu)
	{
		Buffer buffer = Resources.getImage(11);
		Widget moreButton = addAction(menu, null, buffer);
		moreButton.getBounds().height = 0;
		// Matches case 5 in onEvent.
		moreButton.setId(5);
		moreButton.addListener(this);
	}
	
	public final void draw()
	{
		// Unlike Screen.draw, there is no null check on stage, so this relies on initSettings
		// having built it.
		this.applyConfig();		
		GlRenderer renderer = GlRenderer.instance;
		Sprite.setBlend(renderer, 1);
		{
			this.stage.draw();
		}
		Sprite.setBlend(renderer, 0);
	}
	
	public final void syncMusic()
	{
		// The else belongs to the inner if: with music present, it plays when the volume is
		// positive and stops otherwise.
		if (this.music != null)
			if (GameApp.musicVolume > 0)
				this.music.play();
			else
				this.music.stop();
	}
	
	protected final void initSettings()
	{
		super.initSettings();
		((Group) ObjectFactory.getObject(158)).render();

		this.difficultyMenu = new DifficultyMenu();
		// The about screen is reused from the object factory instead of being constructed, so its
		// parent is set by hand.
		this.aboutScreen = (InfoScreen) ObjectFactory.getObject(0);
		this.aboutScreen.parent = this;
		this.optionsMenu = new OptionsMenu();
		new MainMenu();
		new LeaderboardScreen();
		// background music
		Sound sound = AppHost.createSound(0,
				Resources.getPath(0));
		this.music = sound;
		// Volume, looping and the first play or stop are set here, so later calls only need
		// syncMusic.
		this.music.resetVolume(100);
		this.music.setLooping(true);
		this.syncMusic();

		this.setStage(this.createStage(0));
	}

	protected final Rect layoutRect()
	{
		Rect cellRect = new Rect();
		// The title menu is narrower than the default 95%: on a 320-wide surface it is 224 wide at
		// x = 48.
		int cellWidth = ((70 * Screen.width) / 100);
		cellRect.set((Screen.width - cellWidth) / 2, 40, cellWidth, Screen.height - 40 -
				40);
		return cellRect;
	}
	
}
