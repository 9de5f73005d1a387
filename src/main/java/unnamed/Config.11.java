/*
 * Chooses which on-screen message to show and fills the text cells it reads. prepareTurn takes an
 * action code, may remap it from the score state or GameState.pendingAction, and writes row 0 of
 * RenderUtil.formationCells. When messages are enabled, it also sets commandCode and picks
 * chosenCommand as a random index inside a base/range window. showSlotDetails and showActionResult
 * fill cells and pass the result to showMessage. initSpawnTable builds a flat table of random
 * four-int records. Everything is shared static state, and the MathUtil.nextRandom draws happen in
 * a fixed order.
 */
package unnamed;

public final class Config {
	/**
	 * The action prepareTurn is handling, after any remapping of 10/11 to 12/13 or of a pending
	 * action.
	 */
	private static int currentAction;
	public static int spawnCount;
	private static int effectTimer;
	private static boolean autoMode;
	/**
	 * Left at -1 when no line is picked; otherwise it is base plus a random offset below range.
	 */
	private static int chosenCommand;
	public static int lastTarget;
	public static int mode = 0;
	/**
	 * Set by prepareTurn for actions 10–13 and by showActionResult for actions 5–9; other actions
	 * leave it unchanged.
	 */
	public static int frameIndex;
	public static int gameMode;
	public static int frameCount;
	private static int baseCommand;
	private static short[] pitchPalette;
	/**
	 * Reset to -1 on every prepareTurn call, so it stays -1 unless an action branch assigns a
	 * code.
	 */
	private static int commandCode;
	private static int arcAngle;
	private static int shakeAmount;
	private static int messageId;
	private static int messageArg;
	/**
	 * Holds the nomsg argument of the last prepareTurn call, and is forced to false in states 4
	 * and 2.
	 */
	private static boolean effectActive;
	/**
	 * initSpawnTable reads only rows 0–1 and columns 1–2 of this 3×5 table.
	 */
	public static int[][] kitColorTable = new int[3][5];
	/**
	 * Each record takes four ints: a value in 0..239, a value in 0..319, a colour from
	 * kitColorTable, and a zero.
	 */
	public static int[] spawnTable;
	private static Sprite arrayY;
	private static Cache ballImage;

