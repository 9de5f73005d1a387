/*
 * Keeps static references to loaded sprites, caches, draw targets, text holders and lookup arrays,
 * and offers one routine, releaseResources, that nulls them so the garbage collector can reclaim
 * them. Most references are dropped unconditionally. Some survive depending on shared state read
 * elsewhere: GameState.inMatch, GameState.screenId, GameState.overlayShown, Platform.shuttingDown
 * and Platform.restarting, and this class's own mode. Every clear runs inside one try block, so
 * the first exception stops the sequence, leaves the remaining fields still set, and sets
 * Engine.transition to 1.
 */
package unnamed;

public final class Config {
    // Drops references to loaded graphics and tables so they can be collected.
    public static void releaseResources() {
        try {
            // colorLut is kept while a match is in progress and released only when
            // GameState.inMatch is false.
            if (!GameState.inMatch) {
                colorLut = null;
            }
            canvas = null;
            crowdSheet = null;
            auxTable = null;
            pitchPalette = null;
            grassSprite = null;
            shortBuffer = null;
            byteBuffer = null;
            secondByteBuffer = null;
            flagArray = null;
            crowdOffsets = null;
            crowdPixelData = null;
            lineColors = null;
            colorOffsets = null;
            playerFrames = null;
            keeperFrames = null;
            shadowSprite = null;
            refereeSprite = null;
            skySprite = null;
            cloudSprite = null;
            pitchDeltaX = null;
            pitchDeltaY = null;
            elementPositions = null;
            elementIndexMap = null;
            elementBytes = null;
            elementDepths = null;
            drawnFlags = null;
            cornerFlagSprite = null;
            cornerFlagShadow = null;
            cornerFlagPositions = null;
            boomShadow = null;
            boomPositions = null;
            boomSprite = null;
            pitchLines = null;
            stadiumSprite = null;
            stadiumOffsets = null;
            // On screen 4, boardLayout and boardData keep their references. On every other
            // screenId both are dropped.
            if (GameState.screenId != 4) {
                boardLayout = null;
                boardData = null;
            }
            scoreBackground = null;
            scoreFrame = null;
            timerSprite = null;
            pointTable = null;
            formationIcons = null;
            formationCells = null;
            clockText = null;
            digitText = null;
            scoreText = null;
            timeText = null;
            countText = null;
            trophySprite = null;
            goalBanner = null;
            goalGlow = null;
            confettiSprite = null;
            ribbonSprite = null;
            letterSprite = null;
            letterShadow = null;
            flashSprite = null;
            sparkSprite = null;
            starSprite = null;
            goalLetters = null;
            goalLetterFiles = null;
            letterOffsets = null;
            dotsSprite = null;
            dotsPixels = null;
            boxIcons = null;
            boxText = null;
            boxPositions = null;
            ballImage = null;
            bounceSpot = null;
            ballFrames = null;
            crowdSprite = null;
            crowdEntries = null;
            adPanelSprite = null;
            adOffsets = null;
            adKinds = null;
            adData = null;
            adFlags = null;
            crowdFrames = null;
            bannerData = null;
            adboardsSprite = null;
            adBoardsSprite = null;
            goalSprite = null;
            netSprite = null;
            postSprite = null;
            // The next three guards all test mode != 1. With mode 1 the replay, pause and
            // advertising sprites plus ad17Data survive a release. With the default mode 0 or any
            // other value they are cleared.
            if (mode != 1) {
                replaySprite = null;
            }
            if (mode != 1) {
                pauseSprite = null;
            }
            if (mode != 1) {
                leftAdSprite = null;
                rightAdSprite = null;
                centerAdSprite = null;
                wideAdSprite = null;
                ad17Data = null;
            }
            lineStartX = null;
            lineStartY = null;
            lineEndX = null;
            lineEndY = null;
            scoreboardSprite = null;
            bannerSprite = null;
            // backdropSprite is released only when mode is exactly 0, so mode 1 and any other
            // value keep it.
            if (mode == 0) {
                backdropSprite = null;
            }
            adRowSprite = null;
            adRowOffsets = null;
            // clearSprites runs between the plain nulling steps. If it throws, the catch below
            // takes over and every field cleared after this line stays referenced.
            clearSprites();
            highlightSprite = null;
            if (!GameState.inMatch) {
                arrowSprite = null;
                cursorSprite = null;
            }
            if (GameState.screenId != 4) {
                wallSprite = null;
                wallShadow = null;
                keeperGlove = null;
            }
            pointerSprite = null;
            // Only the elements are cleared, and the slotSprites array object itself is kept. The
            // loop writes indexes 0 to 17, so an array shorter than 18 throws out of bounds into
            // the catch, and every later field stays set.
            if (slotSprites != null) {
                for (int i = 0; i < 18; i++) {
                    slotSprites[i] = null;
                }
            }
            aimMarker = null;
            aimLine = null;
            aimDot = null;
            channelActive = null;
            channelDeltaA = null;
            channelDeltaB = null;
            channelValueA = null;
            channelValueB = null;
            channelLengths = null;
            channelTicks = null;
            channelPhase = null;
            channelStep = null;
            channelIncrements = null;
            powerFillSprite = null;
            powerBarSprite = null;
            adBoardSprite2 = null;
            spinSprite = null;
            curveSprite = null;
            targetSprite = null;
            effectCache = null;
            // The wind arrow and wind sprite stay loaded while GameState.overlayShown is true.
            if (!GameState.overlayShown) {
                windArrow = null;
                windSprite = null;
            }
            bannerPixels = null;
            overlayTarget = null;
            // menuText and stateNames are dropped only when the platform reports shutting down or
            // restarting, so they persist across ordinary releases.
            if (Platform.shuttingDown || Platform.restarting) {
                menuText = null;
                stateNames = null;
            }
        } catch (Exception e) {
            Engine.transition = 1;
        }
    }

