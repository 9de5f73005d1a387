package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds with javax.microedition.media players, made from the bytes the
 * listener (GameMain.loadSound) supplies. Two channels: a sound started on a channel stops the
 * one playing there.
 */
public final class SoundManager
{
	private static SoundManager instance;

	private GameTicker listener;
	private final Player[] players = new Player[3];
	private final Player[] channels = new Player[2];
	private int loopCount = 1;
	private int channel;
	private boolean muted;

	public static SoundManager getInstance()
	{
		if (instance == null)
		{
			instance = new SoundManager();
		}
		return instance;
	}

	public final void setSource(GameTicker listener)
	{
		this.listener = listener;
	}

	/** A sound without a file or a player the device lacks stays silent. */
	public final void load(int index)
	{
		unload(index);
		byte[] data = listener.loadSound(index);
		if (data == null)
		{
			return;
		}
		try
		{
			Player p = Manager.createPlayer(new ByteArrayInputStream(data), mimeType(data));
			p.realize();
			p.prefetch();
			players[index] = p;
		}
		catch (Exception e)
		{
			players[index] = null;
		}
	}

	private static String mimeType(byte[] d)
	{
		if (d.length > 3 && d[0] == 'M' && d[1] == 'T' && d[2] == 'h' && d[3] == 'd')
		{
			return "audio/midi";
		}
		return "audio/x-wav";
	}

	public final void unload(int index)
	{
		Player p = players[index];
		if (p != null)
		{
			players[index] = null;
			for (int c = 0; c < channels.length; c++)
			{
				if (channels[c] == p)
				{
					channels[c] = null;
				}
			}
			p.close();
		}
	}

	public final boolean isReady()
	{
		return !muted;
	}

	public final void setMuted(boolean mute)
	{
		muted = mute;
		if (mute)
		{
			stopAll();
		}
	}

	/** -1 repeats without end. */
	public final void setLoopCount(int count)
	{
		loopCount = count;
	}

	public final void setChannel(int c)
	{
		channel = c;
	}

	public final void play(int index)
	{
		Player p = players[index];
		if (p == null || muted)
		{
			return;
		}
		stop(channels[channel]);
		channels[channel] = p;
		try
		{
			p.setLoopCount(loopCount);
			p.setMediaTime(0);
			p.start();
		}
		catch (Exception e)
		{
			channels[channel] = null;
		}
	}

	public final void stopAll()
	{
		for (int c = 0; c < channels.length; c++)
		{
			stop(channels[c]);
			channels[c] = null;
		}
	}

	private static void stop(Player p)
	{
		if (p != null)
		{
			try
			{
				p.stop();
			}
			catch (Exception e)
			{
			}
		}
	}

	/** Debug key logging (GameMain.logKey with debug keys on). */
	public static void trace(int code)
	{
		System.out.println("key " + code);
	}
}
