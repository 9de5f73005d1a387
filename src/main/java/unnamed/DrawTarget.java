package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The SDK's graphics: the lcdui Graphics in surface, with the lcdui anchors and transforms.
 * Images that failed to load are null and draw nothing.
 */
public final class DrawTarget
{
	public Graphics surface;

	public final void setColor(int color)
	{
		surface.setColor(color);
	}

	public final int getColor()
	{
		return surface.getColor();
	}

	public final void setClip(int x, int y, int w, int h)
	{
		surface.setClip(x, y, w, h);
	}

	public final int getClipX()
	{
		return surface.getClipX();
	}

	public final int getClipY()
	{
		return surface.getClipY();
	}

	public final int getClipHeight()
	{
		return surface.getClipHeight();
	}

	public final void fillRect(int x, int y, int w, int h)
	{
		surface.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h)
	{
		surface.drawRect(x, y, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		surface.drawLine(x1, y1, x2, y2);
	}

	public final void drawArc(int x, int y, int w, int h, int start, int arc)
	{
		surface.drawArc(x, y, w, h, start, arc);
	}

	public final void fillArc(int x, int y, int w, int h, int start, int arc)
	{
		surface.fillArc(x, y, w, h, start, arc);
	}

	public final void drawImage(Image image, int x, int y, int anchor)
	{
		if (image != null && image.image != null)
		{
			surface.drawImage(image.image, x, y, anchor);
		}
	}

	public final void drawRegion(Image image, int sx, int sy, int w, int h, int transform, int x, int y, int anchor)
	{
		if (image != null && image.image != null)
		{
			surface.drawRegion(image.image, sx, sy, w, h, transform, x, y, anchor);
		}
	}

	/**
	 * lcdui drawRGB with the offset fixed at 0. Only the part inside the clip is handed on, which
	 * is all MIDP draws: MicroEmulator throws for pixels off the image instead.
	 */
	public final void drawRGB(int[] rgb, int scan, int x, int y, int w, int h, boolean alpha)
	{
		int left = Math.max(x, surface.getClipX());
		int top = Math.max(y, surface.getClipY());
		int right = Math.min(x + w, surface.getClipX() + surface.getClipWidth());
		int bottom = Math.min(y + h, surface.getClipY() + surface.getClipHeight());
		if (right > left && bottom > top)
			surface.drawRGB(rgb, (top - y) * scan + left - x, scan, left, top, right - left, bottom - top, alpha);
	}
}
