/*
 * Builds and draws the penalty shoot-out scene: a three-stop colour gradient and random grey
 * specks chosen by game mode, a crowd image pre-rendered from a tile map, kit-recoloured shooter
 * and keeper sprites, and the per-frame compositor. drawScene paints the background, pitch, spots,
 * banners, crowd and back of the goal, then orders ball, keeper, goal front and shooter by the
 * ball's depth, and finishes with the overlay, the target marker and a flashing ring. Every
 * world-to-screen conversion goes through computeScreenPos, and its result is read from screenPos
 * straight after the call, because the next call overwrites it. The five marker slots must be
 * allocated by initTargets before setSide or spawnTarget run.
 */
package unnamed;

/**
 * Shared state and drawing for the penalty shoot-out screen.
 */
public final class Config {
	public static int currentState;
	public static boolean active;
	private static int tickerOffset = 0;
	public static int cameraX;
	public static int cameraY;
	private static Cache backgroundImage;
	private static DrawTarget backgroundGraphics;
	private static Cache bufferImage;
	private static int[] crowdColors;
	private static int[] colorTable;
	public static int level = 0;
	private static byte[] tileData;
	private static boolean[] flags;
	private static int adSlot;
	private static int[] spotPixels; // spotWidth x spotHeight pixels
	private static int spotWidth;
	private static int spotHeight;
	private static int[] adKinds;
	private static int[] adOffsets;
	private static Sprite[] spriteSet;
	private static int[] rowOffsets;
	private static Sprite overlaySprite;
	private static int[] frameTable;
	public static int orientation;
	public static int screenWidth;
	public static int screenHeight;
	private static Sprite aimMarker;
	private static int[] extraValues;
	private static int bannerBounce;
	private static int bannerFrame;
	private static Sprite arrowSprite;
	private static Sprite netSprite;
	private static Sprite flagSprite;
	private static int actionCooldown;
	/**
	 * Receives the x, y result of computeScreenPos. Each caller reads it before projecting the
	 * next point.
	 */
	public static int[] screenPos = new int[2];
	public static int gameMode;
	private static int[] crowdPixelData;
	private static int[] bannerPixels;
	/**
	 * Patterns 0..3 from the kit byte index this array. Entry 3 also fills the keeper's six base
	 * colour slots.
	 */
	private static int[] jerseyColors = {16766881, 9002575, 12884600, 10859450};
	private static int[] paletteB = {15061603, 7820353, 3158064, 12679976, 16766881, 9002575, 12884600};
	/**
	 * Row chosen by awayColorSet; its five entries become the shooter's first five recolour slots.
	 */
	public static int[][] kitColorTable = new int[3][5];
	private static int highlightSlot;
	public static boolean messageHidden;
	private static int[] gradientColors;
	private static int[] crowdPixels;
	private static int spawnFlag;
	public static int horizon;
	private static int[] effectFrames;
	private static int effectIndex;
	private static int sampleLength;
	private static int sampleStart;
	private static Sprite cursorSprite;
	private static Sprite cursorIconSprite;
	private static int cameraX2;
	private static int cameraY2;
	public static boolean spawnDone;
	private static Sprite goalSprite;
	private static Sprite ballSprite;
	private static Sprite shooterSprite;
	private static Sprite keeperSprite;
	private static Sprite bannerSprite;
	private static Sprite pitchSprite;
	private static Sprite keeperShadowSprite;
	private static Sprite shooterShadowSprite;
	public static int shooterYOffset;
	private static Cache crowdImage;
	private static DrawTarget crowdGraphics;
	private static int bannerY;
	private static Holder goalMessage;
	private static int[] flashColors;
	private static int sparkleAngleB;
	private static int sparkleAngle;
	private static int flashIndex;
	private static Sprite trophySprite;
	private static Sprite winnersAdSprite;
	private static Sprite podiumSprite;
	private static Sprite targetSprite;
	private static Sprite glowStarSprite;
	private static int animIndex;
	private static int pauseTimer;
	/**
	 * Set by setSide and never cleared here, so each later setSide finds the previous side still
	 * pending.
	 */
	private static boolean hasPendingSide;
	private static int currentSide;
	private static final int markerBaseY;

