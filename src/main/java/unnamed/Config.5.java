/*
 * Draws one full frame of a scrolling stadium scene from shared static state, painting back to
 * front so that later steps cover earlier ones. Every world element is placed by subtracting
 * cameraX and cameraY3 from fixed world coordinates and culled against the screen before drawing.
 * A nonzero difficulty rotates the output: clips, rectangles and lines are remapped to a 240 by
 * 320 target turned either way. The camera, replay, rain, streak and marker data are read from
 * static fields set elsewhere. The blink, ticker and drop positions are updated here as a side
 * effect, and frameCount advances once per call.
 */
package unnamed;

/**
 * All fields are static and shared, so the scene has a single instance, and renderScene reads
 * whatever values the other methods last left in them.
 */
public final class Config {

  /**
   * Used instead of 320 as the clip height only in the upright layout (difficulty 0).
   */
  private static int clipHeight;
  /**
   * Incremented only at the very end of renderScene, so every step of one frame sees the same
   * value; the replay icon blinks on frameCount % 10.
   */
  public static int frameCount;
  public static boolean debugMode;
  private static int projDivisorX = 61610;
  private static int cameraHeight = 99840;
  /**
   * Ticker scroll counter; the ticker is drawn at screenWidth - 2 * scrollOffset and the counter
   * resets once it passes screenWidth / 2. With a width of 240 the ticker moves from 240 down to 0
   * in 2 pixel steps, then starts again.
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
  public static int cameraY3;
  private static Cache auxTable;
  private static DrawTarget canvas;
  private static int clipMinX;
  private static Cache iconCache;
  /**
   * Shifted left by 4, which multiplies it by 16, and subtracted from every crowd pixel's y.
   */
  private static int crowdWidth;
  private static int baseOffset;
  /**
   * Extra vertical offset applied only to the roof, tunnel, mud patches and sideline figures, on
   * top of cameraY3.
   */
  private static int cameraY;
  public static int mode = 0;
  private static byte[] byteBuffer;
  private static byte[] byteBufferB;
  private static boolean[] flagArray;
  private static int adSlot;
  private static int[] mudPixels;
  private static int mudWidth;
  private static int arcAngle;
  private static int[] boardData;
  private static Sprite skidmarkSprite;
  /**
   * Flat table of 32 skidmarks with 4 ints each; a mark whose x is negative counts as an empty
   * slot and is skipped.
   */
  private static int[] skidmarkData;
  private static int skidmarkOriginX;
  private static int skidmarkLayer;
  private static Sprite sidelineSprite;
  private static int[] sidelinePositions;
  /**
   * One slot id per sideline figure (29 are read); the id selects an x,y pair in
   * sidelinePositions.
   */
  private static int[] sidelineIds;
  private static int[] sidelineFrames;
  /**
   * When set, the figure's x is mirrored about world x 885, so x becomes 1770 - x.
   */
  private static boolean[] sidelineMirrored;
  private static Sprite goalSprite;
  private static int[] crowdRows;
  /**
   * Selects the screen orientation: 0 draws upright, 1 maps a point (x, y) to (240 - y, x), and 2
   * maps it to (y, 320 - x). The same mapping is applied to clip rectangles, rain, streak lines
   * and the replay bar.
   */
  public static int difficulty;
  public static int screenWidth;
  public static int screenHeight;
  private static Sprite[] adSprites;
  /**
   * Flat table of 48 ad entries with 8 ints each, so at least 384 values are read every frame.
   */
  private static int[] adData;
  private static Sprite cornerFlagSprite;
  /**
   * Four corner positions, each stored as a world {x, y} pair.
   */
  private static int[][] cornerFlagPositions;
  private static Sprite lineSprite;
  /**
   * Only the first value of rows 0 and 1 is read, as the world x where the pitchside shadow strip
   * starts and ends.
   */
  private static int[][] pitchBounds;
  private static Sprite sideAdboardsSprite;
  private static Sprite adBoardsSprite;
  private static int adBoardsW;
  private static int lastFrame;
  private static int lastState;
  private static int lastFrameAlt;
  private static int lastStateAlt;
  private static Sprite railSprite;
  private static Sprite groundEdgeSprite;
  private static Sprite outerStairSprite;
  private static Sprite stairSprite;
  private static Sprite barrierSprite;
  private static int[] standEdgePixels;
  private static int standEdgeWidth;
  private static int standEdgeHeight;
  private static int[] standTilePixels;
  private static int standTileWidth;
  private static int standTileHeight;
  private static int[] roofPixels;
  private static int roofWidth;
  private static int roofHeight;
  private static Sprite tunnelSprite;
  private static int[][] goalPostCoords = {{10949, 0}, {13673, 0}, {10949, 32015}, {13673, 32015}};
  private static Sprite aimSprite;
  public static int displayState;
  /**
   * Output pair filled by computeScreenPos; each call overwrites it, so it must be read before the
   * next call.
   */
  public static int[] screenPos = new int[2];
  public static int gameMode;
  /**
   * The streak arrays run in parallel over 48 streaks; streakType indexes streakDx and streakDy,
   * and streakColors is indexed [shade 0 to 2][segment 0 to 3]. Streak positions are used as
   * screen coordinates, with no camera offset.
   */
  private static int[] streakX;
  private static int[] streakY;
  private static int[] streakType;
  private static int[] streakDx;
  private static int[] streakDy;
  private static int[][] streakColors;
  /**
   * Records the camera x of the last frame in which streaks were drawn.
   */
  private static int lastStreakCameraX;
  /**
   * Holds an x,y pair per player marker; a pair where both values are -999 means no marker is
   * drawn for that player.
   */
  private static short[] pointTable;
  /**
   * Rewritten in place for the replay clock; positions 0 to 5 are written.
   */
  public static Holder clockText;
  private static Sprite indicatorSprite;
  /**
   * Frames left before blinkOn flips; reset to 12 on each flip, so the indicator is shown for 12
   * frames and hidden for 12.
   */
  public static int blinkCountdown = 12;
  public static boolean blinkOn = true;
  /**
   * Replay speed, 0 to 2, which picks the speed label text; any other value loads text id 0.
   */
  private static int replaySpeed;
  public static boolean replayMode;
  private static int replayPosition;
  /**
   * Divides the replay bar width, so it must be nonzero whenever the replay panel is drawn.
   */
  private static int replayLength;
  private static int replayTeam;
  private static int replayPlayer;
  private static int replayMinute;
  private static int replaySecond;
  private static boolean playing;
  private static Sprite replayIconSprite;
  private static Sprite replayButtonSprite;
  private static boolean rewindHeld;
  private static boolean forwardHeld;
  private static Sprite[][] spriteSets;
  public static Holder bonusText;
  /**
   * Four ints per drop: x, y, colour and length code. Positions are kept in world units.
   */
  public static int[] rainDrops;
  /**
   * Fixed point drop count; only rainAmount >> 8 drops are drawn, so 2560 gives 10 drops.
   */
  private static int rainAmount;
  private static boolean raining;
  private static boolean stormy;
  private static Sprite animatedSprite;
  public static int frameIndex;
  /**
   * Holds two frame numbers per frameIndex, read at 2 * frameIndex plus the animation phase.
   */
  private static final int[] indexRamp;
  private static int animTick;
  /**
   * Ticks per animation phase for each frameIndex; animTick divided by it must be 0 or 1 to stay
   * within that frameIndex's pair in indexRamp.
   */
  private static int[] frameDelays;
  private static Sprite ballSprite;
  private static Sprite trajectoryDotSprite;
  /**
   * Animation phase of the trajectory dots; it is divided by 12 when offsetting them along the
   * path.
   */
  private static int cycleCounter;
  private static int[] pitchShadowPixels;
  private static int pitchsideShadW;
  private static int pitchsideShadH;
  /**
   * One colour per 4 pixel band; the band area is 144 pixels tall, so 36 entries are read.
   */
  private static int[] bandColors;
  /**
   * Holds 384 crowd pixels with 3 ints each: world x, world y and colour.
   */
  private static int[] crowdPixelData;
  private static Sprite chargeSprite;

