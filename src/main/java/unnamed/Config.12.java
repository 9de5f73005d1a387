/*
 * Draws the objects of one frame in the order given by drawOrder and, while recording, logs each
 * drawn object as a 4-short record in a ring buffer. drawObjects makes three passes over
 * drawOrder. The first pass handles kind 1 entries and the second handles kind 0 and 13 entries
 * the first pass skipped. The third pass dispatches every kind to draw players, the ball with its
 * shadow and direction frame, flags, goals and cursors, and stores kinds 4 to 7 as point pairs.
 * Flag-gated markers, highlight rings, a side arrow and stage boards are drawn between the second
 * and third passes. All state is static and shared with Ball, GameState and the drawing helpers,
 * and each computeScreenPos result is read from screenPos right after the call.
 */
package unnamed;

public final class Config {
	/**
	 * Height passed to clearRect when difficulty is 0; otherwise the full 320 is used.
	 */
	private static int	viewHeight;
	public static int	mode;
	public static boolean	debugMode;
	public static int	cameraX;
	public static int	cameraY3;
	private static Sprite	spriteSheet;
	private static int	cameraY;
	public static int	lastEvent = 0;
	private static Cache	bounceSpot;
	private static Cache	ballImage;
	private static int	arcAngle;
	private static int	arcHeight;
	public static int	difficulty;
	private static int	flashTimer;
	/**
	 * Read right after each computeScreenPos call as the projected x and y; callers subtract
	 * cameraX and cameraY3 themselves before drawing.
	 */
	public static int[]	screenPos = new int[2];
	public static int	gameMode;
	/**
	 * Four x,y pairs for element kinds 4 to 7, at slot (kind - 4) * 2; reset to -999 at the start
	 * of every drawObjects call, so an absent kind reads -999.
	 */
	private static short[]	pointTable;
	public static boolean	dirtyFlag;
	private static int	bufferSize;
	/**
	 * Records of four shorts: a header holding the element kind from bit 11 up, then up to three
	 * data words. recordPos advances by 4 modulo bufferSize, so bufferSize must be a multiple of 4
	 * to keep recordPos + 3 in range; words a record does not set keep older contents.
	 */
	private static short[]	recordBuffer;
	private static int	recordPos;
	/**
	 * Together with Activity.gameState != 7, this gates every record write in drawObjects.
	 */
	private static boolean	grounded;
	private static byte[][]	frameInfo;
	private static Sprite	playerSprite;
	/**
	 * Rows are selected by column 3 of elementIndexMap, with x at 0 and y at 1; when null,
	 * drawObjects only resets pointTable.
	 */
	private static int[][]	elementPositions;
	/**
	 * Per element: column 0 is the kind, columns 1 and 2 index playerData and drawnFlags for
	 * player kinds, and column 3 is the row in elementPositions; kinds 18 and 20 pass column 1 to
	 * their draw call.
	 */
	private static int[][]	elementIndexMap;
	/**
	 * Element ids in drawing order; only the first layerSlotCount entries are read and negative
	 * ones are skipped.
	 */
	private static byte[]	drawOrder;
	private static int	layerSlotCount;
	/**
	 * Two rows of 18, cleared on each draw; set for players drawn by the kind 1 pass so the second
	 * pass skips them, and copied into bit 0 of player records.
	 */
	private static boolean[][]		drawnFlags;
	private static int	lastDrawX2;
	private static int	lastDrawY2;
	private static int	markerKind;
	public static int	targetTileX;
	public static int	targetTileY;
	public static int	cursorX;
	public static int	cursorY;
	public static int	focusX;
	public static int	focusY;
	private static int[]	effectFrames;
	private static int	effectIndex;
	private static Sprite	rightBoardSprite;
	private static Sprite	leftBoardSprite;
	private static Sprite	arrowSprite;
	/**
	 * Indexed by animIndex to pick the arrow sprite frame.
	 */
	private static final int[]	animFrames;
	private static int	animIndex;
	private static boolean	hasPendingSide;
	private static int	currentSide;
	
