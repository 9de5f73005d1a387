package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class-path resources. A missing file gives null (bytes, images) or 0 (its size). Number files
 * are little-endian, as are the game's own formats.
 */
public final class ResourceLoader
{
	/** Resource #0 read as ints (GameMain.init): pairs of numbered resource and length. */
	public static int[] values;
	public static int pairCount;

	/** Entries held by preload, found by find and read by DataReader.readEntry. */
	static String[] entryNames = new String[0];
	static byte[][] entries = new byte[0][];

	public static byte[] loadBytes(String name)
	{
		InputStream in = ResourceLoader.class.getResourceAsStream(name);
		if (in == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** Size in bytes, the exact length loadBytes gives. */
	public static int getSize(String name)
	{
		byte[] d = loadBytes(name);
		return d == null ? 0 : d.length;
	}

	public static Image loadImage(String name)
	{
		byte[] d = loadBytes(name);
		return d == null ? null : new Image(d, d.length);
	}

	/** Little-endian 32-bit ints, length / 4 of them. */
	public static int[] loadInts(String name)
	{
		byte[] d = loadBytes(name);
		if (d == null)
		{
			return null;
		}
		int[] v = new int[d.length >> 2];
		for (int i = 0; i < v.length; i++)
		{
			int p = i << 2;
			v[i] = (d[p] & 0xff) | (d[p + 1] & 0xff) << 8 | (d[p + 2] & 0xff) << 16 | d[p + 3] << 24;
		}
		return v;
	}

	/** Little-endian 16-bit values, length / 2 of them; bigEndian reads them the other way round. */
	public static short[] loadShorts(String name, boolean bigEndian)
	{
		byte[] d = loadBytes(name);
		if (d == null)
		{
			return null;
		}
		short[] v = new short[d.length >> 1];
		for (int i = 0; i < v.length; i++)
		{
			int lo = d[(i << 1) + (bigEndian ? 1 : 0)] & 0xff;
			int hi = d[(i << 1) + (bigEndian ? 0 : 1)] & 0xff;
			v[i] = (short) (hi << 8 | lo);
		}
		return v;
	}

	/** Reads a file once and keeps it as an entry; a missing file is not kept. */
	public static void preload(String name)
	{
		if (find(name) != -1)
		{
			return;
		}
		byte[] d = loadBytes(name);
		if (d == null)
		{
			return;
		}
		int n = entries.length;
		String[] names = new String[n + 1];
		byte[][] data = new byte[n + 1][];
		System.arraycopy(entryNames, 0, names, 0, n);
		System.arraycopy(entries, 0, data, 0, n);
		names[n] = name;
		data[n] = d;
		entryNames = names;
		entries = data;
	}

	/** The entry handle of a preloaded file, -1 if it is not held. */
	public static int find(String name)
	{
		for (int i = 0; i < entryNames.length; i++)
		{
			if (entryNames[i].equals(name))
			{
				return i;
			}
		}
		return -1;
	}
}
