package unnamed;

/** The font ImageRenderer draws with; ImageRenderer.restoreState fills it from a saved Object[8]. */
public final class FontData
{
	public Object state;
	public byte[] header;
	public Object image;
	public int imageIndex = -1;
	public short[] charCodes;
	public short[] charMap;
	public short[] glyphOffsets;
	public byte[] glyphData;
	public int[] auxData;
}