	// ---- marker slots ----
	private static boolean[] channelActive;
	/**
	 * Per-slot marker motion: valueA/valueB hold the position in 24.8 fixed point, deltaA/deltaB
	 * the step added per tick, and lengths the number of ticks the trip takes.
	 */
	private static int[] channelDeltaA;
	private static int[] channelDeltaB;
	private static int[] channelValueA;
	private static int[] channelValueB;
	private static int[] channelLengths;
	private static int[] channelTicks;
	private static int[] channelPhase;
	private static int[] channelStep;
	private static int[] channelIncrements;

	/**
	 * Builds a 36-entry colour gradient through three key colours chosen by the
	 * game mode.
	 */
	private static void buildCrowdPalette() {
		// Three key colours as r, g, b triples: p[0..2] go to entry 0, p[3..5] to entry 17 and
		// p[6..8] to entry 35.
		int[] p = new int[9];
		// Modes 2 and 3 share one key set, mode 1 has its own, and every other mode uses the last.
		if (gameMode != 2 && gameMode != 3) {
			if (gameMode == 1) {
				p[0] = 0x73;
				p[1] = 0x87;
				p[2] = 0x85;
				p[3] = 0x9D;
				p[4] = 0xAB;
				p[5] = 0xA6;
				p[6] = 0xD0;
				p[7] = 0xDE;
				p[8] = 0xDA;
			} else {
				p[0] = 0x49;
				p[1] = 0xAD;
				p[2] = 0xE1;
				p[3] = 0x8B;
				p[4] = 0xD3;
				p[5] = 0xF1;
				p[6] = 0xCF;
				p[7] = 0xF1;
				p[8] = 0xFF;
			}
		} else {
			p[0] = 0x01;
			p[1] = 0x04;
			p[2] = 0x1D;
			p[3] = 0x0E;
			p[4] = 0x1A;
			p[5] = 0x53;
			p[6] = 0x3B;
			p[7] = 0x77;
			p[8] = 0xAE;
		}
		gradientColors = new int[0x24];
		gradientColors[0] = packRgb(p[0], p[1], p[2]);
		gradientColors[0x11] = packRgb(p[3], p[4], p[5]);
		gradientColors[0x23] = packRgb(p[6], p[7], p[8]);
		// Declared outside the loops; each pass of the channel loop sets all three before they are
		// packed.
		int r = 0, g = 0, b = 0;
		for (int i = 1; i < 0x11; i++) {
			for (int channel = 0; channel < 3; channel++) {
				// The per-entry step is kept in 8.8 fixed point so that small differences still
				// advance. For a start of 0x49 (73) and a middle of 0x8B (139): (66 << 8) / 17 =
				// 993, so entry 1 gets 73 + (993*2 >> 8) = 80.
				int stepFixed = ((p[channel + 3] - p[channel]) << 8) / 0x11;
				// Uses i + 1, so entry 16 already reaches 73 + (993*17 >> 8) = 138, one short of
				// the exact middle value stored at entry 17.
				int value = p[channel] + ((stepFixed * (i + 1)) >> 8);
				switch (channel) {
				case 0:
					r = value;
					break;
				case 1:
					g = value;
					break;
				case 2:
					b = value;
					break;
				}
			}
			gradientColors[i] = packRgb(r, g, b);
		}
		// Second half: the offset i - 16 puts entry 18 two steps above the middle colour and
		// carries on to entry 34.
		for (int i = 18; i < 0x23; i++) {
			for (int channel = 0; channel < 3; channel++) {
				int stepFixed = ((p[channel + 6] - p[channel + 3]) << 8) / 0x11;
				int value = p[channel + 3] + ((stepFixed * (i - 0x10)) >> 8);
				switch (channel) {
				case 0:
					r = value;
					break;
				case 1:
					g = value;
					break;
				case 2:
					b = value;
					break;
				}
			}
			gradientColors[i] = packRgb(r, g, b);
		}
		// Entry 34 is then replaced by the end colour, so the last two entries match.
		gradientColors[34] = gradientColors[35];
	}

