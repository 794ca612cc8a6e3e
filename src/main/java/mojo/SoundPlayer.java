/*
 * Plays one raw resource through a MediaPlayer that is built fresh on each play. The static
 * current keeps at most one sound playing at a time. The player's volume is this sound's volume
 * scaled by the music volume and then squared. On completion, listeners get event 3.
 */
package mojo;

import android.media.AudioManager;
import android.media.MediaPlayer;

//---------------------------------------------------------------
//---------------------------------------------------------------

final public class SoundPlayer extends Sound implements MediaPlayer.OnCompletionListener
{
	static SoundPlayer current;

	private int resourceId;
	private MediaPlayer player; 
	private boolean playing;

	/*default*/ SoundPlayer(int resourceId)
	{
		this.resourceId = resourceId;
	}
	
	@Override
	final public void play()
	{
		// A replay of the current sound while it is still playing is ignored. Once completion
		// clears playing, the sound starts over.
		if ((current != this) || !playing)
		{
			if (current != null)
			{
				// When this sound is itself current, this also releases its own old player.
				current.stop();
				current = null;
			}

			playing = false;

			try
			{
				player = MediaPlayer.create(MainActivity.instance, resourceId);

				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnCompletionListener(this);
				player.setLooping(looping);
				
				applyVolume();
				
				playing = true;
				current = this;
				player.start();
			}
			catch (Exception ex)
			{
				AppHost.logMessage(ex.toString());
			}
		}
	}

	@Override
	final public void stop()
	{
		if (player != null)
		{
			try
			{
				player.stop();
				player.release();
			}
			catch (Exception ex)
			{
				AppHost.logMessage(ex.toString());
			}
			
			player = null;
			playing = false;
		}
	}

	
	/*default*/ final void applyVolume()
	{
		if (player != null)
		{
			// Both are percentages and the division is integer. For example, volume 50 and music
			// volume 80 give 40, which becomes 0.4.
			float v = (volume * AppHost.musicVolume / 100) / 100.0f;
			// Squaring turns 0.4 into 0.16.
			v *= v;
			player.setVolume(v, v);
		}
	}

	//----------------------------------------------
	
	@Override
	public final void onCompletion(MediaPlayer mp)
	{
		playing = false;
		dispatch(3, null);
	}
	
}
