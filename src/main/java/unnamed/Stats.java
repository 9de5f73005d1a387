package unnamed;

/**
 * Per-team statistics table, two rows of 13.
 */
public final class Stats
{
	public static int[][] table;
}