	/**
	 * No masking: each channel is assumed to lie in 0..255, otherwise it spills into the next
	 * channel.
	 */
	private static int packRgb(int r, int g, int b) {
		return (r << 16) | (g << 8) | b;
	}

	/**
	 * Only modes 2 and 3 build the specks; in any other mode crowdPixels keeps whatever it held
	 * before.
	 */
	private static void buildCrowdPixels() {
		if (gameMode == 2 || gameMode == 3) {
			// 384 random (x, y, grey) triples
			crowdPixels = new int[1152];
			for (int i = 0; i < 384; i++) {
				// The ranges 0..1775 and 0..143 hold only if nextRandom returns non-negative
				// values, since % keeps the sign of its left operand.
				crowdPixels[i * 3] = MathUtil.nextRandom() % 1776;
				crowdPixels[i * 3 + 1] = MathUtil.nextRandom() % 144;
				// A level of 8..14 times 0x111111 puts the same nibble in every channel, giving a
				// grey; for example 8 gives 0x888888.
				crowdPixels[i * 3 + 2] = (MathUtil.nextRandom() % 7 + 8) * 0x111111;
			}
		}
	}

	/**
	 * Keeps a reference to the caller's array rather than a copy. A null array throws only after
	 * cameraX2 and cameraY2 have changed.
	 */
	public static void startSample(int flag, int[] samplePixels) {
		cameraX2 = GameState.scrollPos[0] - 1280;
		cameraY2 = GameState.scrollPos[1];
		sampleLength = samplePixels.length;
		effectIndex = 0;
		sampleStart = horizon;
		spawnDone = false;
		spawnFlag = flag;
		effectFrames = samplePixels;
	}

	private static void drawCursor(DrawTarget g, int x, int y, int flag) {
		// Moves the point so that the bottom centre of frame 0 lands on (x, y). For a 10x12 frame
		// at (100, 50), the cursor is drawn at (95, 38) and the icon, using spawnFlag as its
		// frame, at (94, 36).
		x -= cursorSprite.getFrameWidth(0) >> 1;
		y -= cursorSprite.getFrameHeight(0);
		cursorSprite.drawFrame(g, x, y, flag, 0, 20, 0);
		--x;
		y -= 2;
		cursorIconSprite.drawFrame(g, x, y, flag, spawnFlag, 20, 0);
	}

	/**
	 * Pre-renders the crowd from its 16x16 tile map into an off-screen image.
	 */
	private static void buildBannerCrowd() {
		// drawScene places the banner strip at bannerY + 80, which is row 79 when this is -1.
		bannerY = -1;
		crowdImage = ImageRenderer.createImage(320, 80);
		crowdGraphics = crowdImage.getGraphics();
		Cache raw = decodeSprite(ResourceLoader.loadBytes("/shootout_crowd.png"), ResourceLoader.loadFlags("/shootout_crowd.png"), crowdColors, true, "/shootout_crowd");
		short[] chr = ResourceLoader.loadShorts("/shootout_crowd.chr", false);
		int drawX = 0, drawY = 0;
		// 100 cells of 16x16, 20 per row, fill exactly the 320x80 image in five rows.
		for (int n = 0; n < 100; n++) {
			int cell = chr[n] & 0xFFFF;
			// The top two bits of a cell pick a colorTable entry, which is passed to copyRegion.
			// The low 14 bits are a tile index, scaled by 16.
			int mirror = (cell & 0xC000) >> 14;
			int tileOff = (cell & 0x3FFF) << 4;
			int clip = colorTable[mirror];
			crowdGraphics.clipRect(drawX, drawY, 16, 16);
			// Tiles in the source run down columns of 16. Index 17 gives tileOff 0x110, so source
			// x = 0x100 >> 4 = 16 and source y = 0x10 = 16; index 1 gives (0, 16).
			crowdGraphics.copyRegion(raw, (tileOff & 0xFF00) >> 4, tileOff & 0x00FF, 16, 16, clip, drawX, drawY, Sprite.identity(20));
			if ((drawX += 16) >= 320) {
				drawX = 0;
				drawY += 16;
			}
		}
	}