	private static void drawObjects(DrawTarget canvas, boolean above) {
		int i;
		
		// Every call marks all four point pairs absent, even when it returns early below.
		for ( i = 0; i < 8; i++) {
			pointTable[ i] =- 999;
		}
		
		if (elementPositions == null) {
			return;
		}
		
		// only one of the two passes draws, depending on the stage
		if (above && (GameState.stage == 1 && GameState.subStage != 1 || GameState.stage != 1) || !above && GameState.stage == 1 && GameState.subStage == 1) {
			// In effect, passes with above set draw only in stage 1 sub stage 1, and passes
			// without it draw in every other case.
			return;
		}
		
		// While dirtyFlag is set nothing is drawn or recorded and pointTable stays at -999.
		if (!dirtyFlag) {
			// tier is shared by the whole call and only set inside the ball's recording branch, so
			// an unrecorded shadow uses frame 64 plus 0 or an earlier value.
			int tier = 0;
			for ( i = 0; i < 2; i++) {
				for (int k = 0; k < 18; k++) {
					drawnFlags[ i][ k] = false;
				}
			}
			int l;
			// First pass: kind 1 entries only.
			for ( l = 0; l < layerSlotCount; l++) {				
				int elemID = drawOrder[ l];
				if (elemID >= 0 && elementIndexMap[ elemID][ 0] == 1) {
					int frameSrc[] = Ball.playerData[ elementIndexMap[ elemID][ 1]][ elementIndexMap[ elemID][ 2]];
					getFrameSprite(frameSrc);
					int frameIndex = 0;
					if (frameSrc[ 60] == 16 || frameSrc[ 60] == 27) {
						// With 22 = 100 and 59 = 5: (116 >> 5) << 3 = 24, plus (5 >> 1) & 7 = 2,
						// giving frame 26; other values at 60 use frame 0.
						frameIndex = (16 + frameSrc[ 22] >> 5 << 3) + (frameSrc[ 59] >> 1 & 7);
					}
					// clearRect spans 240 by 320 when difficulty is nonzero, else 240 by
					// viewHeight; the same choice repeats before each later draw.
					if (difficulty != 0) {
						canvas.clearRect(0, 0, 240, 320);
					} else {
						canvas.clearRect(0, 0, 240, viewHeight);
					}
					int bFBox = 0;
					if ( frameSrc[2] > 0 && (gameMode== 2 || gameMode== 3)) {
						// The value at 2, squared and divided by 256: 32 gives 4; kept for the
						// record header below.
						bFBox = frameSrc[ 2] * frameSrc[ 2] >> 8;
						drawCornerMarks(canvas,  frameSrc[ 0],  frameSrc[ 1], (bFBox));
					} else {
						if (GameState.stage == 1 && GameState.subStage == 1) {
							Sprite.drawRotatedBox(canvas, 866 - cameraX +  -10, -74 - cameraY3 + cameraY, 64,  320 - (-74 - cameraY3 + cameraY));
						}
						playerSprite.drawFrame(
								canvas,
								elementPositions[ elementIndexMap[ elemID][ 3]][ 0] - 18,
								elementPositions[ elementIndexMap[ elemID][ 3]][ 1] - 39,
								frameIndex, 0, 20, 0);
					}
					// Marks this team and index so the second pass does not draw it again.
					drawnFlags[ elementIndexMap[ elemID][ 1]][ elementIndexMap[ elemID][ 2]] = true;
					
					if (grounded && Activity.gameState != 7) {
						// 2048 is kind 1 shifted to bit 11; the box variant ORs bFBox into 0xa800
						// and records the object's own coordinates instead of the element
						// position.
						if (bFBox == 0) {
							recordBuffer[ recordPos] = 2048;
							recordBuffer[ recordPos + 1] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][0];
							recordBuffer[ recordPos + 2] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][1];
						} else {
							recordBuffer[ recordPos] = (short)(0xa800 | bFBox);
							recordBuffer[ recordPos + 1] = (short)frameSrc[ 0];
							recordBuffer[ recordPos + 2] = (short)frameSrc[ 1];
						}
						recordBuffer[ recordPos + 3] = (short)frameIndex;
						recordPos = (recordPos + 4) % bufferSize;
					}
				}
			}
			// Second pass: kind 0 and 13 entries the first pass did not mark, drawn with the same
			// sprite offsets.
			for (int elemID2 = 0; elemID2 < layerSlotCount; elemID2++) {
				int elemID3 = drawOrder[ elemID2];
				if (elemID3 < 0
						|| (elementIndexMap[ elemID3][ 0] != 0 && elementIndexMap[ elemID3][ 0] != 13)
						|| drawnFlags[ elementIndexMap[ elemID3][ 1]][ elementIndexMap[ elemID3][ 2]]) {
					continue;
				}
				int data[] = Ball.playerData[ elementIndexMap[ elemID3][ 1]][ elementIndexMap[ elemID3][ 2]];
				getFrameSprite(data);
				int i3 = 0;
				if (data[60] == 16 || data[60] == 33 || data[60] == 27) {
					// Unlike the first pass, the value from 22 is masked to 3 bits, keeping the
					// frame in 0 to 63: 22 = 240 gives 256 >> 5 = 8, masked to 0.
					i3 = (16 + data[22] >> 5 & 7) << 3;
					i3 += data[59] >> 1 & 7;
				}
				if (difficulty != 0) {
					canvas.clearRect(0, 0, 240, 320);
				} else {
					canvas.clearRect(0, 0, 240, viewHeight);
				}
				// Entries whose x at 0 is negative get no sprite.
				if (data[0] >= 0) {
					playerSprite.drawFrame(
							canvas,
							elementPositions[ elementIndexMap[ elemID3][ 3]][ 0] - 18,
							elementPositions[ elementIndexMap[ elemID3][ 3]][ 1] - 39,
							i3, 0, 20, 0);
				}
			}
			
