package unnamed;

/**
 * Font and string-table state of ImageRenderer (one instance, GameController.fontState()).
 */
public final class FontState
{
	public FontData fontData = new FontData();
	public DrawTarget graphics;
	public int[] pen = new int[2];
	public int[] offsets = new int[4];

	/** Unicode of the bytes 128..255 of the current 8-bit code page. */
	public short[] extendedCodes = new short[128];

	public short[] wrapTable;
	public int wrapCapacity;

	// String table (ImageRenderer.loadTextHeader / loadTable).
	public boolean loaded;
	public byte format;
	public int dataSize;
	public int localeCount;
	public byte groupCount;
	public byte charCount;
	public byte currentIndex;
	public boolean rebuilding;
	public byte[] levelTable;
	public byte[] styleTable;
	public byte[][] localeNames;
	public short[] glyphCounts;
	public byte[] flags;
	public byte[] groups;
	public short[][] offsetTable;
	public short[] maxWidths;
	public short[] groupLengths;
	public byte[] cachedIndex;
	public byte[][] glyphCache;
	public short[][] glyphTables;

	public FontState()
	{
		buildLevel((byte) 1);
	}

	/**
	 * Offset of the glyph of ch in fontData.glyphData, or -1. Plain ASCII (and the upper half,
	 * from level 2 on) goes through the char map; other characters are searched.
	 */
	public final short glyphIndex(short ch, int style)
	{
		int c = ch & 0xffff;
		int n = fontData.charCodes.length;
		int idx;
		if (c < 128 || (style >= 2 && c < 256))
		{
			idx = fontData.charMap[c];
		}
		else
		{
			idx = GameController.indexOfChar(fontData.charCodes, (short) c, 0, n - 1, n, this);
		}
		return fontData.glyphOffsets[idx];
	}

	/** Each glyph starts with its width byte; a missing glyph takes the font's space width. */
	public final int glyphWidth(short glyph)
	{
		if (glyph < 0)
		{
			return fontData.header[5] & 0xff;
		}
		return fontData.glyphData[glyph] & 0xff;
	}

	/** Moves the pen w pixels along the rotated text direction header[8]. */
	public final void advance(int[] pen, int w)
	{
		switch (fontData.header[8])
		{
			case 1:
				pen[0] += w;
				break;
			case 4:
				pen[0] -= w;
				break;
			case 2:
				pen[1] += w;
				break;
			case 8:
				pen[1] -= w;
				break;
		}
	}

	/**
	 * Fills extendedCodes for the 8-bit code page of a level. Only Latin-1 is known, so every
	 * level maps bytes 128..255 to the same code points.
	 */
	public final void buildLevel(byte level)
	{
		for (int i = 0; i < 128; i++)
		{
			extendedCodes[i] = (short) (128 + i);
		}
	}
}