	/**
	 * Recolours and loads the shooter and goalkeeper sprites from the kit data.
	 */
	public static void loadPlayerSprites(int awayColorSet, int[] kitTableAway, int[] kitTableHome) {
		// Entry 0x32 of each kit table packs three fields: bits 3-4 index paletteB, bits 1-2 index
		// jerseyColors and bit 0 picks the skin source. Both tables need at least 51 entries.
		int awayIndex = (kitTableAway[0x32] >> 3) & 3; // 0..3
		int awayPattern = (kitTableAway[0x32] >> 1) & 3; // 0..3
		int awaySkinIndex = (kitTableAway[0x32]) & 1; // 0 or 1
		int[] arcHW = new int[9];
		arcHW[7] = 0;
		arcHW[0] = kitColorTable[awayColorSet][0];
		arcHW[1] = kitColorTable[awayColorSet][1];
		arcHW[2] = kitColorTable[awayColorSet][2];
		arcHW[3] = kitColorTable[awayColorSet][3];
		arcHW[4] = kitColorTable[awayColorSet][4];
		// Slot 5 repeats the kit's fourth colour in modes above 0 and takes the jersey pattern
		// colour otherwise.
		if (gameMode > 0) {
			arcHW[5] = kitColorTable[awayColorSet][3];
		} else {
			arcHW[5] = jerseyColors[awayPattern];
		}
		arcHW[6] = jerseyColors[awayPattern];
		// With the bit set, slot 8 copies slot 6's pattern colour; otherwise it takes the paletteB
		// colour.
		if (awaySkinIndex == 1) {
			arcHW[8] = jerseyColors[awayPattern];
		} else {
			arcHW[8] = paletteB[awayIndex];
		}
		byte[] glyphPixels = expandPixels(arcHW);
		// The old sprite reference is dropped before the replacement is loaded.
		shooterSprite = null;
		shooterSprite = Sprite.loadWithData("/shootout_player.spr", glyphPixels, 0, 31, 1, false);
		// drawShooter uses this as its frame index, so the reloaded shooter starts on frame 0.
		shooterYOffset = 0;
		int homeIndex = (kitTableHome[0x32] >> 3) & 3; // 0..3
		int homePattern = (kitTableHome[0x32] >> 1) & 3; // 0..3
		int homeSkinIndex = (kitTableHome[0x32]) & 1; // 0 or 1
		// The keeper ignores awayColorSet: slots 0..5 all take jerseyColors[3], and only the
		// pattern and skin bits come from the home kit.
		arcHW[7] = 0;
		arcHW[0] = jerseyColors[3];
		arcHW[1] = jerseyColors[3];
		arcHW[2] = jerseyColors[3];
		arcHW[3] = jerseyColors[3];
		arcHW[4] = jerseyColors[3];
		arcHW[5] = jerseyColors[3];
		arcHW[6] = jerseyColors[homePattern];
		if (homeSkinIndex == 1) {
			arcHW[8] = jerseyColors[homePattern];
		} else {
			arcHW[8] = paletteB[homeIndex];
		}
		byte[] goaliePixels = expandPixels(arcHW);
		keeperSprite = null;
		keeperSprite = Sprite.loadWithData("/shootout_goalkeeper.spr", goaliePixels, 0, 31, 1, false);
	}