			if (Flags.showPlayers) {
				// When no row is found, the yellow marker is drawn at whatever screenPos held
				// before.
				int markedRow[] = findMarkedRow();
				if (markedRow != null) {
					computeScreenPos( markedRow[ 0],  markedRow[ 1], 0);
				}
				drawBallMarker( canvas, 16776960, 36, false);  // yellow
				if (Flags.showPlayers) {
					int marked[] = findMarkedRow();
					computeScreenPos(Ball.blueMarkX, Ball.blueMarkY, 0);
					drawBallMarker(canvas, 255, 3, true);  // blue
					// A second, size 9 marker is drawn where the marked row's values at 15 and 16
					// equal this mark; the red mark has no such comparison.
					if (marked != null && marked[15] == Ball.blueMarkX && marked[16] == Ball.blueMarkY) {
						drawBallMarker(canvas, 255, 9, false);
					}
					computeScreenPos(Ball.cyanMarkX, Ball.cyanMarkY, 0);
					drawBallMarker(canvas, 65535, 3, true);  // cyan
					if (marked != null && marked[15] == Ball.cyanMarkX && marked[16] == Ball.cyanMarkY) {
						drawBallMarker(canvas, 65535, 9, false);
					}
					computeScreenPos(Ball.magentaMarkX, Ball.magentaMarkY, 0);
					drawBallMarker(canvas, 16711935, 3, true);  // magenta
					if (marked != null && marked[15] == Ball.magentaMarkX && marked[16] == Ball.magentaMarkY) {
						drawBallMarker(canvas, 16711935, 9, false);
					}
					computeScreenPos(Ball.redMarkX, Ball.redMarkY, 0);
					drawBallMarker(canvas, 16711680, 3, true);  // red
					computeScreenPos(Ball.altCyanMarkX, Ball.altCyanMarkY, 0);
					drawBallMarker(canvas, 65535, 3, true);  // cyan
					if (marked != null && marked[15] == Ball.altCyanMarkX && marked[16] == Ball.altCyanMarkY) {
						drawBallMarker(canvas, 65535, 9, false);
					}
					computeScreenPos(Ball.orangeMarkX, Ball.orangeMarkY, 0);
					drawBallMarker(canvas, 16746496, 3, true);  // orange
					if (marked != null && marked[15] == Ball.orangeMarkX && marked[16] == Ball.orangeMarkY) {
						drawBallMarker(canvas, 16746496, 9, false);
					}
				}
			}
			
