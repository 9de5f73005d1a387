package unnamed;

/** The screen handed to the engine: the game clock and the current screen size. */
public final class GameScreen
{
	private static GameScreen current;

	public int cooldown;
	public int flash;
	public int dx;
	public int dy;

	public GameScreen()
	{
		current = this;
	}

	public static GameScreen current()
	{
		return current;
	}

	public final int getWidth()
	{
		return GameController.screenWidth;
	}

	public final int getHeight()
	{
		return GameController.screenHeight;
	}

	/** Milliseconds without the time spent paused. */
	public static long getTime()
	{
		Stage s = GameController.stage;
		long now = System.currentTimeMillis();
		return s instanceof TimedStage ? now - ((TimedStage) s).pausedTotal : now;
	}
}
