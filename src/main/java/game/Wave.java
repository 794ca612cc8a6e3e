/*
 * Drives an enemy formation. onAdd places the wave at its start point, spawns one EnemySprite per
 * template linked back with setWave, and takes its first step along the entry path. State 0
 * follows that path; state 1 replays the exit path over and over, changing the parts' frames at
 * the listed times. Each partDestroyed call lowers pending from initialCount, and at zero the
 * parts are killed and recycled and the wave moves to state 2. In state 2 it falls faster and
 * faster while spinning, drawn by its own sprite, and removes itself once below the screen.
 * Positions are 16.16.
 */
package game;

import mojo.Curve;
import mojo.DataReader;
import mojo.FixedMath;
import mojo.Sprite;
import mojo.Transform2D;

/**
 * Enemy group that follows an entry path, then loops along a second path
 * until enough of its parts are destroyed, and finally falls off the screen.
 */
public final class Wave extends GameObject
{
	private static final int TICK = 33;

	private int state, step, time, pending;
	private int originX, originY, startX, startY;
	int x, y;

	private EnemySprite[] templates, parts;

	private Curve enterPath, exitPath, path;

	private int[] events;

	private Sprite renderer;
	private Transform2D transform = new Transform2D();
	private int phase, startTick;
	
	private int radius;
	private int initialCount;

	/**
	 * Path offsets are added to the position the wave had when the path began, so paths are
	 * relative.
	 */
	private void beginPath(Curve path)
	{
		this.time = 0;
		this.originX = this.x;
		this.originY = this.y;
		this.path = path;
	}

	/**
	 * Shared by all waves; advance reads it right after filling it.
	 */
	private static final int[] delta = new int[2];

	private boolean advance()
	{
		this.path.evaluateInto(this.time, delta);
		int nx = this.originX + delta[0];
		int ny = this.originY + delta[1];
		this.x = nx;
		this.y = ny;
		this.time += TICK;
		int endKey = this.path.getEndKey();
		// The position is sampled before time grows, so the last step uses a time just below the
		// end key and then reports the path finished.
		return this.time >= endKey;
	}

	public final void readFrom(DataReader dis)
	{
		this.startX = dis.readShort();
		this.startY = dis.readShort();
		this.enterPath = (Curve)ObjectFactory.getType(dis.readShort());
		this.exitPath = (Curve)ObjectFactory.getType(dis.readShort());
		this.initialCount = dis.readShort();
		this.renderer = Sprite.get(dis.readShort());
		int len1 = dis.readShort();
		this.templates = new EnemySprite[len1];
		for (int i = 0; i < len1; i++)
			this.templates[i] = (EnemySprite)ObjectFactory.getObject
				(dis.readShort());
		this.events = dis.readIntArray();
	}

	public final void onAdd()
	{
		super.onAdd();
		this.state = 0;
		this.x = this.startX << 16;
		this.y = this.startY << 16;
		this.beginPath(this.enterPath);
		// This first step gives the wave a valid path position before any update runs.
		this.advance();
		this.pending = this.initialCount;
		// Allocated once and filled with new children on every add.
		if (this.parts == null)
			this.parts = new EnemySprite[this.templates.length];
		for (int i = 0; i < this.templates.length; i++)
		{
			EnemySprite obj = (EnemySprite)this.templates[i].getChild();
			obj.setWave(this);
			GameScene.instance.addObject(obj);
			this.parts[i] = obj;
		}
	}

	public final void update()
	{
		switch (this.state)
		{
			case 0: /* Enter */
				if (this.advance())
				{
					this.state = 1;
					this.step = 0;
					this.beginPath(this.exitPath);
				}
				break;
			case 1: /* Attack */
				/* check if sprites need to change */
				if (this.events.length != 0 && this.step < this.events.length
					&& this.events[this.step] <= this.time)
				{
					// events holds (time, frame) pairs, so step moves by 2 and resets to 0 on each
					// replay; the array must have an even length.
					int frame = this.events[this.step + 1];
					this.step += 2;
					for (int i = 0; i < this.templates.length; i++)
						this.parts[i].setFrame(frame);
				}
				// The wave stays in state 1, replaying the exit path, until partDestroyed() moves it
				// on.
				if (this.advance())
				{
					this.step = 0;
					this.beginPath(this.exitPath);
				}
				break;
			case 2: /* Leave */
				int dy = (GameScene.instance.tick - this.startTick);
				// The fall grows with the square of elapsed ticks: after 10 ticks d1 is 327600, so
				// y is 163800 below originY, about 2.5 pixels.
				int d1 = dy * (dy * 3276);
				this.y = d1 / 2 + this.originY;
				// Each update adds a fixed step to the spin angle used for the transform.
				this.phase += 5719;
				this.transform.setRotation(this.phase);
				this.transform.setTranslation(this.x, this.y);
				// Compared in whole pixels, with the radius added so the sprite is fully off
				// screen before removal.
				if ((this.y >> 16) > GameScene.screenHeight + this.radius)
				{
					/* left screen */
					GameScene.instance.removeObject(this);
					this.reset();
				}
				break;
		}
	}

	public final void draw()
	{
		if (this.state == 2)
		{
			this.renderer.selectFrame(0);
			this.renderer.draw(this.transform);
		}
	}

	final void partDestroyed()
	{
		if (--this.pending == 0)
		{
			for (int n = 0; n < this.parts.length; n++)
			{
				EnemySprite obj = this.parts[n];
				obj.die();
				GameScene.instance.removeObject(obj);
				obj.recycle();
			}
			this.state = 2;
			this.originX = this.x;
			this.originY = this.y;
			this.startTick = GameScene.instance.tick;
			this.phase = 0;
			
			this.renderer.selectFrame(0);
			// Half the sprite's width and height in whole pixels, shifting 17 bits to halve and
			// drop the fraction; the radius is the length of that half-diagonal.
			int x = (this.renderer.maxX - this.renderer.minX) >> 17;
			int y = (this.renderer.maxY - this.renderer.minY) >> 17;
			this.radius = FixedMath.sqrt(x * x + y * y);
		}
	}
	
}
