/*
 * Keeps a replay recorder and the player animation tables in static state. While dirtyFlag is
 * false, update2 appends two four-short records per frame to recordBuffer and recordCommand drops
 * event markers into it; advance later cuts a clip around the latest event and stores it in one of
 * six replay slots. When setMode turns dirtyFlag on, update2 steps activeSegment one frame at a
 * time to restore camera values, and render draws the entries that follow each frame marker in two
 * passes. loadAnimation must run before the frame getters, since they all read the frameInfo and
 * frameSprites it fills.
 */
package unnamed;

public final class Config {

	public static int counter;

	public static boolean active;

	public static int cameraX;

	public static int cameraY3;

	private static TileImage image;

	private static int cameraY;

	public static int mode = 0;

	public static boolean paused = false;

	private static byte[] rawData;

	private static TileImage ballImage;

	private static int offsetX;

	private static int offsetY;

	private static int[] table;

	public static int difficulty;

	public static int screenWidth;

	private static int blinkTimer;

	private static int blinkFrame;

	private static int lastFrame;

	private static int lastState;

	private static Sprite menuSprite;

	private static Sprite cursorSprite;

	private static Sprite iconSprite;

	private static Sprite panelSprite;

	public static int[] screenPos = new int[2];

	public static int gameMode;

	private static int pendingCount;

	private static Sprite[] slotSprites;

	private static int formationSpacing;

	private static int[][][] formationCells;

	private static int modeArg;

	private static int extraArg;

	public static boolean dirtyFlag;

	private static int loopsA;

	private static int replayThumbH;

	private static int loopsB;

	private static int replayBoxH;

	private static int loopsC;

	private static int replayBarH;

	private static int bufferSize;

	/**
	 * Read and written in records of four shorts whose first short is a marker (32767 starts a
	 * frame) or an entry code; every step is a multiple of four taken modulo bufferSize, so
	 * records never straddle the wrap.
	 */
	private static short[] recordBuffer;

	private static int recordPos;

	private static boolean grounded;

	private static int segment;

	private static int delayCounter;

	/**
	 * Length in shorts of the playable part of activeSegment; playback wraps when indexCursor
	 * reaches it.
	 */
	private static int segEnd;

	private static short[] activeSegment;

	private static int indexCursor;

	private static int loopStart;

	/**
	 * Offset in activeSegment of its last frame marker, where playback restarts on a loop.
	 */
	private static int segStart;

	private static int lastFlag;

	private static int lastShift;

	private static int repeatCount;

	private static int lastFlags;

	private static boolean atStart;

	private static int speed;

	private static int playbackOffset;

	public static boolean flagA;

	public static boolean advanceRequested;

	public static boolean flagC;

	public static boolean flagD;

	private static boolean flagE;

	private static boolean advancing;

	/**
	 * Six replay slots: replayLengths holds the segment kind stored in the slot (-1 means empty),
	 * replayStarts the clip length and replayFrames the copied shorts.
	 */
	private static int[] replayStarts;

	private static int[] replayLengths;

	private static short[][] replayFrames;

	private static int segIndex;

	public static int segCount;

	private static byte[][] frameInfo;

	public static short[][][] frameSprites;

	private static Sprite shadowSprite;

	public static int bonusCounter;

	private static boolean fadeIn;

	/**
	 * Fills the 11 cells of one team with x and y from SlotMath.layout, in a box 204 wide and
	 * formationSpacing minus 26 high, and copies each ball cell's field 10 into index 2.
	 */
	private static void initSlotLayout(int slot) {
		int[][] positions = SlotMath.layout(
				TeamData.ballKinds[slot][4], 1, 204,
				formationSpacing - 4 - 22, 0, 0);
		for (int i = 0; i < 11; i++) {
			formationCells[slot][i][2] = TeamData.ballCells[slot][i][10];
			formationCells[slot][i][0] = positions[i][0];
			formationCells[slot][i][1] = positions[i][1];
			// Formation kind 6 lifts cells 6 and 7 by 7 pixels.
			if (TeamData.ballKinds[slot][4] == 6 && (i == 6 || i == 7)) {
				formationCells[slot][i][1] -= 7;
			}
		}
	}

