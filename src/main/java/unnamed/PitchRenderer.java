/*
 * Turns game-world positions into screen positions and draws overlay graphics from them: a
 * projected power bar, arrow and aim frames, and context buttons that stay on screen and point
 * towards their targets. computeScreenPos is the hub: it writes its result into the shared
 * screenPos array, and drawTrack, drawButton and isAtTarget read that array right after calling
 * it, so any later call overwrites the earlier result. cameraX and cameraY3 are subtracted from
 * projected positions to get view positions. The difficulty field picks both the screen
 * adjustments and the memory layout of pixelBuffer, and drawTrack and pixelAt must use the same
 * layout. decodeSprite and loadSprite build colour tables through buildFadeTable and hand them to
 * Sprite.loadWithData.
 */
package unnamed;

public final class PitchRenderer {
   private static int viewHeight;
   public static int frameCount;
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
    * Evaluated once during class initialisation; it reads cameraHeight because static initialisers
    * run in textual order. With 99840 the result is (int)(99840 / 24622 * 256) = 1038, and
    * computeScreenPos uses it as an 8-bit fixed-point factor.
    */
   private static int projScale = (int)((float)cameraHeight / 24622.0F * 256.0F);
   public static int cameraX;
   public static int cameraY3;
   private static Cache auxTable;
   /**
    * decodeSprite reads indices 0 to 3, so this must hold at least four colours before it is
    * called.
    */
   private static int[] crowdColors;
   private static int pendingFrames;
   private static int adSlot;
   private static int arcAngle;
   private static int[] boardData;
   public static int difficulty;
   public static int screenWidth;
   public static int screenHeight;
   private static int[] boomLayer;
   private static Sprite overlaySprite;
   private static Sprite netSprite;
   private static Sprite aimSprite;
   private static int[] framePositions;
   private static Sprite arrowSprite;
   private static int flashTimer;
   private static int[] frameTable;
   private static boolean flashing;
   private static int detailLevel;
   private static int currentSpeed;
   private static int lastState2;
   private static boolean isDone;
   private static int moveStep;
   private static int moveSteps;
   private static int aimX;
   private static int aimY;
   private static boolean isCentred;
   private static int hitRadius;
   /**
    * Output of computeScreenPos, with x in index 0 and y in index 1; every call overwrites both
    * values.
    */
   public static int[] screenPos = new int[2];
   public static int gameMode;
   private static int[] rowValues;
   private static int[] rowOffsets;
   private static int[] rowLevels;
   private static int[] shiftSmall;
   private static int[] shiftLarge;
   private static int[][] palette;
   private static int baseX;
   private static int pendingCount;
   private static Sprite powerBarSprite;
   /**
    * Holds the 54 by 9 power-bar strip (486 = 54 * 9) in one of three layouts chosen by
    * difficulty.
    */
   private static int[] pixelBuffer = new int[486];
   private static Sprite buttonSprite;
   private static short[] pointTable;
   private static boolean[] pitchFlags;
   private static int defaultAnim;
   private static Sprite blockedSprite;
   /**
    * Scratch position for drawButton: the slot's base point first, then the clamped top-left
    * corner where the sprite is drawn.
    */
   private static int[] drawPos = new int[2];
   private static short[] activeSegment;
   private static int indexCursor;

