package unnamed;

/** An SDK option the game switches on at start (GameMain.init). */
public final class StartupHook
{
	public static StartupHook[] options = new StartupHook[4];
	public final int id;
	public boolean enabled;

	public StartupHook(int id)
	{
		this.id = id;
		options[id] = this;
	}
}