	// Fills the on-screen cells for the action and picks a random line from the chosen range.
	public static void prepareTurn(final boolean nomsg, final int act) {
		// Column 6 is read for teams 0 and 1 in fixed order, not home/away order. These values
		// feed the "first-second" text and the check for exactly one point in total.
		final short firstScore = Ball.stats[0][6];
		final short secondScore = Ball.stats[1][6];
		int scoreDiff = 0;
		// In state 99 scoreDiff stays 0, so every score-based table below takes its level-score
		// branch.
		if (GameState.state != 99) {
			scoreDiff = Ball.stats[GameState.homeIndex()][6] - Ball.stats[GameState.awayIndex()][6];
		}
		int deltaY = 0;
		int deltaX = 0;
		// Ball movement since the previous frame is measured only on stage type 1. When the
		// horizontal change is within ±1, deltaY is forced to 3, which lands in case 0's 3..7 band
		// (base 7, range 2).
		if (RenderUtil.stageType == 1) {
			deltaX = RenderUtil.ballX - RenderUtil.ballXPrev;
			deltaY = RenderUtil.ballY - RenderUtil.ballYPrev;
			if (deltaX >= -1 && deltaX <= 1) {
				deltaY = 3;
			}
		}
		int base = -1;
		int range = -1;
		// Copied from baseCommand on every call, whatever the action.
		Config.effectTimer = Config.baseCommand;
		Config.currentAction = act;
		int nearStart = 0;
		if (Config.currentAction == 11 || Config.currentAction == 10) {
			final int position = GameState.scores[GameState.scoreIndex] + GameState.scoreOffset;
			if (firstScore + secondScore == 1 && (position < 10 || position > 80)) {
				Config.currentAction = ((Config.currentAction == 10) ? 12 : 13);
				if (position < 10) {
					nearStart = 1;
				}
			} else if (GameState.pendingAction > 0) {
				switch (GameState.pendingAction) {
				case 1: {
					Config.currentAction = 19;
					break;
				}
				case 2: {
					Config.currentAction = 20;
					break;
				}
				case 3: {
					Config.currentAction = 18;
					break;
				}
				case 4: {
					Config.currentAction = 23;
					break;
				}
				case 5: {
					Config.currentAction = 21;
					break;
				}
				case 6: {
					Config.currentAction = 28;
					break;
				}
				case 7: {
					Config.currentAction = 24;
					break;
				}
				case 8: {
					Config.currentAction = 22;
					break;
				}
				case 9: {
					Config.currentAction = 26;
					break;
				}
				case 10: {
					Config.currentAction = 27;
					break;
				}
				}
				// Cleared so the pending remap is applied only once.
				GameState.pendingAction = 0;
			}
		}
		Config.commandCode = -1;
		// In states 4 and 2 no cells are written and no line is chosen. Control jumps to the end,
		// which clears effectActive.
		if (GameState.state != 4 && GameState.state != 2) {
			Config.effectActive = nomsg;
			// Actions without a case here (such as 4, 6, 7, 9, 14, 15) leave the row 0 cells as
			// they were.
			switch (Config.currentAction) {
			case 0: {
				if (RenderUtil.stageType == 5) {
					RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
					RenderUtil.formationCells[0][4] = RenderUtil.holderD.toHolder();
					break;
				}
				// This check comes after the stage type 5 test, so stage 5 takes precedence when
				// both hold.
				if (RenderUtil.flags[207] == 2) {
					RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
					RenderUtil.formationCells[0][4] = RenderUtil.withTint(RenderUtil.formationCells[0][4], 967, 0);
					break;
				}
				if (RenderUtil.stageType == 1 && RenderUtil.isSecondTier()) {
					RenderUtil.formationCells[0][2] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
					RenderUtil.formationCells[0][3] = RenderUtil.crowdEntries[GameState.awayIndex()].toHolder();
					break;
				}
				RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
				RenderUtil.formationCells[0][2] = RenderUtil.crowdEntries[GameState.awayIndex()].toHolder();
				RenderUtil.setCell(0, 1, MathUtil.scoreFor(deltaX));
				break;
			}
			case 1: {
				RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
				RenderUtil.formationCells[0][1] = RenderUtil.crowdEntries[GameState.awayIndex()].toHolder();
				RenderUtil.formationCells[0][2] = new Holder(String.valueOf(Ball.stats[GameState.homeIndex()][6]));
				RenderUtil.formationCells[0][3] = new Holder(String.valueOf(Ball.stats[GameState.awayIndex()][6]));
				break;
			}
			case 2: {
				RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
				RenderUtil.formationCells[0][1] = RenderUtil.crowdEntries[GameState.awayIndex()].toHolder();
				RenderUtil.formationCells[0][5] = new Holder(String.valueOf(MathUtil.scoreFor(scoreDiff)));
				break;
			}
			case 3: {
				if (RenderUtil.stageType == 5) {
					// letterBuffer is cleared before reuse; for example, scores 2 and 1 produce
					// "2-1".
					RenderUtil.letterBuffer.clear(0);
					RenderUtil.letterBuffer.append(firstScore);
					RenderUtil.letterBuffer.append("-");
					RenderUtil.letterBuffer.append(secondScore);
					RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
					RenderUtil.formationCells[0][4] = RenderUtil.holderD.toHolder();
					RenderUtil.formationCells[0][2] = RenderUtil.letterBuffer.toHolder();
					break;
				}
				if (RenderUtil.flags[207] == 2) {
					RenderUtil.letterBuffer.clear(0);
					RenderUtil.letterBuffer.append(firstScore);
					RenderUtil.letterBuffer.append("-");
					RenderUtil.letterBuffer.append(secondScore);
					RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
					RenderUtil.formationCells[0][4] = RenderUtil.withTint(RenderUtil.formationCells[0][4], 967, 0);
					RenderUtil.formationCells[0][2] = RenderUtil.letterBuffer.toHolder();
					break;
				}
				if (RenderUtil.stageType == 1 && RenderUtil.isSecondTier()) {
					RenderUtil.letterBuffer.clear(0);
					RenderUtil.letterBuffer.append(firstScore);
					RenderUtil.letterBuffer.append("-");
					RenderUtil.letterBuffer.append(secondScore);
					RenderUtil.formationCells[0][1] = RenderUtil.letterBuffer.toHolder();
					RenderUtil.formationCells[0][2] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
					RenderUtil.formationCells[0][3] = RenderUtil.crowdEntries[GameState.awayIndex()].toHolder();
					break;
				}
				RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
				RenderUtil.formationCells[0][1] = RenderUtil.crowdEntries[GameState.awayIndex()].toHolder();
				RenderUtil.formationCells[0][5] = new Holder(String.valueOf(MathUtil.scoreFor(scoreDiff)));
				break;
			}
			case 5: {
				RenderUtil.formationCells[0][0] = RenderUtil.toHolder(GameState.teamIndex);
				break;
			}
			case 8: {
				RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[GameState.homeIndex()].toHolder();
				RenderUtil.formationCells[0][1] = RenderUtil.crowdEntries[GameState.awayIndex()].toHolder();
				break;
			}
			case 10:
			case 11:
			case 12:
			case 13:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29: {
				// The override colours are used unless they are null or the action is 11 or 13,
				// which always use the defaults.
				int[] array = Ball.overrideColors;
				if (array == null || Config.currentAction == 11 || Config.currentAction == 13) {
					array = Ball.defaultColors();
				}
				RenderUtil.formationCells[0][0] = RenderUtil.toHolder(array);
				RenderUtil.formationCells[0][1] = new Holder(String.valueOf(Ball.stats[GameState.homeIndex()][6]) + "-" + String.valueOf(Ball.stats[GameState.awayIndex()][6]));
				RenderUtil.formationCells[0][2] = RenderUtil.toHolder(RenderUtil.crowdEntries[GameState.homeIndex()]);
				RenderUtil.formationCells[0][3] = RenderUtil.toHolder(RenderUtil.crowdEntries[GameState.awayIndex()]);
				RenderUtil.formationCells[0][4] = new Holder(String.valueOf(MathUtil.scoreFor(scoreDiff)));
				break;
			}
			}
			// Cell 6 is tinted for every action: 966 in game modes 2 and 3, otherwise 965.
			if (Config.gameMode == 2 || Config.gameMode == 3) {
				RenderUtil.formationCells[0][6] = RenderUtil.withTint(RenderUtil.formationCells[0][6], 966, 0);
			} else {
				RenderUtil.formationCells[0][6] = RenderUtil.withTint(RenderUtil.formationCells[0][6], 965, 0);
			}
			// With messages off, chosenCommand is -1 and commandCode keeps the -1 set earlier.
			if (!Config.effectActive) {
				Config.chosenCommand = -1;
				return;
			}
			Config.chosenCommand = -1;
			if (Config.currentAction >= 0) {
				switch (Config.currentAction) {
				case 0: {
					// 752 is the default for case 0; the stage checks below replace it with 938 or
					// 914.
					Config.commandCode = 752;
					switch (RenderUtil.stageType) {
					case 1: {
						if (RenderUtil.isSecondTier()) {
							// The second-tier windows do not overlap: bitMask 2 → 8..10, 4 → 6..7,
							// 8 → 4..5, 16 → 2..3, anything else → 0..1.
							if (RenderUtil.bitMask == 2) {
								Config.commandCode = 938;
								base = 8;
								range = 3;
								break;
							}
							if (RenderUtil.bitMask == 4) {
								Config.commandCode = 938;
								base = 6;
								range = 2;
								break;
							}
							if (RenderUtil.bitMask == 8) {
								Config.commandCode = 938;
								base = 4;
								range = 2;
								break;
							}
							if (RenderUtil.bitMask == 16) {
								Config.commandCode = 938;
								base = 2;
								range = 2;
								break;
							}
							Config.commandCode = 938;
							base = 0;
							range = 2;
							break;
						}
						if (RenderUtil.flags[207] == 2) {
							if (RenderUtil.bitMask == 2) {
								Config.commandCode = 914;
								base = 7;
								range = 2;
								break;
							}
							if (RenderUtil.bitMask == 4) {
								Config.commandCode = 914;
								base = 6;
								range = 1;
								break;
							}
							Config.commandCode = 914;
							base = 0;
							range = 6;
							break;
						}
						// The bands cover every integer. Any deltaY reaching the final 3..7 test
						// in magnitude always passes it.
						if (deltaY >= 15) {
							base = 2;
							range = 2;
							break;
						}
						if (deltaY <= -15) {
							base = 4;
							range = 1;
							break;
						}
						if (deltaY >= 8) {
							base = 10;
							range = 1;
							break;
						}
						if (deltaY <= -8) {
							base = 9;
							range = 1;
							break;
						}
						if (deltaY >= -2 && deltaY <= 2) {
							base = 5;
							range = 2;
							break;
						}
						if (deltaY >= -7 && deltaY <= 7) {
							base = 7;
							range = 2;
						}
						break;
					}
					case 2:
					case 4: {
						base = 0;
						range = 2;
						break;
					}
					case 5: {
						if (RenderUtil.bitMask == 2) {
							Config.commandCode = 914;
							base = 7;
							range = 2;
							break;
						}
						if (RenderUtil.bitMask == 4) {
							Config.commandCode = 914;
							base = 6;
							range = 1;
							break;
						}
						Config.commandCode = 914;
						base = 0;
						range = 6;
						break;
					}
					}
					// Case 0 draws its line here and then sets base to -1, so the shared pick
					// below does not draw again. For stage types other than 1, 2, 4 and 5, base
					// and range stay -1. Because x % -1 is 0 in Java, the result is -1.
					Config.chosenCommand = base + ((MathUtil.nextRandom() & 0xFF) % range);
					base = -1;
					break;
				}
				case 1: {
					Config.commandCode = 766;
					range = 1;
					MathUtil.nextRandom();
					Config.chosenCommand = 0;
					base = -1;
					break;
				}
				case 2: {
					Config.commandCode = 767;
					// Windows by scoreDiff: down two or more → 5..8, down one → 0..4, up one →
					// 14..19, up two or more → 9..13. A level score gives 20..24 or 25..28
					// depending on team 0's column 6, not the home team's.
					if (scoreDiff <= -2) {
						base = 5;
						range = 4;
						break;
					}
					if (scoreDiff == -1) {
						base = 0;
						range = 5;
						break;
					}
					if (scoreDiff == 1) {
						base = 14;
						range = 6;
						break;
					}
					if (scoreDiff >= 2) {
						base = 9;
						range = 5;
						break;
					}
					if (scoreDiff == 0) {
						if (Ball.stats[0][6] <= 1) {
							base = 20;
							range = 5;
						} else {
							base = 25;
							range = 4;
						}
					}
					break;
				}
				case 3: {
					// Stage 5 and flags[207] == 2 use the same 914 tables. With scoreDiff 0, base
					// stays -1 and no line is chosen.
					if (RenderUtil.stageType == 5) {
						Config.commandCode = 914;
						if (scoreDiff < 0) {
							if (RenderUtil.bitMask == 2) {
								base = 21;
								range = 3;
								break;
							}
							base = 9;
							range = 3;
							break;
						}
						if (scoreDiff > 0) {
							if (RenderUtil.bitMask == 4) {
								base = 15;
								range = 2;
							} else if (RenderUtil.bitMask == 2) {
								base = 17;
								range = 4;
							} else {
								base = 12;
								range = 3;
							}
						}
						break;
					}
					// If scoreDiff is negative and bitMask is not 2, 4, 8, 16 or 32, base stays -1
					// and no line is picked.
					if (RenderUtil.stageType == 1 && RenderUtil.isSecondTier()) {
						Config.commandCode = 949;
						if (scoreDiff < 0) {
							switch (RenderUtil.bitMask) {
							case 2: {
								base = 14;
								range = 2;
								break;
							}
							case 4:
							case 8:
							case 16:
							case 32: {
								base = 10;
								range = 4;
								break;
							}
							}
							break;
						}
						if (scoreDiff > 0) {
							switch (RenderUtil.bitMask) {
							case 2: {
								base = 8;
								range = 2;
								break;
							}
							case 4: {
								base = 6;
								range = 2;
								break;
							}
							case 8: {
								base = 4;
								range = 2;
								break;
							}
							case 16: {
								base = 2;
								range = 2;
								break;
							}
							case 32: {
								base = 0;
								range = 2;
								break;
							}
							}
						}
						break;
					}
					if (RenderUtil.flags[207] == 2) {
						Config.commandCode = 914;
						if (scoreDiff < 0) {
							if (RenderUtil.bitMask == 2) {
								base = 21;
								range = 3;
								break;
							}
							base = 9;
							range = 3;
							break;
						}
						if (scoreDiff > 0) {
							if (RenderUtil.bitMask == 4) {
								base = 15;
								range = 2;
							} else if (RenderUtil.bitMask == 2) {
								base = 17;
								range = 4;
							} else {
								base = 12;
								range = 3;
							}
						}
						break;
					}
					Config.commandCode = 798;
					if (scoreDiff < -2) {
						base = 21;
						range = 2;
					} else if (scoreDiff == -2) {
						base = 20;
						range = 1;
					} else if (scoreDiff == -1) {
						base = 19;
						range = 1;
					} else if (scoreDiff == 1) {
						base = 0;
						range = 4;
					} else if (scoreDiff == 2) {
						base = 4;
						range = 3;
					} else if (scoreDiff > 2) {
						base = 7;
						range = 3;
					} else if (scoreDiff == 0) {
						// For a level score the window depends on team 0's column 6 value: 0 →
						// 10..13, 1 → 14..16, otherwise 17..18.
						if (Ball.stats[0][6] == 0) {
							base = 10;
							range = 4;
						} else if (Ball.stats[0][6] == 1) {
							base = 14;
							range = 3;
						} else {
							base = 17;
							range = 2;
						}
					}
					break;
				}
				case 4: {
					Config.commandCode = 821;
					base = 0;
					range = 1;
					break;
				}
				case 5: {
					Config.commandCode = 827;
					range = 2;
					// Picks 0 or 1 directly and sets base to -1, skipping the shared pick.
					Config.chosenCommand = 0 + ((MathUtil.nextRandom() & 0xFF) % 2);
					base = -1;
					break;
				}
				case 6: {
					Config.commandCode = 822;
					base = 0;
					range = 1;
					break;
				}
				case 7: {
					Config.commandCode = 825;
					base = 0;
					range = 2;
					break;
				}
				case 8: {
					Config.commandCode = 823;
					if (Ball.stats[GameState.homeIndex()][15] < Ball.stats[GameState.awayIndex()][15]) {
						base = 1;
						range = 1;
						break;
					}
					base = 0;
					range = 1;
					break;
				}
				case 10: {
					Config.commandCode = 881;
					// frameIndex follows scoreDiff: 5 when down two or more, 4 when down one, 3
					// when level, 2 when ahead. The first two branches are identical.
					if (scoreDiff < -2) {
						Config.frameIndex = 5;
						base = 20;
						range = 2;
						break;
					}
					if (scoreDiff == -2) {
						Config.frameIndex = 5;
						base = 20;
						range = 2;
						break;
					}
					if (scoreDiff == -1) {
						Config.frameIndex = 4;
						base = 10;
						range = 1;
						break;
					}
					if (scoreDiff == 0) {
						Config.frameIndex = 3;
						base = 0;
						range = 4;
						break;
					}
					if (scoreDiff == 1) {
						Config.frameIndex = 2;
						base = 6;
						range = 2;
						break;
					}
					if (scoreDiff == 2) {
						Config.frameIndex = 2;
						base = 15;
						range = 1;
						break;
					}
					if (scoreDiff > 2) {
						Config.frameIndex = 2;
						base = 17;
						range = 2;
					}
					break;
				}
				case 11: {
					Config.commandCode = 881;
					if (scoreDiff < -2) {
						Config.frameIndex = 5;
						Config.commandCode = 829;
						base = 50;
						range = 1;
						break;
					}
					if (scoreDiff == -2) {
						Config.frameIndex = 5;
						Config.commandCode = 829;
						base = 50;
						range = 1;
						break;
					}
					if (scoreDiff == -1) {
						Config.frameIndex = 4;
						Config.commandCode = 829;
						base = 50;
						range = 1;
						break;
					}
					if (scoreDiff == 0) {
						Config.frameIndex = 3;
						Config.commandCode = 829;
						base = 50;
						range = 1;
						break;
					}
					if (scoreDiff == 1) {
						Config.frameIndex = 2;
						Config.commandCode = 829;
						base = 50;
						range = 1;
						break;
					}
					if (scoreDiff == 2) {
						Config.frameIndex = 2;
						Config.commandCode = 829;
						base = 50;
						range = 1;
						break;
					}
					if (scoreDiff > 2) {
						Config.frameIndex = 2;
						Config.commandCode = 829;
						base = 50;
						range = 1;
					}
					break;
				}
				case 12: {
					Config.commandCode = 904;
					Config.frameIndex = 2;
					if (nearStart == 0) {
						if (scoreDiff < 0) {
							base = 5;
							range = 2;
							break;
						}
						if (scoreDiff == 0) {
							base = 7;
							range = 2;
							break;
						}
						base = 3;
						range = 2;
						break;
					}
					base = 0;
					range = 1;
					break;
				}
				case 13: {
					Config.commandCode = 904;
					Config.frameIndex = 3;
					if (nearStart != 0) {
						base = 1;
						range = 2;
						break;
					}
					base = 9;
					range = 1;
					break;
				}
				// Actions 16–29 use fixed 829 windows. Actions 21, 22 and 23 have no case, so
				// commandCode stays -1 and no line is picked.
				case 16: {
					Config.commandCode = 829;
					base = 8;
					range = 3;
					break;
				}
				case 17: {
					Config.commandCode = 829;
					base = 20;
					range = 4;
					break;
				}
				case 18: {
					Config.commandCode = 829;
					base = 12;
					range = 3;
					break;
				}
				case 19: {
					Config.commandCode = 829;
					base = 41;
					range = 3;
					break;
				}
				case 20: {
					Config.commandCode = 829;
					base = 44;
					range = 2;
					break;
				}
				case 24: {
					Config.commandCode = 829;
					base = 32;
					range = 3;
					break;
				}
				case 25: {
					Config.commandCode = 829;
					base = 46;
					range = 2;
					break;
				}
				case 26: {
					Config.commandCode = 829;
					base = 35;
					range = 6;
					break;
				}
				case 27: {
					Config.commandCode = 829;
					base = 0;
					range = 5;
					break;
				}
				case 28: {
					Config.commandCode = 829;
					base = 15;
					range = 4;
					break;
				}
				case 29: {
					Config.commandCode = 829;
					base = 11;
					range = 1;
					break;
				}
				}
				// Example: base 20, range 5 and a low byte of 203 give 203 % 5 = 3, so
				// chosenCommand is 23.
				if (base >= 0) {
					Config.chosenCommand = base + ((MathUtil.nextRandom() & 0xFF) % range);
				}
			}
			return;
		}
		Config.effectActive = false;
	}