			if (Flags.showHighlights) {
				if (Flags.showHighlights && Ball.playerZone( GameState.autoLevel) != 0 && Ball.isMoving()) {
					int ballPos[] = Ball.ballPosition();
					int centerX = ballPos[ 0];
					int centerY = ballPos[ 1];
					// The sine and cosine products are shifted down by 16, so each sample lies 768
					// units from the ball; steps of 22 give 17 samples, 0 to 352.
					for (int angle = 0; angle < 360; angle+= 22) {

						computeScreenPos (centerX + (MathUtil.sin(angle) * 768 >> 16), centerY + (MathUtil.cos(angle) * 768 >> 16), 0);
						drawBallMarker(canvas, 16776960, 3, false);  // yellow
					}
				}
				// targetTileY is the first playerData index and targetTileX the second; -1 in
				// targetTileX turns the ring off. Steps of 11 give 33 samples at Ball.ringRadius.
				if (Flags.showHighlights && targetTileX != -1) {
					int target[] = Ball.playerData[ targetTileY][ targetTileX];

					if (target != null) {
						for (int angle = 0; angle < 360; angle+= 11) {

							computeScreenPos (
									target[ 0]
											+ (MathUtil.sin(angle) * Ball.ringRadius >> 16), target[ 1] + (MathUtil.cos(angle) * Ball.ringRadius >> 16), 0);
							drawBallMarker(canvas, 16711680, 3, false);  // red
						}
					}
				}
				
				if (Flags.showHighlights) {
					computeScreenPos ( cursorX,  cursorY, (int)(0));
					drawBallMarker( canvas, 16711680, 36, false);  // red
					if (Ball.extraX != -1) {
						computeScreenPos ( Ball.extraX,  Ball.extraY, (int)(0));
						drawBallMarker( canvas, 16711935, 26, false);  // magenta

						computeScreenPos(Ball.extraX2, Ball.extraY2, 0);
						drawBallMarker(canvas, 16711680, 26, false);  // red
					}
					computeScreenPos( focusX, focusY, 0);
					drawBallMarker( canvas, 16711935, 16, true);  // magenta
				}
			}
			
			if (hasPendingSide) {
				// The arrow sits at the active team's selected player, shifted by the camera.
				computeScreenPos(Ball.playerData[GameState.activeTeam()][RenderUtil.selectedIndex][0], Ball.playerData[GameState.activeTeam()][RenderUtil.selectedIndex][1], 0);
				int arrowX = screenPos[0] - cameraX;
				int arrowY = screenPos[1] - cameraY3;
				
				int frame_index = 0;
				// gameMode 2 and 3 use frames 1 and 3, other modes 0 and 2; a positive currentSide
				// picks the lower of each pair.
				if (gameMode == 2 || gameMode == 3) {
					frame_index = currentSide > 0 ? 1 : 3;
				} else {
					if (currentSide > 0) {
						frame_index = 0;
					} else {
						frame_index = 2;
					}
				}
				canvas.clearRect(0, 0, 240, 320);

				arrowSprite.drawFrame(canvas, arrowX, arrowY, animFrames[animIndex], frame_index, 3, 0);
			}
			if (GameState.stage == 19 && leftBoardSprite != null && rightBoardSprite != null) {
				canvas.clearRect(0, 0, 240, 320);
				computeScreenPos(2077, 16007, 0);
				int boardX = screenPos[0] - cameraX;
				int boardY = screenPos[1] - cameraY3;
				// Each board is centred horizontally on its projected point by subtracting half
				// its frame width.
				int boardLeft = boardX - (leftBoardSprite.getFrameWidth(0) >> 1);

				leftBoardSprite.drawFrame(canvas, boardLeft, boardY, 0, 0, 3, 0);
				
				computeScreenPos(4877, 16007, 0);
				boardX = screenPos[0] - cameraX;
				boardY = screenPos[1] - cameraY3;
				boardLeft = boardX - (rightBoardSprite.getFrameWidth(0) >> 1);
				rightBoardSprite.drawFrame(canvas, boardLeft, boardY, 0, 0, 3, 0);
			
			}
		
