package unnamed;

/**
 * Formation tables, indexed by the team's formation id (Ball.teamStats[t][4]) and the
 * footballer index 0..10. Positions are given for a team attacking towards y = 32015 in its
 * own half: x across 0..100, y from the own goal line 0..100.
 */
public final class SlotMath {

	// line of each footballer: 0 keeper, 1 defence, 2 midfield, 3 attack
	public static final int[][] slotTable = {
		{0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3}, // 4-4-2
		{0, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3}, // 4-3-3
		{0, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3}, // 3-5-2
		{0, 1, 1, 1, 1, 1, 2, 2, 2, 3, 3}, // 5-3-2
		{0, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3}, // 4-5-1
		{0, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3}, // 3-4-3
		{0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3}, // 4-4-2 diamond
		{0, 1, 1, 1, 1, 2, 2, 3, 3, 3, 3}, // 4-2-4
	};

	public static final int[][] squadNumbers = {
		{1, 2, 5, 6, 3, 7, 4, 8, 11, 9, 10},
		{1, 2, 5, 6, 3, 4, 8, 10, 7, 9, 11},
		{1, 5, 4, 6, 2, 7, 8, 10, 3, 9, 11},
		{1, 2, 5, 4, 6, 3, 7, 8, 10, 9, 11},
		{1, 2, 5, 6, 3, 7, 4, 8, 10, 11, 9},
		{1, 5, 4, 6, 2, 8, 10, 3, 7, 9, 11},
		{1, 2, 5, 6, 3, 4, 7, 11, 10, 9, 8},
		{1, 2, 5, 6, 3, 4, 8, 7, 9, 10, 11},
	};

	// x, y per footballer (percent of width, percent of the own half)
	private static final int[][] shape = {
		{50, 4, 85, 22, 62, 20, 38, 20, 15, 22, 85, 55, 62, 50, 38, 50, 15, 55, 60, 85, 40, 85},
		{50, 4, 85, 22, 62, 20, 38, 20, 15, 22, 70, 50, 50, 45, 30, 50, 85, 82, 50, 90, 15, 82},
		{50, 4, 70, 20, 50, 18, 30, 20, 90, 50, 65, 48, 50, 55, 35, 48, 10, 50, 60, 85, 40, 85},
		{50, 4, 90, 28, 70, 20, 50, 18, 30, 20, 10, 28, 70, 52, 50, 55, 30, 52, 60, 85, 40, 85},
		{50, 4, 85, 22, 62, 20, 38, 20, 15, 22, 85, 55, 65, 50, 50, 45, 35, 50, 15, 55, 50, 88},
		{50, 4, 70, 20, 50, 18, 30, 20, 85, 52, 60, 48, 40, 48, 15, 52, 80, 82, 50, 90, 20, 82},
		{50, 4, 85, 22, 62, 20, 38, 20, 15, 22, 50, 40, 75, 55, 25, 55, 50, 70, 60, 88, 40, 88},
		{50, 4, 85, 22, 62, 20, 38, 20, 15, 22, 62, 48, 38, 48, 85, 82, 60, 88, 40, 88, 15, 82},
	};

	public static int slotFor(int code) {
		return code;
	}

	/**
	 * Positions of the 11 footballers of a formation scaled into a w x h box at (x, y); dir 1
	 * draws the own goal at the top (small y), dir 0 at the bottom.
	 */
	public static int[][] layout(int formation, int dir, int w, int h, int x, int y) {
		int[] s = shape[formation & 7];
		int[][] out = new int[11][2];
		for (int i = 0; i < 11; i++) {
			out[i][0] = x + s[i * 2] * w / 100;
			out[i][1] = y + (dir == 1 ? s[i * 2 + 1] : 100 - s[i * 2 + 1]) * h / 100;
		}
		return out;
	}
}
