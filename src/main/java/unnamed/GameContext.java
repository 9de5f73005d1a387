package unnamed;

/** Holds the current stage; the TimedStage constructor puts itself here. */
public final class GameContext
{
	public Stage stage;
}
