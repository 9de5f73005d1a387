package unnamed;

import java.io.IOException;

/**
 * The SDK's image: an lcdui Image. source is the image itself; image stays null when loading
 * from a path failed, which the caller checks through source.getImage().
 */
public final class Image
{
	public final Image source = this;
	public javax.microedition.lcdui.Image image;

	/** A mutable image, drawn into through getGraphics. */
	public Image(int w, int h)
	{
		image = javax.microedition.lcdui.Image.createImage(w, h);
	}

	/** Decodes PNG bytes; a bad file throws, which the sprite loader catches. */
	public Image(byte[] data, int length)
	{
		image = javax.microedition.lcdui.Image.createImage(data, 0, length);
	}

	public Image(String path)
	{
		try
		{
			image = javax.microedition.lcdui.Image.createImage(path);
		}
		catch (IOException e)
		{
			image = null;
		}
	}

	public final javax.microedition.lcdui.Image getImage()
	{
		return image;
	}

	public final int getWidth()
	{
		return image.getWidth();
	}

	public final int getHeight()
	{
		return image.getHeight();
	}

	public final DrawTarget getGraphics()
	{
		DrawTarget target = new DrawTarget();
		target.surface = image.getGraphics();
		return target;
	}

	public final void getRGB(int[] rgb, int scan, int x, int y, int w, int h)
	{
		image.getRGB(rgb, 0, scan, x, y, w, h);
	}
}
