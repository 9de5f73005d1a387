package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one Displayable. Painting hands the engine a DrawTarget under the lock; keys and
 * visibility changes are posted for the game thread.
 */
public final class GameCanvas extends Canvas
{
	public boolean active;
	public int lastTick;
	private final DrawTarget target = new DrawTarget();
	private DrawTarget bufferTarget;

	public GameCanvas()
	{
		setFullScreenMode(true);
	}

	protected void paint(Graphics g)
	{
		synchronized (GameController.lock)
		{
			GameRenderer engine = ((TimedStage) GameController.context.stage).engine;
			Image buffer = GameController.buffer;
			// A canvas that is not double-buffered gets the frame drawn off screen first.
			if (!isDoubleBuffered() && buffer != null && buffer.getWidth() == getWidth() && buffer.getHeight() == getHeight())
			{
				if (bufferTarget == null)
				{
					bufferTarget = buffer.getGraphics();
				}
				engine.render(bufferTarget);
				g.drawImage(buffer.image, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				target.surface = g;
				engine.render(target);
			}
		}
	}

	protected void keyPressed(int keyCode)
	{
		GameController.post((short) 3, (short) (keyCode >> 16), (short) keyCode, GameController.owner);
	}

	protected void keyReleased(int keyCode)
	{
		GameController.post((short) 4, (short) (keyCode >> 16), (short) keyCode, GameController.owner);
	}

	/** Hidden: the game pauses until showNotify. */
	protected void hideNotify()
	{
		GameController.owner.wantsRepaint = false;
		GameController.post((short) 5, (short) 0, (short) 0, GameController.owner);
	}

	/** The game thread resumes (event 6) once it sees the canvas shown again. */
	protected void showNotify()
	{
		GameController.owner.wantsRepaint = true;
		GameController.post((short) 7, (short) 0, (short) 0, GameController.owner);
	}

	protected void sizeChanged(int w, int h)
	{
		GameController.post((short) 12, (short) w, (short) h, GameController.owner);
	}
}
