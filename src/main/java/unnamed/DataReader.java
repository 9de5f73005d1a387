package unnamed;

import java.io.IOException;

/**
 * Reads a numbered resource (the file "/" + number) as a stream of big-endian values, and the
 * entries ResourceLoader holds.
 */
public final class DataReader
{
	private final byte[] data;
	private int pos;

	/** A missing resource throws, which GameMain.init catches. */
	public DataReader(int number) throws IOException
	{
		data = ResourceLoader.loadBytes("/" + number);
		if (data == null)
		{
			throw new IOException("no resource " + number);
		}
	}

	public final int length()
	{
		return data.length;
	}

	public final int readInt()
	{
		int v = (data[pos] & 0xff) << 24 | (data[pos + 1] & 0xff) << 16 | (data[pos + 2] & 0xff) << 8 | data[pos + 3] & 0xff;
		pos += 4;
		return v;
	}

	public final void read(byte[] buf, int off, int len)
	{
		System.arraycopy(data, pos, buf, off, len);
		pos += len;
	}

	public static byte[] readEntry(int handle)
	{
		return ResourceLoader.entries[handle];
	}

	/**
	 * Sound index without a file of its own: resource #0 lists (numbered resource, length)
	 * pairs, one per sound.
	 */
	public static byte[] loadSoundData(int index)
	{
		if (ResourceLoader.values == null || index >= ResourceLoader.pairCount)
		{
			return null;
		}
		try
		{
			DataReader r = new DataReader(ResourceLoader.values[index << 1]);
			byte[] d = new byte[ResourceLoader.values[(index << 1) + 1]];
			r.read(d, 0, d.length);
			return d;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
