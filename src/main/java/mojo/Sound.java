/*
 * Base sound that carries a volume percentage and a loop flag. play and stop do nothing here, and
 * SoundPlayer overrides them.
 */
package mojo;

//---------------------------------------------------------------
//---------------------------------------------------------------

public class Sound extends Component
{
	protected boolean looping;
	/**
	 * Percent, where 100 means full. SoundPlayer scales it further by AppHost.musicVolume.
	 */
	protected int volume = 100;

	public final void resetVolume(int level)
	{
		// Restores the full volume of 100.
		volume = 100;
	}
	
	@Override
	final public void describe(TextBuffer buffer)
	{
		NumberText.appendInt(buffer.append(" volume="), volume);
		buffer.append(" looping=").append(looping);
	}
	

	//----------------------------------------------
	
	public final void setLooping(boolean value)
	{
		this.looping = value;
	}
	
	public void play()
	{
		//--- override
	}

	public void stop()
	{
		//--- override
	}
}