	private static void drawSlotMenu(DrawTarget target) {
		// Drawn only in phase 1, sub-phase 2, with team 0 or 1 selected, a chosen slot other than
		// 7 or -1, and nothing busy.
		if (GameState.phase == 1 && GameState.subPhase == 2
				&& GameState.selectedTeam < 2 && GameState.selectedSlot != 7
				&& GameState.selectedSlot != -1 && GameState.busy == 0) {
			int left;
			int top;
			if (difficulty == 1 || difficulty == 2) {
				left = 58;
				top = 47;
			} else {
				left = 18;
				top = 53;
			}
			RenderUtil.fillPanel(target, left, top, 204, formationSpacing);
			target.setClip(0, 0, 240, 320);
			RenderUtil.drawIcon(target, RenderUtil.icons[30], 0, left, top - 22,
					204);
			RenderUtil.drawIconAlt(target, RenderUtil.icons[0], left - 2,
					top - 22 - 2, 208, formationSpacing + 22 + 4);
			int team = MathUtil.clampIndex(GameState.selectedTeam, 1);
			target.setClip(0, 0, 240, 320);
			RenderUtil.drawText(target, screenWidth >> 1, top - 22 + 3, 1,
					RenderUtil.labels[team], 0, RenderUtil.labels[team].width(),
					0, 3);
			RenderUtil.outlineRect(left - 2 + 1, top - 22 - 2 + 1, 206,
					formationSpacing + 22 + 4 - 2);
			for (int slot = 0; slot < 11; slot++) {
				int x = left + formationCells[team][slot][0];
				int y = top + 22 + formationCells[team][slot][1];
				target.setClip(0, 0, 240, 320);
				// The cell whose mapped slot matches the selected slot uses frame 1 as a
				// highlight; the rest use frame 0.
				if (SlotMath.slotIndex(SlotMath.slotTable[TeamData.ballKinds[team][4]][slot]) == GameState.selectedSlot) {
					slotSprites[team].drawFrame(target, x, y, 1, 0, 3, 0);
				} else {
					slotSprites[team].drawFrame(target, x, y, 0, 0, 3, 0);
				}
				Holder label = new Holder("" + RenderUtil.slotLabel(slot, team == (GameState.activeTeam())));
				RenderUtil.drawText(target, x,
						y - slotSprites[0].getFrameHeight(0) / 2 + 3, 1,
						label, 0, label.width(), 1, 3);
			}
		}
	}

	/**
	 * Empties all six slots and rewinds playback; delayCounter -1 keeps advance from firing,
	 * because each decrement moves it further from zero and only a forced call gets past the test.
	 */
	private static void resetState() {
		for (int i = 0; i < 6; i++) {
			replayLengths[i] = -1;
			replayStarts[i] = 0;
		}

		segIndex = -1;

		segCount = 0;

		delayCounter = -1;

		repeatCount = 0;

		lastFlags = 0;

		clear();

		atStart = true;
	}

	/**
	 * Does nothing until recordBuffer is allocated; otherwise zeroes all bufferSize shorts and
	 * rewinds the write position.
	 */
	public static void clear() {
		if (recordBuffer != null) {
			recordPos = 0;

			for (int i = 0; i < bufferSize; i++) {
				recordBuffer[i] = 0;
			}

		}
	}

