/*
 * Loads stadium artwork and per-object tables, then draws each background layer of the match scene
 * into a DrawTarget: banners, crowd and bench figures, fences, stand sections, shadow strips,
 * corner flags, goals, pitch markings and layered player sprites. All draw methods share the
 * static camera fields (cameraX, cameraY3 and, for some layers, cameraY) and screen size, and
 * subtract the camera from world coordinates before testing against the screen. Sprites that fall
 * fully outside the screen are skipped. The init methods fill the sprite fields and int tables
 * that the draw methods index, so they must run before the matching draw call. Most methods do
 * nothing while GameState.state is 2.
 */
package unnamed;

public final class Config {
    /**
     * Height passed to clearRect by drawCornerFlag, drawGoal and drawThrowIn when difficulty is 0,
     * in place of the full 320.
     */
    private static int viewHeight;
    public static int frameCount;
    public static int cameraX;
    /**
     * Vertical camera offset that every draw method subtracts from world y; a value of 0 or more
     * also makes several layers skip drawing entirely.
     */
    public static int cameraY3;
    private static int baseOffset;
    /**
     * Extra vertical offset subtracted only by drawStadium and added back in drawSlots, so those
     * layers move differently from the rest of the scene.
     */
    private static int cameraY;
    public static int mode = 0;
    private static int adSlot;
    private static int arcAngle;
    private static Sprite[] bannerSprites;
    private static int[] bannerData;
    private static Sprite sideBannerSprite;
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
     * side, read in that order by drawCrowd2.
     */
    private static int[] adRowOffsets;
    private static int maxCrowdWidth;
    private static int maxCrowdHeight;
    public static int difficulty;
    public static int screenWidth;
    public static int screenHeight;
    private static Sprite[] lineSprites;
    private static int[] pitchLineData;
    private static Sprite cornerFlagSprite;
    private static int[][] cornerFlagPositions;
    private static Sprite goalSprite;
    private static int[] conesData;
    private static Sprite throwInSprite;
    private static int[][] boomPositions;
    private static int[] boomLayer;
    private static Sprite stadiumSprite;
    private static Sprite fenceSprite;
    private static Sprite fenceBoardSprite;
    private static Sprite fenceRailSprite;
    private static Sprite fenceCapSprite;
    private static int[] ad17Data;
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
    private static int shadowHeight;
    private static int shadowWidth;
    private static int[] shadowBuffer;
    private static int buffWidth;
    private static int buffHeight;
    /**
     * Output pair written by computeScreenPos and read straight after each call in
     * drawCornerMarks, so every call overwrites the previous result.
     */
    public static int[] screenPos = new int[2];
    public static int gameMode;
    /**
     * When set, drawStadium draws only if called with force true.
     */
    public static boolean dirtyFlag;
    private static Sprite[] shadowSprites;
    private static Sprite[][] playerPartSprites;
    private static Sprite[] faceSprites;
    private static short[][] faceIndices;
    private static Sprite ballSprite;