	private static void drawScene(DrawTarget g) {
		int shooterX = 0;
		if (orientation != 0) {
			shooterX = 40;
		}
		drawBackground(g);
		// Only the projected y of each depth is used; each pitch row is then tiled across the
		// screen at its own frame width.
		int[] rowDepths = {0, 1543, 4633};
		for (int row = 0; row < 3; row++) {
			computeScreenPos(0, rowDepths[row], 0);
			int rowY = screenPos[1];
			int tileWidth = pitchSprite.getFrameWidth(row);
			for (int x = 0; x < screenWidth; x += tileWidth) {
				pitchSprite.drawFrame(g, x, rowY, row, 0, 20, 0);
			}
		}
		computeScreenPos(12311, 3089, 0);
		if (orientation != 0) {
			screenPos[0] = screenPos[0];
		}
		pitchSprite.drawFrame(g, screenPos[0], screenPos[1], 3, 0, 3, 0);
		if (RenderUtil.detailLevel != 4) {
			// (x, y) pairs of the five pitch spots
			int[] spots = {132, 107, 92, 114, 170, 118, 129, 132, 128, 186};
			int offsetX = 0;
			if (orientation != 0) {
				offsetX = 40;
			}
			for (int s = 0; s < 5; s++) {
				// Each spot is centred on its listed x and shifted 40 px in rotated layouts. The
				// first spot is drawn at x = 132 - spotWidth/2.
				Sprite.drawRgb(g, spotPixels, spots[s << 1] - (spotWidth >> 1) + offsetX, spots[(s << 1) + 1], spotWidth, spotHeight, true);
			}
		}
		int phase = 0;
		// The banner strip is clipped to 12 px. When bounce is negative, the next frame is drawn
		// 12 px lower to fill the gap left above it.
		int bounce = MathUtil.max(bannerBounce, -12);
		int bannerTop = bannerY + 80;
		Sprite.setClip(g, 0, bannerTop, screenWidth, 12);
		for (int x = -24; x < screenWidth; x += 96) {
			// phase advances one per banner, so neighbouring banners show consecutive frames
			// modulo 5.
			bannerSprite.drawFrame(g, x, bannerTop + bounce, (bannerFrame + phase) % 5, 0, 20, 0);
			if (bounce < 0) {
				bannerSprite.drawFrame(g, x, bannerTop + bounce + 12, (bannerFrame + phase + 1) % 5, 0, 20, 0);
			}
			phase++;
		}
		// Restores the full-screen clip so the later drawing isn't cut to the banner strip.
		Sprite.setClip(g, 0, 0, screenWidth, screenHeight);
		if (orientation == 0) {
			// In the upright layout the crowd is drawn once at x = screenWidth/2, y = bannerY.
			// Rotated layouts tile it from x = 0.
			g.drawImage(crowdImage, screenWidth >> 1, bannerY, Sprite.identity(17));
		} else {
			for (int x = 0; x < screenWidth; x += crowdImage.getWidth()) {
				Sprite.drawImage(g, crowdImage, x, 0);
			}
		}
		for (int x = 0; x < screenWidth; x += 32) {
			Sprite.drawRgb(g, bannerPixels, x, 0, 32, 55, true);
		}
		// (screenWidth - 181) >> 1 is evaluated before the subtraction, so a width of 240 gives 29
		// - 23 = 6.
		goalSprite.drawFrame(g, (screenWidth - 181 >> 1) - 23, 51, 0, 0, 20, 0);
		goalSprite.drawFrame(g, (screenWidth - 181 >> 1) - 23, 51, 1, 0, 20, 0);
		// depths are mirrored on the far half of the pitch
		boolean farHalf = Ball.position[1] > 16007;
		// For example, y = 20000 maps to 12015, so either end of the pitch measures depth the same
		// way.
		int ballDepth = farHalf ? 32015 - Ball.position[1] : Ball.position[1];
		int[] keeper = Ball.trajectories[1][0];
		int keeperDepth = farHalf ? 32015 - keeper[1] : keeper[1];
		// draw back to front
		if (ballDepth < keeperDepth) {
			drawBall(g);
			drawGoalFront(g);
			drawKeeper(g);
			drawShooter(g, shooterX);
		} else if (ballDepth == keeperDepth) {
			drawKeeper(g);
			drawBall(g);
			drawGoalFront(g);
			drawShooter(g, shooterX);
		} else if (ballDepth < 3090) {
			drawGoalFront(g);
			drawKeeper(g);
			drawBall(g);
			drawShooter(g, shooterX);
		} else {
			drawGoalFront(g);
			drawKeeper(g);
			drawShooter(g, shooterX);
			drawBall(g);
		}
		drawOverlay(g, false);
		drawTarget(g);
		int[][] highlightSpots = {{31, 70}, {31, 100}, {182, 70}, {182, 100}, {109, 90}};
		// The ticker and ring appear only on screen 99, with the message shown and Match.state not
		// 7.
		if (GameState.screenId == 99 && !messageHidden && Match.state != 7) {
			// Text x is screenWidth - 2 * tickerOffset, so it moves 2 px per frame. At width 240
			// the offset restarts after passing 170, when x has reached -102.
			if (tickerOffset > screenWidth / 2 + 50) {
				tickerOffset = 0;
			}
			// The message is rebuilt every frame from the previous one, dropping the first three
			// characters of the formatted result.
			goalMessage = new Holder(RenderUtil.formatText(goalMessage, 1075, 0).toString().substring(3));
			RenderUtil.drawText(screenWidth - 2 * tickerOffset++, 2, 1, goalMessage, 0, goalMessage.length(), 1, 0);
			// Cycles flashIndex through 0..10, so flashColors needs at least 11 entries.
			if (flashIndex > 10) {
				flashIndex = 0;
			}
			sparkleAngle++;
			sparkleAngleB++;
			// The start angle grows 9 degrees per frame without bound. The sweep also grows by 9,
			// and its counter is reset once the sweep hits 360, after that frame's full ring is
			// drawn.
			int startAngle = sparkleAngle * 9;
			int arcAngle;
			if ((arcAngle = sparkleAngleB * 9) == 360) {
				sparkleAngleB = 0;
			}
			g.setColor(flashColors[flashIndex++]);
			// Rotated layouts swap the spot's axes. For spot (31, 70), orientation 2 draws at (70,
			// 224) and orientation 1 at (145, 71). Each branch returns, so only one set of rings
			// is drawn.
			if (orientation == 2) {
				int y = 320 - (highlightSpots[highlightSlot][0] + 40);
				int x = highlightSpots[highlightSlot][1];
				g.drawArc(x, y - 25, 25, 25, startAngle, arcAngle);
				g.drawArc(x, y - 25 - 1, 26, 26, startAngle, arcAngle);
				g.drawArc(x, y - 25 - 2, 27, 27, startAngle, arcAngle);
				return;
			}
			if (orientation == 1) {
				int x = 240 - highlightSpots[highlightSlot][1];
				int y = highlightSpots[highlightSlot][0] + 40;
				g.drawArc(x - 25, y, 25, 25, startAngle, arcAngle);
				g.drawArc(x - 25 - 1, y, 26, 26, startAngle, arcAngle);
				g.drawArc(x - 25 - 2, y, 27, 27, startAngle, arcAngle);
				return;
			}
			// Three arcs of size 25, 26 and 27 form a thick ring. highlightSlot must be within
			// 0..4.
			g.drawArc(highlightSpots[highlightSlot][0], highlightSpots[highlightSlot][1], 25, 25, startAngle, arcAngle);
			g.drawArc(highlightSpots[highlightSlot][0], highlightSpots[highlightSlot][1], 26, 26, startAngle, arcAngle);
			g.drawArc(highlightSpots[highlightSlot][0], highlightSpots[highlightSlot][1], 27, 27, startAngle, arcAngle);
		}
	}