	/**
	 * Cuts a clip once delayCounter counts down to zero, or at once when forced. It rebuilds
	 * activeSegment from the buffer (except in state 2), finds the marker recordCommand wrote for
	 * the current segment kind, widens the range by whole frames on both sides and stores the copy
	 * in a replay slot.
	 */
	private static void advance(boolean force) {
		if (!(force || --delayCounter == 0)) {
			return;
		}

		// After a zero, the next decrement gives -1, so the same countdown cannot fire twice.
		delayCounter = 0;

		if (GameState.state != 2) {
			computeBounds();
		}

		// first frame marker (32767) after the head of the segment
		int headEnd = 0;

		do {
			headEnd += 4;
		} while (activeSegment[headEnd] != 32767);

		int oldSegStart = segStart;

		int targetCode = 0;
		int backCount = 0;
		int fwdCount = 0;

		// Each event kind sets how many frames before and after its marker are kept.
		switch (segment) {
			case 0: {
				targetCode = 32766;
				backCount = loopsB;
				fwdCount = replayBoxH;
			}
				break;
			case 1: {
				targetCode = 32765;
				backCount = loopsB;
				fwdCount = replayBoxH;
			}
				break;
			case 2: {
				targetCode = 32763;
				backCount = loopsC;
				fwdCount = replayBarH;
			}
				break;
			case 3: {
				targetCode = 32764;
				backCount = loopsA;
				fwdCount = replayThumbH;
			}
				break;
		}

		// locate the event marker of the chosen segment kind
		int startIdx = 0;
		do {
			startIdx += 4;
		} while (activeSegment[startIdx] != targetCode);
		// step back and forward by whole frames around the event
		int newStart = startIdx;

		// Stepping back halts at headEnd, so the clip never starts before the first full frame.
		for (int k = 0; k < backCount; k++) {
			do {
				newStart -= 4;
			} while (activeSegment[newStart] != 32767
					&& newStart != headEnd);

			if (newStart == headEnd) {
				break;
			}
		}

		// Stepping forward halts at the old segStart, the last complete frame.
		for (int k = 0; k < fwdCount; k++) {
			do {
				startIdx += 4;
			} while (activeSegment[startIdx] != 32767
					&& startIdx != oldSegStart);

			if (startIdx == oldSegStart) {
				break;
			}
		}

		int len = 0;

		// Extends the end to the next frame marker or to segEnd, whichever comes first.
		do {
			len += 4;
		} while (startIdx + len != segEnd
				&& activeSegment[startIdx + len] != 32767);

		activeSegment = copyWrapped(activeSegment, segEnd, newStart,
				startIdx + len);

		// Offsets now refer to the new copy: newStart 8, startIdx 40 and len 12 give segStart 32
		// and segEnd 44.
		segStart = startIdx - newStart;
		segEnd = segStart + len;

		extraArg = segment;

		int anyFree = 0;
		int freeSlot;

		// A slot holding -1 is free; if none is, the first slot holding a kind greater than the
		// current one is replaced, so lower kinds survive. If none qualifies, freeSlot ends at 6
		// and the clip is dropped.
		for (freeSlot = 0; freeSlot < 6; freeSlot++) {
			if (replayLengths[freeSlot] == -1) {
				anyFree = 1;
				break;
			}
		}

		if (anyFree == 0) {
			for (freeSlot = 0; freeSlot < 6; freeSlot++) {
				if (replayLengths[freeSlot] > extraArg) {
					break;
				}
			}
		}

		if (freeSlot < 6) {
			// srcPos 0 is below segEnd, so this is a plain copy of the first segEnd shorts.
			replayFrames[freeSlot] = copyWrapped(
					activeSegment, segEnd, 0, segEnd);

			replayLengths[freeSlot] = extraArg;

			replayStarts[freeSlot] = segEnd;

			segCount = MathUtil.wrap(++segCount, 6);
		}
	}

