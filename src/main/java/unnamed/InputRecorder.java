package unnamed;

/**
 * A second input source that can take over the keys (typed characters on a QWERTY device, or
 * recorded input). None is attached in this build, so GameMain keeps reading the keypad; the
 * character codes the device reports are still kept.
 */
public final class InputRecorder
{
	/** The last character code GameMain passed on. */
	public static int lastCode;

	public static boolean isActive()
	{
		return false;
	}

	/** The held keys as the source sees them: unchanged without a source. */
	public static int filter(int heldKeys)
	{
		return heldKeys;
	}

	public static void send(int code)
	{
		lastCode = code;
	}
}
