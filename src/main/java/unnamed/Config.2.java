/*
 * Loads one stage's graphics, palettes and lookup tables into static fields, one group for each
 * call of loadStageAssets with an index from 0 to 6. Every call first sets the screen size from
 * difficulty. A guarded first switch then loads HUD and score assets for indices 0 to 2, and a
 * second switch does the main loading for all seven groups. Results stay in static fields between
 * calls, so later groups build on values such as screenWidth, gameMode, mode and teamKitColors.
 * These must already be set before the call. A failure in the first switch is ignored, but a
 * failure in the second switch sets Engine.errorFlag.
 */
package unnamed;

public final class Config {
    /**
     * Copied from screenHeight on every call, whatever the index.
     */
    private static int viewHeight;
    public static int frameCount;
    public static boolean debugMode;
    /**
     * Set only by index 6 on stage type 2, where the view is centred on the aim point.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Off-screen image 16 pixels larger than the screen in each direction, created by index 1.
     */
    private static DrawTarget pitchImage;
    private static GraphicsContext pitchGraphics;
    /**
     * Reset to Integer.MAX_VALUE by index 1 so that no real scroll position matches the stored one
     * after a reload.
     */
    private static int lastScrollX;
    private static int lastScrollY;
    private static DrawTarget crowdImage;
    /**
     * Holds 111 × crowdWidth tile indices, stored column by column at index column * 111 + row.
     */
    private static short[] crowdTiles;
    /**
     * Either 25, or 29 when mode is 1.
     */
    private static int crowdWidth;
    /**
     * crowdWidth shifted left by 4, which is 400 for a width of 25 and 464 for 29.
     */
    private static int baseOffset;
    private static Sprite grassSprite;
    private static byte[] tileOffsets;
    private static int floorY;
    /**
     * Four colours copied from GameCore.teamColors, two per team: indices 0 and 1 for the first
     * team, 2 and 3 for the second.
     */
    private static int[] crowdColors;
    private static int[] tileOrder;
    private static int bgOffsetY;
    /**
     * Chooses the crowd tile file, bgOffsetY, the crowd width and which track and wall images
     * index 5 loads.
     */
    public static int mode = 0;
    /**
     * When true, index 1 clears it and reuses crowdColors from the previous load instead of
     * rebuilding them.
     */
    public static boolean paused = false;
    private static boolean[] layerFlags;
    private static DrawTarget bounceSpot;
    private static DrawTarget ballImage;
    private static int[] mudPixels;
    private static int mudWidth;
    private static int mudHeight;
    private static int[] mudData;
    private static Sprite skidmarkSprite;
    private static int[] skidmarkTable;
    private static int skidmarkOriginX;
    /**
     * Chosen by gameMode in index 3: 1 for mode 0, 0 for mode 1 and 2 for modes 2 and 3. Any other
     * mode keeps the previous value.
     */
    private static int skidmarkLayer;
    private static int[] spriteIds;
    private static int[] spriteXs;
    private static int[] spriteYs;
    private static int[] spriteDepths;
    private static Sprite curveTrackSprite;
    private static Sprite stadCornerSprite;
    private static int[] drawList;
    public static int difficulty;
    public static int screenWidth;
    public static int screenHeight;
    private static Sprite cornerFlagSprite;
    private static int cornerFlagW;
    private static int cornerFlagH;
    private static Sprite cornerShadowSprite;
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
    private static Sprite botAdsSprite;
    private static int adBoardsW;
    private static int adRowSpacing;
    private static Sprite trackGrassSprite;
    private static Sprite botTrackSprite;
    private static Sprite crowdSprite;
    private static Sprite stepsSprite;
    private static Sprite steps3Sprite;
    private static Sprite fenceSprite;
    private static int[] ad17Data;
    private static Sprite topWallSprite;
    private static Sprite wallSprite;
    private static Sprite trainFenceSprite;
    private static int[] floodlightGlow;
    private static int glowW;
    private static int glowH;
    private static Sprite benchSprite;
    private static Sprite netShadowSprite;
    private static Sprite netSprite;
    private static int netW;
    private static int netH;
    private static int[] netData;
    private static Sprite netWobbleSprite;
    private static int[] netWobbleFrames;
    private static boolean netWobbling;
    private static int pixelsPerMeter;
    private static int minCamX;
    private static int maxCamX;
    private static int detailLevel;
    public static int hudOffset;
    private static int aim_x;
    private static int aim_y;
    private static int[] animationTable;
    public static int[] screenPos = new int[2];
    public static int gameMode;
    private static int[] effectTable;
    private static Sprite shootbar;
    private static Sprite pointersSprite;
    private static short[] pointTable;
    private static boolean[] pitchFlags;
    private static Sprite offsideSprite;
    private static Sprite penScoresSprite;
    private static int[] shadowPixels;
    public static TextSource clockText;
    private static TextSource digitText;
    private static TextSource digitText2;
    private static TextSource digitText3;
    private static TextSource digitText4;
    private static Sprite scoreSprite;
    private static Sprite playerNameSprite;
    private static Sprite cardsSprite;
    private static Sprite playerBarSprite;
    private static Sprite playerBarBapSprite;
    private static Sprite hudBapSprite;
    private static Sprite quickplaySprite;
    private static Sprite homeColorSprite;
    private static Sprite awayColorSprite;
    private static Sprite stopwatchSprite;
    private static int hudTopY;
    private static int nameBarY;
    private static int scoreY2;
    private static int nameTextY;
    private static int nameShadowY;
    private static int goalLetterCount;
    private static String goalLetters;
    private static String goalLetterFiles;
    private static Sprite[] goalLetterSprites;
    private static int[][] goalLetterOffsets;
    private static int[] goalTextWidths;
    private static int[] goalTextYOffsets;
    private static int goalTextX;
    private static int replayIconW;
    private static int replayIconH;
    private static int replayBoxW;
    private static int replayBoxH;
    private static int replayButtonW;
    private static int replayButtonH;
    private static int replayBufferSize;
    private static short[] replayBuffer;
    private static Sprite replayIconsSprite;
    private static Sprite replayButtonsSprite;
    private static int[] replayClipStarts;
    private static int[] replayClipLengths;
    private static short[][] replayClips;
    private static Sprite[] ballSprites;
    private static Sprite[][] playerSprites;
    private static Sprite[] legSprites;
    public static int keeperWidth;
    public static int keeperHeight;
    private static short[][] playerLookups;
    private static Sprite shadowsSprite;
    private static Sprite jumpShadowSprite;
    /**
     * Index 3 fills every colour slot of the keeper palette. Indices 0 to 2 feed the shade and
     * tone variants built in index 0.
     */
    private static int[] shadeColors = {16766881, 9002575, 12884600, 10859450};
    /**
     * Each of the seven colours goes into kit slot 8 in turn, giving the seven detail palettes of
     * index 0.
     */
    private static int[] detailColors = {15061603, 7820353, 3158064, 12679976, 16766881, 9002575, 12884600};
    /**
     * Indexed [team][slot]. Rows 0 and 1 supply the home and away colours used by the HUD and kit
     * palettes, and all five slots of a row are read.
     */
    public static int[][] teamKitColors = new int[3][5];
    /**
     * 96 frames, halved to 48 when Engine.colorDepth is 12.
     */
    private static int goalDisplayFrames;
    public static int flashFrames;
    private static Sprite managerSprite;
    private static int[] managerFrameDelays;
    public static int managerW;
    private static int[][] spritePositions;
    private static int[][] spriteRects;
    /**
     * Its length is lineBufferSize, derived from the screen height in index 0.
     */
    private static byte[] lineBuffer;
    private static int lineBufferSize;
    private static int[] spriteOrder;
    private static boolean[][] drawnFlags;
    private static int glovesY;
    private static Sprite setpieceSprite;
    private static Sprite passMarkersSprite;
    private static int overlayAlpha;
    private static int[] overlayBuffer;
    private static boolean overlayDirty;
    private static int[] pitchsideShadow;
    private static int pitchsideShadW;
    private static int pitchsideShadH;
    /**
     * Twenty entries in deltaX and twenty-six in deltaY, set by index 3.
     */
    protected static int[] deltaX;
    protected static int[] deltaY;
    private static Sprite refereeSprite;
    private static Sprite refCardSprite;
    private static Sprite shootoutGoalSprite;
    private static Sprite shootoutBallSprite;
    private static Sprite shootoutAdBoardsSprite;
    private static Sprite shootoutLinesSprite;
    private static Sprite shootoutKeeperShadowSprite;
    private static Sprite shootoutPlayerShadowSprite;
    private static Sprite glovesSprite;
    private static Sprite bapGlowSprite;
    private static boolean bapGlowActive;

