/*
 * Gathers a large set of shared values (integers, flags, arrays, and sprite, cache and text-holder
 * references) as static fields on one class that has no methods. Because every field is static,
 * there is a single copy, and a change made through one reference is seen by every reader. Fields
 * without an initializer start at Java's defaults of 0, false or null, so each reference type here
 * stays null until something assigns it. Initializers run once, top to bottom, when the class is
 * first loaded. An initializer that reads another field therefore sees that field's value at that
 * moment, not any later one.
 */
package unnamed;

/**
 * Marked final and holding only static members, so it cannot be subclassed and carries no
 * per-instance state; everything is reached through the class name.
 */
public final class Config {
    private static int viewHeight;
    /**
     * Public and static, so any code can read or change it; it starts at 0 because it has no
     * initializer.
     */
    public static int frameCount;
    public static boolean debugMode;
    /**
     * These projection and camera numbers are ordinary mutable ints, not constants, so they can be
     * reassigned at run time; only scaledCameraHeight below is derived from one of them, and only
     * once.
     */
    private static int projScaleX = 2150;
    private static int projScaleY = 767;
    private static int projDivisorX = 61610;
    private static int pitchScale = -3780;
    private static int horizonBase = 329472;
    private static int cameraHeight = 99840;
    private static int offsetX = 147;
    private static int offsetY = 16;
    private static int depthScale = 129;
    private static int depthDivisor = 286305;
    /**
     * Computed in float arithmetic once at class load: 99840 / 24622 ≈ 4.0549, and 4.0549 × 256 ≈
     * 1038.06, which the int cast truncates to 1038. Later writes to cameraHeight do not change
     * this field, which holds 1038 until it is assigned directly.
     */
    private static int scaledCameraHeight = (int) ((float) cameraHeight / 24622.0F * 256.0F);
    private static int slideOffset = 0;
    private static int secondaryOffset = 0;
    public static int cameraX;
    public static int cameraY3;
    private static Cache crowdSheet;
    private static DrawTarget canvas;
    private static int clipMinX;
    private static int clipMinY;
    private static Cache auxTable;
    private static short[] pitchPalette;
    private static int crowdWidth;
    private static int baseOffset;
    private static Sprite grassSprite;
    private static byte[] kitPattern;
    private static int horizonY;
    private static int[] crowdColors;
    private static int[] colorTable;
    private static int cameraY;
    public static int mode = 0;
    public static boolean paused = false;
    private static int pendingFrames;
    private static int centerLine;
    private static short[] shortBuffer;
    private static byte[] byteBuffer;
    private static byte[] secondaryByteBuffer;
    public static boolean isWide;
    private static int tileCount;
    private static boolean[] flagArray;
    private static Cache bounceSpot;
    private static Cache ballImage;
    private static int adSlot;
    private static int prevY;
    private static int prevDir = 0;
    private static int[] mudTable;
    private static int mudWidth;
    private static int arcAngle;
    private static int[] boardData;
    private static Sprite boardSprite;
    private static int[] skidmarkData;
    private static int skidmarkOriginX;
    private static int trackIndex;
    private static int skidmarkLayer;
    private static Sprite skidmarkSprite;
    private static int[] adData;
    private static int[] adOffsets;
    private static int[] adKinds;
    private static boolean[] adFlags;
    private static Sprite crowdSprite;
    private static int[][] crowdEntries;
    private static int crowdWidthA;
    private static int crowdWidthB;
    private static Sprite[] crowdFrames;
    private static int[] bannerData;
    private static Sprite bannerSprite;
    private static Sprite benchSprite;
    private static Sprite dugoutSprite;
    private static Sprite substituteSprites;
    private static Sprite substituteColourSprites;
    private static Sprite opponentManagerSprites;
    /**
     * Runs while baseOffset, declared earlier without an initializer, still holds 0, so this
     * starts at 637 − 176 = 461. Any later change to baseOffset does not flow into it.
     */
    private static int bannerLimitY = -baseOffset + 637 - 176;
    private static int[] adRowOffsets;
    private static int maxCrowdWidth;
    private static int maxCrowdHeight;
    public static int difficulty;
    public static int screenWidth;
    public static int screenHeight;
    private static Sprite[] pitchLineSprites;
    private static int[] pitchLineData;
    private static Sprite cornerFlagSprite;
    private static int cornerFlagW;
    private static int cornerFlagH;
    private static Sprite cornerFlagShadow;
    private static int[][] cornerFlagPositions;
    private static Sprite conesSprite;
    private static int conesW;
    private static int conesH;
    private static int[] conesData;
    private static Sprite boomSprite;
    private static int boomW;
    private static int boomH;
    private static int[][] boomPositions;
    private static int[] boomLayer;
    private static Sprite adboardsSprite;
    private static Sprite adBoardsSprite;
    private static Sprite adBoardsShadow;
    private static int adBoardsW;
    private static int adRowSpacing;
    private static int blinkTimer;
    private static int blinkFrame;
    private static int lastFrame;
    private static int lastState;
    private static Sprite scoreboardSprite;
    private static Sprite clockSprite;
    private static Sprite digitSprite;
    private static Sprite flagSprite;
    private static Sprite logoSprite;
    private static Sprite stripeSprite;
    private static int[] ad17Data;
    private static Sprite shadowSprite;
    private static Sprite buffSprite;
    private static Sprite glowSprite;
    private static int[] shadowPixels;
    private static int[] buffPixels;
    private static int[] glowPixels;
    private static int shadowHeight;
    private static int shadowWidth;
    private static int[] buffData;
    private static int buffWidth;
    private static int buffHeight;
    private static int[] glowData;
    private static int glowW;
    private static int glowH;
    private static Sprite cornerSprite;
    /**
     * Four {x, y} pairs built from every combination of two x values (10949, 13673) and two y
     * values (0, 32015). Entries 0 and 1 share y 0, entries 2 and 3 share y 32015, and entries 0/2
     * and 1/3 share an x.
     */
    private static int[][] cornerOffsets = new int[][]{{10949, 0}, {13673, 0}, {10949, 32015}, {13673, 32015}};
    private static Sprite aimSprite;
    private static Sprite netSprite;
    private static int markerOffsetX;
    private static int markerOffsetY;
    private static int[] ad21Data;
    private static Sprite arrowSprite;
    private static int flashTimer;
    private static int[] frameTable;
    private static boolean flashing;
    private static int pixelsPerMeter;
    private static int minCamX;
    private static int maxCamX;
    private static int detailLevel;
    private static int currentSpeed;
    private static int lastState2;
    private static boolean isDone;
    private static int moveStartX;
    private static int moveStartY;
    private static int moveDeltaX;
    private static int moveDeltaY;
    private static int moveStep;
    private static int moveSteps;
    private static int moveLastState;
    private static int moveSpeed;
    public static int actionState;
    private static int[] targetPosition;
    private static int aimX;
    private static int aimY;
    private static boolean clampTarget;
    private static boolean isCentred;
    public static boolean snapToTarget;
    private static int lastDrawX;
    private static int lastDrawY;
    private static int actionCooldown;
    private static int hitRadius;
    private static int[] animationTable;
    /**
     * Allocated at load, so slots [0] and [1] can be written without a null check; the reference
     * is public and not final, so it can also be replaced wholesale.
     */
    public static int[] screenPos = new int[2];
    public static int gameMode;
    private static int[] counterTableB;
    private static int[] counterTableC;
    private static int[] counterTableD;
    private static int[] crowdRows;
    private static int[] particleSpeedY;
    private static int[][] palette;
    private static int baseX;
    private static int pendingCount;
    private static Sprite particleSprite;
    /**
     * Allocated once with a fixed length of 486 zero-filled ints; any index outside 0 to 485
     * throws ArrayIndexOutOfBoundsException.
     */
    private static int[] pixelBuffer = new int[486];
    private static Sprite pointSprite;
    private static short[] pointTable;
    private static boolean[] pitchFlags;
    private static int defaultAnim;
    private static Sprite animSprite;
    /**
     * A private two-slot array allocated at load, separate from screenPos, so writing one never
     * changes the other.
     */
    private static int[] drawPos = new int[2];
    private static Sprite bannerOverlay;
    private static int[] bannerPixels;
    /**
     * These Holder fields have no initializer and start null, unlike bonusText and goalMessage
     * further down, which get a Holder object at load.
     */
    public static Holder clockText;
    private static Holder digitText;
    private static Holder labelText;
    private static Holder infoText;
    private static Holder countText;
    private static Sprite hudBackground;
    private static Sprite hudFrame;
    private static Sprite hudIcon;
    private static Sprite hudBar;
    private static Sprite hudArrow;
    private static Sprite hudBall;
    private static Sprite hudGlove;
    private static Sprite hudStar;
    private static Sprite hudDigits;
    public static int cellSize = 12;
    public static boolean flagEnabled = true;
    private static int iconX;
    private static int[] lastLevelData;
    private static Sprite levelIcon;
    private static int hudTopY;
    private static int lowerRowY;
    private static int hudSecondY;
    private static int hudFirstX;
    private static int hudSecondX;
    private static boolean quitRequested = false;
    private static int goalLetterCount;
    private static String goalLetters;
    private static String goalLetterFiles;
    private static Sprite[] goalLetterSprites;
    private static int[][] goalLetterOffsets;
    private static int[] frameWidths;
    private static int[] frameYOffsets;
    private static int phase;
    private static int phaseTimer;
    public static int scrollDivisor;
    public static int scrollSpeedA;
    public static int scrollSpeedB;
    private static int centerX;
    private static int phaseAccum;
    private static int phaseStep;
    private static Sprite[] formationSprites;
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
    private static short[] recordBuffer;
    private static int recordPos;
    private static boolean grounded;
    private static int segment;
    private static int delayCounter;
    private static int segEnd;
    private static short[] activeSegment;
    private static int indexCursor;
    private static int loopStart;
    private static int segStart;
    private static int lastFlag;
    private static int lastShift;
    private static int repeatCount;
    private static int lastFlags;
    private static boolean atStart;
    private static int speed;
    private static int offsetQ;
    /**
     * These public replay flags all start false by default and can be set from any code, since
     * nothing here guards them.
     */
    public static boolean replayRequested;
    public static boolean advanceRequested;
    public static boolean replayLooping;
    public static boolean replayVisible;
    private static Sprite replayIcon;
    private static Sprite replayFrame;
    private static boolean replayStarted;
    private static boolean advancing;
    private static int[] replayStarts;
    private static int[] replayLengths;
    private static short[][] replayFrames;
    private static int segIndex;
    public static int segCount;
    /**
     * final fixes only the array reference; the byte values inside can still be overwritten. Java
     * bytes are signed, so the negative literals are stored exactly as written, within −128 to
     * 127.
     */
    private static final byte[] expansionTable = new byte[]{0, 0, 0, 43, 57, 50, 58, 104, 34, 40, 87, -96, 57, 107, -74, 79, -127, 92, -80, 0, 0, -52, 28, 27, -106, 88, 15, -40, -37, -46, -15, -14, -11, -86, -58, 120};
    private static Sprite[] keeperSprites;
    private static Sprite[][] keeperFrames;
    private static Sprite[] keeperShadows;
    public static int keeperWidth;
    public static int keeperHeight;
    private static byte[][] frameInfo;
    public static short[][][] frameSprites;
    private static short[][] faceIndices;
    private static Sprite faceSprite;
    private static Sprite ballSprite;
    /**
     * Four int values written as decimals. paletteB below repeats the first three, in the same
     * order, as its entries 4, 5 and 6.
     */
    private static int[] jerseyColors = new int[]{16766881, 9002575, 12884600, 10859450};
    private static int[] paletteB = new int[]{15061603, 7820353, 3158064, 12679976, 16766881, 9002575, 12884600};
    /**
     * Allocated as 3 rows of 5 zeros. Each row is a separate inner array, so a row can be replaced
     * as a whole or filled in place, and the outer array is public, so any code can do either.
     */
    public static int[][] kitColorTable = new int[3][5];
    public static int fadePhase;
    private static int fadeMargin = 60;
    /**
     * A compile-time constant, so Java inlines 30 into code that reads it and the value cannot
     * vary at run time.
     */
    private static final int dotsX = 30;
    private static int[] dotsPixels;
    private static int dotsWidth;
    private static int dotsHeight;
    private static Cache[] boxIcons;
    private static int fadeBase;
    private static int fadeLevel;
    private static int charWidth;
    private static int charsPerLine;
    private static int fadeValue;
    private static int popupTop;
    private static int iconProgress;
    private static int iconTarget;
    public static int pulseRate;
    private static Holder pulseText;
    private static int menuChoice;
    private static int messageFlag;
    private static int[] menuData;
    private static int selectedId;
    private static int selectedSub;
    private static boolean highlight;
    private static int pendingIndex;
    private static int randomChoice = 0;
    /**
     * Created at load alongside bonusPending set to false, so this holder is never null at start
     * and needs no allocation before first use.
     */
    public static Holder bonusText = new Holder("");
    public static boolean bonusPending = false;
    private static int baseCommand;
    private static boolean effectActive;
    private static int chosenCommand;
    private static int commandCode;
    private static int effectTimer;
    private static int currentAction;
    public static int fontSize;
    public static int[] spawnTable;
    private static int shakeTicks;
    private static int shakeAmount;
    public static int spawnCount;
    private static boolean autoMode;
    private static boolean inputEnabled = true;
    private static Sprite cursorSprite;
    public static int frameIndex;
    /**
     * Each entry equals its own index, 0 through 11, so a lookup at i in range returns i. An index
     * outside 0 to 11 throws rather than wrapping around.
     */
    private static final int[] indexRamp = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    private static int animTick;
    private static int[] frameDelays;
    public static int lastTarget;
    private static int messageId;
    private static int messageArg;
    public static int managerW;
    private static int[][] elementPositions;
    private static int[][] elementIndexMap;
    private static int visibleCount;
    private static byte[] elementBytes;
    private static int layerSlotCount;
    private static int[] elementDepths;
    private static boolean[][] drawnFlags;
    private static int hiddenMarker = -99999;
    private static int lastDrawX2 = 0;
    private static int lastDrawY2 = 0;
    private static int glovesY;
    private static Sprite glovesSprite;
    private static Sprite glovesShadow;
    /**
     * Two separate zero-filled nine-slot arrays allocated at load, so neither is null initially
     * and the two never share storage.
     */
    private static int[] pathA = new int[9];
    private static int[] pathB = new int[9];
    private static int cycleCounter = 0;
    public static int targetTileX;
    public static int targetTileY;
    public static int cursorX;
    public static int cursorY;
    public static int focusX;
    public static int focusY;
    private static Holder focusText;
    private static String[] stateNames;
    private static int fadeLevel2;
    private static int[] xOffsets;
    public static int bonusCounter;
    private static boolean fadeIn;
    private static int[] pitchsideShadPixels;
    private static int pitchsideShadW;
    private static int pitchsideShadH;
    private static int[] crowdPalette;
    private static int[] crowdPixelData;
    private static int spawnFlag;
    public static int horizon;
    protected static int[] pitchDeltaX;
    protected static int[] pitchDeltaY;
    private static int[] effectFrames;
    private static int effectIndex;
    private static int sampleLength;
    private static int sampleStart;
    private static Sprite effectSprite;
    private static Sprite effectShadow;
    private static int cameraX2;
    private static int cameraY2;
    public static boolean spawnDone;
    private static Sprite pitchSprite;
    private static Sprite goalSprite;
    private static Sprite goalShadow;
    private static Sprite postSprite;
    private static Sprite adBoardSprite2;
    private static Sprite hoardingSprite;
    private static Sprite shooterSprite;
    private static Sprite shooterShadow;
    public static int shooterYOffset;
    private static Cache bannerCache;
    private static DrawTarget bannerTarget;
    private static int bannerY;
    private static Holder goalMessage = new Holder("");
    /**
     * Eleven values stored in repeated pairs except the last one. Indexes 0–1, 2–3, 4–5, 6–7 and
     * 8–9 each hold one value twice, and index 10 stands alone. An index stepped by one from 0
     * therefore shows each of the first five values for two steps before reaching the final one.
     */
    private static int[] flashColors = new int[]{16711680, 16711680, 16738304, 16738304, 16738419, 16738419, 16759923, 16759923, 12517230, 12517230, 16755772};
    private static int sparkleAngle = 0;
    private static int sparkleAngleB = 0;
    private static int crowdIndex = 0;
    private static Sprite sparkleSprite;
    private static Sprite sparkleSpriteSmall;
    private static Sprite crowdFlashSprite;
    private static Sprite aimMarker;
    private static Sprite kickSprite;
    private static Sprite kickShadow;
    /**
     * Has the same five-entry length as animFrames, so one index from 0 to 4 is valid in both. The
     * durations sum to 4 + 4 + 16 + 4 + 4 = 32, and the middle entry is four times any other.
     */
    private static final int[] stageDurations = new int[]{4, 4, 16, 4, 4};
    /**
     * Values rise 0, 1, 2 and fall back 1, 0, so the sequence is symmetric and ends on the value
     * it starts with.
     */
    private static final int[] animFrames = new int[]{0, 1, 2, 1, 0};
    private static int animIndex = 0;
    private static int pauseTimer = 0;
    /**
     * Entry i holds 2 × i for i from 0 to 11; for example, evenOffsets[5] is 10. Its length, 12,
     * matches indexRamp, so the same index range works for both.
     */
    private static final int[] evenOffsets = new int[]{0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22};
    private static boolean kickDone = false;
    private static int currentSide;
    /**
     * Fixed at 8 permanently. hudTopY, declared earlier without an initializer, is still 0 when
     * this final initializer runs, and later writes to hudTopY never reach this field.
     */
    private static final int markerBaseY = hudTopY + 8;
    /**
     * None of these channel arrays has an initializer, and this class allocates none of them, so
     * each stays null until assigned. Indexing one before then throws NullPointerException.
     */
    private static boolean[] channelActive;
    private static int[] channelDeltaA;
    private static int[] channelDeltaB;
    private static int[] channelValueA;
    private static int[] channelValueB;
    private static int[] channelLengths;
    private static int[] channelTicks;
    private static int[] channelPhase;
    private static int[] channelStep;
    private static int[] channelIncrements;
}
