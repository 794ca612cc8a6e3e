/*
 * Base class for menu screens: it builds a widget tree (the stage) on first show and forwards
 * pointer presses, releases and drawing to it. The star field, surface size and frame counter are
 * static, so every screen shares them. showNotify stores the surface size, then calls initSettings
 * only while no stage exists. Subclasses override initSettings, addItems, decorate and layoutRect,
 * and createStage combines them. width and height must be set by showNotify before createStage or
 * layoutRect reads them.
 */
package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.FontRegistry;
import mojo.Rect;
import mojo.TextFont;
import mojo.ui.AbsoluteLayout;
import mojo.ui.ImageButton;
import mojo.ui.Item;
import mojo.ui.ListLayout;
import mojo.ui.LayoutParams;
import mojo.ui.Panel;
import mojo.ui.TextLabel;
import mojo.ui.Widget;

public class Screen extends InputAdapter
{
	/**
	 * Static, so the last showNotify on any screen sets the size that every screen lays out with.
	 */
	static int height, width;
	static StarField stars;
	static int frames;

	private boolean hasOverlay;

	private static Item buildEntry(String text, Buffer icon)
	{
		Item entry = new Item();
		LayoutParams headStyle = new LayoutParams();
		headStyle.gravity = 4;
		if (text != null)
		{
			TextFont font = FontRegistry.getFont(9);
			TextLabel label = new TextLabel();
			label.setFocusable(false);
			label.setText(text, font);
			label.setLayoutParams(headStyle);
			entry.add(label);
		}
		if (icon != null)
		{
			ImageButton label2 = new ImageButton();
			label2.setFocusable(false);
			label2.setImage(icon);
			label2.setLayoutParams(headStyle);
			entry.add(label2);
		}
		return entry;
	}
	
	public static Item addEntry(Panel region, String text, Buffer icon)
	{
		Item entry = buildEntry(text, icon);
		// Same as addAction apart from the first argument of the cell layout parameters.
		LayoutParams cellStyle = LayoutParams.of(1, 4);
		entry.setLayoutParams(cellStyle);
		region.add((Widget) entry);
		return entry;
	}
	
	public static Item addMenu(Panel region)
	{
		String label = AppHost.resolveString("Menu");
		Item item = addEntry(region, label, null);
		return item;
	}
	
	public static Item addAction(Panel region, String text, Buffer icon)
	{
		Item entry = buildEntry(text, icon);
		LayoutParams cellStyle = LayoutParams.of(2, 4);
		entry.setLayoutParams(cellStyle);
		region.add((Widget) entry);
		return entry;
	}
	
	protected Panel stage;
	protected boolean starsMoving = true;
	/**
	 * Read when the screen is constructed, so it holds whatever TitleScreen.instance was at that
	 * moment; goBack shows this screen.
	 */
	protected InputAdapter parent = TitleScreen.instance;

	protected void addItems(Panel cell)
	{
		
	}
	
	protected void decorate(Panel root, Panel cell)
	{
	}
	
	public final void setStage(Panel cont)
	{
		this.stage = cont;
	}
	
	public void showNotify()
	{
		// store dimensions -- will be used to size the widgets
		width = AppHost.getSurfaceWidth();
		height = AppHost.getSurfaceHeight();
		
		if (this.stage == null)
			this.initSettings();
		// Needs the shared star field that the base initSettings creates, so an override must call
		// super.initSettings.
		Screen.stars.running = this.starsMoving;
	}

	public void applyConfig()
	{
		stars.render();
	}

	public void update()
	{
		Screen.frames++;
	}
	
	public void pointerPressed(int x, int y)
	{
		if (this.stage != null)
			this.stage.pointerPressed(x, y);
	}
	
	public void pointerDragged(int x, int y)
	{
		if (this.stage != null)
		{
			Panel current = this.stage;
		}
	}

	public void pointerReleased(int x, int y)
	{
		if (this.stage != null)
		{
			this.stage.pointerReleased(x, y);
		}
	}
	
	public void draw()
	{
		if (this.stage != null)
		{
			// The stars are rendered before the stage so the widgets appear over them.
			this.applyConfig();
			this.stage.draw();
		}
	}
	
	protected void initSettings()
	{
		if (Screen.stars == null)
		{
			/* generate background stars */
			Screen.stars = new StarField();
			Screen.stars.init();
		}
	}

	public final Panel createStage(int anim)
	{
		Panel root = new Panel();
		root.setId(anim);
		root.setLayout(new AbsoluteLayout());
		root.setBounds(0, 0, Screen.width, Screen.height);
		/* background container for decorations */
		Panel bg = new Panel();
		bg.setBounds(0, 0, Screen.width, Screen.height);
		Rect cellRect = this.layoutRect();
		Panel cell = new Panel();
		cell.setBounds(cellRect);
		cell.setLayout(new ListLayout(0, 2));
		cell.setLayoutParams(LayoutParams.of(5, 5));
		/* Initialize text cell items */
		this.addItems(cell);
		this.decorate(root, bg);
		// add the "list" to the layout
		root.add((Widget) cell);
		// The background panel is added only if decorate put something in it, and it is added
		// after the list cell.
		this.hasOverlay = !bg.isEmpty();
		if (this.hasOverlay)
			root.add((Widget) bg);
		/* Finish the layout */
		root.doLayout();
		return root;
	}

	protected Rect layoutRect()
	{
		Rect cellRect = new Rect();
		// On a 320-wide, 240-high surface the cell is 304 wide at x = 8, y = 40 and 160 high,
		// leaving 40 pixels above and below.
		int cellWidth = ((95 * Screen.width) / 100);
		cellRect.set((Screen.width - cellWidth) / 2, 40, cellWidth, Screen.height - 40 -
				40);
		return cellRect;
	}

	/**
	 * Returns to the screen stored in parent and plays the default sound.
	 */
	public final void goBack()
	{
		GameApp.instance.showScreen(this.parent);
		GameUtil.playDefaultSound();
	}
}