    private static void initBannerData() {
        // Banner setup is skipped entirely in state 2, leaving bannerData and bannerSprites at
        // their earlier values.
        if (GameState.state != 2) {
            // Mode 1 loads only the front banner sheet; drawBanners never reaches index 1 in that
            // mode because it returns for side 1.
            if (mode == 1) {
                bannerSprites = new Sprite[1];
            } else {
                bannerSprites = new Sprite[2];
            }

            bannerSprites[0] = decodeSprite(9, "/banners.spr", 2, (byte[])null);
            if (mode != 1) {
                bannerSprites[1] = decodeSprite(9, "/ban_side_new.spr", 2, (byte[])null);
            }

            // six ints per banner: flags, side, frame, mirrored, x, y
            bannerData = new int[60];

            int banner;
            // Runs for banners 0/1, 2/3 and 4/5; each pair shares side 0 and y, and the even
            // member gets flag 0 and the odd member flag 1.
            for(banner = 0; banner < 6; banner += 2) {
                int[] data = bannerData;
                bannerData[(banner + 1) * 6 + 1] = 0;
                data[banner * 6 + 1] = 0;
                // nonNegative guards the remainder, which can be negative when nextRandom returns
                // a negative value, so mirrored is 0 or 1 and frame (below) 0 to 2.
                bannerData[banner * 6 + 3] = MathUtil.nonNegative(MathUtil.nextRandom() % 2);
                bannerData[(banner + 1) * 6 + 3] = MathUtil.nonNegative(MathUtil.nextRandom() % 2);
                data = bannerData;
                int y = bannerData[(banner + 1) * 6 + 5] = 44 - baseOffset;
                data[banner * 6 + 5] = y;
                bannerData[banner * 6] = 0;
                bannerData[(banner + 1) * 6] = 1;
                bannerData[banner * 6 + 2] = MathUtil.nonNegative(MathUtil.nextRandom() % 3);
                bannerData[(banner + 1) * 6 + 2] = MathUtil.nonNegative(MathUtil.nextRandom() % 3);
                // Even banners sit at x 480, 624, 768 and odd ones at 976, 1120, 1264, since
                // banner / 2 is 0, 1, 2 and steps by 144.
                bannerData[banner * 6 + 4] = 480 + banner / 2 * 144;
                bannerData[(banner + 1) * 6 + 4] = 976 + banner / 2 * 144;
            }

            // Loop body runs once, for banners 6 and 7 (ints 36 to 47), using fixed indexes; both
            // are side 1 banners.
            for(banner = 6; banner < 8; banner += 2) {
                int[] data = bannerData;
                bannerData[43] = 1;
                data[37] = 1;
                bannerData[39] = 0;
                bannerData[45] = 0;
                // A single random shift of 0 or 1 moves both banners together: x outwards by 5 and
                // y down by 9, e.g. shift 1 gives x -226 and 1991.
                int shift = MathUtil.nonNegative(MathUtil.nextRandom() % 2);
                bannerData[40] = -221 - shift * 5;
                bannerData[46] = 1986 + shift * 5;
                bannerData[41] = 108 - baseOffset + 972 + shift * 9;
                bannerData[47] = 108 - baseOffset + 972 + shift * 9;
                bannerData[36] = 0;
                bannerData[42] = 1;
                bannerData[38] = MathUtil.nonNegative(MathUtil.nextRandom() % 3);
                // The second banner picks frames 3 to 5 while the first picks 0 to 2, so the two
                // ends of the ground use separate frame ranges.
                bannerData[44] = 3 + MathUtil.nonNegative(MathUtil.nextRandom() % 3);
            }

            // Same pattern for banners 8 and 9 (ints 48 to 59), placed slightly further out and
            // with a different y base.
            for(banner = 8; banner < 10; banner += 2) {
                int[] data = bannerData;
                bannerData[55] = 1;
                data[49] = 1;
                bannerData[51] = 0;
                bannerData[57] = 0;
                int shift = MathUtil.nonNegative(MathUtil.nextRandom() % 2);
                bannerData[52] = -275 - shift * 5;
                bannerData[58] = 2039 + shift * 5;
                bannerData[53] = 43 - baseOffset + 972 + shift * 9;
                bannerData[59] = 43 - baseOffset + 972 + shift * 9;
                bannerData[48] = 0;
                bannerData[54] = 1;
                bannerData[50] = MathUtil.nonNegative(MathUtil.nextRandom() % 3);
                bannerData[56] = 3 + MathUtil.nonNegative(MathUtil.nextRandom() % 3);
            }
        }

    }

