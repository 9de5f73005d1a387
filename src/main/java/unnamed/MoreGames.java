package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The "More Games" screen (GameMain state 8): a list of the entries RenderUtil gives, each with the
 * address from the /moregames file (UTF-8, one "title<TAB>address" line per game). Fire or the
 * left soft key opens the selected address; the right soft key leaves.
 */
public final class MoreGames
{
	private Object[] items = new Object[0];
	private String[] urls = new String[0];
	private boolean active;
	private int selected;
	private int top;

	public final void setItems(Object[] entries)
	{
		if (entries != null)
		{
			items = entries;
		}
	}

	/** The titles in the file stand in for missing entries. */
	public final void setData(byte[] data)
	{
		if (data == null)
		{
			return;
		}
		String text;
		try
		{
			text = new String(data, "UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			text = new String(data);
		}
		java.util.Vector titles = new java.util.Vector();
		java.util.Vector addresses = new java.util.Vector();
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
			{
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0)
			{
				continue;
			}
			int tab = line.indexOf('\t');
			titles.addElement(tab < 0 ? line : line.substring(0, tab));
			addresses.addElement(tab < 0 ? "" : line.substring(tab + 1).trim());
		}
		urls = new String[addresses.size()];
		addresses.copyInto(urls);
		if (items.length < titles.size())
		{
			Object[] all = new Object[titles.size()];
			titles.copyInto(all);
			System.arraycopy(items, 0, all, 0, items.length);
			items = all;
		}
	}

	/** Shows the list; section names the part of the catalogue (only the menu, "mnu", exists). */
	public final void open(String section)
	{
		active = true;
		selected = 0;
		top = 0;
	}

	public final boolean isActive()
	{
		return active;
	}

	/** Keeps the selected entry on screen. */
	public final void update()
	{
		int rows = rows();
		if (selected < top)
		{
			top = selected;
		}
		else if (selected >= top + rows)
		{
			top = selected - rows + 1;
		}
	}

	private int rows()
	{
		return Math.max(1, (GameController.screenHeight - 60) / (Font.getDefaultFont().getHeight() + 6));
	}

	public final void draw(DrawTarget target)
	{
		Graphics g = target.surface;
		int w = GameController.screenWidth;
		int h = GameController.screenHeight;
		Font font = Font.getDefaultFont();
		int line = font.getHeight() + 6;
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setFont(font);
		g.setColor(0xffffff);
		g.drawString("More Games", w >> 1, 8, Graphics.TOP | Graphics.HCENTER);
		for (int i = top; i < items.length && i < top + rows(); i++)
		{
			int y = 30 + (i - top) * line;
			if (i == selected)
			{
				g.setColor(0x2060c0);
				g.fillRect(4, y, w - 8, line);
			}
			g.setColor(0xffffff);
			g.drawString(String.valueOf(items[i]), w >> 1, y + 3, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString("Back", w - 4, h - 4, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** Key bits as GameMain.keyPressed gets them: 1 up, 2 down, 0x10 fire, 0x20/0x40 soft keys. */
	public final void handleKey(int bits)
	{
		if ((bits & 0x40) != 0)
		{
			active = false;
		}
		else if ((bits & 1) != 0 && selected > 0)
		{
			selected--;
		}
		else if ((bits & 2) != 0 && selected < items.length - 1)
		{
			selected++;
		}
		else if ((bits & 0x30) != 0 && selected < urls.length && urls[selected].length() > 0)
		{
			try
			{
				GameController.host.platformRequest(urls[selected]);
			}
			catch (Exception e)
			{
			}
		}
	}
}