	private static void drawShooter(DrawTarget g, int offsetX) {
		shooterShadowSprite.drawFrame(g, offsetX + 78, 233, shooterYOffset, 0, 0, 0);
		shooterSprite.drawFrame(g, offsetX + 78, 233, shooterYOffset, 0, 0, 0);
	}

	private static void drawBall(DrawTarget g) {
		int x = Ball.position[0];
		int y = Ball.position[1];
		// Depth counts back from 3864. For y = 0, 3864 / 773 = 4; for y = 3090, 774 / 773 = 1.
		// Frames are clamped to 0..5.
		int depth = 3864 - (y > 16007 ? 32015 - y : y);
		// Checked only after depth is computed, but before any drawing: a ball past 33000 is not
		// drawn.
		if (y > 33000) {
			return;
		}
		int frame = MathUtil.min(MathUtil.max(depth / 773, 0), 5);
		// shadow on the ground, then the ball at its height
		computeScreenPos(x, y, 0);
		if (orientation != 0) {
			screenPos[0] = screenPos[0];
		}
		// Shadow frames are 6 above the ball frames. They are projected at height 0, then the ball
		// is drawn at position[2].
		ballSprite.drawFrame(g, screenPos[0], screenPos[1], frame + 6, 0, 0, 0);
		computeScreenPos(x, y, Ball.position[2]);
		if (orientation != 0) {
			screenPos[0] = screenPos[0];
		}
		ballSprite.drawFrame(g, screenPos[0], screenPos[1], frame, 0, 0, 0);
	}

