/*
 * Runs a wave of entities as a state machine driven by update. It waits until the scene tick
 * passes a deadline, then adds its listed entities to the GameScene and counts those flagged to
 * report back. It waits until that count reaches zero and no hostile object remains, then waits
 * out a cooldown and ends in state 3, which isDone reports. onAdd resets this state and renders
 * the optional Group. Each type-4 event lowers the count, and when it reaches zero any listed
 * entity still in the scene is removed. attach adds outside objects to the same count.
 */
package game;

import mojo.AppHost;
import mojo.DataReader;

/**
 * Adds a list of objects to the GameScene after a delay and waits until they are cleared
 */
public final class Sequencer extends GameObject
{
	boolean danger;
	boolean shopAfter;

	int[] values;
	String[] messages;
	
	private Group group;
	private int delay, cooldown;

	private byte[] attachFlags;
	private short[] entityIds;

	private int state, nextState, deadline;
	private int pending;

	public final void onEvent(int type, Object source, Object arg)
	{
		// Each type-4 report from a watched object lowers pending; the cleanup below runs only on
		// the report that brings it to exactly zero.
		if (type == 4)
			if (--this.pending == 0)
			{
				int length = this.entityIds.length;
				for (int n = 0; n < length; n++)
				{
					GameObject obj;
					obj = ObjectFactory.getObject(this.entityIds[n]);
					if (obj.isListed())
						GameScene.instance.removeObject(obj);
				}
			}
	}

	public final void readFrom(DataReader dis)
	{
		// A leading positive short means a group id follows; otherwise the group stays null.
		if (dis.readShort() > 0)
			this.group = (Group)ObjectFactory.getObject(dis.readShort());
		this.delay = dis.readShort();
		this.cooldown = dis.readShort();
		this.danger = dis.readBoolean();
		this.shopAfter = dis.readBoolean();
		int len1 = dis.readShort();
		this.attachFlags = new byte[len1];
		this.entityIds = new short[len1];
		for (int n = 0; n < len1; n++)
		{
			this.attachFlags[n] = dis.readByte();
			this.entityIds[n] = dis.readShort();
		}
		int len2 = dis.readShort();
		this.values = new int[len2];
		this.messages = new String[len2];
		for (int n = 0; n < len2; n++)
		{
			this.values[n] = dis.readByte();
			// A '|' in the resolved string becomes a line break.
			String msg = AppHost.resolveString(dis.readString()).replace('|', '\n');
			this.messages[n] = msg;
		}
	}

	public final void onAdd()
	{
		this.pending = 0;
		this.state = 0;
		this.nextState = 1;
		this.deadline = GameScene.instance.tick + this.delay;
		/* instantiate the background graphics and force a GC */
		if (this.group != null)
		{
			this.group.render();
			AppHost.collectGarbage();
		}
	}

	public final void update()
	{
		switch (this.state)
		{
		case 0: /* Idle */
			// The test is strictly greater, so with a delay of 0 the next state starts one tick
			// after onAdd.
			if (GameScene.instance.tick > this.deadline)
				this.state = this.nextState;
			break;
		case 1: /* Prepare entities */
			int length = this.entityIds.length;
			// The player is made active only when this step has entities to add.
			GameScene.instance.player.active = (length > 0);
			for (int n = 0; n < length; n++)
			{
				int send = this.attachFlags[n];
				GameObject obj = ObjectFactory.getObject(this.entityIds[n]);
				obj.initialize();
				GameScene.instance.addObject(obj);
				// Only entities with a non-zero flag get this object as listener and count toward
				// pending.
				if (send != 0)
				{
					obj.addListener(this);
					this.pending++;
				}
			}
			this.state = 2;
			break;
		case 2: /* Wait for entities to die */
			if (this.pending <= 0)
			{
				int count = GameScene.instance.getObjectCount();
				GameObject[] objects = GameScene.instance.getObjects();
			out:
				{
					for (int n = 0; n < count; n++)
					{
						/* any hostile object left keeps the sequence waiting */
						GameObject obj = objects[n];
						int t = obj.getType();
						// Any object with one of the 0x6e type bits set, or any Wave,
						// PoolableSprite or DebrisSprite, leaves the labeled block before the
						// state changes, so the check repeats on the next update.
						if ((t & 0x6e) != 0)
							break out;
						
						if (obj instanceof Wave)
							break out;
						if (obj instanceof PoolableSprite)
							break out;
						if (obj instanceof DebrisSprite)
							break out;
					}
					// After the cooldown, state 0 moves to 3, which has no case, so later updates
					// do nothing and isDone returns true.
					this.state = 0;
					this.nextState = 3;
					this.deadline = GameScene.instance.tick + this.cooldown;
				}
			}
			break;
		}
	}

	/**
	 * Used by other objects to make this sequence wait for them as well.
	 */
	public final void attach(GameObject obj)
	{
		obj.setOwner(this);
		obj.addListener(this);
		this.pending++;
	}

	public final boolean isDone()
	{
		return this.state == 3;
	}
	
}
