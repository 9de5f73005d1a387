package unnamed;

/**
 * The SDK's text: either an owned buffer (style has 0x40) or a view into the string table that
 * ImageRenderer.getText points at. The low six bits of style are the encoding level: level 0
 * holds two bytes per character (big-endian UTF-16), higher levels one byte (the level's code
 * page, which the font maps).
 */
public final class TextSource
{
	public byte[] data;
	public int base;
	public int length;
	public int dataLength;
	public int style;

	public TextSource()
	{
		this(0, 0);
	}

	public TextSource(int capacity, int level)
	{
		data = new byte[capacity * (level == 0 ? 2 : 1)];
		dataLength = capacity;
		style = 0x40 | level;
	}

	public TextSource(String s)
	{
		this(s.length(), 0);
		append(s);
	}

	public final short charAt(int i)
	{
		if ((style & 0x3f) == 0)
		{
			int p = base + (i << 1);
			return (short) ((data[p] & 0xff) << 8 | data[p + 1] & 0xff);
		}
		return (short) (data[base + i] & 0xff);
	}

	/** The character itself, for string comparisons. */
	public final char getChar(int i)
	{
		return (char) charAt(i);
	}

	public final int length()
	{
		return length;
	}

	public final void setLength(int n)
	{
		ensure(n);
		length = n;
	}

	public final void setCharAt(int i, char c)
	{
		ensure(i + 1);
		if ((style & 0x3f) == 0)
		{
			data[i << 1] = (byte) (c >> 8);
			data[(i << 1) + 1] = (byte) c;
		}
		else
		{
			data[i] = (byte) c;
		}
		if (i >= length)
		{
			length = i + 1;
		}
	}

	public final TextSource append(String s)
	{
		for (int i = 0; i < s.length(); i++)
		{
			setCharAt(length, s.charAt(i));
		}
		return this;
	}

	public final TextSource append(int n)
	{
		return append(String.valueOf(n));
	}

	public final TextSource append(TextSource t)
	{
		return append(t.toString());
	}

	/** An owned copy with the same characters, which later changes to this text leave alone. */
	public final TextSource toHolder()
	{
		TextSource copy = new TextSource(length, style & 0x3f);
		int unit = (style & 0x3f) == 0 ? 2 : 1;
		System.arraycopy(data, base, copy.data, 0, length * unit);
		copy.length = length;
		return copy;
	}

	public final String toString()
	{
		int level = style & 0x3f;
		short[] codes = GameController.fontState().extendedCodes;
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < length; i++)
		{
			int c = charAt(i) & 0xffff;
			// Bytes above 127 of an 8-bit code page stand for the page's own characters.
			if (level > 1 && c >= 128 && c < 256)
			{
				c = codes[c - 128] & 0xffff;
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	/**
	 * Makes the buffer owned and able to hold n characters. A view into the string table is
	 * copied first, so writing never changes the table.
	 */
	private void ensure(int n)
	{
		if ((style & 0x40) != 0 && n <= dataLength)
		{
			return;
		}
		int unit = (style & 0x3f) == 0 ? 2 : 1;
		int capacity = Math.max(n, dataLength * 2);
		byte[] owned = new byte[capacity * unit];
		System.arraycopy(data, base, owned, 0, Math.min(length, capacity) * unit);
		data = owned;
		base = 0;
		dataLength = capacity;
		style |= 0x40;
	}
}
