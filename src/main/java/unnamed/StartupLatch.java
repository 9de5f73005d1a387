package unnamed;

/** The second SDK option the game switches on at start (GameMain.init). */
public final class StartupLatch
{
	public static StartupLatch[] options = new StartupLatch[4];
	public final int id;
	public boolean enabled;

	public StartupLatch(int id)
	{
		this.id = id;
		options[id] = this;
	}
}