	/**
	 * Lists every kit colour among the team's 11 entries whose slotTable entry, for the layout at
	 * stats[team][4], maps to the given slot, each followed by two spaces. It puts the team's
	 * crowd entry and that list into cells 0 and 1, then shows message 747 with the slot as
	 * argument. The second showMessage argument is GameState.limit only for team 1 slot 3,
	 * otherwise 32767.
	 */
	public static void showSlotDetails(final int team, final int slot) {
		final Holder line = new Holder(95, 0);
		for (int i = 0; i < 11; ++i) {
			if (SlotMath.slotFor(SlotMath.slotTable[Ball.stats[team][4]][i]) == slot) {
				line.append(RenderUtil.toHolder(Ball.kitColors[team][i]));
				line.append("  ");
			}
		}
		RenderUtil.formationCells[0][0] = RenderUtil.crowdEntries[team];
		RenderUtil.formationCells[0][1] = line;
		showMessage(0, (team == 1 && slot == 3) ? GameState.limit : 32767, 1, 747, slot, 1, 1, false);
	}

	/**
	 * Each record consumes four random draws. Java evaluates the row draw before the column draw
	 * on the colour line, so the call order decides which values land where.
	 */
	private static void initSpawnTable() {
		Config.spawnCount = 90;
		Config.spawnTable = new int[Config.spawnCount * 4];
		int i = 0;
		int offset = 0;
		while (i < Config.spawnCount) {
			// Multiplication binds tighter than the shift, so (240 × byte) >> 8 maps 0..255 onto
			// 0..239. For example, 128 gives 120.
			Config.spawnTable[offset] = 240 * (MathUtil.nextRandom() & 0xFF) >> 8;
			Config.spawnTable[offset + 1] = 320 * (MathUtil.nextRandom() & 0xFF) >> 8;
			Config.spawnTable[offset + 2] = Config.kitColorTable[MathUtil.nextRandom() & 0x1][1 + (MathUtil.nextRandom() & 0x1)];
			Config.spawnTable[offset + 3] = 0;
			++i;
			offset += 4;
		}
		// With 90 records this is 90 << 8 = 23040.
		Config.shakeAmount = Config.spawnCount << 8;
		if (GameState.state == 1) {
			Config.autoMode = true;
			return;
		}
		Config.autoMode = false;
	}