	private static void drawKeeper(DrawTarget g) {
		try {
			// keeper[59] is divided by frameDuration(keeper[60]) before the switch, so even an
			// unlisted state reaches that call.
			int[] keeper = Ball.trajectories[GameState.flags[12] ^ 1][0];
			int step = keeper[59] / frameDuration(keeper[60]);
			int baseFrame;
			switch (keeper[60]) {
			case 0:
				baseFrame = 0;
				break;
			case 6:
				baseFrame = 1;
				// keeper[22] above 128 selects the frames six further on for these states.
				if (keeper[22] > 128) {
					baseFrame += 6;
				}
				break;
			case 7:
				baseFrame = 25;
				break;
			case 10:
			case 95:
			case 96:
				baseFrame = 13;
				if (keeper[22] > 128) {
					baseFrame += 6;
				}
				break;
			case 14:
				baseFrame = 29;
				break;
			// Any other state shows frame 0 with step 0.
			default:
				baseFrame = 0;
				step = 0;
				break;
			}
			// The keeper is always projected at the fixed depth 32015, at ground height.
			computeScreenPos(keeper[0], 32015, 0);
			if (orientation != 0) {
				screenPos[0] = screenPos[0];
			}
			keeperShadowSprite.drawFrame(g, screenPos[0], screenPos[1], baseFrame + step, 0, 0, 0);
			keeperSprite.drawFrame(g, screenPos[0], screenPos[1], baseFrame + step, 0, 0, 0);
		} catch (Exception e) {
			// the keeper is simply not drawn this frame
		}
	}

	private static void drawGoalFront(DrawTarget g) {
		// Same position as the back frames 0 and 1, but drawn at the depth-dependent point chosen
		// in drawScene.
		goalSprite.drawFrame(g, (screenWidth - 181 >> 1) - 23, 51, 2, 0, 20, 0);
	}

	private static void drawTarget(DrawTarget g) {
		// Shown only in mode 8, step 13, when the kicking team is not the current turn.
		if (GameState.mode == 8 && GameState.step == 13 && GameState.kickingTeam != GameState.currentTurn()) {
			if (GameState.isTargetLocked()) {
				// A locked target draws just frame 0 at its height, centred, without the camera
				// offset.
				computeScreenPos(GameState.targetPos[0], GameState.targetPos[1], GameState.targetPos[2]);
				int x = screenPos[0] - (targetSprite.getFrameWidth(0) >> 1);
				int y = screenPos[1] - (targetSprite.getFrameHeight(0) >> 1);
				targetSprite.drawFrame(g, x, y, 0, 0, 20, 0);
				return;
			}
			// An unlocked target draws shadow frame 1 at ground level, then frame 0 at its height,
			// both shifted by the camera.
			computeScreenPos(GameState.targetPos[0], GameState.targetPos[1], 0);
			int shadowX = screenPos[0] - (targetSprite.getFrameWidth(1) >> 1);
			int shadowY = screenPos[1] - (targetSprite.getFrameHeight(1) >> 1);
			int drawShadowX = shadowX - cameraX;
			int drawShadowY = shadowY - cameraY;
			targetSprite.drawFrame(g, drawShadowX, drawShadowY, 1, 0, 20, 0);
			computeScreenPos(GameState.targetPos[0], GameState.targetPos[1], GameState.targetPos[2]);
			int markX = screenPos[0] - (targetSprite.getFrameWidth(0) >> 1);
			int markY = screenPos[1] - (targetSprite.getFrameHeight(0) >> 1);
			int drawMarkX = markX - cameraX;
			int drawMarkY = markY - cameraY;
			targetSprite.drawFrame(g, drawMarkX, drawMarkY, 0, 0, 20, 0);
		}
	}