   /**
    * Picks a colour pair by mode (modes 0 and 2 use crowdColors 0 and 1, all others use 2 and 3)
    * and builds a fade table from it; mode 2 also builds a second table from colours 2 and 3. If
    * data is given, its payload replaces everything past the first 27 bytes of each table, and
    * count becomes the number of three-byte entries.
    */
   private static Sprite decodeSprite(int count, String name, int mode, byte[] data) {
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
   public static Sprite loadSprite(String name, int first, int second) {
      int[] colors = new int[]{first, second};
      byte[] table = buildFadeTable(colors, true);
      return Sprite.loadWithData(name, table, 0, 9, 1, false);
   }

   /**
    * drawFrames dereferences all of these, so it must not run after this call until they are set
    * again.
    */
   private static void clearSprites() {
      aimSprite = null;
      netSprite = null;
      arrowSprite = null;
      framePositions = null;
   }

   /**
    * Only sets flashing, when Ball.keys[1] falls outside -38 to 32053; nothing here clears it
    * again.
    */
   public static void checkBounds() {
      if (Ball.keys[1] < -38 || Ball.keys[1] > 32053) {
         flashing = true;
      }
   }

   /**
    * Clears a 240 by 320 area, draws aimSprite frame index at the framePositions pair for that
    * index (offset by the camera), and then draws four arrow frames: parts 0 and 1 at x 242 and
    * parts 2 and 3 at x 1502. Even parts read frameTable at the base index and odd parts at base +
    * 7; parts add 0, 4, 8 or 12. With flashTimer 2, frameTable[2]=a and frameTable[9]=b, the
    * frames drawn are a, b+4, a+8 and b+12.
    */
   private static void drawFrames(DrawTarget target, int index, boolean useAlt) {
      int frameIndex = 0;
      int drawX = 0;
      int frame = 0;
      target.fillRect(0, 0, 240, 320);
      aimSprite.drawFrame(target, framePositions[index << 1] - cameraX, framePositions[(index << 1) + 1] - cameraY3, index, 0, 20, 0);

      for (int part = 0; part < 4; ++part) {
         // useAlt takes the base index from activeSegment[indexCursor + 1] instead of flashTimer.
         if (useAlt) {
            if (part != 0 && part != 2) {
               frameIndex = frameTable[7 + activeSegment[indexCursor + 1]];
            } else {
               frameIndex = frameTable[activeSegment[indexCursor + 1]];
            }
         } else if (part != 0 && part != 2) {
            frameIndex = frameTable[7 + flashTimer];
         } else {
            frameIndex = frameTable[flashTimer];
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

         arrowSprite.drawFrame(target, drawX, 136 - cameraY3, frame, 0, 20, 0);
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
         lastState2 = state;
      } else {
         if (currentSpeed < detailLevel) {
            ++currentSpeed;
         }

         if (state != lastState2) {
            currentSpeed = 0;
            lastState2 = state;
         }
      }
   }

   /**
    * While isDone is false, this projects the aim point and succeeds when the camera lies within
    * hitRadius of the camera position that would centre that point on screen. Once isDone is set,
    * it succeeds as soon as moveStep reaches moveSteps. It overwrites screenPos as a side effect.
    */
   private static boolean isAtTarget() {
      if (!isDone) {
         computeScreenPos(aimX, aimY, 0);
         int targetY;
         if (!isCentred) {
            targetY = screenPos[1] - (screenHeight >> 1);
         } else {
            targetY = aimX - (screenHeight >> 1);
         }

         // Example: projected x 300 with screenWidth 240 gives targetX 180; with hitRadius 4,
         // cameraX must lie between 176 and 184 inclusive.
         int targetX = screenPos[0] - (screenWidth >> 1);
         if (cameraX < targetX - hitRadius || cameraX > targetX + hitRadius || cameraY3 < targetY - hitRadius || cameraY3 > targetY + hitRadius) {
            return false;
         }
      } else if (moveStep < moveSteps) {
         return false;
      }

      return true;
   }

   // Projects a pitch position into screen coordinates, stored in screenPos.
   public static void computeScreenPos(int heading, int pitch, int height) {
      int depth;
      int scaled;
      int projectedX;
      // The flat branch treats 32015 as the full length of the pitch axis and 16007 as its
      // midpoint. yScale bends the scaled heading by the factor 1 - (cameraHeight - scaled) /
      // depthDivisor in 10-bit fixed point. zOffset then moves x in proportion to the distance
      // from the midpoint, so pitch 16008 gives zOffset 0 and x = (164736 >> 8) + 147 = 790 for
      // any heading, which becomes 888 after the 1125/1000 scaling.
      if (!GameState.isPerspective()) {
         depth = 32015 - pitch;
         scaled = heading * projScale >> 8;
         int yScale = (1024 - (cameraHeight - scaled << 10) / depthDivisor) * scaled >> 10;
         int zBase = horizonBase / 2 - ((cameraHeight - yScale) * depthScale >> 8);
         int zOffset = (16007 - depth) * (zBase >> 4) / 16007 << 4;
         projectedX = (zOffset + horizonBase / 2 >> 8) + offsetX;
         screenPos[0] = projectedX;
         screenPos[1] = (yScale >> 8) + offsetY;
         screenPos[0] = screenPos[0] * 1125 / 1000;
         screenPos[1] = screenPos[1] * 1125 / 1000;
         // Height moves y upward because pitchScale is negative, and the arithmetic shift rounds
         // down: height 100 gives -378000 >> 16 = -6.
         screenPos[1] += height * pitchScale >> 16;
      } else {
         heading -= 6641;
         depth = pitch;
         // Pitch values past the midpoint are mirrored, and the heading is reflected to match, so
         // both halves use one projection. A shifted heading of 5670 makes zOffsetProj 0, which
         // gives x = (224768 >> 8) - 758 = 120 at any depth.
         if (pitch > 16007) {
            depth = 32015 - pitch;
            heading = 11340 - heading;
         }

         scaled = depth * projScaleX >> 8;
         int yScaleProj = (1024 - (38912 - scaled << 10) / projDivisorX) * scaled >> 10;
         int zProj = 224768 - ((38912 - yScaleProj) * projScaleY >> 8);
         int zOffsetProj = (5670 - heading) * (zProj >> 4) / 5670 << 4;
         projectedX = (zOffsetProj + 224768 >> 8) + -758;
         screenPos[0] = projectedX;
         screenPos[1] = (yScaleProj >> 8) + 126;
         // Height 100 gives -598600 >> 16 = -10, because the shift rounds down.
         screenPos[1] += height * -5986 >> 16;
         if (difficulty != 0) {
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
      shiftSmall = new int[]{2, 4, 8};
      shiftLarge = new int[]{4, 8, 16};
      palette = new int[][]{{6710886, 8947848, 11184810, 13421772}, {7900732, 9017944, 10398588, 11910050}, {9678409, 11058539, 12767896, 14608071}};
      if (gameMode == 1 || gameMode == 3) {
         pendingCount = 1;
         rowValues = new int[48];
         rowOffsets = new int[48];
         rowLevels = new int[48];

         for (int i = 0; i < 48; ++i) {
            if (i < 4) {
               rowLevels[i] = 2;
            } else if (i < 24) {
               rowLevels[i] = 1;
            } else {
               rowLevels[i] = 0;
            }

            rowOffsets[i] = screenHeight << 1;
         }

         baseX = 0;
      }

   }

   private static void drawTrack(DrawTarget target) {
      // Draws only when the active player's stats are active, their kind is not 4, params exist,
      // and a trail is flagged or the player is ready.
      if (GameState.players[GameState.activeIndex()].stats.isActive() && GameState.players[GameState.activeIndex()].stats.kind != 4 && GameState.players[GameState.activeIndex()].params != null && (GameState.players[GameState.activeIndex()].stats.hasTrail != 0 || GameState.players[GameState.activeIndex()].isReady())) {
         int startX;
         int startY;
         if (GameState.isPerspective()) {
            startX = 32;
            startY = 183;
         } else {
            // In the flat view the bar is anchored to the player's projected position from params
            // 0 to 2, moved into view space and 27 pixels left; the bar itself starts 6 pixels to
            // the right of that anchor and 35 pixels above it.
            computeScreenPos(GameState.players[GameState.activeIndex()].params[0], GameState.players[GameState.activeIndex()].params[1], GameState.players[GameState.activeIndex()].params[2]);
            screenPos[0] -= cameraX;
            screenPos[0] -= 27;
            screenPos[1] -= cameraY3;
            startX = screenPos[0];
            startY = screenPos[1];
         }

         int endX = startX + 6;
         if (difficulty != 0) {
            Sprite.drawRotatedBox(target, 0, 0, screenWidth, screenHeight);
         } else {
            target.fillRect(0, 0, 240, viewHeight);
         }

         powerBarSprite.drawFrame(target, startX, startY - 35, 0, 0, 0, 0);

         int seg;
         int segX;
         int segY;
         int segZ;
         // Each point is a triple of start, end and kind. Positions map to columns at 0.42 pixels
         // per unit, and the end is capped at 54 columns and made inclusive by the +1. Start 50
         // and end 100 fill columns 21 to 42.
         for (seg = 0; seg < GameState.players[GameState.activeIndex()].stats.pointCount; ++seg) {
            segX = GameState.players[GameState.activeIndex()].stats.points[seg * 3];
            segY = GameState.players[GameState.activeIndex()].stats.points[seg * 3 + 1];
            segZ = GameState.players[GameState.activeIndex()].stats.points[seg * 3 + 2];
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
                  if (difficulty != 0) {
                     if (difficulty == 1) {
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
         for (seg = 0; seg < GameState.players[GameState.activeIndex()].stats.pointCount - 1; ++seg) {
            int cMid;
            // The blend window spans 5 columns on either side of the segment end, which is clamped
            // so the window never starts below 0. For end 100 the middle is 42: colours are
            // sampled at columns 36 and 48, and columns 38 to 45 are filled with 0% to 70% of the
            // right-hand colour in 10% steps.
            int top = (cMid = MathUtil.max(GameState.players[GameState.activeIndex()].stats.points[seg * 3 + 1] * 42 * 10 / 1000, 5)) - 5;
            int bottom = cMid + 5;
            int rowY = top;

            for (int col = 0; col < 9; ++col) {
               // pixelAt takes the bar column first and the row second, which is why col is the
               // second argument here.
               int left = pixelAt(MathUtil.max(rowY - 1, 0), col);
               int lr = left >> 16 & 255;
               int lg = left >> 8 & 255;
               int lb = left & 255;
               int right = pixelAt(bottom + 1, col);
               int rr = right >> 16 & 255;
               int rg = right >> 8 & 255;
               int rb = right & 255;
               int y = rowY + 1;
               int step = 0;

               while (y < bottom - 1) {
                  segX = 0xff000000 | (((100 - step) * lr + step * rr) / 100 & 255) << 16 | (((100 - step) * lg + step * rg) / 100 & 255) << 8 | ((100 - step) * lb + step * rb) / 100 & 255;
                  // segX, segY and segZ are reused here as the packed colour, the row and the
                  // column.
                  segY = col;
                  segZ = y;
                  if (difficulty != 0) {
                     if (difficulty == 1) {
                        pixelBuffer[9 - segY + (segZ * 9 - 1)] = segX;
                     } else {
                        pixelBuffer[485 - (9 - segY + (segZ * 9 - 1))] = segX;
                     }
                  } else {
                     pixelBuffer[segZ + segY * 54] = segX;
                  }

                  ++y;
                  step += 10;
               }
            }
         }

         // The strip is drawn 6 pixels right of the anchor, at the same height as frame 0 of
         // powerBarSprite.
         Sprite.drawRotatedBox(target, endX, startY - 35 + 3, 42, 3);
         Sprite.drawPixels(target, pixelBuffer, endX, startY - 35, 54, 9, false);
         if (difficulty != 0) {
            Sprite.drawRotatedBox(target, 0, 0, screenWidth, screenHeight);
         } else {
            target.fillRect(0, 0, 240, viewHeight);
         }

         if (GameState.players[GameState.activeIndex()].stats.hasTrail != 0) {
            StatsBlock stats = GameState.players[GameState.activeIndex()].stats;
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
         seg = GameState.players[GameState.activeIndex()].stats.endPos * 420 / 1000;
         powerBarSprite.drawFrame(target, startX + seg + 6, startY - 35, 1, 0, 0, 0);
      }

   }

   /**
    * Reads back with the same three layouts that drawTrack writes, with x as the bar column and y
    * as the row.
    */
   private static int pixelAt(int x, int y) {
      if (difficulty != 0) {
         if (difficulty == 1) {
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
    * the frame, or switch to slot 3 when round type 1 with round side 2 matches a player param
    * against localSide. That switch applies to the frame size, the clamping and the target lookup,
    * but not to the base point.
    */
   private static void drawButton(DrawTarget target, int slot) {
      int frame = 0;
      drawPos[0] = pointTable[slot << 1];
      drawPos[1] = pointTable[(slot << 1) + 1];
      switch (slot) {
         case 0:
            if (GameState.players[GameState.activeIndex()].stats.isActive() || GameState.phase == 17 && GameState.subPhase == 40) {
               return;
            }

            if (GameState.players[GameState.activeIndex()].params != null) {
               if (RenderUtil.roundType == 1 && RenderUtil.roundSide == 2 && GameState.players[GameState.activeIndex()].params[9] == RenderUtil.localSide) {
                  slot = 3;
               } else if (GameState.focusIndex == GameState.players[GameState.activeIndex()].params[12]) {
                  frame = 6;
               }
            }
            break;
         case 1:
            if (Ball.status(GameState.focusIndex) == 0 || GameState.focusIndex != GameState.activeIndex() || Ball.findTarget(GameState.players[GameState.focusIndex].params) == null && Ball.findTarget(GameState.ballSetup) == null || GameState.phase == 9 && (GameState.subPhase == 27 || GameState.subPhase == 30 || GameState.subPhase == 28)) {
               return;
            }

            if (RenderUtil.roundType == 1 && RenderUtil.roundSide == 2 && GameState.players[GameState.activeIndex()].params != null && GameState.players[GameState.activeIndex()].params[32] == RenderUtil.localSide) {
               slot = 3;
            }

            frame = 3;
            break;
         case 2:
            if (GameState.phase == 6 || GameState.phase == 5) {
               return;
            }

            if (RenderUtil.roundType == 1 && RenderUtil.roundSide == 2 && GameState.players[GameState.activeIndex()].params != null && GameState.players[GameState.activeIndex()].params[33] == RenderUtil.localSide) {
               slot = 3;
            }

            frame = 2;
            break;
         case 3:
            if (GameState.players[GameState.activeIndex()].stats.isActive()) {
               return;
            }

            frame = defaultAnim;
      }

      boolean flag = false;
      // Everything below, including the drawing itself, runs only when these match and phase
      // states allow it; otherwise nothing is drawn.
      if (GameState.matchState != 99 && (GameState.matchState != 1 || GameState.timer != 4) && (GameState.phase != 1 || GameState.subPhase != 10 && GameState.subPhase != 12 && GameState.subPhase != 13 && GameState.subPhase != 14 && GameState.subPhase != 15 && GameState.subPhase != 8)) {
         int[] entry;
         // The highlight flag is raised only while the focused player is the active one and
         // Ball.status returns 2. A set bit 4 in Ball.keys[6] hides the button instead.
         if (Ball.status(GameState.focusIndex) == 2 && GameState.focusIndex == GameState.activeIndex()) {
            if ((Ball.keys[6] & 4) != 0) {
               return;
            }

            if (GameState.isLocal(Ball.team(GameState.focusIndex)) && (slot == 1 || slot == 2)) {
               flag = true;
            }

            if (GameState.phase != 17) {
               if (GameState.players[GameState.focusIndex].pickupTarget != null && GameState.players[GameState.focusIndex].pickupTarget == Ball.findTarget(GameState.players[GameState.focusIndex].params) && slot == 1) {
                  flag = true;
               }

               if (GameState.players[GameState.focusIndex].kickTarget != null && GameState.players[GameState.focusIndex].kickTarget == Ball.findPassTarget(GameState.players[GameState.focusIndex].params) && slot == 2) {
                  flag = true;
               }
            }
         }

         // Blink the highlighted button on alternate frames.
         if (flag && (frameCount & 1) != 0) {
            // pitchFlags remembers which of frames 1 and 4 was shown last, so successive odd
            // frames alternate between them; it needs at least four entries.
            if (pitchFlags[slot]) {
               frame = 1;
               pitchFlags[slot] = false;
            } else {
               frame = 4;
               pitchFlags[slot] = true;
            }
         }

         // Slot 1 falls back to the ball-setup target when the player has none and the phase is
         // not 2. It then moves the button onto that target's projected position and picks frame 3
         // when attacking, otherwise 2. If no target entry is found, the button is not drawn.
         if ((slot == 1 || slot == 2 || slot == 3) && GameState.focusIndex == GameState.activeIndex()) {
            if (slot == 3) {
               entry = Ball.slots[GameState.activeIndex()][RenderUtil.localSide];
            } else if (slot == 1) {
               if ((entry = Ball.findTarget(GameState.players[GameState.activeIndex()].params)) == null && GameState.phase != 2 && GameState.ballSetup != null && (entry = Ball.findTarget(GameState.ballSetup)) != null) {
                  frame = GameState.isAttacking(GameState.ballSlot()) ? 3 : 2;
                  computeScreenPos(entry[0], entry[1], entry[2]);
                  drawPos[0] = screenPos[0] - cameraX;
                  drawPos[1] = screenPos[1] - cameraY3;
               }
            } else {
               entry = Ball.findPassTarget(GameState.players[GameState.focusIndex].params);
            }

            if (entry == null) {
               return;
            }

            // Frame 7 marks a target beyond the current limit on the team's side (below it for
            // team 1, above it for team 0) that is not owned and not the last target; it later
            // selects blockedSprite.
            if ((Ball.team(GameState.activeIndex()) == 1 && entry[1] < GameState.limits[GameState.limitIndex()] || Ball.team(GameState.activeIndex()) == 0 && entry[1] > GameState.limits[GameState.limitIndex()]) && !GameState.isOwned(entry[12], entry) && GameState.matchState != 2 && Ball.lastTarget() != entry && GameState.phase != 5 && GameState.phase != 6 && GameState.phase != 9) {
               frame = 7;
            }
         }

         // Shifts from the anchor point to the sprite's top-left corner.
         drawPos[0] -= 10;
         drawPos[1] -= 43;
         int screenH = screenHeight;
         int frameW;
         if (slot == 3) {
            frameW = buttonSprite.getFrameWidth(slot);
         } else {
            frameW = buttonSprite.getFrameWidth(0);
         }

         int frameH;
         if (slot == 3) {
            frameH = buttonSprite.getFrameHeight(slot);
         } else {
            frameH = buttonSprite.getFrameHeight(0);
         }

         // Keep the button on screen and pick the frame pointing towards its target.
         int anchor = 0;
         int limitH;
         // Clamping also chooses the sprite frame by edge: the left edge uses 1 and the right edge
         // uses 3, corners use 0 at the top and 2 at the bottom, a clamped top uses 2, a clamped
         // bottom uses 0, and an unclamped button uses 0.
         if (slot != 3) {
            if (drawPos[0] < 0) {
               drawPos[0] = 0;
               if (drawPos[1] < 0) {
                  drawPos[1] = 0;
                  anchor = 0;
               } else if (drawPos[1] > screenH - frameW) {
                  drawPos[1] = screenH - frameW;
                  anchor = 2;
               } else {
                  anchor = 1;
               }
            } else if (drawPos[0] > screenWidth - frameH) {
               drawPos[0] = screenWidth - frameH - frameH;
               if (drawPos[1] < 0) {
                  drawPos[1] = 0;
                  anchor = 0;
               } else if (drawPos[1] > screenH - frameW) {
                  drawPos[1] = screenH - frameW;
                  anchor = 2;
               } else {
                  anchor = 3;
               }
            } else if (drawPos[1] < 0) {
               anchor = 2;
               drawPos[1] = 0;
            } else if (drawPos[1] > screenH - frameH) {
               anchor = 0;
               drawPos[1] = screenH - frameH - frameH;
            }
         } else {
            // Slot 3 always uses frame 5, and it is raised by that frame's height just before
            // drawing.
            anchor = 5;
            limitH = screenHeight;
            if (drawPos[0] < 0) {
               drawPos[0] = -5;
            } else if (drawPos[0] > screenWidth - 5) {
               drawPos[0] = screenWidth - frameW - 5;
            }

            if (drawPos[1] < 0) {
               drawPos[1] = 0;
            } else if (drawPos[1] > limitH + frameH) {
               drawPos[1] = limitH - frameH;
            }
         }

         // The target is looked up again from the active player. A missing target hides the button
         // unless the phase is 9, replayFlag is 1 and a ball slot exists.
         switch (slot) {
            case 0:
               entry = GameState.players[GameState.activeIndex()].params;
               break;
            case 1:
               entry = Ball.findTarget(GameState.players[GameState.activeIndex()].params);
               break;
            case 2:
               entry = Ball.findPassTarget(GameState.players[GameState.activeIndex()].params);
               break;
            case 3:
               entry = Ball.slots[GameState.activeIndex()][RenderUtil.localSide];
               break;
            default:
               entry = null;
         }

         if (entry == null) {
            if (GameState.phase != 9) {
               return;
            }

            if (GameState.replayFlag != 1) {
               return;
            }

            if (GameState.ballSlot() == null) {
               return;
            }
         }

         if (frame == 7) {
            blockedSprite.drawFrame(target, drawPos[0], drawPos[1], 0, 0, 0, 0);
         } else {
            if (anchor == 5) {
               drawPos[1] -= buttonSprite.getFrameHeight(5);
            }

            // anchor is passed as the sprite frame and frame as the next argument.
            buttonSprite.drawFrame(target, drawPos[0], drawPos[1], anchor, frame, 0, 0);
         }

      }
   }

}