	/**
	 * Runs each frame: when recording it appends a frame marker record and a second record; in
	 * playback it moves indexCursor past the next frame marker and loads camera and action values
	 * from it.
	 */
	private static void update2() {
		try {
			if (!dirtyFlag) {
				// each frame is a 32767 record (camera, action) followed by a 32762 record
				if (grounded && GameMain.gameState != 7) {
					// Eight shorts go in per frame; with bufferSize 400 and recordPos 396 the
					// first record fills 396 to 399 and the second wraps to 0.
					recordBuffer[recordPos] = 32767;
					recordBuffer[recordPos + 1] = (short) cameraX;
					recordBuffer[recordPos + 2] = (short) cameraY3;
					// actionHi goes in the high byte and the low 8 bits of actionLo in the low
					// byte; playback splits them back into repeatCount and lastFlags.
					recordBuffer[recordPos + 3] = (short) ((GameState.actionHi << 8) | GameState.actionLo & 0xFF);
					recordPos = (recordPos + 4) % bufferSize;
					recordBuffer[recordPos] = 32762;
					recordBuffer[recordPos + 1] = (short) blinkFrame;
					recordBuffer[recordPos + 2] = (short) blinkTimer;
					recordBuffer[recordPos + 3] = 0;
					recordPos = (recordPos + 4) % bufferSize;
				}
			} else {
				if (GameState.phase == 16 || GameState.phase == 7) {
					// Mid-clip with bonusCounter other than 2 sets atStart, and bonusCounter 1
					// also switches to the next stored clip with a fade-in.
					if (bonusCounter != 2 && indexCursor != segEnd) {
						atStart = true;

						if (bonusCounter == 1) {
							nextSegment();

							fadeIn = true;

							updateFade();
						}
					} else {
						atStart = false;
					}

					// At the end of a clip the cursor returns to segStart and fades out, then with
					// bonusCounter 1 the next slot is loaded and faded in.
					if (indexCursor == segEnd) {
						indexCursor = segStart;

						fadeIn = false;

						updateFade();

						if (bonusCounter == 1) {
							nextSegment();

							fadeIn = true;

							updateFade();
						}
					}
				} else if (indexCursor == segEnd) {
					// Outside phases 16 and 7 the first pass plays from 0, while later loops
					// restart at segStart.
					if (!atStart) {
						indexCursor = 0;
					} else {
						indexCursor = segStart;
					}

					atStart = true;

					pendingCount = 0;

					GameMain.actionMask = 0;
				}

				// Not on a frame marker: skip eight shorts and wait for the next call.
				if (activeSegment[indexCursor] != 32767) {
					indexCursor += 8;

					return;
				}

				loopStart = indexCursor;

				cameraX = activeSegment[indexCursor + 1];
				cameraY3 = activeSegment[indexCursor + 2];

				lastFlags = activeSegment[indexCursor + 3] & 255;
				// The short is sign-extended, so a high byte of 128 or more yields a negative
				// repeatCount.
				repeatCount = activeSegment[indexCursor + 3] >> 8;

				indexCursor += 4;

				// The record after the marker holds what was written from blinkFrame and
				// blinkTimer; they are read back into lastState and lastFrame.
				lastState = activeSegment[indexCursor + 1];
				lastFrame = activeSegment[indexCursor + 2];

				// indexCursor now points at the frame's first entry, where render starts.
				indexCursor += 4;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Loads the next non-empty slot after segIndex into activeSegment, rewinds indexCursor and
	 * walks back from the clip end to its last frame marker to set segStart.
	 */
	private static void nextSegment() {
		if (segIndex + 1 == 6) {
			segIndex = -1;
		}

		// after the first candidate the search goes on from slot 0
		for (int i = segIndex + 1; i < 6; i = -1, i++) {
			if (replayLengths[i] != -1) {
				segIndex = i;

				activeSegment = replayFrames[i];

				segEnd = replayStarts[i];

				indexCursor = 0;
				segStart = segEnd;

				do {
					segStart -= 4;
				} while (activeSegment[segStart] != 32767);

				return;
			}
		}
	}

	public static void resetFlags() {
		flagA = false;

		advanceRequested = false;

		flagC = false;

		flagD = false;

		flagE = false;

		advancing = false;
	}

	/**
	 * Copies source from srcPos up to the end index itemCount into a new array. Example:
	 * sourceSize 100, srcPos 80, itemCount 20 wraps to a 40-short array holding 80..99 then 0..19;
	 * equal start and end copy all 100.
	 */
	private static short[] copyWrapped(short[] source, int sourceSize, int srcPos, int itemCount) {
		short[] targetArray;
		if (srcPos < itemCount) {
			int length;
			targetArray = new short[(length = (itemCount - srcPos))];
			System.arraycopy(source, srcPos, targetArray, 0, length);
		} else // range wraps around the end of the ring buffer
		{
			targetArray = new short[(sourceSize - srcPos) + itemCount];
			System.arraycopy(source, srcPos, targetArray, 0,
					sourceSize - srcPos);
			System.arraycopy(source, 0, targetArray, sourceSize - srcPos,
					itemCount);
		}
		return targetArray;
	}

	/**
	 * first is the newest frame marker before recordPos, second the one before it, and the oldest
	 * marker after recordPos starts the copy, so the newest, possibly partial, frame is left out.
	 */
	private static void computeBounds() {
		int second = 0;
		int first = 0;
		int pos = recordPos;
		for (int k = 0; k < 2; k++) {
			pos -= 4;

			pos = pos < 0 ? pos + bufferSize : pos;

			while (recordBuffer[pos] != 32767) {
				pos -= 4;

				pos = pos < 0 ? pos + bufferSize : pos;
			}

			if (k == 0) {
				first = pos;
			} else {
				second = pos;
			}
		}
		int scan;
		for (scan = (recordPos + 4) % bufferSize; recordBuffer[scan] != 32767; scan = (scan + 4)
				% bufferSize) {}
		int startIdx = scan;

		activeSegment = copyWrapped(recordBuffer, bufferSize, startIdx, first);

		// Lengths follow the wrap: startIdx 40, first 20 and bufferSize 100 give segEnd 80.
		if (startIdx < first) {
			segEnd = first - startIdx;
		} else {
			segEnd = bufferSize - startIdx + first;
		}

		if (startIdx < second) {
			segStart = second - startIdx;
		} else {
			segStart = bufferSize - startIdx + second;
		}
	}

	/**
	 * Writes an event code as the first short of a record and moves on by four, leaving the other
	 * three shorts as they were. Each of the four event codes picks a segment kind and starts the
	 * countdown that advance uses; 32766 and 32765 share the replayBoxH delay.
	 */
	public static void recordCommand(int code) {
		recordBuffer[recordPos] = (short) code;

		recordPos = (recordPos + 4) % bufferSize;

		switch (code) {
			case 32763: {
				segment = 2;

				delayCounter = replayBarH;
			}
				break;
			case 32764: {
				segment = 3;

				delayCounter = replayThumbH;
			}
				break;
			case 32765: {
				segment = 1;

				delayCounter = replayBoxH;
			}
				break;
			case 32766: {
				segment = 0;

				delayCounter = replayBoxH;
			}
				break;

		}
	}

	/**
	 * Mode 0 rebuilds activeSegment from the buffer, mode 1 cuts a pending clip at once, and mode
	 * 2 loads the next stored clip. Turning dirty on resets the cursor, speed and flags for a
	 * fresh playback; turning it off sets pendingCount to 1.
	 */
	public static void setMode(boolean dirty, int newModeArg, int newExtraArg) {
		dirtyFlag = dirty;

		modeArg = newModeArg;
		extraArg = newExtraArg;

		switch (modeArg) {
			case 0:
				computeBounds();

				break;
			case 1: {
				if (delayCounter > 0) {
					advance(true);
				}
			}
				break;
			case 2:
				nextSegment();

				break;
		}

		if (dirty) {
			lastFlag = -1;
			lastShift = -1;

			indexCursor = 0;
			loopStart = 0;

			speed = 1;
			playbackOffset = 0;

			atStart = false;

			flagA = false;

			flagC = false;

			advanceRequested = false;

			flagD = false;

			GameMain.actionMask = 0;

			RenderUtil.playCue(694, 10);
		} else {
			pendingCount = 1;
			
			if (GameMain.gameState == 6) {
				RenderUtil.playCue(10, 10);
			}
		}
	}

	/**
	 * Draws the entries from indexCursor up to the next frame marker or segEnd in two passes: the
	 * first draws shadows and corner marks, the second sprites, ball and overlays, so shadows stay
	 * beneath. indexCursor is restored before each pass and afterwards set to loopStart when
	 * atStart holds.
	 */
	private static void render(DrawTarget target) {
		if (dirtyFlag) {
			int savedCursor = indexCursor;

			int firstPass = 1;

			for (int pass = 0; pass < 2; pass++) {
				indexCursor = savedCursor;

				while (indexCursor < segEnd
						&& activeSegment[indexCursor] != 32767) {
					// The kind sits in bits 11 to 15 and a value in the low 9 bits; for example
					// 0x0805 is kind 1 with value 5.
					int value = activeSegment[indexCursor] & 511;
					int kind = (activeSegment[indexCursor] >> 11) & 31;

					if (firstPass != 0) {
						if (kind == 1) {
							short sx = activeSegment[indexCursor + 1];
							short sy = activeSegment[indexCursor + 2];
							short sz = activeSegment[indexCursor + 3];

							shadowSprite.drawFrame(target,
									sx - 18,
									sy - 39,
									sz, 0,
									20, 0);
						} else if (kind == 21) {
							drawCornerMarks(target,
									activeSegment[indexCursor + 1],
									activeSegment[indexCursor + 2],
									value);
						}
					}

					if (kind == 0 || kind == 12) {
						try {
							int spriteId = activeSegment[indexCursor] & 2047;

							short sx = activeSegment[indexCursor + 1];
							short sy = activeSegment[indexCursor + 2];

							// The fourth short carries the animation frame above bit 2, a flip
							// flag in bit 1 and a hide flag in bit 0.
							int frameVal = activeSegment[indexCursor + 3] >> 2;
							boolean flipped = ((activeSegment[indexCursor + 3] >> 1) & 1) == 1;
							boolean hidden = (activeSegment[indexCursor + 3] & 1) == 1;

							int frameIndex = 0;

							// A frame inside set 16's direction-7 range, which spans 8 times that
							// set's frame count from its first id, picks the shadow frame at its
							// offset; other frames use shadow frame 0.
							if (frameVal >= frameSprites[16][7][0]
									&& frameVal < frameSprites[16][7][0]
											+ 8
											* getFrameCount(16)) {
								frameIndex = frameVal
										- frameSprites[16][7][0];
							}

							// When cameraY3 is negative and sy plus cameraY3 lies below -30, the
							// clip is set through Sprite.drawRotatedBox instead of the full 240 by
							// 320 screen.
							if (cameraY3 < 0
									&& cameraY3 + sy < -30) {
								Sprite.drawRotatedBox(target,
										856 - cameraX,
										(-74 - cameraY3) + cameraY,
										64,
										320 - ((-74 - cameraY3) + cameraY));
							} else {
								target.setClip(0, 0, 240, 320);
							}

							if (firstPass != 0 && !hidden) {
								shadowSprite.drawFrame(target,
										sx - 18,
										sy - 39,
										frameIndex, 0,
										20, 0);
							}

							if (firstPass == 0) {
								drawPlayerFrame(target, sx,
										sy, frameVal, spriteId,
										flipped);
							}
						} catch (Exception ex) {
							// a broken entry is skipped
						}
					} else if (kind == 2) {
						// A ball entry spans two records: the first holds position and frame bits,
						// the second the ballImage cell position and size.
						short sx = activeSegment[indexCursor + 1];
						short sy = activeSegment[indexCursor + 2];

						int frame = (activeSegment[indexCursor + 3] >> 7) & 31;

						lastShift = (activeSegment[indexCursor + 3] >> 1) & 63;
						lastFlag = activeSegment[indexCursor + 3] & 1;

						if (firstPass != 0) {
							// In game modes 2 and 3 four shadows are drawn at plus and minus value
							// on each axis, projected through computeScreenPos and shifted by the
							// camera.
							if (gameMode == 2 || gameMode == 3) {
								int spread = value;
								int[] dxs = new int[4];
								int[] dys = new int[4];

								dxs[2] = spread;
								dxs[0] = spread;
								dxs[1] = -spread;
								dxs[3] = -spread;

								dys[1] = value;
								dys[0] = value;
								dys[2] = -value;
								dys[3] = -value;

								for (int k = 0; k < 4; k++) {
									computeScreenPos(sx + dxs[k], sy + dys[k], 0);

									screenPos[0] -= cameraX;
									screenPos[1] -= cameraY3;

									shadowSprite.drawFrame(target,
											screenPos[0] - (shadowSprite.getFrameWidth(64) >> 1) - 14,
											screenPos[1] - (shadowSprite.getFrameHeight(64) >> 2) - 38,
											64 + frame, 0,
											20, 0);
								}
							} else {
								shadowSprite.drawFrame(target,
										sx - (shadowSprite.getFrameWidth(64) >> 1) - 14,
										sy - (shadowSprite.getFrameHeight(64) >> 2) - 38,
										64 + frame, 0,
										20, 0);
							}
						}

						indexCursor += 4;

						short cellX = activeSegment[indexCursor + 1];
						short cellY = activeSegment[indexCursor + 2];
						short cellSize = activeSegment[indexCursor + 3];

						// cellSize times 5 indexes ballImage and wraps once past its length,
						// setting pad to 5: length 40 and cellSize 9 give 45, so offset 5 and pad
						// 5.
						int pad = cellSize * 5 >= ballImage.length() ? 5 : 0;
						int offset = cellSize * 5 >= ballImage.length()
								? cellSize * 5 - ballImage.length()
								: cellSize * 5;

						if (firstPass == 0) {
							Sprite.drawImageRegion(target, ballImage, cellX,
									cellY, 5, 5, pad, offset);
						}
					}

					if (firstPass == 0) {
						if (kind >= 8 && kind <= 11) {
							drawFrames(target, kind - 8, true);
						} else if (kind >= 14 && kind <= 17) {
							drawCornerFlag(target, kind - 14);
						} else if (kind == 18) {
							drawThrowIn(target,
									activeSegment[indexCursor + 1]);
						} else if (kind == 19) {
							drawCursor(target,
									activeSegment[indexCursor + 1],
									activeSegment[indexCursor + 2],
									activeSegment[indexCursor + 3]);
						} else if (kind == 20) {
							drawGoal(target,
									activeSegment[indexCursor + 1]);
						}
					}

					indexCursor += 4;
				}

				firstPass = 0;
			}

			if (atStart) {
				indexCursor = loopStart;
			}
		}
	}

	/**
	 * Parses the animation file for the current game state. Byte 3 is the format version; from
	 * version 2 byte 4 holds flags: bit 0 means one byte per id, bit 1 that each direction carries
	 * a skipped extra block, bit 2 that the id count is stored once per set.
	 */
	public static void loadAnimation() {
		String path;
		if (GameMain.gameState == 3) {
			path = "/menuplayer.anim";
		} else {
			path = "/playergfx.anim";
		}
		
		int wordCount = 0;
		int extraCount = 0;

		int pos = 0;

		ResourceLoader.preload(path);

		int handle;

		byte[] data = (handle = ResourceLoader.find(path)) == -1
				? null
				: ResourceReader.readEntry(handle);

		pos++;
		pos++;
		pos++;
		pos++;

		int version = data[3] & 255;

		int noHighByte = 0;
		int readExtra = 1;
		int perFrameWord = 0;

		if (version >= 2) {
			pos++;

			int flags;

			if (((flags = data[4] & 255) & 1) != 0) {
				noHighByte = 1;
			}

			if ((flags & 2) == 0) {
				readExtra = 0;
			}

			if ((flags & 4) != 0) {
				perFrameWord = 1;
			}
		}

		// The set count is 16-bit little-endian: bytes 0x10 then 0x01 give 272.
		int countLow = data[pos++] & 255;

		int total;

		frameInfo = new byte[total = ((data[pos++] & 255) << 8)
				| countLow][7];

		frameSprites = new short[total][8][];

		pos++;
		pos++;

		for (int f = 0; f < total; f++) {
			pos += 2;
		}

		pos++;
		pos++;

		for (int frame = 0; frame < total; frame++) {
			for (int field = 0; field < 7; field++) {
				// Fields 0 to 5 come straight from the file; field 6 holds the id count.
				if (field != 6) {
					frameInfo[frame][field] = data[pos++];
				}
			}

			if (perFrameWord != 0) {
				int lo = data[pos++] & 255;

				wordCount = (((data[pos++] & 255) << 8) | lo);

				frameInfo[frame][6] = (byte) wordCount;
			}

			// one entry per bit set in the direction mask
			for (int bitIdx = 0;; bitIdx++) {
				int bit = bitIdx;

				// The set bits of field 0 are counted again each step; a mask of 0x85 has three,
				// so three direction entries follow, each naming its own slot.
				int mask = frameInfo[frame][0] & 255;
				int bitCount = 0;

				while (mask != 0) {
					mask &= mask - 1;

					bitCount++;
				}

				if (bit >= bitCount) {
					break;
				}

				int slot = data[pos++] & 255;

				if (perFrameWord == 0) {
					int lo = data[pos++] & 255;

					wordCount = (((data[pos++] & 255) << 8) | lo);

					// Field 6 keeps only the first direction's count, cut to a byte.
					if (bitIdx == 0) {
						frameInfo[frame][6] = (byte) wordCount;
					}
				}

				if (readExtra != 0) {
					int lo = data[pos++] & 255;

					extraCount = (((data[pos++] & 255) << 8) | lo);
				}

				frameSprites[frame][slot] = new short[wordCount];

				for (int k = 0; k < wordCount; k++) {
					int lo = data[pos++] & 255;

					int hi;

					if (noHighByte != 0) {
						hi = 0;
					} else {
						hi = data[pos++] & 255;
					}

					frameSprites[frame][slot][k] = (short) ((hi << 8) | lo);
				}

				if (readExtra != 0) {
					for (int k = 0; k < extraCount; k++) {
						pos++;
					}
				}
			}
		}

		for (int f = 0; f < total; f++) {
			// A positive field 3 becomes field 4 minus field 3: field 4 at 10 and field 3 at 3
			// store 7.
			if (frameInfo[f][3] > 0) {
				frameInfo[f][3] = (byte) (frameInfo[f][4] - frameInfo[f][3]);
			}
		}
	}

	/**
	 * state[22] is an angle of 256 units split into eight directions, and adding 16 centres each
	 * sector: 240 maps to 0, 20 to 1. The id index is state[59] divided by the frame duration; a
	 * missing direction falls back to the nearest filled one, trying dir plus offset before dir
	 * minus offset, and an index error returns -1.
	 */
	private static int getFrameSprite(int[] state) {
		int frameSet = state[60];

		int dir = ((state[22] + 16) & 255) >> 5;

		if (state[59] < 0) {
			state[59] = 0;
		}

		int sub = state[59] / getFrameDuration(state[60]);

		short result = -1;

		int offset = 0;

		do {
			try {
				if (frameSprites[frameSet][dir + offset & 7] != null) {
					result = frameSprites[frameSet][dir + offset
							& 7][sub];
				} else if (frameSprites[frameSet][dir
						- offset & 7] != null) {
					result = frameSprites[frameSet][dir - offset
							& 7][sub];
				} else {
					offset++;
				}
			} catch (Exception ex) {
				return result;
			}
		} while (result == -1);

		return result;
	}

	public static void advanceFrame(int[] state) {
		int frameSet = state[60];

		// With duration 2 and count 4 the tick reaches 8 and 8/2 equals the count, so a set whose
		// field 2 is 1 loops to 0 and any other holds at tick 7.
		if (++state[59] / getFrameDuration(frameSet) >= getFrameCount(frameSet)) {
			if (frameInfo[frameSet][2] == 1) {
				state[59] = 0;
			} else {
				state[59] = getFrameCount(frameSet)
						* getFrameDuration(frameSet) - 1;
			}
		}
	}

	public static int getHeightDelta(int frameSet) {
		// Both terms use the same frame-rate scale, so this is field 4 minus field 3, scaled.
		return getExtent(frameSet) - getOffsetX(frameSet);
	}

	public static int getOffsetX(int frameSet) {
		// Each getter scales by frameRate/12 with integer division, so 24 doubles the stored value
		// and any rate below 12 gives 0.
		return frameInfo[frameSet][3] * (GameMain.frameRate / 12);
	}

	public static int getFrameDuration(int frameSet) {
		return frameInfo[frameSet][5] * (GameMain.frameRate / 12);
	}

	public static int getFrameCount(int frameSet) {
		return frameInfo[frameSet][6];
	}

	public static int getExtent(int frameSet) {
		return frameInfo[frameSet][4] * (GameMain.frameRate / 12);
	}

}
