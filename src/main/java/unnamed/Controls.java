package unnamed;

/** Held-key state of the human side, shared by SlotTracker and the engine. */
public final class Controls {

	public static int controlScheme;
	public static boolean slot0Pressed;
	public static boolean slot4Pressed;
	public static boolean slot0Held;
	public static boolean slot4Held;

	// fire or the second action key is down (slot 8 = 0x10, slot 9 = 0x80)
	public static boolean isActionHeld() {
		return (GameMain.actionMask & 0x90) != 0;
	}
}
