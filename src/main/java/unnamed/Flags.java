package unnamed;

/**
 * Debug switches of the match view. All off in a release build; Config's debug drawing checks them.
 */
public final class Flags {
	public static boolean showPlayers;
	public static boolean showHighlights;
	public static boolean debugMarkers;
	public static boolean debugCursor;
	public static boolean debugText;
	public static boolean debugNames;
}