    /**
     * Runs one load group per index. Indices 0, 1 and 2 do work in both switches: index 0 loads
     * the HUD first and then the player graphics, index 1 loads penalty scores and then the crowd
     * and pitch, and index 2 loads the shoot bar and then the net, ball and replay. Any other
     * index only resets the screen size and debugMode.
     */
    public static void loadStageAssets(int index) {
        try {
            // A nonzero difficulty gives a 320 × 240 landscape screen, and zero gives 240 × 320
            // portrait. The same test later chooses the shape of pitchImage.
            if (difficulty != 0) {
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
                        pitchFlags = new boolean[4];
                        hudTopY = 16;
                        scoreY2 = 18;
                        // The starting text " 00:00" is six characters long, the same as the first
                        // constructor argument.
                        clockText = new TextSource(6, 1);
                        clockText.setText(" 00:00");
                        digitText = new TextSource(2, 1);
                        digitText2 = new TextSource(3, 1);
                        digitText2.setText("00:");
                        digitText3 = new TextSource(2, 1);
                        digitText3.setText("00");
                        digitText4 = new TextSource(8, 1);
                        cardsSprite = Sprite.load("/mcards.spr");
                        playerBarSprite = Sprite.load("/plr_bar.png");
                        playerBarBapSprite = Sprite.load("/plr_bar_bap.png");
                        hudBapSprite = Sprite.load("/hud_bap.png");
                        quickplaySprite = Sprite.load("/quickplay_no_alpha.spr");

                        // Device type 4 gets the alternative "_bt" score and name images. Every
                        // other device gets the plain ones.
                        if (GameCore.deviceType != 4) {
                            scoreSprite = Sprite.load("/score.png");
                            playerNameSprite = Sprite.load("/plrname.png");
                        } else {
                            scoreSprite = Sprite.load("/score_bt.png");
                            playerNameSprite = Sprite.load("/plrname_bt.png");
                        }

                        // The kit slots are passed in the order 1, 0, 3, 2, so each pair of slots
                        // is swapped in the call.
                        homeColorSprite = buildColorSprite(teamKitColors[0][1], teamKitColors[0][0], teamKitColors[0][3], teamKitColors[0][2]);
                        awayColorSprite = buildColorSprite(teamKitColors[1][1], teamKitColors[1][0], teamKitColors[1][3], teamKitColors[1][2]);
                        // Counts up from the bottom of the screen. With a 320-pixel screen and a
                        // 20-pixel name image, nameBarY is 320 - 20 - 9 = 291, the text sits at
                        // 292 and the shadow at 293. If playerNameSprite failed to load, this line
                        // throws and the rest of this group is skipped.
                        nameBarY = screenHeight - playerNameSprite.getFrameHeight(0) - 9;
                        nameTextY = nameBarY + 1;
                        nameShadowY = nameBarY + 2;

                        if (GameState.stageType == 5) {
                            stopwatchSprite = Sprite.load("/stopwatch.png");
                        }

                        // These two strings run in parallel and have the same length. The glyph at
                        // position i of goalLetters is loaded from "/goal_" plus character i of
                        // goalLetterFiles plus ".png". For example, '!' at position 4 maps to '1'
                        // and is loaded from "/goal_1.png".
                        goalLetters = "GOAL!BUTERI\u00a1";
                        goalLetterFiles = "goal1buteri0";
                        // There is one row per GameCore.teamIndex value, holding 5, 5, 4, 4 and 5
                        // letter offsets, with a matching total width and vertical offset at the
                        // same index in the next two arrays.
                        goalLetterOffsets = new int[][]{{0, 32, 62, 96, 120}, {0, 34, 73, 97, 110}, {0, 32, 64, 88}, {0, 26, 59, 91}, {0, 20, 52, 84, 108}};
                        goalTextWidths = new int[]{148, 125, 116, 119, 136};
                        goalTextYOffsets = new int[]{0, 0, 0, 0, 9};
                        TextSource goalText = new TextSource();
                        // The returned glyph count sets the size of the sprite array, so each
                        // character of goalText gets exactly one slot.
                        goalLetterCount = GameCore.fillGlyphs(goalText, 697, 16);
                        goalLetterSprites = new Sprite[goalLetterCount];

                        for (int letter = 0; letter < goalLetterCount; ++letter) {
                            int fileIndex = 0;

                            // A space gets no image, and its slot stays null.
                            if (String.valueOf(goalText.charAt(letter)).equals(" ")) {
                                goalLetterSprites[letter] = null;
                            } else {
                                // find the letter's position to pick the matching image file
                                while (!String.valueOf(goalText.charAt(letter)).equals(goalLetters.substring(fileIndex, fileIndex + 1))) {
                                    ++fileIndex;
                                }

                                goalLetterSprites[letter] = Sprite.load("/goal_" + goalLetterFiles.substring(fileIndex, fileIndex + 1) + ".png");
                            }
                        }

                        setScrollPhase(4);
                        // The goal text is centred horizontally. For teamIndex 0 on a 320-pixel
                        // screen, goalTextX = (320 - 148) / 2 = 86.
                        goalTextX = (screenWidth - goalTextWidths[GameCore.teamIndex]) / 2;
                        goalDisplayFrames = 96;

                        // At colour depth 12, both timers are halved: 96 becomes 48 and 12 becomes
                        // 6.
                        if (Engine.colorDepth == 12) {
                            goalDisplayFrames /= 2;
                        }

                        flashFrames = 12;

                        if (Engine.colorDepth == 12) {
                            flashFrames /= 2;
                        }
                    }
                    case 1 -> {
                        penScoresSprite = Sprite.load("/penscores.spr");
                        // Runs only after penScoresSprite has loaded. A failed load throws first,
                        // so the initialisation is skipped.
                        initPenaltyScores();
                    }
                    case 2 -> {
                        shootbar = Sprite.load("/shootbar.spr");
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
                    if (!GameCore.liteMode) {
                        overlayBuffer = new int[4096];
                        overlayAlpha = 255;
                        overlayDirty = true;
                        initOverlay();
                    }

                    initPlayerGraphics();
                    // The rows follow the file prefixes: 2 for keeper, 1 for outfield and 0 for
                    // default. The five columns match files pg00 to pg04, and legSprites holds
                    // three leg sets.
                    playerSprites = new Sprite[3][5];
                    legSprites = new Sprite[3];
                    // The kit array is reused throughout. Each buildKitPalette call reads its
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
                    byte[] homePalette = buildKitPalette(kit);
                    kit[0] = teamKitColors[1][0];
                    kit[1] = teamKitColors[1][1];
                    kit[2] = teamKitColors[1][2];
                    kit[3] = teamKitColors[1][3];
                    kit[4] = teamKitColors[1][4];
                    byte[] awayPalette = buildKitPalette(kit);
                    kit[0] = shadeColors[3];
                    kit[1] = shadeColors[3];
                    kit[2] = shadeColors[3];
                    kit[3] = shadeColors[3];
                    kit[4] = shadeColors[3];
                    byte[] keeperPalette = buildKitPalette(kit);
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
                        homeShade = buildKitPalette(kit);
                        kit[5] = shadeColors[1];
                        awayShade = buildKitPalette(kit);
                        kit[5] = shadeColors[2];
                        System.arraycopy(buildKitPalette(kit), 0, palettes, 186, 93);
                    } else {
                        kit[5] = teamKitColors[0][3];
                        homeShade = buildKitPalette(kit);
                        kit[5] = teamKitColors[1][3];
                        awayShade = buildKitPalette(kit);
                    }

                    // Four shade blocks are laid out: home at 0, away at 93, the third variant at
                    // 186 and keeper at 279. The outfield file reads the first three blocks, and
                    // the default file reads all four.
                    kit[5] = shadeColors[3];
                    byte[] keeperShade = buildKitPalette(kit);
                    System.arraycopy(keeperShade, 0, palettes, 279, 93);
                    System.arraycopy(homeShade, 0, palettes, 0, 93);
                    System.arraycopy(awayShade, 0, palettes, 93, 93);
                    playerSprites[2][1] = Sprite.loadWithData("/keeper_pg01.spr", keeperShade, 0, 31, 1, false);
                    playerSprites[1][1] = Sprite.loadWithData("/outfield_pg01.spr", palettes, 0, 31, 3, false);
                    playerSprites[0][1] = Sprite.loadWithData("/default_pg01.spr", palettes, 0, 31, 4, false);
                    // Slot 5 still holds shadeColors[3], so these three tone palettes differ only
                    // in slot 6.
                    kit[6] = shadeColors[0];
                    byte[] tonePalette1 = buildKitPalette(kit);
                    kit[6] = shadeColors[1];
                    byte[] tonePalette2 = buildKitPalette(kit);
                    kit[6] = shadeColors[2];
                    byte[] tonePalette3 = buildKitPalette(kit);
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
                    byte[] detailPalette1 = buildKitPalette(kit);
                    kit[8] = detailColors[1];
                    byte[] detailPalette2 = buildKitPalette(kit);
                    kit[8] = detailColors[2];
                    byte[] detailPalette3 = buildKitPalette(kit);
                    kit[8] = detailColors[3];
                    byte[] detailPalette4 = buildKitPalette(kit);
                    kit[8] = detailColors[4];
                    byte[] detailPalette5 = buildKitPalette(kit);
                    kit[8] = detailColors[5];
                    byte[] detailPalette6 = buildKitPalette(kit);
                    kit[8] = detailColors[6];
                    byte[] detailPalette7 = buildKitPalette(kit);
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
                    byte[] indexPalette0 = buildKitPalette(kit);
                    kit[7] = 1;
                    byte[] indexPalette1 = buildKitPalette(kit);
                    kit[7] = 2;
                    byte[] indexPalette2 = buildKitPalette(kit);
                    kit[7] = 3;
                    byte[] indexPalette3 = buildKitPalette(kit);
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
                    playerLookups = new short[3][];
                    playerLookups[2] = ResourceLoader.loadShorts("/keeper_lookup", false);
                    playerLookups[1] = ResourceLoader.loadShorts("/outfield_lookup", false);
                    playerLookups[0] = ResourceLoader.loadShorts("/default_lookup", false);
                    // The width comes from the pg02 keeper frame and the height from the pg00
                    // keeper frame. A missing frame throws into the outer catch.
                    keeperWidth = playerSprites[2][2].getFrameWidth(0);
                    keeperHeight = playerSprites[2][0].getFrameHeight(0);

                    // Game modes 2 and 3 consistently pick the alternative assets in this method:
                    // floodlight shadows here, and night or later palette offsets further down.
                    if (gameMode != 2 && gameMode != 3) {
                        shadowsSprite = Sprite.load("/shadows.spr");
                    } else {
                        shadowsSprite = Sprite.load("/flood_shad.spr");
                        jumpShadowSprite = Sprite.load("/flood_shad_jump.png");
                    }

                    // Positions, rectangles and order all have 128 entries, so one index refers to
                    // the same entry in each.
                    spritePositions = new int[128][2];
                    spriteRects = new int[128][4];
                    // The screen height is rounded up to even, 40 is added and the total is
                    // halved. A height of 320 gives (320 + 40) >> 1 = 180 bytes, and 240 gives
                    // 140.
                    lineBufferSize = (screenHeight + 1 & ~1) + 40 >> 1;
                    lineBuffer = new byte[lineBufferSize];
                    spriteOrder = new int[128];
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

                        for (int l3 = 0; l3 < 4; ++l3) {
                            crowdColors[l3] = GameCore.teamColors[l3];
                        }

                        // when a team's two colours match, swap the second for a contrasting grey
                        for (int i4 = 0; i4 < 2; ++i4) {
                            if (crowdColors[i4 << 1] == crowdColors[(i4 << 1) + 1]) {
                                if ((crowdColors[i4 << 1] & 255) + (crowdColors[i4 << 1] >> 8 & 255) + (crowdColors[i4 << 1] >> 16 & 255) > 384) {
                                    crowdColors[(i4 << 1) + 1] = 4473924;
                                } else {
                                    crowdColors[(i4 << 1) + 1] = 16250871;
                                }
                            }
                        }
                    }

                    // The crowd is 25 tiles wide, or 29 when mode is 1, and baseOffset is that
                    // width times 16.
                    crowdWidth = 25;

                    if (mode == 1) {
                        crowdWidth += 4;
                    }

                    baseOffset = crowdWidth << 4;
                    String _crowdChr = "";

                    // Modes 0 and 2 read the pitch crowd tiles with no vertical offset. Mode 1
                    // reads the track tiles and shifts the background up by 64.
                    switch (mode) {
                        case 0:
                        case 2:
                            _crowdChr = "/pitch_crowd.chr";
                            bgOffsetY = 0;
                            break;
                        case 1:
                            _crowdChr = "/track_char.chr";
                            bgOffsetY = -64;
                            break;
                        default:
                            break;
                    }

                    String _crowdPng = "/pitch_crowd";
                    int _crowdPngLen = ResourceLoader.sizeOf(_crowdPng + ".png");
                    // The crowd image is loaded from bytes and recoloured with crowdColors.
                    DrawTarget image = recolorImage(ResourceLoader.loadBytes(_crowdPng + ".png"), _crowdPngLen, crowdColors, false, _crowdPng);
                    short[] chr;

                    // Stage type 2 builds the tile grid at random instead of reading a file. The
                    // chosen base tile is used as it is for columns 0 to 22, plus 4 for column 23,
                    // and plus 8 for later columns.
                    if (GameState.stageType == 2) {
                        chr = new short[111 * crowdWidth];

                        for (int i1 = 0; i1 < 111; ++i1) {
                            for (int j1 = 0; j1 < crowdWidth; ++j1) {
                                short k1 = (short) MathUtil.pick(MathUtil.nextInt() % 4);
                                short k2;

                                if (j1 < 23) {
                                    k2 = (short) k1;
                                } else if (j1 < 24) {
                                    k2 = (short) (k1 + 4);
                                } else if (j1 < 24) {
                                    k2 = (short) (k1 + 12);
                                } else {
                                    k2 = (short) (k1 + 8);
                                }

                                chr[j1 * 111 + i1] = k2;
                            }
                        }
                    } else {
                        // The first 999 entries, which is 9 columns of 111, are filled with tile
                        // 88, and the file's tiles follow. The copy is cut to the space that
                        // remains: with width 25, that is 2775 - 999 = 1776 entries. If the file
                        // is shorter, the remaining entries stay 0.
                        short[] achar = ResourceLoader.loadShorts(_crowdChr, false);

                        chr = new short[111 * crowdWidth];

                        for (int k3 = 0; k3 < 999; ++k3) {
                            chr[k3] = 88;
                        }

                        System.arraycopy(achar, 0, chr, 999, achar.length > 111 * crowdWidth - 999 ? 111 * crowdWidth - 999 : achar.length);
                    }

                    tileOffsets = new byte[]{32, 0, 32, 16, 32, 32, 32, 48, 48, 48, 48, 16, 0, 48, 0, 16};
                    byte[] result;
                    // The start of the grass palette depends on gameMode. With a 93-byte palette,
                    // mode 0 starts at 8 + 186 = 194, modes 2 and 3 at 8 + 279 = 287, and mode 1
                    // at 8.
                    int a1 = ((result = ResourceLoader.loadBytes("/grass_highrespal.bin"))[4] & 255) | ((result[5] & 255) << 8);
                    int offset1 = 8;

                    if (gameMode == 0) {
                        offset1 = 8 + (a1 << 1);
                    } else if (gameMode == 2 || gameMode == 3) {
                        offset1 = 8 + a1 * 3;
                    }

                    Sprite grass = Sprite.loadWithData("/grass_highres.png", result, offset1, a1 / 3, 1, true);
                    buildTileTables(false);
                    tileOrder = new int[]{0, 2, 1, 3};
                    Sprite sprite_4 = grass;
                    short[] chr_5 = chr;
                    DrawTarget image_6 = image;

                    // The pitch image is 336 × 256 in landscape and 256 × 336 in portrait, 16
                    // pixels beyond the screen on each axis.
                    if (difficulty != 0) {
                        pitchImage = Screen.createImage(336, 256);
                    } else {
                        pitchImage = Screen.createImage(256, 336);
                    }

                    pitchGraphics = pitchImage.getGraphics();
                    lastScrollX = Integer.MAX_VALUE;
                    lastScrollY = Integer.MAX_VALUE;
                    // The crowd and grass results are stored in fields only after pitchImage and
                    // its graphics exist.
                    crowdImage = image_6;
                    crowdTiles = chr_5;
                    grassSprite = sprite_4;
                    floorY = 112;
                    // Both builders run only after the crowd image, tiles, grass sprite and floorY
                    // above are assigned.
                    buildBannerCrowd();
                    buildCrowdPixels();

                    if (gameMode == 2 || gameMode == 3) {
                        // This load form returns the pixels and leaves the size in
                        // Sprite.packedDimensions: width in the low 12 bits, height in the next
                        // 12. A packed value of 0x040020 gives width 32 and height 64. The size is
                        // read straight after each load, because one static field serves every
                        // such load.
                        floodlightGlow = Sprite.load("/floodlight_glow.png", true);
                        glowW = Sprite.packedDimensions & 0xfff;
                        glowH = Sprite.packedDimensions >> 12 & 0xfff;
                    }

                    if (gameMode == 2 || gameMode == 3) {
                        pitchsideShadow = Sprite.load("/pitchside_shad.png", true);
                        pitchsideShadW = Sprite.packedDimensions & 0xfff;
                        pitchsideShadH = Sprite.packedDimensions >> 12 & 0xfff;
                    }

                    byte[] result0;
                    // Each shootout palette uses its first palette at byte 8. Modes 2 and 3 skip
                    // one palette, so a 93-byte palette starts at 101.
                    int a3 = ((result0 = ResourceLoader.loadBytes("/shootout_ballpal.bin"))[4] & 255) | ((result0[5] & 255) << 8);
                    int offset3 = 8;

                    if (gameMode == 2 || gameMode == 3) {
                        offset3 = a3 + 8;
                    }

                    shootoutBallSprite = Sprite.loadWithData("/shootout_ball.spr", result0, offset3, a3 / 3, 1, true);
                    byte[] result1;
                    int a4 = ((result1 = ResourceLoader.loadBytes("/shootout_goalpal.bin"))[4] & 255) | ((result1[5] & 255) << 8);
                    int offset4 = 8;

                    if (gameMode == 2 || gameMode == 3) {
                        offset4 = a4 + 8;
                    }

                    shootoutGoalSprite = Sprite.loadWithData("/shootout_goal.spr", result1, offset4, a4 / 3, 1, true);
                    shootoutAdBoardsSprite = Sprite.load("/ad_boards.spr");
                    byte[] result2;
                    int a5 = ((result2 = ResourceLoader.loadBytes("/shootout_linespal.bin"))[4] & 255) | ((result2[5] & 255) << 8);
                    int offset5 = 8;

                    if (gameMode == 2 || gameMode == 3) {
                        offset5 = a5 + 8;
                    }

                    shootoutLinesSprite = Sprite.loadWithData("/shootout_lines.spr", result2, offset5, a5 / 3, 1, true);
                    byte[] result3;
                    int a6 = ((result3 = ResourceLoader.loadBytes("/shootout_gk_shadowpal.bin"))[4] & 255) | ((result3[5] & 255) << 8);
                    int offset6 = 8;

                    if (gameMode == 2 || gameMode == 3) {
                        offset6 = a6 + 8;
                    }

                    shootoutKeeperShadowSprite = Sprite.loadWithData("/shootout_gk_shadow.spr", result3, offset6, a6 / 3, 1, true);

                    // Outside modes 2 and 3, the ready-made sprite is loaded directly.
                    if (gameMode != 2 && gameMode != 3) {
                        shootoutPlayerShadowSprite = Sprite.load("/shootout_player_shadow.spr");
                    } else {
                        // build a sprite palette from the PNG's own palette entries
                        int _fileLen = ResourceLoader.sizeOf("/shootout_player_shadow.png");
                        byte[] _buffer = ResourceLoader.loadBytes("/shootout_player_shadow.png");
                        int _plteOffset = Sprite.findPlteChunk(_buffer, _fileLen);
                        // PNG chunks put a four-byte big-endian length before the chunk type. The
                        // byte five places before the palette data is therefore the low byte of
                        // that length, and dividing it by three gives the entry count. Only
                        // palettes of up to 255 bytes, or 85 entries, are counted correctly.
                        int numEntries = (_buffer[_plteOffset - 5] & 255) / 3;
                        byte[] spriteBuffer = new byte[numEntries * 3 + 8];
                        spriteBuffer[0] = 41;
                        // Byte 4 holds the palette size, as in the other palette files, with byte
                        // 5 left at 0.
                        spriteBuffer[4] = (byte) (numEntries * 3);
                        System.arraycopy(_buffer, _plteOffset, spriteBuffer, 8, numEntries * 3);
                        // Bytes 11 to 13 are the second three-byte entry after the start at byte
                        // 8, so these writes replace the second colour copied from the PNG.
                        spriteBuffer[11] = 103;
                        spriteBuffer[12] = -102;
                        spriteBuffer[13] = 43;
                        shootoutPlayerShadowSprite = Sprite.loadWithData("/shootout_player_shadow.spr", spriteBuffer, 8, numEntries, 1, true);
                    }

                    shadowPixels = Sprite.load("/shadow.png", true);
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
                    netData = ResourceLoader.loadInts("/ad21.bin");
                    netW = netSprite.getFrameWidth(0);
                    netH = netSprite.getFrameHeight(0);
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

                    if (!GameCore.liteMode) {
                        // Colour depth 24 gives 60 × 24 × 9 = 12960 shorts, and depth 12 gives
                        // 6480.
                        replayBufferSize = 60 * Engine.colorDepth * 9;
                        replayIconsSprite = Sprite.load("/replay_icons.spr");
                        replayButtonsSprite = Sprite.load("/replay_buttons.spr");
                        replayBuffer = new short[replayBufferSize];
                        replayClips = new short[6][];
                        replayClipLengths = new int[6];
                        replayClipStarts = new int[6];
                        // Runs only after the replay buffer and the three six-slot clip arrays
                        // exist.
                        resetReplay();
                        replayBoxW = 120;
                        replayBoxH = 48;
                        replayIconW = 72;
                        replayIconH = 48;
                        replayButtonW = 72;
                        replayButtonH = 24;

                        // Below colour depth 24, every replay size is halved, so the 120 × 48 box
                        // becomes 60 × 24.
                        if (Engine.colorDepth != 24) {
                            replayBoxW /= 2;
                            replayBoxH /= 2;
                            replayIconW /= 2;
                            replayIconH /= 2;
                            replayButtonW /= 2;
                            replayButtonH /= 2;
                        }
                    }

                    // On device type 4 the case ends here without initReplay, and control reaches
                    // the final return.
                    if (GameCore.deviceType != 4) {
                        initReplay(true);
                        return;
                    }
                }
                case 3 -> {
                    byte[] result;
                    int a10 = ((result = ResourceLoader.loadBytes("/skidmarkspal.bin"))[4] & 255) | ((result[5] & 255) << 8);
                    // By default this means two palettes from byte 8. Mode 0 skips one palette,
                    // and modes 2 and 3 skip one and read three, so with a 93-byte palette they
                    // start at byte 101.
                    int p5 = 2;
                    int offset10 = 8;

                    if (gameMode == 0) {
                        offset10 = a10 + 8;
                    } else if (gameMode == 2 || gameMode == 3) {
                        p5 = 3;
                        offset10 = a10 + 8;
                    }

                    skidmarkSprite = Sprite.loadWithData("/skidmarks.spr", result, offset10, a10 / 3, p5, true);
                    skidmarkTable = new int[128];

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
                    clearSkidmarks();
                    managerSprite = decodeSprite(9, "/manager.spr", 0, null);
                    managerFrameDelays = new int[]{12, 6, 3, 8, 6, 6};
                    managerW = 72;

                    // 72 is halved to 36 at colour depth 12.
                    if (Engine.colorDepth == 12) {
                        managerW /= 2;
                    }

                    byte[] result1;
                    // The palette size is divided by 3 to give the colour count, read from byte 8.
                    // The referee uses one palette and the card uses two.
                    int l11 = (((result1 = ResourceLoader.loadBytes("/refereepal.bin"))[4] & 255) | ((result1[5] & 255) << 8)) / 3;
                    refereeSprite = Sprite.loadWithData("/referee.spr", result1, 8, l11, 1, true);
                    byte[] result2;
                    int l12 = (((result2 = ResourceLoader.loadBytes("/ref_cardpal.bin"))[4] & 255) | ((result2[5] & 255) << 8)) / 3;
                    refCardSprite = Sprite.loadWithData("/ref_card.spr", result2, 8, l12, 2, true);
                    deltaX = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0, 0};
                    deltaY = new int[]{0, 0, 0, 0, 1, 2, 3, 3, 3, 3, 2, 1, -1, 1, 2, 3, 3, 3, 3, 3, 3, 2, 1, 0, 0, 0};
                    byte[] result3;
                    int a13 = ((result3 = ResourceLoader.loadBytes("/setpiecepal.bin"))[4] & 255) | ((result3[5] & 255) << 8);
                    int offset13 = 8;

