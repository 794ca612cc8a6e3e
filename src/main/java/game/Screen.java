package game;

import mojo.AppHost;
import mojo.Buffer;
import mojo.FontRegistry;
import mojo.Rect;
import mojo.TextFont;
import mojo.ui.Bar;
import mojo.ui.Element;
import mojo.ui.GridLayout;
import mojo.ui.Image;
import mojo.ui.Item;
import mojo.ui.Layout;
import mojo.ui.ListLayout;
import mojo.ui.Style;
import mojo.ui.Widget;

public class Screen extends InputAdapter
{
	/**
	 * Static and shared by all screens. onEnter refreshes width and height.
	 */
	static int height, width;
	static StarField settings;
	static int frames;

	private boolean hasOverlay;

	/**
	 * Text, icon or both, sharing one style. If both are null the item is empty.
	 */
	private static Item buildEntry(String text, Buffer icon)
	{
		Item entry = new Item();
		Style headStyle = new Style();
		headStyle.setFlags(4);
		if (text != null)
		{
			TextFont font = FontRegistry.getFont(9);
			Element label = new Element();
			label.setFocusable(false);
			label.setText(text, font);
			label.setStyle(headStyle);
			entry.add(label);
		}
		if (icon != null)
		{
			Image label2 = new Image();
			label2.setFocusable(false);
			label2.setImage(icon);
			label2.setStyle(headStyle);
			entry.add(label2);
		}
		return entry;
	}
	
	/**
	 * Differs from addAction only in the first Style.create argument (1 versus 2).
	 */
	public static Item addEntry(Bar region, String text, Buffer icon)
	{
		Item entry = buildEntry(text, icon);
		Style cellStyle = Style.create(1, 4);
		entry.setStyle(cellStyle);
		region.add((Widget) entry);
		return entry;
	}
	
	public static Item addMenu(Bar region)
	{
		String label = AppHost.resolveString("Menu");
		Item item = addEntry(region, label, null);
		return item;
	}
	
	public static Item addAction(Bar region, String text, Buffer icon)
	{
		Item entry = buildEntry(text, icon);
		Style cellStyle = Style.create(2, 4);
		entry.setStyle(cellStyle);
		region.add((Widget) entry);
		return entry;
	}
	
	protected Layout stage;
	protected boolean soundEnabled = true;
	/**
	 * Read when the screen is constructed, so this is null if no TitleScreen exists yet.
	 */
	protected InputAdapter parent = TitleScreen.instance;

	/**
	 * Hooks for subclasses; by default they add nothing.
	 */
	protected void addItems(Bar cell)
	{
		
	}
	
	protected void decorate(Layout root, Bar cell)
	{
	}
	
	public final void setStage(Layout cont)
	{
		this.stage = cont;
	}
	
	public void onEnter()
	{
		// store dimensions -- will be used to size the widgets
		width = AppHost.getSurfaceWidth();
		height = AppHost.getSurfaceHeight();
		
		if (this.stage == null)
			this.initSettings();
		Screen.settings.running = this.soundEnabled;
	}

	public void applyConfig()
	{
		settings.render();
	}

	public void update()
	{
		Screen.frames++;
	}
	
	public void onHover(int x, int y)
	{
		if (this.stage != null)
			this.stage.hover(x, y);
	}
	
	public void onDrag(int x, int y)
	{
		if (this.stage != null)
		{
			Layout current = this.stage;
		}
	}

	public void onRelease(int x, int y)
	{
		if (this.stage != null)
		{
			this.stage.release(x, y);
		}
	}
	
	public void draw()
	{
		if (this.stage != null)
		{
			// Renders the star field before the stage.
			this.applyConfig();
			this.stage.draw();
		}
	}
	
	protected void initSettings()
	{
		// One star field is shared by every screen and created only once.
		if (Screen.settings == null)
		{
			/* generate background stars */
			Screen.settings = new StarField();
			Screen.settings.init();
		}
	}

	public final Layout createStage(int anim)
	{
		Layout root = new Layout();
		root.setTransition(anim);
		root.setLayout(new GridLayout());
		root.setBounds(0, 0, Screen.width, Screen.height);
		/* background container for decorations */
		Bar bg = new Bar();
		bg.setBounds(0, 0, Screen.width, Screen.height);
		Rect cellRect = this.layoutRect();
		Bar cell = new Bar();
		cell.setBounds(cellRect);
		cell.setLayout(new ListLayout(0, 2));
		cell.setStyle(Style.create(5, 5));
		/* Initialize text cell items */
		this.addItems(cell);
		this.decorate(root, bg);
		// add the "list" to the layout
		root.add((Widget) cell);
		// The decoration bar is added only if decorate() put something in it.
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
		// Centered at 95% of the width, with 40 px top and bottom margins. At 320×240 that is x 8,
		// width 304, height 160.
		int cellWidth = ((95 * Screen.width) / 100);
		cellRect.set((Screen.width - cellWidth) / 2, 40, cellWidth, Screen.height - 40 -
				40);
		return cellRect;
	}

	public final void goBack()
	{
		GameApp.instance.showScreen(this.parent);
		GameUtil.playDefaultSound();
	}
}