    private static void drawBanners(DrawTarget buffer, int side) {
        // Side 1 is skipped in mode 1, matching the single-entry bannerSprites array built there.
        if(mode != 1 || side != 1) {
            if(GameState.state != 2) {
                // Side 0 is only visible while cameraY3 is negative; side 1 is skipped while the
                // whole view lies between x 327 and 1449.
                if(side == 0 && cameraY3 >= 0 || side == 1 && cameraX > 327 && cameraX + screenWidth < 1449) {
                    return;
                }

                buffer.clearRect(0, 0, 240, 320);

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
                        if((y = bannerData[banner * 6 + 5] + 224 - cameraY3) + sprite.getFrameHeight(frame) >= 0 && y <= screenHeight && (x = bannerData[banner * 6 + 4] - cameraX) + sprite.getFrameWidth(frame) >= 0 && x <= screenWidth) {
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
            if(GameState.state != 2) {
                // Side banners appear only in mode 0 and for these match types (and type 1 only
                // with subtypes 8, 9 or 11).
                if(GameState.matchType == 15 || GameState.matchType == 4 || GameState.matchType == 7 || GameState.matchType == 1 && (GameState.matchSubtype == 8 || GameState.matchSubtype == 9 || GameState.matchSubtype == 11) || GameState.matchType == 13) {
                    buffer.clearRect(0, 0, 240, 320);

                    // Exactly one row is drawn per call: row 1 when drawHighIndex is true (start
                    // 1, end 2), row 0 otherwise (start 0, end 1).
                    for(int row = drawHighIndex?1:0; row < 2 - (drawHighIndex?0:1); ++row) {
                        int y;
                        // Row 0 sits at world y -120 and row 1 at -168; the higher row is also
                        // shifted 6 further outward on both sides.
                        if((y = -120 + row * -48 - cameraY3) + sideBannerSprite.getFrameHeight(0) >= 0 && y <= screenHeight) {
                            int leftX;
                            if((leftX = 210 + row * -6 - cameraX) + sideBannerSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                sideBannerSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                            }

                            int rightX;
                            // Right banner uses frame 1 and fifth argument 1; its x is 1424 for
                            // row 0 and 1430 for row 1.
                            if((rightX = 1424 - row * -6 - cameraX) + sideBannerSprite.getFrameWidth(1) >= 0 && rightX <= screenWidth) {
                                sideBannerSprite.drawFrame(buffer, rightX, y, 1, 1, 20, 0);
                            }
                        }
                    }
                }

            }
        }
    }

    private static void loadCrowdAssets() {
        if(GameState.state != 2) {
            crowdSprite = loadSprite("/people", gameMode);
            substituteSprites = loadSprite("/subs_generic", gameMode);
            substituteColourSprites = decodeSprite(9, "/subs_colour.spr", 2, (byte[])null);
            opponentManagerSprites = decodeSprite(9, "/opp_manager.spr", 1, (byte[])null);

            // Records the largest frame width and height so drawCrowd2 can cull every figure with
            // one box; the maxima only grow and are never reset.
            for(int frame = 0; frame < crowdSprite.getFrameCount(); ++frame) {
                if(maxCrowdWidth < crowdSprite.getFrameWidth(frame)) {
                    maxCrowdWidth = crowdSprite.getFrameWidth(frame);
                }

                if(maxCrowdHeight < crowdSprite.getFrameHeight(frame)) {
                    maxCrowdHeight = crowdSprite.getFrameHeight(frame);
                }
            }

            adRowOffsets = ResourceLoader.loadIntArray("/ad18.bin");
        }
    }

    private static void drawCrowd2(DrawTarget buffer, int side) {
        if(GameState.state != 2) {
            switch(side) {
                case 0:
                    // Side 0 is skipped once the bottom of the view (cameraY3 + screenHeight) is
                    // above bannerLimitY (461).
                    if(cameraY3 + screenHeight < bannerLimitY) {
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
                    if(cameraY3 >= 0) {
                        return;
                    }
            }

            buffer.clearRect(0, 0, 240, 320);

            for(int i = 0; i < 94; ++i) {
                if(adRowOffsets[i * 6 + 5] == side) {
                    int yScreen;
                    int xScreen;
                    // Culling uses the largest crowd frame size even when the record draws a
                    // substitute or manager sprite.
                    if((yScreen = adRowOffsets[i * 6 + 1] - cameraY3) + maxCrowdHeight >= 0 && yScreen <= screenHeight && (xScreen = adRowOffsets[i * 6] - cameraX) + maxCrowdWidth >= 0 && xScreen <= screenWidth) {
                        Sprite sprite = crowdSprite;
                        switch(adRowOffsets[i * 6 + 2]) {
                            case 0:
                            default:
                                break;
                            // Kind 1 draws the generic substitute frame first, then the colour
                            // sprite over it with the record's palette argument.
                            case 1:
                                substituteSprites.drawFrame(buffer, adRowOffsets[i * 6] - cameraX, adRowOffsets[i * 6 + 1] - cameraY3, adRowOffsets[i * 6 + 3], 0, 20, 0);
                                sprite = substituteColourSprites;
                                break;
                            case 2:
                                sprite = opponentManagerSprites;
                        }

                        // The final draw uses crowdSprite for kind 0 and unknown kinds.
                        sprite.drawFrame(buffer, adRowOffsets[i * 6] - cameraX, adRowOffsets[i * 6 + 1] - cameraY3, adRowOffsets[i * 6 + 3], adRowOffsets[i * 6 + 4], 20, 0);
                    }
                }
            }

        }
    }

    // direction packs the model index and the palette of each body part as bit fields
    public static void drawPlayerFrame(DrawTarget buffer, int screenX, int screenY, int frameIndex, int direction, boolean drawShadow) {
        // Bits 9-10 give transform1, bit 8 transform2, bits 6-7 the model, bit 5 side, bits 3-4
        // transform3, bits 1-2 transform4; e.g. 709 gives 1, 0, model 3, side 0, transform4 2.
        int transform1 = direction >> 9 & 3;
        int transform2 = direction >> 8 & 1;
        int modelIndex = direction >> 6 & 3;
        int side = direction >> 5 & 1;
        int transform3 = direction >> 3 & 3;
        int transform4 = direction >> 1 & 3;
        // With bit 0 set, transform3 is replaced by transform4 + 4; for 709 that is 2 + 4 = 6.
        if((direction & 1) != 0) {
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
        playerPartSprites[modelIndex][0].drawFrame(buffer, screenX, screenY, frameIndex, transform2, 0, 0);
        playerPartSprites[modelIndex][1].drawFrame(buffer, screenX, screenY, frameIndex, kitTransform, 0, 0);
        playerPartSprites[modelIndex][2].drawFrame(buffer, screenX, screenY, frameIndex, transform4, 0, 0);
        playerPartSprites[modelIndex][3].drawFrame(buffer, screenX, screenY, frameIndex, transform3, 0, 0);
        playerPartSprites[modelIndex][4].drawFrame(buffer, screenX, screenY, frameIndex, transform1, 0, 0);
        // Face frames are drawn only when the stored face index is below that model's table
        // length; any larger entry means no face.
        if(faceIndices[modelIndex][frameIndex] < faceIndices[modelIndex].length) {
            faceSprites[0].drawFrame(buffer, screenX - 17, screenY - 40, faceIndices[modelIndex][frameIndex], transform2, 0, 0);
            faceSprites[1].drawFrame(buffer, screenX - 17, screenY - 40, faceIndices[modelIndex][frameIndex], transform4, 0, 0);
            faceSprites[2].drawFrame(buffer, screenX - 17, screenY - 40, faceIndices[modelIndex][frameIndex], transform1, 0, 0);
        }

        if(drawShadow) {
            // The shadow frame is drawn last, after the body and face.
            shadowSprites[modelIndex].drawFrame(buffer, screenX, screenY, frameIndex, 0, 0, 0);
        }

    }

    private static void drawCornerMarks(DrawTarget buffer, int pos1, int pos2, int offset) {
        // Each mark is projected from a world corner offset by plus or minus offset, then moved
        // into screen space by subtracting the camera.
        computeScreenPos(pos1 + offset, pos2 + offset, 0);
        screenPos[0] -= cameraX;
        screenPos[1] -= cameraY3;
        ballSprite.drawFrame(buffer, screenPos[0], screenPos[1], 0, 0, 20, 0);
        computeScreenPos(pos1 - offset, pos2 + offset, 0);
        screenPos[0] -= cameraX;
        screenPos[1] -= cameraY3;
        // Marks on the minus-offset side are shifted back by one frame width or height and drawn
        // with transforms 2, 1 and 3, so the four pieces mirror around the centre.
        ballSprite.drawFrame(buffer, screenPos[0] - ballSprite.getFrameWidth(0), screenPos[1], 0, 0, 24, 2);
        computeScreenPos(pos1 + offset, pos2 - offset, 0);
        screenPos[0] -= cameraX;
        screenPos[1] -= cameraY3;
        ballSprite.drawFrame(buffer, screenPos[0], screenPos[1] - ballSprite.getFrameHeight(0), 0, 0, 24, 1);
        computeScreenPos(pos1 - offset, pos2 - offset, 0);
        screenPos[0] -= cameraX;
        screenPos[1] -= cameraY3;
        ballSprite.drawFrame(buffer, screenPos[0] - ballSprite.getFrameWidth(0), screenPos[1] - ballSprite.getFrameHeight(0), 0, 0, 24, 3);
    }

    private static void loadLines() {
        // Index order of this array fixes the lineSprites index of each marking.
        String[] names = new String[]{"/line_goal.spr", "/line_6yd.spr", "/line_18yd.spr", "/line_horiz.spr", "/line_vert.spr", "/corner_top.spr", "/corner_bot.spr", "/p_arc.spr", "/c_circle_top.spr", "/c_circle_bot.spr", "/c_spot.spr", "/p_spot.spr", "/i_goal_horiz.spr", "/i_6yd_horiz_top.spr", "/i_6yd_horiz_bot.spr", "/i_18yd_horiz_top.spr", "/i_18yd_horiz_bot.spr", "/i_vert_horiz.spr"};
        lineSprites = new Sprite[18];
        byte[] palette = ResourceLoader.loadByteArray("/c_spotpal.bin");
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

        pitchLineData = ResourceLoader.loadIntArray("/ad19.bin");
    }

    private static void drawCornerFlag(DrawTarget buffer, int index) {
        // Non-zero difficulty clears the full 320 rows; difficulty 0 clears only viewHeight rows.
        if(difficulty != 0) {
            buffer.clearRect(0, 0, 240, 320);
        } else {
            buffer.clearRect(0, 0, 240, viewHeight);
        }

        // The frame drawn is the flag index itself, so flag n uses frame n.
        cornerFlagSprite.drawFrame(buffer, cornerFlagPositions[index][0] - cameraX, cornerFlagPositions[index][1] - cameraY3, index, 0, 20, 0);
    }

    private static void drawGoal(DrawTarget buffer, int index) {
        if(difficulty != 0) {
            buffer.clearRect(0, 0, 240, 320);
        } else {
            buffer.clearRect(0, 0, 240, viewHeight);
        }

        // Frame is the index parity plus 2 for goals right of x 1192; e.g. index 3 at x 1500 draws
        // frame 3.
        int frame = index & 1;
        // conesData holds x and y pairs, so index n reads entries 2n and 2n + 1.
        if(conesData[index << 1] > 1192) {
            frame += 2;
        }

        goalSprite.drawFrame(buffer, conesData[index << 1] - cameraX, conesData[(index << 1) + 1] - cameraY3, frame, 0, 20, 0);
    }

    private static void drawThrowIn(DrawTarget buffer, int side) {
        if(difficulty != 0) {
            buffer.clearRect(0, 0, 240, 320);
        } else {
            buffer.clearRect(0, 0, 240, viewHeight);
        }

        // The sprite is anchored 11 left and 18 above the stored position, with its frame taken
        // from boomLayer.
        throwInSprite.drawFrame(buffer, boomPositions[side][0] - 11 - cameraX, boomPositions[side][1] - 18 - cameraY3, boomLayer[side], 0, 20, 0);
    }

    private static void drawStadium(DrawTarget buffer, boolean force) {
        // A set dirtyFlag suppresses this layer unless force is true.
        if(force || !dirtyFlag) {
            if(GameState.state != 2) {

                int y;
                int leftX;
                // One y serves all stand pieces; it also subtracts cameraY, and clearing happens
                // only when this row is vertically visible.
                if((y = 646 - baseOffset + 224 - cameraY - cameraY3) + stadiumSprite.getFrameHeight(0) >= 0 && y <= screenHeight) {
                    buffer.clearRect(0, 0, 240, 320);
                    // Two identical stands start at x 103 and 953, 850 apart; frame 0 is the left
                    // end and frame 2 (at 1064 and 1914) the right end.
                    leftX = 103 - cameraX;
                    int rightX = 953 - cameraX;
                    if(leftX + stadiumSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                        stadiumSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                    }

                    if(rightX + stadiumSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                        stadiumSprite.drawFrame(buffer, rightX, y, 0, 0, 20, 0);
                    }

                    int leftEndX = 1064 - cameraX;
                    int rightEndX = 1914 - cameraX;
                    if(leftEndX + stadiumSprite.getFrameWidth(2) >= 0 && leftEndX <= screenWidth) {
                        stadiumSprite.drawFrame(buffer, leftEndX, y, 2, 0, 20, 0);
                    }

                    if(rightEndX + stadiumSprite.getFrameWidth(2) >= 0 && rightEndX <= screenWidth) {
                        stadiumSprite.drawFrame(buffer, rightEndX, y, 2, 0, 20, 0);
                    }

                    // Thirty copies of frame 1 fill each stand, starting one pixel right of the
                    // left end at 104 and 954.
                    for(int tile = 0; tile < 30; ++tile) {
                        int leftTileX;
                        int rightTileX;
                        if((leftTileX = 104 + tile * stadiumSprite.getFrameWidth(1) - cameraX) + stadiumSprite.getFrameWidth(1) >= 0 && leftTileX <= screenWidth) {
                            stadiumSprite.drawFrame(buffer, leftTileX, y, 1, 0, 20, 0);
                        }

                        if((rightTileX = 954 + tile * stadiumSprite.getFrameWidth(1) - cameraX) + stadiumSprite.getFrameWidth(1) >= 0 && rightTileX <= screenWidth) {
                            stadiumSprite.drawFrame(buffer, rightTileX, y, 1, 0, 20, 0);
                        }
                    }

                }
            }
        }
    }

    private static void drawFences(DrawTarget buffer, boolean front) {
        if(mode != 1) {
            if(GameState.state != 2) {
                // Front fences only appear for the listed match types; either set is skipped while
                // the view lies between x 327 and 1449.
                if(front && GameState.matchType != 15 && GameState.matchType != 4 && GameState.matchType != 7 && GameState.matchType != 13 && (GameState.matchType != 1 || GameState.matchSubtype != 8 && GameState.matchSubtype != 9 && GameState.matchSubtype != 11) || cameraX > 327 && cameraX + screenWidth < 1449) {
                    return;
                }

                buffer.clearRect(0, 0, 240, 320);

                // front draws stands 3 and 4; otherwise stands 0 to 2 (end 5 - 2 = 3).
                for(int stand = front?3:0; stand < 5 - (front?0:2); ++stand) {
                    // ad17Data holds three ints per stand: left x, right x and starting y.
                    int left = ad17Data[stand * 3];
                    int right = ad17Data[stand * 3 + 1];
                    int rowY = ad17Data[stand * 3 + 2];
                    int step = 0;

                    // each row steps outwards and down the stand
                    while(rowY < 496) {
                        int y;
                        // Vertical culling allows 16 extra pixels above the screen top for the
                        // fence frame.
                        if((y = rowY - cameraY3) + fenceSprite.getFrameHeight(0) >= -16 && y <= screenHeight) {
                            int rightX;
                            int leftX;
                            if((leftX = left - cameraX) + fenceSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                fenceSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                            }

                            if((rightX = right - cameraX) + fenceSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                                fenceSprite.drawFrame(buffer, rightX, y, 1, 1, 20, 0);
                            }

                            // Boards go on even steps only.
                            if(step % 2 == 0) {
                                if((leftX = left - cameraX + 20) + fenceBoardSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                    fenceBoardSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                                }

                                if((rightX = right - cameraX) + fenceBoardSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                                    fenceBoardSprite.drawFrame(buffer, rightX, y, 1, 0, 20, 0);
                                }
                            }

                            // The cap is drawn only on the first row, 18 pixels above it; y is
                            // restored afterwards so the later rail offset stays correct.
                            if(step == 0) {
                                y -= 18;
                                if(y + fenceCapSprite.getFrameHeight(0) >= 0 && y <= screenHeight) {
                                    if((leftX = left - cameraX + 50 - 25) + fenceCapSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                        fenceCapSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                                    }

                                    if((rightX = right - cameraX - 30 + 25) + fenceCapSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                                        fenceCapSprite.drawFrame(buffer, rightX, y, 1, 0, 20, 0);
                                    }
                                }

                                y += 18;
                            }

                            // Odd steps also draw a rail 45 below the row; the test uses the fence
                            // height, not the rail height.
                            if((step - 1) % 2 == 0) {
                                y += 45;
                                if(y + fenceSprite.getFrameHeight(0) >= 0 && y <= screenHeight) {
                                    if((leftX = left - cameraX + 16 - 25 - 1) + fenceRailSprite.getFrameWidth(0) >= 0 && leftX <= screenWidth) {
                                        fenceRailSprite.drawFrame(buffer, leftX, y, 0, 0, 20, 0);
                                    }

                                    if((rightX = right - cameraX + 25) + fenceRailSprite.getFrameWidth(0) >= 0 && rightX <= screenWidth) {
                                        fenceRailSprite.drawFrame(buffer, rightX, y, 1, 1, 20, 0);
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
        if(GameState.state != 2) {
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
            shadowStrips = ResourceLoader.loadIntArray("/ad15.bin");
            // In non-zero modes strips 0 and 1 move 100 to the right and get width 1084.
            if(mode != 0) {
                shadowStrips[0] += 100;
                shadowStrips[2] = 1084;
                shadowStrips[4] += 100;
                shadowStrips[6] = 1084;
            }

            pitchShadowPixels = Sprite.loadPixels("/pitch_shad01.png", true);
            // packedDimensions is shared state set by loadPixels, holding width in bits 12-23 and
            // height in bits 0-11, so it must be read right after this load.
            shadowWidth = Sprite.packedDimensions >> 12 & 4095;
            shadowHeight = Sprite.packedDimensions & 4095;
            // Buffer is one screen wide and 64 rows high, matching the gradient height.
            buffWidth = screenWidth;
            buffHeight = 64;
            shadowBuffer = new int[buffWidth * buffHeight];

            for(int i = 0; i < buffWidth * buffHeight; ++i) {
                // 1073741824 is 1 << 30: alpha 64 with zero colour in an ARGB int.
                shadowBuffer[i] = 1073741824;
            }

        }
    }

    private static void drawSlots(DrawTarget buffer, int slot) {
        if(GameState.state != 2) {
            // Skipped in RenderUtil.phase 4 and whenever cameraY3 is 0 or more.
            if(RenderUtil.phase != 4) {
                if(cameraY3 >= 0) {
                    return;
                }

                // The listed match types (type 1 here also with subtype 1) start from strip 0; all
                // others start from strip 2.
                for(int strip = GameState.matchType != 15 && GameState.matchType != 4 && GameState.matchType != 7 && (GameState.matchType != 1 || GameState.matchSubtype != 8 && GameState.matchSubtype != 9 && GameState.matchSubtype != 11 && GameState.matchSubtype != 1) && GameState.matchType != 13?2:0; strip < 5; ++strip) {
                    // Non-zero modes skip strips 2 and 3; only strips whose slot field equals slot
                    // are drawn.
                    if((mode == 0 || strip != 2 && strip != 3) && shadowStrips[(strip << 2) + 3] == slot) {
                        int width;
                        // The strip is stamped in 48-pixel tiles from its x to x + width.
                        for(int worldX = shadowStrips[strip << 2]; worldX < shadowStrips[strip << 2] + shadowStrips[(strip << 2) + 2]; worldX += 48) {
                            int screenY;
                            int screenX;
                            // cameraY is added here, opposite to drawStadium, which subtracts it.
                            if((screenY = shadowStrips[(strip << 2) + 1] - cameraY3 + cameraY) + 64 >= 0 && screenY <= screenHeight && (screenX = worldX - cameraX) + 48 >= 0 && screenX <= screenWidth) {
                                width = 48;
                                // Only a tile that overruns the end is narrowed to width % 48;
                                // e.g. width 100 gives tiles 48, 48 and 4, while width 96 keeps
                                // both at 48.
                                if(worldX + 48 > shadowStrips[strip << 2] + shadowStrips[(strip << 2) + 2]) {
                                    width = shadowStrips[(strip << 2) + 2] % 48;
                                }

                                Sprite.drawRotatedBox(buffer, screenX, screenY, width, 64);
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
}