			// Third pass: every non-empty entry, dispatched on the kind in column 0; each branch
			// ends in continue, and unlisted kinds are skipped.
			for (int j1 = 0; j1 < layerSlotCount; j1++) {
				int elemID4 = drawOrder[ j1];
				
				if (elemID4 < 0) 
					continue;
					
				if (elementIndexMap[ elemID4][ 0] == 0 || elementIndexMap[ elemID4][ 0] == 13) {
					int player[];
					if (elementIndexMap[ elemID4][ 0] == 0) {
						player = Ball.playerData[ elementIndexMap[ elemID4][ 1]][ elementIndexMap[ elemID4][ 2]];
					} else {
						player = Ball.specialPlayer;
					}
					int frame = getFrameSprite(player);
					// look keeps bits 0 to 4 of the value at 50 in place, moves its bits 5 and 6
					// to bits 9 and 10, and fills bit 5 with markFlag, bits 6 and 7 with the
					// frameInfo bits and bit 8 with the team. For example 50 = 0x65, team 1,
					// frameInfo 2 and markFlag 1 give 0x7A5, which fits the 0x7ff record mask.
					int markFlag = 0;
					// markFlag is set for player index 0, or for a kind 13 entry while
					// specialState[9] is 0.
					if (elementIndexMap[ elemID4][ 2] == 0) {
						markFlag = 1;
					} else if (elementIndexMap[ elemID4][ 0] == 13 && Ball.specialState != null && Ball.specialState[9] == 0) {
						markFlag = 1;
					}
					// packs bits of value 50, the team, the frame info and the mark flag into one word
					int look = (player[50] >> 5 & 3) << 9 | (elementIndexMap[ elemID4][ 1] & 1) << 8
							| (frameInfo[player[60]][1] & 3) << 6 | (markFlag & 1) << 5
							| (player[50] >> 3 & 3) << 3 | (player[50] >> 1 & 3) << 1 | player[50] & 1;
					if (difficulty != 0) {
						canvas.clearRect(0, 0, 240, 320);
					} else {
						canvas.clearRect(0, 0, 240, viewHeight);
					}
					// Bit 0x100 of the value at 6 goes to drawPlayer and again into bit 1 of the
					// record's fourth word.
					boolean flagged = (player[6] & 0x100) != 0;
					drawPlayer(canvas,
							elementPositions[ elementIndexMap[ elemID4][ 3]][0],
							elementPositions[ elementIndexMap[ elemID4][ 3]][1],
							frame, look, flagged);
					if (grounded && Activity.gameState != 7) {
						// 0x6000 is 12 << 11, so index 0 players are logged as kind 12 and the
						// rest as kind 0, each with look in the low 11 bits.
						if (elementIndexMap[ elemID4][ 2] == 0) {
							recordBuffer[recordPos] = (short)(0x6000 | look & 0x7ff);
						} else {
							recordBuffer[recordPos] = (short)(0 | look & 0x7ff);
						}
						recordBuffer[recordPos + 1] = (short)elementPositions[ elementIndexMap[ elemID4][ 3]][0];
						recordBuffer[recordPos + 2] = (short)elementPositions[ elementIndexMap[ elemID4][ 3]][1];
						// Fourth word: frame from bit 2, the 0x100 flag in bit 1, and in bit 0
						// whether the first pass drew this player.
						recordBuffer[recordPos + 3] = (short)(frame << 2 | ((player[6] & 0x100) != 0 ? 1 : 0) << 1
								| (drawnFlags[ elementIndexMap[ elemID4][ 1]][ elementIndexMap[ elemID4][ 2]] ? 1 : 0));
						recordPos = (recordPos + 4) % bufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID4][ 0] == 2) {
					if (difficulty != 0) {
						canvas.clearRect(0, 0, 240, 320);
					} else {
						canvas.clearRect(0, 0, 240, viewHeight);
					}
					// The bounce spot shows only while the ball is still, outside stage 5, with
					// the value at 2 above 192 and the pointer inside these bounds; it is centred
					// on the projected pointer.
					if (!Ball.isMoving()
							&& GameState.stage != 5
							&& Ball.ballState[2] > 192
							&& GameState.pointerX > -768 && GameState.pointerX < 25390
							&& GameState.pointerY > -768 && GameState.pointerY < 32783) {
						computeScreenPos(GameState.pointerX,GameState.pointerY, 0);
						screenPos[0] -= cameraX;
						screenPos[1] -= cameraY3;
						screenPos[0] -= bounceSpot.getWidth() >> 1;
						screenPos[1] -= bounceSpot.getHeight() >> 1;
						Sprite.drawImageRegion(canvas, bounceSpot,screenPos[0], screenPos[1], bounceSpot.getWidth(), bounceSpot.getHeight(), 0, 0);
					}

					// Bit 0x2000 of ballState[6] suppresses the shadow, the ball image and both of
					// their records.
					if ((Ball.ballState[6] & 0x2000) == 0) {
						// Remembers where the shadow record starts so the gameMode 2 and 3 branch
						// can patch it.
						int shadowPos = recordPos;
						if (grounded && Activity.gameState != 7) {
							recordBuffer[recordPos] = (short)(elementIndexMap[ elemID4][ 0] << 11);
							recordBuffer[recordPos + 1] = (short)elementPositions[ elementIndexMap[ elemID4][ 3]][0];
							recordBuffer[recordPos + 2] = (short)elementPositions[ elementIndexMap[ elemID4][ 3]][1];
							// Shadow word: team in bit 0, the owner's value 10 from bit 1,
							// speed tier from bit 7.
							int animIdx = Ball.playerData[ Ball.ballState[10] & 1][ Ball.ballState[10] >> 1][ 10];
							// ballState[10] holds the team in bit 0 and the player index in the
							// higher bits, as in the owner lookup further down.
							int teamIdx = Ball.ballState[10] & 1;

							int speed = Ball.ballState[2];
							// In gameMode 2 and 3 the value is multiplied by 4 before banding: 300
							// becomes 1200, tier 1; in other modes 300 stays tier 0.
							if (gameMode== 2 || gameMode== 3) {
								speed <<= 2;
								
							}
							if (speed < 512) {
								tier = 0;
							} else if (speed < 1280) {
								tier = 1;
							} else if (speed < 2048) {
								tier = 2;
							} else {
								tier = 3;
							}
							recordBuffer[recordPos + 3] =
								(short)((animIdx << 1) | (tier << 7) | teamIdx);
							recordPos = (recordPos + 4) % bufferSize;
						}
						
						if (gameMode== 2 || gameMode== 3) {
							// four shadows around the ball, spread growing with its height
							int spread = Ball.ballState[2] * Ball.ballState[2] >> 9;
							int xOff[] = new int[4];
							int yOff[] = new int[4];
							xOff[2] = spread;
							xOff[0] = spread;
							xOff[1] = xOff[3] = -spread;
							yOff[1] = spread;
							yOff[0] = spread;
							yOff[2] = yOff[3] = -spread;
							for (int l5 = 0; l5 < 4; l5++) {
								computeScreenPos(
										Ball.ballState[0] + xOff[ l5],
										Ball.ballState[1] + yOff[ l5], 0);
								screenPos[0] -= cameraX;
								screenPos[1] -= cameraY3;
								playerSprite.drawFrame(
										canvas,
										screenPos[0]
												- (playerSprite.getFrameWidth(64) >> 1)
												- 14,
										screenPos[1]
												- (playerSprite.getFrameHeight(64) >> 2)
												- 38, 64 + tier, 0, 20, 0);
							}

							// Patches the record at shadowPos: spread in the header's low 9 bits
							// and the ball's own coordinates in words 1 and 2; these writes run
							// whether or not a record was written, landing on the slot at
							// recordPos.
							recordBuffer[shadowPos] |= (short)(spread & 0x1ff);
							recordBuffer[shadowPos + 1] = (short)Ball.ballState[0];
							recordBuffer[shadowPos + 2] = (short)Ball.ballState[1];
						} else {

							// A single shadow at the element position, frame 64 + tier, with the
							// same centring offsets.
							playerSprite.drawFrame(
									canvas,
									elementPositions[ elementIndexMap[ elemID4][ 3]][0]
											- (playerSprite.getFrameWidth(64) >> 1)
											- 14,
									elementPositions[ elementIndexMap[ elemID4][ 3]][1]
											- (playerSprite.getFrameHeight(64) >> 2)
											- 38, 64
									+ tier, 0, 20, 0);

						}
						
						// Projects with the value at 2 as third argument, then shifts 2 left and
						// up to centre the 5 by 5 ball image.
						computeScreenPos( Ball.ballState[0],  Ball.ballState[1],  Ball.ballState[2]);
						screenPos[0] -= cameraX;
						screenPos[1] -= cameraY3;
						screenPos[0] -= 2;
						screenPos[1] -= 2;
						int k11 = 0;
						
						if (!GameState.isReplay()) {
							if((Ball.ballState[6] & 12) == 0) {
								int owner = Ball.ballState[10];
								// k11 is one of 8 sectors of a 256-step angle: 200 + 32 = 232, >>
								// 5 gives 7; 240 + 32 wraps to 16, giving 0. Outside replays it
								// follows the owner's value at 22 unless ballState[6] & 12 is
								// nonzero, in which case the velocity angle is used.
								k11 = (Ball.playerData[ owner & 1][ owner >> 1][ 22] + 32 & 0xff) >> 5;
							} else {
								k11 = (32 + MathUtil.angleOf( Ball.ballState[3],  Ball.ballState[4]) & 0xff) >> 5;
							}
						} else {
							// In replays a zero velocity gives sector 0 instead of an angle.
							if ((Ball.ballState[3] == 0) && (Ball.ballState[4] == 0)) {
								k11 = 0;
							} else {
								k11 = (32 + MathUtil.angleOf( Ball.ballState[3],  Ball.ballState[4]) & 0xff) >> 5;
							}
						}
						
						// Four rows per sector plus half of ballState[9].
						int l11 = (k11 << 2) + ( Ball.ballState[9] >> 1);
						if (grounded && Activity.gameState != 7) {
							recordBuffer[recordPos] = (short)(elementIndexMap[ elemID4][ 0] << 11);
							recordBuffer[recordPos + 1] = (short)screenPos[0];
							recordBuffer[recordPos + 2] = (short)screenPos[1];
							recordBuffer[recordPos + 3] = (short)l11;
							recordPos = (recordPos + 4) % bufferSize;
						}
						
						// ballImage is read in 5-pixel rows, and rows past its height continue in
						// a second column at x 5: with height 80, l11 = 18 gives y 90, so x 5 and
						// y 10.
						int i12 = l11 * 5 < ballImage.getHeight() ? 0 : 5;
						int srcY = l11 * 5 < ballImage.getHeight() ? l11 * 5 : l11 * 5 - ballImage.getHeight();
						// Keeps the ball's recorded position; the image itself is drawn one pixel
						// higher.
						lastDrawX2 = screenPos[0];
						lastDrawY2 = screenPos[1];
						
						Sprite.drawImageRegion(canvas, ballImage, lastDrawX2, lastDrawY2 - 1, 5, 5 ,i12, srcY);
											
					}
					continue;
				}
				if (elementIndexMap[ elemID4][ 0] == 4 || elementIndexMap[ elemID4][ 0] == 5
						|| elementIndexMap[ elemID4][ 0] == 6 || elementIndexMap[ elemID4][ 0] == 7) {
					// Kinds 4 to 7 are not drawn; their positions fill pointTable pairs 0 to 3.
					pointTable[  elementIndexMap[ elemID4][ 0] - 4 << 1] = (short)elementPositions[ elementIndexMap[ elemID4][ 3]][0];
					pointTable[ (elementIndexMap[ elemID4][ 0] - 4 << 1)+ 1] = (short)elementPositions[ elementIndexMap[ elemID4][ 3]][1];
					continue;
				}
				if (elementIndexMap[ elemID4][ 0] >= 8 && elementIndexMap[ elemID4][ 0] <= 11) {
					// Kinds 8 to 11 map to drawFrames indices 0 to 3; the record stores flashTimer
					// in word 1 and leaves words 2 and 3 unchanged.
					drawFrames(canvas,  elementIndexMap[ elemID4][ 0] - 8, false);
					if (grounded && Activity.gameState != 7) {
						recordBuffer[recordPos] = (short)(elementIndexMap[ elemID4][ 0] << 11);
						recordBuffer[recordPos + 1] = (short)flashTimer;
						recordPos = (recordPos + 4) % bufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID4][ 0] >= 14 && elementIndexMap[ elemID4][ 0] <= 17) {
					// Kinds 14 to 17 map to corner flags 0 to 3; the record is the header word
					// alone.
					drawCornerFlag(canvas,  elementIndexMap[ elemID4][ 0] - 14);
					if (grounded && Activity.gameState != 7) {
						recordBuffer[recordPos] = (short)(elementIndexMap[ elemID4][ 0] << 11);
						recordPos = (recordPos + 4) % bufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID4][ 0] == 18) {
					// Column 1 is the throw-in argument and is recorded in word 1.
					drawThrowIn(canvas,  elementIndexMap[ elemID4][ 1]);
					if (grounded && Activity.gameState != 7) {
						recordBuffer[recordPos] = (short)(18 << 11);
						recordBuffer[recordPos + 1] = (short)elementIndexMap[ elemID4][ 1];
						recordPos = (recordPos + 4) % bufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID4][ 0] == 19) {
					// Draws with the current effectFrames entry and records the position and that
					// frame.
					drawCursor(canvas, 
							elementPositions[ elementIndexMap[ elemID4][ 3]][0],
							elementPositions[ elementIndexMap[ elemID4][ 3]][1],
							effectFrames[ effectIndex]);
					if (grounded && Activity.gameState != 7) {
						recordBuffer[recordPos] = (short)(19 << 11);
						recordBuffer[recordPos + 1] = (short)elementPositions[ elementIndexMap[ elemID4][ 3]][0];
						recordBuffer[recordPos + 2] = (short)elementPositions[ elementIndexMap[ elemID4][ 3]][1];
						recordBuffer[recordPos + 3] = (short)effectFrames[ effectIndex];
						recordPos = (recordPos + 4) % bufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID4][ 0] == 20) {
					// Column 1 picks the goal passed to drawGoal and is recorded in word 1.
					drawGoal(canvas,  elementIndexMap[ elemID4][ 1]);
					if (grounded && Activity.gameState != 7) {
						recordBuffer[recordPos] = (short)(20 << 11);
						recordBuffer[recordPos + 1] = (short)elementIndexMap[ elemID4][ 1];
						recordPos = (recordPos + 4) % bufferSize;
					}
					continue;
				}
			}
		}
	}
	
	/**
	 * Forwards color and delay to showMarker with the current markerKind and fixed values for the
	 * other arguments.
	 */
	public static void drawMarker(int color, int delay) {
		showMarker(0, markerKind, 3, color, delay, 1, 1, false);
	}
}
