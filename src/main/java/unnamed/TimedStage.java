package unnamed;

/** The stage with frame timing; it owns the engine and the screen, and wires the game. */
public final class TimedStage extends Stage
{
	public GameRenderer engine;
	public GameScreen screen;
	public boolean enginePaused;
	public long pausedTotal;
	public long frameStart;
	public long lastFrameTime;
	public boolean frameReady;

	public TimedStage()
	{
		// GameMidlet.run reads both GameController.context.stage and GameController.stage; they
		// are this one object.
		GameController.context.stage = this;
		lastFrameTime = frameStart = System.currentTimeMillis();
		screen = new GameScreen();
		engine = new GameRenderer(screen);
		engine.init();
	}
}
