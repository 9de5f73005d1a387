/*
 * Gathers a large set of shared values (integers, flags, arrays, and sprite, cache and text-holder
 * references) as static fields on one class. Because every field is static,
 * there is a single copy, and a change made through one reference is seen by every reader. Fields
 * without an initializer start at Java's defaults of 0, false or null, so each reference type here
 * stays null until something assigns it. Initializers run once, top to bottom, when the class is
 * first loaded. An initializer that reads another field therefore sees that field's value at that
 * moment, not any later one.
 */
package unnamed;

import java.util.Random;

/**
 * Marked final and holding only static members, so it cannot be subclassed and carries no
 * per-instance state; everything is reached through the class name.
 */
public final class Config {
    /**
     * Visible view height, copied from screenHeight on every loadStageAssets call; used to centre
     * the aim vertically, to bound cameraY at 496 - viewHeight, and as the clip height in place
     * of 320 in the upright layout (orientation 0).
     */
    private static int viewHeight;
    /**
     * Incremented only at the very end of renderScene, so every step of one frame sees the same
     * value; the replay icon blinks on frameCount % 10.
     */
    public static int frameCount;
    public static boolean debugMode;
    /**
     * These projection and camera numbers are ordinary mutable ints, not constants, so they can be
     * reassigned at run time; only projScale below is derived from one of them, and only once.
     */
    private static int projScaleX = 2150;
    private static int projScaleY = 767;
    private static int projDivisorX = 61610;
    /**
     * Height-to-screen factor in 16.16 fixed point; (height * pitchScale) >> 16 lifts a point
     * upward, e.g. height 1000 gives -3780000 >> 16 = -58.
     */
    private static int pitchScale = -3780;
    private static int horizonBase = 329472;
    private static int cameraHeight = 99840;
    private static int offsetX = 147;
    private static int offsetY = 16;
    private static int depthScale = 129;
    private static int depthDivisor = 286305;
    /**
     * Evaluated once during class initialisation; it reads cameraHeight because static initialisers
     * run in textual order. With 99840 the result is (int)(99840 / 24622 * 256) = 1038, and
     * computeScreenPos uses it as an 8-bit fixed-point factor. Later writes to cameraHeight do not
     * change it.
     */
    private static int projScale = (int) ((float) cameraHeight / 24622.0F * 256.0F);
    private static int slideOffset = 0;
    /**
     * Ticker scroll counter; the ticker is drawn at screenWidth - 2 * scrollOffset and the counter
     * resets once it passes screenWidth / 2 (screenWidth / 2 + 50 for the goal message ticker).
     */
    private static int scrollOffset = 0;
    /**
     * Horizontal camera position in world units, subtracted from every world x before culling and
     * drawing.
     */
    public static int cameraX;
    /**
     * Vertical camera position in world units, subtracted from every world y; many steps run only
     * while it is negative or below some limit.
     */
    public static int cameraY;
    /**
     * Wrapped off-screen buffer that renderMap draws tiles into through mapGraphics and then copies
     * to the target; created by index 1, 16 pixels larger than the screen in each direction, and
     * its size is also mapGraphics's full clip.
     */
    private static Image mapImage;
    private static DrawTarget mapGraphics;
    /**
     * lastMapX and lastMapY hold the camera x and py from the previous renderMap call; the
     * difference to the current camera decides how many tile columns and rows are redrawn. Index 1
     * resets both to Integer.MAX_VALUE so that no real scroll position matches after a reload.
     */
    private static int lastMapX;
    private static int lastMapY;
    /**
     * Not read anywhere in update().
     */
    private static Image overlaySheet;
    /**
     * Overlay cells, 111 per row for overlayRowCount rows (index row * 111 + column): the top two
     * bits of each entry pick an overlayTransforms entry, the lower bits locate a 16x16 source
     * region in overlaySheet.
     */
    private static short[] overlayCells;
    /**
     * Number of overlay rows that sit above tile row 0: 25, or 29 when mode is 1. renderMap shifts
     * py down by this many tiles, cameraY may not go below -(overlayRowCount << 4), and the same
     * amount is subtracted from every crowd pixel's y.
     */
    private static int overlayRowCount;
    /**
     * overlayRowCount shifted left by 4, which is 400 for a width of 25 and 464 for 29; its
     * negation becomes aimX in camera mode 8.
     */
    private static int baseOffset;
    private static Sprite grassSprite;
    private static byte[] tileOffsets;
    /**
     * Used as the row stride of tile indices in renderMap and as the row length in drawTile's
     * range check.
     */
    private static int tileRowStride;
    /**
     * Four colours copied from RenderUtil.kitColors, two per team: indices 0 and 1 for the first
     * team, 2 and 3 for the second. loadFadeSprite reads all four.
     */
    private static int[] crowdColors;
    private static int[] overlayTransforms;
    /**
     * Extra vertical offset of the backdrop: 0, or -64 when mode is 1. The tunnel, mud patches,
     * sideline figures and stands subtract it on top of cameraY; the roof and the shadow strips
     * add it.
     */
    private static int backgroundOffsetY;
    /**
     * Chooses the crowd tile file, backgroundOffsetY, the crowd width and which track and wall
     * images index 5 loads. Only mode 0 lets releaseResources drop stadiumCornerSprite, and mode 1
     * keeps the top wall, pause, stair, barrier and fence-cap sprites and standBounds.
     */
    public static int mode = 0;
    /**
     * When true, index 1 clears it and reuses crowdColors from the previous load instead of
     * rebuilding them.
     */
    public static boolean paused = false;
    /**
     * Variant 0..3 stored by setVariant; it selects line spacing, the 1.5x band stretch and
     * whether band bits are computed at all.
     */
    private static int tileVariant;
    private static int centerLine;
    /**
     * One entry per tile: start x inside the tile in 1/128 pixel; 32767 marks a tile no line has
     * written.
     */
    private static short[] tileStartX;
    /**
     * One entry per tile: x advance per pixel line in 1/128 pixel; 0 means the tile is drawn flat.
     */
    private static byte[] tileSlopes;
    private static byte[] tileBits;
    public static boolean isWide;
    private static int tileCount;
    private static boolean[] tileShiftFlags;
    private static Image bounceSpot;
    private static Image ballImage;
    /**
     * Holds Ball.ballState[0] from the previous frame, so update() can tell whether the ball moved
     * horizontally.
     */
    private static int prevBallX;
    /**
     * Holds Ball.ballState[1] from the previous frame, used with prevBallX as the movement test.
     */
    private static int prevBallY;
    /**
     * Last frame's Ball.ballState[9], so a random redraw can be forced to differ from it.
     */
    private static int prevDir = 0;
    // mudWidth x mudHeight pixels
    private static int[] mudPixels;
    private static int mudWidth;
    private static int mudHeight;
    private static int[] mudData;
    private static Sprite skidmarkSprite;
    /**
     * Flat table of 32 skidmarks with 4 ints each (x, y, frame, variant, written by updateTrack); a
     * mark whose x is negative counts as an empty slot and is skipped.
     */
    private static int[] skidmarkData;
    private static int skidmarkOriginX;
    private static int trackIndex;
    /**
     * Chosen by gameMode in index 3: 1 for mode 0, 0 for mode 1 and 2 for modes 2 and 3. Any other
     * mode keeps the previous value.
     */
    private static int skidmarkLayer;
    private static Sprite adPanelSprite;
    private static int[] sidelinePositions;
    /**
     * One slot id per sideline figure (29 are read); the id selects an x,y pair in
     * sidelinePositions. Each is a random value in 0..117, rerolled whenever the matching
     * figureFrames counter wraps.
     */
    private static int[] figureSlots;
    /**
     * Per-entry counters that cycle 0, 1, 2; on reaching 3 they reset and reroll figureSlots.
     */
    private static int[] figureFrames;
    /**
     * When set, the figure's x is mirrored about world x 885, so x becomes 1770 - x.
     */
    private static boolean[] figureMirrored;
    private static Sprite crowdFlagSprite;
    /**
     * 32 rows; column 3 is a frame counter cycling 0..23.
     */
    private static int[][] crowdEntries;
    private static int crowdFlagMarginX;
    private static int crowdFlagMarginY;
    private static Sprite[] bannerSprites;
    private static int[] bannerData;
    private static Sprite curveTrackSprite;
    private static Sprite stadiumCornerSprite;
    private static Sprite crowdSprite;
    private static Sprite substituteSprites;
    private static Sprite substituteColourSprites;
    private static Sprite opponentManagerSprites;
    /**
     * Evaluated once at class load, when baseOffset still holds its default 0, so this is 637 -
     * 176 = 461; later changes to baseOffset do not update it.
     */
    private static int bannerLimitY = -baseOffset + 637 - 176;
    /**
     * Loaded from "/ad18.bin" as 94 records of six ints: x, y, kind, frame, palette argument and
     * side, read in that order by drawSidelinePeople.
     */
    private static int[] sidelinePeople;
    private static int maxCrowdWidth;
    private static int maxCrowdHeight;
    /**
     * Selects the screen orientation: 0 draws upright, 1 maps a point (x, y) to (240 - y, x), and 2
     * maps it to (y, 320 - x). The same mapping is applied to clip rectangles, rain, streak lines
     * and the replay bar.
     */
    public static int orientation;
    public static int screenWidth;
    public static int screenHeight;
    private static Sprite[] lineSprites;
    /**
     * Flat table of 48 ad entries with 8 ints each, so at least 384 values are read every frame.
     */
    private static int[] lineLayout;
    private static Sprite cornerFlagSprite;
    private static int cornerFlagW;
    private static int cornerFlagH;
    private static Sprite cornerShadowSprite;
    /**
     * Four [x, y] rows copied unprojected into elements 55..58.
     */
    private static int[][] cornerFlagPositions;
    private static Sprite conesSprite;
    private static int conesW;
    private static int conesH;
    /**
     * Flat x,y pairs for 52 elements (76..127), read as conesData[2n] and conesData[2n+1].
     */
    private static int[] conesData;
    private static Sprite boomSprite;
    private static int boomW;
    private static int boomH;
    /**
     * Sixteen [x, y] rows copied into elements 59..74.
     */
    private static int[][] boomPositions;
    /**
     * boomLayer is not among the references releaseResources clears, so it outlives a release.
     */
    private static int[] boomLayer;
    private static Sprite sideAdboardsSprite;
    private static Sprite adBoardsSprite;
    private static Sprite botAdsSprite;
    private static int adBoardsW;
    /**
     * Countdown in frames; the blink logic only runs once it has gone negative, and it is reloaded
     * with 240 after each blink step.
     */
    private static int blinkDelay;
    private static int blinkTimer;
    private static int blinkFrame;
    private static int replayBlinkTimer;
    private static int replayBlinkFrame;
    private static Sprite trackGrassSprite;
    private static Sprite botTrackSprite;
    private static Sprite outerStairSprite;
    private static Sprite stepsSprite;
    private static Sprite steps3Sprite;
    private static Sprite fenceSprite;
    private static int[] standBounds;
    private static Sprite topWallSprite;
    private static Sprite pauseSprite;
    private static Sprite trainFenceSprite;
    /**
     * 48x64 alpha-only pixel block built by initShadow and stamped once per 48-pixel tile in
     * drawSlots.
     */
    private static int[] shadowGradient;
    /**
     * Four ints per strip from "/ad15.bin": world x, world y, width and the slot number drawSlots
     * matches against.
     */
    private static int[] shadowStrips;
    private static int[] pitchShadowPixels;
    private static int pitchShadowWidth;
    private static int pitchShadowHeight;
    private static int[] shadowBuffer;
    private static int buffWidth;
    private static int standTileHeight;
    private static int[] floodlightGlow;
    private static int glowWidth;
    private static int glowHeight;
    private static Sprite benchSprite;
    /**
     * Four fixed world points projected at ground level into elements 50..53 every frame.
     */
    private static int[][] cornerOffsets = new int[][]{{10949, 0}, {13673, 0}, {10949, 32015}, {13673, 32015}};
    private static Sprite netShadowSprite;
    private static Sprite netSprite;
    private static int netFrameWidth;
    private static int netFrameHeight;
    private static int[] framePositions;
    private static Sprite netWobbleSprite;
    private static int flashTimer;
    private static int[] netWobbleFrames;
    private static boolean netWobbling;
    /**
     * Horizontal screen shift applied for the holder look-ahead in update codes 0 (left or right
     * by attack direction).
     */
    private static int pixelsPerMeter;
    /**
     * Horizontal screen shift paired with update code 1 in the look-ahead.
     */
    private static int minCamX;
    /**
     * Horizontal screen shift used when the opponents (possessionState 0) hold the ball.
     */
    private static int maxCamX;
    /**
     * Speed threshold: below it the smooth-follow step is scaled by currentSpeed/detailLevel.
     */
    private static int detailLevel;
    private static int currentSpeed;
    private static int lastSpeedState;
    /**
     * True for modes 5..9, selecting the fixed-step motion instead of the proportional ease; reset
     * to false at the start of each frame.
     */
    private static boolean steppedMove;
    /**
     * Start, per-step delta and step counter of the fixed-step move; planned once per mode change
     * and replayed as start + delta * step.
     */
    private static int moveStartX;
    private static int moveStartY;
    private static int moveDeltaX;
    private static int moveDeltaY;
    private static int moveStep;
    private static int moveSteps;
    /**
     * cameraMode at the time the fixed-step move was planned; a mismatch triggers a new plan.
     */
    private static int moveLastState;
    /**
     * Speed cap; 7 by default each frame, 4 or 5 in some modes. It is shifted left by 4 inside the
     * smooth path only.
     */
    private static int moveSpeed;
    /**
     * Camera mode chosen each frame: 0 ball, 1 holder/ball, 2 tracked array, 3 and 4 fixed aim,
     * 5..9 scripted sequence, 10 targetPoint, 11 no aim change, 12 tracked array offset left, 13
     * team marker.
     */
    public static int cameraMode;
    /**
     * Array whose entries 0 and 1 give the world x/y followed in modes 2 and 12; it is read live,
     * so the camera tracks its later changes.
     */
    private static int[] targetPosition;
    private static int aimX;
    private static int aimY;
    /**
     * When set, the aim point is clamped to an orientation-dependent rectangle before projection.
     */
    private static boolean clampTarget;
    /**
     * When set, cameraY is taken from aimX instead of screenPos[1]; cleared every frame and set
     * only by mode 8.
     */
    private static boolean isCentred;
    /**
     * One-frame request to jump the camera straight to the target; consumed and cleared in the
     * follow step.
     */
    public static boolean snapToTarget;
    /**
     * Camera position written last frame, before clamping; the ease and the fixed-step move start
     * from it.
     */
    private static int lastDrawX;
    private static int lastDrawY;
    /**
     * Frame countdown decremented every frame and allowed to go negative; states 6/9 with subPhase
     * 27 act only once it is <= 0.
     */
    private static int actionCooldown;
    /**
     * Divisor of the smooth follow: each frame the camera covers 1/followDivisor of the remaining
     * distance.
     */
    private static int followDivisor;
    /**
     * Entries 0, 1, 2 and 4 supply aim coordinates for modes 7 and 8.
     */
    private static int[] animationTable;
    /**
     * Output of computeScreenPos, with x in index 0 and y in index 1; every call overwrites both
     * values, so callers read it before projecting the next point.
     */
    public static int[] screenPos = new int[2];
    public static int gameMode;
    /**
     * Per-particle x, y and layer index for 48 particles; the layer indexes particleSpeedX and
     * particleSpeedY.
     */
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleLayer;
    private static int[] particleSpeedX;
    private static int[] particleSpeedY;
    private static int[][] palette;
    /**
     * Records the camera x of the last frame in which streaks were drawn.
     */
    private static int baseX;
    private static int scrollSteps;
    private static Sprite powerBarSprite;
    /**
     * Holds the 54 by 9 power-bar strip (486 = 54 * 9) in one of three layouts chosen by
     * orientation.
     */
    private static int[] pixelBuffer = new int[486];
    private static Sprite pointersSprite;
    /**
     * Four x,y pairs for element kinds 4 to 7, at slot (kind - 4) * 2; reset to -999 at the start
     * of every drawObjects call, so an absent kind reads -999.
     */
    private static short[] pointTable;
    private static boolean[] buttonBlink;
    private static int highlightKind;
    private static Sprite offsideSprite;
    /**
     * Scratch position for drawButton: the slot's base point first, then the clamped top-left
     * corner where the sprite is drawn.
     */
    private static int[] drawPos = new int[2];
    private static Sprite penScoresSprite;
    private static int[] shadowPixels;
    /**
     * Reused text buffer: drawHud refills it with the shootout score, and drawOverlay and the
     * replay clock in renderScene write its positions 0 to 5 in place, so it must hold at least
     * six characters.
     */
    public static TextSource clockText;
    /**
     * Two-character buffer rewritten in place for each team's score.
     */
    private static TextSource digitText;
    private static TextSource timerText;
    private static TextSource centisecondText;
    private static TextSource countText;
    private static Sprite scoreSprite;
    private static Sprite playerNameSprite;
    private static Sprite cardsSprite;
    private static Sprite playerBarSprite;
    private static Sprite playerBarBapSprite;
    private static Sprite hudBapSprite;
    private static Sprite quickplaySprite;
    private static Sprite homeColorSprite;
    private static Sprite awayColorSprite;
    /**
     * Frames left before blinkOn flips; reset to 12 on each flip, so the indicator is shown for 12
     * frames and hidden for 12.
     */
    public static int blinkCountdown = 12;
    public static boolean blinkOn = true;
    private static int iconX;
    /**
     * Last non-null player the info panel tracked, so the panel keeps showing that player on
     * frames where no new one is found.
     */
    private static int[] lastTrackedPlayer;
    private static Sprite stopwatchSprite;
    private static int hudTopY;
    private static int nameBarY;
    private static int hudSecondY;
    private static int panelTextY;
    private static int panelBarY;
    /**
     * Set only when the end-of-match result is level; it is never reset here.
     */
    private static boolean matchDrawn = false;
    private static int goalLetterCount;
    private static String goalLetters;
    private static String goalLetterFiles;
    private static Sprite[] goalLetterSprites;
    /**
     * Horizontal offset per layout (first index) and letter layer (second index), added to both
     * the sliding and mirrored letter positions.
     */
    private static int[][] layerOffsets;
    private static int[] goalTextWidths;
    private static int[] frameYOffsets;
    private static int phase;
    private static int phaseTimer;
    public static int scrollInTicks;
    public static int scrollHoldTicks;
    public static int scrollDivisor;
    private static int centerX;
    /**
     * Horizontal offset added to centerX for the sliding letters; phase 0 resets it to the full
     * distance from centerX to the right edge.
     */
    private static int phaseAccum;
    private static int phaseStep;
    private static Sprite[] formationSprites;
    private static int formationSpacing;
    private static int[][][] formationCells;
    private static int modeArg;
    /**
     * Replay speed, 0 to 2, which picks the speed label text; any other value loads text id 0.
     */
    private static int extraArg;
    /**
     * When set, drawStadium draws only if called with force true.
     */
    public static boolean dirtyFlag;
    private static int replayIconW;
    /**
     * Divides the replay bar width, so it must be nonzero whenever the replay panel is drawn.
     */
    private static int replayThumbH;
    private static int loopsB;
    private static int replayBoxH;
    private static int replayMinute;
    private static int replayBarH;
    private static int replayBufferSize;
    /**
     * Records of four shorts: a header holding the element kind from bit 11 up, then up to three
     * data words. recordPos advances by 4 modulo replayBufferSize, so replayBufferSize must be a
     * multiple of 4 to keep recordPos + 3 in range; words a record does not set keep older
     * contents.
     */
    private static short[] recordBuffer;
    private static int recordPos;
    /**
     * Together with GameMain.gameState != 7, this gates every record write in drawObjects.
     */
    private static boolean grounded;
    private static int segment;
    private static int delayCounter;
    /**
     * Length in shorts of the playable part of activeSegment; playback wraps when indexCursor
     * reaches it.
     */
    private static int segEnd;
    /**
     * Replay data scanned in strides of 4 shorts; an entry equal to 32767 marks a boundary the
     * cursor stops on.
     */
    private static short[] activeSegment;
    /**
     * Current replay position in activeSegment, moved by 4 until it lands on a boundary.
     */
    private static int indexCursor;
    private static int loopStart;
    /**
     * Offset in activeSegment of its last frame marker, where playback restarts on a loop.
     */
    private static int segStart;
    private static int lastFlag;
    private static int lastShift;
    private static int replayClockMinute;
    private static int replayClockSecond;
    private static boolean atStart;
    /**
     * Number of boundaries stepped per replay command; grows to at most 3 while a direction is
     * held.
     */
    private static int speed;
    /**
     * Counts held frames; speed rises once it exceeds 4.
     */
    private static int replayHoldFrames;
    /**
     * These public replay flags all start false by default and can be set from any code, since
     * nothing here guards them.
     */
    public static boolean rewindRequested;
    public static boolean advanceRequested;
    public static boolean otherRewindRequest;
    public static boolean otherAdvanceRequest;
    private static Sprite replayIconsSprite;
    private static Sprite replayButtonSprite;
    private static boolean rewinding;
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
    /**
     * Read only by row 7 of expandPixels, nine bytes per source value, indexed by value*9 + band*3
     * + channel.
     */
    private static final byte[] expansionTable = new byte[]{0, 0, 0, 43, 57, 50, 58, 104, 34, 40, 87, -96, 57, 107, -74, 79, -127, 92, -80, 0, 0, -52, 28, 27, -106, 88, 15, -40, -37, -46, -15, -14, -11, -86, -58, 120};
    private static Sprite[] ballSprites;
    /**
     * playerSprites is a two-level sprite array that is dropped in one assignment, releasing every
     * inner frame set.
     */
    private static Sprite[][] playerSprites;
    private static Sprite[] legSprites;
    public static int keeperWidth;
    public static int keeperHeight;
    private static byte[][] frameInfo;
    public static short[][][] frameSprites;
    private static short[][] legFrameLookup;
    private static Sprite shadowSprite;
    private static Sprite floodShadowSprite;
    /**
     * Index 3 fills every colour slot of the keeper palette. Indices 0 to 2 feed the shade and
     * tone variants built in index 0.
     */
    private static int[] shadeColors = new int[]{16766881, 9002575, 12884600, 10859450};
    /**
     * Each of the seven colours goes into kit slot 8 in turn, giving the seven detail palettes of
     * index 0.
     */
    private static int[] detailColors = new int[]{15061603, 7820353, 3158064, 12679976, 16766881, 9002575, 12884600};
    /**
     * Indexed [team][slot]. Rows 0 and 1 supply the home and away colours used by the HUD and kit
     * palettes, and all five slots of a row are read.
     */
    public static int[][] teamKitColors = new int[3][5];
    /**
     * 5 means hidden, and drawPopup then draws nothing; otherwise it holds the phase passed to
     * showMessage.
     */
    public static int fadePhase;
    /**
     * Half of it (30) pushes the starting popupLeft past the right edge and places the box icon to
     * the left of the popup body.
     */
    private static int fadeMargin = 60;
    /**
     * A compile-time constant, so Java inlines 30 into code that reads it and the value cannot
     * vary at run time.
     */
    private static final int dotsX = 30;
    private static int[] dotsPixels;
    private static int dotsWidth;
    private static int dotsHeight;
    private static Image[] boxIcons;
    private static int nextIcon;
    private static int iconIndex;
    private static int charWidth;
    private static int charsPerLine;
    /**
     * Left x of the popup body; showMessage sets it to screenWidth + 30, so for a width of 240 it
     * starts at 270.
     */
    private static int popupLeft;
    /**
     * Top y of the 60-pixel popup: screenHeight - 76 leaves 16 pixels below it, so a 320-high
     * screen gives 244.
     */
    private static int popupTop;
    /**
     * Percent of the box icon width to draw; 100 or more draws it whole.
     */
    private static int iconProgress;
    /**
     * 96 frames, halved to 48 when GameMain.frameRate is 12.
     */
    private static int iconTarget;
    public static int pulseRate;
    private static TextSource messageText;
    private static int menuChoice;
    private static int messageFlag;
    /**
     * Nine layout ints written by RenderUtil.layoutText and read by drawWrappedText.
     */
    private static int[] textLayout;
    /**
     * With selectedSub this is the last message shown; showMessage returns early when both match,
     * so -1 forces a reload.
     */
    private static int selectedId;
    private static int selectedSub;
    private static boolean highlight;
    private static int holdTimer;
    private static int randomChoice = 0;
    /**
     * Created at load alongside bonusPending set to false, so this holder is never null at start
     * and needs no allocation before first use.
     */
    public static TextSource bonusText = new TextSource("");
    public static boolean bonusPending = false;
    private static int baseCommand;
    /**
     * Holds the nomsg argument of the last prepareTurn call, and is forced to false in states 4
     * and 2.
     */
    private static boolean effectActive;
    /**
     * Left at -1 when no line is picked; otherwise it is base plus a random offset below range.
     */
    private static int chosenCommand;
    /**
     * Reset to -1 on every prepareTurn call, so it stays -1 unless an action branch assigns a
     * code.
     */
    private static int commandCode;
    private static int effectTimer;
    /**
     * The action prepareTurn is handling, after any remapping of 10/11 to 12/13 or of a pending
     * action.
     */
    private static int currentAction;
    public static int fontSize;
    /**
     * Four ints per drop: x, y, colour and length code. Positions are kept in world units.
     */
    public static int[] spawnTable;
    /**
     * Fixed point drop count; only shakeTicks >> 8 drops are drawn, so 2560 gives 10 drops.
     */
    private static int shakeTicks;
    private static int shakeAmount;
    public static int spawnCount;
    private static boolean autoMode;
    private static boolean stormy = true;
    private static Sprite managerSprite;
    /**
     * Set by prepareTurn for actions 10–13 and by showActionResult for actions 5–9; other actions
     * leave it unchanged.
     */
    public static int frameIndex;
    /**
     * Holds two frame numbers per frameIndex, read at 2 * frameIndex plus the animation phase.
     */
    private static final int[] indexRamp = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    private static int animTick;
    /**
     * Ticks per animation phase for each frameIndex; animTick divided by it must be 0 or 1 to stay
     * within that frameIndex's pair in indexRamp.
     */
    private static int[] frameDelays;
    public static int lastTarget;
    private static int messageId;
    private static int messageArg;
    public static int managerW;
    /**
     * 128 rows of [x, y] screen positions, one row per drawable slot. Slots are 0..21 players,
     * 22..43 ground points of raised players, 44 ball shadow, 45 ball, 46..49 markers, 50..53
     * fixed points, 54 extra player, 55..58 flags, 59..74 booms, 75 a single point, 76..127 cones.
     */
    private static int[][] elementPositions;
    /**
     * One row per visible element: [0] kind code, [1] and [2] kind-specific indices, [3] the
     * source slot in elementPositions.
     */
    private static int[][] elementIndexMap;
    private static int visibleCount;
    /**
     * Depth slots indexed by sort depth / 2; each holds an elementIndexMap row number, or -1 when
     * empty. Its length is layerSlotCount, derived from the screen height in index 0.
     */
    private static byte[] drawOrder;
    private static int layerSlotCount;
    /**
     * Sort depth per slot, normally the ground-level screen y, so a raised object sorts where it
     * stands.
     */
    private static int[] elementDepths;
    /**
     * Two rows of 18, cleared on each draw; set for players drawn by the kind 1 pass so the second
     * pass skips them, and copied into bit 0 of player records.
     */
    private static boolean[][] drawnFlags;
    /**
     * x value meaning "not shown"; those slots skip the camera offset and fail the cull test for
     * 46..49.
     */
    private static int hiddenMarker = -99999;
    private static int ballDrawX = 0;
    private static int ballDrawY = 0;
    private static int glovesY;
    private static Sprite setpieceSprite;
    private static Sprite passMarkersSprite;
    /**
     * Two separate zero-filled nine-slot arrays allocated at load, so neither is null initially
     * and the two never share storage.
     */
    private static int[] pathPoint = new int[9];
    private static int[] nextPathPoint = new int[9];
    /**
     * Animation phase of the trajectory dots; it is divided by 12 when offsetting them along the
     * path.
     */
    private static int cycleCounter = 0;
    public static int ringPlayer;
    public static int ringTeam;
    public static int cursorX;
    public static int cursorY;
    public static int focusX;
    public static int focusY;
    private static TextSource stateText;
    private static String[] stateNames;
    private static int fadeAlpha;
    private static int[] colorLut;
    public static int fadeEnd;
    private static boolean fadeIn;
    private static int[] pitchsideShadow;
    private static int pitchsideShadW;
    private static int pitchsideShadH;
    /**
     * One colour per 4 pixel band; the band area is 144 pixels tall, so 36 entries are read.
     */
    private static int[] gradientColors;
    /**
     * Holds 384 crowd pixels with 3 ints each: world x, world y and colour.
     */
    private static int[] crowdPixelData;
    private static int spawnFlag;
    public static int horizon;
    /**
     * Twenty entries in pitchDeltaX and twenty-six in pitchDeltaY, set by index 3; both are nulled
     * on every release.
     */
    protected static int[] pitchDeltaX;
    protected static int[] pitchDeltaY;
    private static int[] effectFrames;
    private static int effectIndex;
    private static int sampleLength;
    private static int sampleStart;
    private static Sprite refereeSprite;
    private static Sprite refCardSprite;
    private static int refereeX;
    private static int refereeY;
    public static boolean spawnDone;
    private static Sprite shootoutGoalSprite;
    private static Sprite shootoutBallSprite;
    private static Sprite shooterSprite;
    private static Sprite keeperSprite;
    private static Sprite shootoutAdBoardsSprite;
    private static Sprite shootoutLinesSprite;
    private static Sprite keeperShadowSprite;
    private static Sprite shooterShadowSprite;
    public static int shooterFrame;
    /**
     * crowdImage is cleared on every release.
     */
    private static Image crowdImage;
    /**
     * crowdGraphics is cleared on every release, independent of whether the overlay is shown.
     */
    private static DrawTarget crowdGraphics;
    private static int bannerY;
    private static TextSource goalMessage = new TextSource("");
    /**
     * Eleven values stored in repeated pairs except the last one. Indexes 0–1, 2–3, 4–5, 6–7 and
     * 8–9 each hold one value twice, and index 10 stands alone. An index stepped by one from 0
     * therefore shows each of the first five values for two steps before reaching the final one.
     */
    private static int[] flashColors = new int[]{16711680, 16711680, 16738304, 16738304, 16738419, 16738419, 16759923, 16759923, 12517230, 12517230, 16755772};
    private static int sparkleSweep = 0;
    private static int sparkleAngle = 0;
    /**
     * Cycles through flashColors indices 0 to 10, one step per highlighted shootout marker drawn,
     * giving a colour cycle across frames.
     */
    private static int flashIndex = 0;
    private static Sprite trophySprite;
    private static Sprite winnersBoardSprite;
    private static Sprite podiumSprite;
    private static Sprite targetSprite;
    private static Sprite glowStarSprite;
    private static Sprite aimDot;
    /**
     * Per-stage frame counts of the overlay animation; spawnTarget fires on reaching stage 3.
     */
    private static final int[] stageDurations = new int[]{4, 4, 16, 4, 4};
    /**
     * Indexed by animIndex to pick the arrow sprite frame.
     */
    private static final int[] animFrames = new int[]{0, 1, 2, 1, 0};
    private static int animIndex = 0;
    private static int pauseTimer = 0;
    /**
     * Indexed by channelStep to lift or drop a marker from markerBaseY.
     */
    private static final int[] evenOffsets = new int[]{0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22};
    /**
     * Set by setPowerChange and never cleared here, so each later setPowerChange finds the previous
     * change still pending.
     */
    private static boolean hasPendingChange = false;
    private static int powerChange;
    /**
     * Fixed at 8 permanently. hudTopY, declared earlier without an initializer, is still 0 when
     * this final initializer runs, and later writes to hudTopY never reach this field.
     */
    private static final int markerBaseY = hudTopY + 8;
    /**
     * Five marker slots, indexed 0 to 4; an inactive slot is skipped when drawing. Each slot walks
     * a phase sequence and adds its increment to GameState.power at phase 6 or 12. The channel
     * arrays from channelActive to channelIncrements are nulled together on every release.
     */
    private static boolean[] channelActive;
    /**
     * Per-slot marker motion: channelX/channelY hold the position in 24.8 fixed point,
     * channelDeltaX/channelDeltaY the step added per tick, and channelLengths the number of ticks
     * the trip takes.
     */
    private static int[] channelDeltaX;
    private static int[] channelDeltaY;
    /**
     * Marker positions are held with 8 fractional bits, so drawing shifts them right by 8 (a value
     * of 0x1A00 draws at 26).
     */
    private static int[] channelX;
    private static int[] channelY;
    private static int[] channelLengths;
    private static int[] channelTicks;
    private static int[] channelPhase;
    private static int[] channelStep;
    private static int[] channelIncrements;

    /**
     * Loads one stage's graphics, palettes and lookup tables into static fields, one group for each
     * index from 0 to 6. Every call first sets the screen size from orientation. A guarded first
     * switch then loads HUD and score assets for indices 0 to 2, and a second switch does the main
     * loading for all seven groups: index 0 loads the HUD first and then the player graphics, index
     * 1 penalty scores and then the crowd and pitch, and index 2 the shoot bar and then the net,
     * ball and replay. Results stay in static fields between calls, so later groups build on values
     * such as screenWidth, gameMode, mode and teamKitColors, which must already be set. A failure
     * in the first switch is ignored, but a failure in the second switch sets GameMain.stopRequest.
     * An index outside 0 to 6 only resets the screen size and debugMode.
     */
    public static void loadStageAssets(int index) {
        try {
            // A nonzero orientation gives a 320 × 240 landscape screen, and zero gives 240 × 320
            // portrait. The same test later chooses the shape of mapImage.
            if (orientation != 0) {
                screenWidth = 320;
                screenHeight = 240;
            } else {
                screenWidth = 240;
                screenHeight = 320;
            }

            viewHeight = screenHeight;
            debugMode = true;

            // Exceptions from this first switch are swallowed, so the main switch below still runs
            // for the same index. Fields whose loads did not finish keep their old value, or null
            // if they were never set.
            try {
                switch (index) {
                    case 0 -> {
                        // palette files hold their byte size as a little-endian value at offset 4
                        byte[] result;
                        // Worked example: if bytes 4 and 5 are 93 and 0, paletteSize is 93. A
                        // 287-byte file then gives (287 - 8) / 93 = 3 palettes of 31 three-byte
                        // colours each, starting at byte 8.
                        int paletteSize = ((result = ResourceLoader.loadBytes("/pointers_newpal.bin"))[4] & 255) | ((result[5] & 255) << 8);
                        int paletteCount = (result.length - 8) / paletteSize;
                        pointersSprite = Sprite.loadWithData("/pointers_new.spr", result, 8, paletteSize / 3, paletteCount, true);
                        offsideSprite = Sprite.load("/offside.png");
                        // Both arrays start zeroed and are replaced on every load of index 0.
                        pointTable = new short[8];
                        buttonBlink = new boolean[4];
                        hudTopY = 16;
                        hudSecondY = 18;
                        // The starting text " 00:00" is six characters long, the same as the first
                        // constructor argument.
                        clockText = new TextSource(6, 1);
                        clockText.append(" 00:00");
                        digitText = new TextSource(2, 1);
                        timerText = new TextSource(3, 1);
                        timerText.append("00:");
                        centisecondText = new TextSource(2, 1);
                        centisecondText.append("00");
                        countText = new TextSource(8, 1);
                        cardsSprite = Sprite.load("/mcards.spr");
                        playerBarSprite = Sprite.load("/plr_bar.png");
                        playerBarBapSprite = Sprite.load("/plr_bar_bap.png");
                        hudBapSprite = Sprite.load("/hud_bap.png");
                        quickplaySprite = Sprite.load("/quickplay_no_alpha.spr");

                        // Device type 4 gets the alternative "_bt" score and name images. Every
                        // other device gets the plain ones.
                        if (RenderUtil.gameMode != 4) {
                            scoreSprite = Sprite.load("/score.png");
                            playerNameSprite = Sprite.load("/plrname.png");
                        } else {
                            scoreSprite = Sprite.load("/score_bt.png");
                            playerNameSprite = Sprite.load("/plrname_bt.png");
                        }

                        // The kit slots are passed in the order 1, 0, 3, 2, so each pair of slots
                        // is swapped in the call.
                        homeColorSprite = loadArrowSprite(teamKitColors[0][1], teamKitColors[0][0], teamKitColors[0][3], teamKitColors[0][2]);
                        awayColorSprite = loadArrowSprite(teamKitColors[1][1], teamKitColors[1][0], teamKitColors[1][3], teamKitColors[1][2]);
                        // Counts up from the bottom of the screen. With a 320-pixel screen and a
                        // 20-pixel name image, nameBarY is 320 - 20 - 9 = 291, the text sits at
                        // 292 and the shadow at 293. If playerNameSprite failed to load, this line
                        // throws and the rest of this group is skipped.
                        nameBarY = screenHeight - playerNameSprite.getFrameHeight(0) - 9;
                        panelTextY = nameBarY + 1;
                        panelBarY = nameBarY + 2;

                        if (GameState.mode == 5) {
                            stopwatchSprite = Sprite.load("/stopwatch.png");
                        }

                        // These two strings run in parallel and have the same length. The glyph at
                        // position i of goalLetters is loaded from "/goal_" plus character i of
                        // goalLetterFiles plus ".png". For example, '!' at position 4 maps to '1'
                        // and is loaded from "/goal_1.png".
                        goalLetters = "GOAL!BUTERI\u00a1";
                        goalLetterFiles = "goal1buteri0";
                        // There is one row per RenderUtil.layoutIndex value, holding 5, 5, 4, 4 and
                        // 5 letter offsets, with a matching total width and vertical offset at the
                        // same index in the next two arrays.
                        layerOffsets = new int[][]{{0, 32, 62, 96, 120}, {0, 34, 73, 97, 110}, {0, 32, 64, 88}, {0, 26, 59, 91}, {0, 20, 52, 84, 108}};
                        goalTextWidths = new int[]{148, 125, 116, 119, 136};
                        frameYOffsets = new int[]{0, 0, 0, 0, 9};
                        TextSource goalText = new TextSource();
                        // The returned glyph count sets the size of the sprite array, so each
                        // character of goalText gets exactly one slot.
                        goalLetterCount = RenderUtil.loadString(goalText, 697, 16);
                        goalLetterSprites = new Sprite[goalLetterCount];

                        for (int letter = 0; letter < goalLetterCount; ++letter) {
                            int fileIndex = 0;

                            // A space gets no image, and its slot stays null.
                            if (String.valueOf(goalText.getChar(letter)).equals(" ")) {
                                goalLetterSprites[letter] = null;
                            } else {
                                // find the letter's position to pick the matching image file
                                while (!String.valueOf(goalText.getChar(letter)).equals(goalLetters.substring(fileIndex, fileIndex + 1))) {
                                    ++fileIndex;
                                }

                                goalLetterSprites[letter] = Sprite.load("/goal_" + goalLetterFiles.substring(fileIndex, fileIndex + 1) + ".png");
                            }
                        }

                        setScrollPhase(4);
                        // The goal text is centred horizontally. For teamIndex 0 on a 320-pixel
                        // screen, centerX = (320 - 148) / 2 = 86.
                        centerX = (screenWidth - goalTextWidths[RenderUtil.layoutIndex]) / 2;
                        iconTarget = 96;

                        // At colour depth 12, both timers are halved: 96 becomes 48 and 12 becomes
                        // 6.
                        if (GameMain.frameRate == 12) {
                            iconTarget /= 2;
                        }

                        pulseRate = 12;

                        if (GameMain.frameRate == 12) {
                            pulseRate /= 2;
                        }
                    }
                    case 1 -> {
                        penScoresSprite = Sprite.load("/penscores.spr");
                        // Runs only after penScoresSprite has loaded. A failed load throws first,
                        // so the initialisation is skipped.
                        initResources();
                    }
                    case 2 -> {
                        powerBarSprite = Sprite.load("/shootbar.spr");
                        initShootBar();
                    }
                    default -> {
                    }
                }
            } catch (Exception ignored) {
            }

            // This is the main load. Each case returns on its own, and any exception skips the
            // rest of the case and reaches the outer catch.
            switch (index) {
                case 0 -> {
                    // Lite mode skips the overlay. Otherwise a 4096-int buffer is set to full
                    // alpha and marked dirty before initOverlay runs.
                    if (!RenderUtil.liteMode) {
                        colorLut = new int[4096];
                        fadeAlpha = 255;
                        fadeIn = true;
                        initOverlay();
                    }

                    initPlayerGraphics();
                    // The rows follow the file prefixes: 2 for keeper, 1 for outfield and 0 for
                    // default. The five columns match files pg00 to pg04, and legSprites holds
                    // three leg sets.
                    playerSprites = new Sprite[3][5];
                    legSprites = new Sprite[3];
                    // The kit array is reused throughout. Each expandPixels call reads its
                    // current contents, so changing one slot and calling again gives a variant
                    // palette. Slots 5, 6, 7 and 8 keep the last value written to them for every
                    // later palette.
                    int[] kit = new int[9];
                    kit[7] = 0;
                    kit[0] = teamKitColors[1][0];
                    kit[1] = teamKitColors[1][1];
                    kit[2] = teamKitColors[1][2];
                    kit[3] = teamKitColors[1][3];
                    kit[4] = teamKitColors[1][4];
                    // 1302 bytes is 14 blocks of 93, and each block holds one 31-colour palette.
                    // The largest group below uses 7 blocks, which is 651 bytes.
                    byte[] palettes = new byte[1302];
                    kit[0] = teamKitColors[0][0];
                    kit[1] = teamKitColors[0][1];
                    kit[2] = teamKitColors[0][2];
                    kit[3] = teamKitColors[0][3];
                    kit[4] = teamKitColors[0][4];
                    byte[] homePalette = expandPixels(kit);
                    kit[0] = teamKitColors[1][0];
                    kit[1] = teamKitColors[1][1];
                    kit[2] = teamKitColors[1][2];
                    kit[3] = teamKitColors[1][3];
                    kit[4] = teamKitColors[1][4];
                    byte[] awayPalette = expandPixels(kit);
                    kit[0] = shadeColors[3];
                    kit[1] = shadeColors[3];
                    kit[2] = shadeColors[3];
                    kit[3] = shadeColors[3];
                    kit[4] = shadeColors[3];
                    byte[] keeperPalette = expandPixels(kit);
                    // The home palette goes in block 0, away in block 93 and keeper in block 186.
                    // The keeper file uses the keeper palette alone, the outfield file reads 2
                    // blocks (home and away), and the default file reads all 3.
                    System.arraycopy(homePalette, 0, palettes, 0, 93);
                    System.arraycopy(awayPalette, 0, palettes, 93, 93);
                    System.arraycopy(keeperPalette, 0, palettes, 186, 93);
                    // The same palettes buffer is rewritten for each group below, so every group's
                    // loads sit between its own copies and the next group's copies.
                    playerSprites[2][0] = Sprite.loadWithData("/keeper_pg00.spr", keeperPalette, 0, 31, 1, false);
                    playerSprites[1][0] = Sprite.loadWithData("/outfield_pg00.spr", palettes, 0, 31, 2, false);
                    playerSprites[0][0] = Sprite.loadWithData("/default_pg00.spr", palettes, 0, 31, 3, false);
                    legSprites[0] = Sprite.loadWithData("/legs_pg00.spr", palettes, 0, 31, 3, false);
                    byte[] homeShade;
                    byte[] awayShade;

                    // From this point, slots 0 to 4 all still hold shadeColors[3], written for the
                    // keeper palette, so these shade variants differ only in slot 5. In modes 1
                    // and 3, block 186 is not rewritten and keeps the keeper palette copied
                    // earlier.
                    if (gameMode != 1 && gameMode != 3) {
                        kit[5] = shadeColors[0];
                        homeShade = expandPixels(kit);
                        kit[5] = shadeColors[1];
                        awayShade = expandPixels(kit);
                        kit[5] = shadeColors[2];
                        System.arraycopy(expandPixels(kit), 0, palettes, 186, 93);
                    } else {
                        kit[5] = teamKitColors[0][3];
                        homeShade = expandPixels(kit);
                        kit[5] = teamKitColors[1][3];
                        awayShade = expandPixels(kit);
                    }

                    // Four shade blocks are laid out: home at 0, away at 93, the third variant at
                    // 186 and keeper at 279. The outfield file reads the first three blocks, and
                    // the default file reads all four.
                    kit[5] = shadeColors[3];
                    byte[] keeperShade = expandPixels(kit);
                    System.arraycopy(keeperShade, 0, palettes, 279, 93);
                    System.arraycopy(homeShade, 0, palettes, 0, 93);
                    System.arraycopy(awayShade, 0, palettes, 93, 93);
                    playerSprites[2][1] = Sprite.loadWithData("/keeper_pg01.spr", keeperShade, 0, 31, 1, false);
                    playerSprites[1][1] = Sprite.loadWithData("/outfield_pg01.spr", palettes, 0, 31, 3, false);
                    playerSprites[0][1] = Sprite.loadWithData("/default_pg01.spr", palettes, 0, 31, 4, false);
                    // Slot 5 still holds shadeColors[3], so these three tone palettes differ only
                    // in slot 6.
                    kit[6] = shadeColors[0];
                    byte[] tonePalette1 = expandPixels(kit);
                    kit[6] = shadeColors[1];
                    byte[] tonePalette2 = expandPixels(kit);
                    kit[6] = shadeColors[2];
                    byte[] tonePalette3 = expandPixels(kit);
                    System.arraycopy(tonePalette1, 0, palettes, 0, 93);
                    System.arraycopy(tonePalette2, 0, palettes, 93, 93);
                    System.arraycopy(tonePalette3, 0, palettes, 186, 93);
                    playerSprites[2][2] = Sprite.loadWithData("/keeper_pg02.spr", palettes, 0, 31, 3, false);
                    playerSprites[1][2] = Sprite.loadWithData("/outfield_pg02.spr", palettes, 0, 31, 3, false);
                    playerSprites[0][2] = Sprite.loadWithData("/default_pg02.spr", palettes, 0, 31, 3, false);
                    legSprites[1] = Sprite.loadWithData("/legskin.spr", palettes, 0, 31, 3, false);
                    // Slot 6 is left at shadeColors[2]. The seven detail palettes fill blocks 0 to
                    // 558, and all three files read all seven.
                    kit[8] = detailColors[0];
                    byte[] detailPalette1 = expandPixels(kit);
                    kit[8] = detailColors[1];
                    byte[] detailPalette2 = expandPixels(kit);
                    kit[8] = detailColors[2];
                    byte[] detailPalette3 = expandPixels(kit);
                    kit[8] = detailColors[3];
                    byte[] detailPalette4 = expandPixels(kit);
                    kit[8] = detailColors[4];
                    byte[] detailPalette5 = expandPixels(kit);
                    kit[8] = detailColors[5];
                    byte[] detailPalette6 = expandPixels(kit);
                    kit[8] = detailColors[6];
                    byte[] detailPalette7 = expandPixels(kit);
                    System.arraycopy(detailPalette1, 0, palettes, 0, 93);
                    System.arraycopy(detailPalette2, 0, palettes, 93, 93);
                    System.arraycopy(detailPalette3, 0, palettes, 186, 93);
                    System.arraycopy(detailPalette4, 0, palettes, 279, 93);
                    System.arraycopy(detailPalette5, 0, palettes, 372, 93);
                    System.arraycopy(detailPalette6, 0, palettes, 465, 93);
                    System.arraycopy(detailPalette7, 0, palettes, 558, 93);
                    playerSprites[2][3] = Sprite.loadWithData("/keeper_pg03.spr", palettes, 0, 31, 7, false);
                    playerSprites[1][3] = Sprite.loadWithData("/outfield_pg03.spr", palettes, 0, 31, 7, false);
                    playerSprites[0][3] = Sprite.loadWithData("/default_pg03.spr", palettes, 0, 31, 7, false);
                    // Slot 8 is left at detailColors[6], and slot 7 steps from 0 to 3 to make four
                    // palettes for the pg04 files and the second leg set.
                    kit[7] = 0;
                    byte[] indexPalette0 = expandPixels(kit);
                    kit[7] = 1;
                    byte[] indexPalette1 = expandPixels(kit);
                    kit[7] = 2;
                    byte[] indexPalette2 = expandPixels(kit);
                    kit[7] = 3;
                    byte[] indexPalette3 = expandPixels(kit);
                    System.arraycopy(indexPalette0, 0, palettes, 0, 93);
                    System.arraycopy(indexPalette1, 0, palettes, 93, 93);
                    System.arraycopy(indexPalette2, 0, palettes, 186, 93);
                    System.arraycopy(indexPalette3, 0, palettes, 279, 93);
                    playerSprites[2][4] = Sprite.loadWithData("/keeper_pg04.spr", palettes, 0, 31, 4, false);
                    playerSprites[1][4] = Sprite.loadWithData("/outfield_pg04.spr", palettes, 0, 31, 4, false);
                    playerSprites[0][4] = Sprite.loadWithData("/default_pg04.spr", palettes, 0, 31, 4, false);
                    legSprites[2] = Sprite.loadWithData("/legs_pg01.spr", palettes, 0, 31, 4, false);
                    // The lookups use the same row order as playerSprites: 2 keeper, 1 outfield, 0
                    // default.
                    legFrameLookup = new short[3][];
                    legFrameLookup[2] = ResourceLoader.loadShorts("/keeper_lookup", false);
                    legFrameLookup[1] = ResourceLoader.loadShorts("/outfield_lookup", false);
                    legFrameLookup[0] = ResourceLoader.loadShorts("/default_lookup", false);
                    // The width comes from the pg02 keeper frame and the height from the pg00
                    // keeper frame. A missing frame throws into the outer catch.
                    keeperWidth = playerSprites[2][2].getFrameWidth(0);
                    keeperHeight = playerSprites[2][0].getFrameHeight(0);

                    // Game modes 2 and 3 consistently pick the alternative assets in this method:
                    // floodlight shadows here, and night or later palette offsets further down.
                    if (gameMode != 2 && gameMode != 3) {
                        shadowSprite = Sprite.load("/shadows.spr");
                    } else {
                        shadowSprite = Sprite.load("/flood_shad.spr");
                        floodShadowSprite = Sprite.load("/flood_shad_jump.png");
                    }

                    // Positions, rectangles and order all have 128 entries, so one index refers to
                    // the same entry in each.
                    elementPositions = new int[128][2];
                    elementIndexMap = new int[128][4];
                    // The screen height is rounded up to even, 40 is added and the total is
                    // halved. A height of 320 gives (320 + 40) >> 1 = 180 bytes, and 240 gives
                    // 140.
                    layerSlotCount = (screenHeight + 1 & ~1) + 40 >> 1;
                    drawOrder = new byte[layerSlotCount];
                    elementDepths = new int[128];
                    drawnFlags = new boolean[2][18];
                    return;
                }
                case 1 -> {
                    // When resuming from pause, crowdColors keeps whatever the previous call
                    // built.
                    if (paused) {
                        paused = false;
                    } else {
                        crowdColors = new int[4];

                        for (int i = 0; i < 4; ++i) {
                            crowdColors[i] = RenderUtil.kitColors[i];
                        }

                        // when a team's two colours match, swap the second for a contrasting grey
                        for (int team = 0; team < 2; ++team) {
                            if (crowdColors[team << 1] == crowdColors[(team << 1) + 1]) {
                                if ((crowdColors[team << 1] & 255) + (crowdColors[team << 1] >> 8 & 255) + (crowdColors[team << 1] >> 16 & 255) > 384) {
                                    crowdColors[(team << 1) + 1] = 4473924;
                                } else {
                                    crowdColors[(team << 1) + 1] = 16250871;
                                }
                            }
                        }
                    }

                    // The crowd is 25 tile rows deep, or 29 when mode is 1, and baseOffset is that
                    // depth times 16.
                    overlayRowCount = 25;

                    if (mode == 1) {
                        overlayRowCount += 4;
                    }

                    baseOffset = overlayRowCount << 4;
                    String tileFile = "";

                    // Modes 0 and 2 read the pitch crowd tiles with no vertical offset. Mode 1
                    // reads the track tiles and shifts the background up by 64.
                    switch (mode) {
                        case 0:
                        case 2:
                            tileFile = "/pitch_crowd.chr";
                            backgroundOffsetY = 0;
                            break;
                        case 1:
                            tileFile = "/track_char.chr";
                            backgroundOffsetY = -64;
                            break;
                        default:
                            break;
                    }

                    String crowdFile = "/pitch_crowd";
                    int crowdFileLength = ResourceLoader.getSize(crowdFile + ".png");
                    // The crowd image is loaded from bytes and recoloured with crowdColors.
                    Image image = decodeSprite(ResourceLoader.loadBytes(crowdFile + ".png"), crowdFileLength, crowdColors, false, crowdFile);
                    short[] tiles;

                    // Stage type 2 builds the tile grid at random instead of reading a file. The
                    // chosen base tile is used as it is for rows 0 to 22, plus 4 for row 23, and
                    // plus 8 for later rows.
                    if (GameState.mode == 2) {
                        tiles = new short[111 * overlayRowCount];

                        for (int column = 0; column < 111; ++column) {
                            for (int row = 0; row < overlayRowCount; ++row) {
                                short baseTile = (short) MathUtil.abs(MathUtil.nextRandom() % 4);
                                short tile;

                                if (row < 23) {
                                    tile = baseTile;
                                } else if (row < 24) {
                                    tile = (short) (baseTile + 4);
                                } else if (row < 24) {
                                    tile = (short) (baseTile + 12);
                                } else {
                                    tile = (short) (baseTile + 8);
                                }

                                tiles[row * 111 + column] = tile;
                            }
                        }
                    } else {
                        // The first 999 entries, which is 9 rows of 111, are filled with tile
                        // 88, and the file's tiles follow. The copy is cut to the space that
                        // remains: with 25 rows, that is 2775 - 999 = 1776 entries. If the file
                        // is shorter, the remaining entries stay 0.
                        short[] fileTiles = ResourceLoader.loadShorts(tileFile, false);

                        tiles = new short[111 * overlayRowCount];

                        for (int cell = 0; cell < 999; ++cell) {
                            tiles[cell] = 88;
                        }

                        System.arraycopy(fileTiles, 0, tiles, 999, fileTiles.length > 111 * overlayRowCount - 999 ? 111 * overlayRowCount - 999 : fileTiles.length);
                    }

                    tileOffsets = new byte[]{32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};
                    byte[] result;
                    // The start of the grass palette depends on gameMode. With a 93-byte palette,
                    // mode 0 starts at 8 + 186 = 194, modes 2 and 3 at 8 + 279 = 287, and mode 1
                    // at 8.
                    int grassPaletteSize = ((result = ResourceLoader.loadBytes("/grass_highrespal.bin"))[4] & 255) | ((result[5] & 255) << 8);
                    int grassPaletteOffset = 8;

                    if (gameMode == 0) {
                        grassPaletteOffset = 8 + (grassPaletteSize << 1);
                    } else if (gameMode == 2 || gameMode == 3) {
                        grassPaletteOffset = 8 + grassPaletteSize * 3;
                    }

                    Sprite grass = Sprite.loadWithData("/grass_highres.png", result, grassPaletteOffset, grassPaletteSize / 3, 1, true);
                    buildTileTables(false);
                    overlayTransforms = new int[]{0, 2, 1, 3};

                    // The pitch image is 336 × 256 in landscape and 256 × 336 in portrait, 16
                    // pixels beyond the screen on each axis.
                    if (orientation != 0) {
                        mapImage = ImageRenderer.createImage(336, 256);
                    } else {
                        mapImage = ImageRenderer.createImage(256, 336);
                    }

                    mapGraphics = mapImage.getGraphics();
                    lastMapX = Integer.MAX_VALUE;
                    lastMapY = Integer.MAX_VALUE;
                    // The crowd and grass results are stored in fields only after mapImage and
                    // its graphics exist.
                    overlaySheet = image;
                    overlayCells = tiles;
                    grassSprite = grass;
                    tileRowStride = 112;
                    // Both builders run only after the crowd image, tiles, grass sprite and
                    // tileRowStride above are assigned.
                    buildBannerCrowd();
                    buildCrowdPixels();

                    if (gameMode == 2 || gameMode == 3) {
                        // This load form returns the pixels and leaves the size in
                        // Sprite.packedDimensions: width in the low 12 bits, height in the next
                        // 12. A packed value of 0x040020 gives width 32 and height 64. The size is
                        // read straight after each load, because one static field serves every
                        // such load.
                        floodlightGlow = Sprite.loadPixels("/floodlight_glow.png", true);
                        glowWidth = Sprite.packedDimensions & 0xfff;
                        glowHeight = Sprite.packedDimensions >> 12 & 0xfff;
                    }

                    if (gameMode == 2 || gameMode == 3) {
                        pitchsideShadow = Sprite.loadPixels("/pitchside_shad.png", true);
                        pitchsideShadW = Sprite.packedDimensions & 0xfff;
                        pitchsideShadH = Sprite.packedDimensions >> 12 & 0xfff;
                    }

                    byte[] ballPalettes;
                    // Each shootout palette uses its first palette at byte 8. Modes 2 and 3 skip
                    // one palette, so a 93-byte palette starts at 101.
                    int ballPaletteSize = ((ballPalettes = ResourceLoader.loadBytes("/shootout_ballpal.bin"))[4] & 255) | ((ballPalettes[5] & 255) << 8);
                    int ballPaletteOffset = 8;

                    if (gameMode == 2 || gameMode == 3) {
                        ballPaletteOffset = ballPaletteSize + 8;
                    }

                    shootoutBallSprite = Sprite.loadWithData("/shootout_ball.spr", ballPalettes, ballPaletteOffset, ballPaletteSize / 3, 1, true);
                    byte[] goalPalettes;
                    int goalPaletteSize = ((goalPalettes = ResourceLoader.loadBytes("/shootout_goalpal.bin"))[4] & 255) | ((goalPalettes[5] & 255) << 8);
                    int goalPaletteOffset = 8;

                    if (gameMode == 2 || gameMode == 3) {
                        goalPaletteOffset = goalPaletteSize + 8;
                    }

                    shootoutGoalSprite = Sprite.loadWithData("/shootout_goal.spr", goalPalettes, goalPaletteOffset, goalPaletteSize / 3, 1, true);
                    shootoutAdBoardsSprite = Sprite.load("/ad_boards.spr");
                    byte[] linesPalettes;
                    int linesPaletteSize = ((linesPalettes = ResourceLoader.loadBytes("/shootout_linespal.bin"))[4] & 255) | ((linesPalettes[5] & 255) << 8);
                    int linesPaletteOffset = 8;

                    if (gameMode == 2 || gameMode == 3) {
                        linesPaletteOffset = linesPaletteSize + 8;
                    }

                    shootoutLinesSprite = Sprite.loadWithData("/shootout_lines.spr", linesPalettes, linesPaletteOffset, linesPaletteSize / 3, 1, true);
                    byte[] keeperShadowPalettes;
                    int keeperShadowPaletteSize = ((keeperShadowPalettes = ResourceLoader.loadBytes("/shootout_gk_shadowpal.bin"))[4] & 255) | ((keeperShadowPalettes[5] & 255) << 8);
                    int keeperShadowPaletteOffset = 8;

                    if (gameMode == 2 || gameMode == 3) {
                        keeperShadowPaletteOffset = keeperShadowPaletteSize + 8;
                    }

                    keeperShadowSprite = Sprite.loadWithData("/shootout_gk_shadow.spr", keeperShadowPalettes, keeperShadowPaletteOffset, keeperShadowPaletteSize / 3, 1, true);

                    // Outside modes 2 and 3, the ready-made sprite is loaded directly.
                    if (gameMode != 2 && gameMode != 3) {
                        shooterShadowSprite = Sprite.load("/shootout_player_shadow.spr");
                    } else {
                        // build a sprite palette from the PNG's own palette entries
                        int shadowFileLength = ResourceLoader.getSize("/shootout_player_shadow.png");
                        byte[] shadowPng = ResourceLoader.loadBytes("/shootout_player_shadow.png");
                        int plteOffset = Sprite.findPlteChunk(shadowPng, shadowFileLength);
                        // PNG chunks put a four-byte big-endian length before the chunk type. The
                        // byte five places before the palette data is therefore the low byte of
                        // that length, and dividing it by three gives the entry count. Only
                        // palettes of up to 255 bytes, or 85 entries, are counted correctly.
                        int numEntries = (shadowPng[plteOffset - 5] & 255) / 3;
                        byte[] spriteBuffer = new byte[numEntries * 3 + 8];
                        spriteBuffer[0] = 41;
                        // Byte 4 holds the palette size, as in the other palette files, with byte
                        // 5 left at 0.
                        spriteBuffer[4] = (byte) (numEntries * 3);
                        System.arraycopy(shadowPng, plteOffset, spriteBuffer, 8, numEntries * 3);
                        // Bytes 11 to 13 are the second three-byte entry after the start at byte
                        // 8, so these writes replace the second colour copied from the PNG.
                        spriteBuffer[11] = 103;
                        spriteBuffer[12] = -102;
                        spriteBuffer[13] = 43;
                        shooterShadowSprite = Sprite.loadWithData("/shootout_player_shadow.spr", spriteBuffer, 8, numEntries, 1, true);
                    }

                    shadowPixels = Sprite.loadPixels("/shadow.png", true);
                    // The shadow setup runs after shadowPixels is loaded.
                    initPitchShadows();
                    return;
                }
                case 2 -> {
                    if (gameMode != 2 && gameMode != 3) {
                        netShadowSprite = Sprite.load("/net_shad_multibox_new.spr");
                    } else {
                        netShadowSprite = Sprite.load("/net_shad_night.spr");
                    }

                    netSprite = Sprite.load("/net_multibox_new_wobble.spr");
                    framePositions = ResourceLoader.loadInts("/ad21.bin");
                    netFrameWidth = netSprite.getFrameWidth(0);
                    netFrameHeight = netSprite.getFrameHeight(0);
                    netWobbleSprite = Sprite.load("/net_wobble.spr");
                    netWobbling = false;
                    // Fourteen frame indices, each from 0 to 3.
                    netWobbleFrames = new int[]{1, 2, 3, 2, 1, 0, 1, 1, 1, 2, 3, 2, 1, 0};
                    ballImage = ResourceLoader.loadImage("/ball.png");
                    bounceSpot = ResourceLoader.loadImage("/bouncespot.png");
                    // The ball sprites use the same index order as the player rows: 2 for keeper,
                    // 1 for outfield and 0 for common.
                    ballSprites = new Sprite[3];
                    ballSprites[2] = Sprite.load("/ball_goalkeeper.spr");
                    ballSprites[0] = Sprite.load("/ball_common.spr");
                    ballSprites[1] = Sprite.load("/ball_outfield.spr");

                    if (!RenderUtil.liteMode) {
                        // Colour depth 24 gives 60 × 24 × 9 = 12960 shorts, and depth 12 gives
                        // 6480.
                        replayBufferSize = 60 * GameMain.frameRate * 9;
                        replayIconsSprite = Sprite.load("/replay_icons.spr");
                        replayButtonSprite = Sprite.load("/replay_buttons.spr");
                        recordBuffer = new short[replayBufferSize];
                        replayFrames = new short[6][];
                        replayLengths = new int[6];
                        replayStarts = new int[6];
                        // Runs only after the replay buffer and the three six-slot clip arrays
                        // exist.
                        resetState();
                        loopsB = 120;
                        replayBoxH = 48;
                        replayIconW = 72;
                        replayThumbH = 48;
                        replayMinute = 72;
                        replayBarH = 24;

                        // Below colour depth 24, every replay size is halved, so the 120 × 48 box
                        // becomes 60 × 24.
                        if (GameMain.frameRate != 24) {
                            loopsB /= 2;
                            replayBoxH /= 2;
                            replayIconW /= 2;
                            replayThumbH /= 2;
                            replayMinute /= 2;
                            replayBarH /= 2;
                        }
                    }

                    // On device type 4 the case ends here without initReplay, and control reaches
                    // the final return.
                    if (RenderUtil.gameMode != 4) {
                        initReplay(true);
                        return;
                    }
                }
                case 3 -> {
                    byte[] result;
                    int skidmarkPaletteSize = ((result = ResourceLoader.loadBytes("/skidmarkspal.bin"))[4] & 255) | ((result[5] & 255) << 8);
                    // By default this means two palettes from byte 8. Mode 0 skips one palette,
                    // and modes 2 and 3 skip one and read three, so with a 93-byte palette they
                    // start at byte 101.
                    int skidmarkPaletteCount = 2;
                    int skidmarkPaletteOffset = 8;

                    if (gameMode == 0) {
                        skidmarkPaletteOffset = skidmarkPaletteSize + 8;
                    } else if (gameMode == 2 || gameMode == 3) {
                        skidmarkPaletteCount = 3;
                        skidmarkPaletteOffset = skidmarkPaletteSize + 8;
                    }

                    skidmarkSprite = Sprite.loadWithData("/skidmarks.spr", result, skidmarkPaletteOffset, skidmarkPaletteSize / 3, skidmarkPaletteCount, true);
                    skidmarkData = new int[128];

                    if (gameMode == 0) {
                        skidmarkLayer = 1;
                    } else if (gameMode == 1) {
                        skidmarkLayer = 0;
                    } else if (gameMode == 2 || gameMode == 3) {
                        skidmarkLayer = 2;
                    }

                    // Half the width of the first frame. A 16-pixel-wide frame gives 8.
                    skidmarkOriginX = skidmarkSprite.getFrameWidth(0) >> 1;
                    // The clear runs after the 128-entry table is allocated.
                    clearTrack();
                    managerSprite = loadFadeSprite(9, "/manager.spr", 0, null);
                    frameDelays = new int[]{12, 6, 3, 8, 6, 6};
                    managerW = 72;

                    // 72 is halved to 36 at colour depth 12.
                    if (GameMain.frameRate == 12) {
                        managerW /= 2;
                    }

                    byte[] refereePalettes;
                    // The palette size is divided by 3 to give the colour count, read from byte 8.
                    // The referee uses one palette and the card uses two.
                    int refereeColorCount = (((refereePalettes = ResourceLoader.loadBytes("/refereepal.bin"))[4] & 255) | ((refereePalettes[5] & 255) << 8)) / 3;
                    refereeSprite = Sprite.loadWithData("/referee.spr", refereePalettes, 8, refereeColorCount, 1, true);
                    byte[] cardPalettes;
                    int cardColorCount = (((cardPalettes = ResourceLoader.loadBytes("/ref_cardpal.bin"))[4] & 255) | ((cardPalettes[5] & 255) << 8)) / 3;
                    refCardSprite = Sprite.loadWithData("/ref_card.spr", cardPalettes, 8, cardColorCount, 2, true);
                    pitchDeltaX = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0, 0};
                    pitchDeltaY = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 2, 1, -1, 1, 2, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0};
                    byte[] setpiecePalettes;
                    int setpiecePaletteSize = ((setpiecePalettes = ResourceLoader.loadBytes("/setpiecepal.bin"))[4] & 255) | ((setpiecePalettes[5] & 255) << 8);
                    int setpiecePaletteOffset = 8;

                    // As with the other set-piece and shootout palettes, modes 2 and 3 start after
                    // the first palette.
                    if (gameMode == 2 || gameMode == 3) {
                        setpiecePaletteOffset = setpiecePaletteSize + 8;
                    }

                    setpieceSprite = Sprite.loadWithData("/setpiece.spr", setpiecePalettes, setpiecePaletteOffset, setpiecePaletteSize / 3, 1, true);
                    loadLines();
                    passMarkersSprite = Sprite.load("/passmarkers.spr");
                    return;
                }
                case 4 -> {
                    cornerFlagSprite = Sprite.load("/corner_flag.spr");
                    cornerFlagW = cornerFlagSprite.getFrameWidth(0);
                    cornerFlagH = cornerFlagSprite.getFrameHeight(0);

                    if (gameMode != 2 && gameMode != 3) {
                        cornerShadowSprite = Sprite.load("/corner_shad.spr");
                    } else {
                        cornerShadowSprite = Sprite.load("/cornerflag_shad_night.png");
                    }

                    // The four corners combine x values 0 and 24622 with y values 0 and 32015.
                    // Each result is copied out of the shared screenPos before the next
                    // computeScreenPos call.
                    cornerFlagPositions = new int[4][2];
                    computeScreenPos(0, 0, 0);
                    cornerFlagPositions[0][0] = screenPos[0];
                    cornerFlagPositions[0][1] = screenPos[1];
                    computeScreenPos(0, 32015, 0);
                    cornerFlagPositions[1][0] = screenPos[0];
                    cornerFlagPositions[1][1] = screenPos[1];
                    computeScreenPos(24622, 0, 0);
                    cornerFlagPositions[2][0] = screenPos[0];
                    cornerFlagPositions[2][1] = screenPos[1];
                    computeScreenPos(24622, 32015, 0);
                    cornerFlagPositions[3][0] = screenPos[0];
                    cornerFlagPositions[3][1] = screenPos[1];

                    // Except on stage type 2, sixteen fixed world points are converted once at
                    // load time. Points 0 to 3 pair x values -461 and 25237 with y values -1204
                    // and 33219. Points 4 to 11 put x at -870 or 25646 with y at 5335, 10670,
                    // 21340 or 26675. Points 12 to 15 pair x values 6155 and 18465 with y values
                    // -1408 and 33423.
                    if (GameState.mode != 2) {
                        boomSprite = loadSprite("/boom", gameMode);
                        boomW = boomSprite.getFrameWidth(0);
                        boomH = boomSprite.getFrameHeight(0);
                        boomPositions = new int[16][2];
                        computeScreenPos(-461, -1204, 0);
                        boomPositions[0][0] = screenPos[0];
                        boomPositions[0][1] = screenPos[1];
                        computeScreenPos(-461, 33219, 0);
                        boomPositions[1][0] = screenPos[0];
                        boomPositions[1][1] = screenPos[1];
                        computeScreenPos(25237, -1204, 0);
                        boomPositions[2][0] = screenPos[0];
                        boomPositions[2][1] = screenPos[1];
                        computeScreenPos(25237, 33219, 0);
                        boomPositions[3][0] = screenPos[0];
                        boomPositions[3][1] = screenPos[1];
                        computeScreenPos(-870, 5335, 0);
                        boomPositions[4][0] = screenPos[0];
                        boomPositions[4][1] = screenPos[1];
                        computeScreenPos(-870, 10670, 0);
                        boomPositions[5][0] = screenPos[0];
                        boomPositions[5][1] = screenPos[1];
                        computeScreenPos(-870, 21340, 0);
                        boomPositions[6][0] = screenPos[0];
                        boomPositions[6][1] = screenPos[1];
                        computeScreenPos(-870, 26675, 0);
                        boomPositions[7][0] = screenPos[0];
                        boomPositions[7][1] = screenPos[1];
                        computeScreenPos(25646, 5335, 0);
                        boomPositions[8][0] = screenPos[0];
                        boomPositions[8][1] = screenPos[1];
                        computeScreenPos(25646, 10670, 0);
                        boomPositions[9][0] = screenPos[0];
                        boomPositions[9][1] = screenPos[1];
                        computeScreenPos(25646, 21340, 0);
                        boomPositions[10][0] = screenPos[0];
                        boomPositions[10][1] = screenPos[1];
                        computeScreenPos(25646, 26675, 0);
                        boomPositions[11][0] = screenPos[0];
                        boomPositions[11][1] = screenPos[1];
                        computeScreenPos(6155, -1408, 0);
                        boomPositions[12][0] = screenPos[0];
                        boomPositions[12][1] = screenPos[1];
                        computeScreenPos(18465, -1408, 0);
                        boomPositions[13][0] = screenPos[0];
                        boomPositions[13][1] = screenPos[1];
                        computeScreenPos(6155, 33423, 0);
                        boomPositions[14][0] = screenPos[0];
                        boomPositions[14][1] = screenPos[1];
                        computeScreenPos(18465, 33423, 0);
                        boomPositions[15][0] = screenPos[0];
                        boomPositions[15][1] = screenPos[1];
                        // boomLayer holds one value per position, in the same order as
                        // boomPositions.
                        boomLayer = new int[]{0, 2, 2, 0, 1, 1, 1, 1, 1, 1, 1, 1, 4, 4, 3, 3};
                    }

                    // Stage type 2 gets cones, their data table and the train fence in place of
                    // the booms.
                    if (GameState.mode == 2) {
                        conesSprite = Sprite.load("/cones.spr");
                        conesW = conesSprite.getFrameWidth(0);
                        conesH = conesSprite.getFrameHeight(0);
                        conesData = ResourceLoader.loadInts("/ad23.bin");
                    }

                    if (GameState.mode == 2) {
                        trainFenceSprite = Sprite.load("/train_fence.spr");
                    }

                    // The crowd, advertising and banner setup run after the stage-dependent
                    // sprites above.
                    loadCrowd();
                    loadAdAssets();
                    initBannerData();
                    byte[] result;
                    int glowPaletteSize = ((result = ResourceLoader.loadBytes("/bap_glow_no_alphapal.bin"))[4] & 255) | ((result[5] & 255) << 8);
                    // As for the pointer sprite, the palette count is (file length - 8) / palette
                    // size.
                    int glowPaletteCount = (result.length - 8) / glowPaletteSize;
                    bapGlowSprite = Sprite.loadWithData("/bap_glow_no_alpha.spr", result, 8, glowPaletteSize / 3, glowPaletteCount, true);
                    hasPendingChange = false;
                    initTargets();
                    return;
                }
                case 5 -> {
                    // Device type 4 loads no mud. Otherwise the mud size comes from
                    // packedDimensions straight after the load.
                    if (RenderUtil.gameMode != 4) {
                        mudPixels = Sprite.loadPixels("/mud.png", true);
                        mudWidth = Sprite.packedDimensions & 0xfff;
                        mudHeight = Sprite.packedDimensions >> 12 & 0xfff;
                        mudData = ResourceLoader.loadInts("/ad16.bin");
                    }

                    // Stage type 2 skips the advertising boards, so their width stays at its
                    // previous value.
                    if (GameState.mode != 2) {
                        sideAdboardsSprite = loadSprite("/adboards", gameMode);
                        adBoardsSprite = loadSprite("/ad_boards", gameMode);
                        adBoardsW = adBoardsSprite.getFrameWidth(0);
                        botAdsSprite = Sprite.load("/bot_ads.spr");
                    }

                    blinkDelay = 40;

                    // Mode 1 uses the track images without a wall. Stage type 2 loads only the
                    // bottom track.
                    if (GameState.mode != 2) {
                        if (mode == 1) {
                            trackGrassSprite = loadSprite("/track_grass_no_wall", gameMode);
                            botTrackSprite = loadSprite("/bot_track2", gameMode);
                        } else {
                            trackGrassSprite = loadSprite("/track_grass", gameMode);
                            botTrackSprite = loadSprite("/bot_track", gameMode);
                        }
                    } else {
                        botTrackSprite = loadSprite("/bot_track", gameMode);
                    }

                    // The top wall, wall, crowd, steps and fence are loaded only when mode is not
                    // 1 and the stage type is not 2.
                    if (mode != 1 && GameState.mode != 2) {
                        topWallSprite = loadSprite("/top_wall", gameMode);
                    }

                    if (mode != 1 && GameState.mode != 2) {
                        pauseSprite = loadSprite("/wall", gameMode);
                    }

                    if (mode != 1 && GameState.mode != 2) {
                        outerStairSprite = loadFadeSprite(9, "/crowd.spr", 2, loadPalette("/crowd", gameMode));
                        stepsSprite = loadSprite("/steps", gameMode);
                        steps3Sprite = loadFadeSprite(9, "/steps3.spr", 2, loadPalette("/steps3", gameMode));
                        fenceSprite = loadSprite("/fence", gameMode);
                        standBounds = ResourceLoader.loadInts("/ad17.bin");
                    }

                    initSpawnTable();

                    if (GameState.mode != 2) {
                        benchSprite = loadSprite("/bench", gameMode);
                    }

                    if (GameState.mode != 2) {
                        curveTrackSprite = loadSprite("/curve_track", gameMode);
                    }

                    // The stadium corner is loaded only in mode 0 and outside stage type 2.
                    if (mode == 0 && GameState.mode != 2) {
                        stadiumCornerSprite = loadFadeSprite(9, "/stad_corner.spr", 2, loadPalette("/stad_corner", gameMode));
                    }

                    initShadow();
                    return;
                }
                case 6 -> {
                    glovesSprite = Sprite.load("/gloves.png");
                    glovesY = 84;

                    // 84 is halved to 42 at colour depth 12.
                    if (GameMain.frameRate == 12) {
                        glovesY /= 2;
                    }

                    // On stage type 2, the camera is placed so that the aim point sits in the
                    // middle of the screen. If the point lands at screen position (500, 400) on a
                    // 320 × 240 screen, the camera becomes (340, 280).
                    if (GameState.mode == 2) {
                        aimX = 12311;
                        aimY = 16007;
                        computeScreenPos(aimX, aimY, 0);
                        cameraX = screenPos[0] - (screenWidth >> 1);
                        cameraY = screenPos[1] - (screenHeight >> 1);
                    }

                    detailLevel = GameMain.frameRate;
                    // Uses integer steps. A width of 320 gives 320000 / 350 = 914, then 91. A
                    // width of 240 gives 685, then 68.
                    pixelsPerMeter = screenWidth * 1000 / 350 / 10;
                    // The camera limits are plus and minus a tenth of the screen width: ±32 for
                    // 320 and ±24 for 240.
                    minCamX = -(screenWidth / 10);
                    maxCamX = screenWidth / 10;
                    animationTable = new int[]{32911, -896, 10240, 16007, 16007, 0};
                    initStateNames();
                    initTables();
                    // resetView runs after the tables are built, and frameCount then restarts at
                    // 0.
                    resetView();
                    debugMode = true;
                    frameCount = 0;
                }
                default -> {
                }
            }
            // This return is reached by index 6, by index 2 on device type 4, and by any index
            // outside 0 to 6.
            return;

        } catch (Exception ignored) {
            // Any exception in the main switch abandons the rest of that index's loads. Fields
            // already assigned keep their new values, and the flag is raised for the caller.
            GameMain.stopRequest = 1;
            return;
        }
    }

/*
 * Keeps static references to loaded sprites, caches, draw targets, text holders and lookup arrays,
 * and offers one routine, releaseResources, that nulls them so the garbage collector can reclaim
 * them. Most references are dropped unconditionally. Some survive depending on shared state read
 * elsewhere: GameState.inMatch, GameState.mode, GameState.overlayShown, GameMain.exitRequested
 * and GameMain.pendingReset, and this class's own mode. Every clear runs inside one try block, so
 * the first exception stops the sequence, leaves the remaining fields still set, and sets
 * GameMain.stopRequest to 1.
 */
    public static void releaseResources() {
        try {
            // colorLut is kept while a match is in progress and released only when
            // GameState.inMatch is false.
            if (!GameState.inMatch) {
                colorLut = null;
            }
            mapGraphics = null;
            mapImage = null;
            overlaySheet = null;
            overlayCells = null;
            grassSprite = null;
            tileStartX = null;
            tileSlopes = null;
            tileBits = null;
            tileShiftFlags = null;
            gradientColors = null;
            crowdPixelData = null;
            floodlightGlow = null;
            pitchsideShadow = null;
            playerSprites = null;
            legSprites = null;
            shadowSprite = null;
            managerSprite = null;
            refereeSprite = null;
            refCardSprite = null;
            pitchDeltaX = null;
            pitchDeltaY = null;
            elementPositions = null;
            elementIndexMap = null;
            drawOrder = null;
            elementDepths = null;
            drawnFlags = null;
            cornerFlagSprite = null;
            cornerShadowSprite = null;
            cornerFlagPositions = null;
            boomSprite = null;
            boomPositions = null;
            conesSprite = null;
            trainFenceSprite = null;
            skidmarkSprite = null;
            skidmarkData = null;
            // In GameState.mode 4, mudPixels and mudData keep their references. In every other
            // mode both are dropped.
            if (GameState.mode != 4) {
                mudPixels = null;
                mudData = null;
            }
            netSprite = null;
            pointersSprite = null;
            offsideSprite = null;
            pointTable = null;
            formationSprites = null;
            formationCells = null;
            clockText = null;
            digitText = null;
            timerText = null;
            centisecondText = null;
            countText = null;
            stopwatchSprite = null;
            scoreSprite = null;
            playerNameSprite = null;
            homeColorSprite = null;
            awayColorSprite = null;
            cardsSprite = null;
            playerBarSprite = null;
            playerBarBapSprite = null;
            hudBapSprite = null;
            quickplaySprite = null;
            goalLetters = null;
            goalLetterFiles = null;
            layerOffsets = null;
            penScoresSprite = null;
            dotsPixels = null;
            boxIcons = null;
            messageText = null;
            textLayout = null;
            ballImage = null;
            bounceSpot = null;
            ballSprites = null;
            crowdFlagSprite = null;
            crowdEntries = null;
            adPanelSprite = null;
            figureSlots = null;
            figureFrames = null;
            sidelinePositions = null;
            figureMirrored = null;
            bannerSprites = null;
            bannerData = null;
            sideAdboardsSprite = null;
            adBoardsSprite = null;
            botAdsSprite = null;
            trackGrassSprite = null;
            botTrackSprite = null;
            // The next three guards all test mode != 1. With mode 1 the replay, pause and
            // advertising sprites plus standBounds survive a release. With the default mode 0 or
            // any other value they are cleared.
            if (mode != 1) {
                topWallSprite = null;
            }
            if (mode != 1) {
                pauseSprite = null;
            }
            if (mode != 1) {
                outerStairSprite = null;
                stepsSprite = null;
                steps3Sprite = null;
                fenceSprite = null;
                standBounds = null;
            }
            shadowGradient = null;
            shadowStrips = null;
            pitchShadowPixels = null;
            shadowBuffer = null;
            netShadowSprite = null;
            curveTrackSprite = null;
            // stadiumCornerSprite is released only when mode is exactly 0, so mode 1 and any other
            // value keep it.
            if (mode == 0) {
                stadiumCornerSprite = null;
            }
            crowdSprite = null;
            sidelinePeople = null;
            // clearSprites runs between the plain nulling steps. If it throws, the catch below
            // takes over and every field cleared after this line stays referenced.
            clearSprites();
            passMarkersSprite = null;
            if (!GameState.inMatch) {
                replayIconsSprite = null;
                replayButtonSprite = null;
            }
            if (GameState.mode != 4) {
                trophySprite = null;
                winnersBoardSprite = null;
                podiumSprite = null;
            }
            setpieceSprite = null;
            // Only the elements are cleared, and the formationSprites array object itself is kept.
            // The loop writes indexes 0 to 17, so an array shorter than 18 throws out of bounds
            // into the catch, and every later field stays set.
            if (lineSprites != null) {
                for (int i = 0; i < 18; i++) {
                    lineSprites[i] = null;
                }
            }
            targetSprite = null;
            glowStarSprite = null;
            aimDot = null;
            channelActive = null;
            channelDeltaX = null;
            channelDeltaY = null;
            channelX = null;
            channelY = null;
            channelLengths = null;
            channelTicks = null;
            channelPhase = null;
            channelStep = null;
            channelIncrements = null;
            shootoutBallSprite = null;
            shootoutGoalSprite = null;
            shootoutAdBoardsSprite = null;
            shootoutLinesSprite = null;
            keeperShadowSprite = null;
            shooterShadowSprite = null;
            glovesSprite = null;
            bapGlowSprite = null;
            crowdImage = null;
            // The wind arrow and wind sprite stay loaded while GameState.overlayShown is true.
            if (!GameState.overlayShown) {
                keeperSprite = null;
                shooterSprite = null;
            }
            shadowPixels = null;
            crowdGraphics = null;
            // stateText and stateNames are dropped only when the platform reports shutting down or
            // restarting, so they persist across ordinary releases.
            if (GameMain.exitRequested || GameMain.pendingReset) {
                stateText = null;
                stateNames = null;
            }
        } catch (Exception e) {
            GameMain.stopRequest = 1;
        }
    }

/*
 * Runs once per frame to move the match camera and build the sorted list of things to draw,
 * keeping all of its state in static fields that other classes read and write directly. update()
 * first picks a camera mode (cameraMode) from GameState.phase and subPhase, turns that mode into
 * a world-space aim point and projects it into screenPos through computeScreenPos. It then eases
 * cameraX/cameraY toward that point, clamps them to the scrollable area, projects players, ball,
 * markers and props into elementPositions/elementDepths, culls them into elementIndexMap and
 * depth-sorts them into drawOrder. After that it ticks the background animations: ad boards,
 * crowd, fade, scroll phase, score channels and particles. In replay mode it also steps through
 * activeSegment and finishes with updateReplay().
 */

    /**
     * Advances the camera and scene by one frame; the live-camera part is skipped while dirtyFlag
     * is set, and the timers, particles and replay stepping after it still run.
     */
    public static void update()
    {
        // Returns before anything advances, so even cycleCounter and the fade are frozen in this
        // game state.
        if (GameMain.gameState == 7)
            return;
        if(!dirtyFlag)
        {
            int i;
            // flashTimer rises only on even frames, so the flash ends after 7 such frames, about
            // 14 frames in all.
            if(netWobbling)
            {
                if(frameCount % 2 == 0 && ++flashTimer >= 7)
                {
                    netWobbling = false;
                    flashTimer = 0;
                }
            }
            
            // i is the ball's horizontal change since last frame; Ball.ballState[9] is only updated
            // when x or y actually changed.
            i = Ball.ballState[0] - prevBallX;
            if(Ball.ballState[1] - prevBallY != 0 || i != 0)
            {
                // At Ball.ballState[2] >= 50 a random 0..7 is drawn, and the loop redraws until it
                // differs from last frame's value, so it changes on every moving frame.
                if(Ball.ballState[2] >= 50)
                {
                    // pick a new random facing that differs from the previous one
                    int random;
                    do
                    {
                        random = MathUtil.nextRandom();
                        int facing = random & 7;
                        Ball.ballState[9] = MathUtil.abs(facing);
                    } while(prevDir == Ball.ballState[9]);
                } else
                {
                    // Thresholds scale inversely with frame rate; at frameRate 20 they are 256 and
                    // 128, so the turn size stays consistent in real time.
                    int fastThreshold = (int)(5120.0 / GameMain.frameRate);
                    int slowThreshold = (int)(2560.0 / GameMain.frameRate);

                    int distance;
                    // During live play, with bits 0x4 and 0x8 of state[6] clear, the value comes
                    // from entry 23 of the player encoded in state[10] (low bit team, rest index;
                    // 7 means team 1, player 3). Below 180 it maps to the smallest band, 180..256
                    // to the middle band and above 256 to the largest.
                    if(!GameState.isStoppage() && (Ball.ballState[6] & 0xc) == 0)
                    {
                        int carrier = Ball.ballState[10];
                        int carrierStat;
                        if((carrierStat = Ball.players[carrier & 1][carrier >> 1][23]) < 180)
                            distance = slowThreshold >> 1;
                        else if(carrierStat <= 256)
                            distance = slowThreshold + 1;
                        else
                            distance = fastThreshold + 1;
                    } else
                    {
                        // Otherwise the ball's speed vector magnitude from state[3..5] is used.
                        distance = MathUtil.sqrt(Ball.ballState[3] * Ball.ballState[3] + Ball.ballState[4] * Ball.ballState[4] + Ball.ballState[5] * Ball.ballState[5]);
                    }

                    // the further the ball moves, the larger the turn
                    if(distance > fastThreshold)
                        Ball.ballState[9] = Ball.ballState[9] + 3 & 7;
                    else
                    if(distance > slowThreshold)
                        Ball.ballState[9] = Ball.ballState[9] + 2 & 7;
                    else
                        Ball.ballState[9] = Ball.ballState[9] + 1 & 7;
                }
            }
            
            // Stored only after the turn logic, so the next frame compares against this frame's
            // values.
            prevBallX = Ball.ballState[0];
            prevBallY = Ball.ballState[1];
            prevDir = Ball.ballState[9];
            // Counts down every frame; no lower bound.
            actionCooldown--;
            // Per-frame defaults that the state switch below may override for this frame only.
            isCentred = false;
            moveSpeed = 7;
            steppedMove = false;
            // Chooses the camera mode and its inputs: aimX/aimY for mode 3, targetPosition for
            // modes 2 and 12, and whether to clamp. States not listed keep last frame's mode.
            switch(GameState.phase)
            {
                case 1: // '\001'
                    switch(GameState.subPhase)
                    {
                        case 1: // '\001'
                            // Assigning only on entry keeps the current target and clamp setting
                            // while the mode persists.
                            if(cameraMode != 2)
                            {
                                cameraMode = 2;
                                targetPosition = Ball.players[0][0];
                                clampTarget = false;
                            }
                            break;

                        case 2: // '\002'
                            // Restart side 2 falls back to following the ball even though aimX was
                            // already set.
                            if(GameState.restartFlag == 0)
                            {
                                cameraMode = 3;
                                aimX = 12311;

                                switch(GameState.restartSide)
                                {
                                    case 0: // '\0'
                                        aimY = 8003;
                                        break;

                                    case 1: // '\001'
                                        aimY = 24009;
                                        break;

                                    case 2: // '\002'
                                        cameraMode = 0;
                                        break;
                                }
                                break;
                            }
                            cameraMode = 0;
                            break;

                        case 3: // '\003'
                        case 4: // '\004'
                            cameraMode = 0;
                            break;

                        case 5: // '\005'
                            // GameState.mode 5 follows the selected player with the mode-12
                            // offset; other modes use the fixed target point.
                            if(GameState.mode == 5)
                            {
                                cameraMode = 12;
                                targetPosition = Ball.players[0][GameState.selectedPlayer];
                            } else
                            {
                                cameraMode = 3;
                                aimX = GameState.targetX;
                                aimY = GameState.targetY;
                            }
                            break;

                        case 8: // '\b'
                            if(cameraMode != 12)
                            {
                                cameraMode = 12;
                                targetPosition = Ball.players[GameState.focusTeam][GameState.focusPlayer];
                                clampTarget = true;
                            }
                            break;

                        case 6: // '\006'
                        case 7: // '\007'
                        case 9: // '\t'
                        case 10: // '\n'
                        case 12: // '\f'
                        case 13: // '\r'
                        case 14: // '\016'
                        case 15: // '\017'
                        case 16: // '\020'
                        case 17: // '\021'
                        case 18: // '\022'
                        case 19: // '\023'
                        case 21: // '\025'
                        case 22: // '\026'
                        case 23: // '\027'
                        default:
                            break;

                        case 11: // '\013'
                            // Starts the scripted sequence at mode 7 only if it is not already
                            // running, so repeating this subPhase does not restart it.
                            // snapToTarget makes the first frame jump.
                            if(cameraMode != 5 && cameraMode != 6 && cameraMode != 7 && cameraMode != 8 && cameraMode != 9)
                            {
                                aimX = animationTable[2];
                                if(GameState.controlledTeam() == 0)
                                    aimY = animationTable[1];
                                else
                                    aimY = animationTable[0];
                                isCentred = false;
                                moveSpeed = 4;
                                cameraMode = 7;
                                snapToTarget = true;
                                clampTarget = false;
                            }
                            break;

                        case 20: // '\024'
                            cameraMode = 0;
                            clampTarget = true;
                            break;
                    }
                    break;

                case 2: // '\002'
                    // In GameState.mode 2, stoppages and loose balls follow the ball with
                    // clamping. Otherwise it follows the nearest player and falls back to the
                    // ball if none is found; clampTarget keeps its previous value on that path.
                    if(GameState.mode == 2)
                    {
                        if(GameState.isStoppage() || Ball.isAirborne() || Ball.isOutOfPlay())
                        {
                            cameraMode = 0;
                            clampTarget = true;
                        } else
                        {
                            cameraMode = 2;
                            if((targetPosition = Ball.findNearestPlayer()) == null)
                                cameraMode = 0;
                        }
                        break;
                    }
                    // In other types, mode 1 is used only for airborne or out-of-play balls during
                    // live play; every other case follows the ball.
                    clampTarget = true;
                    if(GameState.isStoppage() || Ball.isAirborne() || Ball.isOutOfPlay())
                    {
                        if(!GameState.isStoppage())
                            cameraMode = 1;
                        else
                            cameraMode = 0;
                    } else
                    {
                        cameraMode = 0;
                    }
                    break;

                case 3: // '\003'
                    // Only these events change the aim; otherwise last frame's mode and aim carry
                    // over.
                    if(GameState.event == 9 || GameState.event == 1 && GameState.eventArg == 31)
                    {
                        cameraMode = 3;
                        aimX = GameState.targetX;
                        aimY = GameState.targetY;
                    }
                    break;

                case 4: // '\004'
                default:
                    cameraMode = 0;
                    break;

                case 5: // '\005'
                    // An active player whose entry 28 equals 11 is tracked directly; otherwise the
                    // receiver is tracked when the active team has possession state 2 and is not
                    // user controlled.
                    if(GameState.activePlayer != null && GameState.activePlayer[28] == 11)
                    {
                        cameraMode = 2;
                        targetPosition = GameState.activePlayer;
                    } else
                    if(Ball.possessionState(GameState.turnSide) == 2 && !GameState.players[GameState.turnSide].isUserControlled)
                    {
                        cameraMode = 2;
                        if((targetPosition = Ball.findReceiver(GameState.activePlayer)) == null)
                            cameraMode = 0;
                    } else
                    {
                        cameraMode = 0;
                    }
                    break;

                case 6: // '\006'
                case 9: // '\t'
                    // Without possession state 2 the mode is left untouched from the previous
                    // frame.
                    if(Ball.possessionState(GameState.turnSide) == 2)
                    {
                        // Waits for actionCooldown to expire; a pending team action takes priority
                        // over the target point.
                        if(GameState.subPhase == 27 && actionCooldown <= 0)
                        {
                            if (GameState.players[GameState.turnSide].pendingAction != 0)
                                cameraMode = 13;
                            else if(GameState.targetPoint != null)
                                cameraMode = 10;
                        } else
                        if(GameState.subPhase == 25)
                        {
                            cameraMode = 3;
                            aimX = GameState.targetX;
                            aimY = GameState.targetY;
                            // Snaps and starts a 24-frame cooldown only when the target's x
                            // differs from lastTarget's (or there is none), so an unchanged target
                            // does not retrigger it.
                            if(GameState.lastTarget == null || GameState.lastTarget[0] != GameState.targetX)
                            {
                                snapToTarget = true;
                                actionCooldown = 24;
                            }
                        } else
                        if(GameState.subPhase == 28 || GameState.subPhase == 18 || GameState.subPhase == 19)
                        {
                            cameraMode = 2;
                            targetPosition = GameState.activePlayer;
                        } else
                        if(GameState.subPhase == 26 || GameState.subPhase == 17)
                        {
                            if(GameState.players[GameState.turnSide].pendingAction != 0)
                                cameraMode = 13;
                            else
                            {
                                cameraMode = 2;
                                if((targetPosition = Ball.findReceiver(GameState.activePlayer)) == null)
                                    cameraMode = 0;
                            }
                        } else
                        {
                            cameraMode = 0;
                        }
                    }
                    break;

                case 7: // '\007'
                case 16: // '\020'
                    if(cameraMode != 11)
                        cameraMode = 11;
                    break;

                case 8: // '\b'
                    // Frame 1 jumps to a fixed point; frames 2..22 keep that aim, and only after
                    // frame 22 does the player logic run.
                    if(frameCount == 1)
                    {
                        cameraMode = 3;
                        snapToTarget = true;
                        aimX = 12311;
                        aimY = 16007;
                    } else
                    if(frameCount > 22)
                    {
                        if(GameState.activePlayer != null && (GameState.subPhase == 12 || GameState.subPhase == 13))
                        {
                            if(GameState.activePlayer[28] == 12)
                            {
                                if(GameState.targetPoint != null)
                                    if(GameState.players[GameState.turnSide].pendingAction != 0)
                                        cameraMode = 13;
                                    else
                                        cameraMode = 10;
                            } else
                            if(GameState.waitCount == 0 && GameState.targetPoint != null)
                            {
                                cameraMode = 2;
                                targetPosition = GameState.activePlayer;
                            }
                        } else
                        {
                            cameraMode = 0;
                        }
                    }
                    break;

                case 19: // '\023'
                    // Aims 1792 units left of the controlled team's first player and clears bit
                    // 0x20 of Ball.ballState[6], which disables the look-ahead offset applied after
                    // projection.
                    int team = GameState.controlledTeam();
                    cameraMode = 3;
                    aimX = Ball.players[team][0][0] - 1792;
                    aimY = 16007;
                    clampTarget = false;
                    Ball.ballState[6] &= 0xffffffdf;
                    break;

                // Every subPhase here snaps; 48 tracks focusPoint, 49 keeps the previous aim, and
                // 53 reverts to following the ball.
                case 18: // '\022'
                    cameraMode = 3;
                    snapToTarget = true;
                    switch(GameState.subPhase)
                    {
                        default:
                            aimX = 0;
                            aimY = 16007;
                            clampTarget = false;
                            break;

                        case 48: // '0'
                            cameraMode = 2;
                            targetPosition = GameState.focusPoint;
                            break;

                        case 49: // '1'
                            break;

                        case 53: // '5'
                            cameraMode = 0;
                            break;
                    }
                    break;
            }

            // Turns the mode into an aim point; modes 3, 4 and 11 leave aimX/aimY as already set.
            switch(cameraMode)
            {
                case 0:
                    // Outside the y range -768..32783 (exclusive) the aim is not updated and the
                    // previous aim is kept.
                    if(Ball.ballState[1] > -768 && Ball.ballState[1] < 32783)
                    {
                        aimX = Ball.ballState[0];

                        aimY = Ball.ballState[1];
                        // Raises the aim by the ball's height, e.g. height 1000 moves aimY up by
                        // 58.
                        aimY += (Ball.ballState[2] * pitchScale) >> 16;
                    }
                    break;

                case 1:
                    // The controlled player is preferred when they are the holder, then any
                    // holder, and the ball otherwise; each aim is lifted by the ball height.
                    if(Ball.hasHolder() && Ball.holder != null && GameState.players[GameState.turnSide].target != null && Ball.holder == GameState.players[GameState.turnSide].target)
                    {
                        aimX = GameState.players[GameState.turnSide].target[0];

                        aimY = GameState.players[GameState.turnSide].target[1];
                        aimY += (Ball.ballState[2] * pitchScale) >> 16;
                    } else
                    if(Ball.holder != null && Ball.hasHolder())
                    {
                        aimX = Ball.holder[0];

                        aimY = Ball.holder[1];
                        aimY += (Ball.ballState[2] * pitchScale) >> 16;
                    } else
                    if(Ball.ballState[1] > -768 && Ball.ballState[1] < 32783)
                    {
                        aimX = Ball.ballState[0];

                        aimY = Ball.ballState[1];
                        aimY += (Ball.ballState[2] * pitchScale) >> 16;
                    }
                    break;

                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                    // On the frame snapToTarget is set the sequence only jumps; it is cleared
                    // later in this frame, so stepping starts next frame. Modes 5, 6 and 9 keep
                    // the aim they already have.
                    if(!snapToTarget)
                    {
                        switch(cameraMode)
                        {
                            case 7: // '\007'
                                    aimX = animationTable[2];
                                    if(GameState.controlledTeam() == 0)
                                        aimY = animationTable[1];
                                    else
                                        aimY = animationTable[0];
                                    moveSpeed = 4;
                                    break;

                            case 8: // '\b'
                                // Mode 8 sets isCentred, so the vertical camera position below is
                                // derived from aimX rather than the projected y.
                                aimX = -baseOffset;
                                isCentred = true;
                                aimY = animationTable[4];
                                moveSpeed = 5;
                                break;
                        }

                        // Reaching the target advances 5→6→…→9; at 9 debugMode is set instead, and
                        // the changed mode makes the fixed-step move replan next frame.
                        steppedMove = true;
                        if(isAtTarget())
                        {
                            if(cameraMode == 9)
                                debugMode = true;
                            else
                                cameraMode++;
                        }
                    }
                    break;

                case 2:
                    // targetPosition must be non-null here; the finder paths above drop to mode 0
                    // when they return null.
                    aimX = targetPosition[0];
                    aimY = targetPosition[1];
                    isCentred = false;
                    break;

                case 3:
                case 4:
                default:
                    break;

                case 10:
                    aimX = GameState.targetPoint[0];
                    aimY = GameState.targetPoint[1];
                    break;

                case 12:
                    // Follows the target offset 768 world units toward lower x.
                    aimX = targetPosition[0] - 768;
                    aimY = targetPosition[1];
                    isCentred = false;
                    break;

                case 13:
                    aimX = GameState.players[GameState.turnSide].markerX;
                    aimY = GameState.players[GameState.turnSide].markerY;
                    break;
            }

            // The rectangle depends on orientation: nonzero allows x 3072..24622 and y 1024..30991,
            // zero allows x 5632..21806 and y 512..31503.
            if(clampTarget)
                if(Config.orientation != 0)
                {
                    if(aimX < 3072)
                        aimX = 3072;
                    if(aimX > 24622)
                        aimX = 24622;
                    if(aimY < 1024)
                        aimY = 1024;
                    if(aimY > 30991)
                        aimY = 30991;
                } else
                {
                    if(aimX < 5632)
                        aimX = 5632;
                    if(aimX > 21806)
                        aimX = 21806;
                    if(aimY < 512)
                        aimY = 512;
                    if(aimY > 31503)
                        aimY = 31503;
                }
            
            // Projects the ground-level aim; screenPos now holds the un-scrolled screen point.
            computeScreenPos(aimX, aimY, 0);
            // Look-ahead when following a holder with bit 0x20 set: holder entry 22 strictly
            // inside 65..191 is midRange, outside 64..192 is outRange, and exactly 64 or 192 is
            // neither. The attack direction picks the shift sign and updateState code; e.g. 128
            // with direction 1 gives code 0 and shifts left by pixelsPerMeter.
            if((cameraMode == 1 || cameraMode == 2) && (Ball.ballState[6] & 0x20) != 0 && Ball.holder != null && Ball.possessionState(GameState.turnSide) == 2)
            {
                int midRange = 0;
                int outRange = 0;
                i = Ball.holder[22];
                if(i <= 192 && i >= 64)
                {
                    if(i < 192 && i > 64)
                        midRange = 1;
                } else
                {
                    outRange = 1;
                }
                if(Ball.attackDirection(GameState.turnSide) == 1)
                {
                    if(midRange != 0)
                    {
                        updateState(0);
                        screenPos[0] -= pixelsPerMeter;
                    } else
                    if(outRange != 0)
                    {
                        updateState(1);
                        screenPos[0] -= minCamX;
                    } else
                    {
                        updateState(4);
                    }
                } else
                if(midRange != 0)
                {
                    updateState(1);
                    screenPos[0] += minCamX;
                } else
                if(outRange != 0)
                {
                    updateState(0);
                    screenPos[0] += pixelsPerMeter;
                } else
                {
                    updateState(4);
                }
            } else
            if((Ball.ballState[6] & 0x20) != 0 && Ball.possessionState(GameState.turnSide) == 0 && Ball.holder != null)
            {
                i = Ball.holder[22];
                if(i <= 192 && i >= 64)
                {
                    if(i < 192 && i > 64)
                    {
                        updateState(3);
                        screenPos[0] -= maxCamX;
                    } else
                    {
                        updateState(5);
                    }
                } else
                {
                    updateState(2);
                    screenPos[0] += maxCamX;
                }
            } else
            {
                updateState(6);
            }

            // The camera is the view's top-left, so half the view is subtracted to centre the
            // point.
            cameraX = screenPos[0] - (screenWidth >> 1);
            if(!isCentred)
                cameraY = screenPos[1] - (viewHeight >> 1);
            else
                cameraY = aimX - (viewHeight >> 1);

            // A snap places the camera exactly and is consumed here, so it lasts one frame.
            if(!snapToTarget)
            {
                int dx = cameraX - lastDrawX;
                int dy = cameraY - lastDrawY;

                if(!steppedMove)
                {
                    // smooth follow in 8.8 fixed point
                    int dxLimit = dx << 8;
                    int dyLimit = dy << 8;

                    // Ball flags choose the divisor: 6 if the target is unchanged, else 4; one
                    // exact state 9/sub 27/timer 25 frame uses 20 for a slower move, and 6
                    // otherwise.
                    if((Ball.ballState[6] & 4) != 0 && (Ball.ballState[6] & 0x100) == 0 || (Ball.ballState[6] & 0x10) != 0 | (Ball.ballState[6] & 8) != 0)
                    {
                        if(GameState.lastTarget != null && GameState.lastTarget[0] == GameState.targetX)
                            followDivisor = 6;
                        else
                            followDivisor = 4;
                    } else
                    {
                        if(GameState.phase == 9 && GameState.subPhase == 27 && GameState.stateTimer == 25)
                            followDivisor = 20;
                        else
                            followDivisor = 6;
                    }

                    // Halving at 12 fps makes each frame cover twice the fraction, keeping the
                    // pace similar to the higher rate.
                    if(GameMain.frameRate == 12)
                        followDivisor /= 2;
                    int stepX = dxLimit / followDivisor;
                    int stepY = dyLimit / followDivisor;
                    // Below detailLevel the step shrinks proportionally, e.g. currentSpeed 2 of 4
                    // gives factor 128/256, half the step.
                    if(currentSpeed < detailLevel)
                    {
                        stepX = stepX * ((currentSpeed << 8) / detailLevel) >> 8;
                        stepY = stepY * ((currentSpeed << 8) / detailLevel) >> 8;
                    }
                    // The cap is moveSpeed * 16 pixels per frame (112 by default), compared in
                    // 8.8; -moveSpeed << 8 applies the minus first.
                    moveSpeed <<= 4;
                    if(stepX > moveSpeed << 8)
                        stepX = moveSpeed << 8;
                    if(stepY > moveSpeed << 8)
                        stepY = moveSpeed << 8;
                    if(stepX < -moveSpeed << 8)
                        stepX = -moveSpeed << 8;
                    if(stepY < -moveSpeed << 8)
                        stepY = -moveSpeed << 8;

                    // >> 8 floors, so a step of -300 moves -2 pixels while +300 moves +1.
                    cameraX = lastDrawX + (stepX >> 8);
                    cameraY = lastDrawY + (stepY >> 8);

                    // Stored before the clamps below, so the next frame eases from this unclamped
                    // value.
                    lastDrawX = cameraX;
                    lastDrawY = cameraY;
                } else
                {
                    // fixed-step move towards the target, recomputed when the state changes
                    if(moveLastState != cameraMode)
                    {
                        int len = MathUtil.sqrt((dx * dx) + (dy * dy));
                        if(len > moveSpeed)
                        {
                            dx /= len / moveSpeed;
                            dy /= len / moveSpeed;
                        }

                        moveDeltaX = dx;
                        moveDeltaY = dy;
                        moveStartX = lastDrawX;
                        moveStartY = lastDrawY;
                        moveStep = 0;
                        moveSteps = len / moveSpeed;
                        moveLastState = cameraMode;
                    }
                    // Rebuilt from the saved start on each step, so integer rounding does not
                    // accumulate; the move ends when isAtTarget advances the mode.
                    cameraX = moveStartX + (moveDeltaX * moveStep);
                    cameraY = moveStartY + (moveDeltaY * moveStep);

                    moveStep++;
                    lastDrawX = cameraX;
                    lastDrawY = cameraY;
                }
            } else
            {
                snapToTarget = false;
                lastDrawX = cameraX;
                lastDrawY = cameraY;
            }
            // Keeps the view inside the scroll area: x in 0..1776-screenWidth (0..1536 for width
            // 240), y in -(overlayRowCount<<4)..496-viewHeight.
            if(cameraX < 0)
                cameraX = 0;
            if(cameraX > 1776 - screenWidth)
                cameraX = 1776 - screenWidth;
            if(cameraY < -overlayRowCount << 4)
                cameraY = -overlayRowCount << 4;
            int maxY = 496 - viewHeight;
            if(cameraY > maxY)
                cameraY = maxY;
            // During state 1/sub 11 the player and ball slots are not rebuilt and keep their
            // previous contents.
            if(GameState.phase != 1 || GameState.subPhase != 11)
            {
                // Markers start hidden and are filled only when a matching player is found; the
                // ground slots 22..43 are pushed far away unless a raised player refills them.
                elementPositions[46][0] = hiddenMarker;
                elementPositions[47][0] = hiddenMarker;
                elementPositions[48][0] = hiddenMarker;
                elementPositions[49][0] = hiddenMarker;
                for(int idx = 0; idx < 22; idx++)
                {
                    elementPositions[idx + 22][0] = -999;
                    elementPositions[idx + 22][1] = -999;
                }

                for(int idx = 0; idx < 2; idx++)
                {
                    for(int col = 0; col < 11; col++)
                    {
                        int player[] = Ball.players[idx][col];
                        // Players with entry 49 equal to 2 are skipped unless entry 28 is 75.
                        if(player[49] != 2 || player[28] == 75)
                        {
                            // Drawn at its height but sorted by ground y, so a jumping player
                            // keeps their place in the depth order.
                            computeScreenPos(player[0], player[1], player[2]);
                            elementPositions[idx * 11 + col][0] = screenPos[0];
                            elementPositions[idx * 11 + col][1] = screenPos[1];
                            computeScreenPos(player[0], player[1], 0);
                            elementDepths[idx * 11 + col] = screenPos[1];
                            // Only raised players get a separate ground point in slot 22 + index.
                            if(player[2] > 0)
                            {
                                computeScreenPos(player[0], player[1], 0);
                                elementPositions[22 + idx * 11 + col][0] = screenPos[0];
                                elementPositions[22 + idx * 11 + col][1] = screenPos[1];
                                elementDepths[22 + idx * 11 + col] = screenPos[1];
                            }
                            // For the controlled side, marker 46 goes to the controlled player (or
                            // the first player in states 17 and 10, or the active player in state
                            // 9). Markers 47/48 go to players whose entry 9 matches
                            // the controlled team's target[32]/[33].
                            if(idx == GameState.controlledTeam())
                            {
                                if(player == GameState.players[GameState.controlledTeam()].target || ((GameState.phase == 17) || (GameState.phase == 10)) && col == 0 || player == GameState.activePlayer && GameState.phase == 9)
                                {
                                    computeScreenPos(player[0], player[1], player[2]);
                                    elementPositions[46][0] = screenPos[0];
                                    elementPositions[46][1] = screenPos[1];
                                    elementDepths[46] = screenPos[1];
                                } else
                                if(GameState.players[GameState.controlledTeam()].target != null)
                                    if(player[9] == GameState.players[GameState.controlledTeam()].target[32])
                                    {
                                        computeScreenPos(player[0], player[1], player[2]);
                                        elementPositions[47][0] = screenPos[0];
                                        elementPositions[47][1] = screenPos[1];
                                        elementDepths[47] = screenPos[1];
                                    } else
                                    if(player[9] == GameState.players[GameState.controlledTeam()].target[33])
                                    {
                                        computeScreenPos(player[0], player[1], player[2]);
                                        elementPositions[48][0] = screenPos[0];
                                        elementPositions[48][1] = screenPos[1];
                                        elementDepths[48] = screenPos[1];
                                    }
                                // Marker 49 highlights the overlay's selected index when it is
                                // neither linked player; highlightKind records how it relates to
                                // the controlled player.
                                if(RenderUtil.gameMode == 1 && RenderUtil.matchType == 2 && GameState.players[GameState.controlledTeam()].target != null && col == RenderUtil.selectedIndex)
                                {
                                    if(col != GameState.players[GameState.controlledTeam()].target[32] && col != GameState.players[GameState.controlledTeam()].target[33])
                                    {
                                        computeScreenPos(player[0], player[1], player[2]);
                                        elementPositions[49][0] = screenPos[0];
                                        elementPositions[49][1] = screenPos[1];
                                        elementDepths[49] = screenPos[1];
                                        if(col == GameState.players[GameState.controlledTeam()].target[33])
                                            highlightKind = 2;
                                        else
                                        if(col == GameState.players[GameState.controlledTeam()].target[32])
                                            highlightKind = 3;
                                        else
                                        if(col == GameState.players[GameState.controlledTeam()].target[9])
                                            highlightKind = 0;
                                        else
                                            highlightKind = 5;
                                    }
                                }
                            }
                        }
                    }
                }

                // The ball shadow's depth is pushed by screenHeight once the height lift exceeds
                // 36 pixels (height 700 gives 41). The sort then clamps that depth to the deepest
                // ordinary slot.
                computeScreenPos(Ball.ballState[0], Ball.ballState[1], 0);
                elementPositions[44][0] = screenPos[0];
                elementPositions[44][1] = screenPos[1]; // ball shadow
                elementDepths[44] = screenPos[1];
                if(-(Ball.ballState[2] * pitchScale >> 16) > 36)
                    elementDepths[44] += screenHeight;
                // The ball is drawn at its height, but its depth is its ground y.
                computeScreenPos(Ball.ballState[0], Ball.ballState[1], Ball.ballState[2]);
                elementPositions[45][0] = screenPos[0];
                elementPositions[45][1] = screenPos[1];
                computeScreenPos(Ball.ballState[0], Ball.ballState[1], 0);
                elementDepths[45] = screenPos[1];
            }
            for(int idx = 0; idx < 4; idx++)
            {
                computeScreenPos(cornerOffsets[idx][0], cornerOffsets[idx][1], 0);
                elementPositions[idx + 50][0] = screenPos[0];
                elementPositions[idx + 50][1] = screenPos[1];
                elementDepths[idx + 50] = screenPos[1];
            }

            // Without an active extra player, slot 54 is hidden.
            if(Ball.extraPlayer != null && Ball.extraPlayer[28] != 0)
            {
                computeScreenPos(Ball.extraPlayer[0], Ball.extraPlayer[1], Ball.extraPlayer[2]);
                elementPositions[54][0] = screenPos[0];
                elementPositions[54][1] = screenPos[1];
                elementDepths[54] = screenPos[1];
            } else
                elementPositions[54][0] = hiddenMarker;

            // Flags, booms and cones are copied without projection, so they must be in the same
            // un-scrolled coordinates that computeScreenPos produces.
            for(int idx = 0; idx < 4; idx++)
            {
                elementPositions[idx + 55][0] = cornerFlagPositions[idx][0];
                elementPositions[idx + 55][1] = cornerFlagPositions[idx][1];
                elementDepths[idx + 55] = cornerFlagPositions[idx][1];
            }

            // Booms and slot 75 exist only outside GameState.mode 2, and cones only in it; the
            // unused range keeps its old values.
            if(GameState.mode != 2)
            {
                for(int idx = 0; idx < 16; idx++)
                {
                    elementPositions[idx + 59][0] = boomPositions[idx][0];
                    elementPositions[idx + 59][1] = boomPositions[idx][1];
                    elementDepths[idx + 59] = boomPositions[idx][1];
                }

                computeScreenPos(refereeX, refereeY, 0);
                elementPositions[75][0] = screenPos[0];
                elementPositions[75][1] = screenPos[1];
                elementDepths[75] = screenPos[1];
            }
            if(GameState.mode == 2)
            {
                for(int idx = 0; idx < 52; idx++)
                {
                    elementPositions[idx + 76][0] = conesData[idx << 1];
                    elementPositions[idx + 76][1] = conesData[(idx << 1) + 1];
                    elementDepths[idx + 76] = conesData[(idx << 1) + 1];
                }

            }
            // Converts all slots to view space; hidden markers are skipped so the sentinel still
            // matches in the cull test.
            for(int idx = 0; idx < 128; idx++)
            {
                if(elementPositions[idx][0] == hiddenMarker)
                    continue;
                elementPositions[idx][0] -= cameraX;
                elementPositions[idx][1] -= cameraY;
                elementDepths[idx] -= cameraY;
            }

            // Each range is tested against its own sprite margin. Slots 44/45 are always kept,
            // 46..49 unless hidden, and 75 only in state 1/sub 5. Note (screenWidth +
            // netFrameWidth) << 1 because + binds tighter than <<.
            visibleCount = 0; // filter elements from screen and create index list
            for(int idx = 0; idx < 128; idx++)
            {
                if((idx < 22 || idx == 54) &&
                   elementPositions[idx][0] > -keeperWidth &&
                   elementPositions[idx][0] < screenWidth + keeperWidth &&
                   elementPositions[idx][1] > -keeperHeight &&
                   elementPositions[idx][1] < viewHeight + keeperHeight ||
                   idx >= 22 && idx < 44 && elementPositions[idx][0] > -keeperWidth << 1 &&
                   elementPositions[idx][1] > -keeperWidth << 1 ||
                   idx >= 50 && idx < 54 && elementPositions[idx][0] > -netFrameWidth << 1 &&
                   elementPositions[idx][0] < screenWidth + netFrameWidth << 1 &&
                   elementPositions[idx][1] > -netFrameHeight << 1 &&
                   elementPositions[idx][1] < viewHeight + netFrameHeight << 1 ||
                   idx >= 55 && idx < 59 && elementPositions[idx][0] > -cornerFlagW &&
                   elementPositions[idx][0] < screenWidth + cornerFlagW &&
                   elementPositions[idx][1] > -cornerFlagH &&
                   elementPositions[idx][1] < viewHeight + cornerFlagH ||
                   idx >= 59 && idx < 75 && elementPositions[idx][0] > -boomW &&
                   elementPositions[idx][0] < screenWidth + boomW &&
                   elementPositions[idx][1] > -boomH &&
                   elementPositions[idx][1] < viewHeight + boomH ||
                   idx >= 76 && idx < 128 && elementPositions[idx][0] > -conesW &&
                   elementPositions[idx][0] < screenWidth + conesW &&
                   elementPositions[idx][1] > -conesH &&
                   elementPositions[idx][1] < viewHeight + conesH ||
                   idx == 75 && GameState.phase == 1 && GameState.subPhase == 5 ||
                   idx >= 44 && idx < 46 || idx >= 46 && idx < 50 &&
                   elementPositions[idx][0] != hiddenMarker)
                {
                    // Players get kind 0 with team idx/11 and index idx%11 (slot 14 is team 1,
                    // player 3); only visible players have their animation advanced.
                    if(idx < 22)
                    {
                        elementIndexMap[visibleCount][0] = 0;
                        elementIndexMap[visibleCount][1] = idx / 11;
                        elementIndexMap[visibleCount][2] = (idx - idx / 11 * 11) % 11;

                        advanceFrame(Ball.players[elementIndexMap[visibleCount][1]][elementIndexMap[visibleCount][2]]);
                    } else
                    if(idx < 44)
                    {
                        // Ground points use kind 1 with the same team/index split, offset by 22.
                        int rel = idx - 22;
                        elementIndexMap[visibleCount][0] = 1;
                        elementIndexMap[visibleCount][1] = rel / 11;
                        elementIndexMap[visibleCount][2] = (rel - rel / 11 * 11) % 11;
                    } else
                    if(idx == 44)
                        elementIndexMap[visibleCount][0] = 2;
                    else
                    if(idx == 45)
                        elementIndexMap[visibleCount][0] = 3;
                    else
                    if(idx == 46)
                        elementIndexMap[visibleCount][0] = 4;
                    else
                    if(idx == 47)
                        elementIndexMap[visibleCount][0] = 5;
                    else
                    if(idx == 48)
                        elementIndexMap[visibleCount][0] = 6;
                    else
                    if(idx == 49)
                        elementIndexMap[visibleCount][0] = 7;
                    else
                    if(idx < 54)
                        elementIndexMap[visibleCount][0] = (idx - 50) + 8;
                    else
                    if(idx == 54)
                    {
                        // Kind 13 carries the extra player's entries 12 and 9 as indices.
                        if(Ball.extraPlayer != null && Ball.extraPlayer[28] != 0)
                        {
                            elementIndexMap[visibleCount][0] = 13;
                            elementIndexMap[visibleCount][1] = Ball.extraPlayer[12];
                            elementIndexMap[visibleCount][2] = Ball.extraPlayer[9];
                        }
                    } else
                    if(idx < 59)
                        elementIndexMap[visibleCount][0] = (idx - 55) + 14;
                    else
                    if(idx < 75)
                    {
                        // Booms and cones store their own index within the range in [1].
                        elementIndexMap[visibleCount][0] = 18;
                        elementIndexMap[visibleCount][1] = idx - 59;
                    } else
                    if(idx == 75)
                        elementIndexMap[visibleCount][0] = 19;
                    else
                    if(idx >= 76 && idx < 128)
                    {
                        elementIndexMap[visibleCount][0] = 20;
                        elementIndexMap[visibleCount][1] = idx - 76;
                    }
                    // The source slot is kept so the sort can look up the depth.
                    elementIndexMap[visibleCount][3] = idx;
                    visibleCount++;
                }
            }

            // depth-sort visible elements into layer slots
            for(int idx = 0; idx < layerSlotCount; idx++)
                drawOrder[idx] = -1;

            for(byte cur = 0; cur < visibleCount; cur++)
            {
                int pos;
                pos = elementDepths[elementIndexMap[cur][3]];
                // Depth is capped at screenHeight, and marker kinds 4..7 are forced to
                // screenHeight+39..36 so they sort after everything else. The slot is depth/2,
                // e.g. depth 101 uses slot 50.
                if(pos > screenHeight)
                    pos = screenHeight;
                if(elementIndexMap[cur][0] == 4)
                    pos = screenHeight + 39;
                else
                if(elementIndexMap[cur][0] == 5)
                    pos = screenHeight + 38;
                else
                if(elementIndexMap[cur][0] == 6)
                    pos = screenHeight + 37;
                else
                if(elementIndexMap[cur][0] == 7)
                    pos = screenHeight + 36;

                int slotIdx;
                if((slotIdx = pos >> 1) < 0)
                    slotIdx = 0;
                if(slotIdx < layerSlotCount)
                {
                    // On a collision, deep elements (at or past screenHeight/4) probe toward lower
                    // slots and shallow ones toward higher; elements landing at or beyond
                    // layerSlotCount are not placed.
                    do
                    {
                        if(drawOrder[slotIdx] < 0)
                            break;
                        if(pos >= screenHeight >> 2)
                            slotIdx--;
                        else
                            slotIdx++;
                    } while(true);
                    drawOrder[slotIdx] = (byte)cur;
                }
            }
            // Ad boards animate only in these states, and only when the camera is not inside the
            // central window (cameraY > 0 and 327 < cameraX, cameraX + 240 < 1449).
            if(
                GameState.mode != 2 && RenderUtil.gameMode != 4 && 
                        (
                            GameState.phase == 15 ||
                            GameState.phase == 4  ||
                            GameState.phase == 7  ||
                            GameState.phase == 18 ||
                            GameState.phase == 19 ||
                            GameState.phase == 1  && (GameState.subPhase == 8 ||
                                                  GameState.subPhase == 9 ||
                                                  GameState.subPhase == 11 ||
                                                  GameState.subPhase == 1 ||
                                                  GameState.subPhase == 2 ||
                                                  GameState.subPhase == 20)
                        )
                 &&
                 !(cameraY > 0 && cameraX > 327 && cameraX + 240 < 1449)
            )
            {
                for(i = 0; i < 29; i++)
                {
                    // Every third qualifying frame an entry rerolls its offset to 0..117.
                    if(++figureFrames[i] == 3)
                    {
                        figureFrames[i] = 0;
                        figureSlots[i] = MathUtil.abs(MathUtil.nextRandom() % 118);
                    }
                }
            }
            if(GameState.mode != 2 &&
                    (
                            GameState.phase == 15 ||
                            GameState.phase == 4  ||
                            GameState.phase == 19 ||
                            GameState.phase == 7  ||
                            GameState.phase == 18 ||
                            GameState.phase == 1  && (GameState.subPhase == 8 ||
                                                  GameState.subPhase == 9 ||
                                                  GameState.subPhase == 11 ||
                                                  GameState.subPhase == 1 ||
                                                  GameState.subPhase == 2 ||
                                                  GameState.subPhase == 20)
                    ) &&
                    !(cameraY > 0 && cameraX > 327 && cameraX + 240 < 1449)
            )
            {
                // Crowd frames cycle 0..23 under the same state and window conditions.
                for(i = 0; i < 32; i++)
                {
                    if(++crowdEntries[i][3] >= 24)
                        crowdEntries[i][3] = 0;
                }
            }
            if(GameState.mode != 2 && --blinkDelay < 0)
            {
                // Once blinkDelay has run out, blinkTimer falls on even frames; below -14 it
                // resets, blinkFrame steps through 0..4 and the 240-frame wait restarts.
                if(frameCount % 2 == 0 && --blinkTimer < -14)
                {
                    blinkTimer = 0;
                    blinkFrame = ++blinkFrame % 5;
                    blinkDelay = 240;
                }
            }
            if(autoMode)
            {
                // spawnTable holds groups of four ints: [0] counts down, [1] grows by a random
                // 1..4, [3] cycles mod 6 by the same step.
                for(int n = 0, off = 0; n < spawnCount; n++)
                {
                    int step = (MathUtil.nextRandom() & 3) + 1;
                    spawnTable[off + 3] = (spawnTable[off + 3] + step) % 6;
                    spawnTable[off + 1] += step;
                    spawnTable[off]--;
                    off += 4;
                }

                // After 150 ticks (not counted in state 19) shakeAmount drops 40 per frame, and
                // autoMode ends when it reaches 0.
                if(GameState.phase != 19)
                    if(++shakeTicks > 150)
                    {
                        shakeAmount -= 40;
                        if(shakeAmount <= 0)
                        {
                            shakeAmount = 0;
                            autoMode = false;
                        }
                    }
            }
            if(effectActive)
            {
                int n = -1;

                // Action 9 suppresses the message; the command is cleared to -1 after showing, so
                // it is shown once.
                if(currentAction != 9)
                    n = chosenCommand;

                if(GameMain.gameState != 7 && n >= 0)
                {
                    showMessage(0, baseCommand, 1, commandCode, chosenCommand, 1, 1, false);
                    chosenCommand = -1;
                }
            }
            // The effect ends through prepareTurn(false, -1) when its timer runs out.
            if(effectActive && --effectTimer <= 0)
                prepareTurn(false, -1);
            // Resets once animTick reaches twice the current frame delay, e.g. delay 5 resets at
            // 10; the delay must be nonzero.
            if(++animTick / frameDelays[frameIndex] >= 2)
                animTick = 0;
            // Every horizon frames effectIndex advances; at sampleLength it steps back and sets
            // spawnDone, and a -1 entry is skipped with spawnFlag set. The exact-zero test needs
            // sampleStart to start positive.
            if(!spawnDone && --sampleStart == 0)
            {
                sampleStart = horizon;
                if(++effectIndex == sampleLength)
                {
                    spawnDone = true;
                    effectIndex--;
                }
                if(effectFrames[effectIndex] == -1)
                {
                    effectIndex++;
                    spawnFlag = 1;
                }
            }
            // The fade runs phases 0..4 and stops at 5. Phase 0 slides popupLeft down to dotsX,
            // phase 1 pulses iconProgress up to 100, and phase 2 waits holdTimer frames. Phase
            // 3 pulses again, and phase 4 slides out past screenWidth + fadeMargin/2.
            if(fadePhase != 5)
                switch(fadePhase)
                {
                    case 0: // '\0'
                        popupLeft -= charsPerLine;
                        if(popupLeft < dotsX)
                        {
                            popupLeft = dotsX;
                            fadePhase = 1;
                        }
                        break;

                    case 1: // '\001'
                        iconProgress += pulseRate * iconTarget;
                        if(iconProgress >= 100)
                        {
                            iconTarget = -1;
                            fadePhase = 2;
                        } else
                        if(iconProgress <= 0)
                        {
                            iconIndex = nextIcon;
                            iconTarget = 1;
                        }
                        break;

                    case 2: // '\002'
                        holdTimer--;
                        if(holdTimer < 0)
                            if(textLayout[7] == 1 && menuChoice != 2 || menuChoice == 2)
                                fadePhase = 3;
                            else
                            if(menuChoice == 0)
                            {
                            }
                        break;

                    case 3: // '\003'
                        iconProgress += pulseRate * iconTarget;
                        if(iconProgress >= 100)
                            fadePhase = 4;
                        else
                        if(iconProgress <= 0)
                        {
                            iconIndex = 0;
                            iconTarget = 1;
                        }
                        break;

                    case 4: // '\004'
                        popupLeft += charsPerLine;
                        if(popupLeft > screenWidth + fadeMargin / 2)
                            fadePhase = 5;
                        break;
                }
            // Phase 4 holds until state 1/sub 8 restarts at phase 0. Earlier phases accumulate
            // phaseStep and advance when phaseTimer hits exactly zero.
            if(phase == 4)
            {
                if(GameState.phase == 1 && GameState.subPhase == 8)
                    setScrollPhase(0);
            } else
            {
                phaseAccum += phaseStep;
                if(--phaseTimer == 0)
                    setScrollPhase(++phase);
            }
            // In state 19 the controlled team's first player has entry 30 counted down while
            // positive, with entry 59 zeroed on each of those frames.
            if(GameState.phase == 19)
            {
                int team = GameState.controlledTeam();
                if(Ball.players[team][0][30] > 0)
                {
                    Ball.players[team][0][59] = 0;
                    Ball.players[team][0][30]--;
                }
            }

            if(RenderUtil.matchType == 2)
            {
                // Each stage lasts stageDurations[animIndex] frames; entering stage 3 calls
                // spawnTarget, and the animation stops after the last stage.
                if(hasPendingChange && ++pauseTimer >= stageDurations[animIndex])
                {
                    pauseTimer = 0;
                    if(++animIndex == 3)
                        spawnTarget(powerChange);
                    if(animIndex >= stageDurations.length)
                        hasPendingChange = false;
                }
                for(int idx = 0; idx < 5; idx++)
                {
                    if(channelActive[idx])
                        switch(channelPhase[idx])
                        {
                            default:
                                break;

                            // Phases 0 and 6 move the channel by its deltas for channelLengths
                            // ticks, then snap to 209/markerBaseY and advance.
                            case 0:
                            case 6:
                                channelX[idx] += channelDeltaX[idx];
                                channelY[idx] += channelDeltaY[idx];
                                channelTicks[idx]++;
                                if(channelTicks[idx] >= channelLengths[idx])
                                {
                                    channelX[idx] = 209;
                                    channelY[idx] = markerBaseY;
                                    channelPhase[idx]++;
                                    channelStep[idx] = 0;
                                }
                                break;

                            // These phases each wait four ticks.
                            case 1:
                            case 2:
                            case 7:
                            case 8:
                                channelStep[idx]++;
                                if(channelStep[idx] >= 4)
                                {
                                    channelStep[idx] = 0;
                                    channelPhase[idx]++;
                                }
                                break;

                            // These advance every fourth tick; reaching 6 or 12 applies the
                            // increment and turns the channel off.
                            case 3:
                            case 4:
                            case 5:
                            case 9:
                            case 10:
                            case 11:
                                channelStep[idx]++;
                                if(channelStep[idx] % 4 == 0)
                                {
                                    channelPhase[idx]++;
                                    if(channelPhase[idx] == 6 || channelPhase[idx] == 12)
                                    {
                                        // add the increment, kept within 0..1000
                                        GameState.power = MathUtil.max(GameState.power = MathUtil.min(GameState.power += channelIncrements[idx], 1000), 0);
                                        channelActive[idx] = false;
                                    }
                                }
                                break;
                        }
                }
            }
        }
            // Runs even while dirtyFlag is set; cycles through 0..12.
            if(++cycleCounter > 12)
                cycleCounter = 0;
            updateFade();
            // i is reused as the scroll direction sign, -1 for negative scrollSteps.
            int i = 1;
            if(scrollSteps < 0)
                i = -1;

            // Particles move |scrollSteps| times per frame, none when it is 0. The horizontal
            // drift is (baseX - cameraX) * (layer + 1) >> 2, e.g. 8 * 2 >> 2 = 4. Moving forward
            // past the bottom respawns a particle above the view, and rising above the top
            // respawns it inside.
            if(gameMode == 1 || gameMode == 3)
            {
                for(int s = 0; s < MathUtil.abs(scrollSteps); s++)
                {
                    for(int k = 0; k < 48; k++)
                    {
                        particleX[k] -= (particleSpeedX[particleLayer[k]] << 1) * i;
                        particleX[k] += (baseX - cameraX) * (particleLayer[k] + 1) >> 2;
                        particleY[k] += (particleSpeedY[particleLayer[k]] << 1) * i;
                        if(i == 1 && particleY[k] > screenHeight)
                        {
                            particleY[k] = -MathUtil.abs(MathUtil.nextRandom() % screenHeight) - (particleSpeedY[particleLayer[k]] << 1);
                            particleX[k] = MathUtil.abs(MathUtil.nextRandom() % (screenWidth + screenHeight + (particleSpeedX[particleLayer[k]] << 1)));
                        } else
                        if(i == -1 && particleY[k] < 0)
                        {
                            particleY[k] = MathUtil.abs(MathUtil.nextRandom() % screenHeight) - (particleSpeedY[particleLayer[k]] << 1);
                            particleX[k] = MathUtil.abs(MathUtil.nextRandom() % (screenWidth + screenHeight + (particleSpeedX[particleLayer[k]] << 1)));
                        }
                    }

                }

            }
            if(GameState.mode != 2 && RenderUtil.replayMode != 0)
            {
                // grounded is set from isBehindGoalLine after advance(false) each replay frame.
                advance(false);

                if(GameState.isBehindGoalLine())
                    grounded = false;
                else
                    grounded = true;

                // Replay controls act only while dirtyFlag is set; rewinding and advancing are
                // cleared each frame and set only by a step command.
                if(dirtyFlag)
                {
                    rewinding = false;
                    advancing = false;
                    // replay controls: step backwards, forwards or toggle pause
                    if(GameState.phase == 13)
                    {
                        // Steps back speed boundaries, each found by moving 4 shorts until a 32767
                        // entry. Reaching index 0 zeroes speed, which ends the loop and makes
                        // scrollSteps 0; the scan relies on a boundary at index 0.
                        if(rewindRequested || otherRewindRequest)
                        {
                            rewindRequested = false;
                            atStart = true;
                            rewinding = true;
                            scrollSteps = 0;
                            if(indexCursor != 0)
                            {
                                for(int s = 0; s < speed; s++)
                                {
                                    do
                                        indexCursor -= 4;
                                    while(activeSegment[indexCursor] != 32767);
                                    if(indexCursor == 0)
                                        speed = 0;
                                }

                                scrollSteps = -speed;
                            }
                            loopStart = indexCursor;
                        } else
                        if(advanceRequested || otherAdvanceRequest)
                        {
                            advanceRequested = false;
                            atStart = true;
                            advancing = true;
                            scrollSteps = 0;
                            if(indexCursor != segStart)
                            {
                                for(int s = 0; s < speed; s++)
                                {
                                    do
                                        indexCursor += 4;
                                    while(activeSegment[indexCursor] != 32767);
                                    if(indexCursor == segStart)
                                        speed = 0;
                                }

                                scrollSteps = speed;
                            }
                            loopStart = indexCursor;
                        } else
                        if((GameMain.actionMask & 0x10) != 0)
                        {
                            atStart = !atStart;
                            scrollSteps = atStart ? 0 : 1;
                            GameMain.actionMask = 0;
                            GameMain.keyState = 0;
                        } else
                        if(GameMain.actionMask == 0)
                        {
                            if(orientation == 0)
                                speed = 1;
                            else
                                speed = 3;
                            replayHoldFrames = 0;
                            if(atStart)
                                scrollSteps = 0;
                            else
                                scrollSteps = 1;
                        }
                        // Holding bit 1 or 2 raises speed by one every five frames, up to 3.
                        if(((GameMain.actionMask & 2) != 0 || (GameMain.actionMask & 1) != 0) && ++replayHoldFrames > 4 && speed < 3)
                        {
                            speed++;
                            replayHoldFrames = 0;
                        }
                    }
                }
                updateReplay();
            }
    }

/*
 * Draws one full frame of a scrolling stadium scene from shared static state, painting back to
 * front so that later steps cover earlier ones. Every world element is placed by subtracting
 * cameraX and cameraY from fixed world coordinates and culled against the screen before drawing.
 * A nonzero orientation rotates the output: clips, rectangles and lines are remapped to a 240 by
 * 320 target turned either way. The camera, replay, rain, streak and marker data are read from
 * static fields set elsewhere. The blink, ticker and drop positions are updated here as a side
 * effect, and frameCount advances once per call.
 */

  /**
   * Paints the whole frame in a fixed order: background, stands, boards, pitch details, objects,
   * effects, replay panel, then the HUD. While GameState reports a transition, all world drawing
   * is replaced by drawScene, but the fade, HUD, popup and notice steps still run. Many steps
   * reset the clip to the full 240 by 320 area first, because the step before them may have
   * narrowed it.
   */
  public static void renderScene(DrawTarget target) {
    DrawTarget gfx = target;
    if (!GameState.isPenaltyView()) {
      // Full clip for the map and bands; later steps set their own clip.
      gfx.setClip(0, 0, 240, 320);
      renderMap(gfx);
      // colour bands above the stands, 4 pixels each
      if (cameraY <= -(baseOffset - 144)) {
        int bandY = -baseOffset - cameraY;
        int bandEnd = -(baseOffset - 144) - cameraY;
        int bandIndex = 0;
        while (bandY < bandEnd) {
          if (bandEnd >= 0 && bandY + 4 >= 0) {
            gfx.setColor(gradientColors[bandIndex]);
            Sprite.fillRectRotated(gfx, 0, bandY, screenWidth, 4);
          }
          bandY += 4;
          bandIndex++;
        }
      }
      if ((gameMode == 2 || gameMode == 3) && cameraY <= -(baseOffset - 144)) {
        gfx.setClip(0, 0, 240, 320);
        for (int pixel = 0; pixel < 384; pixel++) {
          int pixelX = crowdPixelData[pixel * 3] - cameraX;
          // The crowd is lifted by overlayRowCount * 16 on top of the camera offset; any pixel
          // outside the screen is dropped one at a time.
          int pixelY = crowdPixelData[pixel * 3 + 1] - cameraY - (overlayRowCount << 4);
          if (pixelX >= 0 && pixelX <= screenWidth && pixelY >= 0 && pixelY <= screenHeight) {
            gfx.setColor(crowdPixelData[pixel * 3 + 2]);
            Sprite.fillRectRotated(gfx, pixelX, pixelY, 1, 1);
          }
        }
      }
      int roofY;
      // The roof sits at world y -267, is adjusted by backgroundOffsetY, and repeats every 96
      // pixels from world x 38; tiles still left of the screen are skipped.
      if ((gameMode == 2 || gameMode == 3) && (roofY = -267 - cameraY + backgroundOffsetY) >= -glowHeight) {
        for (int roofX = 38 - cameraX; roofX < screenWidth; roofX += 96) {
          if (roofX > -glowWidth) {
            Sprite.drawPixels(gfx, floodlightGlow, roofX, roofY, glowWidth, glowHeight, true);
          }
        }
      }
      // Rotated layouts use the full area; the upright layout stops the clip at viewHeight.
      if (orientation != 0) {
        gfx.setClip(0, 0, 240, 320);
      }
      else {
        gfx.setClip(0, 0, 240, viewHeight);
      }
      // each ad entry holds 8 values: sprite, frame, x, y, extent x, extent y, step x, step y
      for (int adIndex = 0; adIndex < 48; adIndex++) {
        int spriteIndex = lineLayout[adIndex << 3];
        int frame = lineLayout[(adIndex << 3) + 1];
        int drawX = lineLayout[(adIndex << 3) + 2] - cameraX;
        int drawY = lineLayout[(adIndex << 3) + 3] - cameraY;
        int extentX = lineLayout[(adIndex << 3) + 4];
        int extentY = lineLayout[(adIndex << 3) + 5];
        int stepX = lineLayout[(adIndex << 3) + 6];
        int stepY = lineLayout[(adIndex << 3) + 7];
        int clipX = drawX;
        int clipY = drawY;
        int clipW = MathUtil.abs(extentX);
        int clipH = MathUtil.abs(extentY);
        // A negative extent grows the region left or up from the anchor, and the frame size is
        // added so the far copy is not cut off. For y, the step is also taken off the top.
        if (extentX < 0) {
          clipX += extentX;
          clipW += lineSprites[spriteIndex].getFrameWidth(frame);
        }
        if (extentY < 0) {
          clipY += extentY - stepY;
          clipH += lineSprites[spriteIndex].getFrameHeight(frame);
        }
        // In rotated layouts the whole-region cull is bypassed and every ad is processed; each
        // copy is still culled on its own below.
        if (clipY + clipH >= 0 && clipY <= 320 && clipX + clipW >= 0 && clipX <= 240 || orientation != 0) {
          if (orientation != 0) {
            if (orientation == 1) {
              // The clip rectangle (x, y, w, h) is rotated like everything else: for 1 it becomes
              // (240 - y - h, x, h, w), for 2 it becomes (y, 320 - x - w, h, w).
              gfx.setClip(240 - clipY - clipH, clipX, clipH, clipW);
            }
            else {
              gfx.setClip(clipY, 320 - clipX - clipW, clipH, clipW);
            }
          }
          else {
            gfx.setClip(clipX, clipY, clipW, clipH);
          }
          int count;
          // The number of copies is how many steps fit in the extent, plus the anchor copy. For
          // example, an extentX of 96 with a stepX of 32 gives 96 / 32 + 1 = 4 copies along x.
          if (stepX == 0 && stepY == 0) {
            count = 1;
          }
          else if (stepX == 0) {
            count = MathUtil.abs(extentY) / MathUtil.abs(stepY) + 1;
          }
          else if (stepY == 0) {
            count = MathUtil.abs(extentX) / MathUtil.abs(stepX) + 1;
          }
          else {
            count = MathUtil.max(MathUtil.abs(extentX) / MathUtil.abs(stepX), MathUtil.abs(extentY) / MathUtil.abs(stepY)) + 1;
          }
          // Each copy is culled against the screen and then offset by one step, so the copies are
          // spaced evenly from the anchor.
          for (int repeat = 0; repeat < count; repeat++) {
            if (drawY + lineSprites[spriteIndex].getFrameHeight(frame) >= 0 && drawY <= screenHeight
                && drawX + lineSprites[spriteIndex].getFrameWidth(frame) >= 0 && drawX <= screenWidth) {
              lineSprites[spriteIndex].drawFrame(gfx, drawX, drawY, frame, 0, 20, 0);
            }
            drawX += stepX;
            drawY += stepY;
          }
        }
      }
      int boardsY;
      // One row of boards at world y 268 - baseOffset, 12 pixels tall; it is skipped in mode 1 and
      // in phase 2.
      if (mode != 1 && GameState.mode != 2 && (boardsY = 44 - baseOffset + 224 - cameraY) + 12 >= 0 && boardsY <= screenHeight) {
        gfx.setClip(0, 0, 240, 320);
        for (int board = 0; board < 3; board++) {
          // Two groups of three boards, starting at world x 376 and 1016, 144 apart, using frames
          // 1 to 3; frame 0 goes at the centre, at x 840.
          int leftX = 376 + board * 144 - cameraX;
          int rightX = 1016 + board * 144 - cameraX;
          if (leftX + adBoardsW >= 0 && leftX <= screenWidth) {
            adBoardsSprite.drawFrame(gfx, leftX, boardsY, (board + 1) % 5, 0, 20, 0);
          }
          if (rightX + adBoardsW >= 0 && rightX <= screenWidth) {
            adBoardsSprite.drawFrame(gfx, rightX, boardsY, (board + 1) % 5, 0, 20, 0);
          }
        }
        int centerBoardX;
        if ((centerBoardX = 840 - cameraX) + adBoardsW >= 0 && centerBoardX <= screenWidth) {
          adBoardsSprite.drawFrame(gfx, centerBoardX, boardsY, 0, 0, 20, 0);
        }
      }
      // The drawing order from here on decides what covers what; drawObjects is called here with
      // true and again later with false, after the pitch details.
      drawObjects(gfx, true);
      drawCrowd(gfx, 1);
      drawSideBanners(gfx, false);
      drawSlots(gfx, 0);
      drawCrowd(gfx, 0);
      drawBanners(gfx, 0);
      int tunnelY;
      // Tunnels are considered only when the visible x range, cameraX to cameraX + screenWidth,
      // meets world x 700 to 1076.
      if (GameState.mode != 2 && (cameraX + screenWidth >= 700 && cameraX <= 1076)
          && (tunnelY = 358 - baseOffset - cameraY - backgroundOffsetY) + benchSprite.getFrameHeight(0) >= 0 && tunnelY <= screenHeight) {
        gfx.setClip(0, 0, 240, 320);
        // Each tunnel is built from a start cap (frame 0), six middle tiles (frame 1) spaced by
        // that frame's width, and an end cap (frame 2). The left tunnel starts at 700 and the
        // right one at 974, so both have the same shape.
        int leftStartX = 700 - cameraX;
        int rightStartX = 974 - cameraX;
        if (leftStartX + benchSprite.getFrameWidth(0) >= 0 && leftStartX <= screenWidth) {
          benchSprite.drawFrame(gfx, leftStartX, tunnelY, 0, 0, 20, 0);
        }
        if (rightStartX + benchSprite.getFrameWidth(0) >= 0 && rightStartX <= screenWidth) {
          benchSprite.drawFrame(gfx, rightStartX, tunnelY, 0, 0, 20, 0);
        }
        int leftEndX = 799 - cameraX;
        int rightEndX = 1073 - cameraX;
        if (leftEndX + benchSprite.getFrameWidth(2) >= 0 && leftEndX <= screenWidth) {
          benchSprite.drawFrame(gfx, leftEndX, tunnelY, 2, 0, 20, 0);
        }
        if (rightEndX + benchSprite.getFrameWidth(2) >= 0 && rightEndX <= screenWidth) {
          benchSprite.drawFrame(gfx, rightEndX, tunnelY, 2, 0, 20, 0);
        }
        for (int tile = 0; tile < 6; tile++) {
          int leftTileX = 703 + tile * benchSprite.getFrameWidth(1) - cameraX;
          int rightTileX = 977 + tile * benchSprite.getFrameWidth(1) - cameraX;
          if (leftTileX + benchSprite.getFrameWidth(1) >= 0 && leftTileX <= screenWidth) {
            benchSprite.drawFrame(gfx, leftTileX, tunnelY, 1, 0, 20, 0);
          }
          if (rightTileX + benchSprite.getFrameWidth(1) >= 0 && rightTileX <= screenWidth) {
            benchSprite.drawFrame(gfx, rightTileX, tunnelY, 1, 0, 20, 0);
          }
        }
      }
      drawSidelinePeople(gfx, 2);
      int animX;
      int animY;
      // Stages 18 and 19 place the animated sprite at (853, -35); every other stage uses (817,
      // -46). Culling uses a fixed 32 by 48 box rather than the frame size.
      if (GameState.phase == 18) {
        animX = 853;
        animY = -35;
      }
      else if (GameState.phase == 19) {
        animX = 853;
        animY = -35;
      }
      else {
        animX = 817;
        animY = -46;
      }
      int animScreenX = animX - cameraX;
      int animScreenY = animY - cameraY;
      if (animScreenX + 32 >= 0 && animScreenX <= screenWidth && animScreenY + 48 >= 0 && animScreenY <= screenHeight) {
        // The phase picks one of the two frames stored for frameIndex. For example, with a delay
        // of 5 and animTick at 7, the phase is 1, so frame indexRamp[2 * frameIndex + 1] is drawn.
        int animPhase = animTick / frameDelays[frameIndex];
        managerSprite.drawFrame(gfx, animScreenX, animScreenY, indexRamp[(frameIndex << 1) + animPhase], 0, 20, 0);
      }
      drawFences(gfx, false);
      // Stairs run in rows 45 apart, from world y -22 to below 496 (12 rows). Each row moves the
      // left column 25 further left and the right column 25 further right, which makes a diagonal.
      // The left side uses frame 0 and the right side frame 1.
      if (mode != 1 && GameState.mode != 2 && (cameraX <= 280 + stepsSprite.getFrameWidth(0) || cameraX + screenWidth >= 1472)) {
        int leftX = 280;
        int rightX = 1472;
        int rowY = -22;
        gfx.setClip(0, 0, 240, 320);
        for (; rowY < 496; rowY += 45) {
          int screenY;
          if ((screenY = rowY - cameraY) + stepsSprite.getFrameHeight(0) >= 0 && screenY <= screenHeight) {
            int leftScreenX;
            if ((leftScreenX = leftX - cameraX) + stepsSprite.getFrameWidth(0) >= 0 && leftScreenX <= screenWidth) {
              stepsSprite.drawFrame(gfx, leftScreenX, screenY, 0, 0, 20, 0);
            }
            int rightScreenX;
            if ((rightScreenX = rightX - cameraX) + stepsSprite.getFrameWidth(0) >= 0 && rightScreenX <= screenWidth) {
              stepsSprite.drawFrame(gfx, rightScreenX, screenY, 1, 0, 20, 0);
            }
          }
          leftX -= 25;
          rightX += 25;
        }
      }
      drawSlots(gfx, 1);
      drawSideBanners(gfx, true);
      drawSlots(gfx, 2);
      // 18 patches are read as x,y pairs from mudData. Their y is placed relative to baseOffset
      // and backgroundOffsetY, and mudHeight is the patch height.
      if (RenderUtil.gameMode != 4) {
        gfx.setClip(0, 0, 240, 320);
        for (int patch = 0; patch < 18; patch++) {
          int patchX;
          int patchY;
          if ((patchX = mudData[patch << 1] - cameraX) + mudWidth >= 0 && patchX <= screenWidth
              && (patchY = mudData[(patch << 1) + 1] - baseOffset + 224 - cameraY - backgroundOffsetY) + mudHeight >= 0 && patchY <= screenHeight) {
            Sprite.drawPixels(gfx, mudPixels, patchX, patchY, mudWidth, mudHeight, true);
          }
        }
      }
      gfx.setClip(0, 0, 240, 320);
      // each skidmark holds 4 values: x, y, last two drawFrame arguments
      for (int mark = 0; mark < 128; mark += 4) {
        int markX;
        int markY;
        if (skidmarkData[mark] >= 0 && (markX = skidmarkData[mark] - cameraX) >= -skidmarkOriginX && markX <= screenWidth + skidmarkOriginX
            && (markY = skidmarkData[mark + 1] - cameraY) >= -skidmarkOriginX && markY <= screenHeight + skidmarkOriginX) {
          skidmarkSprite.drawFrame(gfx, skidmarkData[mark] - cameraX, skidmarkData[mark + 1] - cameraY, skidmarkData[mark + 3], skidmarkLayer, 3, skidmarkData[mark + 2]);
        }
      }
      // The aim sprite pair sits at world y 167, or 157 in gameMode 2 and 3. The right one moves
      // from x 1471 to 1437 in those modes, and frames 0 and 1 are the two sides.
      int netY = 167 - cameraY;
      if (gameMode == 2 || gameMode == 3) {
        netY -= 10;
      }
      if (netY >= -netShadowSprite.getFrameHeight(0) && netY <= screenHeight) {
        gfx.setClip(0, 0, 240, 320);
        int netWidth = netShadowSprite.getFrameWidth(0);
        int leftX;
        if ((leftX = 192 - cameraX) >= -netWidth && leftX <= screenWidth) {
          netShadowSprite.drawFrame(gfx, leftX, netY, 0, 0, 20, 0);
        }
        int rightX = 1471 - cameraX;
        if (gameMode == 2 || gameMode == 3) {
          rightX -= 34;
        }
        if (rightX >= -netWidth && rightX <= screenWidth) {
          netShadowSprite.drawFrame(gfx, rightX, netY, 1, 0, 20, 0);
        }
      }
      // This row of boards above the top edge is drawn only while cameraY is negative. Stages 13,
      // 16 and 7 read the alternate offset and frame shift pair.
      if (GameState.mode != 2 && cameraY < 0) {
        int rowOffset;
        int frameShift;
        if (GameState.phase != 13 && GameState.phase != 16 && GameState.phase != 7) {
          rowOffset = blinkTimer;
          frameShift = blinkFrame;
        }
        else {
          rowOffset = replayBlinkTimer;
          frameShift = replayBlinkFrame;
        }
        gfx.setClip(0, 0, 240, 320);
        int rowY;
        int rowClipY;
        // rowClipY always works out to -12 - cameraY, a fixed 12 pixel strip, while rowY moves up
        // with rowOffset, clamped at -12. With rowOffset -6, the current boards sit 6 pixels above
        // the strip, half cut off, and the next frames show 6 pixels into it. The boards appear to
        // roll.
        if ((rowClipY = (rowY = -12 - cameraY + MathUtil.max(rowOffset, -12)) - MathUtil.max(rowOffset, -12)) + 12 >= 0 && rowClipY <= screenHeight) {
          // Rotated layouts call Sprite.setClipRotated with the same strip instead of setClip.
          if (orientation != 0) {
            Sprite.setClipRotated(gfx, 0, rowClipY, screenWidth, 12);
          }
          else {
            gfx.setClip(0, rowClipY, 240, 12);
          }
          for (int board = 0; board < 5; board++) {
            int leftX = 366 + board * 96 - cameraX;
            int rightX = 930 + board * 96 - cameraX;
            // The lower, next-frame row exists only while rowOffset is negative; at 0 only the
            // current row fills the strip.
            if (rowOffset < 0) {
              if (leftX + adBoardsSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                adBoardsSprite.drawFrame(gfx, leftX, rowY + 12, (board + 1 + frameShift) % 5, 0, 20, 0);
              }
              if (rightX + adBoardsSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                adBoardsSprite.drawFrame(gfx, rightX, rowY + 12, (board + 1 + frameShift) % 5, 0, 20, 0);
              }
            }
            if (leftX + adBoardsSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
              adBoardsSprite.drawFrame(gfx, leftX, rowY, (board + frameShift) % 5, 0, 20, 0);
            }
            if (rightX + adBoardsSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
              adBoardsSprite.drawFrame(gfx, rightX, rowY, (board + frameShift) % 5, 0, 20, 0);
            }
          }
        }
      }
      // The side boards use the same rolling scheme as the top row, but along the diagonal stands
      // and without a clip. The lower row sits 14 pixels below the upper one.
      if (GameState.mode != 2 && (cameraX <= 327 || cameraX + screenWidth >= 1449)) {
        int rowOffset;
        int frameShift;
        if (GameState.phase != 13 && GameState.phase != 16 && GameState.phase != 7) {
          rowOffset = blinkTimer;
          frameShift = blinkFrame;
        }
        else {
          rowOffset = replayBlinkTimer;
          frameShift = replayBlinkFrame;
        }
        gfx.setClip(0, 0, 240, 320);
        int leftX = 301;
        int rightX = 1449;
        int rowY = 17;
        int boardIndex = 0;
        while (rowY < 496) {
          int lowerY;
          if (rowOffset < 0 && (lowerY = rowY - cameraY + rowOffset + 14) + sideAdboardsSprite.getFrameHeight(0) >= 0 && lowerY <= screenHeight) {
            int leftScreenX;
            if ((leftScreenX = leftX - cameraX) + 26 >= 0 && leftScreenX <= screenWidth) {
              // Left boards count frames down from 5 - boardIndex, while right boards count up and
              // add 5, using frames 5 to 9. boardIndex wraps every 5 rows.
              sideAdboardsSprite.drawFrame(gfx, leftScreenX, lowerY, (5 - boardIndex + frameShift) % 5, 0, 20, 0);
            }
            int rightScreenX;
            if ((rightScreenX = rightX - cameraX) + 26 >= 0 && rightScreenX <= screenWidth) {
              sideAdboardsSprite.drawFrame(gfx, rightScreenX, lowerY, (boardIndex + 1 + frameShift) % 5 + 5, 0, 20, 0);
            }
          }
          int upperY;
          if ((upperY = rowY - cameraY + rowOffset) + sideAdboardsSprite.getFrameHeight(0) >= 0 && upperY <= screenHeight) {
            int leftScreenX;
            if ((leftScreenX = leftX - cameraX) + 26 >= 0 && leftScreenX <= screenWidth) {
              sideAdboardsSprite.drawFrame(gfx, leftScreenX, upperY, (5 - boardIndex - 1 + frameShift) % 5, 0, 20, 0);
            }
            int rightScreenX;
            if ((rightScreenX = rightX - cameraX) + 26 >= 0 && rightScreenX <= screenWidth) {
              sideAdboardsSprite.drawFrame(gfx, rightScreenX, upperY, (boardIndex + frameShift) % 5 + 5, 0, 20, 0);
            }
          }
          leftX -= 25;
          rightX += 25;
          rowY += 45;
          boardIndex++;
          boardIndex %= 5;
        }
      }
      // Outside gameMode 2 and 3, each flag is drawn one frame width to the right of its position,
      // with a frame matching its corner index. In those two modes, flagShift stays 0 and frame 0
      // is drawn centred on the position.
      int flagShift = 0;
      if (gameMode != 2 && gameMode != 3) {
        flagShift = cornerFlagSprite.getFrameWidth(0);
      }
      gfx.setClip(0, 0, 240, 320);
      if (gameMode != 2 && gameMode != 3) {
        for (int corner = 0; corner < 4; corner++) {
          int flagX;
          int flagY;
          if ((flagX = cornerFlagPositions[corner][0] - cameraX) + cornerFlagSprite.getFrameWidth(0) >= 0 && flagX <= 240
              && (flagY = cornerFlagPositions[corner][1] - cameraY) + cornerFlagSprite.getFrameHeight(0) >= 0 && flagY <= 320) {
            cornerFlagSprite.drawFrame(gfx, cornerFlagPositions[corner][0] - cameraX + flagShift, cornerFlagPositions[corner][1] - cameraY + (corner != 0 && corner != 2 ? 0 : 0), corner, 0,
                24, 0);
          }
        }
      }
      else {
        for (int corner = 0; corner < 4; corner++) {
          int flagX;
          int flagY;
          if ((flagX = cornerFlagPositions[corner][0] - cameraX) + (cornerFlagSprite.getFrameWidth(0) >> 1) >= 0 && flagX - (cornerFlagSprite.getFrameWidth(0) >> 1) <= 240
              && (flagY = cornerFlagPositions[corner][1] - cameraY) + (cornerFlagSprite.getFrameHeight(0) >> 1) >= 0 && flagY - (cornerFlagSprite.getFrameHeight(0) >> 1) <= 320) {
            cornerFlagSprite.drawFrame(gfx, cornerFlagPositions[corner][0] - (cornerFlagSprite.getFrameWidth(0) >> 1) - cameraX + flagShift, cornerFlagPositions[corner][1] - (cornerFlagSprite.getFrameHeight(0) >> 1) - cameraY, 0, 0,
                24, 0);
          }
        }
      }
      // Barriers appear only in phase 2, at world y -114. The right run goes from 993 up to below
      // 1776 in 48 steps, which is 17 pieces, and the left run mirrors it from 699 down to -69.
      if (GameState.mode == 2 && cameraY < -114 + trainFenceSprite.getFrameHeight(0)) {
        gfx.setClip(0, 0, 240, 320);
        int leftX = 699;
        for (int rightX = 993; rightX < 1776; rightX += 48) {
          int leftScreenX;
          if ((leftScreenX = leftX - cameraX) + trainFenceSprite.getFrameWidth(0) >= 0 && leftScreenX <= screenWidth) {
            trainFenceSprite.drawFrame(gfx, leftScreenX, -114 - cameraY, 0, 0, 20, 0);
          }
          int rightScreenX;
          if ((rightScreenX = rightX - cameraX) + trainFenceSprite.getFrameWidth(1) >= 0 && rightScreenX <= screenWidth) {
            trainFenceSprite.drawFrame(gfx, rightScreenX, -114 - cameraY, 1, 0, 20, 0);
          }
          leftX -= 48;
        }
      }
      if (GameState.mode != 2 && (cameraX <= 289 + trackGrassSprite.getFrameWidth(0) || cameraX + screenWidth >= 1425)) {
        // Called with the area from world y 0 to the screen bottom, before the rails are drawn.
        Sprite.setClipRotated(gfx, 0, -cameraY, screenWidth, 320 + cameraY);
        int leftX = 289;
        int rightX = 1425;
        // Rails are laid 27 apart vertically and drift 15 outward per row, giving a shallower
        // diagonal than the stairs.
        for (int rowY = -2; rowY < 496; rowY += 27) {
          int screenY;
          if ((screenY = rowY - cameraY) + trackGrassSprite.getFrameHeight(0) >= 0 && screenY <= screenHeight) {
            int leftScreenX;
            if ((leftScreenX = leftX - cameraX) + trackGrassSprite.getFrameWidth(0) >= 0 && leftScreenX <= screenWidth) {
              trackGrassSprite.drawFrame(gfx, leftScreenX, screenY, 0, 0, 20, 0);
            }
            int rightScreenX;
            if ((rightScreenX = rightX - cameraX) + trackGrassSprite.getFrameWidth(0) >= 0 && rightScreenX <= screenWidth) {
              trackGrassSprite.drawFrame(gfx, rightScreenX, screenY, 1, 0, 20, 0);
            }
          }
          leftX -= 15;
          rightX += 15;
        }
      }
      // Runs only when the screen bottom reaches world y 480, which means cameraY is at least
      // 160; tiles run across the world width of 1776.
      if (cameraY + 320 >= 480) {
        gfx.setClip(0, 0, 240, 320);
        for (int tileX = 0; tileX < 1776; tileX += botTrackSprite.getFrameWidth(0)) {
          int screenX;
          if ((screenX = tileX - cameraX) + botTrackSprite.getFrameWidth(0) >= 0 && screenX <= screenWidth) {
            botTrackSprite.drawFrame(gfx, screenX, 480 - cameraY, 0, 0, 20, 0);
          }
        }
      }
      drawFences(gfx, true);
      // Outer stairs appear only for the listed stages and stage 1 sub-stages; in mode 2 they are
      // nudged 2 pixels right and 4 pixels up.
      if (mode != 1 && GameState.mode != 2 && (GameState.phase == 15 || GameState.phase == 4 || GameState.phase == 7 || GameState.phase == 13
          || GameState.phase == 1 && (GameState.subPhase == 8 || GameState.subPhase == 9 || GameState.subPhase == 11)) && (cameraX <= 231 + outerStairSprite.getFrameWidth(0) || cameraX + screenWidth >= 1520)) {
        gfx.setClip(0, 0, 240, 320);
        int leftX = 231;
        int rightX = 1520;
        int rowY = -96;
        if (mode == 2) {
          leftX += 2;
          rowY -= 4;
        }
        for (; rowY < 496; rowY += 45) {
          int screenY;
          if ((screenY = rowY - cameraY) + outerStairSprite.getFrameHeight(0) >= 0 && screenY <= screenHeight) {
            int leftScreenX;
            if ((leftScreenX = leftX - cameraX) + outerStairSprite.getFrameWidth(0) >= 0 && leftScreenX <= screenWidth) {
              outerStairSprite.drawFrame(gfx, leftScreenX, screenY, 0, 0, 20, 0);
            }
            int rightScreenX;
            if ((rightScreenX = rightX - cameraX) + outerStairSprite.getFrameWidth(0) >= 0 && rightScreenX <= screenWidth) {
              outerStairSprite.drawFrame(gfx, rightScreenX, screenY, 1, 0, 20, 0);
            }
          }
          leftX -= 25;
          rightX += 25;
        }
      }
      drawBanners(gfx, 1);
      drawSidelinePeople(gfx, 1);
      // Goals sit at world y 0, at x 327 (frame 0) and x 1422 (frame 1).
      if (mode != 1 && GameState.mode != 2) {
        int goalY = 0 - cameraY;
        if (goalY >= -curveTrackSprite.getFrameHeight(0) && goalY <= screenHeight) {
          gfx.setClip(0, 0, 240, 320);
          int goalWidth = curveTrackSprite.getFrameWidth(0);
          int leftX;
          if ((leftX = 327 - cameraX) >= -goalWidth && leftX <= screenWidth) {
            curveTrackSprite.drawFrame(gfx, leftX, goalY, 0, 0, 20, 0);
          }
          int rightX;
          if ((rightX = 1422 - cameraX) >= -goalWidth && rightX <= screenWidth) {
            curveTrackSprite.drawFrame(gfx, rightX, goalY, 1, 0, 20, 0);
          }
        }
      }
      int shadowY;
      if ((gameMode == 2 || gameMode == 3) && (shadowY = 0 - cameraY) >= -pitchsideShadH) {
        int originX;
        int shadowEnd = (originX = 0 - cameraX) + boomPositions[1][0];
        int shadowX = originX + boomPositions[0][0];
        // The clip ends at the strip's right edge, so the last shadow tile cannot spill past
        // boomPositions[1][0]; the full clip is restored afterwards.
        gfx.setClip(0, 0, shadowEnd, 320);
        for (; shadowX < shadowEnd; shadowX += pitchsideShadW) {
          if (shadowX > -pitchsideShadW) {
            Sprite.drawPixels(gfx, pitchsideShadow, shadowX, shadowY, pitchsideShadW, pitchsideShadH, true);
          }
        }
        gfx.setClip(0, 0, 240, 320);
      }
      drawAimPath(gfx, true);
      // dotted trajectory preview while the ball is being aimed
      if (Ball.touchActive) {
        if (!Ball.hasHolder()) {
          Ball.touchActive = false;
        }
        else {
          int dotFrame;
          if ((dotFrame = Ball.touchData[9]) == 0) {
            gfx.setColor(4210841);
          }
          else {
            gfx.setColor(24830);
          }
          int totalDx = Ball.touchData[3] - Ball.touchData[0];
          int totalDy = Ball.touchData[4] - Ball.touchData[1];
          int stepX = totalDx / Ball.touchData[6];
          int stepY = totalDy / Ball.touchData[6];
          // Shifting every dot by cycleCounter / 12 of a step makes the dots appear to crawl along
          // the path.
          int phaseX = cycleCounter * stepX / 12;
          int phaseY = cycleCounter * stepY / 12;
          int steps = Ball.touchData[6];
          // Totals under 2560 (signed) recompute steps so that the dots span 2560 units. For
          // example, totals of 1200 and 600 over 10 segments give steps of 120 and 60, so steps =
          // 2560 / 120 = 21. dotCount is then 31, and dots 1 to 29 are drawn.
          if (totalDx < 2560 && totalDy < 2560 && (stepX != 0 || stepY != 0)) {
            if (MathUtil.abs(totalDx) >= MathUtil.abs(totalDy)) {
              steps = MathUtil.abs(2560 / stepX);
            }
            else {
              steps = MathUtil.abs(2560 / stepY);
            }
          }
          int dotCount = steps + steps * 50 / 100;
          int pointX = Ball.touchData[0];
          int pointY = Ball.touchData[1];
          for (int dot = 1; dot < dotCount - 1; dot++) {
            pointX += stepX;
            pointY += stepY;
            computeScreenPos(pointX + phaseX, pointY + phaseY, 0);
            passMarkersSprite.drawFrame(gfx, screenPos[0] - cameraX + setpieceSprite.getFrameWidth(0) / 4, screenPos[1] - cameraY + setpieceSprite.getFrameHeight(0) / 4, dotFrame, 0, 20, 0);
          }
        }
      }
      drawObjects(gfx, false);
      drawTrack(gfx);
      drawStadium(gfx, false);
      drawSidelinePeople(gfx, 0);
      drawAimPath(gfx, false);
      // In stage 19 a charge meter is drawn above the current team's trail point; the level is a
      // trail value divided by a frame duration, clamped to 0 through 2. For example, 150 / 60
      // gives 2.
      if (GameState.phase == 19) {
        int team = GameState.controlledTeam();
        computeScreenPos(Ball.players[team][1][0], Ball.players[team][1][1], 0);
        int chargeX = screenPos[0] - cameraX;
        int chargeY = screenPos[1] - cameraY;
        int chargeLevel;
        if ((chargeLevel = Ball.players[team][1][59] / getFrameDuration(93)) > 2) {
          chargeLevel = 2;
        }
        if (chargeLevel < 0) {
          chargeLevel = 0;
        }
        switch (chargeLevel) {
          case 0:
            chargeX -= 3;
            chargeY -= 25;
            break;
          case 1:
            chargeX -= 3;
            chargeY -= 31;
            break;
          case 2:
            chargeX -= 3;
            chargeY -= 41;
            // The top level sets GameState.handled and plays a cue chosen by RenderUtil.gameMode
            // 5 and rotation (38 or 39, else 36 or 37); this happens on every frame the level
            // stays at 2.
            GameState.handled = true;
            if (RenderUtil.gameMode == 5) {
              if (orientation != 1 && orientation != 2) {
                RenderUtil.setScreen(38);
                break;
              }
              RenderUtil.setScreen(39);
              break;
            }
            if (orientation != 1 && orientation != 2) {
              RenderUtil.setScreen(36);
              break;
            }
            RenderUtil.setScreen(37);
            break;
          default:
            break;
        }
        refereeSprite.drawFrame(gfx, chargeX, chargeY, chargeLevel, 0, 20, 0);
      }
      // Rain is drawn only outside replays, in stage 19 or stage 1 sub-stages 11 and 1, and while
      // stormy or raining; outside stage 19 the clip starts at world y -208.
      if (!dirtyFlag && (GameState.phase == 19 || GameState.phase == 1 && (GameState.subPhase == 11 || GameState.subPhase == 1)) && (stormy || autoMode)) {
        if (orientation != 0) {
          if (GameState.phase == 19) {
            gfx.setClip(0, 0, 240, 320);
          }
          else {
            gfx.setClip(0, -cameraY - 208, 240, 320);
          }
        }
        else if (GameState.phase == 19) {
          gfx.setClip(0, 0, 240, viewHeight);
        }
        else {
          gfx.setClip(0, -cameraY - 208, 240, viewHeight);
        }
        // each drop holds 4 values: x, y, colour, length code
        int drop = 0;
        int offset = 0;
        while (drop < shakeTicks >> 8) {
          int length;
          // Codes below 3 give a length of 3 - code with the stored colour; codes of 3 and above
          // give code - 3 with a fixed amount added to the colour. Both code 1 and code 5 give
          // length 2.
          if (spawnTable[offset + 3] < 3) {
            length = 3 - spawnTable[offset + 3];
            gfx.setColor(spawnTable[offset + 2]);
          }
          else {
            length = spawnTable[offset + 3] - 3;
            gfx.setColor(spawnTable[offset + 2] + 3355443);
          }
          // Masking with 0xffff makes the offset non-negative before the modulo, so drops wrap
          // around the screen. For example, x 10 with cameraX 100 gives 65446 % 240 = 166.
          int dropX = (spawnTable[offset] - cameraX & 0xffff) % screenWidth;
          // The shift binds looser than the subtractions, so the whole difference is halved.
          int dropY = spawnTable[offset + 1] - cameraY - length >> 1;
          if (orientation != 0) {
            if (orientation == 1) {
              gfx.fillRect(240 - dropY, dropX, length, 3);
            }
            else {
              gfx.fillRect(dropY, 320 - dropX, length, 3);
            }
          }
          else {
            gfx.fillRect(dropX, dropY, 3, length);
          }
          // Drops are only respawned here, never advanced. A drop past the screen is given a
          // random x in 0 to 239 (240 * r >> 8) and a random y in 0 to 319 below -baseOffset; for
          // example, r = 128 gives x 120.
          if (dropY > screenHeight || dropX > screenWidth) {
            spawnTable[offset] = 240 * (MathUtil.nextRandom() & 0xff) >> 8;
            spawnTable[offset + 1] = -baseOffset + (320 * (MathUtil.nextRandom() & 0xff) >> 8);
          }
          drop++;
          offset += 4;
        }
      }
      if (GameState.mode != 2 && RenderUtil.gameMode != 4 && gameMode != 2 && gameMode != 3 && cameraY <= 58) {
        gfx.setClip(0, 0, 240, 320);
        // Stand tiles fill the screen from the top down to world y 58, and the last row is trimmed
        // to fit. For example, with cameraY 20, the fill reaches 38; with 16 pixel tiles the rows
        // start at 0, 16 and 32, and the last one is cut to 6 pixels.
        for (int tileY = 0; tileY < 58 - cameraY; tileY += standTileHeight) {
          int tileHeight = standTileHeight;
          if (58 - cameraY - standTileHeight - tileY < 0) {
            tileHeight = standTileHeight + (58 - cameraY - standTileHeight - tileY);
          }
          for (int tileX = 0; tileX < screenWidth; tileX += buffWidth) {
            Sprite.drawPixels(gfx, shadowBuffer, tileX, tileY, buffWidth, tileHeight, true);
          }
        }
      }
      int edgeY;
      if (GameState.mode != 2 && RenderUtil.gameMode != 4 && gameMode != 2 && gameMode != 3 && (edgeY = 58 - cameraY) + 8 >= 0 && edgeY <= screenHeight) {
        gfx.setClip(0, 0, 240, 320);
        for (int tileX = 0; tileX < 1776; tileX += 36) {
          int screenX = tileX - cameraX;
          int screenY = edgeY;
          if (screenX + 36 >= 0 && screenX <= screenWidth) {
            Sprite.drawPixels(gfx, pitchShadowPixels, screenX, screenY, pitchShadowWidth, pitchShadowHeight, true);
          }
        }
      }
      // Streaks appear only in gameMode 1 and 3. Shade 0 is used above the screen, 1 in the top 64
      // pixels, and 2 below that.
      if (gameMode == 1 || gameMode == 3) {
        if (orientation != 0) {
          gfx.setClip(0, 0, 240, 320);
        }
        else {
          gfx.setClip(0, 0, 240, viewHeight);
        }
        for (int streak = 0; streak < 48; streak++) {
          int shade;
          if (cameraY + particleY[streak] < 0) {
            shade = 0;
          }
          else if (cameraY + particleY[streak] < 64) {
            shade = 1;
          }
          else {
            shade = 2;
          }
          // each streak is drawn as 4 segments fading along its length
          for (int segment = 0; segment < 4; segment++) {
            int startX;
            // Each segment covers a quarter of the streak's dx and dy, stepping left in x and down
            // in y. With dx 40, segment k starts at x - 10k and ends 10 further left.
            int endX = (startX = particleX[streak] - (particleSpeedX[particleLayer[streak]] * segment >> 2)) - (particleSpeedX[particleLayer[streak]] >> 2);
            int startY;
            int endY = (startY = particleY[streak] + (particleSpeedY[particleLayer[streak]] * segment >> 2)) + (particleSpeedY[particleLayer[streak]] >> 2) - 1;
            gfx.setColor(palette[shade][segment]);
            if (orientation != 1 && orientation != 2) {
              gfx.drawLine(startX, startY, endX, endY);
            }
            else if (orientation == 1) {
              gfx.drawLine(240 - startY, startX, 240 - endY, endX);
            }
            else {
              gfx.drawLine(startY, 320 - startX, endY, 320 - endX);
            }
          }
        }
        baseX = cameraX;
      }
      if (GameState.mode != 2 && RenderUtil.gameMode != 4 && (GameState.phase == 15 || GameState.phase == 4 || GameState.phase == 7 || GameState.phase == 18 || GameState.phase == 19
          || GameState.phase == 1 && (GameState.subPhase == 8 || GameState.subPhase == 9 || GameState.subPhase == 11 || GameState.subPhase == 1 || GameState.subPhase == 2 || GameState.subPhase == 20))
          && (cameraY <= 0 || cameraX <= 327 || cameraX + screenWidth >= 1449)) {
        gfx.setClip(0, 0, 240, 320);
        for (int figure = 0; figure < 29; figure++) {
          int slot;
          // Ids 97 to 99 are never drawn, and ids 64 to 75 appear only in mode 0; in mode 1 a
          // figure must also sit at or above world y -128.
          if (((slot = figureSlots[figure]) < 97 || slot > 99) && (mode == 0 || slot < 64 || slot > 75)) {
            int figureY = sidelinePositions[(slot << 1) + 1] - 3 - baseOffset - cameraY + (-backgroundOffsetY + 224);
            if ((mode != 1 || figureY + cameraY <= -128) && figureY + 8 >= 0 && figureY <= screenHeight) {
              int figureX = sidelinePositions[slot << 1] - 3;
              if (figureMirrored[figure]) {
                // Mirrors the figure about world x 885; for example, 800 becomes 970.
                figureX = 885 + (885 - figureX);
              }
              int screenX;
              if ((screenX = figureX - cameraX) + 8 >= 0 && screenX <= screenWidth) {
                adPanelSprite.drawFrame(gfx, screenX, figureY, figureFrames[figure], 0, 20, 0);
              }
            }
          }
        }
      }
      if (dirtyFlag) {
        render(gfx);
        drawStadium(gfx, true);
        if (GameState.phase != 7 && dirtyFlag) {
          gfx.setClip(0, 0, 240, 320);
          int iconY = 3;
          if (orientation == 2) {
            iconY += 16;
          }
          // The replay icon shows for 5 of every 10 frames; it uses frame 0 in stages 16 and 7 and
          // frame 1 otherwise.
          if (frameCount % 10 < 5) {
            int iconFrame;
            if (GameState.phase != 16 && GameState.phase != 7) {
              iconFrame = 1;
            }
            else {
              iconFrame = 0;
            }
            replayIconsSprite.drawFrame(gfx, 3, iconY, iconFrame, 0, 0, 0);
          }
          if (GameState.phase != 16) {
            gfx.setColor(14150087);
            // The panel spans from screenHeight - 58 to screenHeight - 18, just above the bottom
            // margin.
            int panelTop = screenHeight - 17 - 2 - 39;
            int panelBottom = screenHeight - 17 - 1;
            RenderUtil.drawPanel(gfx, 6, panelTop, screenWidth - 6 - 6, panelBottom - panelTop);
            new TextSource("0");
            // key labels follow the screen rotation
            TextSource leftKey;
            // The rewind and forward labels swap between the two rotations, so each key label
            // still matches its on-screen button.
            if (orientation != 1 && orientation != 2) {
              leftKey = new TextSource("4");
            }
            else if (orientation == 1) {
              leftKey = new TextSource("2");
            }
            else {
              leftKey = new TextSource("8");
            }
            RenderUtil.drawText(gfx, screenWidth - 5 - 1 - 9 - 48 + (replayButtonSprite.getFrameWidth(0) >> 1), screenHeight - 17 - 1 - 39 - 3, 1, leftKey, 0, 1, 1, 17);
            TextSource middleKey = new TextSource("5");
            RenderUtil.drawText(gfx, screenWidth - 5 - 1 - 6 - 32 + (replayButtonSprite.getFrameWidth(0) >> 1), screenHeight - 17 - 1 - 39 - 3, 1, middleKey, 0, 1, 1, 17);
            TextSource rightKey;
            if (orientation != 1 && orientation != 2) {
              rightKey = new TextSource("6");
            }
            else if (orientation == 1) {
              rightKey = new TextSource("8");
            }
            else {
              rightKey = new TextSource("2");
            }
            RenderUtil.drawText(gfx, screenWidth - 5 - 1 - 3 - 16 + (replayButtonSprite.getFrameWidth(0) >> 1), screenHeight - 17 - 1 - 39 - 3, 1, rightKey, 0, 1, 1, 17);
            int speedTextId = 0;
            // rightKey is reused for the speed label after its key digit has been drawn, so the
            // loadText call must stay after that draw.
            switch (extraArg) {
              case 0:
                speedTextId = 691;
                break;
              case 1:
                speedTextId = 692;
                break;
              case 2:
                speedTextId = 693;
                break;
              default:
                break;
            }
            RenderUtil.loadText(rightKey, speedTextId, 0);
            RenderUtil.drawText(gfx, 14, screenHeight - 17 - 1 - 39 - 3, 1, rightKey, 0, rightKey.length(), 1, 20);
            // A player name is shown only when both replay indices are non-negative; the flag
            // passed tells whether loopsB is the current team.
            if (loopsB >= 0 && replayBoxH >= 0) {
              TextSource playerName = RenderUtil.playerName(replayBoxH, loopsB == GameState.controlledTeam());
              RenderUtil.drawText(gfx, 14, screenHeight - 17 - 1 - 13 - 3, 1, playerName, 0, playerName.length(), 1, 20);
            }
            // Position 0 is cleared first so an old hundreds digit cannot linger. The minute is
            // replayMinute plus the period's start: start 45, minute 5 and second 7 give " 50:07",
            // and start 90 with minute 15 gives "105:" followed by the seconds.
            clockText.setCharAt(0, ' ');
            if (replayMinute - GameState.periodLength[GameState.period] <= 0) {
              if (replayMinute + GameState.periodStart[GameState.period] >= 100) {
                clockText.setCharAt(0, (char) ((replayMinute + GameState.periodStart[GameState.period]) / 100 + 48));
                clockText.setCharAt(1, (char) ((replayMinute + GameState.periodStart[GameState.period] - 100) / 10 + 48));
              }
              else {
                clockText.setCharAt(1, (char) ((replayMinute + GameState.periodStart[GameState.period]) / 10 + 48));
              }
              clockText.setCharAt(2, (char) ((replayMinute + GameState.periodStart[GameState.period]) % 10 + 48));
              clockText.setCharAt(3, ':');
              clockText.setCharAt(4, (char) (recordPos / 10 + 48));
              clockText.setCharAt(5, (char) (recordPos % 10 + 48));
            }
            else {
              // Past the period length the clock shows "+N", where N is GameState.addedMinutes as a
              // single digit.
              clockText.setCharAt(0, ' ');
              clockText.setCharAt(1, ' ');
              clockText.setCharAt(2, '+');
              clockText.setCharAt(3, (char) (GameState.addedMinutes + 48));
              clockText.setCharAt(4, ' ');
              clockText.setCharAt(5, ' ');
            }
            RenderUtil.drawText(gfx, screenWidth - 14, screenHeight - 17 - 1 - 13 - 3, 1, clockText, 0, clockText.length(), 1, 24);
            // Each button has an idle and a pressed frame: rewind uses 0 or 3, play uses 1 while
            // playing and 4 otherwise, and forward uses 2 or 5.
            int rewindFrame;
            if (!rewinding) {
              rewindFrame = 0;
            }
            else {
              rewindFrame = 3;
            }
            replayButtonSprite.drawFrame(gfx, screenWidth - 5 - 1 - 9 - 48, screenHeight - 17 - 1 - 26, rewindFrame, 0, 0, 0);
            int pauseFrame;
            if (grounded) {
              pauseFrame = 1;
            }
            else {
              pauseFrame = 4;
            }
            replayButtonSprite.drawFrame(gfx, screenWidth - 5 - 1 - 6 - 32, screenHeight - 17 - 1 - 26, pauseFrame, 0, 0, 0);
            int forwardFrame;
            if (!advancing) {
              forwardFrame = 2;
            }
            else {
              forwardFrame = 5;
            }
            replayButtonSprite.drawFrame(gfx, screenWidth - 5 - 1 - 3 - 16, screenHeight - 17 - 1 - 26, forwardFrame, 0, 0, 0);
            int barY = screenHeight - 17 - 1 - 26 + 1;
            int barWidth = screenWidth - 77;
            gfx.setColor(16777215);
            if (orientation != 1 && orientation != 2) {
              gfx.drawRect(10, barY, barWidth, 8);
            }
            else if (orientation == 1) {
              gfx.drawRect(240 - barY - 8, 10, 8, barWidth);
            }
            else {
              gfx.drawRect(barY, 310 - barWidth, 8, barWidth);
            }
            int length = replayThumbH;
            int markerX;
            // The bar ratio is scaled by 10000 so integer division keeps precision. With width
            // 240, barWidth is 163; a length of 500 gives 3260, and position 250 puts the marker
            // at 10 + 81 = 91. The marker is drawn only while it lies inside the bar.
            if ((markerX = 10 + replayIconW * (barWidth * 10000 / length) / 10000) - 10 < barWidth) {
              if (orientation != 1 && orientation != 2) {
                gfx.fillRect(markerX, barY, 1, 8);
              }
              else if (orientation == 1) {
                gfx.fillRect(240 - barY - 8, markerX, 8, 1);
              }
              else {
                gfx.fillRect(barY, 320 - markerX, 8, 1);
              }
            }
          }
        }
      }
      // The bonus ticker runs only in period 6 and outside GameMain state 7, and it advances two
      // pixels per frame.
      if (GameState.period == 6 && GameMain.gameState != 7) {
        TextSource ticker = bonusText;
        if (scrollOffset > screenWidth / 2) {
          scrollOffset = 0;
        }
        RenderUtil.drawTicker(screenWidth - 2 * scrollOffset++, 2, 1, ticker, 0, ticker.length(), 1, 0);
      }
    }
    else {
      drawScene(gfx);
    }
    // The fade overlay is drawn twice: with false before the HUD and with true at the very end,
    // after popups and notices.
    drawFadeOverlay(gfx, false);
    if (!dirtyFlag) {
      drawHud(gfx);
      // Player markers are skipped in stage 1 sub-stages 11, 1, 2, 4 and 3, and never drawn in
      // GameMain state 7.
      if (GameState.phase != 1 || GameState.subPhase != 11 && GameState.subPhase != 1 && GameState.subPhase != 2 && GameState.subPhase != 4 && GameState.subPhase != 3) {
        if (orientation != 0) {
          gfx.setClip(0, 0, 240, 320);
        }
        else {
          gfx.setClip(0, 0, 240, viewHeight);
        }
        int markerCount;
        // Four markers are used only for RenderUtil.gameMode 1, matchType 2; otherwise three, so
        // pointTable must hold 2 * markerCount values.
        if (RenderUtil.gameMode == 1 && RenderUtil.matchType == 2) {
          markerCount = 4;
        }
        else {
          markerCount = 3;
        }
        for (int player = 0; player < markerCount; player++) {
          if ((pointTable[player << 1] != -999 || pointTable[(player << 1) + 1] != -999) && GameMain.gameState != 7) {
            drawButton(gfx, player);
          }
        }
      }
      if (GameState.indicatorOn && GameState.indicatorTeam == GameState.controlledTeam()) {
        if (orientation != 0) {
          gfx.setClip(0, 0, 240, 320);
        }
        else {
          gfx.setClip(0, 0, 240, viewHeight);
        }
        // blinkCountdown ticks only while the indicator is shown blinking; when steady, frame 1 is
        // drawn every frame.
        if (!GameState.indicatorSteady) {
          if (--blinkCountdown <= 0) {
            blinkCountdown = 12;
            blinkOn = !blinkOn;
          }
          if (blinkOn) {
            awayColorSprite.drawFrame(gfx, 34, 48, 0, 0, 3, 0);
          }
        }
        else {
          awayColorSprite.drawFrame(gfx, 34, 48, 1, 0, 3, 0);
        }
      }
      else if (GameState.indicatorTimer > 0) {
        awayColorSprite.drawFrame(gfx, 34, 48, 1, 0, 3, 0);
      }
      drawOverlay(gfx);
      RenderUtil.drawOverlay(gfx);
      // The match, status and control overlays are skipped in GameMain state 7, in stages 7, 16
      // and 19, and in phase 2.
      if (GameMain.gameState != 7 && GameState.phase != 7 && GameState.phase != 16 && GameState.phase != 19 && GameState.mode != 2) {
        drawSlotMenu(gfx);
        drawPlayerStates(gfx);
        drawControlOverlay(gfx);
      }
    }
    else {
      RenderUtil.drawOverlay(gfx);
    }
    drawPopup(gfx);
    drawScrollLayers(gfx);
    drawFadeOverlay(gfx, true);
    frameCount++;
  }

/*
 * Builds per-tile lookup tables for a 53-row by 112-column grid of 16-pixel tiles, then draws a
 * scrolling striped background and its stand decorations from them. buildTileTables traces mirrored
 * slanted lines down the grid and stores each tile's sub-pixel start, slope and band bits, which
 * drawTile turns into offset strips of the grass frame. renderMap keeps a wrapped off-screen
 * mapGraphics and redraws only newly exposed tile columns or rows through drawTile plus an overlay,
 * then blits the mapGraphics to the target. updateTrack, loadAdAssets, loadCrowd and drawCrowd fill
 * and draw the marks, boards and crowd flags. All state is static and shared, and setVariant must
 * run before buildTileTables because both table builders read the variant it stores.
 */

    public static void buildTileTables(boolean wide) {
        // Wide and narrow layouts differ in centre, line spacing and line count; variants 2 and 3
        // widen the narrow spacing.
        centerLine = wide ? 1192 : 888;
        int topSpacing = wide ? 85 : ((tileVariant == 2 || tileVariant == 3)
                ? 46 : 31);
        int bottomSpacing = wide ? 550 : ((tileVariant == 2 || tileVariant == 3)
                ? 85 : 57);
        int lineCount = wide ? 12 : 60;
        tileCount = 28;
        isWide = wide;
        if (wide) {
            GameState.setOption(24, false);
        }
        // Band edges in pixels down the grid; the pick methods compare them with tile*16 and only
        // ever read indices 0..27, so the wide list's zero at index 28 is never used.
        int[] thresholds = new int[tileCount + 1];
        int[] topX = new int[lineCount];
        int[] bottomX = new int[lineCount];
        if (wide) {
            thresholds[0] = 0;
            thresholds[1] = 10;
            thresholds[2] = 22;
            thresholds[3] = 40;
            thresholds[4] = 58;
            thresholds[5] = 84;
            thresholds[6] = 120;
            thresholds[7] = 168;
            thresholds[8] = 261;
            thresholds[9] = 297;
            thresholds[10] = 270;
            thresholds[11] = 270;
            thresholds[12] = 270;
            thresholds[13] = 327;
            thresholds[14] = 358;
            thresholds[15] = 391;
            thresholds[16] = 427;
            thresholds[17] = 463;
            thresholds[18] = 502;
            thresholds[19] = 541;
            thresholds[20] = 583;
            thresholds[21] = 627;
            thresholds[22] = 672;
            thresholds[23] = 718;
            thresholds[24] = 766;
            thresholds[25] = 816;
            thresholds[26] = 867;
            thresholds[27] = 925;
        } else {
            thresholds[0] = 0;
            thresholds[1] = 14;
            thresholds[2] = 31;
            thresholds[3] = 47;
            thresholds[4] = 64;
            thresholds[5] = 82;
            thresholds[6] = 100;
            thresholds[7] = 118;
            thresholds[8] = 137;
            thresholds[9] = 156;
            thresholds[10] = 177;
            thresholds[11] = 198;
            thresholds[12] = 219;
            thresholds[13] = 244;
            thresholds[14] = 267;
            thresholds[15] = 292;
            thresholds[16] = 319;
            thresholds[17] = 346;
            thresholds[18] = 375;
            thresholds[19] = 404;
            thresholds[20] = 435;
            thresholds[21] = 468;
            thresholds[22] = 501;
            thresholds[23] = 536;
            thresholds[24] = 572;
            thresholds[25] = 609;
            thresholds[26] = 647;
            thresholds[27] = 691;
            thresholds[28] = 731;
        }
        // Variant 3 stretches every band by 1.5, e.g. 731 becomes 1096.
        if (tileVariant == 3) {
            for (int idx = 0; idx < tileCount + 1; idx++) {
                thresholds[idx] = thresholds[idx] * 1500 / 1000;
            }
        }
        tileStartX = new short[16 * 53 * 7];
        tileSlopes = new byte[16 * 53 * 7];
        tileBits = new byte[16 * 53 * 7];
        tileShiftFlags = new boolean[53 * 7];
        for (int idx = 0; idx < 53 * 7; idx++) {
            tileShiftFlags[idx] = (MathUtil.nextRandom() & 1) != 0;
        }
        // The first half of the lines steps left from centerLine with a half-spacing offset so
        // none sits on the centre; with topSpacing 31, topX[0] is 873 and topX[1] is 842, and the
        // mirror loop gives topX[30] = 903.
        for (int idx = 0; idx < lineCount / 2; idx++) {
            topX[idx] = centerLine - idx * topSpacing - topSpacing / 2;
            bottomX[idx] = centerLine - idx * bottomSpacing - bottomSpacing / 2;
        }
        for (int idx = 0; idx < lineCount / 2; idx++) {
            topX[idx + lineCount / 2] = centerLine
                    + (centerLine - topX[idx]);
            bottomX[idx + lineCount / 2] = centerLine
                    + (centerLine - bottomX[idx]);
        }
        // The line pass below relies on 32767 to find cells not yet written, so this fill must
        // come first.
        for (int idx = 0; idx < 16 * 53 * 7; idx++) {
            tileStartX[idx] = 32767;
        }
        for (int line = 0; line < lineCount; line++) {
            // 16.16 fixed-point x change per grid row, so x runs from topX at row 0 to bottomX at
            // row 53 across 54 points.
            int stepX = (bottomX[line] - topX[line] << 16) / 53;
            int x = topX[line] << 16;
            int row = 0;
            while (row < 54) {
                int parity;
                if (line < lineCount / 2) {
                    parity = line & 1;
                } else {
                    parity = (line & 1) ^ 1;
                }
                // Only x between 0 and 1791 pixels falls inside the 112 columns.
                if (x >= 0 && x >> 16 < 16 * 112) {
                    int cell = row * 112 + (x >> 16) / 16;
                    if (row < 53) {
                        // The modulo keeps the position within the 16-pixel column in 16.16 form
                        // and >>9 turns it into 1/128 pixel; x = 100.5 px leaves 4.5 px, stored as
                        // 576.
                        tileStartX[cell] = (short) (x % 1048576 >> 9);
                        // Horizontal travel of the whole line times 128, divided by its 848 pixel
                        // lines; a line that moves 53 pixels stores 8.
                        tileSlopes[cell] = (byte) ((bottomX[line] - topX[line] << 7)
                                / (16 * 53));
                        // bit 6: line parity, bit 7: band parity, low bits: band edge offset
                        tileBits[cell] = (byte) (parity
                                + (pickTileBit(row, thresholds) << 1) << 6
                                | pickTileOffset(row, thresholds));
                    }
                    // When the line enters a column the previous row never touched, that cell in
                    // row - 1 is filled by starting 16 lines earlier, hence the subtraction of
                    // slope<<4; row 53 reaches only this branch.
                    if (row > 0 && tileStartX[cell - 112] == 32767) {
                        tileStartX[cell - 112] = (short) (x % 1048576 >> 9);
                        tileSlopes[cell - 112] = (byte) ((bottomX[line] - topX[line]
                                << 7) / (16 * 53));
                        tileStartX[cell - 112] -= (short)
                                (tileSlopes[cell - 112] << 4);
                        tileBits[cell - 112] = (byte) (parity
                                + (pickTileBit(row - 1, thresholds) << 1) << 6
                                | pickTileOffset(row - 1, thresholds));
                    }
                }
                row++;
                x += stepX;
            }
        }
        // Each untouched cell right of a written one becomes flat with a 16-pixel offset; since
        // columns run left to right, every filled cell lets the next fill too, so the run reaches
        // the row end.
        for (int r = 0; r < 53; r++) {
            if (tileStartX[r * 112] == 32767
                    && tileStartX[r * 112 + 1] != 32767) {
                tileStartX[r * 112] = (short) (16 << 7);
                tileSlopes[r * 112] = 0;
                // Column 0 copies its right neighbour's bits when that neighbour is sloped and
                // flips the parity bit when it is flat, the reverse of the rule for the other
                // columns.
                if (tileSlopes[r * 112 + 1] == 0) {
                    tileBits[r * 112] = (byte) (tileBits[r * 112 + 1]
                            ^ 1 << 6);
                } else {
                    tileBits[r * 112] = tileBits[r * 112 + 1];
                }
            }
            for (int col = 1; col < 16 * 7; col++) {
                if (tileStartX[r * 112 + col] == 32767
                        && tileStartX[r * 112 + col - 1] != 32767) {
                    tileStartX[r * 112 + col] = (short) (16 << 7);
                    tileSlopes[r * 112 + col] = 0;
                    // Parity flips only at the first cell after a sloped tile; cells after a flat
                    // one copy its bits unchanged.
                    if (tileSlopes[r * 112 + col - 1] == 0) {
                        tileBits[r * 112 + col] = tileBits[r * 112 + col
                                - 1];
                    } else {
                        tileBits[r * 112 + col] = (byte)
                                (tileBits[r * 112 + col - 1] ^ 1 << 6);
                    }
                }
            }
        }
    }

    /**
     * Returns the parity of the band holding the tile's top pixel; for tile 2 (pos 32) in the
     * narrow list, the highest edge not above 32 is index 2 (31), so k = 3 and the result is 1.
     * Other variants always return 0.
     */
    private static int pickTileBit(int tile, int[] thresholds) {
        if (tileVariant == 0 || tileVariant == 3) {
            int pos = tile << 4;
            for (int k = 28; k > 0; k--) {
                if (pos >= thresholds[k - 1]) {
                    return k & 1;
                }
            }
        } else if (tileVariant == 1) {
            return 0;
        }
        return 0;
    }

    /**
     * Returns how many lines into the tile the next band edge lies, or 16 when no edge falls
     * inside; tile 2 (pos 32) finds edge 47 and returns 15.
     */
    private static int pickTileOffset(int tile, int[] thresholds) {
        if (tileVariant == 0 || tileVariant == 3) {
            int pos = tile << 4;
            for (int k = 28; k > 0; k--) {
                if (thresholds[k - 1] - pos > 0
                        && thresholds[k - 1] - pos < 16) {
                    return thresholds[k - 1] - pos;
                }
            }
        } else if (tileVariant == 1) {
            return 16;
        }
        return 16;
    }

    /**
     * Refreshes the wrapped mapGraphics with only the strips the camera uncovered since the last
     * call, then copies the mapGraphics to target in up to four pieces so the wrap seam lands off
     * screen.
     */
    private static void renderMap(DrawTarget target) {
        int viewW;
        int viewH;
        int mapW;
        int mapH;
        // A nonzero orientation swaps to a 320x240 view; the mapGraphics is always one tile larger
        // than the view on each axis.
        if (orientation != 0) {
            viewW = 320;
            viewH = 240;
            mapW = 336;
            mapH = 256;
        } else {
            viewW = 240;
            viewH = 320;
            mapW = 256;
            mapH = 336;
        }
        int camX;
        int camY;
        // In the fixed view the camera is a constant instead of cameraX and cameraY.
        if (GameState.isPenaltyView()) {
            camX = 67 * 16;
            if (orientation != 0) {
                camX -= 40;
            }
            camY = -97;
        } else {
            camX = cameraX;
            camY = cameraY;
        }
        // Adding overlayRowCount whole tiles keeps (py>>4) - overlayRowCount equal to camY>>4, so
        // tile rows follow the camera while the overlay owns the first overlayRowCount rows of py
        // space.
        int py = camY + (overlayRowCount << 4);
        int sx = camX % mapW;
        int sy = py % mapH;
        int tilesX = (camX >> 4) - (lastMapX >> 4);
        int tilesY = (py >> 4) - (lastMapY >> 4);
        if (tilesX < 0) {
            tilesX = -tilesX;
        }
        if (tilesY < 0) {
            tilesY = -tilesY;
        }
        // A jump of more than 8 tiles redraws all mapW>>4 columns, which covers the whole
        // mapGraphics, and skips the row pass.
        if (tilesX > 8 || tilesY > 8) {
            tilesX = mapW >> 4;
            tilesY = 0;
        }
        mapGraphics.setClip(0, 0, mapImage.getWidth(), mapImage.getHeight());
        if (tilesX > 0) {
            int dstX = sx >> 4 << 4;
            int dstY = sy & ~0xF;
            int overlayStart = (py >> 4) * 111 + (camX >> 4);
            int tileOffset = (py >> 4) * tileRowStride + (camX >> 4);
            // Moving right exposes columns at the right edge: with viewW 240 and one new column,
            // dstX moves 240 pixels ahead and the source 15 tiles ahead.
            if (camX > lastMapX) {
                if ((dstX += viewW - ((tilesX - 1) << 4)) >= mapW) {
                    dstX -= mapW;
                }
                overlayStart += (viewW >> 4) - (tilesX - 1);
                tileOffset += (viewW >> 4) - (tilesX - 1);
            }
            // One row before the first tile, because the loop adds tileRowStride before each
            // drawTile.
            int tileStart = tileOffset - (overlayRowCount + 1) * tileRowStride;
            int t = 0;
            while (t < tilesX) {
                int overlayIdx = overlayStart;
                int tileIdx = tileStart;
                for (int n = mapH >> 4; n > 0; n--) {
                    drawTile(mapGraphics, dstX, dstY, tileIdx += tileRowStride);
                    // The overlay exists only in the first overlayRowCount rows; tile indices there
                    // are negative, so drawTile fills the cell with a plain colour and the overlay
                    // is drawn over it.
                    if (overlayIdx < 111 * overlayRowCount) {
                        int raw;
                        // For raw 0x4123, kind is 1 and packed is 0x1230, giving source x 288 and
                        // y 48.
                        int kind = (((raw = overlayCells[overlayIdx] & 0xFFFF)
                                & 0xC000) >> 14);
                        int packed = ((raw & 0x3FFF) << 4);
                        int transform = overlayTransforms[kind];
                        mapGraphics.setClip(dstX, dstY, 16, 16);
                        mapGraphics.drawRegion(overlaySheet,
                                (packed & 0xFF00) >> 4, packed & 0xFF,
                                16, 16, transform, dstX, dstY, 0x14);
                    }
                    overlayIdx += 111;
                    dstY += 16;
                    // Destination coordinates wrap at the mapGraphics size, matching the modulo
                    // used for sx and sy.
                    if (dstY >= mapH) {
                        dstY = 0;
                    }
                }
                dstX += 16;
                if (dstX >= mapW) {
                    dstX = 0;
                }
                t++;
                overlayStart++;
                tileStart++;
            }
        }
        if (tilesY > 0) {
            int dstX = sx >> 4 << 4;
            int dstY = sy & ~0xF;
            int overlayStart = (py >> 4) * 111 + (camX >> 4);
            int tileOffset = (py >> 4) * tileRowStride + (camX >> 4);
            // Moving down exposes rows at the bottom, offset the same way as the column case but
            // stepping whole 111 or tileRowStride strides.
            if (py > lastMapY) {
                if ((dstY += viewH - ((tilesY - 1) << 4)) >= mapH) {
                    dstY -= mapH;
                }
                overlayStart += ((viewH >> 4) - (tilesY - 1)) * 111;
                tileOffset += ((viewH >> 4) - (tilesY - 1)) * tileRowStride;
            }
            int tileStart = tileOffset - overlayRowCount * tileRowStride;
            int t = 0;
            while (t < tilesY) {
                int overlayIdx = overlayStart;
                int tileIdx = tileStart;
                // Pre-decremented so the ++tileIdx in drawTile's call starts exactly at tileStart.
                tileIdx--;
                for (int n = mapW >> 4; n > 0; n--) {
                    drawTile(mapGraphics, dstX, dstY, ++tileIdx);
                    if (overlayIdx < 111 * overlayRowCount) {
                        int raw;
                        int kind = (((raw = overlayCells[overlayIdx] & 0xFFFF)
                                & 0xC000) >> 14);
                        int packed = ((raw & 0x3FFF) << 4);
                        int transform = overlayTransforms[kind];
                        mapGraphics.setClip(dstX, dstY, 16, 16);
                        mapGraphics.drawRegion(overlaySheet,
                                (packed & 0xFF00) >> 4, packed & 0xFF,
                                16, 16, transform, dstX, dstY, 0x14);
                    }
                    overlayIdx++;
                    dstX += 16;
                    if (dstX >= mapW) {
                        dstX = 0;
                    }
                }
                dstY += 16;
                if (dstY >= mapH) {
                    dstY = 0;
                }
                t++;
                overlayStart += 111;
                tileStart += tileRowStride;
            }
        }
        // In the landscape layouts, source x maps to destination y and source y to destination x,
        // e.g. orientation 1 places the pieces at x = 240 - (mapH - sy).
        if (orientation != 0) {
            if (orientation == 1) {
                if (mapW - sx > 0 && mapH - sy > 0) {
                    target.drawRegion(mapImage, sx, sy,
                            mapW - sx, mapH - sy, 5,
                            240 - (mapH - sy), 0, 0x14);
                }
                target.drawRegion(mapImage, 0, sy, sx, mapH - sy, 5,
                        240 - (mapH - sy), mapW - sx, 0x14);
                if (mapW - sx > 0 && sy > 0) {
                    target.drawRegion(mapImage, sx, 0, mapW - sx, sy, 5,
                            240 - (mapH - sy) - sy, 0, 0x14);
                }
                if (sx > 0 && sy > 0) {
                    target.drawRegion(mapImage, 0, 0, sx, sy, 5,
                            240 - (mapH - sy) - sy, mapW - sx, 0x14);
                }
            } else {
                if (mapW - sx > 0 && mapH - sy > 0) {
                    target.drawRegion(mapImage, sx, sy,
                            mapW - sx, mapH - sy, 6, 0,
                            320 - (mapW - sx), 0x14);
                }
                target.drawRegion(mapImage, 0, sy, sx, mapH - sy, 6, 0,
                        320 - (mapW - sx) - sx, 0x14);
                if (mapW - sx > 0 && sy > 0) {
                    target.drawRegion(mapImage, sx, 0, mapW - sx, sy, 6,
                            mapH - sy, 320 - (mapW - sx), 0x14);
                }
                if (sx > 0 && sy > 0) {
                    target.drawRegion(mapImage, 0, 0, sx, sy, 6, mapH - sy,
                            320 - (mapW - sx) - sx, 0x14);
                }
            }
        } else {
            // The clip starts at offY, and the mapGraphics is drawn at four offsets so the wrapped
            // seam is always covered.
            int offY = -(baseOffset - (288 / 2)) - cameraY;
            target.setClip(0, offY, 240, 320 - offY);
            target.drawImage(mapImage, -sx, -sy, 0x14);
            target.drawImage(mapImage, -sx + mapW, -sy, 0x14);
            target.drawImage(mapImage, -sx, -sy + mapH, 0x14);
            target.drawImage(mapImage, -sx + mapW, -sy + mapH, 0x14);
            target.setClip(0, 0, 240, 320);
        }
        // Saved for the next call's movement delta.
        lastMapX = camX;
        lastMapY = py;
    }

    /**
     * Draws one 16x16 tile at (x, y) from the tables built by buildTileTables.
     */
    private static void drawTile(DrawTarget target, int x, int y, int tile) {
        target.setClip(x, y, 16, 16);
        // Indices outside tileRowStride * 31 tiles, including the negative ones under the overlay,
        // get a solid fill.
        if (tile < 0 || tile >= tileRowStride * 31) {
            target.setColor(9418562);
            target.fillRect(x, y, 16, 16);
            return;
        }
        // Two slanted edges bound the striped area; at row 0, lo is 314 and hi is 1452, and
        // columns outside them use the plain pattern alternating by tile parity.
        if (mode == 1 && GameState.mode != 2) {
            int row = tile / 112 << 4;
            int col = tile % 112 << 4;
            int negRow = -row;
            int lo = ((negRow + 560) << 8) / 456;
            int hi = ((negRow - 2581) << 8) / -455;
            if (col < lo || col >= hi) {
                target.setClip(x, y, 16, 16);
                target.drawRegion(overlaySheet, 0, 192 + 16 * (tile & 1),
                        16, 16, 0, x, y, Sprite.identity(0x14));
                return;
            }
        }
        Image frame = grassSprite.frames[0][0];
        int pixel = tileStartX[tile];
        byte slope = tileSlopes[tile];
        int bits;
        // Bits 6 and 7 become 0, 2, 4 or 6, picking a pair in tileOffsets (pairs from index 8 for
        // flat tiles, from 0 for sloped), and the low six bits give the band edge line.
        int kit = (((bits = (tileBits[tile] & 127)
                + (tileBits[tile] & 128)) >> 5) & 6);
        int phase = bits & 63;
        int shiftX = 0;
        // The random per-cell flag moves the source 64 pixels so neighbouring tiles vary.
        if (tileShiftFlags[tile % (53 * 7)]) {
            shiftX = 64;
        }
        if (pixel == 32767) {
            target.setColor(65280);
            target.fillRect(x, y, 16, 16);
            return;
        }
        // A flat tile needs one draw, moved vertically by the edge line.
        if (slope == 0) {
            target.setClip(x, y, 16, 16);
            target.drawImage(frame,
                    x - tileOffsets[kit + 8] - shiftX,
                    y - (tileOffsets[kit + 8 + 1] - phase),
                    0x14);
            return;
        }
        // sloped tile: draw in 2-pixel strips, each shifted along the slope
        for (int line = 0; line < 16; line += 2) {
            // Crossing the band edge toggles bit 7's pair mid-tile; an offset of 16 never matches,
            // so such tiles keep one band.
            if (line == phase || line + 1 == phase) {
                kit ^= 4;
            }
            target.setClip(x, y + line, 16, 2);
            target.drawImage(frame,
                    x - (tileOffsets[kit]
                            - (pixel >> 7)) - shiftX,
                    y - tileOffsets[kit + 1],
                    0x14);
            // Each strip covers two lines, so the start position advances by twice the slope.
            pixel += slope << 1;
        }
    }

    /**
     * buildTileTables reads this value, so call it first; a negative variant leaves a negative
     * remainder matching no variant, giving the default spacing and picks.
     */
    public static void setVariant(int variant) {
        tileVariant = variant % 4;
    }

    /**
     * Marks every fourth slot up to index 128 with x = -1 and restarts writing at the first
     * record.
     */
    private static void clearTrack() {
        for (int idx = 0; idx < 32 * 4; idx += 4) {
            skidmarkData[idx] = -1;
        }
        trackIndex = 0;
    }

    /**
     * Records run at every call in gameMode 1 and 3 and on even frames in 0 and 2; positions whose
     * screen y lies within 16 of 64 are skipped.
     */
    public static void updateTrack(int[] state) {
        if (gameMode == 1
                || gameMode == 3
                || (gameMode == 0 || gameMode == 2)
                && (frameCount & 1) == 0) {
            computeScreenPos(state[0], state[1], 0);
            if (screenPos[1] + 16 >= 64 && screenPos[1] - 16 <= 64) {
                return;
            }
            skidmarkData[trackIndex] = screenPos[0];
            skidmarkData[trackIndex + 1] = screenPos[1];
            int variant;
            int frame;
            // The angle in state[22] is rounded to the nearest of eight 32-unit sectors: 40 gives
            // sector 1, and 250 wraps to sector 0.
            switch (((state[22] + 32 / 2) & 255) >> 5) {
                case 0:
                    variant = 0;
                    frame = 0;
                    break;
                case 1:
                    variant = 1;
                    frame = 0;
                    break;
                case 2:
                    variant = 2;
                    frame = 0;
                    break;
                case 3:
                    variant = 1;
                    frame = 5;
                    break;
                case 4:
                    variant = 0;
                    frame = 2;
                    break;
                case 5:
                    variant = 1;
                    frame = 3;
                    break;
                case 6:
                    variant = 2;
                    frame = 1;
                    break;
                default:
                    variant = 1;
                    frame = 6;
                    break;
            }
            skidmarkData[trackIndex + 2] = frame;
            skidmarkData[trackIndex + 3] = variant;
            // The marks form a ring of eight records that overwrites the oldest.
            if ((trackIndex += 4) >= 32) {
                trackIndex = 0;
            }
        }
    }

    /**
     * Each of the 29 boards gets a kind below 3, an offset below 118 and a flag, all from
     * MathUtil.abs of random remainders.
     */
    private static void loadAdAssets() {
        if (GameState.mode == 2 || RenderUtil.gameMode == 4) {
            return;
        }
        adPanelSprite = Sprite.load("/flash.spr");
        figureSlots = new int[29];
        figureFrames = new int[29];
        figureMirrored = new boolean[29];
        sidelinePositions = ResourceLoader.loadInts("/ad14.bin");
        for (int i = 0; i < 29; i++) {
            figureFrames[i] = MathUtil.abs(MathUtil.nextRandom()
                    % 3);
            figureSlots[i] = MathUtil.abs(MathUtil.nextRandom()
                    % 118);
            figureMirrored[i] = MathUtil.abs(MathUtil.nextRandom()
                    % 2) != 0;
        }
    }

    /**
     * Reads 32 triples of x, y and side, moves y down 224 and gives each flag a random animation
     * counter below 24; entry 24 is moved 32 pixels left.
     */
    private static void loadCrowd() {
        if (GameState.mode == 2) {
            return;
        }
        int[] data = ResourceLoader.loadInts("/ad20.bin");
        crowdFlagSprite = loadFadeSprite(0x9, "/crowdflag.spr",
                0x2, null);
        crowdEntries = new int[32][5];
        for (int i = 0; i < 32; i++) {
            crowdEntries[i][0] = data[i * 3];
            crowdEntries[i][1] = data[i * 3 + 1] + 224;
            crowdEntries[i][2] = data[i * 3 + 2];
            crowdEntries[i][3] = MathUtil.abs(MathUtil.nextRandom()
                    % 24);
            crowdEntries[i][4] = 0;
            if (i == 24) {
                crowdEntries[i][0] -= 16 * 2;
            }
        }
        // The largest sprite extents serve as horizontal and vertical margins when drawCrowd
        // culls.
        crowdFlagMarginX = crowdFlagSprite.getMaxExtent(true);
        crowdFlagMarginY = crowdFlagSprite.getMaxExtent(false);
    }

    /**
     * Draws the flags whose side matches, each at its own place and mirrored across x = 889, only
     * in the listed game states.
     */
    private static void drawCrowd(DrawTarget target, int side) {
        if (side != 0 && mode == 1 || side == 2 && mode == 2) {
            return;
        }
        if (GameState.mode == 2 || (GameState.phase != 15
                && GameState.phase != 4
                && GameState.phase != 19
                && GameState.phase != 7
                && GameState.phase != 18
                && (GameState.phase != 1
                || GameState.subPhase != 8
                && GameState.subPhase != 9
                && GameState.subPhase != 11
                && GameState.subPhase != 1
                && GameState.subPhase != 2
                && GameState.subPhase != 20))) {
            return;
        }
        // With the camera below the top and fully inside this x window, no flag can be visible.
        if (cameraY > 0 && cameraX > 327
                && cameraX + screenWidth < 1449) {
            return;
        }
        target.setClip(0, 0, 240, 320);
        for (int k = 0; k < 32; k++) {
            if (crowdEntries[k][2] != side) {
                continue;
            }
            // Counters 0..23 map to frames 0..7.
            int frame = crowdEntries[k][3] / 3;
            int y;
            if ((y = crowdEntries[k][1] - 25 - baseOffset - cameraY)
                    + crowdFlagMarginY >= 0
                    && y - crowdFlagMarginY <= screenHeight) {
                int flip = 0;
                // Outside mode 0, side-0 flags whose drawn x is below 346 are skipped, mirror
                // included.
                if (mode != 0 && side == 0
                        && crowdEntries[k][0] - 16 - 2 * 5 < 346) {
                    continue;
                }
                int x = crowdEntries[k][0] - 16 - 2 * 5 - cameraX;
                if ((GameState.phase != 19 || GameState.phase == 19 && GameState.getStep() == 0)
                        && x + crowdFlagMarginX >= 0
                        && x - crowdFlagMarginX <= screenWidth) {
                    crowdFlagSprite.drawFrame(target, x, y, frame, 0, 0x14, 0);
                }
                // mirrored copy on the opposite stand
                int mirX;
                // An adjusted x of 500 mirrors to 1252; mirrored copies right of 900 are flipped,
                // and in state 19 at step 0 they are not drawn.
                if ((mirX = 889 + (889 - (crowdEntries[k][0] + 26))) > 900) {
                    flip = 1;
                    if (GameState.phase == 19 && GameState.getStep() == 0) {
                        continue;
                    }
                }
                int mirX2;
                if ((mirX2 = mirX - cameraX)
                        + crowdFlagMarginX >= 0
                        && mirX2 - crowdFlagMarginX <= screenWidth) {
                    crowdFlagSprite.drawFrame(target, mirX2, y, frame,
                            flip, 0x14, 0);
                }
            }
        }
    }

/*
 * Loads stadium artwork and per-object tables, then draws each background layer of the match scene
 * into a DrawTarget: banners, crowd and bench figures, fences, stand sections, shadow strips,
 * corner flags, goals, pitch markings and layered player sprites. All draw methods share the static
 * camera fields (cameraX, cameraY and, for some layers, backgroundOffsetY) and screen size, and
 * subtract the camera from world coordinates before testing against the screen. Sprites that fall
 * fully outside the screen are skipped. The init methods fill the sprite fields and int tables that
 * the draw methods index, so they must run before the matching draw call. Most methods do nothing
 * while GameState.mode is 2.
 */

    private static void initBannerData() {
        // Banner setup is skipped entirely in state 2, leaving bannerData and bannerSprites at
        // their earlier values.
        if (GameState.mode != 2) {
            // Mode 1 loads only the front banner sheet; drawBanners never reaches index 1 in that
            // mode because it returns for side 1.
            if (mode == 1) {
                bannerSprites = new Sprite[1];
            } else {
                bannerSprites = new Sprite[2];
            }

            bannerSprites[0] = loadFadeSprite(9, "/banners.spr", 2, null);
            if (mode != 1) {
                bannerSprites[1] = loadFadeSprite(9, "/ban_side_new.spr", 2, null);
            }

            // six ints per banner: flags, side, frame, mirrored, x, y
            bannerData = new int[60];

            int banner;
            // Runs for banners 0/1, 2/3 and 4/5; each pair shares side 0 and y, and the even
            // member gets flag 0 and the odd member flag 1.
            for(banner = 0; banner < 6; banner += 2) {
                bannerData[(banner + 1) * 6 + 1] = 0;
                bannerData[banner * 6 + 1] = 0;
                // MathUtil.abs guards the remainder, which can be negative when nextRandom returns
                // a negative value, so mirrored is 0 or 1 and frame (below) 0 to 2.
                bannerData[banner * 6 + 3] = MathUtil.abs(MathUtil.nextRandom() % 2);
                bannerData[(banner + 1) * 6 + 3] = MathUtil.abs(MathUtil.nextRandom() % 2);
                int y = bannerData[(banner + 1) * 6 + 5] = 44 - baseOffset;
                bannerData[banner * 6 + 5] = y;
                bannerData[banner * 6] = 0;
                bannerData[(banner + 1) * 6] = 1;
                bannerData[banner * 6 + 2] = MathUtil.abs(MathUtil.nextRandom() % 3);
                bannerData[(banner + 1) * 6 + 2] = MathUtil.abs(MathUtil.nextRandom() % 3);
                // Even banners sit at x 480, 624, 768 and odd ones at 976, 1120, 1264, since
                // banner / 2 is 0, 1, 2 and steps by 144.
                bannerData[banner * 6 + 4] = 480 + banner / 2 * 144;
                bannerData[(banner + 1) * 6 + 4] = 976 + banner / 2 * 144;
            }

            // Loop body runs once, for banners 6 and 7 (ints 36 to 47), using fixed indexes; both
            // are side 1 banners.
            for(banner = 6; banner < 8; banner += 2) {
                bannerData[43] = 1;
                bannerData[37] = 1;
                bannerData[39] = 0;
                bannerData[45] = 0;
                // A single random shift of 0 or 1 moves both banners together: x outwards by 5 and
                // y down by 9, e.g. shift 1 gives x -226 and 1991.
                int shift = MathUtil.abs(MathUtil.nextRandom() % 2);
                bannerData[40] = -221 - shift * 5;
                bannerData[46] = 1986 + shift * 5;
                bannerData[41] = 108 - baseOffset + 972 + shift * 9;
                bannerData[47] = 108 - baseOffset + 972 + shift * 9;
                bannerData[36] = 0;
                bannerData[42] = 1;
                bannerData[38] = MathUtil.abs(MathUtil.nextRandom() % 3);
                // The second banner picks frames 3 to 5 while the first picks 0 to 2, so the two
                // ends of the ground use separate frame ranges.
                bannerData[44] = 3 + MathUtil.abs(MathUtil.nextRandom() % 3);
            }

            // Same pattern for banners 8 and 9 (ints 48 to 59), placed slightly further out and
            // with a different y base.
            for(banner = 8; banner < 10; banner += 2) {
                bannerData[55] = 1;
                bannerData[49] = 1;
                bannerData[51] = 0;
                bannerData[57] = 0;
                int shift = MathUtil.abs(MathUtil.nextRandom() % 2);
                bannerData[52] = -275 - shift * 5;
                bannerData[58] = 2039 + shift * 5;
                bannerData[53] = 43 - baseOffset + 972 + shift * 9;
                bannerData[59] = 43 - baseOffset + 972 + shift * 9;
                bannerData[48] = 0;
                bannerData[54] = 1;
                bannerData[50] = MathUtil.abs(MathUtil.nextRandom() % 3);
                bannerData[56] = 3 + MathUtil.abs(MathUtil.nextRandom() % 3);
            }
        }

    }

    private static void drawBanners(DrawTarget buffer, int side) {
        // Side 1 is skipped in mode 1, matching the single-entry bannerSprites array built there.
        if(mode != 1 || side != 1) {
            if(GameState.mode != 2) {
                // Side 0 is only visible while cameraY is negative; side 1 is skipped while the
                // whole view lies between x 327 and 1449.
                if(side == 0 && cameraY >= 0 || side == 1 && cameraX > 327 && cameraX + screenWidth < 1449) {
                    return;
                }

                buffer.setClip(0, 0, 240, 320);

                for(int banner = 0; banner < 10; ++banner) {
                    if(bannerData[banner * 6 + 1] == side) {
                        int frame = bannerData[banner * 6 + 2];
                        // The sprite sheet is chosen by the banner's side value, so side 0 uses
                        // the front sheet and side 1 the side sheet.
                        Sprite sprite = bannerSprites[bannerData[banner * 6 + 1]];
                        int y;
                        int x;
                        // y adds 224 to the stored banner y before subtracting the camera; the
                        // sprite is drawn only if its frame box overlaps the screen.
                        if((y = bannerData[banner * 6 + 5] + 224 - cameraY) + sprite.getFrameHeight(frame) >= 0 && y <= screenHeight && (x = bannerData[banner * 6 + 4] - cameraX) + sprite.getFrameWidth(frame) >= 0 && x <= screenWidth) {
                            // The mirrored flag maps 0 to transform 0 and 1 to transform 2.
                            sprite.drawFrame(buffer, x, y, frame, bannerData[banner * 6], 20, bannerData[banner * 6 + 3] == 0?0:2);
                        }
                    }
                }

            }
        }
    }

    private static void drawSideBanners(DrawTarget buffer, boolean drawHighIndex) {
        if(mode == 0) {
            if(GameState.mode != 2) {
                // Side banners appear only in mode 0 and for these match types (and type 1 only
                // with subtypes 8, 9 or 11).
                if(GameState.phase == 15 || GameState.phase == 4 || GameState.phase == 7 || GameState.phase == 1 && (GameState.subPhase == 8 || GameState.subPhase == 9 || GameState.subPhase == 11) || GameState.phase == 13) {
                    buffer.setClip(0, 0, 240, 320);

                    // Exactly one row is drawn per call: row 1 when drawHighIndex is true (start
                    // 1, end 2), row 0 otherwise (start 0, end 1).
                    for(int row = drawHighIndex?1:0; row < 2 - (drawHighIndex?0:1); ++row) {
                        int y;
                        // Row 0 sits at world y -120 and row 1 at -168; the higher row is also
                        // shifted 6 further outward on both sides.
                        if((y = -120 + row * -48 - cameraY) + stadiumCornerSprite.getFrameHeight(0) >= 0 && y <= screenHeight) {
                            int leftX;
                            if((leftX = 210 + row * -6 - cameraX) + stadiumCornerSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                stadiumCornerSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                            }

                            int rightX;
                            // Right banner uses frame 1 and fifth argument 1; its x is 1424 for
                            // row 0 and 1430 for row 1.
                            if((rightX = 1424 - row * -6 - cameraX) + stadiumCornerSprite.getFrameWidth(1) >= 0 && rightX <= screenWidth) {
                                stadiumCornerSprite.drawFrame(buffer, rightX, y, 1, 1, 20, 0);
                            }
                        }
                    }
                }

            }
        }
    }

    private static void loadCrowdAssets() {
        if(GameState.mode != 2) {
            crowdSprite = loadSprite("/people", gameMode);
            substituteSprites = loadSprite("/subs_generic", gameMode);
            substituteColourSprites = loadFadeSprite(9, "/subs_colour.spr", 2, null);
            opponentManagerSprites = loadFadeSprite(9, "/opp_manager.spr", 1, null);

            // Records the largest frame width and height so drawSidelinePeople can cull every
            // figure with one box; the maxima only grow and are never reset.
            for(int frame = 0; frame < crowdSprite.getFrameCount(); ++frame) {
                if(maxCrowdWidth < crowdSprite.getFrameWidth(frame)) {
                    maxCrowdWidth = crowdSprite.getFrameWidth(frame);
                }

                if(maxCrowdHeight < crowdSprite.getFrameHeight(frame)) {
                    maxCrowdHeight = crowdSprite.getFrameHeight(frame);
                }
            }

            sidelinePeople = ResourceLoader.loadInts("/ad18.bin");
        }
    }

    private static void drawSidelinePeople(DrawTarget buffer, int side) {
        if(GameState.mode != 2) {
            switch(side) {
                case 0:
                    // Side 0 is skipped once the bottom of the view (cameraY + screenHeight) is
                    // above bannerLimitY (461).
                    if(cameraY + screenHeight < bannerLimitY) {
                        return;
                    }
                    break;
                case 1:
                    // Side 1 is skipped while the view lies between x 327 and 1449, the same band
                    // drawBanners and drawFences use.
                    if(cameraX > 327 && cameraX + screenWidth < 1449) {
                        return;
                    }
                    break;
                case 2:
                    if(cameraY >= 0) {
                        return;
                    }
            }

            buffer.setClip(0, 0, 240, 320);

            for(int i = 0; i < 94; ++i) {
                if(sidelinePeople[i * 6 + 5] == side) {
                    int yScreen;
                    int xScreen;
                    // Culling uses the largest crowd frame size even when the record draws a
                    // substitute or manager sprite.
                    if((yScreen = sidelinePeople[i * 6 + 1] - cameraY) + maxCrowdHeight >= 0 && yScreen <= screenHeight && (xScreen = sidelinePeople[i * 6] - cameraX) + maxCrowdWidth >= 0 && xScreen <= screenWidth) {
                        Sprite sprite = crowdSprite;
                        switch(sidelinePeople[i * 6 + 2]) {
                            case 0:
                            default:
                                break;
                            // Kind 1 draws the generic substitute frame first, then the colour
                            // sprite over it with the record's palette argument.
                            case 1:
                                substituteSprites.drawFrame(buffer, sidelinePeople[i * 6] - cameraX, sidelinePeople[i * 6 + 1] - cameraY, sidelinePeople[i * 6 + 3], 0, 20, 0);
                                sprite = substituteColourSprites;
                                break;
                            case 2:
                                sprite = opponentManagerSprites;
                        }

                        // The final draw uses crowdSprite for kind 0 and unknown kinds.
                        sprite.drawFrame(buffer, sidelinePeople[i * 6] - cameraX, sidelinePeople[i * 6 + 1] - cameraY, sidelinePeople[i * 6 + 3], sidelinePeople[i * 6 + 4], 20, 0);
                    }
                }
            }

        }
    }

    // appearance packs the model index and the palette of each body part as bit fields
    public static void drawPlayerFrame(DrawTarget buffer, int screenX, int screenY, int frameIndex, int appearance, boolean drawBall) {
        // Bits 9-10 give transform1, bit 8 transform2, bits 6-7 the model, bit 5 side, bits 3-4
        // transform3, bits 1-2 transform4; e.g. 709 gives 1, 0, model 3, side 0, transform4 2.
        int transform1 = appearance >> 9 & 3;
        int transform2 = appearance >> 8 & 1;
        int modelIndex = appearance >> 6 & 3;
        int side = appearance >> 5 & 1;
        int transform3 = appearance >> 3 & 3;
        int transform4 = appearance >> 1 & 3;
        // With bit 0 set, transform3 is replaced by transform4 + 4; for 709 that is 2 + 4 = 6.
        if((appearance & 1) != 0) {
            transform3 = transform4 + 4;
        }

        // gameMode 1 and 3 colour the kit part with transform2; other modes with transform4.
        int kitTransform = gameMode != 1 && gameMode != 3?transform4:transform2;
        // When the side bit is set, model 2 forces transforms 0 and 0, and any other model forces
        // 2 and 3, overriding the encoded values.
        if(side != 0) {
            if(modelIndex == 2) {
                transform2 = 0;
                kitTransform = 0;
            } else {
                transform2 = 2;
                kitTransform = 3;
            }
        }

        // Parts are drawn in fixed order 0 to 4, so later parts cover earlier ones.
        playerSprites[modelIndex][0].drawFrame(buffer, screenX, screenY, frameIndex, transform2, 0, 0);
        playerSprites[modelIndex][1].drawFrame(buffer, screenX, screenY, frameIndex, kitTransform, 0, 0);
        playerSprites[modelIndex][2].drawFrame(buffer, screenX, screenY, frameIndex, transform4, 0, 0);
        playerSprites[modelIndex][3].drawFrame(buffer, screenX, screenY, frameIndex, transform3, 0, 0);
        playerSprites[modelIndex][4].drawFrame(buffer, screenX, screenY, frameIndex, transform1, 0, 0);
        // Leg frames are drawn only when the looked-up index is below that model's table
        // length; any larger entry means none.
        if(legFrameLookup[modelIndex][frameIndex] < legFrameLookup[modelIndex].length) {
            legSprites[0].drawFrame(buffer, screenX - 17, screenY - 40, legFrameLookup[modelIndex][frameIndex], transform2, 0, 0);
            legSprites[1].drawFrame(buffer, screenX - 17, screenY - 40, legFrameLookup[modelIndex][frameIndex], transform4, 0, 0);
            legSprites[2].drawFrame(buffer, screenX - 17, screenY - 40, legFrameLookup[modelIndex][frameIndex], transform1, 0, 0);
        }

        if(drawBall) {
            // The model's ball sprite is drawn last, after the body and legs.
            ballSprites[modelIndex].drawFrame(buffer, screenX, screenY, frameIndex, 0, 0, 0);
        }

    }

    private static void drawFloodShadows(DrawTarget buffer, int worldX, int worldY, int offset) {
        // Each mark is projected from a world corner offset by plus or minus offset, then moved
        // into screen space by subtracting the camera.
        computeScreenPos(worldX + offset, worldY + offset, 0);
        screenPos[0] -= cameraX;
        screenPos[1] -= cameraY;
        floodShadowSprite.drawFrame(buffer, screenPos[0], screenPos[1], 0, 0, 20, 0);
        computeScreenPos(worldX - offset, worldY + offset, 0);
        screenPos[0] -= cameraX;
        screenPos[1] -= cameraY;
        // Marks on the minus-offset side are shifted back by one frame width or height and drawn
        // with transforms 2, 1 and 3, so the four pieces mirror around the centre.
        floodShadowSprite.drawFrame(buffer, screenPos[0] - floodShadowSprite.getFrameWidth(0), screenPos[1], 0, 0, 24, 2);
        computeScreenPos(worldX + offset, worldY - offset, 0);
        screenPos[0] -= cameraX;
        screenPos[1] -= cameraY;
        floodShadowSprite.drawFrame(buffer, screenPos[0], screenPos[1] - floodShadowSprite.getFrameHeight(0), 0, 0, 24, 1);
        computeScreenPos(worldX - offset, worldY - offset, 0);
        screenPos[0] -= cameraX;
        screenPos[1] -= cameraY;
        floodShadowSprite.drawFrame(buffer, screenPos[0] - floodShadowSprite.getFrameWidth(0), screenPos[1] - floodShadowSprite.getFrameHeight(0), 0, 0, 24, 3);
    }

    private static void loadLines() {
        // Index order of this array fixes the lineSprites index of each marking.
        String[] names = new String[]{"/line_goal.spr", "/line_6yd.spr", "/line_18yd.spr", "/line_horiz.spr", "/line_vert.spr", "/corner_top.spr", "/corner_bot.spr", "/p_arc.spr", "/c_circle_top.spr", "/c_circle_bot.spr", "/c_spot.spr", "/p_spot.spr", "/i_goal_horiz.spr", "/i_6yd_horiz_top.spr", "/i_6yd_horiz_bot.spr", "/i_18yd_horiz_top.spr", "/i_18yd_horiz_bot.spr", "/i_vert_horiz.spr"};
        lineSprites = new Sprite[18];
        byte[] palette = ResourceLoader.loadBytes("/c_spotpal.bin");
        int paletteSize;
        // Palette size is a little-endian 16-bit value in bytes 4 and 5 of the file.
        paletteSize = palette[4] & 255 | (palette[5] & 255) << 8;
        // offset of the palette for the current game mode
        int paletteOffset = 8;
        // Palettes follow an 8-byte header one after another: mode 0 at 8, mode 1 at 8 + size,
        // modes 2 and 3 at 8 + 2 * size; with size 48 that is 8, 56 and 104.
        if(gameMode == 1) {
            paletteOffset = paletteSize + 8;
        } else if(gameMode == 2 || gameMode == 3) {
            paletteOffset = 8 + (paletteSize << 1);
        }

        for(int i = 0; i < 18; ++i) {
            // Every marking sprite shares the same palette block, passing a third of its byte size
            // as the count.
            lineSprites[i] = Sprite.loadWithData(names[i], palette, paletteOffset, paletteSize / 3, 1, true);
        }

        lineLayout = ResourceLoader.loadInts("/ad19.bin");
    }

    private static void drawCornerFlag(DrawTarget buffer, int index) {
        // Non-zero orientation clips to the full 320 rows; orientation 0 only to viewHeight rows.
        if(orientation != 0) {
            buffer.setClip(0, 0, 240, 320);
        } else {
            buffer.setClip(0, 0, 240, viewHeight);
        }

        // The frame drawn is the flag index itself, so flag n uses frame n.
        cornerFlagSprite.drawFrame(buffer, cornerFlagPositions[index][0] - cameraX, cornerFlagPositions[index][1] - cameraY, index, 0, 20, 0);
    }

    private static void drawCone(DrawTarget buffer, int index) {
        if(orientation != 0) {
            buffer.setClip(0, 0, 240, 320);
        } else {
            buffer.setClip(0, 0, 240, viewHeight);
        }

        // Frame is the index parity plus 2 for cones right of x 1192; e.g. index 3 at x 1500 draws
        // frame 3.
        int frame = index & 1;
        // conesData holds x and y pairs, so index n reads entries 2n and 2n + 1.
        if(conesData[index << 1] > 1192) {
            frame += 2;
        }

        conesSprite.drawFrame(buffer, conesData[index << 1] - cameraX, conesData[(index << 1) + 1] - cameraY, frame, 0, 20, 0);
    }

    private static void drawThrowIn(DrawTarget buffer, int side) {
        if(orientation != 0) {
            buffer.setClip(0, 0, 240, 320);
        } else {
            buffer.setClip(0, 0, 240, viewHeight);
        }

        // The sprite is anchored 11 left and 18 above the stored position, with its frame taken
        // from boomLayer.
        boomSprite.drawFrame(buffer, boomPositions[side][0] - 11 - cameraX, boomPositions[side][1] - 18 - cameraY, boomLayer[side], 0, 20, 0);
    }

    private static void drawStadium(DrawTarget buffer, boolean force) {
        // A set dirtyFlag suppresses this layer unless force is true.
        if(force || !dirtyFlag) {
            if(GameState.mode != 2) {

                int y;
                int leftX;
                // One y serves all stand pieces; it also subtracts backgroundOffsetY, and the clip
                // is set only when this row is vertically visible.
                if((y = 646 - baseOffset + 224 - backgroundOffsetY - cameraY) + botTrackSprite.getFrameHeight(0) >= 0 && y <= screenHeight) {
                    buffer.setClip(0, 0, 240, 320);
                    // Two identical stands start at x 103 and 953, 850 apart; frame 0 is the left
                    // end and frame 2 (at 1064 and 1914) the right end.
                    leftX = 103 - cameraX;
                    int rightX = 953 - cameraX;
                    if(leftX + botTrackSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                        botTrackSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                    }

                    if(rightX + botTrackSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                        botTrackSprite.drawFrame(buffer, rightX, y, 0, 0, 20, 0);
                    }

                    int leftEndX = 1064 - cameraX;
                    int rightEndX = 1914 - cameraX;
                    if(leftEndX + botTrackSprite.getFrameWidth(2) >= 0 && leftEndX <= screenWidth) {
                        botTrackSprite.drawFrame(buffer, leftEndX, y, 2, 0, 20, 0);
                    }

                    if(rightEndX + botTrackSprite.getFrameWidth(2) >= 0 && rightEndX <= screenWidth) {
                        botTrackSprite.drawFrame(buffer, rightEndX, y, 2, 0, 20, 0);
                    }

                    // Thirty copies of frame 1 fill each stand, starting one pixel right of the
                    // left end at 104 and 954.
                    for(int tile = 0; tile < 30; ++tile) {
                        int leftTileX;
                        int rightTileX;
                        if((leftTileX = 104 + tile * botTrackSprite.getFrameWidth(1) - cameraX) + botTrackSprite.getFrameWidth(1) >= 0 && leftTileX <= screenWidth) {
                            botTrackSprite.drawFrame(buffer, leftTileX, y, 1, 0, 20, 0);
                        }

                        if((rightTileX = 954 + tile * botTrackSprite.getFrameWidth(1) - cameraX) + botTrackSprite.getFrameWidth(1) >= 0 && rightTileX <= screenWidth) {
                            botTrackSprite.drawFrame(buffer, rightTileX, y, 1, 0, 20, 0);
                        }
                    }

                }
            }
        }
    }

    private static void drawFences(DrawTarget buffer, boolean front) {
        if(mode != 1) {
            if(GameState.mode != 2) {
                // Front fences only appear for the listed match types; either set is skipped while
                // the view lies between x 327 and 1449.
                if(front && GameState.phase != 15 && GameState.phase != 4 && GameState.phase != 7 && GameState.phase != 13 && (GameState.phase != 1 || GameState.subPhase != 8 && GameState.subPhase != 9 && GameState.subPhase != 11) || cameraX > 327 && cameraX + screenWidth < 1449) {
                    return;
                }

                buffer.setClip(0, 0, 240, 320);

                // front draws stands 3 and 4; otherwise stands 0 to 2 (end 5 - 2 = 3).
                for(int stand = front?3:0; stand < 5 - (front?0:2); ++stand) {
                    // standBounds holds three ints per stand: left x, right x and starting y.
                    int left = standBounds[stand * 3];
                    int right = standBounds[stand * 3 + 1];
                    int rowY = standBounds[stand * 3 + 2];
                    int step = 0;

                    // each row steps outwards and down the stand
                    while(rowY < 496) {
                        int y;
                        // Vertical culling allows 16 extra pixels above the screen top for the
                        // fence frame.
                        if((y = rowY - cameraY) + outerStairSprite.getFrameHeight(0) >= -16 && y <= screenHeight) {
                            int rightX;
                            int leftX;
                            if((leftX = left - cameraX) + outerStairSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                outerStairSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                            }

                            if((rightX = right - cameraX) + outerStairSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                                outerStairSprite.drawFrame(buffer, rightX, y, 1, 1, 20, 0);
                            }

                            // Boards go on even steps only.
                            if(step % 2 == 0) {
                                if((leftX = left - cameraX + 20) + stepsSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                    stepsSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                                }

                                if((rightX = right - cameraX) + stepsSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                                    stepsSprite.drawFrame(buffer, rightX, y, 1, 0, 20, 0);
                                }
                            }

                            // The cap is drawn only on the first row, 18 pixels above it; y is
                            // restored afterwards so the later rail offset stays correct.
                            if(step == 0) {
                                y -= 18;
                                if(y + fenceSprite.getFrameHeight(0) >= 0 && y <= screenHeight) {
                                    if((leftX = left - cameraX + 50 - 25) + fenceSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                        fenceSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                                    }

                                    if((rightX = right - cameraX - 30 + 25) + fenceSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                                        fenceSprite.drawFrame(buffer, rightX, y, 1, 0, 20, 0);
                                    }
                                }

                                y += 18;
                            }

                            // Odd steps also draw a rail 45 below the row; the test uses the fence
                            // height, not the rail height.
                            if((step - 1) % 2 == 0) {
                                y += 45;
                                if(y + outerStairSprite.getFrameHeight(0) >= 0 && y <= screenHeight) {
                                    if((leftX = left - cameraX + 16 - 25 - 1) + steps3Sprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                        steps3Sprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                                    }

                                    if((rightX = right - cameraX + 25) + steps3Sprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                                        steps3Sprite.drawFrame(buffer, rightX, y, 1, 1, 20, 0);
                                    }
                                }
                            }
                        }

                        // Each step moves 25 outward and 45 down; odd steps add 10 more outward
                        // and 18 down, e.g. left 300 at y 100 becomes 275 at 145, then 240 at 208.
                        left -= 25;
                        right += 25;
                        rowY += 45;
                        if((step - 1) % 2 == 0) {
                            left -= 10;
                            right += 10;
                            rowY += 18;
                        }

                        ++step;
                    }
                }

            }
        }
    }

    private static void initShadow() {
        if(GameState.mode != 2) {
            // vertical alpha gradient, 48 wide and 64 high
            shadowGradient = new int[3072];

            for(int row = 0; row < 64; ++row) {
                // Alpha falls by 4 per row, from 255 at row 0 to 3 at row 63; colour bits stay 0.
                int alpha = 255 - (row << 2);

                for(int column = 0; column < 48; ++column) {
                    shadowGradient[row * 48 + column] = alpha << 24;
                }
            }

            shadowGradient = Sprite.rotatePixels(shadowGradient, 48, 64, true);
            shadowStrips = ResourceLoader.loadInts("/ad15.bin");
            // In non-zero modes strips 0 and 1 move 100 to the right and get width 1084.
            if(mode != 0) {
                shadowStrips[0] += 100;
                shadowStrips[2] = 1084;
                shadowStrips[4] += 100;
                shadowStrips[6] = 1084;
            }

            pitchShadowPixels = Sprite.loadPixels("/pitch_shad01.png", true);
            // packedDimensions is shared state set by loadPixels, holding height in bits 12-23 and
            // width in bits 0-11, so it must be read right after this load.
            pitchShadowHeight = Sprite.packedDimensions >> 12 & 4095;
            pitchShadowWidth = Sprite.packedDimensions & 4095;
            // Buffer is one screen wide and 64 rows high, matching the gradient height.
            buffWidth = screenWidth;
            standTileHeight = 64;
            shadowBuffer = new int[buffWidth * standTileHeight];

            for(int i = 0; i < buffWidth * standTileHeight; ++i) {
                // 1073741824 is 1 << 30: alpha 64 with zero colour in an ARGB int.
                shadowBuffer[i] = 1073741824;
            }

        }
    }

    private static void drawSlots(DrawTarget buffer, int slot) {
        if(GameState.mode != 2) {
            // Skipped in RenderUtil.gameMode 4 and whenever cameraY is 0 or more.
            if(RenderUtil.gameMode != 4) {
                if(cameraY >= 0) {
                    return;
                }

                // The listed match types (type 1 here also with subtype 1) start from strip 0; all
                // others start from strip 2.
                for(int strip = GameState.phase != 15 && GameState.phase != 4 && GameState.phase != 7 && (GameState.phase != 1 || GameState.subPhase != 8 && GameState.subPhase != 9 && GameState.subPhase != 11 && GameState.subPhase != 1) && GameState.phase != 13?2:0; strip < 5; ++strip) {
                    // Non-zero modes skip strips 2 and 3; only strips whose slot field equals slot
                    // are drawn.
                    if((mode == 0 || strip != 2 && strip != 3) && shadowStrips[(strip << 2) + 3] == slot) {
                        int width;
                        // The strip is stamped in 48-pixel tiles from its x to x + width.
                        for(int worldX = shadowStrips[strip << 2]; worldX < shadowStrips[strip << 2] + shadowStrips[(strip << 2) + 2]; worldX += 48) {
                            int screenY;
                            int screenX;
                            // backgroundOffsetY is added here, opposite to drawStadium, which
                            // subtracts it.
                            if((screenY = shadowStrips[(strip << 2) + 1] - cameraY + backgroundOffsetY) + 64 >= 0 && screenY <= screenHeight && (screenX = worldX - cameraX) + 48 >= 0 && screenX <= screenWidth) {
                                width = 48;
                                // Only a tile that overruns the end is narrowed to width % 48;
                                // e.g. width 100 gives tiles 48, 48 and 4, while width 96 keeps
                                // both at 48.
                                if(worldX + 48 > shadowStrips[strip << 2] + shadowStrips[(strip << 2) + 2]) {
                                    width = shadowStrips[(strip << 2) + 2] % 48;
                                }

                                Sprite.setClipRotated(buffer, screenX, screenY, width, 64);
                                Sprite.drawPixels(buffer, shadowGradient, screenX, screenY, 48, 64, true);
                            }
                        }
                    }
                }

            }
        }
    }

    // two colours, each darkened in four steps, three bytes per step
    private static byte[] buildFadeTable(int[] colours, boolean fullBrightness) {
        // Bytes 0 to 2 are never written and stay 0; the 24 values fill bytes 3 to 26 in colour,
        // step, channel order.
        int colourIndex = 0;
        int offset = 3;
        byte[] table = new byte[27];

        for(int colour = 0; colour < 2; ++colour) {
            for(int step = 0; step < 4; ++step) {
                for(int channel = 0; channel < 3; ++channel) {
                    // Channel shifts are 16, 8, 0 (red, green, blue); the darkening is (45 - 3 *
                    // step) * step * 1000 / 1200, giving 0, 35, 65, 90 for steps 0 to 3.
                    int value = (colours[colourIndex] >> (2 - channel << 3) & 255) - (45 - step * 3) * step * 1000 / 1200;
                    // In gameMode 2 and 3 without fullBrightness the darkened value is scaled by
                    // 1000/1800; e.g. red 200 at step 2 gives 135, then 75.
                    if(!fullBrightness && (gameMode == 2 || gameMode == 3)) {
                        value = value * 1000 / 1800;
                    }

                    // Values are clamped at 0; no upper clamp is needed since a channel starts at
                    // no more than 255.
                    if(value < 0) {
                        value = 0;
                    }

                    table[offset + channel] = (byte)value;
                }

                offset += 3;
            }

            ++colourIndex;
        }

        return table;
    }

/*
 * Draws the match HUD and keeps the static state it needs. drawHud draws the penalty-shootout
 * tally. drawOverlay draws, in turn, the timed-challenge readout, the score bar with power meter
 * and markers, the match clock, the tracked player's panel with its stamina bar, and one centred
 * event message. setScrollPhase sets the phase, step and timer that drawScrollLayers reads to
 * slide a pair of letter sprites across the screen. loadFormations builds two kit-coloured
 * formation sprites. All methods share state through static fields and read match state from
 * GameState and Ball without changing it.
 */

    /**
     * Draws only in game mode 99 or period 4: five kick markers per team, plus the shootout score
     * except during the listed scenes. A non-zero orientation shifts the tally 81 pixels right and
     * uses the full-screen clip.
     */
    private static void drawHud(DrawTarget target) {
        if (GameState.mode == 99 || GameState.period == 4) {
            int xBase = 0;
            if (orientation != 0) {
                xBase = 81;
            }
            if (orientation != 0) {
                target.setClip(0, 0, 240, 320);
            } else {
                target.setClip(0, 0, 240, viewHeight);
            }
            for (int team = 0; team < 2; team++) {
                int x = (team == 0) ? 30 : 133;
                penScoresSprite.drawFrame(target, x + xBase, 35, 0, 0, 20, 0);
                for (int i = 0; i < 5; i++) {
                    // Team 0 kicks first, so each side has kicked half the count, rounded up for
                    // team 0 and down for team 1: with 3 kicks, team 0 lights (3+1)>>1 = 2 markers
                    // and team 1 lights 3>>1 = 1. Taking the count modulo 10 restarts the tally
                    // after ten kicks.
                    boolean lit = i < (GameState.shootoutKicks % 10 + (1 - team)) >> 1;
                    // At exactly ten kicks the modulo gives zero, which would light nothing, so
                    // the end-of-shootout scene forces every marker on.
                    if (GameState.phase == 15 && GameState.shootoutKicks == 10) {
                        lit = true;
                    }
                    if (lit) {
                        // Frame 1 marks a scored kick and frame 2 a missed one; markers are spaced
                        // by the frame-1 width plus 4 pixels.
                        if (GameState.shootoutResults[team][i]) {
                            penScoresSprite.drawFrame(target, x + 5 + xBase + (penScoresSprite.getFrameWidth(1) + 4) * i, 38, 1, 0, 20, 0);
                            if (GameState.mode == 99 && GameState.shootoutHighlights[i] && team == 0) {
                                // Wraps before indexing, so indices 0 to 10 are used.
                                if (flashIndex > 10) {
                                    flashIndex = 0;
                                }
                                target.setColor(flashColors[flashIndex++]);
                                // Difficulty 1 draws the flash with x and y swapped, and
                                // orientation 2 also mirrors the swapped axis across 320, matching
                                // a rotated frame; any other value uses plain coordinates. The
                                // outer square is 12 pixels and the inner one 6, inset by 3.
                                if (orientation == 1) {
                                    target.fillRect(191, x + 5 + xBase + (penScoresSprite.getFrameWidth(1) + 4) * i - 1, 12, 12);
                                    target.setColor(0x455644);
                                    target.fillRect(194, x + 5 + xBase + (penScoresSprite.getFrameWidth(1) + 4) * i + 2, 6, 6);
                                } else if (orientation == 2) {
                                    target.fillRect(37, 320 - (x + 5 + xBase + (penScoresSprite.getFrameWidth(1) + 4) * i - 1) - 12, 12, 12);
                                    target.setColor(0x455644);
                                    target.fillRect(40, 320 - (x + 5 + xBase + (penScoresSprite.getFrameWidth(1) + 4) * i + 2) - 6, 6, 6);
                                } else {
                                    target.fillRect(x + 5 + xBase + (penScoresSprite.getFrameWidth(1) + 4) * i - 1, 37, 12, 12);
                                    target.setColor(0x455644);
                                    target.fillRect(x + 5 + xBase + (penScoresSprite.getFrameWidth(1) + 4) * i + 2, 40, 6, 6);
                                }
                            }
                        } else {
                            penScoresSprite.drawFrame(target, x + 5 + xBase + (penScoresSprite.getFrameWidth(1) + 4) * i, 38, 2, 0, 20, 0);
                        }
                    }
                }
            }
            if (GameState.phase != 7 && GameState.phase != 16 && GameState.phase != 15 && GameState.phase != 19 && GameState.phase != 4) {
                clockText.setLength(0);
                // Column 15 of each team's stats is the shootout count shown as "a : b".
                clockText.append(Ball.teamStats[0][15]);
                clockText.append(" : ");
                clockText.append(Ball.teamStats[1][15]);
                RenderUtil.drawText(target, xBase + 109, hudSecondY, 1, clockText, 0, clockText.length(), 1, 20);
            }
        }
    }

    /**
     * Picks a second colour that differs from colourA, trying colourB, then colourC, then colourD,
     * and keeping colourA if all four match. A listed look-alike pair, or an exact match, is then
     * replaced with a grey chosen by colourA's mean channel brightness. For 0x3C5CB9 the channels
     * are 60, 92 and 185, averaging 112, so the light grey 0xDDDDDD is used.
     */
    private static Sprite loadArrowSprite(int colourA, int colourB, int colourC, int colourD) {
        if (colourB == colourA) {
            if (colourC != colourA) {
                colourB = colourC;
            } else if (colourD != colourA) {
                colourB = colourD;
            } else {
                colourB = colourA;
            }
        }
        // colours too alike to tell apart: use a grey that contrasts with the first one
        if (colourA == colourB
                || colourA == 0xDC2A2A && colourB == 0xB02C43
                || colourA == 0xB02C43 && colourB == 0xDC2A2A
                || colourA == 0x3C5CB9 && colourB == 0x12D70
                || colourA == 0x12D70 && colourB == 0x3C5CB9
                || colourA == 0xF8A23F && colourB == 0xF1DF36
                || colourA == 0xF1DF36 && colourB == 0xF8A23F
                || colourA == 0x32323C && colourB == 0x12D70
                || colourA == 0x12D70 && colourB == 0x32323C) {
            int brightness = ((colourA        & 0xFF)
                            + (colourA >> 8   & 0xFF)
                            + (colourA >> 16  & 0xFF)) / 3;
            if (brightness > 128) {
                colourB = 0x555555;
            } else {
                colourB = 0xDDDDDD;
            }
        }
        return loadTwoColourSprite("/hud_arrows.spr", colourA, colourB);
    }

    /**
     * Renders top to bottom in three independent blocks, each with its own mode and scene
     * conditions. Later blocks draw over earlier ones, so the order of blocks sets what ends up on
     * top.
     */
    private static void drawOverlay(DrawTarget target) {
        int i;
        if (GameState.mode == 5) {
            // Time left from a 30-second budget, clamped to 0..99999 so the seconds always fit two
            // digits. Elapsed 12345 gives 17655, which splits into 17 seconds and 65 hundredths,
            // drawn as ":17" and a smaller "65".
            int remaining = MathUtil.min(99999, MathUtil.max(30000 - GameState.elapsedMillis, 0));
            int seconds = remaining / 1000;
            int centiseconds = remaining % 1000 / 10;
            timerText.setLength(0);
            timerText.append(":");
            timerText.append(seconds / 10);
            timerText.append(seconds % 10);
            centisecondText.setLength(0);
            centisecondText.append(centiseconds / 10);
            centisecondText.append(centiseconds % 10);
            RenderUtil.scratchText = RenderUtil.formatText(timerText);
            int x = screenWidth - stopwatchSprite.getFrameWidth(0) - (stopwatchSprite.getFrameWidth(0) >> 3);
            stopwatchSprite.drawFrame(target, x, 18, 0, 0, 20, 0);
            RenderUtil.drawText(target, x + 20, 30, 4, RenderUtil.scratchText, 0, RenderUtil.scratchText.length(), 0, 20);
            RenderUtil.scratchText = RenderUtil.formatText(centisecondText);
            RenderUtil.drawText(target, x + 55, 38, 3, RenderUtil.scratchText, 0, RenderUtil.scratchText.length(), 0, 20);
            playerNameSprite.drawFrame(target, -52, 18, 0, 0, 0, 0);
            TextSource icon = ImageRenderer.getText(1028, null);
            RenderUtil.drawText(target, 11, 20, 1, icon, 0, icon.length(), 1, 20);
            countText.setLength(0);
            countText.append(String.valueOf(GameState.challengeCount));
            RenderUtil.scratchText = RenderUtil.formatText(countText);
            RenderUtil.drawText(target, 59, 20, 1, RenderUtil.scratchText, 0, RenderUtil.scratchText.length(), 1, 20);
            // Skipping every eighth frame makes the bonus text blink while a bonus is active; it
            // shows the value for the next bonus level.
            if (fadeEnd != 0 && GameState.bonusActive && frameCount % 8 != 0) {
                timerText.setLength(0);
                timerText.append("+");
                timerText.append(String.valueOf(GameState.bonusValue(GameState.bonusLevel + 1)));
                RenderUtil.scratchText = RenderUtil.formatText(timerText);
                RenderUtil.drawText(target, screenWidth - stopwatchSprite.getFrameWidth(0) / 2
                        - (stopwatchSprite.getFrameWidth(0) >> 3),
                        18 + stopwatchSprite.getFrameHeight(0) + stopwatchSprite.getFrameHeight(0) / 20,
                        1, RenderUtil.scratchText, 0, RenderUtil.scratchText.length(), 1, 17);
            }
        }
        if (GameMain.gameState != 7 && GameState.phase != 7 && GameState.phase != 16 && GameState.phase != 15
                && GameState.phase != 19 && GameState.phase != 4) {
            // The score bar is skipped in modes 2 and 5, and also in scene 1 step 8 when the
            // controlled team equals bit 0 of ballState[10].
            if (GameState.mode != 2 && GameState.mode != 5
                    && (GameState.phase != 1 || GameState.subPhase != 8
                        || GameState.controlledTeam() != (Ball.ballState[10] & 1))) {
                if (GameState.phase != 1 || GameState.subPhase != 11 && GameState.subPhase != 1 && GameState.subPhase != 2) {
                    target.setClip(0, 0, 240, 320);
                    int xShift = orientation != 0 ? 81 : 0;
                    // In this control setup a power meter and five marker slots are drawn before
                    // the score bar.
                    if (RenderUtil.gameMode == 1 && RenderUtil.matchType == 2) {
                        // Maps power in 0..1000 onto a bar up to 13 pixels tall that fills from
                        // the bottom: power 500 gives 6, drawn 7 pixels below the top of the
                        // 13-pixel area.
                        i = GameState.power * 13 / 1000;
                        target.setClip(0, 0, 240, 320);
                        hudBapSprite.drawFrame(target, xShift + 188, hudTopY, 0, 0, 20, 0);
                        Sprite.setClipRotated(target, xShift + 207,
                                hudTopY + 2 + (13 - i), 5, i);
                        playerBarBapSprite.drawFrame(target, xShift + 207, hudTopY + 2, 0, 0, 20, 0);
                        target.setClip(0, 0, 240, 320);
                        target.setClip(0, 0, 240, 320);
                        for (int slot = 0; slot < 5; slot++) {
                            if (channelActive[slot]) {
                                // The marker frame equals its phase. Phases 0 and 6 draw at the
                                // slot's own position; the other phases pin x to 209 and draw at
                                // markerBaseY (1, 2, 7, 8), above it (3 to 5) or below it (9 to
                                // 11).
                                switch (channelPhase[slot]) {
                                    case 0:
                                    case 6:
                                        glowStarSprite.drawFrame(target, channelX[slot] >> 8,
                                                channelY[slot] >> 8,
                                                channelPhase[slot], 0, 17, 0);
                                        break;
                                    case 1:
                                    case 2:
                                    case 7:
                                    case 8:
                                        glowStarSprite.drawFrame(target, 209, markerBaseY,
                                                channelPhase[slot], 0, 17, 0);
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        glowStarSprite.drawFrame(target, 209,
                                                markerBaseY - evenOffsets[channelStep[slot]],
                                                channelPhase[slot], 0, 17, 0);
                                        break;
                                    case 9:
                                    case 10:
                                    case 11:
                                        glowStarSprite.drawFrame(target, 209,
                                                markerBaseY + evenOffsets[channelStep[slot]],
                                                channelPhase[slot], 0, 17, 0);
                                        break;
                                }
                            }
                        }
                    }
                    scoreSprite.drawFrame(target, xShift + 36, hudTopY, 0, 0, 0, 0);
                    int frameLeft  = 0;
                    int frameRight = 3;
                    // The indicator frames are chosen by which side team 0 occupies: frames 1 and
                    // 2 when Ball.attackDirection(0) is 0, otherwise 0 and 3.
                    if (Ball.attackDirection(0) == 0) {
                        frameRight = 2;
                        frameLeft  = 1;
                    }
                    quickplaySprite.drawFrame(target, xShift + 37, hudTopY + 1,
                            frameLeft, 0, 0, 0);
                    homeColorSprite.drawFrame(target, xShift + 156 + 21, hudTopY + 1,
                            frameRight, 0, 0, 0);
                    RenderUtil.drawText(target, xShift + 49, hudSecondY, 1,
                            RenderUtil.teamNames[0], 0, RenderUtil.teamNames[0].length(), 1, 20);
                    RenderUtil.drawText(target, xShift + 134 + 10, hudSecondY, 1,
                            RenderUtil.teamNames[1], 0, RenderUtil.teamNames[1].length(), 1, 20);
                    if (GameState.mode != 99 && GameState.period != 4) {
                        // Column 6 of each team's stats is its goal count; values up to 99 fit the
                        // two characters, with a leading space below 10.
                        int score0 = Ball.teamStats[0][6];
                        if (score0 >= 10) {
                            digitText.setCharAt(0, (char)((score0 / 10) + 48));
                            digitText.setCharAt(1, (char)((score0 % 10) + 48));
                        } else {
                            digitText.setCharAt(0, ' ');
                            digitText.setCharAt(1, (char)(score0 + 48));
                        }
                        RenderUtil.drawText(target, xShift + 70 + 10, hudSecondY, 1,
                                digitText, 0, 2, 1, 20);
                        int score1 = Ball.teamStats[1][6];
                        if (score1 >= 10) {
                            digitText.setCharAt(0, (char)((score1 / 10) + 48));
                            digitText.setCharAt(1, (char)((score1 % 10) + 48));
                        } else {
                            digitText.setCharAt(0, ' ');
                            digitText.setCharAt(1, (char)(score1 + 48));
                        }
                        RenderUtil.drawText(target, xShift + 118 + 10, hudSecondY, 1,
                                digitText, 0, 2, 1, 20);
                    }
                }
                if (GameState.phase != 1 || GameState.subPhase != 11 && GameState.subPhase != 1 && GameState.subPhase != 2) {
                    if (GameState.mode != 99 && GameState.period != 4) {
                        int xShift = orientation != 0 ? 81 : 0;
                        // Running match minute, i.e. the period's starting minute plus minutes
                        // played. Position 0 holds the hundreds, a space below 100: 105 gives
                        // '1', '0', '5'.
                        int matchMinute = GameState.periodStart[GameState.period] + GameState.minute;
                        if (GameState.minute - GameState.periodLength[GameState.period] <= 0) {
                            if (matchMinute >= 100) {
                                clockText.setCharAt(0, (char)((matchMinute / 100) + 48));
                                clockText.setCharAt(1, (char)(((matchMinute - 100) / 10) + 48));
                            } else {
                                clockText.setCharAt(0, ' ');
                                clockText.setCharAt(1, (char)((matchMinute / 10) + 48));
                            }
                            clockText.setCharAt(2, (char)((matchMinute % 10) + 48));
                            clockText.setCharAt(3, ':');
                            clockText.setCharAt(4, (char)((GameState.second / 10) + 48));
                            clockText.setCharAt(5, (char)((GameState.second % 10) + 48));
                        } else {
                            clockText.setCharAt(0, ' ');
                            clockText.setCharAt(1, ' ');
                            clockText.setCharAt(2, '+');
                            clockText.setCharAt(3, (char)(GameState.addedMinutes + 48));
                            clockText.setCharAt(4, ' ');
                            clockText.setCharAt(5, ' ');
                        }
                        RenderUtil.drawText(target, xShift + 83 + 8, hudSecondY, 1, clockText, 0, 6, 1, 20);
                    }
                }
            }

            // The player panel needs fadePhase 5 and is kept out of mode 5, several scenes and
            // early steps of scene 1.
            if (fadePhase == 5 && GameState.mode != 5 && GameState.phase != 4 && GameState.phase != 15
                    && GameState.phase != 18
                    && (GameState.phase != 1 || GameState.subPhase != 11 && GameState.subPhase != 1
                            && GameState.subPhase != 2 && GameState.subPhase != 3 && GameState.subPhase != 4)) {
                int  yShift     = 0;
                // Compact layouts, mode 99 and scene 8 lift the whole panel 10 pixels.
                if (RenderUtil.isCompactLayout() || GameState.mode == 99 || GameState.phase == 8) {
                    yShift = -10;
                }
                int  xShift     = orientation != 0 ? 81 : 0;
                target.setClip(0, 0, 240, 320);
                playerNameSprite.drawFrame(target, xShift + 23, nameBarY + yShift, 0, 0, 0, 0);
                boolean hidePanel = false;
                int team = GameState.controlledTeam();
                int[]   trackData;
                // Picks the player to show. Normally this is the controlled team's active player,
                // or else the ball carrier if that team has possession. In mode 99 and scene 8 it
                // is always the ball carrier. Later checks override this choice, so set pieces win
                // over scene 12, which wins over the earlier picks.
                if (GameState.mode != 99 && GameState.phase != 8) {
                    if (GameState.players[team].target != null) {
                        trackData = GameState.players[team].target;
                    } else if (GameState.activePlayer != null && GameState.turnSide == GameState.controlledTeam()) {
                        trackData = GameState.activePlayer;
                    } else {
                        trackData = null;
                    }
                } else {
                    trackData = GameState.activePlayer;
                }
                if (GameState.phase == 5 && GameState.subPhase == 45
                        || GameState.phase == 6 && GameState.subPhase == 17
                        || GameState.phase == 9 && GameState.subPhase == 26) {
                    if (GameState.turnSide == GameState.controlledTeam()) {
                        trackData = Ball.findReceiver(GameState.activePlayer);
                    }
                }
                // With nobody found, the panel is hidden except in the listed scenes when the
                // possessing team's control type is 2, where the controlled team's first squad
                // member is shown.
                if (trackData == null) {
                    if (GameState.phase == 10 || GameState.phase == 11 || GameState.phase == 14 || GameState.phase == 17
                            || GameState.phase == 1 && GameState.subPhase == 6) {
                        if (Ball.possessionState(GameState.turnSide) == 2) {
                            trackData = Ball.players[GameState.controlledTeam()][0];
                        } else {
                            hidePanel = true;
                        }
                    } else {
                        hidePanel = true;
                    }
                }
                if (GameState.phase == 12 || GameState.phase == 1 && GameState.subPhase == 5) {
                    trackData = GameState.featuredPlayer;
                    hidePanel = false;
                }
                if (Ball.isSetPiece() || GameState.phase == 1
                        && (GameState.subPhase == 20 || GameState.subPhase == 8 || GameState.subPhase == 9)) {
                    if (GameState.chosenPlayer != null && GameState.controlledTeam() == GameState.chosenPlayer[12]) {
                        trackData = GameState.chosenPlayer;
                    } else {
                        trackData = Ball.setPieceTaker();
                    }
                    hidePanel = false;
                }
                // Remembering the last pick, and reusing it when nothing is found, keeps the panel
                // from flickering empty between frames.
                if (trackData != null) {
                    lastTrackedPlayer = trackData;
                } else if (lastTrackedPlayer != null) {
                    trackData = lastTrackedPlayer;
                    hidePanel = false;
                }
                boolean showDetails = false;
                // showDetails decides only whether the name, number and icons are drawn. The
                // stamina bar and its frame below are drawn whenever this block runs.
                if (GameState.phase != 4 && GameState.phase != 15 && (trackData != null
                        || Ball.possessionState(GameState.turnSide) == 2 && GameState.subPhase == 17
                        || GameState.mode == 99 || GameState.phase == 8)) {
                    if (GameState.phase != 1 || GameState.subPhase != 11
                            && GameState.subPhase != 1 && GameState.subPhase != 2) {
                        showDetails = true;
                    }
                }
                if (hidePanel) {
                    showDetails = false;
                }
                if (showDetails) {
                    TextSource nameHolder = RenderUtil.playerName(trackData);
                    RenderUtil.drawText(target, xShift + 57, panelTextY + yShift + 2, 1,
                            nameHolder, 0, nameHolder.length(), 1, 20);
                    // The shirt number is looked up by the team's stats column 4 and the player's
                    // field 9.
                    TextSource numberHolder = RenderUtil.numberText(
                            SlotMath.squadNumbers[Ball.teamStats[GameState.controlledTeam()][4]][trackData[9]]);
                    RenderUtil.drawText(target, xShift + 42, panelTextY + yShift + 2, 1,
                            numberHolder, 0, numberHolder.length(), 1, 1);
                    target.setClip(0, 0, 240, 320);
                    iconX = 157;
                    if (trackData[49] == 1) {
                        cardsSprite.drawFrame(target, iconX + xShift + 5,
                                panelTextY + yShift + 5, 1, 0, 20, 0);
                    }
                    // The second icon sits right of the first, at its frame width plus 2. It
                    // blinks 6 frames on and 6 off in scene 1 step 5.
                    iconX = iconX + cardsSprite.getFrameWidth(1) + 2;
                    if (GameState.phase == 1 && GameState.subPhase == 5 && frameCount % 12 < 6) {
                        cardsSprite.drawFrame(target, iconX + xShift + 5,
                                panelTextY + yShift + 5, 1, 0, 20, 0);
                    }
                }
                int barHeight = 0;
                if (!hidePanel) {
                    // Scales field 79 from 0..25600 to a 1..15 pixel bar: 12800 gives 7 + 1 = 8. A
                    // hidden panel leaves the height at 0, drawing an empty frame.
                    barHeight = trackData[79] * 14 / 25600 + 1;
                }
                Sprite.setClipRotated(target, xShift + 25,
                        panelBarY + (14 - barHeight) + yShift, 5, barHeight);
                playerBarSprite.drawFrame(target, xShift + 25, panelBarY + yShift, 0, 0, 20, 0);
            }
        }

        // Event messages show outside mode 5, and in mode 2 only on screen phase 6 or for event
        // type 31 in scene 3.
        if (GameMain.gameState != 7 && (GameState.mode == 2 && RenderUtil.drillKind == 6
                || GameState.mode == 2 && RenderUtil.drillKind != 6
                   && GameState.phase == 3 && GameState.eventArg == 31
                || GameState.mode != 2 && GameState.mode != 5)) {
            // index of the centred message in text group 697, -1 for none
            i = -1;
            int yBase = 0;
            if (GameState.phase == 3) {
                switch (GameState.event) {
                    case 1:
                        if (GameState.mode == 2 && GameState.eventArg == 31) {
                            i = 21;
                        }
                        break;
                    case 5:
                        i = 0;
                        break;
                    case 6:
                        i = 1;
                        break;
                    case 9:
                        i = GameState.eventDetail != 6 ? 3 : 19;
                        break;
                    case 17:
                        i = 2;
                        break;
                }
            } else if (GameState.phase == 1) {
                if (GameState.subPhase == 4) {
                    // Kick-off messages in scene 1 step 4 are lifted a quarter of the screen
                    // height and appear only before the first minute of a period.
                    yBase = -screenHeight / 4;
                    switch (GameState.period) {
                        case 0:
                            if (GameState.minute <= 0) {
                                i = 4;
                            }
                            break;
                        case 1:
                            if (GameState.minute <= 0) {
                                i = 5;
                            }
                            break;
                        case 2:
                        case 3:
                            if (GameState.minute <= 0) {
                                i = 6;
                            }
                            break;
                    }
                } else if (GameState.subPhase == 8) {
                    i = 16;
                } else if (GameState.subPhase == 9) {
                    i = 15;
                }
            } else if (GameState.phase == 4) {
                switch (GameState.period) {
                    case 0:
                        i = 8;
                        break;
                    case 1:
                    case 3:
                        i = 20;
                        break;
                    case 2:
                        i = 18;
                        break;
                }
            } else if (GameState.phase == 15) {
                // The result message compares the controlled team's goals with the opponent's: 9
                // for a win, 10 for a draw, 11 for a loss.
                short s0 = Ball.teamStats[GameState.controlledTeam()][6];
                short s1 = Ball.teamStats[GameState.opponentTeam()][6];
                if (s0 > s1) {
                    i = 9;
                } else if (s0 == s1) {
                    matchDrawn = true;
                    i = 10;
                    System.out.println("match_drawn>>>>>>" + matchDrawn);
                } else {
                    i = 11;
                }
            } else if (GameState.subPhase == 12 && GameState.period != 4) {
                i = 17;
            }

            // Step 8 of scene 1 selects 16, which this check excludes, so no message is drawn for
            // that step.
            if (i >= 0 && i != 16) {
                target.setClip(0, 0, 240, 320);
                // Loads entry i of group 697 into the shared scratch buffer and centres it, using
                // the returned character count as its length.
                int n = RenderUtil.loadString(RenderUtil.scratchText, 697, i);
                RenderUtil.drawText(target, screenWidth >> 1, (screenHeight >> 1) + yBase,
                        2, RenderUtil.scratchText, 0, n, 0, 1);
            }
        }
    }

    /**
     * Starts a slide phase by setting its step and timer; nothing here advances phaseAccum or
     * counts phaseTimer down. scrollInTicks must be non-zero.
     */
    private static void setScrollPhase(int newPhase) {
        phase = newPhase;
        switch (newPhase) {
            case 0:
                // Phase 0 starts the letters a full screenWidth - centerX to the right, with a
                // step that covers that distance in scrollInTicks ticks: width 240, centre 120 and
                // speed 10 give 120 and -12.
                phaseAccum = screenWidth - centerX;
                phaseStep  = -(screenWidth - centerX) / scrollInTicks;
                phaseTimer = scrollInTicks;
                break;
            case 1:
                // Phase 1 holds still for scrollHoldTicks ticks.
                phaseStep  = 0;
                phaseTimer = scrollHoldTicks;
                break;
            case 2:
                // Phase 2 reuses the phase-0 step without resetting phaseAccum, so the letters
                // carry on from where they stopped.
                phaseStep  = -(screenWidth - centerX) / scrollInTicks;
                phaseTimer = scrollInTicks;
                break;
            case 3:
                phaseTimer = scrollDivisor;
                break;
            case 4:
                phaseTimer = 0;
                break;
        }
    }

    /**
     * Phases 3 and 4 draw nothing. Each layer draws its letter at centerX + phaseAccum. Outside
     * phase 1 it also draws bands 4 pixels apart and a mirrored copy whose x falls by the frame
     * width as phaseAccum rises, so the two copies move in opposite directions. The loop runs down
     * to the first letter's height plus the layout's y offset.
     */
    private static void drawScrollLayers(DrawTarget target) {
        if (phase == 4 || phase == 3) {
            return;
        }
        for (int layer = 0; layer < goalLetterCount; layer++) {
            int y = 32;
            if (phase == 1) {
                target.setClip(0, 0, 240, 320);
            }
            while (y < 32 + goalLetterSprites[0].getFrameHeight(0)
                            + frameYOffsets[RenderUtil.layoutIndex]) {
                if (phase != 1) {
                    Sprite.setClipRotated(target, 0, y, screenWidth, 4);
                }
                // Only layer 0 gets the layout's vertical offset; other layers draw at y 32.
                int x = centerX + phaseAccum + layerOffsets[RenderUtil.layoutIndex][layer];
                if (goalLetterSprites[layer] != null) {
                    goalLetterSprites[layer].drawFrame(target, x,
                            32 + (layer == 0 ? frameYOffsets[RenderUtil.layoutIndex] : 0),
                            0, 0, 20, 0);
                    if (phase != 1) {
                        y += 4;
                        Sprite.setClipRotated(target, 0, y, screenWidth, 4);
                        int mirrorX = screenWidth - centerX - phaseAccum
                                + layerOffsets[RenderUtil.layoutIndex][layer] - goalTextWidths[RenderUtil.layoutIndex];
                        goalLetterSprites[layer].drawFrame(target, mirrorX,
                                32 + (layer == 0 ? frameYOffsets[RenderUtil.layoutIndex] : 0),
                                0, 0, 20, 0);
                        y += 4;
                    } else {
                        // In phase 1 the loop counter jumps to its end, so each layer's letter is
                        // drawn once with no bands.
                        y = 32 + goalLetterSprites[0].getFrameHeight(0)
                                    + frameYOffsets[RenderUtil.layoutIndex];
                    }
                } else if (phase != 1) {
                    y += 4;
                    Sprite.setClipRotated(target, 0, y, screenWidth, 4);
                    y += 4;
                } else {
                    y = 32 + goalLetterSprites[0].getFrameHeight(0)
                                + frameYOffsets[RenderUtil.layoutIndex];
                }
            }
        }
        target.setClip(0, 0, 240, 320);
    }

    /**
     * The spacing is 140, cut to 86% (140 * 86 / 100 = 120) when orientation is non-zero. Each of
     * the two sprites is tinted from a pair of kit colours: team 0 uses entries 0 and 1, team 1
     * uses entries 2 and 3.
     */
    private static void loadFormations() {
        formationSpacing = 140;
        if (orientation != 0) {
            formationSpacing = formationSpacing * 86 / 100;
        }
        formationSprites = new Sprite[2];
        int[] formationArgs = new int[9];
        for (int base = 0; base < 2; base++) {
            int idx    = base << 1;
            formationArgs[0] = RenderUtil.kitColors[idx];
            // The first kit colour fills both of the first two colour slots; the second fills the
            // third.
            formationArgs[1] = RenderUtil.kitColors[idx];
            formationArgs[2] = RenderUtil.kitColors[idx | 1];
            byte[] rgb = expandPixels(formationArgs);
            formationSprites[base] = Sprite.loadWithData("/formation.spr",
                    rgb, 0, 10, 1, false);
        }
        // Two teams of 11 cells with 3 values each, set up per team by initSlotLayout.
        formationCells = new int[2][11][3];
        initSlotLayout(0);
        initSlotLayout(1);
        Sprite.load("/formation_lines.spr");
    }

/*
 * Keeps a replay recorder and the player animation tables in static state. While dirtyFlag is
 * false, updateReplay appends two four-short records per frame to recordBuffer and recordCommand
 * drops event markers into it; advance later cuts a clip around the latest event and stores it in
 * one of six replay slots. When setMode turns dirtyFlag on, updateReplay steps activeSegment one
 * frame at a time to restore camera values, and render draws the entries that follow each frame
 * marker in two passes. loadAnimation must run before the frame getters, since they all read the
 * frameInfo and frameSprites it fills.
 */

	/**
	 * Fills the 11 cells of one team with x and y from SlotMath.layout, in a box 204 wide and
	 * formationSpacing minus 26 high, and copies each player's field 10 into index 2.
	 */
	private static void initSlotLayout(int team) {
		int[][] positions = SlotMath.layout(
				Ball.teamStats[team][4], 1, 204,
				formationSpacing - 4 - 22, 0, 0);
		for (int i = 0; i < 11; i++) {
			formationCells[team][i][2] = Ball.players[team][i][10];
			formationCells[team][i][0] = positions[i][0];
			formationCells[team][i][1] = positions[i][1];
			// Formation kind 6 lifts cells 6 and 7 by 7 pixels.
			if (Ball.teamStats[team][4] == 6 && (i == 6 || i == 7)) {
				formationCells[team][i][1] -= 7;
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
			if (orientation == 1 || orientation == 2) {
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
			int team = MathUtil.min(GameState.selectedTeam, 1);
			target.setClip(0, 0, 240, 320);
			RenderUtil.drawText(target, screenWidth >> 1, top - 22 + 3, 1,
					RenderUtil.teamNames[team], 0, RenderUtil.teamNames[team].length(),
					0, 3);
			RenderUtil.outlineRect(left - 2 + 1, top - 22 - 2 + 1, 206,
					formationSpacing + 22 + 4 - 2);
			for (int slot = 0; slot < 11; slot++) {
				int x = left + formationCells[team][slot][0];
				int y = top + 22 + formationCells[team][slot][1];
				target.setClip(0, 0, 240, 320);
				// The cell whose mapped slot matches the selected slot uses frame 1 as a
				// highlight; the rest use frame 0.
				if (SlotMath.slotFor(SlotMath.slotTable[Ball.teamStats[team][4]][slot]) == GameState.selectedSlot) {
					formationSprites[team].drawFrame(target, x, y, 1, 0, 3, 0);
				} else {
					formationSprites[team].drawFrame(target, x, y, 0, 0, 3, 0);
				}
				TextSource label = new TextSource("" + RenderUtil.slotLabel(slot, team == (GameState.controlledTeam())));
				RenderUtil.drawText(target, x,
						y - formationSprites[0].getFrameHeight(0) / 2 + 3, 1,
						label, 0, label.length(), 1, 3);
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

		replayClockMinute = 0;

		replayClockSecond = 0;

		clear();

		atStart = true;
	}

	/**
	 * Does nothing until recordBuffer is allocated; otherwise zeroes all replayBufferSize shorts
	 * and rewinds the write position.
	 */
	public static void clear() {
		if (recordBuffer != null) {
			recordPos = 0;

			for (int i = 0; i < replayBufferSize; i++) {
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

		if (GameState.mode != 2) {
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
				backCount = replayMinute;
				fwdCount = replayBarH;
			}
				break;
			case 3: {
				targetCode = 32764;
				backCount = replayIconW;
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
	 * playback it moves indexCursor past the next frame marker and loads camera and clock values
	 * from it.
	 */
	private static void updateReplay() {
		try {
			if (!dirtyFlag) {
				// each frame is a 32767 record (camera, match clock) followed by a 32762 record
				if (grounded && GameMain.gameState != 7) {
					// Eight shorts go in per frame; with replayBufferSize 400 and recordPos 396 the
					// first record fills 396 to 399 and the second wraps to 0.
					recordBuffer[recordPos] = 32767;
					recordBuffer[recordPos + 1] = (short) cameraX;
					recordBuffer[recordPos + 2] = (short) cameraY;
					// The minute goes in the high byte and the low 8 bits of the second in the low
					// byte; playback splits them back into replayClockMinute and replayClockSecond.
					recordBuffer[recordPos + 3] = (short) ((GameState.minute << 8) | GameState.second & 0xFF);
					recordPos = (recordPos + 4) % replayBufferSize;
					recordBuffer[recordPos] = 32762;
					recordBuffer[recordPos + 1] = (short) blinkFrame;
					recordBuffer[recordPos + 2] = (short) blinkTimer;
					recordBuffer[recordPos + 3] = 0;
					recordPos = (recordPos + 4) % replayBufferSize;
				}
			} else {
				if (GameState.phase == 16 || GameState.phase == 7) {
					// Mid-clip with fadeEnd other than 2 sets atStart, and fadeEnd 1
					// also switches to the next stored clip with a fade-in.
					if (fadeEnd != 2 && indexCursor != segEnd) {
						atStart = true;

						if (fadeEnd == 1) {
							nextSegment();

							fadeIn = true;

							updateFade();
						}
					} else {
						atStart = false;
					}

					// At the end of a clip the cursor returns to segStart and fades out, then with
					// fadeEnd 1 the next slot is loaded and faded in.
					if (indexCursor == segEnd) {
						indexCursor = segStart;

						fadeIn = false;

						updateFade();

						if (fadeEnd == 1) {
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

					scrollSteps = 0;

					GameMain.actionMask = 0;
				}

				// Not on a frame marker: skip eight shorts and wait for the next call.
				if (activeSegment[indexCursor] != 32767) {
					indexCursor += 8;

					return;
				}

				loopStart = indexCursor;

				cameraX = activeSegment[indexCursor + 1];
				cameraY = activeSegment[indexCursor + 2];

				replayClockSecond = activeSegment[indexCursor + 3] & 255;
				// The short is sign-extended, so a high byte of 128 or more yields a negative
				// replayClockMinute.
				replayClockMinute = activeSegment[indexCursor + 3] >> 8;

				indexCursor += 4;

				// The record after the marker holds what was written from blinkFrame and
				// blinkTimer; they are read back into replayBlinkFrame and replayBlinkTimer.
				replayBlinkFrame = activeSegment[indexCursor + 1];
				replayBlinkTimer = activeSegment[indexCursor + 2];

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

		// the search wraps round to slot 0 and gives up once all six slots are seen
		for (int i = segIndex + 1, seen = 0; seen < 6; i = (i + 1) % 6, seen++) {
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
		rewindRequested = false;

		advanceRequested = false;

		otherRewindRequest = false;

		otherAdvanceRequest = false;

		rewinding = false;

		advancing = false;
	}

	/**
	 * Copies source from srcPos up to the end index endPos into a new array. Example:
	 * sourceSize 100, srcPos 80, endPos 20 wraps to a 40-short array holding 80..99 then 0..19;
	 * equal start and end copy all 100.
	 */
	private static short[] copyWrapped(short[] source, int sourceSize, int srcPos, int endPos) {
		short[] targetArray;
		if (srcPos < endPos) {
			int length;
			targetArray = new short[(length = (endPos - srcPos))];
			System.arraycopy(source, srcPos, targetArray, 0, length);
		} else // range wraps around the end of the ring buffer
		{
			targetArray = new short[(sourceSize - srcPos) + endPos];
			System.arraycopy(source, srcPos, targetArray, 0,
					sourceSize - srcPos);
			System.arraycopy(source, 0, targetArray, sourceSize - srcPos,
					endPos);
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

			pos = pos < 0 ? pos + replayBufferSize : pos;

			while (recordBuffer[pos] != 32767) {
				pos -= 4;

				pos = pos < 0 ? pos + replayBufferSize : pos;
			}

			if (k == 0) {
				first = pos;
			} else {
				second = pos;
			}
		}
		int startIdx;
		for (startIdx = (recordPos + 4) % replayBufferSize; recordBuffer[startIdx] != 32767; startIdx = (startIdx + 4)
				% replayBufferSize) {}

		activeSegment = copyWrapped(recordBuffer, replayBufferSize, startIdx, first);

		// Lengths follow the wrap: startIdx 40, first 20 and replayBufferSize 100 give segEnd 80.
		if (startIdx < first) {
			segEnd = first - startIdx;
		} else {
			segEnd = replayBufferSize - startIdx + first;
		}

		if (startIdx < second) {
			segStart = second - startIdx;
		} else {
			segStart = replayBufferSize - startIdx + second;
		}
	}

	/**
	 * Writes an event code as the first short of a record and moves on by four, leaving the other
	 * three shorts as they were. Each of the four event codes picks a segment kind and starts the
	 * countdown that advance uses; 32766 and 32765 share the replayBoxH delay.
	 */
	public static void recordCommand(int code) {
		recordBuffer[recordPos] = (short) code;

		recordPos = (recordPos + 4) % replayBufferSize;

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
	 * fresh playback; turning it off sets scrollSteps to 1.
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
			replayHoldFrames = 0;

			atStart = false;

			rewindRequested = false;

			otherRewindRequest = false;

			advanceRequested = false;

			otherAdvanceRequest = false;

			GameMain.actionMask = 0;

			RenderUtil.setSoftKeys(694, 10);
		} else {
			scrollSteps = 1;
			
			if (GameMain.gameState == 6) {
				RenderUtil.setSoftKeys(10, 10);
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
							drawFloodShadows(target,
									activeSegment[indexCursor + 1],
									activeSegment[indexCursor + 2],
									value);
						}
					}

					if (kind == 0 || kind == 12) {
						try {
							int appearance = activeSegment[indexCursor] & 2047;

							short sx = activeSegment[indexCursor + 1];
							short sy = activeSegment[indexCursor + 2];

							// The fourth short carries the animation frame above bit 2, a ball
							// flag in bit 1 and a hide flag in bit 0.
							int frameVal = activeSegment[indexCursor + 3] >> 2;
							boolean withBall = ((activeSegment[indexCursor + 3] >> 1) & 1) == 1;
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

							// When cameraY is negative and sy plus cameraY lies below -30, the
							// clip is set through Sprite.setClipRotated instead of the full 240 by
							// 320 screen.
							if (cameraY < 0
									&& cameraY + sy < -30) {
								Sprite.setClipRotated(target,
										856 - cameraX,
										(-74 - cameraY) + backgroundOffsetY,
										64,
										320 - ((-74 - cameraY) + backgroundOffsetY));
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
										sy, frameVal, appearance,
										withBall);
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
								int[] dxs = new int[4];
								int[] dys = new int[4];

								dxs[2] = value;
								dxs[0] = value;
								dxs[1] = -value;
								dxs[3] = -value;

								dys[1] = value;
								dys[0] = value;
								dys[2] = -value;
								dys[3] = -value;

								for (int k = 0; k < 4; k++) {
									computeScreenPos(sx + dxs[k], sy + dys[k], 0);

									screenPos[0] -= cameraX;
									screenPos[1] -= cameraY;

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
						int pad = cellSize * 5 >= ballImage.getHeight() ? 5 : 0;
						int offset = cellSize * 5 >= ballImage.getHeight()
								? cellSize * 5 - ballImage.getHeight()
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
							drawCone(target,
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
				: DataReader.readEntry(handle);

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
				// The set bits of field 0 are counted again each step; a mask of 0x85 has three,
				// so three direction entries follow, each naming its own slot.
				int mask = frameInfo[frame][0] & 255;
				int bitCount = 0;

				while (mask != 0) {
					mask &= mask - 1;

					bitCount++;
				}

				if (bitIdx >= bitCount) {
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

/*
 * Builds shaded color data for images and runs a message popup that sits at the bottom of the
 * screen, all through static state. expandPixels and decodeSprite turn packed RGB values into
 * darkening color bands; decodeSprite also copies in palette bytes and builds the image.
 * initResources has to run before showMessage, activate or drawPopup, because it creates
 * messageText, textLayout and boxIcons. showMessage loads and lays out the text and sets the popup
 * position, drawPopup reads those fields on each frame, and a fadePhase of 5 means the popup is
 * hidden.
 */

   /**
    * Expands nine packed RGB values into a 93-byte color table.
    *
    * The first three bytes stay zero. Each source entry is written as a band of shaded
    * colors (three bands, six for entry 6); entry 7 is an index into {@code expansionTable}.
    *
    * @param src  packed RGB values, one per source entry.
    * @return     the 93-byte color table.
    */
   public static byte[] expandPixels(int[] src) {
      int srcIdx = 0;
      // Output starts at 3, so the first three bytes stay zero; 8 rows of 3 bands plus 6 bands for
      // row 6 make 30 triples, and 3 + 90 = 93 bytes exactly.
      int outPos = 3;
      byte[] out = new byte[93];

      for(int row = 0; row < 9; row++) {
         int rep = row == 6 ? 6 : 3;         // repeat factor: 6 for row 6, 3 for others

         for(int band = 0; band < rep; band++) {
            for(int channel = 0; channel < 3; channel++) {   // RGB channel
               int value;
               if (row != 7) {
                  // Shifting by 16, 8 or 0 picks red, green or blue; for 0x336699, channel 1 gives
                  // 0x66 = 102.
                  int base = src[srcIdx] >> (2 - channel << 3) & 255;
                  if (row == 6) {
                     // Row 6: steeper falloff when the channel is bright
                     if (base > 80) {
                        // A bright channel of 200 gives 200, 175, 150, 125, 100, 75 across the six
                        // bands, while 60 falls 15 per band and is clamped at 0 from the fifth
                        // band.
                        value = base - band * 25;
                     } else {
                        value = base - band * 15;
                     }
                  } else {
                     // Other rows: quadratic darkening per band
                     value = base - (50 - band * 10) * band;
                  }
                  // Other rows subtract 0, 40, 60 for bands 0 to 2, so 100 becomes 100, 60, 40;
                  // clamping stops a negative value from wrapping when cast to byte.
                  if (value < 0) {
                     value = 0;
                  }
               } else {
                  // Row 7: 3x3 block taken from the lookup table
                  value = expansionTable[src[srcIdx] * 9 + band * 3 + channel];
               }

               // Row 7 table bytes skip the clamp and are stored as they are.
               if (outPos < 93) {
                  out[outPos + channel] = (byte)value;
               }
            }

            outPos += 3;
         }

         // src advances once per row, so it needs nine entries; row 7's entry is a table index and
         // must be 0 to 3 to stay inside the 36-byte table.
         srcIdx++;
      }

      return out;
   }

   /**
    * Fills the color data of an image buffer from shaded colors and palette data, then builds the
    * image.
    *
    * @param buf     image data buffer; color data starts at offset 41.
    * @param length  image data length, passed on to the image builder.
    * @param src     packed RGB values, one per shaded row.
    * @param twoRows true for two shaded rows, false for four.
    * @param name    resource whose palette data fills the rest of the colors.
    * @return        the decoded image.
    */
   private static Image decodeSprite(byte[] buf, int length, int[] src, boolean twoRows, String name) {
      int srcIdx = 0;
      int outPos = 0;
      int rows;
      // true gives 2 rows (8 colors, 24 bytes), false gives 4 rows (16 colors, 48 bytes).
      if (twoRows) {
         rows = 2;
      } else {
         rows = 4;
      }

      // Rows of four progressively darker colors
      for(int r = 0; r < rows; r++) {
         for(int c = 0; c < 4; c++) {
            for(int channel = 0; channel < 3; channel++) {  // RGB channel
               // Column c loses (45-3c)*c*1000/1200, which is 0, 35, 65, 90, so a channel of 200
               // becomes 200, 165, 135, 110.
               int v = (src[srcIdx] >> (2 - channel << 3) & 255) - (45 - c * 3) * c * 1000 / 1200;
               if (gameMode == 2 || gameMode == 3) {
                  // Modes 2 and 3 then scale by 1000/1800, so 200 becomes 111; the clamp comes
                  // after the scaling.
                  v = v * 1000 / 1800;
               }
               if (v < 0) {
                  v = 0;
               }
               buf[outPos + 41 + channel] = (byte)v;
            }
            outPos += 3;
         }
         srcIdx++;
      }

      // Remaining colors come from the palette data (little-endian length prefix)
      byte[] palette = loadPalette(name, gameMode);
      // Little-endian count of color bytes; copying starts at outPos, so the shaded colors just
      // written are kept, and nothing is copied when the count is not above outPos.
      int paletteLen = (palette[0] & 255) | (palette[1] & 255) << 8;
      for(int k = outPos; k < paletteLen; k++) {
         buf[k + 41] = palette[k + 2];
      }
      // Mode 1 overwrites the color triple at data offset 48, the seventeenth color, after the
      // palette copy.
      if (gameMode == 1) {
         buf[89] = -48;
         buf[90] = -34;
         buf[91] = -38;
      }

      // Runs only after every color write, so it sees the final bytes.
      Sprite.appendCrc(buf, 41);

      return ImageRenderer.createImageFromBytes(buf, length);
   }

   /**
    * Loads the popup graphics and sets up the text layout state.
    */
   private static void initResources() {
      dotsPixels = Sprite.loadPixels("/tv_dots.png", true);
      // packedDimensions comes from the loadPixels call just before it: height in bits 12 to 23,
      // width in bits 0 to 11, so the order of these calls must stay.
      dotsHeight = Sprite.packedDimensions >> 12 & 4095;
      dotsWidth = Sprite.packedDimensions & 4095;

      boxIcons = new Image[4];
      for(int i = 0; i < 4; ++i) {
         boxIcons[i] = ResourceLoader.loadImage("/box_icon" + i + ".png");
      }

      messageText = new TextSource();
      textLayout = new int[9];
      // At 24 fps this gives 10 pixels and 24 characters on a 240-wide screen; at 12 fps it gives
      // 5 pixels.
      charWidth = 10 * GameMain.frameRate / 24;
      charsPerLine = screenWidth / charWidth;
      // Starts hidden with no selection, so the first showMessage call opens the popup and loads
      // the text.
      fadePhase = 5;
      selectedId = -1;
   }

   public static void resetSelection() {
      // Lets showMessage reload even when it gets the same id and sub again.
      selectedId = -1; selectedSub = -1;
   }

   /**
    * Clears the pending index, sets the fade phase to 4 and calls prepareTurn(false, -1).
    */
   public static void activate() {
      if (fadePhase != 5 || fadePhase != 4) {
         holdTimer = -1;
         fadePhase = 4;
         // Needs textLayout, so initResources must have run.
         textLayout[7] = 1;
      }

      prepareTurn(false, -1);
   }

   /**
    * Shows a message popup and lays out its text.
    * In GameState.phase 6, and in phase 4 with GameState.mode 99, a bonus text may be appended.
    */
   public static void showMessage(int phase, int holdFrames, int icon, int id, int sub, int choice, int flag, boolean highlightIn) {
      // A repeat of the same pair changes nothing: highlight and holdTimer keep their old
      // values.
      if (selectedId == id && selectedSub == sub) {
         return;
      }
      selectedId = id;
      selectedSub = sub;
      highlight = highlightIn;

      // Position and icon state reset only when the popup opens from hidden, or in game mode 4,
      // with phase 0; other phases keep the current position.
      if ((fadePhase == 5 || RenderUtil.gameMode == 4) && phase == 0) {
         fadePhase = phase;
         popupLeft = screenWidth + fadeMargin / 2;
         popupTop = screenHeight - 60 - 16;
         nextIcon = icon;
         iconIndex = 0;
         iconProgress = 100;
         iconTarget = -1;
      }

      // An id of 0 or less only records holdFrames and keeps the previous text and layout.
      if (id > 0) {
         menuChoice = choice;
         messageFlag = flag;
         messageText = RenderUtil.loadText(messageText, id, sub);
         // In phase 6, id 1059 clears all five bonus flags and adds one of texts 1068 to 1072; id
         // 1060 adds text 1073 and the point total when any flag is set.
         if (GameState.phase == 6) {
            if (id == 1059) {
               randomChoice = (new Random()).nextInt(5) + 1; // random 1-5
               GameState.firstBonusMet = false; GameState.secondBonusMet = false; GameState.thirdBonusMet = GameState.fourthBonusMet = GameState.fifthBonusMet = false;
               switch(randomChoice) {
                  case 1:
                     bonusText = RenderUtil.loadText(bonusText, 1068, sub);
                     break;
                  case 2:
                     bonusText = RenderUtil.loadText(bonusText, 1069, sub);
                     break;
                  case 3:
                     bonusText = RenderUtil.loadText(bonusText, 1070, sub);
                     break;
                  case 4:
                     bonusText = RenderUtil.loadText(bonusText, 1071, sub);
                     break;
                  case 5:
                     bonusText = RenderUtil.loadText(bonusText, 1072, sub);
                     break;
                  default:
                     bonusText = RenderUtil.loadText(bonusText, 1068, sub);
                     break;
               }

               // The joined text replaces messageText, so the next loadText call gets this new
               // TextSource.
               messageText = new TextSource(new StringBuffer().append(messageText).append(" ").append(bonusText).toString());
            } else if (id == 1060 && (GameState.firstBonusMet || GameState.secondBonusMet || GameState.thirdBonusMet || GameState.fourthBonusMet || GameState.fifthBonusMet)) {
               bonusText = RenderUtil.loadText(bonusText, 1073, sub);
               messageText = new TextSource(new StringBuffer().append(messageText).append(" ").append(bonusText).
               append(" ").append(GameState.bonusPoints).append(" points").toString());
            }
         }
         else if (GameState.phase == 4 && GameState.mode == 99) {
            // Id 67 adds text 1073 and the word points, with no number.
            if (id == 67) {
               bonusText = RenderUtil.loadText(bonusText, 1073, sub);
               messageText = new TextSource(new StringBuffer().append(messageText).append(" ").append(bonusText).append(" points").toString());
            }

            if (GameState.phase == 4 && GameState.mode == 99) {
               if (id == 1023 && sub == 0) {
                  // nextInt(5) gives 0 to 4, mapped to 1068 to 1072, always with sub 0; id 1023
                  // with sub 0 clears bonusPending, and any other id sets it.
                  randomChoice = (new Random()).nextInt(5);
                  bonusPending = false;
                  switch(randomChoice) {
                     case 0:
                        bonusText = RenderUtil.loadText(bonusText, 1068, 0);
                        break;
                     case 1:
                        bonusText = RenderUtil.loadText(bonusText, 1069, 0);
                        break;
                     case 2:
                        bonusText = RenderUtil.loadText(bonusText, 1070, 0);
                        break;
                     case 3:
                        bonusText = RenderUtil.loadText(bonusText, 1071, 0);
                        break;
                     case 4:
                        bonusText = RenderUtil.loadText(bonusText, 1072, 0);
                        break;
                     default:
                        bonusText = RenderUtil.loadText(bonusText, 1068, 0);
                  }

                  messageText = new TextSource(new StringBuffer().append(messageText).append(" ").append(bonusText).toString());
               } else if (id != 1023) {
                  bonusPending = true;
               }
            }
         }

         // Cleared before each layout so that no old line data carries over.
         for(int k = 0; k < 9; k++) {
            textLayout[k] = 0;
         }

         int textX;
         if (highlightIn) {
            // Highlighted text starts at half the screen plus half the normal start x of dotsX*2 +
            // 4.
            textX = (screenWidth >> 1) + ((dotsX << 1) + 4 >> 1);
         } else {
            textX = (dotsX << 1) + 4;
         }

         int half = baseCommand / 2;
         int scale = GameMain.frameRate == 12 ? 1 : 2;
         // The text area is 52 high, the 60-pixel popup minus 8; scale is 1 at 12 fps and 2
         // otherwise.
         RenderUtil.layoutText(textLayout, 2, textX, popupTop + 4, screenWidth - (dotsX << 1) - 8, 52, messageText, menuChoice, highlightIn, scale, half);
      }

      holdTimer = holdFrames;
   }

   /**
    * Draws the message popup: background, dots, text, edge strips and the box icon,
    * which is drawn horizontally squeezed while {@code iconProgress} is below 100.
    * Skipped in game state 7, while the popup is hidden and while {@code dirtyFlag} is set.
    *
    * @param target the surface to draw onto.
    */
   private static void drawPopup(DrawTarget target)
   {
      if (GameMain.gameState == 7) {
         return;
      }
      // dirtyFlag turns drawing off without changing any popup state.
      if (fadePhase != 5 && !dirtyFlag) {
         // Background and dots
         RenderUtil.fillBox(target, popupLeft, popupTop, screenWidth - popupLeft, 60);
         Sprite.setClipRotated(target, popupLeft, popupTop, screenWidth - popupLeft, 60);
         Sprite.drawPixels(target, dotsPixels, dotsX, popupTop, dotsWidth, dotsHeight, true);

         // Message text
         if (menuChoice == 2) {
            // Choice 2 centers the text at popupTop + 30, the middle of the popup; other choices
            // use the wrapped layout from showMessage.
            RenderUtil.drawCenteredText(target, 0, (screenWidth + dotsX) / 2, popupTop + 30, menuChoice, messageText, messageFlag, 3);
         } else {
            RenderUtil.drawWrappedText(target, popupLeft, popupTop + 4, screenWidth - popupLeft, 52, messageText, menuChoice, messageFlag, textLayout, 2, 0xc0);
         }

         // Top and bottom edge strips
         target.setClip(0, 0, screenWidth, screenHeight);
         Sprite.setClipRotated(target, 0, 0, screenWidth, screenHeight);
         // The strips repeat every 16 pixels from the body's left x: 8 pixels high at the top and
         // 3 at popupTop + 57.
         for(int x = popupLeft; x < screenWidth; x += 16) {
            Sprite.drawPixels(target, RenderUtil.topEdgePixels, x, popupTop, 16, 8, true);
            Sprite.drawPixels(target, RenderUtil.bottomEdgePixels, x, popupTop + 60 - 3, 16, 3, true);
         }

         // Box icon, squeezed to iconProgress percent of its width
         if (iconProgress >= 100) {
            // The clip is a fixed 240 by 320, not screenWidth by screenHeight.
            target.setClip(0, 0, 240, 320);
            Sprite.drawImage(target, boxIcons[iconIndex], popupLeft - fadeMargin / 2, popupTop);
         } else {
            Image img = boxIcons[iconIndex];
            int left = popupLeft - fadeMargin / 2;
            // Number of one-pixel columns to draw, at least 1: a 40-wide icon at 50 percent gives
            // 40*1000*50/100000 = 20.
            int steps = MathUtil.max(img.getWidth() * 1000 * MathUtil.max(iconProgress, 1) / 100000, 1);
            // Centers the narrower icon where the full one would be: 20 - 10 = 10.
            int offX = (img.getWidth() >> 1) - (steps >> 1);
            // Source step per column in thousandths: 40*1000/20 = 2000, so column s samples source
            // x 2s.
            int stepW = img.getWidth() * 1000 / steps;
            target.setClip(0, 0, 240, 320);
            for(int s = 0; s < steps; s++) {
               int px = stepW * s / 1000;
               Sprite.drawImageRegion(target, img, left + s + offX, popupTop, 1, img.getHeight(), px, 0);
            }
         }
      }
   }

   /**
    * Hides the message popup.
    */
   public static void dismiss() {
      // selectedId is kept, so showMessage reopens the popup only for a different id and sub pair.
      fadePhase = 5;
   }

/*
 * Chooses which on-screen message to show and fills the text cells it reads. prepareTurn takes an
 * action code, may remap it from the score state or GameState.goalCue, and writes row 0 of
 * RenderUtil.messageArgs. When messages are enabled, it also sets commandCode and picks
 * chosenCommand as a random index inside a base/range window. showSlotDetails and showActionResult
 * fill cells and pass the result to showMessage. initSpawnTable builds a flat table of random
 * four-int records. Everything is shared static state, and the MathUtil.nextRandom draws happen in
 * a fixed order.
 */

	// Fills the on-screen cells for the action and picks a random line from the chosen range.
	public static void prepareTurn(final boolean nomsg, final int act) {
		// Column 6 is read for teams 0 and 1 in fixed order, not home/away order. These values
		// feed the "first-second" text and the check for exactly one point in total.
		final short firstScore = Ball.teamStats[0][6];
		final short secondScore = Ball.teamStats[1][6];
		int scoreDiff = 0;
		// In state 99 scoreDiff stays 0, so every score-based table below takes its level-score
		// branch.
		if (GameState.mode != 99) {
			scoreDiff = Ball.teamStats[GameState.homeIndex()][6] - Ball.teamStats[GameState.awayIndex()][6];
		}
		int deltaY = 0;
		int deltaX = 0;
		// Ball movement since the previous frame is measured only on stage type 1. When the
		// horizontal change is within ±1, deltaY is forced to 3, which lands in case 0's 3..7 band
		// (base 7, range 2).
		if (RenderUtil.gameMode == 1) {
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
			final int position = GameState.periodStart[GameState.period] + GameState.minute;
			if (firstScore + secondScore == 1 && (position < 10 || position > 80)) {
				Config.currentAction = ((Config.currentAction == 10) ? 12 : 13);
				if (position < 10) {
					nearStart = 1;
				}
			} else if (GameState.goalCue > 0) {
				switch (GameState.goalCue) {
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
				GameState.goalCue = 0;
			}
		}
		Config.commandCode = -1;
		// In states 4 and 2 no cells are written and no line is chosen. Control jumps to the end,
		// which clears effectActive.
		if (GameState.mode != 4 && GameState.mode != 2) {
			Config.effectActive = nomsg;
			// Actions without a case here (such as 4, 6, 7, 9, 14, 15) leave the row 0 cells as
			// they were.
			switch (Config.currentAction) {
			case 0: {
				if (RenderUtil.gameMode == 5) {
					RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
					RenderUtil.messageArgs[0][4] = RenderUtil.challengeLabel.toHolder();
					break;
				}
				// This check comes after the stage type 5 test, so stage 5 takes precedence when
				// both hold.
				if (RenderUtil.flags[207] == 2) {
					RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
					RenderUtil.messageArgs[0][4] = RenderUtil.loadText(RenderUtil.messageArgs[0][4], 967, 0);
					break;
				}
				if (RenderUtil.gameMode == 1 && RenderUtil.isSecondTier()) {
					RenderUtil.messageArgs[0][2] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
					RenderUtil.messageArgs[0][3] = RenderUtil.teamNames[GameState.awayIndex()].toHolder();
					break;
				}
				RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
				RenderUtil.messageArgs[0][2] = RenderUtil.teamNames[GameState.awayIndex()].toHolder();
				RenderUtil.setCell(0, 1, MathUtil.abs(deltaX));
				break;
			}
			case 1: {
				RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
				RenderUtil.messageArgs[0][1] = RenderUtil.teamNames[GameState.awayIndex()].toHolder();
				RenderUtil.messageArgs[0][2] = new TextSource(String.valueOf(Ball.teamStats[GameState.homeIndex()][6]));
				RenderUtil.messageArgs[0][3] = new TextSource(String.valueOf(Ball.teamStats[GameState.awayIndex()][6]));
				break;
			}
			case 2: {
				RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
				RenderUtil.messageArgs[0][1] = RenderUtil.teamNames[GameState.awayIndex()].toHolder();
				RenderUtil.messageArgs[0][5] = new TextSource(String.valueOf(MathUtil.abs(scoreDiff)));
				break;
			}
			case 3: {
				if (RenderUtil.gameMode == 5) {
					// letterBuffer is cleared before reuse; for example, scores 2 and 1 produce
					// "2-1".
					RenderUtil.letterBuffer.setLength(0);
					RenderUtil.letterBuffer.append(firstScore);
					RenderUtil.letterBuffer.append("-");
					RenderUtil.letterBuffer.append(secondScore);
					RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
					RenderUtil.messageArgs[0][4] = RenderUtil.challengeLabel.toHolder();
					RenderUtil.messageArgs[0][2] = RenderUtil.letterBuffer.toHolder();
					break;
				}
				if (RenderUtil.flags[207] == 2) {
					RenderUtil.letterBuffer.setLength(0);
					RenderUtil.letterBuffer.append(firstScore);
					RenderUtil.letterBuffer.append("-");
					RenderUtil.letterBuffer.append(secondScore);
					RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
					RenderUtil.messageArgs[0][4] = RenderUtil.loadText(RenderUtil.messageArgs[0][4], 967, 0);
					RenderUtil.messageArgs[0][2] = RenderUtil.letterBuffer.toHolder();
					break;
				}
				if (RenderUtil.gameMode == 1 && RenderUtil.isSecondTier()) {
					RenderUtil.letterBuffer.setLength(0);
					RenderUtil.letterBuffer.append(firstScore);
					RenderUtil.letterBuffer.append("-");
					RenderUtil.letterBuffer.append(secondScore);
					RenderUtil.messageArgs[0][1] = RenderUtil.letterBuffer.toHolder();
					RenderUtil.messageArgs[0][2] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
					RenderUtil.messageArgs[0][3] = RenderUtil.teamNames[GameState.awayIndex()].toHolder();
					break;
				}
				RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
				RenderUtil.messageArgs[0][1] = RenderUtil.teamNames[GameState.awayIndex()].toHolder();
				RenderUtil.messageArgs[0][5] = new TextSource(String.valueOf(MathUtil.abs(scoreDiff)));
				break;
			}
			case 5: {
				RenderUtil.messageArgs[0][0] = RenderUtil.toHolder(GameState.teamIndex);
				break;
			}
			case 8: {
				RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[GameState.homeIndex()].toHolder();
				RenderUtil.messageArgs[0][1] = RenderUtil.teamNames[GameState.awayIndex()].toHolder();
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
				// Ball.goalScorer names the player unless it is null or the action is 11 or
				// 13, which always name Ball.fallbackScorer().
				int[] player = Ball.goalScorer;
				if (player == null || Config.currentAction == 11 || Config.currentAction == 13) {
					player = Ball.fallbackScorer();
				}
				RenderUtil.messageArgs[0][0] = RenderUtil.playerName(player);
				RenderUtil.messageArgs[0][1] = new TextSource(String.valueOf(Ball.teamStats[GameState.homeIndex()][6]) + "-" + String.valueOf(Ball.teamStats[GameState.awayIndex()][6]));
				RenderUtil.messageArgs[0][2] = RenderUtil.toHolder(RenderUtil.teamNames[GameState.homeIndex()]);
				RenderUtil.messageArgs[0][3] = RenderUtil.toHolder(RenderUtil.teamNames[GameState.awayIndex()]);
				RenderUtil.messageArgs[0][4] = new TextSource(String.valueOf(MathUtil.abs(scoreDiff)));
				break;
			}
			}
			// Cell 6 gets text 966 for every action in game modes 2 and 3, otherwise 965.
			if (Config.gameMode == 2 || Config.gameMode == 3) {
				RenderUtil.messageArgs[0][6] = RenderUtil.loadText(RenderUtil.messageArgs[0][6], 966, 0);
			} else {
				RenderUtil.messageArgs[0][6] = RenderUtil.loadText(RenderUtil.messageArgs[0][6], 965, 0);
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
					switch (RenderUtil.gameMode) {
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
						if (Ball.teamStats[0][6] <= 1) {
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
					if (RenderUtil.gameMode == 5) {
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
					if (RenderUtil.gameMode == 1 && RenderUtil.isSecondTier()) {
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
						if (Ball.teamStats[0][6] == 0) {
							base = 10;
							range = 4;
						} else if (Ball.teamStats[0][6] == 1) {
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
					if (Ball.teamStats[GameState.homeIndex()][15] < Ball.teamStats[GameState.awayIndex()][15]) {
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
	 * Lists the name of every player among the team's 11 whose slotTable entry, for the layout at
	 * teamStats[team][4], maps to the given slot, each followed by two spaces. It puts the team's
	 * name and that list into cells 0 and 1, then shows message 747 with the slot as
	 * argument. The second showMessage argument is GameState.limit only for team 1 slot 3,
	 * otherwise 32767.
	 */
	public static void showSlotDetails(final int team, final int slot) {
		final TextSource line = new TextSource(95, 0);
		for (int i = 0; i < 11; ++i) {
			if (SlotMath.slotFor(SlotMath.slotTable[Ball.teamStats[team][4]][i]) == slot) {
				line.append(RenderUtil.playerName(Ball.players[team][i]));
				line.append("  ");
			}
		}
		RenderUtil.messageArgs[0][0] = RenderUtil.teamNames[team];
		RenderUtil.messageArgs[0][1] = line;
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
			Config.spawnTable[offset + 2] = Config.teamKitColors[MathUtil.nextRandom() & 0x1][1 + (MathUtil.nextRandom() & 0x1)];
			Config.spawnTable[offset + 3] = 0;
			++i;
			offset += 4;
		}
		// With 90 records this is 90 << 8 = 23040.
		Config.shakeAmount = Config.spawnCount << 8;
		if (GameState.mode == 1) {
			Config.autoMode = true;
			return;
		}
		Config.autoMode = false;
	}

	/**
	 * Fills cell 0 with the home team's name and cell 1 with the name of the player in
	 * Ball.ballState[10], except for action 5. It then sets frameIndex per action. Only actions 8
	 * and 9 take lastTarget and show a message, so a message appears only when lastTarget is not
	 * negative.
	 */
	public static void showActionResult(final int action) {
		int target = -1;
		RenderUtil.messageArgs[0][0] = RenderUtil.toHolder(RenderUtil.teamNames[GameState.homeIndex()]);
		final int slotId = Ball.ballState[10];
		// The slot id packs the team in its low bit and the index in the remaining bits. For
		// example, 7 gives team 1, index 3.
		final int[] player = Ball.players[slotId & 0x1][slotId >> 1];
		if (action != 5) {
			RenderUtil.messageArgs[0][1] = RenderUtil.toHolder(RenderUtil.playerName(player));
		}
		// The message is held 72 frames by default and 18 for action 9, halved at frame rate 12
		// (72 → 36, 18 → 9).
		int holdFrames = 72;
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
			holdFrames = 18;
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
				holdFrames /= 2;
			}
			showMessage(0, holdFrames, 3, Config.messageId, Config.messageArg, 1, 1, false);
		}
	}

/*
 * Draws the objects of one frame in the order given by drawOrder and, while recording, logs
 * each drawn object as a 4-short record in a ring buffer. drawObjects makes three passes over
 * drawOrder. The first pass handles kind 1 entries and the second handles kind 0 and 13 entries
 * the first pass skipped. The third pass dispatches every kind to draw players, the ball with its
 * shadow and direction frame, flags, goals and cursors, and stores kinds 4 to 7 as point pairs.
 * Flag-gated markers, highlight rings, a side arrow and stage boards are drawn between the second
 * and third passes. All state is static and shared with Ball, GameState and the drawing helpers,
 * and each computeScreenPos result is read from screenPos right after the call.
 */
	
	private static void drawObjects(DrawTarget g, boolean above) {
		int i;
		
		// Every call marks all four point pairs absent, even when it returns early below.
		for ( i = 0; i < 8; i++) {
			pointTable[ i] =- 999;
		}
		
		if (elementPositions == null) {
			return;
		}
		
		if (above && (GameState.phase == 1 && GameState.subPhase != 1 || GameState.phase != 1) || !above && GameState.phase == 1 && GameState.subPhase == 1) {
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
					int frameSrc[] = Ball.players[ elementIndexMap[ elemID][ 1]][ elementIndexMap[ elemID][ 2]];
					getFrameSprite(frameSrc);
					int frameIndex = 0;
					if (frameSrc[ 60] == 16 || frameSrc[ 60] == 27) {
						// With 22 = 100 and 59 = 5: (116 >> 5) << 3 = 24, plus (5 >> 1) & 7 = 2,
						// giving frame 26; other values at 60 use frame 0.
						frameIndex = (16 + frameSrc[ 22] >> 5 << 3) + (frameSrc[ 59] >> 1 & 7);
					}
					// The clip spans 240 by 320 when orientation is nonzero, else 240 by
					// viewHeight; the same choice repeats before each later draw.
					if (orientation != 0) {
						g.setClip(0, 0, 240, 320);
					} else {
						g.setClip(0, 0, 240, viewHeight);
					}
					int cornerOffset = 0;
					if ( frameSrc[2] > 0 && (gameMode== 2 || gameMode== 3)) {
						// The value at 2, squared and divided by 256: 32 gives 4; kept for the
						// record header below.
						cornerOffset = frameSrc[ 2] * frameSrc[ 2] >> 8;
						drawFloodShadows(g,  frameSrc[ 0],  frameSrc[ 1], cornerOffset);
					} else {
						if (GameState.phase == 1 && GameState.subPhase == 1) {
							Sprite.setClipRotated(g, 866 - cameraX +  -10, -74 - cameraY + backgroundOffsetY, 64,  320 - (-74 - cameraY + backgroundOffsetY));
						}
						shadowSprite.drawFrame(
								g,
								elementPositions[ elementIndexMap[ elemID][ 3]][ 0] - 18,
								elementPositions[ elementIndexMap[ elemID][ 3]][ 1] - 39,
								frameIndex, 0, 20, 0);
					}
					// Marks this team and index so the second pass does not draw it again.
					drawnFlags[ elementIndexMap[ elemID][ 1]][ elementIndexMap[ elemID][ 2]] = true;
					
					if (grounded && GameMain.gameState != 7) {
						// 2048 is kind 1 shifted to bit 11; the box variant ORs cornerOffset into
						// 0xa800 and records the object's own coordinates instead of the element
						// position.
						if (cornerOffset == 0) {
							recordBuffer[ recordPos] = 2048;
							recordBuffer[ recordPos + 1] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][0];
							recordBuffer[ recordPos + 2] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][1];
						} else {
							recordBuffer[ recordPos] = (short)(0xa800 | cornerOffset);
							recordBuffer[ recordPos + 1] = (short)frameSrc[ 0];
							recordBuffer[ recordPos + 2] = (short)frameSrc[ 1];
						}
						recordBuffer[ recordPos + 3] = (short)frameIndex;
						recordPos = (recordPos + 4) % replayBufferSize;
					}
				}
			}
			// Second pass: kind 0 and 13 entries the first pass did not mark, drawn with the same
			// sprite offsets.
			for (int slot = 0; slot < layerSlotCount; slot++) {
				int elemID = drawOrder[ slot];
				if (elemID < 0
						|| (elementIndexMap[ elemID][ 0] != 0 && elementIndexMap[ elemID][ 0] != 13)
						|| drawnFlags[ elementIndexMap[ elemID][ 1]][ elementIndexMap[ elemID][ 2]]) {
					continue;
				}
				int data[] = Ball.players[ elementIndexMap[ elemID][ 1]][ elementIndexMap[ elemID][ 2]];
				getFrameSprite(data);
				int frameIndex = 0;
				if (data[60] == 16 || data[60] == 33 || data[60] == 27) {
					// Unlike the first pass, the value from 22 is masked to 3 bits, keeping the
					// frame in 0 to 63: 22 = 240 gives 256 >> 5 = 8, masked to 0.
					frameIndex = (16 + data[22] >> 5 & 7) << 3;
					frameIndex += data[59] >> 1 & 7;
				}
				if (orientation != 0) {
					g.setClip(0, 0, 240, 320);
				} else {
					g.setClip(0, 0, 240, viewHeight);
				}
				// Entries whose x at 0 is negative get no sprite.
				if (data[0] >= 0) {
					shadowSprite.drawFrame(
							g,
							elementPositions[ elementIndexMap[ elemID][ 3]][ 0] - 18,
							elementPositions[ elementIndexMap[ elemID][ 3]][ 1] - 39,
							frameIndex, 0, 20, 0);
				}
			}
			
			if (Flags.showPlayers) {
				// When no row is found, the yellow marker is drawn at whatever screenPos held
				// before.
				int markedRow[] = findMarkedRow();
				if (markedRow != null) {
					computeScreenPos( markedRow[ 0],  markedRow[ 1], 0);
				}
				drawMarker( g, 16776960, 36, false);  // yellow
				if (Flags.showPlayers) {
					int marked[] = findMarkedRow();
					computeScreenPos(Ball.blueMarkX, Ball.blueMarkY, 0);
					drawMarker(g, 255, 3, true);  // blue
					// A second, size 9 marker is drawn where the marked row's values at 15 and 16
					// equal this mark; the red mark has no such comparison.
					if (marked != null && marked[15] == Ball.blueMarkX && marked[16] == Ball.blueMarkY) {
						drawMarker(g, 255, 9, false);
					}
					computeScreenPos(Ball.cyanMarkX, Ball.cyanMarkY, 0);
					drawMarker(g, 65535, 3, true);  // cyan
					if (marked != null && marked[15] == Ball.cyanMarkX && marked[16] == Ball.cyanMarkY) {
						drawMarker(g, 65535, 9, false);
					}
					computeScreenPos(Ball.magentaMarkX, Ball.magentaMarkY, 0);
					drawMarker(g, 16711935, 3, true);  // magenta
					if (marked != null && marked[15] == Ball.magentaMarkX && marked[16] == Ball.magentaMarkY) {
						drawMarker(g, 16711935, 9, false);
					}
					computeScreenPos(Ball.redMarkX, Ball.redMarkY, 0);
					drawMarker(g, 16711680, 3, true);  // red
					computeScreenPos(Ball.altCyanMarkX, Ball.altCyanMarkY, 0);
					drawMarker(g, 65535, 3, true);  // cyan
					if (marked != null && marked[15] == Ball.altCyanMarkX && marked[16] == Ball.altCyanMarkY) {
						drawMarker(g, 65535, 9, false);
					}
					computeScreenPos(Ball.orangeMarkX, Ball.orangeMarkY, 0);
					drawMarker(g, 16746496, 3, true);  // orange
					if (marked != null && marked[15] == Ball.orangeMarkX && marked[16] == Ball.orangeMarkY) {
						drawMarker(g, 16746496, 9, false);
					}
				}
			}
			
			if (Flags.showHighlights) {
				if (Flags.showHighlights && Ball.playerZone( GameState.autoLevel) != 0 && Ball.hasHolder()) {
					int ballPos[] = Ball.ballPosition();
					int centerX = ballPos[ 0];
					int centerY = ballPos[ 1];
					// The sine and cosine products are shifted down by 16, so each sample lies 768
					// units from the ball; steps of 22 give 17 samples, 0 to 352.
					for (int angle = 0; angle < 360; angle+= 22) {

						computeScreenPos (centerX + (MathUtil.sin(angle) * 768 >> 16), centerY + (MathUtil.cos(angle) * 768 >> 16), 0);
						drawMarker(g, 16776960, 3, false);  // yellow
					}
				}
				// ringTeam is the first Ball.players index and ringPlayer the second; -1 in
				// ringPlayer turns the ring off. Steps of 11 give 33 samples at Ball.ringRadius.
				if (Flags.showHighlights && ringPlayer != -1) {
					int target[] = Ball.players[ ringTeam][ ringPlayer];

					if (target != null) {
						for (int angle = 0; angle < 360; angle+= 11) {

							computeScreenPos (
									target[ 0]
											+ (MathUtil.sin(angle) * Ball.ringRadius >> 16), target[ 1] + (MathUtil.cos(angle) * Ball.ringRadius >> 16), 0);
							drawMarker(g, 16711680, 3, false);  // red
						}
					}
				}
				
				if (Flags.showHighlights) {
					computeScreenPos ( cursorX,  cursorY, 0);
					drawMarker( g, 16711680, 36, false);  // red
					if (Ball.extraX != -1) {
						computeScreenPos ( Ball.extraX,  Ball.extraY, 0);
						drawMarker( g, 16711935, 26, false);  // magenta

						computeScreenPos(Ball.extraX2, Ball.extraY2, 0);
						drawMarker(g, 16711680, 26, false);  // red
					}
					computeScreenPos( focusX, focusY, 0);
					drawMarker( g, 16711935, 16, true);  // magenta
				}
			}
			
			if (hasPendingChange) {
				// The arrow sits at the active team's selected player, shifted by the camera.
				computeScreenPos(Ball.players[GameState.controlledTeam()][RenderUtil.selectedIndex][0], Ball.players[GameState.controlledTeam()][RenderUtil.selectedIndex][1], 0);
				int arrowX = screenPos[0] - cameraX;
				int arrowY = screenPos[1] - cameraY;
				
				int arrowFrame = 0;
				// gameMode 2 and 3 use frames 1 and 3, other modes 0 and 2; a positive powerChange
				// picks the lower of each pair.
				if (gameMode == 2 || gameMode == 3) {
					arrowFrame = powerChange > 0 ? 1 : 3;
				} else {
					if (powerChange > 0) {
						arrowFrame = 0;
					} else {
						arrowFrame = 2;
					}
				}
				g.setClip(0, 0, 240, 320);

				bapGlowSprite.drawFrame(g, arrowX, arrowY, animFrames[animIndex], arrowFrame, 3, 0);
			}
			if (GameState.phase == 19 && shootoutBallSprite != null && shootoutGoalSprite != null) {
				g.setClip(0, 0, 240, 320);
				computeScreenPos(2077, Ball.CY, 0);
				int boardX = screenPos[0] - cameraX;
				int boardY = screenPos[1] - cameraY;
				// Each board is centred horizontally on its projected point by subtracting half
				// its frame width.
				int boardLeft = boardX - (shootoutBallSprite.getFrameWidth(0) >> 1);

				shootoutBallSprite.drawFrame(g, boardLeft, boardY, 0, 0, 3, 0);
				
				computeScreenPos(4877, Ball.CY, 0);
				boardX = screenPos[0] - cameraX;
				boardY = screenPos[1] - cameraY;
				boardLeft = boardX - (shootoutGoalSprite.getFrameWidth(0) >> 1);
				shootoutGoalSprite.drawFrame(g, boardLeft, boardY, 0, 0, 3, 0);
			
			}
		
			// Third pass: every non-empty entry, dispatched on the kind in column 0; each branch
			// ends in continue, and unlisted kinds are skipped.
			for (int slot = 0; slot < layerSlotCount; slot++) {
				int elemID = drawOrder[ slot];
				
				if (elemID < 0) 
					continue;
					
				if (elementIndexMap[ elemID][ 0] == 0 || elementIndexMap[ elemID][ 0] == 13) {
					int player[];
					if (elementIndexMap[ elemID][ 0] == 0) {
						player = Ball.players[ elementIndexMap[ elemID][ 1]][ elementIndexMap[ elemID][ 2]];
					} else {
						player = Ball.extraPlayer;
					}
					int frame = getFrameSprite(player);
					int markFlag = 0;
					// markFlag is set for player index 0, or for a kind 13 entry while
					// specialState[9] is 0.
					if (elementIndexMap[ elemID][ 2] == 0) {
						markFlag = 1;
					} else if (elementIndexMap[ elemID][ 0] == 13 && Ball.specialState != null && Ball.specialState[9] == 0) {
						markFlag = 1;
					}
					// look keeps bits 0 to 4 of the value at 50 in place, moves its bits 5 and 6
					// to bits 9 and 10, and fills bit 5 with markFlag, bits 6 and 7 with the
					// frameInfo bits and bit 8 with the team. For example 50 = 0x65, team 1,
					// frameInfo 2 and markFlag 1 give 0x7A5, which fits the 0x7ff record mask.
					int look = (player[50] >> 5 & 3) << 9 | (elementIndexMap[ elemID][ 1] & 1) << 8
							| (frameInfo[player[60]][1] & 3) << 6 | (markFlag & 1) << 5
							| (player[50] >> 3 & 3) << 3 | (player[50] >> 1 & 3) << 1 | player[50] & 1;
					if (orientation != 0) {
						g.setClip(0, 0, 240, 320);
					} else {
						g.setClip(0, 0, 240, viewHeight);
					}
					// Bit 0x100 of the value at 6 goes to drawPlayerFrame and again into bit 1 of
					// the record's fourth word.
					boolean flagged = (player[6] & 0x100) != 0;
					drawPlayerFrame(g,
							elementPositions[ elementIndexMap[ elemID][ 3]][0],
							elementPositions[ elementIndexMap[ elemID][ 3]][1],
							frame, look, flagged);
					if (grounded && GameMain.gameState != 7) {
						// 0x6000 is 12 << 11, so index 0 players are logged as kind 12 and the
						// rest as kind 0, each with look in the low 11 bits.
						if (elementIndexMap[ elemID][ 2] == 0) {
							recordBuffer[recordPos] = (short)(0x6000 | look & 0x7ff);
						} else {
							recordBuffer[recordPos] = (short)(0 | look & 0x7ff);
						}
						recordBuffer[recordPos + 1] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][0];
						recordBuffer[recordPos + 2] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][1];
						// Fourth word: frame from bit 2, the 0x100 flag in bit 1, and in bit 0
						// whether the first pass drew this player.
						recordBuffer[recordPos + 3] = (short)(frame << 2 | ((player[6] & 0x100) != 0 ? 1 : 0) << 1
								| (drawnFlags[ elementIndexMap[ elemID][ 1]][ elementIndexMap[ elemID][ 2]] ? 1 : 0));
						recordPos = (recordPos + 4) % replayBufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID][ 0] == 2) {
					if (orientation != 0) {
						g.setClip(0, 0, 240, 320);
					} else {
						g.setClip(0, 0, 240, viewHeight);
					}
					// The bounce spot shows only while the ball is still, outside stage 5, with
					// the value at 2 above 192 and the pointer inside these bounds; it is centred
					// on the projected pointer.
					if (!Ball.hasHolder()
							&& GameState.phase != 5
							&& Ball.ballState[2] > 192
							&& GameState.pointerX > -768 && GameState.pointerX < 25390
							&& GameState.pointerY > -768 && GameState.pointerY < 32783) {
						computeScreenPos(GameState.pointerX,GameState.pointerY, 0);
						screenPos[0] -= cameraX;
						screenPos[1] -= cameraY;
						screenPos[0] -= bounceSpot.getWidth() >> 1;
						screenPos[1] -= bounceSpot.getHeight() >> 1;
						Sprite.drawImageRegion(g, bounceSpot,screenPos[0], screenPos[1], bounceSpot.getWidth(), bounceSpot.getHeight(), 0, 0);
					}

					// Bit 0x2000 of ballState[6] suppresses the shadow, the ball image and both of
					// their records.
					if ((Ball.ballState[6] & 0x2000) == 0) {
						// Remembers where the shadow record starts so the gameMode 2 and 3 branch
						// can patch it.
						int shadowPos = recordPos;
						if (grounded && GameMain.gameState != 7) {
							recordBuffer[recordPos] = (short)(elementIndexMap[ elemID][ 0] << 11);
							recordBuffer[recordPos + 1] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][0];
							recordBuffer[recordPos + 2] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][1];
							// Shadow word: team in bit 0, the owner's value 10 from bit 1,
							// speed tier from bit 7.
							int animIdx = Ball.players[ Ball.ballState[10] & 1][ Ball.ballState[10] >> 1][ 10];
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
							recordPos = (recordPos + 4) % replayBufferSize;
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
							for (int corner = 0; corner < 4; corner++) {
								computeScreenPos(
										Ball.ballState[0] + xOff[ corner],
										Ball.ballState[1] + yOff[ corner], 0);
								screenPos[0] -= cameraX;
								screenPos[1] -= cameraY;
								shadowSprite.drawFrame(
										g,
										screenPos[0]
												- (shadowSprite.getFrameWidth(64) >> 1)
												- 14,
										screenPos[1]
												- (shadowSprite.getFrameHeight(64) >> 2)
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
							shadowSprite.drawFrame(
									g,
									elementPositions[ elementIndexMap[ elemID][ 3]][0]
											- (shadowSprite.getFrameWidth(64) >> 1)
											- 14,
									elementPositions[ elementIndexMap[ elemID][ 3]][1]
											- (shadowSprite.getFrameHeight(64) >> 2)
											- 38, 64
									+ tier, 0, 20, 0);

						}
						
						// Projects with the value at 2 as third argument, then shifts 2 left and
						// up to centre the 5 by 5 ball image.
						computeScreenPos( Ball.ballState[0],  Ball.ballState[1],  Ball.ballState[2]);
						screenPos[0] -= cameraX;
						screenPos[1] -= cameraY;
						screenPos[0] -= 2;
						screenPos[1] -= 2;
						int sector = 0;
						
						if (!GameState.isReplay()) {
							if((Ball.ballState[6] & 12) == 0) {
								int owner = Ball.ballState[10];
								// sector is one of 8 slices of a 256-step angle: 200 + 32 = 232, >>
								// 5 gives 7; 240 + 32 wraps to 16, giving 0. Outside replays it
								// follows the owner's value at 22 unless ballState[6] & 12 is
								// nonzero, in which case the velocity angle is used.
								sector = (Ball.players[ owner & 1][ owner >> 1][ 22] + 32 & 0xff) >> 5;
							} else {
								sector = (32 + MathUtil.angle( Ball.ballState[3],  Ball.ballState[4]) & 0xff) >> 5;
							}
						} else {
							// In replays a zero velocity gives sector 0 instead of an angle.
							if ((Ball.ballState[3] == 0) && (Ball.ballState[4] == 0)) {
								sector = 0;
							} else {
								sector = (32 + MathUtil.angle( Ball.ballState[3],  Ball.ballState[4]) & 0xff) >> 5;
							}
						}
						
						// Four rows per sector plus half of ballState[9].
						int ballRow = (sector << 2) + ( Ball.ballState[9] >> 1);
						if (grounded && GameMain.gameState != 7) {
							recordBuffer[recordPos] = (short)(elementIndexMap[ elemID][ 0] << 11);
							recordBuffer[recordPos + 1] = (short)screenPos[0];
							recordBuffer[recordPos + 2] = (short)screenPos[1];
							recordBuffer[recordPos + 3] = (short)ballRow;
							recordPos = (recordPos + 4) % replayBufferSize;
						}
						
						// ballImage is read in 5-pixel rows, and rows past its height continue in a
						// second column at x 5: with height 80, ballRow = 18 gives y 90, so x 5 and
						// y 10.
						int srcX = ballRow * 5 < ballImage.getHeight() ? 0 : 5;
						int srcY = ballRow * 5 < ballImage.getHeight() ? ballRow * 5 : ballRow * 5 - ballImage.getHeight();
						// Keeps the ball's recorded position; the image itself is drawn one pixel
						// higher.
						ballDrawX = screenPos[0];
						ballDrawY = screenPos[1];
						
						Sprite.drawImageRegion(g, ballImage, ballDrawX, ballDrawY - 1, 5, 5 ,srcX, srcY);
											
					}
					continue;
				}
				if (elementIndexMap[ elemID][ 0] == 4 || elementIndexMap[ elemID][ 0] == 5
						|| elementIndexMap[ elemID][ 0] == 6 || elementIndexMap[ elemID][ 0] == 7) {
					// Kinds 4 to 7 are not drawn; their positions fill pointTable pairs 0 to 3.
					pointTable[  elementIndexMap[ elemID][ 0] - 4 << 1] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][0];
					pointTable[ (elementIndexMap[ elemID][ 0] - 4 << 1)+ 1] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][1];
					continue;
				}
				if (elementIndexMap[ elemID][ 0] >= 8 && elementIndexMap[ elemID][ 0] <= 11) {
					// Kinds 8 to 11 map to drawFrames indices 0 to 3; the record stores flashTimer
					// in word 1 and leaves words 2 and 3 unchanged.
					drawFrames(g,  elementIndexMap[ elemID][ 0] - 8, false);
					if (grounded && GameMain.gameState != 7) {
						recordBuffer[recordPos] = (short)(elementIndexMap[ elemID][ 0] << 11);
						recordBuffer[recordPos + 1] = (short)flashTimer;
						recordPos = (recordPos + 4) % replayBufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID][ 0] >= 14 && elementIndexMap[ elemID][ 0] <= 17) {
					// Kinds 14 to 17 map to corner flags 0 to 3; the record is the header word
					// alone.
					drawCornerFlag(g,  elementIndexMap[ elemID][ 0] - 14);
					if (grounded && GameMain.gameState != 7) {
						recordBuffer[recordPos] = (short)(elementIndexMap[ elemID][ 0] << 11);
						recordPos = (recordPos + 4) % replayBufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID][ 0] == 18) {
					// Column 1 is the throw-in argument and is recorded in word 1.
					drawThrowIn(g,  elementIndexMap[ elemID][ 1]);
					if (grounded && GameMain.gameState != 7) {
						recordBuffer[recordPos] = (short)(18 << 11);
						recordBuffer[recordPos + 1] = (short)elementIndexMap[ elemID][ 1];
						recordPos = (recordPos + 4) % replayBufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID][ 0] == 19) {
					// Draws with the current effectFrames entry and records the position and that
					// frame.
					drawCursor(g, 
							elementPositions[ elementIndexMap[ elemID][ 3]][0],
							elementPositions[ elementIndexMap[ elemID][ 3]][1],
							effectFrames[ effectIndex]);
					if (grounded && GameMain.gameState != 7) {
						recordBuffer[recordPos] = (short)(19 << 11);
						recordBuffer[recordPos + 1] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][0];
						recordBuffer[recordPos + 2] = (short)elementPositions[ elementIndexMap[ elemID][ 3]][1];
						recordBuffer[recordPos + 3] = (short)effectFrames[ effectIndex];
						recordPos = (recordPos + 4) % replayBufferSize;
					}
					continue;
				}
				if (elementIndexMap[ elemID][ 0] == 20) {
					// Column 1 picks the goal passed to drawCone and is recorded in word 1.
					drawCone(g,  elementIndexMap[ elemID][ 1]);
					if (grounded && GameMain.gameState != 7) {
						recordBuffer[recordPos] = (short)(20 << 11);
						recordBuffer[recordPos + 1] = (short)elementIndexMap[ elemID][ 1];
						recordPos = (recordPos + 4) % replayBufferSize;
					}
					continue;
				}
			}
		}
	}
	
	/**
	 * Shows message id with sub through showMessage, held for cycleCounter frames, with fixed
	 * values for the other arguments.
	 */
	public static void showHeldMessage(int id, int sub) {
		showMessage(0, cycleCounter, 3, id, sub, 1, 1, false);
	}

/*
 * Static drawing helpers and shared state for the match view. They draw a dotted guide along the
 * ball's coming pass or shot, optionally flattened into a ground shadow, plus debug squares and
 * per-player state labels, a full-screen fade overlay, and sprites or palettes read from palette
 * files. Each draw turns world coordinates into screen ones by calling computeScreenPos and then
 * reading the shared screenPos array, and subtracts cameraX and cameraY for the scrolling view.
 * setFadeIn moves fadeAlpha one step and records in fadeEnd whether it sits at either end, which
 * drawFadeOverlay checks. pathPoint, nextPathPoint and colorLut are never allocated here, so they
 * must exist before the draw methods run.
 */

    /**
     * Draws only in GameState.phase 9, 8 or 6, and only in subPhase 26, 27 or 17, or in 13 when the
     * user's team attacks. Outside RenderUtil.gameMode 4 the user's team must also be attacking.
     * controlMode 1 follows a pass towards the cursor and controlMode 0 follows a shot to
     * targetPos. When shadow is true the same path is drawn with height 0 and marker frame 3. Any
     * exception is caught and ends the call quietly.
     */
    private static void drawAimPath(DrawTarget target, boolean shadow) {
        if ((GameState.phase == 9 || GameState.phase == 8 || GameState.phase == 6)
                && (RenderUtil.gameMode != 4 && GameState.turnSide == GameState.controlledTeam() || RenderUtil.gameMode == 4)
                && (GameState.subPhase == 26 || GameState.subPhase == 27
                        || GameState.subPhase == 13 && GameState.turnSide == GameState.controlledTeam()
                        || GameState.subPhase == 17)) {
            try {
                if (GameState.controlMode == 1) {
                    int[] ballPos = Ball.ballState;
                    int[] cursor = GameState.cursorPos();
                    if (ballPos != null && cursor != null) {
                        int angle = MathUtil.angleTo(ballPos, cursor);
                        int distance = MathUtil.distance(ballPos, cursor);
                        int x = ballPos[0];
                        int y = ballPos[1];
                        int z = ballPos[2];
                        int step = 1;
                        // Copies the first nine ball entries, so pathPoint and Ball.ballState both
                        // need at least nine slots; the curve below starts from pathPoint[0..2].
                        for (int k = 0; k < 9; k++) {
                            pathPoint[k] = Ball.ballState[k];
                        }
                        if (shadow) {
                            target.setColor(4233540);
                        } else {
                            target.setColor(24830);
                        }
                        target.setClip(0, 0, 240, 320);
                        // passes 0-2 follow a curved path, 3 is a straight dotted line
                        switch (GameState.passType) {
                            case 0:
                            case 1:
                            case 2:
                                {
                                    int units;
                                    // The segment count is the distance in units divided by the
                                    // scaled step, but never below 10. For example, 300 units with
                                    // a step of 20 gives 15 segments, while 100 units with the
                                    // same step gives 5, which is raised to 10.
                                    int stepLength = Ball.scaleStep(units = MathUtil.toUnits(distance), 4);
                                    int segments = MathUtil.max(10, units / stepLength);
                                    // preparePassPath sets Ball.bendX and Ball.bendY, which
                                    // computeBezier reads on the next line, so these two calls
                                    // must stay in this order.
                                    Ball.preparePassPath(ballPos, cursor, GameState.passType);
                                    // The curve runs from the copied ball position to the cursor's
                                    // x and y, with the fixed value 486 taking the place of a
                                    // cursor height.
                                    Trajectory.computeBezier(pathPoint, 0, segments, pathPoint[0], pathPoint[1], pathPoint[2], cursor[0], cursor[1],
                                            486, Ball.bendX, Ball.bendY);
                                    // Markers use frame 0 or 2 depending on which way the cursor
                                    // position faces.
                                    int baseFrame = GameState.isFacingRight(GameState.cursorPos()) ? 0 : 2;
                                    // Walks segments 1 to segments-2. After each pair of setPoint
                                    // calls, pathPoint[0..2] and nextPathPoint[0..2] are read as
                                    // two neighbouring curve points.
                                    for (int segment = 1; segment < segments - 1; segment++) {
                                        Trajectory.setPoint(pathPoint, 0, segment);
                                        Trajectory.setPoint(nextPathPoint, 0, segment + 1);
                                        // Each step is a twelfth of the gap to the next point, and
                                        // cycleCounter picks how far along the marker sits. A gap
                                        // of 240 in x gives stepX 20, so cycleCounter 3 places the
                                        // dot 60 ahead. Gaps under 12 truncate to 0, which leaves
                                        // the dot on the point itself.
                                        int stepX = (nextPathPoint[0] - pathPoint[0]) / 12;
                                        int stepY = (nextPathPoint[1] - pathPoint[1]) / 12;
                                        int stepZ = (nextPathPoint[2] - pathPoint[2]) / 12;
                                        int pointX = pathPoint[0] + stepX * cycleCounter;
                                        int pointY = pathPoint[1] + stepY * cycleCounter;
                                        int pointZ = pathPoint[2] + stepZ * cycleCounter;
                                        int frame = baseFrame;
                                        if (shadow) {
                                            // The shadow keeps the marker's ground position but
                                            // drops it to height 0, so it sits under the flight
                                            // path.
                                            pointZ = 0;
                                            frame = 3;
                                        }
                                        computeScreenPos(pointX, pointY, pointZ);
                                        // Every frame is shifted by a quarter of frame 0's width
                                        // and height, not of its own size.
                                        passMarkersSprite.drawFrame(target,
                                                screenPos[0] - cameraX + passMarkersSprite.getFrameWidth(0) / 4,
                                                screenPos[1] - cameraY + passMarkersSprite.getFrameHeight(0) / 4, frame, 0,
                                                20, 0);
                                    }
                                    break;
                                }
                            // A straight pass puts a dot every 640 units along the ball-to-cursor
                            // angle. Each sin or cos value is multiplied by the step and shifted
                            // right 16 bits. The first dot sits on the ball; with a distance of
                            // 2000 the others land at 641, 1281 and 1921, and the next step, 2561,
                            // fails the loop test.
                            case 3:
                                do {
                                    if (shadow) {
                                        z = 0;
                                    }
                                    computeScreenPos(x, y, z);
                                    passMarkersSprite.drawFrame(target,
                                            screenPos[0] - cameraX + passMarkersSprite.getFrameWidth(0) / 4,
                                            screenPos[1] - cameraY + passMarkersSprite.getFrameHeight(0) / 4, 0, 0, 20, 0);
                                    step += 640;
                                    x = ballPos[0] + (MathUtil.sin(angle) * step >> 16);
                                    y = ballPos[1] + (MathUtil.cos(angle) * step >> 16);
                                    // Height is reset to 0 after each draw, so points after the
                                    // first always lie on the ground.
                                    z = 0;
                                } while (MathUtil.distanceTo(ballPos, x, y) < distance);
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                } else if (GameState.controlMode == 0) {
                    int[] aim = GameState.aimVector;
                    // A shot's segment count comes from the 3D distance to targetPos divided by
                    // Ball.stepSize, and is never below 10.
                    int units = MathUtil.distance3d(GameState.targetPos, Ball.ballState);
                    int segments = MathUtil.max(10, units / Ball.stepSize(aim, units, 70));
                    // prepareShotPath sets the bend values that the following computeBezier reads.
                    Ball.prepareShotPath(Ball.ballState, GameState.targetPos, GameState.passType);
                    Trajectory.computeBezier(pathPoint, 0, segments, Ball.ballState[0], Ball.ballState[1], Ball.ballState[2],
                            GameState.targetPos[0], GameState.targetPos[1], GameState.targetPos[2], Ball.bendX,
                            Ball.bendY);
                    if (shadow) {
                        target.setColor(4233540);
                    } else {
                        target.setColor(24830);
                    }
                    // Unlike the pass loop, this one includes segment segments-1 and reads the
                    // point at index segments, so a shot shows one more dot.
                    for (int segment = 1; segment <= segments - 1; segment++) {
                        Trajectory.setPoint(pathPoint, 0, segment);
                        Trajectory.setPoint(nextPathPoint, 0, segment + 1);
                        int stepX = (nextPathPoint[0] - pathPoint[0]) / 12;
                        int stepY = (nextPathPoint[1] - pathPoint[1]) / 12;
                        int stepZ = (nextPathPoint[2] - pathPoint[2]) / 12;
                        int pointX = pathPoint[0] + stepX * cycleCounter;
                        int pointY = pathPoint[1] + stepY * cycleCounter;
                        int pointZ = pathPoint[2] + stepZ * cycleCounter;
                        int frame = 1;
                        if (shadow) {
                            pointZ = 0;
                            frame = 3;
                        }
                        computeScreenPos(pointX, pointY, pointZ);
                        int drawX;
                        int drawY;
                        // The wide view uses raw screen coordinates without subtracting the camera
                        // offset.
                        if (GameState.isPenaltyView()) {
                            drawX = screenPos[0];
                            drawY = screenPos[1];
                        } else {
                            drawX = screenPos[0] - cameraX;
                            drawY = screenPos[1] - cameraY;
                        }
                        // approximate heading of the segment; the result is not used
                        double headingX = stepX;
                        double headingY = stepY;
                        double absY = Math.abs(headingY);
                        double heading;
                        if (headingX >= 0.0) {
                            heading = 0.7853981633974483 - (headingX - absY) / (headingX + absY) * 0.7853981633974483;
                        } else {
                            heading = 2.356194490192345 - (headingX + absY) / (absY - headingX) * 0.7853981633974483;
                        }
                        Math.toDegrees(headingY < 0.0 ? -heading : heading);
                        passMarkersSprite.drawFrame(target, drawX + passMarkersSprite.getFrameWidth(0) / 4,
                                drawY + passMarkersSprite.getFrameHeight(0) / 4, frame, 0, 20, 0);
                    }
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Draws a size-by-size square centred on whatever screenPos holds now, so the caller must run
     * computeScreenPos first. Size 6 at screen point (100, 50) with the camera at 0 gives left 97
     * and top 47. With an odd size the extra pixel falls right and down. Nothing is drawn unless a
     * debug flag is set.
     */
    private static void drawMarker(DrawTarget target, int color, int size, boolean outline) {
        if (Flags.debugMarkers || Flags.debugCursor) {
            int x = screenPos[0] - cameraX;
            int y = screenPos[1] - cameraY;
            int left = x - size / 2;
            int top = y - size / 2;
            target.setColor(color);
            if (outline) {
                Sprite.drawRectRotated(target, left, top, size, size);
                return;
            }
            Sprite.fillRect(target, left, top, size, size);
        }
    }

    /**
     * Scans both teams of 11 and returns the player row whose entry 28 equals 93, or null if none
     * does. A later match overwrites an earlier one, so team 1 and higher player indices win.
     */
    private static int[] findMarkedRow() {
        int[] row = null;
        for (int team = 0; team < 2; team++) {
            for (int player = 0; player < 11; player++) {
                if (Ball.players[team][player][28] == 93) {
                    row = Ball.players[team][player];
                }
            }
        }
        return row;
    }

    /**
     * Builds the label source and name table only while a debug flag is on. drawPlayerStates
     * indexes this table by each player's entry 28.
     */
    private static void initStateNames() {
        if (!Flags.debugText && !Flags.debugNames) {
            return;
        }
        stateText = new TextSource(48, 1);
        stateNames = new String[]{"IDLE", "RUNTOPOS", "RUNTOCURSOR_redundant", "RUN_ON_TO_PITCH", "RUN_TO_KICKOFF",
                "RUN_TO_TAKE_KICKOFF", "RUN_TO_RECIEVE_KICKOFF", "RUN_TO_SHAKE_HANDS", "PASS_BALL_redundant", "DRIBBLE",
                "PASSED_TO", "RUN_TO_SET_PIECE", "WAITING_TO_TAKE_SET_PIECE", "HUMAN_CONTROL", "TACKLED", "GOAL_KICK",
                "WAIT_SHORT_PASS_FROM_GOAL", "RUN_TO_SHORT_PASS_FROM_GOAL", "CORNER_KICK",
                "TAKEN_CORNER_KICK_redundant", "RUNTO_WALL", "IN_WALL", "DEFEND_SET_PIECE", "THROW_IN",
                "WAIT_TO_TAKE_KICK_OFF", "WAIT_TO_RECIEVE_KICK_OFF", "GOALKEEPER_FORMATION", "GOALKEEPER_RUSH_DRIBBLER",
                "GOALKEEPER_DIVE_AT_FEET", "GOALKEEPER_DROP_KICK_WAIT", "GOAL_HAND_KICK_unused", "WAIT_SHOT", "180",
                "INTERCEPT_PASS", "CHASE_BALL", "BAD_PASSED_TO_NEEDS_RUN_redundant", "HOLD_POSITION", "redundant____6",
                "SHOOT_BALL", "GOALKEEPER_DIVE_AND_SAVE", "GOALKEEPER_DIVE_AND_SAVE_WITH_BALL",
                "GOALKEEPER_redundant_1", "GOALKEEPER_redundant_2", "GOALKEEPER_redundant_3",
                "GOALKEEPER_ONE_HANDED_DIVE_AND_PARRY", "GOALKEEPER_redundant", "GOALKEEPER_LOW_DIVE_AND_SAVE",
                "GOALKEEPER_LOW_DIVE_AND_SAVE_WITH_BALL", "GOALKEEPER_DIVE_RIGHT_ONE_HANDED_x_redundant",
                "GOALKEEPER_TIP_OVER_BAR", "GOALKEEPER_DIVE_AND_PARRY_WIDE", "DIVE_RIGHT_AND_PARRY_WIDE_x_redundant",
                "GOALKEEPER_PARRY_NO_DIVE", "GOALKEEPER_BEATEN_DIPPING_SHOT", "GOALKEEPER_CATCH_BALL_FROM_SHOT",
                "GOALKEEPER_BEATEN_HIGH", "GOALKEEPER_BEATEN_LOW", "GOALKEEPER_BEATEN_LOBBED",
                "GOALKEEPER_RECOGNISES_BAD_SHOT", "STANDING_TACKLE", "STUMBLE", "STANDING_TACKLE_AND_FOUL_redundant",
                "PLAYER_FOULED_redundant", "PENALTY", "HEADER_LIGHT_redundant", "redundant_7", "STANDING_HEADER_SHOOT",
                "AFTER_HEADER", "MILL_AROUND_IN_BOX", "RUSH_INTO_SHOOT_ZONE", "CONTROL_BALL", "FORMATION_RUNTO_POS",
                "HARD_TACKLED", "RUN_OFF_PITCH", "DEJECTED", "RED_CARDED", "YELLOW_CARDED", "VOLLEY", "AFTER_VOLLEY",
                "GOALKEEPER_PICKUP_FREE_BALL", "GOALKEEPER_SMOTHER_BALL", "INJURY", "CELEBRATE", "CELEBRATE_KNEES",
                "INERT", "SHOOTOUT_SHOT", "CUPWON_CELEBRATE", "CUPWON_LIFTCUP", "RUNNING_HEADER", "OVERLAPPING_RUN",
                "GET_UP_OFF_FLOOR", "SLIDE_TACKLE", "DIVING_HEADER", "MARK_PLAYER_WITH_BALL", "STRUGGLE_FOR_BALL",
                "redundant_8", "OVERHEAD_KICK", "VOLLEY_PASS", "STEPOVER_redundant", "CELEBRATE_RUN", "CELEBRATE_JUMP",
                "CELEBRATE_RUN_AND_JUMP", "GOALKEEPER_COVER_LOOSE_BALL_GOAL", "GOALKEEPER_COVER_LOOSE_BALL_CORNER",
                "redundant", "GET_BACK_ON_SIDE", "RUN_TO_CROSS_POSITION", "CELEBRATION_HUG", "redundant5",
                "GOALKEEPER_CATCH_BALL_FLOOR_unused", "GOALKEEPER_PARRY_BALL_BODY_OLD", "SCISSOR_KICK_redundant",
                "GOALKEEPER_CATCH_BALL_HIGH", "GOALKEEPER_CATCH_BALL_HIGH_WITH_BALL", "GOALKEEPER_BEATEN_HANDS_ON_HEAD",
                "THROUGH_BALL_redundant", "ATTACKING_SET_PIECE", "RUN_TO_MARKPLAYER", "MARK_SETPIECE",
                "RUN_READY_FOR_ONE_TWO", "JOSTLE", "SUBSTITUTION_LEAVE_PITCH", "SUBSTITUTION_WAIT_TO_ENTER_PITCH",
                "SUBSTITUTION_RUNONTO_PITCH", "GOALKEEPER_RECEIVE_CROSS", "GOALKEEPER_CATCH_CROSS",
                "GOALKEEPER_PUNCH_CROSS", "CELEBRATE_RUN_ONEHAND", "CELEBRATE_CHESTSLIDE", "CELEBRATE_RUN_AND_SLIDE",
                "SHOOTOUT_KEEPER_DIVE_LOW_SAVE", "SHOOTOUT_KEEPER_DIVE_LOW_BEATEN", "SHOOTOUT_KEEPER_DIVE_HIGH_SAVE",
                "SHOOTOUT_KEEPER_DIVE_HIGH_BEATEN", "SHOOTOUT_KEEPER_TIP_OVER_SAVE", "SHOOTOUT_KEEPER_TIP_OVER_BEATEN",
                "SHOOTOUT_KEEPER_PARRY_SAVE", "SHOOTOUT_KEEPER_AFTER_DIVE", "GRAPPLING_AND_HAS_BALL",
                "GRAPPLING_DOESNT_HAVE_BALL", "STATIONARY_180", "FREE_KICK_PASS", "FREE_KICK_SHOOT",
                "DEFEND_RUNNERS_FROM_SET_PIECE", "WAIT_SHORT_PASS_FROM_SET_PIECE", "WAIT_ATTACKING_RUN",
                "ATTACKING_SET_PIECE_LOOP_AROUND", "MARK_LONG_PASS_FROM_GOAL_KICK_PLAYER",
                "ATTACKING_SET_PIECE_FIGURE_OF_EIGHT", "SETPIECE_ATTACKER_WAIT_BALL_IN_AIR", "RUN_JOCKEY_FOR_HIGH_BALL",
                "WAIT_LONG_PASS_FROM_GOAL_KICK", "reundant4", "SHOVE_PLAYER_FORWARDS", "TEMP_TACKLE_STUMBLE",
                "RUNNING_CONTROL_BALL", "redundant1", "redundant2", "redundant3", "redundant4", "GOALKEEPER_CLEARANCE",
                "RUNNING_HEADER_SHOOT", "redundant5aaaaa", "FIRST_TIME_GROUND_PASS", "FIRST_TIME_VOLLEY_PASS",
                "FIRST_TIME_HEADER_PASS", "GROUND_CLEARANCE", "HEADER_CLEARANCE", "CONTROL_GROUND_BALL",
                "CONTROL_BALL_WITH_JUMPING_CHEST", "CONTROL_BALL_WITH_CHEST", "GOALKEEPER_NARROW_THE_ANGLE",
                "CROSS_BALL_INTO_PENALTY_AREA", "GOALKEEPER_DROP_KICK", "GOALKEEPER_THROW_BALL_OUT",
                "SLIDE_TO_INTERCEPT_BALL", "RUN_ONTO_INTERCEPTION", "KEEPER_INTERCEPT_PASS",
                "GOALKEEPER_PUNCH_BALL_AWAY", "GOALKEEPER_CATCH_BODY", "GOALKEEPER_VOLLEY_CLEARANCE",
                "GOALKEEPER_LOW_CATCH", "RUN_READY_FOR_THROUGH_BALL", "RUN_ONTO_OVER_THE_TOP_THROUGH_BALL",
                "RUN_TO_JOSTLE_FOR_BALL", "WAIT_SHORT_PASS_FROM_THROW_IN", "RUN_TO_SHORT_PASS_FROM_THROW_IN",
                "SUBSTITUTION_LEFT_PITCH", "GOALKEEPER_CATCH_SHOT_FROM_DISTANCE", "GOALKEEPER_CATCH_BALL_ABOVE_HEAD",
                "PASS_BALL_SHORT", "PASS_BALL_LONG", "FAILED_JUMP_FOR_HEADER", "STANDSTILL", "HEADEDCLEARANCE"};
    }

    /**
     * Labels each player at its screen position with its state from entry 28. Negative states are
     * skipped. debugNames shows the name from stateNames, which needs the state to be below the
     * array length; otherwise the numeric index is shown.
     */
    private static void drawPlayerStates(DrawTarget target) {
        if (!Flags.debugText && !Flags.debugNames) {
            return;
        }
        // Builds the name table lazily on first use.
        if (stateText == null) {
            initStateNames();
        }
        target.setClip(0, 0, 240, 320);
        // In GameState.mode 2 the outer loop stops before team 1, so only team 0 is labelled.
        for (int team = 0; team < 2 && (GameState.mode != 2 || team != 1); team++) {
            for (int player = 0; player < 11; player++) {
                int[] state;
                // Entries 0 to 2 of a player row are used as its world x, y and z.
                computeScreenPos((state = Ball.players[team][player])[0], state[1], state[2]);
                int x = screenPos[0] - cameraX;
                int y = screenPos[1] - cameraY;
                int playerState;
                if ((playerState = state[28]) >= 0) {
                    stateText.setLength(0);
                    if (Flags.debugNames) {
                        stateText.append(stateNames[playerState]);
                    } else {
                        stateText.append(playerState);
                    }
                    RenderUtil.drawText(target, x, y, 1, stateText, 0, stateText.length(), 1, 17);
                }
            }
        }
    }

    /**
     * Sets the fade direction and advances one step right away, so each call both steers and moves
     * the fade.
     */
    public static void setFadeIn(boolean fadingIn) {
        fadeIn = fadingIn;
        updateFade();
    }

    /**
     * Moves fadeAlpha 16 toward 0 when fading in, or toward 255 otherwise, clamped to that range.
     * From 255, fifteen steps reach 15 and the sixteenth clamps to 0. fadeEnd then becomes 2
     * at 0, 1 at 255 and 0 in between.
     */
    private static void updateFade() {
        if (fadeIn) {
            fadeAlpha = MathUtil.max(fadeAlpha -= 16, 0);
        } else {
            fadeAlpha = MathUtil.min(fadeAlpha += 16, 255);
        }

        if (fadeAlpha == 0) {
            fadeEnd = 2;
        } else if (fadeAlpha == 255) {
            fadeEnd = 1;
        } else {
            fadeEnd = 0;
        }
    }

    /**
     * When outsideMatch is false it draws only in GameState.phase 16 or 7; when true it draws in
     * every other phase. Both cases are blocked by phase 13, GameMain.gameState 7, or
     * RenderUtil.matchType 3 together with RenderUtil.gameMode 4.
     */
    private static void drawFadeOverlay(DrawTarget target, boolean outsideMatch) {
        if ((!outsideMatch && (GameState.phase == 16 || GameState.phase == 7)
                || outsideMatch && GameState.phase != 16 && GameState.phase != 7)
                && GameState.phase != 13 && GameMain.gameState != 7
                && (RenderUtil.matchType != 3 || RenderUtil.gameMode != 4)) {
            // At fadeAlpha 0, where fadeEnd is 2, nothing is drawn.
            if (fadeEnd != 2) {
                // Fills a 64 by 64 tile whose pixels carry the fade level in their top byte and
                // zero in the rest, so colorLut needs at least 4096 entries.
                for (int index = 0; index < 4096; index++) {
                    colorLut[index] = fadeAlpha << 24;
                }
                target.setClip(0, 0, 240, 320);
                // Covers 240 by 320 with tiles at x 0, 64, 128 and 192 and y 0 through 256. The
                // last column reaches 256, past the 240 width.
                for (int x = 0; x < 240; x += 64) {
                    for (int y = 0; y < 320; y += 64) {
                        target.drawRGB(colorLut, 64, x, y, 64, 64, true);
                    }
                }
            }
        }
    }

    /**
     * Bytes 4 and 5 of the palette file hold the palette's byte length, low byte first, and the
     * first palette starts at offset 8. Variants 2 and 3 pick a second palette stored right after
     * the first. For example, bytes 0x00 and 0x03 give 768, so the second palette starts at 776
     * and the sprite gets 256 three-byte colours.
     */
    private static Sprite loadSprite(String name, int variant) {
        byte[] data;
        int paletteSize = (data = ResourceLoader.loadBytes(name + "pal.bin"))[4] & 255 | (data[5] & 255) << 8;
        int offset = 8;
        if (variant == 2 || variant == 3) {
            offset = paletteSize + 8;
        }

        return Sprite.loadWithData(name + ".spr", data, offset, paletteSize / 3, 1, true);
    }

    /**
     * Uses the same layout and variant choice as loadSprite, but returns a new array: the two
     * length bytes followed by the chosen palette, paletteSize + 2 bytes in all.
     */
    private static byte[] loadPalette(String name, int variant) {
        byte[] data;
        int paletteSize = (data = ResourceLoader.loadBytes(name + "pal.bin"))[4] & 255 | (data[5] & 255) << 8;
        int offset = 8;
        if (variant == 2 || variant == 3) {
            offset = paletteSize + 8;
        }

        byte[] palette;
        (palette = new byte[paletteSize + 2])[0] = data[4];
        palette[1] = data[5];
        System.arraycopy(data, offset, palette, 2, paletteSize);
        return palette;
    }

/*
 * Builds and draws the penalty shoot-out scene: a three-stop colour gradient and random grey
 * specks chosen by game mode, a crowd image pre-rendered from a tile map, kit-recoloured shooter
 * and keeper sprites, and the per-frame compositor. drawScene paints the background, pitch, spots,
 * banners, crowd and back of the goal, then orders ball, keeper, goal front and shooter by the
 * ball's depth, and finishes with the overlay, the target marker and a flashing ring. Every
 * world-to-screen conversion goes through computeScreenPos, and its result is read from screenPos
 * straight after the call, because the next call overwrites it. The five marker slots must be
 * allocated by initTargets before setPowerChange or spawnTarget run.
 */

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
	 * Only modes 2 and 3 build the specks; in any other mode crowdPixelData keeps whatever it held
	 * before.
	 */
	private static void buildCrowdPixels() {
		if (gameMode == 2 || gameMode == 3) {
			// 384 random (x, y, grey) triples
			crowdPixelData = new int[1152];
			for (int i = 0; i < 384; i++) {
				// The ranges 0..1775 and 0..143 hold only if nextRandom returns non-negative
				// values, since % keeps the sign of its left operand.
				crowdPixelData[i * 3] = MathUtil.nextRandom() % 1776;
				crowdPixelData[i * 3 + 1] = MathUtil.nextRandom() % 144;
				// A level of 8..14 times 0x111111 puts the same nibble in every channel, giving a
				// grey; for example 8 gives 0x888888.
				crowdPixelData[i * 3 + 2] = (MathUtil.nextRandom() % 7 + 8) * 0x111111;
			}
		}
	}

	/**
	 * Keeps a reference to the caller's array rather than a copy. A null array throws only after
	 * refereeX and refereeY have changed.
	 */
	public static void startSample(int flag, int[] frames) {
		refereeX = GameState.scrollPos[0] - 1280;
		refereeY = GameState.scrollPos[1];
		sampleLength = frames.length;
		effectIndex = 0;
		sampleStart = horizon;
		spawnDone = false;
		spawnFlag = flag;
		effectFrames = frames;
	}

	private static void drawCursor(DrawTarget g, int x, int y, int frame) {
		// Moves the point so that the bottom centre of frame 0 lands on (x, y). For a 10x12 frame
		// at (100, 50), the cursor is drawn at (95, 38) and the icon, using spawnFlag as its
		// row, at (94, 36).
		x -= refereeSprite.getFrameWidth(0) >> 1;
		y -= refereeSprite.getFrameHeight(0);
		refereeSprite.drawFrame(g, x, y, frame, 0, 20, 0);
		--x;
		y -= 2;
		refCardSprite.drawFrame(g, x, y, frame, spawnFlag, 20, 0);
	}

	/**
	 * Pre-renders the crowd from its 16x16 tile map into an off-screen image.
	 */
	private static void buildBannerCrowd() {
		// drawScene places the banner strip at bannerY + 80, which is row 79 when this is -1.
		bannerY = -1;
		crowdImage = ImageRenderer.createImage(320, 80);
		crowdGraphics = crowdImage.getGraphics();
		Image raw = decodeSprite(ResourceLoader.loadBytes("/shootout_crowd.png"), ResourceLoader.getSize("/shootout_crowd.png"), crowdColors, true, "/shootout_crowd");
		short[] chr = ResourceLoader.loadShorts("/shootout_crowd.chr", false);
		int drawX = 0, drawY = 0;
		// 100 cells of 16x16, 20 per row, fill exactly the 320x80 image in five rows.
		for (int n = 0; n < 100; n++) {
			int cell = chr[n] & 0xFFFF;
			// The top two bits of a cell pick an overlayTransforms entry, which is passed to
			// drawRegion. The low 14 bits are a tile index, scaled by 16.
			int mirror = (cell & 0xC000) >> 14;
			int tileOff = (cell & 0x3FFF) << 4;
			int transform = overlayTransforms[mirror];
			crowdGraphics.setClip(drawX, drawY, 16, 16);
			// Tiles in the source run down columns of 16. Index 17 gives tileOff 0x110, so source
			// x = 0x100 >> 4 = 16 and source y = 0x10 = 16; index 1 gives (0, 16).
			crowdGraphics.drawRegion(raw, (tileOff & 0xFF00) >> 4, tileOff & 0x00FF, 16, 16, transform, drawX, drawY, Sprite.identity(20));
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
		// Entry 0x32 of each kit table packs three fields: bits 3-4 index detailColors, bits 1-2
		// index shadeColors and bit 0 picks the skin source. Both tables need at least 51 entries.
		int awayDetail = (kitTableAway[0x32] >> 3) & 3; // 0..3
		int awayPattern = (kitTableAway[0x32] >> 1) & 3; // 0..3
		int awaySkinIndex = (kitTableAway[0x32]) & 1; // 0 or 1
		int[] colors = new int[9];
		colors[7] = 0;
		colors[0] = teamKitColors[awayColorSet][0];
		colors[1] = teamKitColors[awayColorSet][1];
		colors[2] = teamKitColors[awayColorSet][2];
		colors[3] = teamKitColors[awayColorSet][3];
		colors[4] = teamKitColors[awayColorSet][4];
		// Slot 5 repeats the kit's fourth colour in modes above 0 and takes the shadeColors pattern
		// colour otherwise.
		if (gameMode > 0) {
			colors[5] = teamKitColors[awayColorSet][3];
		} else {
			colors[5] = shadeColors[awayPattern];
		}
		colors[6] = shadeColors[awayPattern];
		// With the bit set, slot 8 copies slot 6's pattern colour; otherwise it takes the
		// detailColors colour.
		if (awaySkinIndex == 1) {
			colors[8] = shadeColors[awayPattern];
		} else {
			colors[8] = detailColors[awayDetail];
		}
		byte[] shooterPixels = expandPixels(colors);
		// The old sprite reference is dropped before the replacement is loaded.
		shooterSprite = null;
		shooterSprite = Sprite.loadWithData("/shootout_player.spr", shooterPixels, 0, 31, 1, false);
		// drawShooter uses this as its frame index, so the reloaded shooter starts on frame 0.
		shooterFrame = 0;
		int homeDetail = (kitTableHome[0x32] >> 3) & 3; // 0..3
		int homePattern = (kitTableHome[0x32] >> 1) & 3; // 0..3
		int homeSkinIndex = (kitTableHome[0x32]) & 1; // 0 or 1
		// The keeper ignores awayColorSet: slots 0..5 all take shadeColors[3], and only the
		// pattern and skin bits come from the home kit.
		colors[7] = 0;
		colors[0] = shadeColors[3];
		colors[1] = shadeColors[3];
		colors[2] = shadeColors[3];
		colors[3] = shadeColors[3];
		colors[4] = shadeColors[3];
		colors[5] = shadeColors[3];
		colors[6] = shadeColors[homePattern];
		if (homeSkinIndex == 1) {
			colors[8] = shadeColors[homePattern];
		} else {
			colors[8] = detailColors[homeDetail];
		}
		byte[] goaliePixels = expandPixels(colors);
		keeperSprite = null;
		keeperSprite = Sprite.loadWithData("/shootout_goalkeeper.spr", goaliePixels, 0, 31, 1, false);
	}

	private static void drawScene(DrawTarget g) {
		preparePenaltyView();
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
			int tileWidth = shootoutLinesSprite.getFrameWidth(row);
			for (int x = 0; x < screenWidth; x += tileWidth) {
				shootoutLinesSprite.drawFrame(g, x, rowY, row, 0, 20, 0);
			}
		}
		computeScreenPos(Ball.CX, 3089, 0);
		shootoutLinesSprite.drawFrame(g, screenPos[0], screenPos[1], 3, 0, 3, 0);
		if (RenderUtil.gameMode != 4) {
			// (x, y) pairs of the five pitch spots
			int[] spots = {132, 107, 92, 114, 170, 118, 129, 132, 128, 186};
			int offsetX = 0;
			if (orientation != 0) {
				offsetX = 40;
			}
			for (int s = 0; s < 5; s++) {
				// Each spot is centred on its listed x and shifted 40 px in rotated layouts. The
				// first spot is drawn at x = 132 - mudWidth/2.
				Sprite.drawPixels(g, mudPixels, spots[s << 1] - (mudWidth >> 1) + offsetX, spots[(s << 1) + 1], mudWidth, mudHeight, true);
			}
		}
		int phase = 0;
		// The banner strip is clipped to 12 px. When bounce is negative, the next frame is drawn
		// 12 px lower to fill the gap left above it.
		int bounce = MathUtil.max(boomW, -12);
		int bannerTop = bannerY + 80;
		Sprite.setClipRotated(g, 0, bannerTop, screenWidth, 12);
		for (int x = -24; x < screenWidth; x += 96) {
			// phase advances one per banner, so neighbouring banners show consecutive frames
			// modulo 5.
			shootoutAdBoardsSprite.drawFrame(g, x, bannerTop + bounce, (boomH + phase) % 5, 0, 20, 0);
			if (bounce < 0) {
				shootoutAdBoardsSprite.drawFrame(g, x, bannerTop + bounce + 12, (boomH + phase + 1) % 5, 0, 20, 0);
			}
			phase++;
		}
		// Restores the full-screen clip so the later drawing isn't cut to the banner strip.
		Sprite.setClipRotated(g, 0, 0, screenWidth, screenHeight);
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
			Sprite.drawPixels(g, shadowPixels, x, 0, 32, 55, true);
		}
		// (screenWidth - 181) >> 1 is evaluated before the subtraction, so a width of 240 gives 29
		// - 23 = 6.
		shootoutGoalSprite.drawFrame(g, (screenWidth - 181 >> 1) - 23, 51, 0, 0, 20, 0);
		shootoutGoalSprite.drawFrame(g, (screenWidth - 181 >> 1) - 23, 51, 1, 0, 20, 0);
		// depths are mirrored on the far half of the pitch
		boolean farHalf = Ball.ballState[1] > Ball.CY;
		// For example, y = 20000 maps to 12015, so either end of the pitch measures depth the same
		// way.
		int ballDepth = farHalf ? Ball.L - Ball.ballState[1] : Ball.ballState[1];
		int[] keeper = Ball.players[1][0];
		int keeperDepth = farHalf ? Ball.L - keeper[1] : keeper[1];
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
		drawPodium(g, false);
		drawTarget(g);
		int[][] highlightSpots = {{31, 70}, {31, 100}, {182, 70}, {182, 100}, {109, 90}};
		// The ticker and ring appear only in GameState.mode 99, while bonusPending is clear and
		// GameMain.gameState is not 7.
		if (GameState.mode == 99 && !bonusPending && GameMain.gameState != 7) {
			// Text x is screenWidth - 2 * scrollOffset, so it moves 2 px per frame. At width 240
			// the offset restarts after passing 170, when x has reached -102.
			if (scrollOffset > screenWidth / 2 + 50) {
				scrollOffset = 0;
			}
			// The message is rebuilt every frame from the previous one, dropping the first three
			// characters of the formatted result.
			goalMessage = new TextSource(RenderUtil.loadText(goalMessage, 1075, 0).toString().substring(3));
			RenderUtil.drawTicker(screenWidth - 2 * scrollOffset++, 2, 1, goalMessage, 0, goalMessage.length(), 1, 0);
			// Cycles flashIndex through 0..10, so flashColors needs at least 11 entries.
			if (flashIndex > 10) {
				flashIndex = 0;
			}
			sparkleAngle++;
			sparkleSweep++;
			// The start angle grows 9 degrees per frame without bound. The sweep also grows by 9,
			// and its counter is reset once the sweep hits 360, after that frame's full ring is
			// drawn.
			int startAngle = sparkleAngle * 9;
			int arcAngle;
			if ((arcAngle = sparkleSweep * 9) == 360) {
				sparkleSweep = 0;
			}
			g.setColor(flashColors[flashIndex++]);
			// Rotated layouts swap the spot's axes. For spot (31, 70), orientation 2 draws at (70,
			// 224) and orientation 1 at (145, 71). Each branch returns, so only one set of rings
			// is drawn.
			if (orientation == 2) {
				int y = 320 - (highlightSpots[highlightSpot][0] + 40);
				int x = highlightSpots[highlightSpot][1];
				g.drawArc(x, y - 25, 25, 25, startAngle, arcAngle);
				g.drawArc(x, y - 25 - 1, 26, 26, startAngle, arcAngle);
				g.drawArc(x, y - 25 - 2, 27, 27, startAngle, arcAngle);
				return;
			}
			if (orientation == 1) {
				int x = 240 - highlightSpots[highlightSpot][1];
				int y = highlightSpots[highlightSpot][0] + 40;
				g.drawArc(x - 25, y, 25, 25, startAngle, arcAngle);
				g.drawArc(x - 25 - 1, y, 26, 26, startAngle, arcAngle);
				g.drawArc(x - 25 - 2, y, 27, 27, startAngle, arcAngle);
				return;
			}
			// Three arcs of size 25, 26 and 27 form a thick ring. highlightSpot must be within
			// 0..4.
			g.drawArc(highlightSpots[highlightSpot][0], highlightSpots[highlightSpot][1], 25, 25, startAngle, arcAngle);
			g.drawArc(highlightSpots[highlightSpot][0], highlightSpots[highlightSpot][1], 26, 26, startAngle, arcAngle);
			g.drawArc(highlightSpots[highlightSpot][0], highlightSpots[highlightSpot][1], 27, 27, startAngle, arcAngle);
		}
	}

	private static void drawShooter(DrawTarget g, int offsetX) {
		shooterShadowSprite.drawFrame(g, offsetX + 78, 233, shooterFrame, 0, 0, 0);
		shooterSprite.drawFrame(g, offsetX + 78, 233, shooterFrame, 0, 0, 0);
	}

	private static void drawBall(DrawTarget g) {
		int x = Ball.ballState[0];
		int y = Ball.ballState[1];
		// Depth counts back from 3864. For y = 0, 3864 / 773 = 4; for y = 3090, 774 / 773 = 1.
		// Frames are clamped to 0..5.
		int depth = 3864 - (y > Ball.CY ? Ball.L - y : y);
		// Checked only after depth is computed, but before any drawing: a ball past 33000 is not
		// drawn.
		if (y > 33000) {
			return;
		}
		int frame = MathUtil.min(MathUtil.max(depth / 773, 0), 5);
		// shadow on the ground, then the ball at its height
		computeScreenPos(x, y, 0);
		// Shadow frames are 6 above the ball frames. They are projected at height 0, then the ball
		// is drawn at Ball.ballState[2].
		shootoutBallSprite.drawFrame(g, screenPos[0], screenPos[1], frame + 6, 0, 0, 0);
		computeScreenPos(x, y, Ball.ballState[2]);
		shootoutBallSprite.drawFrame(g, screenPos[0], screenPos[1], frame, 0, 0, 0);
	}

	private static void drawKeeper(DrawTarget g) {
		try {
			// keeper[59] is divided by getFrameDuration(keeper[60]) before the switch, so even an
			// unlisted state reaches that call.
			int[] keeper = Ball.players[GameState.activePlayer[12] ^ 1][0];
			int step = keeper[59] / getFrameDuration(keeper[60]);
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
			computeScreenPos(keeper[0], Ball.L, 0);
			keeperShadowSprite.drawFrame(g, screenPos[0], screenPos[1], baseFrame + step, 0, 0, 0);
			keeperSprite.drawFrame(g, screenPos[0], screenPos[1], baseFrame + step, 0, 0, 0);
		} catch (Exception e) {
			// the keeper is simply not drawn this frame
		}
	}

	private static void drawGoalFront(DrawTarget g) {
		// Same position as the back frames 0 and 1, but drawn at the depth-dependent point chosen
		// in drawScene.
		shootoutGoalSprite.drawFrame(g, (screenWidth - 181 >> 1) - 23, 51, 2, 0, 20, 0);
	}

	private static void drawTarget(DrawTarget g) {
		// Shown only in mode 8, step 13, when the kicking team is not the current turn.
		if (GameState.phase == 8 && GameState.subPhase == 13 && GameState.turnSide != GameState.controlledTeam()) {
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
			winnersBoardSprite = Sprite.load("/winners_ad.png");
			podiumSprite = Sprite.load("/podium.png");
		}
	}

	public static boolean isReady() {
		// True only when isAtTarget() holds and actionCooldown has run down to zero or below.
		if (isAtTarget() && actionCooldown <= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Must run before setPowerChange, because spawnTarget indexes these arrays.
	 */
	private static void initTargets() {
		glowStarSprite = Sprite.load("/bap_glow_star.spr");
		channelActive = new boolean[5];
		channelDeltaX = new int[5];
		channelDeltaY = new int[5];
		channelX = new int[5];
		channelY = new int[5];
		channelLengths = new int[5];
		channelTicks = new int[5];
		channelPhase = new int[5];
		channelStep = new int[5];
		channelIncrements = new int[5];
		for (int m = 0; m < 5; m++) {
			channelActive[m] = false;
		}
	}

	public static void setPowerChange(int change) {
		// a change still pending and not far animated spawns its marker first
		if (hasPendingChange && animIndex < 3) {
			spawnTarget(powerChange);
		}
		// The new change restarts its animation from index 0 with a cleared pause timer.
		powerChange = change;
		hasPendingChange = true;
		pauseTimer = 0;
		animIndex = 0;
	}

	/**
	 * Starts a free marker slot moving from the active player's screen position
	 * towards (209, markerBaseY).
	 */
	private static void spawnTarget(int increment) {
		// Projects the current turn's active player at ground level, then removes the camera
		// offset.
		computeScreenPos(Ball.players[GameState.controlledTeam()][RenderUtil.selectedIndex][0], Ball.players[GameState.controlledTeam()][RenderUtil.selectedIndex][1], 0);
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
		channelX[slot] = startX << 8;
		channelY[slot] = startY << 8;
		int deltaX = 209 - startX;
		int deltaY = markerBaseY - startY;
		// Ticks scale with squared distance, so per-tick speed is about 1500/distance and longer
		// trips move more slowly. For deltas (109, -100): 21881/1500 = 14 ticks, and channelDeltaX
		// = 27904/14 = 1993, about 7.8 px per tick.
		channelLengths[slot] = (deltaX * deltaX + deltaY * deltaY) / 1500;
		// At least one tick, which also keeps the divisions below from dividing by zero.
		if (channelLengths[slot] == 0) {
			channelLengths[slot] = 1;
		}
		int fullDeltaX = deltaX << 8;
		int fullDeltaY = deltaY << 8;
		channelDeltaX[slot] = fullDeltaX / channelLengths[slot];
		channelDeltaY[slot] = fullDeltaY / channelLengths[slot];
		channelTicks[slot] = 0;
		channelStep[slot] = 0;
		// increment is kept per slot; a positive increment starts the phase at 0, otherwise at 6.
		channelIncrements[slot] = increment;
		if (increment > 0) {
			channelPhase[slot] = 0;
		} else {
			channelPhase[slot] = 6;
		}
		channelActive[slot] = true;
	}

/*
 * Turns game-world positions into screen positions and draws overlay graphics from them: a
 * projected power bar, arrow and aim frames, and context buttons that stay on screen and point
 * towards their targets. computeScreenPos is the hub: it writes its result into the shared
 * screenPos array, and drawTrack, drawButton and isAtTarget read that array right after calling
 * it, so any later call overwrites the earlier result. cameraX and cameraY are subtracted from
 * projected positions to get view positions. The orientation field picks both the screen
 * adjustments and the memory layout of pixelBuffer, and drawTrack and pixelAt must use the same
 * layout. loadFadeSprite and loadTwoColourSprite build colour tables through buildFadeTable and
 * hand them to Sprite.loadWithData.
 */

   /**
    * Picks a colour pair by mode (modes 0 and 2 use crowdColors 0 and 1, all others use 2 and 3)
    * and builds a fade table from it; mode 2 also builds a second table from colours 2 and 3. If
    * data is given, its payload replaces everything past the first 27 bytes of each table, and
    * count becomes the number of three-byte entries.
    */
   private static Sprite loadFadeSprite(int count, String name, int mode, byte[] data) {
      int[] colors = new int[2];
      byte[] altFade = null;
      if (mode != 0 && mode != 2) {
         colors[0] = crowdColors[2];
         colors[1] = crowdColors[3];
      } else {
         colors[0] = crowdColors[0];
         colors[1] = crowdColors[1];
      }

      byte[] fade = buildFadeTable(colors, false);
      if (mode == 2) {
         colors[0] = crowdColors[2];
         colors[1] = crowdColors[3];
         altFade = buildFadeTable(colors, false);
      }

      if (data != null) {
         // Reads a little-endian 16-bit length, so data[0]=60 and data[1]=0 give 60 bytes and
         // count 20. The data array must hold dataLen + 2 bytes, and the fade table must not be
         // longer than dataLen, or the copies below throw.
         int dataLen = (data[0] & 255) | (data[1] & 255) << 8;
         byte[] merged = new byte[dataLen];
         byte[] mergedAlt = null;
         if (mode == 2) {
            mergedAlt = new byte[dataLen];
         }

         System.arraycopy(fade, 0, merged, 0, fade.length);
         if (mode == 2) {
            System.arraycopy(altFade, 0, mergedAlt, 0, altFade.length);
         }

         // Indices below 27 are skipped, so the first 27 bytes come from the fade table; payload
         // byte k is read at k + 2, past the length header.
         for (int k = 0; k < dataLen; ++k) {
            if (k >= 27) {
               merged[k] = data[k + 2];
               if (mode == 2) {
                  mergedAlt[k] = data[k + 2];
               }
            }
         }

         fade = merged;
         altFade = mergedAlt;
         count = dataLen / 3;
      }

      byte[] pixels;
      // Mode 2 doubles the buffer so the second table follows the first at offset count * 3. For
      // example, count 20 gives 120 bytes, and 2 rather than 1 is passed to loadWithData.
      if (mode == 2) {
         pixels = new byte[(count * 3) << 1];
      } else {
         pixels = new byte[count * 3];
      }

      System.arraycopy(fade, 0, pixels, 0, count * 3);
      if (mode == 2) {
         System.arraycopy(altFade, 0, pixels, count * 3, count * 3);
      }

      if (mode == 2) {
         return Sprite.loadWithData(name, pixels, 0, count, 2, false);
      } else {
         return Sprite.loadWithData(name, pixels, 0, count, 1, false);
      }
   }

   /**
    * Builds a fade table from two explicit colours, with the flag set to true, and loads it with a
    * count of 9.
    */
   public static Sprite loadTwoColourSprite(String name, int first, int second) {
      int[] colors = new int[]{first, second};
      byte[] table = buildFadeTable(colors, true);
      return Sprite.loadWithData(name, table, 0, 9, 1, false);
   }

   /**
    * drawFrames dereferences netShadowSprite, netWobbleSprite and framePositions, so it must not
    * run after this call until they are set again.
    */
   private static void clearSprites() {
      netShadowSprite = null;
      trackGrassSprite = null;
      netWobbleSprite = null;
      framePositions = null;
   }

   /**
    * Only sets netWobbling, when Ball.ballState[1] falls outside -38 to 32053; nothing here clears
    * it again.
    */
   public static void checkBounds() {
      if (Ball.ballState[1] < -38 || Ball.ballState[1] > 32053) {
         netWobbling = true;
      }
   }

   /**
    * Sets a 240 by 320 clip, draws netShadowSprite frame index at the framePositions pair for that
    * index (offset by the camera), and then draws four arrow frames: parts 0 and 1 at x 242 and
    * parts 2 and 3 at x 1502. Even parts read netWobbleFrames at the base index and odd parts at
    * base + 7; parts add 0, 4, 8 or 12. With flashTimer 2, netWobbleFrames[2]=a and
    * netWobbleFrames[9]=b, the frames drawn are a, b+4, a+8 and b+12.
    */
   private static void drawFrames(DrawTarget target, int index, boolean useAlt) {
      int frameIndex = 0;
      int drawX = 0;
      int frame = 0;
      target.setClip(0, 0, 240, 320);
      netShadowSprite.drawFrame(target, framePositions[index << 1] - cameraX, framePositions[(index << 1) + 1] - cameraY, index, 0, 20, 0);

      for (int part = 0; part < 4; ++part) {
         // useAlt takes the base index from activeSegment[indexCursor + 1] instead of flashTimer.
         if (useAlt) {
            if (part != 0 && part != 2) {
               frameIndex = netWobbleFrames[7 + activeSegment[indexCursor + 1]];
            } else {
               frameIndex = netWobbleFrames[activeSegment[indexCursor + 1]];
            }
         } else if (part != 0 && part != 2) {
            frameIndex = netWobbleFrames[7 + flashTimer];
         } else {
            frameIndex = netWobbleFrames[flashTimer];
         }

         switch (part) {
            case 0:
               drawX = 242 - cameraX;
               frame = frameIndex;
               break;
            case 1:
               drawX = 242 - cameraX;
               frame = frameIndex + 4;
               break;
            case 2:
               drawX = 1502 - cameraX;
               frame = frameIndex + 8;
               break;
            case 3:
               drawX = 1502 - cameraX;
               frame = frameIndex + 12;
         }

         netWobbleSprite.drawFrame(target, drawX, 136 - cameraY, frame, 0, 20, 0);
      }
   }

   /**
    * State 6 jumps currentSpeed straight to detailLevel. Any other state ramps it up by one per
    * call, but a change of state resets it to 0 after the increment. With detailLevel 3, a new
    * state gives 0, then 1, 2, 3, 3 on the following calls.
    */
   private static void updateState(int state) {
      if (state == 6) {
         currentSpeed = detailLevel;
         lastSpeedState = state;
      } else {
         if (currentSpeed < detailLevel) {
            ++currentSpeed;
         }

         if (state != lastSpeedState) {
            currentSpeed = 0;
            lastSpeedState = state;
         }
      }
   }

   /**
    * While steppedMove is false, this projects the aim point and succeeds when the camera lies
    * within followDivisor of the camera position that would centre that point on screen. Once
    * steppedMove is set, it succeeds as soon as moveStep reaches moveSteps. It overwrites
    * screenPos as a side effect.
    */
   private static boolean isAtTarget() {
      if (!steppedMove) {
         computeScreenPos(aimX, aimY, 0);
         int targetY;
         if (!isCentred) {
            targetY = screenPos[1] - (screenHeight >> 1);
         } else {
            targetY = aimX - (screenHeight >> 1);
         }

         // Example: projected x 300 with screenWidth 240 gives targetX 180; with followDivisor 4,
         // cameraX must lie between 176 and 184 inclusive.
         int targetX = screenPos[0] - (screenWidth >> 1);
         if (cameraX < targetX - followDivisor || cameraX > targetX + followDivisor || cameraY < targetY - followDivisor || cameraY > targetY + followDivisor) {
            return false;
         }
      } else if (moveStep < moveSteps) {
         return false;
      }

      return true;
   }

   // Projects a pitch position into screen coordinates, stored in screenPos.
   public static void computeScreenPos(int x, int y, int height) {
      int depth;
      int scaled;
      // The flat branch treats 32015 as the full length of the y axis and 16007 as its
      // midpoint. yScale bends the scaled x by the factor 1 - (cameraHeight - scaled) /
      // depthDivisor in 10-bit fixed point. zOffset then moves screen x in proportion to the
      // distance from the midpoint, so y 16008 gives zOffset 0 and screen x = (164736 >> 8) + 147
      // = 790 for any x, which becomes 888 after the 1125/1000 scaling.
      if (!GameState.isPenaltyView()) {
         depth = Ball.L - y;
         scaled = x * projScale >> 8;
         int yScale = (1024 - (cameraHeight - scaled << 10) / depthDivisor) * scaled >> 10;
         int zBase = horizonBase / 2 - ((cameraHeight - yScale) * depthScale >> 8);
         int zOffset = (Ball.CY - depth) * (zBase >> 4) / Ball.CY << 4;
         screenPos[0] = (zOffset + horizonBase / 2 >> 8) + offsetX;
         screenPos[1] = (yScale >> 8) + offsetY;
         screenPos[0] = screenPos[0] * 1125 / 1000;
         screenPos[1] = screenPos[1] * 1125 / 1000;
         // Height moves y upward because pitchScale is negative, and the arithmetic shift rounds
         // down: height 100 gives -378000 >> 16 = -6.
         screenPos[1] += height * pitchScale >> 16;
      } else {
         x -= 6641;
         depth = y;
         // y values past the midpoint are mirrored, and x is reflected to match, so both halves
         // use one projection. A shifted x of 5670 makes zOffsetProj 0, which gives screen x =
         // (224768 >> 8) - 758 = 120 at any depth.
         if (y > Ball.CY) {
            depth = Ball.L - y;
            x = 11340 - x;
         }

         scaled = depth * projScaleX >> 8;
         int yScaleProj = (1024 - (38912 - scaled << 10) / projDivisorX) * scaled >> 10;
         int zProj = 224768 - ((38912 - yScaleProj) * projScaleY >> 8);
         int zOffsetProj = (5670 - x) * (zProj >> 4) / 5670 << 4;
         screenPos[0] = (zOffsetProj + 224768 >> 8) + -758;
         screenPos[1] = (yScaleProj >> 8) + 126;
         // Height 100 gives -598600 >> 16 = -10, because the shift rounds down.
         screenPos[1] += height * -5986 >> 16;
         if (orientation != 0) {
            screenPos[0] += 40;
            screenPos[1] += 0;
         }
      }

   }

   /**
    * The fixed tables are rebuilt on every call; the row arrays are created only in game modes 1
    * and 3 and otherwise keep whatever they held. Rows 0 to 3 get level 2, rows 4 to 23 get level
    * 1 and rows 24 to 47 get level 0. Every row offset starts at twice screenHeight, so
    * screenHeight must be set first.
    */
   private static void initTables() {
      particleSpeedX = new int[]{2, 4, 8};
      particleSpeedY = new int[]{4, 8, 16};
      palette = new int[][]{{6710886, 8947848, 11184810, 13421772}, {7900732, 9017944, 10398588, 11910050}, {9678409, 11058539, 12767896, 14608071}};
      if (gameMode == 1 || gameMode == 3) {
         scrollSteps = 1;
         particleX = new int[48];
         particleY = new int[48];
         particleLayer = new int[48];

         for (int i = 0; i < 48; ++i) {
            if (i < 4) {
               particleLayer[i] = 2;
            } else if (i < 24) {
               particleLayer[i] = 1;
            } else {
               particleLayer[i] = 0;
            }

            particleY[i] = screenHeight << 1;
         }

         baseX = 0;
      }

   }

   private static void drawTrack(DrawTarget target) {
      // Draws only when the active player's stats are active, their kind is not 4, params exist,
      // and a trail is flagged or the player is ready.
      if (GameState.players[GameState.controlledTeam()].actionTimer.isActive() && GameState.players[GameState.controlledTeam()].actionTimer.kind != 4 && GameState.players[GameState.controlledTeam()].target != null && (GameState.players[GameState.controlledTeam()].actionTimer.hasTrail != 0 || GameState.players[GameState.controlledTeam()].isReadyToAct())) {
         int startX;
         int startY;
         if (GameState.isPenaltyView()) {
            startX = 32;
            startY = 183;
         } else {
            // In the flat view the bar is anchored to the player's projected position from params
            // 0 to 2, moved into view space and 27 pixels left; the bar itself starts 6 pixels to
            // the right of that anchor and 35 pixels above it.
            computeScreenPos(GameState.players[GameState.controlledTeam()].target[0], GameState.players[GameState.controlledTeam()].target[1], GameState.players[GameState.controlledTeam()].target[2]);
            screenPos[0] -= cameraX;
            screenPos[0] -= 27;
            screenPos[1] -= cameraY;
            startX = screenPos[0];
            startY = screenPos[1];
         }

         int endX = startX + 6;
         if (orientation != 0) {
            Sprite.setClipRotated(target, 0, 0, screenWidth, screenHeight);
         } else {
            target.setClip(0, 0, 240, viewHeight);
         }

         powerBarSprite.drawFrame(target, startX, startY - 35, 0, 0, 0, 0);

         int seg;
         int segX;
         int segY;
         int segZ;
         // Each point is a triple of start, end and kind. Positions map to columns at 0.42 pixels
         // per unit, and the end is capped at 54 columns and made inclusive by the +1. Start 50
         // and end 100 fill columns 21 to 42.
         for (seg = 0; seg < GameState.players[GameState.controlledTeam()].actionTimer.pointCount; ++seg) {
            segX = GameState.players[GameState.controlledTeam()].actionTimer.points[seg * 3];
            segY = GameState.players[GameState.controlledTeam()].actionTimer.points[seg * 3 + 1];
            segZ = GameState.players[GameState.controlledTeam()].actionTimer.points[seg * 3 + 2];
            int segEnd = segY;
            int x0 = segX * 42 * 10 / 1000;
            int xEnd = MathUtil.min(1 + segEnd * 42 * 10 / 1000, 54);

            int c0;
            int c1;
            int c2;
            int c3;
            // Kind selects four shades: rows 0 and 8 use c1, rows 1 and 7 use c2, rows 2 and 6 use
            // c3, and rows 3 to 5 use c0, which gives a band that is symmetric top to bottom.
            switch (segZ) {
               case 0:
                  c0 = 16580608;
                  c1 = 9961472;
                  c2 = 14417920;
                  c3 = 14811136;
                  break;
               case 2:
                  c0 = 16755969;
                  c1 = 7940096;
                  c2 = 13593088;
                  c3 = 16092928;
                  break;
               case 3:
                  c0 = 16645961;
                  c1 = 10000896;
                  c2 = 14475011;
                  c3 = 14869761;
                  break;
               default:
                  c0 = 10353664;
                  c1 = 3231744;
                  c2 = 6992128;
                  c3 = 8704256;
            }

            for (int x = x0; x < xEnd; ++x) {
               for (int y = 0; y < 9; ++y) {
                  int col;
                  if (y != 0 && y != 8) {
                     if (y != 1 && y != 7) {
                        if (y != 2 && y != 6) {
                           col = c0;
                        } else {
                           col = c3;
                        }
                     } else {
                        col = c2;
                     }
                  } else {
                     col = c1;
                  }

                  // Layout 0 is row-major with stride 54. Layout 1 stores nine entries per column
                  // with the row reversed (index x*9 + 8 - y). Any other value mirrors layout 1
                  // from 485, so x 0 and y 0 land at 0, 8 or 477 in turn. pixelAt must use the
                  // same mapping.
                  if (orientation != 0) {
                     if (orientation == 1) {
                        pixelBuffer[9 - y + (x * 9 - 1)] = 0xff000000 | col;
                     } else {
                        pixelBuffer[485 - (9 - y + (x * 9 - 1))] = 0xff000000 | col;
                     }
                  } else {
                     pixelBuffer[x + y * 54] = 0xff000000 | col;
                  }
               }
            }
         }

         // Blend colours across the boundary between neighbouring segments.
         for (seg = 0; seg < GameState.players[GameState.controlledTeam()].actionTimer.pointCount - 1; ++seg) {
            int cMid;
            // The blend window spans 5 columns on either side of the segment end, which is clamped
            // so the window never starts below 0. For end 100 the middle is 42: colours are
            // sampled at columns 36 and 48, and columns 38 to 45 are filled with 0% to 70% of the
            // right-hand colour in 10% steps.
            int windowStart = (cMid = MathUtil.max(GameState.players[GameState.controlledTeam()].actionTimer.points[seg * 3 + 1] * 42 * 10 / 1000, 5)) - 5;
            int windowEnd = cMid + 5;

            for (int row = 0; row < 9; ++row) {
               // pixelAt takes the bar column first and the row second.
               int left = pixelAt(MathUtil.max(windowStart - 1, 0), row);
               int lr = left >> 16 & 255;
               int lg = left >> 8 & 255;
               int lb = left & 255;
               int right = pixelAt(windowEnd + 1, row);
               int rr = right >> 16 & 255;
               int rg = right >> 8 & 255;
               int rb = right & 255;
               int x = windowStart + 1;
               int step = 0;

               while (x < windowEnd - 1) {
                  segX = 0xff000000 | (((100 - step) * lr + step * rr) / 100 & 255) << 16 | (((100 - step) * lg + step * rg) / 100 & 255) << 8 | ((100 - step) * lb + step * rb) / 100 & 255;
                  // segX, segY and segZ are reused here as the packed colour, the row and the
                  // column.
                  segY = row;
                  segZ = x;
                  if (orientation != 0) {
                     if (orientation == 1) {
                        pixelBuffer[9 - segY + (segZ * 9 - 1)] = segX;
                     } else {
                        pixelBuffer[485 - (9 - segY + (segZ * 9 - 1))] = segX;
                     }
                  } else {
                     pixelBuffer[segZ + segY * 54] = segX;
                  }

                  ++x;
                  step += 10;
               }
            }
         }

         // The strip is drawn 6 pixels right of the anchor, at the same height as frame 0 of
         // powerBarSprite.
         Sprite.setClipRotated(target, endX, startY - 35 + 3, 42, 3);
         Sprite.drawPixels(target, pixelBuffer, endX, startY - 35, 54, 9, false);
         if (orientation != 0) {
            Sprite.setClipRotated(target, 0, 0, screenWidth, screenHeight);
         } else {
            target.setClip(0, 0, 240, viewHeight);
         }

         if (GameState.players[GameState.controlledTeam()].actionTimer.hasTrail != 0) {
            StatsBlock stats = GameState.players[GameState.controlledTeam()].actionTimer;
            int index = 0;
            int markerPos;

            // Finds the first point of kind 2 and uses the midpoint of its start and end; start
            // 100 and end 200 give 150, which maps to 63 pixels. With no such point, markerPos is
            // -1, and -420 / 1000 truncates to 0, so the marker sits at the start of the bar.
            while (true) {
               if (index >= stats.pointCount) {
                  markerPos = -1;
                  break;
               }

               if (stats.points[index * 3 + 2] == 2) {
                  markerPos = stats.points[index * 3] + (stats.points[index * 3 + 1] - stats.points[index * 3]) / 2;
                  break;
               }

               ++index;
            }

            int markerX = markerPos * 420 / 1000;
            powerBarSprite.drawFrame(target, startX + markerX + 6, startY - 35, 1, 0, 0, 0);
         }

         // seg is reused to hold endPos converted to pixels at the same 0.42 scale; frame 1 is
         // drawn there.
         seg = GameState.players[GameState.controlledTeam()].actionTimer.cursor * 420 / 1000;
         powerBarSprite.drawFrame(target, startX + seg + 6, startY - 35, 1, 0, 0, 0);
      }

   }

   /**
    * Reads back with the same three layouts that drawTrack writes, with x as the bar column and y
    * as the row.
    */
   private static int pixelAt(int x, int y) {
      if (orientation != 0) {
         if (orientation == 1) {
            return pixelBuffer[9 - y + (x * 9 - 1)];
         } else {
            return pixelBuffer[485 - (9 - y + (x * 9 - 1))];
         }
      } else {
         return pixelBuffer[x + y * 54];
      }
   }

   /**
    * Slot 0 to 3 starts from its pair in pointTable. Each slot case may hide the button, change
    * the frame, or switch to slot 3 when game mode 1 with match type 2 finds a player param equal
    * to RenderUtil.selectedIndex. That switch applies to the frame size, the clamping and the
    * target lookup, but not to the base point.
    */
   private static void drawButton(DrawTarget target, int slot) {
      int frame = 0;
      drawPos[0] = pointTable[slot << 1];
      drawPos[1] = pointTable[(slot << 1) + 1];
      switch (slot) {
         case 0:
            if (GameState.players[GameState.controlledTeam()].actionTimer.isActive() || GameState.phase == 17 && GameState.subPhase == 40) {
               return;
            }

            if (GameState.players[GameState.controlledTeam()].target != null) {
               if (RenderUtil.gameMode == 1 && RenderUtil.matchType == 2 && GameState.players[GameState.controlledTeam()].target[9] == RenderUtil.selectedIndex) {
                  slot = 3;
               } else if (GameState.turnSide == GameState.players[GameState.controlledTeam()].target[12]) {
                  frame = 6;
               }
            }
            break;
         case 1:
            if (Ball.possessionState(GameState.turnSide) == 0 || GameState.turnSide != GameState.controlledTeam() || Ball.findReceiver(GameState.players[GameState.turnSide].target) == null && Ball.findReceiver(GameState.activePlayer) == null || GameState.phase == 9 && (GameState.subPhase == 27 || GameState.subPhase == 30 || GameState.subPhase == 28)) {
               return;
            }

            if (RenderUtil.gameMode == 1 && RenderUtil.matchType == 2 && GameState.players[GameState.controlledTeam()].target != null && GameState.players[GameState.controlledTeam()].target[32] == RenderUtil.selectedIndex) {
               slot = 3;
            }

            frame = 3;
            break;
         case 2:
            if (GameState.phase == 6 || GameState.phase == 5) {
               return;
            }

            if (RenderUtil.gameMode == 1 && RenderUtil.matchType == 2 && GameState.players[GameState.controlledTeam()].target != null && GameState.players[GameState.controlledTeam()].target[33] == RenderUtil.selectedIndex) {
               slot = 3;
            }

            frame = 2;
            break;
         case 3:
            if (GameState.players[GameState.controlledTeam()].actionTimer.isActive()) {
               return;
            }

            frame = highlightKind;
      }

      boolean highlighted = false;
      // Everything below, including the drawing itself, runs only when these match and phase
      // states allow it; otherwise nothing is drawn.
      if (GameState.mode != 99 && (GameState.mode != 1 || GameState.period != 4) && (GameState.phase != 1 || GameState.subPhase != 10 && GameState.subPhase != 12 && GameState.subPhase != 13 && GameState.subPhase != 14 && GameState.subPhase != 15 && GameState.subPhase != 8)) {
         int[] entry;
         // The highlight flag is raised only while the focused player is the active one and
         // Ball.possessionState returns 2. A set bit 4 in Ball.ballState[6] hides the button
         // instead.
         if (Ball.possessionState(GameState.turnSide) == 2 && GameState.turnSide == GameState.controlledTeam()) {
            if ((Ball.ballState[6] & 4) != 0) {
               return;
            }

            if (GameState.isLocal(Ball.attackDirection(GameState.turnSide)) && (slot == 1 || slot == 2)) {
               highlighted = true;
            }

            if (GameState.phase != 17) {
               if (GameState.players[GameState.turnSide].pickupTarget != null && GameState.players[GameState.turnSide].pickupTarget == Ball.findReceiver(GameState.players[GameState.turnSide].target) && slot == 1) {
                  highlighted = true;
               }

               if (GameState.players[GameState.turnSide].kickTarget != null && GameState.players[GameState.turnSide].kickTarget == Ball.findPassTarget(GameState.players[GameState.turnSide].target) && slot == 2) {
                  highlighted = true;
               }
            }
         }

         // Blink the highlighted button on alternate frames.
         if (highlighted && (frameCount & 1) != 0) {
            // buttonBlink remembers which of frames 1 and 4 was shown last, so successive odd
            // frames alternate between them; it needs at least four entries.
            if (buttonBlink[slot]) {
               frame = 1;
               buttonBlink[slot] = false;
            } else {
               frame = 4;
               buttonBlink[slot] = true;
            }
         }

         // Slot 1 falls back to the ball-setup target when the player has none and the phase is
         // not 2. It then moves the button onto that target's projected position and picks frame 3
         // when attacking, otherwise 2. If no target entry is found, the button is not drawn.
         if ((slot == 1 || slot == 2 || slot == 3) && GameState.turnSide == GameState.controlledTeam()) {
            if (slot == 3) {
               entry = Ball.players[GameState.controlledTeam()][RenderUtil.selectedIndex];
            } else if (slot == 1) {
               if ((entry = Ball.findReceiver(GameState.players[GameState.controlledTeam()].target)) == null && GameState.phase != 2 && GameState.activePlayer != null && (entry = Ball.findReceiver(GameState.activePlayer)) != null) {
                  frame = GameState.isAttacking(GameState.ballSlot()) ? 3 : 2;
                  computeScreenPos(entry[0], entry[1], entry[2]);
                  drawPos[0] = screenPos[0] - cameraX;
                  drawPos[1] = screenPos[1] - cameraY;
               }
            } else {
               entry = Ball.findPassTarget(GameState.players[GameState.turnSide].target);
            }

            if (entry == null) {
               return;
            }

            // Frame 7 marks a target beyond the current limit on the team's side (below it for
            // team 1, above it for team 0) that is not owned and not the last target; it later
            // selects offsideSprite.
            if ((Ball.attackDirection(GameState.controlledTeam()) == 1 && entry[1] < GameState.limits[GameState.limitIndex()] || Ball.attackDirection(GameState.controlledTeam()) == 0 && entry[1] > GameState.limits[GameState.limitIndex()]) && !GameState.isOwned(entry[12], entry) && GameState.mode != 2 && Ball.lastTarget() != entry && GameState.phase != 5 && GameState.phase != 6 && GameState.phase != 9) {
               frame = 7;
            }
         }

         // Shifts from the anchor point to the sprite's top-left corner.
         drawPos[0] -= 10;
         drawPos[1] -= 43;
         int frameW;
         if (slot == 3) {
            frameW = pointersSprite.getFrameWidth(slot);
         } else {
            frameW = pointersSprite.getFrameWidth(0);
         }

         int frameH;
         if (slot == 3) {
            frameH = pointersSprite.getFrameHeight(slot);
         } else {
            frameH = pointersSprite.getFrameHeight(0);
         }

         // Keep the button on screen and pick the frame pointing towards its target.
         int anchor = 0;
         // Clamping also chooses the sprite frame by edge: the left edge uses 1 and the right edge
         // uses 3, corners use 0 at the top and 2 at the bottom, a clamped top uses 2, a clamped
         // bottom uses 0, and an unclamped button uses 0.
         if (slot != 3) {
            if (drawPos[0] < 0) {
               drawPos[0] = 0;
               if (drawPos[1] < 0) {
                  drawPos[1] = 0;
                  anchor = 0;
               } else if (drawPos[1] > screenHeight - frameW) {
                  drawPos[1] = screenHeight - frameW;
                  anchor = 2;
               } else {
                  anchor = 1;
               }
            } else if (drawPos[0] > screenWidth - frameH) {
               drawPos[0] = screenWidth - frameH - frameH;
               if (drawPos[1] < 0) {
                  drawPos[1] = 0;
                  anchor = 0;
               } else if (drawPos[1] > screenHeight - frameW) {
                  drawPos[1] = screenHeight - frameW;
                  anchor = 2;
               } else {
                  anchor = 3;
               }
            } else if (drawPos[1] < 0) {
               anchor = 2;
               drawPos[1] = 0;
            } else if (drawPos[1] > screenHeight - frameH) {
               anchor = 0;
               drawPos[1] = screenHeight - frameH - frameH;
            }
         } else {
            // Slot 3 always uses frame 5, and it is raised by that frame's height just before
            // drawing.
            anchor = 5;
            if (drawPos[0] < 0) {
               drawPos[0] = -5;
            } else if (drawPos[0] > screenWidth - 5) {
               drawPos[0] = screenWidth - frameW - 5;
            }

            if (drawPos[1] < 0) {
               drawPos[1] = 0;
            } else if (drawPos[1] > screenHeight + frameH) {
               drawPos[1] = screenHeight - frameH;
            }
         }

         // The target is looked up again from the active player. A missing target hides the button
         // unless the phase is 9, controlMode is 1 and a ball slot exists.
         switch (slot) {
            case 0:
               entry = GameState.players[GameState.controlledTeam()].target;
               break;
            case 1:
               entry = Ball.findReceiver(GameState.players[GameState.controlledTeam()].target);
               break;
            case 2:
               entry = Ball.findPassTarget(GameState.players[GameState.controlledTeam()].target);
               break;
            case 3:
               entry = Ball.players[GameState.controlledTeam()][RenderUtil.selectedIndex];
               break;
            default:
               entry = null;
         }

         if (entry == null) {
            if (GameState.phase != 9) {
               return;
            }

            if (GameState.controlMode != 1) {
               return;
            }

            if (GameState.ballSlot() == null) {
               return;
            }
         }

         if (frame == 7) {
            offsideSprite.drawFrame(target, drawPos[0], drawPos[1], 0, 0, 0, 0);
         } else {
            if (anchor == 5) {
               drawPos[1] -= pointersSprite.getFrameHeight(5);
            }

            // anchor is passed as the sprite frame and frame as the next argument.
            pointersSprite.drawFrame(target, drawPos[0], drawPos[1], anchor, frame, 0, 0);
         }

      }
   }

    // loadStageAssets loads /gloves.png and /bap_glow_no_alpha.spr into these; the shootout shadows
    // have their own slots (keeperShadowSprite, shooterShadowSprite).
    private static Sprite glovesSprite;
    private static Sprite bapGlowSprite;
    // Goal zone the penalty challenge rings in its close-up: 0/1 top/bottom left, 2/3 top/bottom
    // right, 4 centre.
    public static int highlightSpot;
    // Nonzero while GameRenderer's landscape branch should show its message over a match or its
    // loading.
    public static int splitEnabled;

    // The penalty taker whose kit the close-up's shooter sprite carries.
    private static int[] penaltyTaker;

    /**
     * The close-up draws shooter and keeper sprites recoloured for the two players, so drawScene
     * has them rebuilt whenever the penalty view shows a new taker (GameState.activePlayer of the
     * side GameState.turnSide), against the other side's keeper.
     */
    private static void preparePenaltyView() {
        if (!GameState.isPenaltyView()) {
            penaltyTaker = null;
        } else if (GameState.activePlayer != penaltyTaker) {
            penaltyTaker = GameState.activePlayer;
            loadPlayerSprites(GameState.turnSide, penaltyTaker, Ball.players[GameState.turnSide ^ 1][0]);
        }
    }

    /**
     * drawTrack paints only the columns the current bar segments cover, so a new shoot bar starts
     * from a fully transparent 54 by 9 pixel strip.
     */
    private static void initShootBar() {
        for (int i = 0; i < pixelBuffer.length; i++) {
            pixelBuffer[i] = 0;
        }
    }

    /**
     * Fills the 64 by 64 fade tile with fadeAlpha as alpha over black, so the match opens dark
     * and updateFade lightens it step by step; fadeEnd 1 records that the fade sits at 255.
     */
    private static void initOverlay() {
        for (int i = 0; i < colorLut.length; i++) {
            colorLut[i] = fadeAlpha << 24;
        }
        fadeEnd = fadeAlpha == 255 ? 1 : 0;
    }

    /**
     * Every kit palette of this group is built from teamKitColors rows 0 and 1. A row nobody set
     * (all zero, which would draw the team black) takes the team's two colours from
     * RenderUtil.kitColors: the first in slots 0, 3 and 4, the second in slots 1 and 2.
     */
    private static void initPlayerGraphics() {
        for (int team = 0; team < 2; team++) {
            int[] kit = teamKitColors[team];
            if ((kit[0] | kit[1] | kit[2] | kit[3] | kit[4]) == 0) {
                int first = RenderUtil.kitColors[team << 1];
                int second = RenderUtil.kitColors[(team << 1) + 1];
                kit[0] = first;
                kit[1] = second;
                kit[2] = second;
                kit[3] = first;
                kit[4] = first;
            }
        }
    }

    /**
     * shadow.png is read as plain ARGB pixels; the close-up lays it over the crowd as a shadow,
     * so each pixel keeps only black at half its own opacity.
     */
    private static void initPitchShadows() {
        for (int i = 0; i < shadowPixels.length; i++) {
            shadowPixels[i] = (shadowPixels[i] >>> 25) << 24;
        }
    }

    /**
     * Starts the match with the recorder running and playback off; clear also wipes what an
     * earlier match left in the buffer.
     */
    private static void initReplay(boolean clear) {
        if (clear) {
            clear();
        }
        dirtyFlag = false;
        resetFlags();
    }

    /**
     * Last load step. Builds what needs the colours and sprites of the earlier groups (the band
     * gradient, the bench and crowd figures, the formation sprites and the shoot-out target),
     * sets the timings of the sliding GOAL letters and puts the camera on the centre spot.
     */
    private static void resetView() {
        buildCrowdPalette();
        loadCrowdAssets();
        loadFormations();
        // The aim target of the shoot-out uses the pass marker: frame 0 the mark, frame 1 its
        // shadow.
        targetSprite = passMarkersSprite;
        // Until startSample sends the referee in with a card, element 75 stands far off the pitch
        // on a one-frame sequence that has already finished.
        refereeX = -32000;
        refereeY = -32000;
        effectFrames = new int[]{0};
        sampleLength = 1;
        effectIndex = 0;
        spawnDone = true;
        // The letters slide in over 12 frames, hold for 96 and slide out over 12; half as many
        // frames at 12 fps.
        scrollInTicks = 12;
        scrollHoldTicks = 96;
        scrollDivisor = 12;
        if (GameMain.frameRate == 12) {
            scrollInTicks /= 2;
            scrollHoldTicks /= 2;
            scrollDivisor /= 2;
        }
        scrollOffset = 0;
        // Mode 2 has already centred the camera on its aim point.
        if (GameState.mode != 2) {
            computeScreenPos(Ball.CX, Ball.CY, 0);
            cameraX = screenPos[0] - (screenWidth >> 1);
            cameraY = screenPos[1] - (screenHeight >> 1);
        }
    }

    /**
     * While the user's side moves its goalkeeper (player 0), the gloves icon sits at the left
     * edge, glovesY down.
     */
    private static void drawControlOverlay(DrawTarget target) {
        if (GameState.activePlayer != null && GameState.activePlayer == Ball.players[GameState.controlledTeam()][0]) {
            target.setClip(0, 0, 240, 320);
            glovesSprite.drawFrame(target, 4, glovesY, 0, 0, 20, 0);
        }
    }

    /**
     * Behind the penalty close-up: the 36 gradient bands of 4 pixels from the top, then the last
     * band's colour down to the bottom of the screen.
     */
    private static void drawBackground(DrawTarget target) {
        target.setClip(0, 0, 240, 320);
        for (int band = 0; band < 36; band++) {
            target.setColor(gradientColors[band]);
            Sprite.fillRectRotated(target, 0, band << 2, screenWidth, 4);
        }
        Sprite.fillRectRotated(target, 0, 144, screenWidth, screenHeight - 144);
    }

    /**
     * The end-of-shoot-out props, drawn only once setResultsShown has loaded them: behind the aim
     * target (front false) the podium with the trophy on it, in front the winners' board across
     * the top.
     */
    private static void drawPodium(DrawTarget target, boolean front) {
        if (podiumSprite == null) {
            return;
        }
        int centreX = screenWidth >> 1;
        if (!front) {
            int podiumY = screenHeight - podiumSprite.getFrameHeight(0) - 16;
            podiumSprite.drawFrame(target, centreX - (podiumSprite.getFrameWidth(0) >> 1), podiumY, 0, 0, 20, 0);
            trophySprite.drawFrame(target, centreX - (trophySprite.getFrameWidth(0) >> 1), podiumY - trophySprite.getFrameHeight(0), 0, 0, 20, 0);
        } else {
            winnersBoardSprite.drawFrame(target, centreX - (winnersBoardSprite.getFrameWidth(0) >> 1), 4, 0, 0, 20, 0);
        }
    }
}