	public static void setResultsShown(boolean flag) {
		// Only a true argument has an effect: it loads the trophy, winners and podium images,
		// replacing any held before.
		if (flag == false) {
			if (flag == false) {
				return;
			}
		} else {
			if (flag == false) {
				clearSprites();
			}
			trophySprite = Sprite.load("/trophy.spr");
			winnersAdSprite = Sprite.load("/winners_ad.png");
			podiumSprite = Sprite.load("/podium.png");
		}
	}

	public static boolean isReady() {
		// True only when isDone() holds and actionCooldown has run down to zero or below.
		if (isDone() && actionCooldown <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Must run before setSide, because spawnTarget indexes these arrays.
	 */
	private static void initTargets() {
		glowStarSprite = Sprite.load("/bap_glow_star.spr");
		channelActive = new boolean[5];
		channelDeltaA = new int[5];
		channelDeltaB = new int[5];
		channelValueA = new int[5];
		channelValueB = new int[5];
		channelLengths = new int[5];
		channelTicks = new int[5];
		channelPhase = new int[5];
		channelStep = new int[5];
		channelIncrements = new int[5];
		for (int m = 0; m < 5; m++) {
			channelActive[m] = false;
		}
	}

	public static void setSide(int side) {
		// a side still pending and not far animated spawns its marker first
		if (hasPendingSide && animIndex < 3) {
			spawnTarget(currentSide);
		}
		// The new side restarts its animation from index 0 with a cleared pause timer.
		currentSide = side;
		hasPendingSide = true;
		pauseTimer = 0;
		animIndex = 0;
	}

	/**
	 * Starts a free marker slot moving from the active player's screen position
	 * towards (209, markerBaseY).
	 */
	private static void spawnTarget(int anchor) {
		// Projects the current turn's active player at ground level, then removes the camera
		// offset.
		computeScreenPos(Ball.trajectories[(GameState.currentTurn())][RenderUtil.activeTeam][0], Ball.trajectories[(GameState.currentTurn())][RenderUtil.activeTeam][1], 0);
		int startX = screenPos[0] - cameraX;
		int startY = screenPos[1] - cameraY;
		// The start point is clamped to 0..240 horizontally and 0..320 vertically.
		if (startX <= 0) {
			startX = 0;
		} else if (startX >= 240) {
			startX = 240;
		}
		if (startY <= 0) {
			startY = 0;
		} else if (startY >= 320) {
			startY = 320;
		}
		// Takes the first free slot. If all five are busy, slot 0 stays selected and its marker is
		// restarted.
		int slot = 0;
		for (int k = 0; k < 5; k++) {
			if (channelActive[k] == false) {
				slot = k;
				break;
			}
		}
		channelValueA[slot] = startX << 8;
		channelValueB[slot] = startY << 8;
		int deltaX = 209 - startX;
		int deltaY = markerBaseY - startY;
		// Ticks scale with squared distance, so per-tick speed is about 1500/distance and longer
		// trips move more slowly. For deltas (109, -100): 21881/1500 = 14 ticks, and deltaA =
		// 27904/14 = 1993, about 7.8 px per tick.
		channelLengths[slot] = (deltaX * deltaX + deltaY * deltaY) / 1500;
		// At least one tick, which also keeps the divisions below from dividing by zero.
		if (channelLengths[slot] == 0) {
			channelLengths[slot] = 1;
		}
		int fullDeltaX = deltaX << 8;
		int fullDeltaY = deltaY << 8;
		channelDeltaA[slot] = fullDeltaX / channelLengths[slot];
		channelDeltaB[slot] = fullDeltaY / channelLengths[slot];
		channelTicks[slot] = 0;
		channelStep[slot] = 0;
		// anchor is kept per slot; a positive anchor starts the phase at 0, otherwise at 6.
		channelIncrements[slot] = anchor;
		if (anchor > 0) {
			channelPhase[slot] = 0;
		} else {
			channelPhase[slot] = 6;
		}
		channelActive[slot] = true;
	}
}
