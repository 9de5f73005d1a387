package unnamed;

/**
 * The competition in progress: five rounds, RenderUtil.progress is the round being played.
 */
public final class Career
{
	/** Non-null while a competition is on. */
	public static Object current;

	public static void init()
	{
		current = null;
	}

	public static void start()
	{
		current = new Object();
	}

	/** 2 while a competition match is played: its end opens the event menu (GameMain state 10). */
	public static int getStatus(int resultCode)
	{
		return current != null ? 2 : 0;
	}
}