  /**
   * Paints the whole frame in a fixed order: background, stands, boards, pitch details, objects,
   * effects, replay panel, then the HUD. While GameState reports a transition, all world drawing
   * is replaced by drawScene, but the fade, HUD, popup and notice steps still run. Many steps
   * reset the clip to the full 240 by 320 area first, because the step before them may have
   * narrowed it.
   */
  public static void renderScene(DrawTarget target) {
    DrawTarget gfx = target;
    if (!GameState.isTransitioning()) {
      // Full clip for the map and bands; later steps set their own clip.
      gfx.clipRect(0, 0, 240, 320);
      renderMap(gfx);
      // colour bands above the stands, 4 pixels each
      if (cameraY3 <= -(baseOffset - 144)) {
        int bandY = -baseOffset - cameraY3;
        int bandEnd = -(baseOffset - 144) - cameraY3;
        int bandIndex = 0;
        while (bandY < bandEnd) {
          if (bandEnd >= 0 && bandY + 4 >= 0) {
            gfx.setColor(bandColors[bandIndex]);
            Sprite.fillRectRotated(gfx, 0, bandY, screenWidth, 4);
          }
          bandY += 4;
          bandIndex++;
        }
      }
      if ((gameMode == 2 || gameMode == 3) && cameraY3 <= -(baseOffset - 144)) {
        gfx.clipRect(0, 0, 240, 320);
        for (int pixel = 0; pixel < 384; pixel++) {
          int pixelX = crowdPixelData[pixel * 3] - cameraX;
          // The crowd is lifted by crowdWidth * 16 on top of the camera offset; any pixel outside
          // the screen is dropped one at a time.
          int pixelY = crowdPixelData[pixel * 3 + 1] - cameraY3 - (crowdWidth << 4);
          if (pixelX >= 0 && pixelX <= screenWidth && pixelY >= 0 && pixelY <= screenHeight) {
            gfx.setColor(crowdPixelData[pixel * 3 + 2]);
            Sprite.fillRectRotated(gfx, pixelX, pixelY, 1, 1);
          }
        }
      }
      int roofY;
      // The roof sits at world y -267, is adjusted by cameraY, and repeats every 96 pixels from
      // world x 38; tiles still left of the screen are skipped.
      if ((gameMode == 2 || gameMode == 3) && (roofY = -267 - cameraY3 + cameraY) >= -roofHeight) {
        for (int roofX = 38 - cameraX; roofX < screenWidth; roofX += 96) {
          if (roofX > -roofWidth) {
            Sprite.drawPixels(gfx, roofPixels, roofX, roofY, roofWidth, roofHeight, true);
          }
        }
      }
      // Rotated layouts use the full area; the upright layout stops the clip at clipHeight.
      if (difficulty != 0) {
        gfx.clipRect(0, 0, 240, 320);
      }
      else {
        gfx.clipRect(0, 0, 240, clipHeight);
      }
      // each ad entry holds 8 values: sprite, frame, x, y, extent x, extent y, step x, step y
      for (int adIndex = 0; adIndex < 48; adIndex++) {
        int spriteIndex = adData[adIndex << 3];
        int frame = adData[(adIndex << 3) + 1];
        int drawX = adData[(adIndex << 3) + 2] - cameraX;
        int drawY = adData[(adIndex << 3) + 3] - cameraY3;
        int extentX = adData[(adIndex << 3) + 4];
        int extentY = adData[(adIndex << 3) + 5];
        int stepX = adData[(adIndex << 3) + 6];
        int stepY = adData[(adIndex << 3) + 7];
        int clipX = drawX;
        int clipY = drawY;
        int clipW = MathUtil.abs(extentX);
        int clipH = MathUtil.abs(extentY);
        // A negative extent grows the region left or up from the anchor, and the frame size is
        // added so the far copy is not cut off. For y, the step is also taken off the top.
        if (extentX < 0) {
          clipX += extentX;
          clipW += adSprites[spriteIndex].getFrameWidth(frame);
        }
        if (extentY < 0) {
          clipY += extentY - stepY;
          clipH += adSprites[spriteIndex].getFrameHeight(frame);
        }
        // In rotated layouts the whole-region cull is bypassed and every ad is processed; each
        // copy is still culled on its own below.
        if (clipY + clipH >= 0 && clipY <= 320 && clipX + clipW >= 0 && clipX <= 240 || difficulty != 0) {
          if (difficulty != 0) {
            if (difficulty == 1) {
              // The clip rectangle (x, y, w, h) is rotated like everything else: for 1 it becomes
              // (240 - y - h, x, h, w), for 2 it becomes (y, 320 - x - w, h, w).
              gfx.clipRect(240 - clipY - clipH, clipX, clipH, clipW);
            }
            else {
              gfx.clipRect(clipY, 320 - clipX - clipW, clipH, clipW);
            }
          }
          else {
            gfx.clipRect(clipX, clipY, clipW, clipH);
          }
          int count;
          // The number of copies is how many steps fit in the extent, plus the anchor copy. For
          // example, an extentX of 96 with a stepX of 32 gives 96 / 32 + 1 = 4 copies along x.
          if (stepX == 0 && stepY == 0) {
            count = 1;
          }
          else if (stepX == 0) {
            count = extentY / MathUtil.abs(stepY) + 1;
          }
          else if (stepY == 0) {
            count = extentX / MathUtil.abs(stepX) + 1;
          }
          else {
            count = MathUtil.max(extentX / MathUtil.abs(stepX), extentY / MathUtil.abs(stepY)) + 1;
          }
          // Each copy is culled against the screen and then offset by one step, so the copies are
          // spaced evenly from the anchor.
          for (int repeat = 0; repeat < count; repeat++) {
            if (drawY + adSprites[spriteIndex].getFrameHeight(frame) >= 0 && drawY <= screenHeight
                && drawX + adSprites[spriteIndex].getFrameWidth(frame) >= 0 && drawX <= screenWidth) {
              adSprites[spriteIndex].drawFrame(gfx, drawX, drawY, frame, 0, 20, 0);
            }
            drawX += stepX;
            drawY += stepY;
          }
        }
      }
      int boardsY;
      // One row of boards at world y 268 - baseOffset, 12 pixels tall; it is skipped in mode 1 and
      // in phase 2.
      if (mode != 1 && GameState.phase != 2 && (boardsY = 44 - baseOffset + 224 - cameraY3) + 12 >= 0 && boardsY <= screenHeight) {
        gfx.clipRect(0, 0, 240, 320);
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
        int centerX;
        if ((centerX = 840 - cameraX) + adBoardsW >= 0 && centerX <= screenWidth) {
          adBoardsSprite.drawFrame(gfx, centerX, boardsY, 0, 0, 20, 0);
        }
      }
      // The drawing order from here on decides what covers what; drawObjects is called here with
      // true and again later with false, after the pitch details.
      drawObjects(gfx, true);
      drawCrowd(gfx, 1);
      drawSideStands(gfx, false);
      drawSideBanners(gfx, 0);
      drawCrowd(gfx, 0);
      drawBanners(gfx, 0);
      int tunnelY;
      // Tunnels are considered only when the visible x range, cameraX to cameraX + screenWidth,
      // meets world x 700 to 1076.
      if (GameState.phase != 2 && (cameraX + screenWidth >= 700 && cameraX <= 1076)
          && (tunnelY = 358 - baseOffset - cameraY3 - cameraY) + tunnelSprite.getFrameHeight(0) >= 0 && tunnelY <= screenHeight) {
        gfx.clipRect(0, 0, 240, 320);
        // Each tunnel is built from a start cap (frame 0), six middle tiles (frame 1) spaced by
        // that frame's width, and an end cap (frame 2). The left tunnel starts at 700 and the
        // right one at 974, so both have the same shape.
        int leftStartX = 700 - cameraX;
        int rightStartX = 974 - cameraX;
        if (leftStartX + tunnelSprite.getFrameWidth(0) >= 0 && leftStartX <= screenWidth) {
          tunnelSprite.drawFrame(gfx, leftStartX, tunnelY, 0, 0, 20, 0);
        }
        if (rightStartX + tunnelSprite.getFrameWidth(0) >= 0 && rightStartX <= screenWidth) {
          tunnelSprite.drawFrame(gfx, rightStartX, tunnelY, 0, 0, 20, 0);
        }
        int leftEndX = 799 - cameraX;
        int rightEndX = 1073 - cameraX;
        if (leftEndX + tunnelSprite.getFrameWidth(2) >= 0 && leftEndX <= screenWidth) {
          tunnelSprite.drawFrame(gfx, leftEndX, tunnelY, 2, 0, 20, 0);
        }
        if (rightEndX + tunnelSprite.getFrameWidth(2) >= 0 && rightEndX <= screenWidth) {
          tunnelSprite.drawFrame(gfx, rightEndX, tunnelY, 2, 0, 20, 0);
        }
        for (int tile = 0; tile < 6; tile++) {
          int leftTileX = 703 + tile * tunnelSprite.getFrameWidth(1) - cameraX;
          int rightTileX = 977 + tile * tunnelSprite.getFrameWidth(1) - cameraX;
          if (leftTileX + tunnelSprite.getFrameWidth(1) >= 0 && leftTileX <= screenWidth) {
            tunnelSprite.drawFrame(gfx, leftTileX, tunnelY, 1, 0, 20, 0);
          }
          if (rightTileX + tunnelSprite.getFrameWidth(1) >= 0 && rightTileX <= screenWidth) {
            tunnelSprite.drawFrame(gfx, rightTileX, tunnelY, 1, 0, 20, 0);
          }
        }
      }
      drawCrowd2(gfx, 2);
      int animX;
      int animY;
      // Stages 18 and 19 place the animated sprite at (853, -35); every other stage uses (817,
      // -46). Culling uses a fixed 32 by 48 box rather than the frame size.
      if (GameState.stage == 18) {
        animX = 853;
        animY = -35;
      }
      else if (GameState.stage == 19) {
        animX = 853;
        animY = -35;
      }
      else {
        animX = 817;
        animY = -46;
      }
      int animScreenX = animX - cameraX;
      int animScreenY = animY - cameraY3;
      if (animScreenX + 32 >= 0 && animScreenX <= screenWidth && animScreenY + 48 >= 0 && animScreenY <= screenHeight) {
        // The phase picks one of the two frames stored for frameIndex. For example, with a delay
        // of 5 and animTick at 7, the phase is 1, so frame indexRamp[2 * frameIndex + 1] is drawn.
        int animPhase = animTick / frameDelays[frameIndex];
        animatedSprite.drawFrame(gfx, animScreenX, animScreenY, indexRamp[(frameIndex << 1) + animPhase], 0, 20, 0);
      }
      drawFences(gfx, false);
      // Stairs run in rows 45 apart, from world y -22 to below 496 (12 rows). Each row moves the
      // left column 25 further left and the right column 25 further right, which makes a diagonal.
      // The left side uses frame 0 and the right side frame 1.
      if (mode != 1 && GameState.phase != 2 && (cameraX <= 280 + stairSprite.getFrameWidth(0) || cameraX + screenWidth >= 1472)) {
        int leftX = 280;
        int rightX = 1472;
        int rowY = -22;
        gfx.clipRect(0, 0, 240, 320);
        for (; rowY < 496; rowY += 45) {
          int screenY;
          if ((screenY = rowY - cameraY3) + stairSprite.getFrameHeight(0) >= 0 && screenY <= screenHeight) {
            int leftScreenX;
            if ((leftScreenX = leftX - cameraX) + stairSprite.getFrameWidth(0) >= 0 && leftScreenX <= screenWidth) {
              stairSprite.drawFrame(gfx, leftScreenX, screenY, 0, 0, 20, 0);
            }
            int rightScreenX;
            if ((rightScreenX = rightX - cameraX) + stairSprite.getFrameWidth(0) >= 0 && rightScreenX <= screenWidth) {
              stairSprite.drawFrame(gfx, rightScreenX, screenY, 1, 0, 20, 0);
            }
          }
          leftX -= 25;
          rightX += 25;
        }
      }
      drawSideBanners(gfx, 1);
      drawSideStands(gfx, true);
      drawSideBanners(gfx, 2);
      // 18 patches are read as x,y pairs from boardData. Their y is placed relative to baseOffset
      // and cameraY, and arcAngle is used as the patch height.
      if (RenderUtil.stageKind != 4) {
        gfx.clipRect(0, 0, 240, 320);
        for (int patch = 0; patch < 18; patch++) {
          int patchX;
          int patchY;
          if ((patchX = boardData[patch << 1] - cameraX) + mudWidth >= 0 && patchX <= screenWidth
              && (patchY = boardData[(patch << 1) + 1] - baseOffset + 224 - cameraY3 - cameraY) + arcAngle >= 0 && patchY <= screenHeight) {
            Sprite.drawPixels(gfx, mudPixels, patchX, patchY, mudWidth, arcAngle, true);
          }
        }
      }
      gfx.clipRect(0, 0, 240, 320);
      // each skidmark holds 4 values: x, y, last two drawFrame arguments
      for (int mark = 0; mark < 128; mark += 4) {
        int markX;
        int markY;
        if (skidmarkData[mark] >= 0 && (markX = skidmarkData[mark] - cameraX) >= -skidmarkOriginX && markX <= screenWidth + skidmarkOriginX
            && (markY = skidmarkData[mark + 1] - cameraY3) >= -skidmarkOriginX && markY <= screenHeight + skidmarkOriginX) {
          int layer = skidmarkLayer;
          skidmarkSprite.drawFrame(gfx, skidmarkData[mark] - cameraX, skidmarkData[mark + 1] - cameraY3, skidmarkData[mark + 3], layer, 3, skidmarkData[mark + 2]);
        }
      }
      // The aim sprite pair sits at world y 167, or 157 in gameMode 2 and 3. The right one moves
      // from x 1471 to 1437 in those modes, and frames 0 and 1 are the two sides.
      int netY = 167 - cameraY3;
      if (gameMode == 2 || gameMode == 3) {
        netY -= 10;
      }
      if (netY >= -aimSprite.getFrameHeight(0) && netY <= screenHeight) {
        gfx.clipRect(0, 0, 240, 320);
        int netWidth = aimSprite.getFrameWidth(0);
        int leftX;
        if ((leftX = 192 - cameraX) >= -netWidth && leftX <= screenWidth) {
          aimSprite.drawFrame(gfx, leftX, netY, 0, 0, 20, 0);
        }
        int rightX = 1471 - cameraX;
        if (gameMode == 2 || gameMode == 3) {
          rightX -= 34;
        }
        if (rightX >= -netWidth && rightX <= screenWidth) {
          aimSprite.drawFrame(gfx, rightX, netY, 1, 0, 20, 0);
        }
      }
      // This row of boards above the top edge is drawn only while cameraY3 is negative. Stages 13,
      // 16 and 7 read the alternate offset and frame shift pair.
      if (GameState.phase != 2 && cameraY3 < 0) {
        int rowOffset;
        int frameShift;
        if (GameState.stage != 13 && GameState.stage != 16 && GameState.stage != 7) {
          rowOffset = lastFrame;
          frameShift = lastState;
        }
        else {
          rowOffset = lastFrameAlt;
          frameShift = lastStateAlt;
        }
        gfx.clipRect(0, 0, 240, 320);
        int rowY;
        int rowClipY;
        // rowClipY always works out to -12 - cameraY3, a fixed 12 pixel strip, while rowY moves up
        // with rowOffset, clamped at -12. With rowOffset -6, the current boards sit 6 pixels above
        // the strip, half cut off, and the next frames show 6 pixels into it. The boards appear to
        // roll.
        if ((rowClipY = (rowY = -12 - cameraY3 + MathUtil.max(rowOffset, -12)) - MathUtil.max(rowOffset, -12)) + 12 >= 0 && rowClipY <= screenHeight) {
          // Rotated layouts call Sprite.drawRotatedBox with the same strip instead of clipRect.
          if (difficulty != 0) {
            Sprite.drawRotatedBox(gfx, 0, rowClipY, screenWidth, 12);
          }
          else {
            gfx.clipRect(0, rowClipY, 240, 12);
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
      if (GameState.phase != 2 && (cameraX <= 327 || cameraX + screenWidth >= 1449)) {
        int rowOffset;
        int frameShift;
        if (GameState.stage != 13 && GameState.stage != 16 && GameState.stage != 7) {
          rowOffset = lastFrame;
          frameShift = lastState;
        }
        else {
          rowOffset = lastFrameAlt;
          frameShift = lastStateAlt;
        }
        gfx.clipRect(0, 0, 240, 320);
        int leftX = 301;
        int rightX = 1449;
        int rowY = 17;
        int boardIndex = 0;
        while (rowY < 496) {
          int lowerY;
          if (rowOffset < 0 && (lowerY = rowY - cameraY3 + rowOffset + 14) + sideAdboardsSprite.getFrameHeight(0) >= 0 && lowerY <= screenHeight) {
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
          if ((upperY = rowY - cameraY3 + rowOffset) + sideAdboardsSprite.getFrameHeight(0) >= 0 && upperY <= screenHeight) {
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
      gfx.clipRect(0, 0, 240, 320);
      if (gameMode != 2 && gameMode != 3) {
        for (int corner = 0; corner < 4; corner++) {
          int flagX;
          int flagY;
          if ((flagX = cornerFlagPositions[corner][0] - cameraX) + cornerFlagSprite.getFrameWidth(0) >= 0 && flagX <= 240
              && (flagY = cornerFlagPositions[corner][1] - cameraY3) + cornerFlagSprite.getFrameHeight(0) >= 0 && flagY <= 320) {
            cornerFlagSprite.drawFrame(gfx, cornerFlagPositions[corner][0] - cameraX + flagShift, cornerFlagPositions[corner][1] - cameraY3 + (corner != 0 && corner != 2 ? 0 : 0), corner, 0,
                24, 0);
          }
        }
      }
      else {
        for (int corner = 0; corner < 4; corner++) {
          int flagX;
          int flagY;
          if ((flagX = cornerFlagPositions[corner][0] - cameraX) + (cornerFlagSprite.getFrameWidth(0) >> 1) >= 0 && flagX - (cornerFlagSprite.getFrameWidth(0) >> 1) <= 240
              && (flagY = cornerFlagPositions[corner][1] - cameraY3) + (cornerFlagSprite.getFrameHeight(0) >> 1) >= 0 && flagY - (cornerFlagSprite.getFrameHeight(0) >> 1) <= 320) {
            cornerFlagSprite.drawFrame(gfx, cornerFlagPositions[corner][0] - (cornerFlagSprite.getFrameWidth(0) >> 1) - cameraX + flagShift, cornerFlagPositions[corner][1] - (cornerFlagSprite.getFrameHeight(0) >> 1) - cameraY3, 0, 0,
                24, 0);
          }
        }
      }
      // Barriers appear only in phase 2, at world y -114. The right run goes from 993 up to below
      // 1776 in 48 steps, which is 17 pieces, and the left run mirrors it from 699 down to -69.
      if (GameState.phase == 2 && cameraY3 < -114 + barrierSprite.getFrameHeight(0)) {
        gfx.clipRect(0, 0, 240, 320);
        int leftX = 699;
        for (int rightX = 993; rightX < 1776; rightX += 48) {
          int leftScreenX;
          if ((leftScreenX = leftX - cameraX) + barrierSprite.getFrameWidth(0) >= 0 && leftScreenX <= screenWidth) {
            barrierSprite.drawFrame(gfx, leftScreenX, -114 - cameraY3, 0, 0, 20, 0);
          }
          int rightScreenX;
          if ((rightScreenX = rightX - cameraX) + barrierSprite.getFrameWidth(1) >= 0 && rightScreenX <= screenWidth) {
            barrierSprite.drawFrame(gfx, rightScreenX, -114 - cameraY3, 1, 0, 20, 0);
          }
          leftX -= 48;
        }
      }
      if (GameState.phase != 2 && (cameraX <= 289 + railSprite.getFrameWidth(0) || cameraX + screenWidth >= 1425)) {
        // Called with the area from world y 0 to the screen bottom, before the rails are drawn.
        Sprite.drawRotatedBox(gfx, 0, -cameraY3, screenWidth, 320 + cameraY3);
        int leftX = 289;
        int rightX = 1425;
        // Rails are laid 27 apart vertically and drift 15 outward per row, giving a shallower
        // diagonal than the stairs.
        for (int rowY = -2; rowY < 496; rowY += 27) {
          int screenY;
          if ((screenY = rowY - cameraY3) + railSprite.getFrameHeight(0) >= 0 && screenY <= screenHeight) {
            int leftScreenX;
            if ((leftScreenX = leftX - cameraX) + railSprite.getFrameWidth(0) >= 0 && leftScreenX <= screenWidth) {
              railSprite.drawFrame(gfx, leftScreenX, screenY, 0, 0, 20, 0);
            }
            int rightScreenX;
            if ((rightScreenX = rightX - cameraX) + railSprite.getFrameWidth(0) >= 0 && rightScreenX <= screenWidth) {
              railSprite.drawFrame(gfx, rightScreenX, screenY, 1, 0, 20, 0);
            }
          }
          leftX -= 15;
          rightX += 15;
        }
      }
      // Runs only when the screen bottom reaches world y 480, which means cameraY3 is at least
      // 160; tiles run across the world width of 1776.
      if (cameraY3 + 320 >= 480) {
        gfx.clipRect(0, 0, 240, 320);
        for (int tileX = 0; tileX < 1776; tileX += groundEdgeSprite.getFrameWidth(0)) {
          int screenX;
          if ((screenX = tileX - cameraX) + groundEdgeSprite.getFrameWidth(0) >= 0 && screenX <= screenWidth) {
            groundEdgeSprite.drawFrame(gfx, screenX, 480 - cameraY3, 0, 0, 20, 0);
          }
        }
      }
      drawFences(gfx, true);
      // Outer stairs appear only for the listed stages and stage 1 sub-stages; in mode 2 they are
      // nudged 2 pixels right and 4 pixels up.
      if (mode != 1 && GameState.phase != 2 && (GameState.stage == 15 || GameState.stage == 4 || GameState.stage == 7 || GameState.stage == 13
          || GameState.stage == 1 && (GameState.subStage == 8 || GameState.subStage == 9 || GameState.subStage == 11)) && (cameraX <= 231 + outerStairSprite.getFrameWidth(0) || cameraX + screenWidth >= 1520)) {
        gfx.clipRect(0, 0, 240, 320);
        int leftX = 231;
        int rightX = 1520;
        int rowY = -96;
        if (mode == 2) {
          leftX += 2;
          rowY -= 4;
        }
        for (; rowY < 496; rowY += 45) {
          int screenY;
          if ((screenY = rowY - cameraY3) + outerStairSprite.getFrameHeight(0) >= 0 && screenY <= screenHeight) {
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
      drawCrowd2(gfx, 1);
      // Goals sit at world y 0, at x 327 (frame 0) and x 1422 (frame 1).
      if (mode != 1 && GameState.phase != 2) {
        int goalY = 0 - cameraY3;
        if (goalY >= -goalSprite.getFrameHeight(0) && goalY <= screenHeight) {
          gfx.clipRect(0, 0, 240, 320);
          int goalWidth = goalSprite.getFrameWidth(0);
          int leftX;
          if ((leftX = 327 - cameraX) >= -goalWidth && leftX <= screenWidth) {
            goalSprite.drawFrame(gfx, leftX, goalY, 0, 0, 20, 0);
          }
          int rightX;
          if ((rightX = 1422 - cameraX) >= -goalWidth && rightX <= screenWidth) {
            goalSprite.drawFrame(gfx, rightX, goalY, 1, 0, 20, 0);
          }
        }
      }
      int shadowY;
      if ((gameMode == 2 || gameMode == 3) && (shadowY = 0 - cameraY3) >= -pitchsideShadH) {
        int originX;
        int shadowEnd = (originX = 0 - cameraX) + pitchBounds[1][0];
        int shadowX = originX + pitchBounds[0][0];
        // The clip ends at the strip's right edge, so the last shadow tile cannot spill past
        // pitchBounds[1][0]; the full clip is restored afterwards.
        gfx.clipRect(0, 0, shadowEnd, 320);
        for (; shadowX < shadowEnd; shadowX += pitchsideShadW) {
          if (shadowX > -pitchsideShadW) {
            Sprite.drawPixels(gfx, pitchShadowPixels, shadowX, shadowY, pitchsideShadW, pitchsideShadH, true);
          }
        }
        gfx.clipRect(0, 0, 240, 320);
      }
      drawBallPath(gfx, true);
      // dotted trajectory preview while the ball is being aimed
      if (Ball.touchActive) {
        if (!Ball.isHeld()) {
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
          if (totalDx < 2560 && totalDy < 2560) {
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
            trajectoryDotSprite.drawFrame(gfx, screenPos[0] - cameraX + ballSprite.getFrameWidth(0) / 4, screenPos[1] - cameraY3 + ballSprite.getFrameHeight(0) / 4, dotFrame, 0, 20, 0);
          }
        }
      }
      drawObjects(gfx, false);
      drawAimMarker(gfx);
      drawStadium(gfx, false);
      drawCrowd2(gfx, 0);
      drawBallPath(gfx, false);
      // In stage 19 a charge meter is drawn above the current team's trail point; the level is a
      // trail value divided by a frame duration, clamped to 0 through 2. For example, 150 / 60
      // gives 2.
      if (GameState.stage == 19) {
        int team = GameState.currentTeam();
        computeScreenPos(Ball.trail[team][1][0], Ball.trail[team][1][1], 0);
        int chargeX = screenPos[0] - cameraX;
        int chargeY = screenPos[1] - cameraY3;
        int chargeLevel;
        if ((chargeLevel = Ball.trail[team][1][59] / getFrameDuration(93)) > 2) {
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
            // The top level sets GameState.handled and plays a cue chosen by stageKind 5 and
            // rotation (38 or 39, else 36 or 37); this happens on every frame the level stays at
            // 2.
            GameState.handled = true;
            if (RenderUtil.stageKind == 5) {
              if (difficulty != 1 && difficulty != 2) {
                RenderUtil.playCue(38);
                break;
              }
              RenderUtil.playCue(39);
              break;
            }
            if (difficulty != 1 && difficulty != 2) {
              RenderUtil.playCue(36);
              break;
            }
            RenderUtil.playCue(37);
            break;
          default:
            break;
        }
        chargeSprite.drawFrame(gfx, chargeX, chargeY, chargeLevel, 0, 20, 0);
      }
      // Rain is drawn only outside replays, in stage 19 or stage 1 sub-stages 11 and 1, and while
      // stormy or raining; outside stage 19 the clip starts at world y -208.
      if (!replayMode && (GameState.stage == 19 || GameState.stage == 1 && (GameState.subStage == 11 || GameState.subStage == 1)) && (stormy || raining)) {
        if (difficulty != 0) {
          if (GameState.stage == 19) {
            gfx.clipRect(0, 0, 240, 320);
          }
          else {
            gfx.clipRect(0, -cameraY3 - 208, 240, 320);
          }
        }
        else if (GameState.stage == 19) {
          gfx.clipRect(0, 0, 240, clipHeight);
        }
        else {
          gfx.clipRect(0, -cameraY3 - 208, 240, clipHeight);
        }
        // each drop holds 4 values: x, y, colour, length code
        int drop = 0;
        int offset = 0;
        while (drop < rainAmount >> 8) {
          int length;
          // Codes below 3 give a length of 3 - code with the stored colour; codes of 3 and above
          // give code - 3 with a fixed amount added to the colour. Both code 1 and code 5 give
          // length 2.
          if (rainDrops[offset + 3] < 3) {
            length = 3 - rainDrops[offset + 3];
            gfx.setColor(rainDrops[offset + 2]);
          }
          else {
            length = rainDrops[offset + 3] - 3;
            gfx.setColor(rainDrops[offset + 2] + 3355443);
          }
          // Masking with 0xffff makes the offset non-negative before the modulo, so drops wrap
          // around the screen. For example, x 10 with cameraX 100 gives 65446 % 240 = 166.
          int dropX = (rainDrops[offset] - cameraX & 0xffff) % screenWidth;
          // The shift binds looser than the subtractions, so the whole difference is halved.
          int dropY = rainDrops[offset + 1] - cameraY3 - length >> 1;
          if (difficulty != 0) {
            if (difficulty == 1) {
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
            rainDrops[offset] = 240 * (MathUtil.nextRandom() & 0xff) >> 8;
            rainDrops[offset + 1] = -baseOffset + (320 * (MathUtil.nextRandom() & 0xff) >> 8);
          }
          drop++;
          offset += 4;
        }
      }
      if (GameState.phase != 2 && RenderUtil.stageKind != 4 && gameMode != 2 && gameMode != 3 && cameraY3 <= 58) {
        gfx.clipRect(0, 0, 240, 320);
        // Stand tiles fill the screen from the top down to world y 58, and the last row is trimmed
        // to fit. For example, with cameraY3 20, the fill reaches 38; with 16 pixel tiles the rows
        // start at 0, 16 and 32, and the last one is cut to 6 pixels.
        for (int tileY = 0; tileY < 58 - cameraY3; tileY += standTileHeight) {
          int tileHeight = standTileHeight;
          if (58 - cameraY3 - standTileHeight - tileY < 0) {
            tileHeight = standTileHeight + (58 - cameraY3 - standTileHeight - tileY);
          }
          for (int tileX = 0; tileX < screenWidth; tileX += standTileWidth) {
            Sprite.drawPixels(gfx, standTilePixels, tileX, tileY, standTileWidth, tileHeight, true);
          }
        }
      }
      int edgeY;
      if (GameState.phase != 2 && RenderUtil.stageKind != 4 && gameMode != 2 && gameMode != 3 && (edgeY = 58 - cameraY3) + 8 >= 0 && edgeY <= screenHeight) {
        gfx.clipRect(0, 0, 240, 320);
        for (int tileX = 0; tileX < 1776; tileX += 36) {
          int screenX = tileX - cameraX;
          int screenY = edgeY;
          if (screenX + 36 >= 0 && screenX <= screenWidth) {
            Sprite.drawPixels(gfx, standEdgePixels, screenX, screenY, standEdgeWidth, standEdgeHeight, true);
          }
        }
      }
      // Streaks appear only in gameMode 1 and 3. Shade 0 is used above the screen, 1 in the top 64
      // pixels, and 2 below that.
      if (gameMode == 1 || gameMode == 3) {
        if (difficulty != 0) {
          gfx.clipRect(0, 0, 240, 320);
        }
        else {
          gfx.clipRect(0, 0, 240, clipHeight);
        }
        for (int streak = 0; streak < 48; streak++) {
          int shade;
          if (cameraY3 + streakY[streak] < 0) {
            shade = 0;
          }
          else if (cameraY3 + streakY[streak] < 64) {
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
            int endX = (startX = streakX[streak] - (streakDx[streakType[streak]] * segment >> 2)) - (streakDx[streakType[streak]] >> 2);
            int startY;
            int endY = (startY = streakY[streak] + (streakDy[streakType[streak]] * segment >> 2)) + (streakDy[streakType[streak]] >> 2) - 1;
            gfx.setColor(streakColors[shade][segment]);
            if (difficulty != 1 && difficulty != 2) {
              gfx.drawLine(startX, startY, endX, endY);
            }
            else if (difficulty == 1) {
              gfx.drawLine(240 - startY, startX, 240 - endY, endX);
            }
            else {
              gfx.drawLine(startY, 320 - startX, endY, 320 - endX);
            }
          }
        }
        lastStreakCameraX = cameraX;
      }
      if (GameState.phase != 2 && RenderUtil.stageKind != 4 && (GameState.stage == 15 || GameState.stage == 4 || GameState.stage == 7 || GameState.stage == 18 || GameState.stage == 19
          || GameState.stage == 1 && (GameState.subStage == 8 || GameState.subStage == 9 || GameState.subStage == 11 || GameState.subStage == 1 || GameState.subStage == 2 || GameState.subStage == 20))
          && (cameraY3 <= 0 || cameraX <= 327 || cameraX + screenWidth >= 1449)) {
        gfx.clipRect(0, 0, 240, 320);
        for (int figure = 0; figure < 29; figure++) {
          int slot;
          // Ids 97 to 99 are never drawn, and ids 64 to 75 appear only in mode 0; in mode 1 a
          // figure must also sit at or above world y -128.
          if (((slot = sidelineIds[figure]) < 97 || slot > 99) && (mode == 0 || slot < 64 || slot > 75)) {
            int figureY = sidelinePositions[(slot << 1) + 1] - 3 - baseOffset - cameraY3 + (-cameraY + 224);
            if ((mode != 1 || figureY + cameraY3 <= -128) && figureY + 8 >= 0 && figureY <= screenHeight) {
              int figureX = sidelinePositions[slot << 1] - 3;
              if (sidelineMirrored[figure]) {
                // Mirrors the figure about world x 885; for example, 800 becomes 970.
                figureX = 885 + (885 - figureX);
              }
              int screenX;
              if ((screenX = figureX - cameraX) + 8 >= 0 && screenX <= screenWidth) {
                sidelineSprite.drawFrame(gfx, screenX, figureY, sidelineFrames[figure], 0, 20, 0);
              }
            }
          }
        }
      }
      if (replayMode) {
        drawReplayScene(gfx);
        drawStadium(gfx, true);
        if (GameState.stage != 7 && replayMode) {
          gfx.clipRect(0, 0, 240, 320);
          int iconY = 3;
          if (difficulty == 2) {
            iconY += 16;
          }
          // The replay icon shows for 5 of every 10 frames; it uses frame 0 in stages 16 and 7 and
          // frame 1 otherwise.
          if (frameCount % 10 < 5) {
            int iconFrame;
            if (GameState.stage != 16 && GameState.stage != 7) {
              iconFrame = 1;
            }
            else {
              iconFrame = 0;
            }
            replayIconSprite.drawFrame(gfx, 3, iconY, iconFrame, 0, 0, 0);
          }
          if (GameState.stage != 16) {
            gfx.setColor(14150087);
            // The panel spans from screenHeight - 58 to screenHeight - 18, just above the bottom
            // margin.
            int panelTop = screenHeight - 17 - 2 - 39;
            int panelBottom = screenHeight - 17 - 1;
            RenderUtil.drawPanel(gfx, 6, panelTop, screenWidth - 6 - 6, panelBottom - panelTop);
            new Holder("0");
            // key labels follow the screen rotation
            Holder leftKey;
            // The rewind and forward labels swap between the two rotations, so each key label
            // still matches its on-screen button.
            if (difficulty != 1 && difficulty != 2) {
              leftKey = new Holder("4");
            }
            else if (difficulty == 1) {
              leftKey = new Holder("2");
            }
            else {
              leftKey = new Holder("8");
            }
            RenderUtil.drawText(gfx, screenWidth - 5 - 1 - 9 - 48 + (replayButtonSprite.getFrameWidth(0) >> 1), screenHeight - 17 - 1 - 39 - 3, 1, leftKey, 0, 1, 1, 17);
            Holder middleKey = new Holder("5");
            RenderUtil.drawText(gfx, screenWidth - 5 - 1 - 6 - 32 + (replayButtonSprite.getFrameWidth(0) >> 1), screenHeight - 17 - 1 - 39 - 3, 1, middleKey, 0, 1, 1, 17);
            Holder rightKey;
            if (difficulty != 1 && difficulty != 2) {
              rightKey = new Holder("6");
            }
            else if (difficulty == 1) {
              rightKey = new Holder("8");
            }
            else {
              rightKey = new Holder("2");
            }
            RenderUtil.drawText(gfx, screenWidth - 5 - 1 - 3 - 16 + (replayButtonSprite.getFrameWidth(0) >> 1), screenHeight - 17 - 1 - 39 - 3, 1, rightKey, 0, 1, 1, 17);
            int speedTextId = 0;
            // rightKey is reused for the speed label after its key digit has been drawn, so the
            // loadText call must stay after that draw.
            switch (replaySpeed) {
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
            // passed tells whether replayTeam is the current team.
            if (replayTeam >= 0 && replayPlayer >= 0) {
              Holder playerName = RenderUtil.playerName(replayPlayer, replayTeam == GameState.currentTeam());
              RenderUtil.drawText(gfx, 14, screenHeight - 17 - 1 - 13 - 3, 1, playerName, 0, playerName.length(), 1, 20);
            }
            // Position 0 is cleared first so an old hundreds digit cannot linger. The minute is
            // replayMinute plus the period's start: start 45, minute 5 and second 7 give " 50:07",
            // and start 90 with minute 15 gives "105:" followed by the seconds.
            clockText.setChar(0, ' ');
            if (replayMinute - GameState.periodLength[GameState.period] <= 0) {
              if (replayMinute + GameState.periodStartMinute[GameState.period] >= 100) {
                clockText.setChar(0, (char) ((replayMinute + GameState.periodStartMinute[GameState.period]) / 100 + 48));
                clockText.setChar(1, (char) ((replayMinute + GameState.periodStartMinute[GameState.period] - 100) / 10 + 48));
              }
              else {
                clockText.setChar(1, (char) ((replayMinute + GameState.periodStartMinute[GameState.period]) / 10 + 48));
              }
              clockText.setChar(2, (char) ((replayMinute + GameState.periodStartMinute[GameState.period]) % 10 + 48));
              clockText.setChar(3, ':');
              clockText.setChar(4, (char) (replaySecond / 10 + 48));
              clockText.setChar(5, (char) (replaySecond % 10 + 48));
            }
            else {
              // Past the period length the clock shows "+N", where N is GameState.extraTime as a
              // single digit.
              clockText.setChar(0, ' ');
              clockText.setChar(1, ' ');
              clockText.setChar(2, '+');
              clockText.setChar(3, (char) (GameState.extraTime + 48));
              clockText.setChar(4, ' ');
              clockText.setChar(5, ' ');
            }
            RenderUtil.drawText(gfx, screenWidth - 14, screenHeight - 17 - 1 - 13 - 3, 1, clockText, 0, clockText.length(), 1, 24);
            // Each button has an idle and a pressed frame: rewind uses 0 or 3, play uses 1 while
            // playing and 4 otherwise, and forward uses 2 or 5.
            int rewindFrame;
            if (!rewindHeld) {
              rewindFrame = 0;
            }
            else {
              rewindFrame = 3;
            }
            replayButtonSprite.drawFrame(gfx, screenWidth - 5 - 1 - 9 - 48, screenHeight - 17 - 1 - 26, rewindFrame, 0, 0, 0);
            int pauseFrame;
            if (playing) {
              pauseFrame = 1;
            }
            else {
              pauseFrame = 4;
            }
            replayButtonSprite.drawFrame(gfx, screenWidth - 5 - 1 - 6 - 32, screenHeight - 17 - 1 - 26, pauseFrame, 0, 0, 0);
            int forwardFrame;
            if (!forwardHeld) {
              forwardFrame = 2;
            }
            else {
              forwardFrame = 5;
            }
            replayButtonSprite.drawFrame(gfx, screenWidth - 5 - 1 - 3 - 16, screenHeight - 17 - 1 - 26, forwardFrame, 0, 0, 0);
            int barY = screenHeight - 17 - 1 - 26 + 1;
            int barWidth = screenWidth - 77;
            gfx.setColor(16777215);
            if (difficulty != 1 && difficulty != 2) {
              gfx.drawRect(10, barY, barWidth, 8);
            }
            else if (difficulty == 1) {
              gfx.drawRect(240 - barY - 8, 10, 8, barWidth);
            }
            else {
              gfx.drawRect(barY, 310 - barWidth, 8, barWidth);
            }
            int length = replayLength;
            int markerX;
            // The bar ratio is scaled by 10000 so integer division keeps precision. With width
            // 240, barWidth is 163; a length of 500 gives 3260, and position 250 puts the marker
            // at 10 + 81 = 91. The marker is drawn only while it lies inside the bar.
            if ((markerX = 10 + replayPosition * (barWidth * 10000 / length) / 10000) - 10 < barWidth) {
              if (difficulty != 1 && difficulty != 2) {
                gfx.fillRect(markerX, barY, 1, 8);
              }
              else if (difficulty == 1) {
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
      if (GameState.period == 6 && GameMain.state != 7) {
        Holder ticker = bonusText;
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
    if (!replayMode) {
      drawHud(gfx);
      // Player markers are skipped in stage 1 sub-stages 11, 1, 2, 4 and 3, and never drawn in
      // GameMain state 7.
      if (GameState.stage != 1 || GameState.subStage != 11 && GameState.subStage != 1 && GameState.subStage != 2 && GameState.subStage != 4 && GameState.subStage != 3) {
        if (difficulty != 0) {
          gfx.clipRect(0, 0, 240, 320);
        }
        else {
          gfx.clipRect(0, 0, 240, clipHeight);
        }
        int markerCount;
        // Four markers are used only for stageKind 1, variant 2; otherwise three, so pointTable
        // must hold 2 * markerCount values.
        if (RenderUtil.stageKind == 1 && RenderUtil.stageVariant == 2) {
          markerCount = 4;
        }
        else {
          markerCount = 3;
        }
        for (int player = 0; player < markerCount; player++) {
          if ((pointTable[player << 1] != -999 || pointTable[(player << 1) + 1] != -999) && GameMain.state != 7) {
            drawPlayerMarker(gfx, player);
          }
        }
      }
      if (GameState.indicatorOn && GameState.indicatorTeam == GameState.currentTeam()) {
        if (difficulty != 0) {
          gfx.clipRect(0, 0, 240, 320);
        }
        else {
          gfx.clipRect(0, 0, 240, clipHeight);
        }
        // blinkCountdown ticks only while the indicator is shown blinking; when steady, frame 1 is
        // drawn every frame.
        if (!GameState.indicatorSteady) {
          if (--blinkCountdown <= 0) {
            blinkCountdown = 12;
            blinkOn = !blinkOn;
          }
          if (blinkOn) {
            indicatorSprite.drawFrame(gfx, 34, 48, 0, 0, 3, 0);
          }
        }
        else {
          indicatorSprite.drawFrame(gfx, 34, 48, 1, 0, 3, 0);
        }
      }
      else if (GameState.indicatorTimer > 0) {
        indicatorSprite.drawFrame(gfx, 34, 48, 1, 0, 3, 0);
      }
      drawScoreboard(gfx);
      RenderUtil.drawOverlay(gfx);
      // The match, status and control overlays are skipped in GameMain state 7, in stages 7, 16
      // and 19, and in phase 2.
      if (GameMain.state != 7 && GameState.stage != 7 && GameState.stage != 16 && GameState.stage != 19 && GameState.phase != 2) {
        drawMatchOverlay(gfx);
        drawStatusOverlay(gfx);
        drawControlOverlay(gfx);
      }
    }
    else {
      RenderUtil.drawOverlay(gfx);
    }
    drawPopup(gfx);
    drawNotices(gfx);
    drawFadeOverlay(gfx, true);
    frameCount++;
  }
}