    /**
     * frameCount is public and is never touched by releaseResources.
     */
    public static int frameCount;
    private static Cache crowdSheet;
    private static DrawTarget canvas;
    private static Cache auxTable;
    private static short[] pitchPalette;
    private static Sprite grassSprite;
    /**
     * Starts at 0, which releases the backdrop along with everything else. Setting it to 1 retains
     * the replay, pause, ad sprites and ad17Data but still releases the backdrop.
     */
    public static int mode = 0;
    private static short[] shortBuffer;
    private static byte[] byteBuffer;
    private static byte[] secondByteBuffer;
    private static boolean[] flagArray;
    private static Cache bounceSpot;
    private static Cache ballImage;
    private static int[] boardLayout;
    /**
     * arcAngle is a plain int and is not reset by releaseResources.
     */
    private static int arcAngle;
    private static int[] boardData;
    private static Sprite stadiumSprite;
    private static int[] stadiumOffsets;
    private static Sprite adPanelSprite;
    private static int[] adData;
    private static int[] adOffsets;
    private static int[] adKinds;
    private static boolean[] adFlags;
    private static Sprite crowdSprite;
    /**
     * crowdEntries is nulled as a whole outer array, which drops every inner row with it.
     */
    private static int[][] crowdEntries;
    private static Sprite[] crowdFrames;
    private static int[] bannerData;
    private static Sprite bannerSprite;
    private static Sprite backdropSprite;
    private static Sprite adRowSprite;
    private static int[] adRowOffsets;
    private static Sprite[] slotSprites;
    private static Sprite cornerFlagSprite;
    private static Sprite cornerFlagShadow;
    private static int[][] cornerFlagPositions;
    private static Sprite boomSprite;
    private static Sprite boomShadow;
    private static int[][] boomPositions;
    /**
     * boomLayer is not among the references releaseResources clears, so it outlives a release.
     */
    private static int[] boomLayer;
    private static Sprite adboardsSprite;
    private static Sprite adBoardsSprite;
    private static Sprite goalSprite;
    private static Sprite netSprite;
    private static Sprite postSprite;
    private static Sprite leftAdSprite;
    private static Sprite rightAdSprite;
    private static Sprite centerAdSprite;
    private static Sprite wideAdSprite;
    private static int[] ad17Data;
    private static Sprite replaySprite;

    private static Sprite pauseSprite;
    private static Sprite pitchLines;
    private static int[] lineStartX;
    private static int[] lineStartY;
    private static int[] lineEndX;
    private static int[] lineEndY;
    private static int[] lineColors;
    private static Sprite scoreboardSprite;
    private static Sprite scoreBackground;
    private static Sprite scoreFrame;
    private static short[] pointTable;
    private static Sprite timerSprite;
    private static Sprite dotsSprite;
    private static int[] bannerPixels;
    /**
     * clockText is public, unlike the other text holders, yet it is still nulled on every release.
     */
    public static Holder clockText;
    private static Holder digitText;
    private static Holder scoreText;

    private static Holder timeText;
    private static Holder countText;
    private static Sprite goalBanner;
    private static Sprite goalGlow;
    private static Sprite letterSprite;
    private static Sprite letterShadow;
    private static Sprite flashSprite;
    private static Sprite sparkSprite;
    private static Sprite starSprite;
    private static Sprite confettiSprite;
    private static Sprite ribbonSprite;
    private static Sprite trophySprite;
    private static String goalLetters;
    private static String goalLetterFiles;
    private static int[][] letterOffsets;
    private static Sprite[] formationIcons;
    private static int[][][] formationCells;
    private static Sprite arrowSprite;
    private static Sprite cursorSprite;
    private static Sprite[] ballFrames;

    /**
     * playerFrames is a two-level sprite array that is dropped in one assignment, releasing every
     * inner frame set.
     */
    private static Sprite[][] playerFrames;
    private static Sprite[] keeperFrames;
    private static Sprite shadowSprite;
    private static int[] dotsPixels;
    private static Cache[] boxIcons;
    private static Holder boxText;
    private static int[] boxPositions;
    private static Sprite refereeSprite;
    private static int[][] elementPositions;
    private static int[][] elementIndexMap;
    private static byte[] elementBytes;
    private static int[] elementDepths;
    private static boolean[][] drawnFlags;
    private static Sprite pointerSprite;
    private static Sprite highlightSprite;
    private static Holder menuText;
    private static String[] stateNames;
    private static int[] colorLut;
    private static int[] colorOffsets;

    private static int[] crowdOffsets;
    private static int[] crowdPixelData;
    /**
     * pitchDeltaX and pitchDeltaY are protected rather than private, and both are nulled on every
     * release.
     */
    protected static int[] pitchDeltaX;
    protected static int[] pitchDeltaY;

    private static Sprite skySprite;
    private static Sprite cloudSprite;
    private static Sprite powerBarSprite;
    private static Sprite powerFillSprite;
    private static Sprite windSprite;
    private static Sprite windArrow;
    private static Sprite adBoardSprite2;

    private static Sprite spinSprite;
    private static Sprite curveSprite;
    private static Sprite targetSprite;
    /**
     * effectCache is cleared on every release.
     */
    private static Cache effectCache;
    /**
     * overlayTarget is cleared on every release, independent of whether the overlay is shown.
     */
    private static DrawTarget overlayTarget;
    private static Sprite wallSprite;
    private static Sprite wallShadow;
    private static Sprite keeperGlove;
    private static Sprite aimMarker;
    private static Sprite aimLine;
    private static Sprite aimDot;
    /**
     * The channel arrays from channelActive to channelIncrements are nulled together on every
     * release.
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