                    // As with the other set-piece and shootout palettes, modes 2 and 3 start after
                    // the first palette.
                    if (gameMode == 2 || gameMode == 3) {
                        offset13 = a13 + 8;
                    }

                    setpieceSprite = Sprite.loadWithData("/setpiece.spr", result3, offset13, a13 / 3, 1, true);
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
                    if (GameState.stageType != 2) {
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
                    if (GameState.stageType == 2) {
                        conesSprite = Sprite.load("/cones.spr");
                        conesW = conesSprite.getFrameWidth(0);
                        conesH = conesSprite.getFrameHeight(0);
                        conesData = ResourceLoader.loadInts("/ad23.bin");
                    }

                    if (GameState.stageType == 2) {
                        trainFenceSprite = Sprite.load("/train_fence.spr");
                    }

                    // The crowd, advertising and banner setup run after the stage-dependent
                    // sprites above.
                    loadCrowd();
                    loadAdAssets();
                    initBannerData();
                    byte[] result;
                    int a = ((result = ResourceLoader.loadBytes("/bap_glow_no_alphapal.bin"))[4] & 255) | ((result[5] & 255) << 8);
                    // As for the pointer sprite, the palette count is (file length - 8) / palette
                    // size.
                    int p = (result.length - 8) / a;
                    bapGlowSprite = Sprite.loadWithData("/bap_glow_no_alpha.spr", result, 8, a / 3, p, true);
                    bapGlowActive = false;
                    initTargets();
                    return;
                }
                case 5 -> {
                    // Device type 4 loads no mud. Otherwise the mud size comes from
                    // packedDimensions straight after the load.
                    if (GameCore.deviceType != 4) {
                        mudPixels = Sprite.load("/mud.png", true);
                        mudWidth = Sprite.packedDimensions & 0xfff;
                        mudHeight = Sprite.packedDimensions >> 12 & 0xfff;
                        mudData = ResourceLoader.loadInts("/ad16.bin");
                    }

                    // Stage type 2 skips the advertising boards, so their width stays at its
                    // previous value.
                    if (GameState.stageType != 2) {
                        adboardsSprite = loadSprite("/adboards", gameMode);
                        adBoardsSprite = loadSprite("/ad_boards", gameMode);
                        adBoardsW = adBoardsSprite.getFrameWidth(0);
                        botAdsSprite = Sprite.load("/bot_ads.spr");
                    }

                    adRowSpacing = 40;

                    // Mode 1 uses the track images without a wall. Stage type 2 loads only the
                    // bottom track.
                    if (GameState.stageType != 2) {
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
                    if (mode != 1 && GameState.stageType != 2) {
                        topWallSprite = loadSprite("/top_wall", gameMode);
                    }

                    if (mode != 1 && GameState.stageType != 2) {
                        wallSprite = loadSprite("/wall", gameMode);
                    }

                    if (mode != 1 && GameState.stageType != 2) {
                        crowdSprite = decodeSprite(9, "/crowd.spr", 2, loadPalette("/crowd", gameMode));
                        stepsSprite = loadSprite("/steps", gameMode);
                        steps3Sprite = decodeSprite(9, "/steps3.spr", 2, loadPalette("/steps3", gameMode));
                        fenceSprite = loadSprite("/fence", gameMode);
                        ad17Data = ResourceLoader.loadInts("/ad17.bin");
                    }

                    initSpawnTable();

                    if (GameState.stageType != 2) {
                        benchSprite = loadSprite("/bench", gameMode);
                    }

                    if (GameState.stageType != 2) {
                        curveTrackSprite = loadSprite("/curve_track", gameMode);
                    }

                    // The stadium corner is loaded only in mode 0 and outside stage type 2.
                    if (mode == 0 && GameState.stageType != 2) {
                        stadCornerSprite = decodeSprite(9, "/stad_corner.spr", 2, loadPalette("/stad_corner", gameMode));
                    }

                    initShadow();
                    return;
                }
                case 6 -> {
                    glovesSprite = Sprite.load("/gloves.png");
                    glovesY = 84;

                    // 84 is halved to 42 at colour depth 12.
                    if (Engine.colorDepth == 12) {
                        glovesY /= 2;
                    }

                    // On stage type 2, the camera is placed so that the aim point sits in the
                    // middle of the screen. If the point lands at screen position (500, 400) on a
                    // 320 × 240 screen, the camera becomes (340, 280).
                    if (GameState.stageType == 2) {
                        aim_x = 12311;
                        aim_y = 16007;
                        computeScreenPos(aim_x, aim_y, 0);
                        cameraX = screenPos[0] - (screenWidth >> 1);
                        cameraY = screenPos[1] - (screenHeight >> 1);
                    }

                    detailLevel = Engine.colorDepth;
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
            Engine.errorFlag = 1;
            return;
        }
    }
}
