/*
 * Spawns rows of BossSprite bullets over time and moves its own x,y along a looping Curve. Each
 * row has seven shorts in rules: two values passed to init as 16.16, a curve type id, the bullet
 * count, the first tick, the interval and the object id. waypoints holds each row's spawn offsets.
 * Phase 0 spawns until every row has reached its count; phase 1 only moves. Each bullet reports
 * back through onEvent, which may show a FLAWLESS award, and once phase 1 is reached and every
 * spawn has reported, the spawner removes itself. Nothing happens until the tick set by arm.
 */
package game;

import mojo.AppHost;
import mojo.Curve;
import mojo.DataReader;

/**
 * Sends a group of bullets with custom delays and pattern
 */
public final class Spawner extends GameObject
{
	private static final int TICK = 33;

	private short[] rules;
	private short[][] waypoints;
	private Curve path;

	int x, y;
	private int angle, nextSpawnTime;

	private int phase, totalSpawns, reported, tick;
	private int[] spawnedPerRow, hitsPerRow;
	
	/**
	 * Shared by all instances; advanceAngle copies the values out right away.
	 */
	private static final int[] offset = new int[2];

	private void advanceAngle()
	{
		// The angle grows by 33 on each update and wraps at the curve's end key, so the position
		// loops along the path.
		this.angle += TICK;
		int endKey = this.path.getEndKey();
		int n = this.angle % endKey;
		this.path.evaluateInto(n, offset);
		this.x = offset[0];
		this.y = offset[1];
	}

	public final void onEvent(int type, Object source, Object arg)
	{
		if (type == 4)
		{
			// When phase is 1 and reported reaches totalSpawns, the spawner is removed; in phase 0
			// reports can't end it early.
			this.reported++;
			BossSprite bullet = (BossSprite)source;
			/* calculate if there was a "Flawless" award */
			int total = this.rules[bullet.row * 7 + 3];
			int hits = ++this.hitsPerRow[bullet.row];
			// Fires only on the row's last report, and only if no bomb is going off. Points are
			// the row count times the boss's points.
			if (!GameScene.instance.player.bombing && !bullet.isStatic
				&& bullet.phase == 1
				&& hits == total)
			{
				int px = bullet.posX >> 16;
				int py = bullet.posY >> 16;
				// signal the player
				int val = total * bullet.points;
				GameScene.instance.showMessage
					(AppHost.resolveString("FLAWLESS"), px + 5, py - 30);
				GameScene.instance.showPoints(val, px, py);
			}
			/* 
			 * check for the end of current wave
			 */
			if (this.phase == 1)
				if (this.reported >= this.totalSpawns)
					GameScene.instance.removeObject(this);
		}
	}

	public final void readFrom(DataReader dis)
	{
		this.path = (Curve)ObjectFactory.getType(dis.readShort());
		short length = dis.readShort();
		this.rules = new short[7 * length];
		this.waypoints = new short[length][];
		for (int n = 0; n < length; n++)
		{
			dis.readShorts(this.rules, n * 7, 7);
			this.waypoints[n] = dis.readShortArray();
		}
		// Sum of every row's bullet count, which onEvent and remainingFraction measure against.
		this.totalSpawns = 0;
		for (int n = 0; n < length; n++)
			this.totalSpawns += this.rules[n * 7 + 3];
	}

	public final void onAdd()
	{
		super.onAdd();
		
		this.x = 0;
		this.y = 0;
		this.tick = 0;
		this.angle = 0;
		this.nextSpawnTime = 0;
		this.reported = 0;

		int rowCount = this.rules.length / 7;
		// Allocated on the first add only; the row count is fixed once readFrom has run, so later
		// adds just zero them.
		if (this.spawnedPerRow == null)
		{
			this.spawnedPerRow = new int[rowCount];
			this.hitsPerRow = new int[rowCount];
		}
		for (int n = 0; n < rowCount; n++)
		{
			this.spawnedPerRow[n] = 0;
			this.hitsPerRow[n] = 0;
		}
		this.phase = 0;
	}
	
	public final void update()
	{
		// arm sets nextSpawnTime 150 ticks ahead; until then update does nothing.
		if (GameScene.instance.tick >= this.nextSpawnTime)
			switch (this.phase)
			{
			case 0: /* Spawn the bullets */
				// The spawner's own counter, which is 1 on the first spawning update.
				this.tick++;
				int rowCount = this.rules.length / 7;
				int doneRows = 0;
				for (int row = 0; row < rowCount; row++)
				{
					int n = row * 7;
					/* check that there's more bullets to add... */
					int spawned = this.spawnedPerRow[row];
					if (this.rules[n + 3] == spawned)
					{
						doneRows++;
						continue;
					}
					/* calculate the delay */
					int firstDelay = this.rules[n + 4];
					if (this.tick < firstDelay)
						continue;
					short delay = this.rules[n + 5];
					// An interval below 1 is raised to 1, which also keeps the division below away
					// from zero.
					delay = (short)Math.max(1, delay);
					// With first tick 10, interval 5 and count 4: ticks 10 to 14 give 1 bullet,
					// tick 15 gives 2, and from tick 25 on the total stays capped at 4.
					int end = Math.min(this.rules[n + 3],
						(this.tick - firstDelay) / delay + 1);
					this.spawnedPerRow[row] = end;
					/* get a factory for the bullets */
					int tx = this.rules[n];
					int ty = this.rules[n + 1];
					Curve pmap = (Curve) ObjectFactory.getType
						(this.rules[n + 2]);
					GameObject bullet = ObjectFactory.getObject
						(this.rules[n + 6]);
					short offsets[] = this.waypoints[row];
					/* no offsets: spawn at the origin */
					if (offsets.length == 0)
						for (; spawned < end; spawned++)
						{
							// Every bullet in this branch starts at offset (0, 0).
							BossSprite bullet2 = (BossSprite)bullet.getChild();
							bullet2.init(this, 0, 0,
								tx << 16, ty << 16,
								pmap);
							bullet2.row = row;
							GameScene.instance.addObject(bullet2);
							bullet2.addListener(this);
						}
					else
					{
						/* spawn at the listed offsets */
						short trans1 = offsets[0];
						short trans2 = offsets[1];
						for (; spawned < end; spawned++)
						{
							// The first pair is a base offset and bullet k uses pair k + 1, so a
							// row needs 2 + 2 * count entries.
							int px = (trans1 + offsets[(2 + 2 * spawned)]) << 16;
							int py = (trans2 + offsets[(2 + 2 * spawned + 1)]) << 16;
							BossSprite bullet2 = (BossSprite)bullet.getChild();
							bullet2.init(this, px, py,
								tx << 16, ty << 16,
								pmap);
							bullet2.row = row;
							GameScene.instance.addObject(bullet2);
							bullet2.addListener(this);
						}
					}
				}
				if (rowCount == doneRows)
					this.phase = 1;
				this.advanceAngle();
				break;
			case 1: // idle
				this.advanceAngle();
				break;
			}
	}

	public final void arm()
	{
		this.nextSpawnTime = GameScene.instance.tick + 150;
	}

	public final int remainingFraction()
	{
		// The share of spawns not yet reported, as a 16.16 fraction: with 10 spawns and 3
		// reported, (7 << 16) / 10 gives 45875.
		return ((this.totalSpawns - this.reported) << 16) / this.totalSpawns;
	}
	
}