	/**
	 * Fills cell 0 with the home crowd entry and cell 1 with the kit colours of Ball.slotIds[10],
	 * except for action 5. It then sets frameIndex per action. Only actions 8 and 9 take
	 * lastTarget and show a message, so a message appears only when lastTarget is not negative.
	 */
	public static void showActionResult(final int action) {
		int target = -1;
		RenderUtil.formationCells[0][0] = RenderUtil.toHolder(RenderUtil.crowdEntries[GameState.homeIndex()]);
		final int slotId = Ball.slotIds[10];
		// The slot id packs the team in its low bit and the index in the remaining bits. For
		// example, 7 gives team 1, index 3.
		final int[] array = Ball.kitColors[slotId & 0x1][slotId >> 1];
		if (action != 5) {
			RenderUtil.formationCells[0][1] = RenderUtil.toHolder(RenderUtil.toHolder(array));
		}
		// This local shadows the static messageArg field. It is 72 by default and 18 for action 9,
		// and is halved at frame rate 12 (72 → 36, 18 → 9).
		int messageArg = 72;
		switch (action) {
		case 5: {
			Config.frameIndex = 2;
			break;
		}
		case 6: {
			Config.frameIndex = 0;
			break;
		}
		case 7: {
			Config.frameIndex = 1;
			break;
		}
		case 8: {
			Config.frameIndex = 0;
			target = Config.lastTarget;
			break;
		}
		case 9: {
			Config.frameIndex = 2;
			target = Config.lastTarget;
			messageArg = 18;
			break;
		}
		}
		if (target >= 0) {
			if (action == 8) {
				// Message 970 for action 8, 997 for action 9; the target is stored in the static
				// field before the call.
				Config.messageId = 970;
			}
			else {
				Config.messageId = 997;
			}
			Config.messageArg = target;
			if (GameMain.frameRate == 12) {
				messageArg /= 2;
			}
			showMessage(0, messageArg, 3, Config.messageId, Config.messageArg, 1, 1, false);
		}
	}

}
