/*
 * Builds shaded color data for images and runs a message popup that sits at the bottom of the
 * screen, all through static state. expandPixels and decodeSprite turn packed RGB values into
 * darkening color bands; decodeSprite also copies in palette bytes and builds the image.
 * initResources has to run before showMessage, activate or drawPopup, because it creates
 * messageText, textLayout and boxIcons. showMessage loads and lays out the text and sets the popup
 * position, drawPopup reads those fields on each frame, and a fadePhase of 5 means the popup is
 * hidden.
 */
package unnamed;

import java.util.Random;

public final class Config {
   public static int frameCount;
   private static DrawTarget canvas;
   public static int mode = 0;
   private static byte[] kitPattern;
   private static int adSlot;
   private static int arcAngle;
   private static int[] boardData;
   public static int screenWidth;
   public static int screenHeight;
   private static Sprite arrayX;
   public static boolean dirtyFlag;
   public static int gameMode;

   /**
    * Read only by row 7 of expandPixels, nine bytes per source value, indexed by value*9 + band*3
    * + channel.
    */
   private static final byte[] expansionTable = new byte[]{0, 0, 0, 43, 57, 50, 58, 104, 34, 40, 87, -96, 57, 107, -74, 79, -127, 92, -80, 0, 0, -52, 28, 27, -106, 88, 15, -40, -37, -46, -15, -14, -11, -86, -58, 120};
   /**
    * 5 means hidden, and drawPopup then draws nothing; otherwise it holds the phase passed to
    * showMessage.
    */
   public static int fadePhase;
   /**
    * Half of it (30) pushes the starting fadeValue past the right edge and places the box icon to
    * the left of the popup body.
    */
   private static int fadeMargin = 60;
   private static final int dotsX;

   private static int[] dotsPixels;
   private static int dotsWidth;
   private static int dotsHeight;
   private static Cache[] boxIcons;
   private static int fadeBase;
   private static int fadeLevel;

   private static int charWidth;
   private static int charsPerLine;
   /**
    * Left x of the popup body; showMessage sets it to screenWidth + 30, so for a width of 240 it
    * starts at 270.
    */
   private static int fadeValue;
   /**
    * Top y of the 60-pixel popup: screenHeight - 76 leaves 16 pixels below it, so a 320-high
    * screen gives 244.
    */
   private static int popupTop;
   /**
    * Percent of the box icon width to draw; 100 or more draws it whole.
    */
   private static int iconProgress;
   private static int iconTarget;

   private static Holder messageText;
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
   private static int pendingIndex;
   private static int randomChoice;

   public static Holder bonusText;
   public static boolean bonusPending;

   private static int baseCommand;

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
    * Fills the color data of an image buffer from shaded colors and palette data, then builds the image.
    *
    * @param buf    image data buffer; color data starts at offset 41.
    * @param offset value passed on to the image builder.
    * @param src    packed RGB values, one per shaded row.
    * @param flag   true for two shaded rows, false for four.
    * @param name   resource whose palette data fills the rest of the colors.
    * @return       the decoded image.
    */
   private static Cache decodeSprite(byte[] buf, int offset, int[] src, boolean flag, String name) {
      int srcIdx = 0;
      int outPos = 0;
      int rows;
      // true gives 2 rows (8 colors, 24 bytes), false gives 4 rows (16 colors, 48 bytes).
      if (flag) {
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

      return ImageRenderer.createImageFromBytes(buf, offset);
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

      boxIcons = new Cache[4];
      for(int i = 0; i < 4; ++i) {
         boxIcons[i] = ResourceLoader.loadImage("/box_icon" + i + ".png");
      }

      messageText = new Holder();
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
         pendingIndex = -1;
         fadePhase = 4;
         // Needs textLayout, so initResources must have run.
         textLayout[7] = 1;
      }

      prepareTurn(false, -1);
   }

   /**
    * Shows a message popup and lays out its text.
    * On screen 6 and on screen 4 with level 99 a random bonus text may be appended.
    */
   public static void showMessage(int phase, int index, int fade, int id, int sub, int choice, int flag, boolean highlightIn) {
      // A repeat of the same pair changes nothing: highlight and pendingIndex keep their old
      // values.
      if (selectedId == id && selectedSub == sub) {
         return;
      }
      selectedId = id;
      selectedSub = sub;
      highlight = highlightIn;

      // Position and icon state reset only when the popup opens from hidden, or in screen mode 4,
      // with phase 0; other phases keep the current position.
      if ((fadePhase == 5 || RenderUtil.screenMode == 4) && phase == 0) {
         fadePhase = phase;
         fadeValue = screenWidth + fadeMargin / 2;
         popupTop = screenHeight - 60 - 16;
         fadeBase = fade;
         fadeLevel = 0;
         iconProgress = 100;
         iconTarget = -1;
      }

      // An id of 0 or less only records index and keeps the previous text and layout.
      if (id > 0) {
         boolean hl = highlight;
         int flagCopy = flag;
         int choiceCopy = choice;
         int subCopy = sub;
         int idCopy = id;
         menuChoice = choiceCopy;
         messageFlag = flagCopy;
         messageText = RenderUtil.loadText(messageText, idCopy, subCopy);
         // On screen 6, id 1059 clears all five bonus flags and adds one of texts 1068 to 1072; id
         // 1060 adds text 1073 and the point total when any flag is set.
         if (GameState.screen == 6) {
            if (idCopy == 1059) {
               randomChoice = (new Random()).nextInt(5) + 1; // random 1-5
               GameState.firstBonusMet = false; GameState.secondBonusMet = false; GameState.thirdBonusMet = GameState.fourthBonusMet = GameState.fifthBonusMet = false;
               switch(randomChoice) {
                  case 1:
                     bonusText = RenderUtil.loadText(bonusText, 1068, subCopy);
                     break;
                  case 2:
                     bonusText = RenderUtil.loadText(bonusText, 1069, subCopy);
                     break;
                  case 3:
                     bonusText = RenderUtil.loadText(bonusText, 1070, subCopy);
                     break;
                  case 4:
                     bonusText = RenderUtil.loadText(bonusText, 1071, subCopy);
                     break;
                  case 5:
                     bonusText = RenderUtil.loadText(bonusText, 1072, subCopy);
                     break;
                  default:
                     bonusText = RenderUtil.loadText(bonusText, 1068, subCopy);
                     break;
               }

               // The joined text replaces messageText, so the next loadText call gets this new
               // Holder.
               messageText = new Holder(new StringBuffer().append(messageText).append(" ").append(bonusText).toString());
            } else if (idCopy == 1060 && (GameState.firstBonusMet || GameState.secondBonusMet || GameState.thirdBonusMet || GameState.fourthBonusMet || GameState.fifthBonusMet)) {
               bonusText = RenderUtil.loadText(bonusText, 1073, subCopy);
               messageText = new Holder(new StringBuffer().append(messageText).append(" ").append(bonusText).
               append(" ").append(GameState.bonusPoints).append(" points").toString());
            }
         }
         else if (GameState.screen == 4 && GameState.levelId == 99) {
            // Id 67 adds text 1073 and the word points, with no number.
            if (idCopy == 67) {
               bonusText = RenderUtil.loadText(bonusText, 1073, subCopy);
               messageText = new Holder(new StringBuffer().append(messageText).append(" ").append(bonusText).append(" points").toString());
            }

            if (GameState.screen == 4 && GameState.levelId == 99) {
               if (idCopy == 1023 && subCopy == 0) {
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

                  messageText = new Holder(new StringBuffer().append(messageText).append(" ").append(bonusText).toString());
               } else if (idCopy != 1023) {
                  bonusPending = true;
               }
            }
         }

         // Cleared before each layout so that no old line data carries over.
         for(int k = 0; k < 9; k++) {
            textLayout[k] = 0;
         }

         int textX;
         if (hl) {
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
         RenderUtil.layoutText((textLayout), 2, textX, popupTop + 4, screenWidth - (dotsX << 1) - 8, 52, messageText, menuChoice, hl, scale, half);
      }

      pendingIndex = index;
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
         RenderUtil.fillBox(target, fadeValue, popupTop, screenWidth - fadeValue, 60);
         Sprite.drawRotatedBox(target, fadeValue, popupTop, screenWidth - fadeValue, 60);
         Sprite.drawPixels(target, dotsPixels, dotsX, popupTop, dotsWidth, dotsHeight, true);

         // Message text
         if (menuChoice == 2) {
            // Choice 2 centers the text at popupTop + 30, the middle of the popup; other choices
            // use the wrapped layout from showMessage.
            RenderUtil.drawCenteredText(target, 0, (screenWidth + dotsX) / 2, popupTop + 30, menuChoice, messageText, messageFlag, 3);
         } else {
            RenderUtil.drawWrappedText(target, fadeValue, popupTop + 4, screenWidth - fadeValue, 52, messageText, menuChoice, messageFlag, textLayout, 2, 0xc0);
         }

         // Top and bottom edge strips
         target.setClip(0, 0, screenWidth, screenHeight);
         Sprite.drawRotatedBox(target, 0, 0, screenWidth, screenHeight);
         // The strips repeat every 16 pixels from the body's left x: 8 pixels high at the top and
         // 3 at popupTop + 57.
         for(int x = fadeValue; x < screenWidth; x += 16) {
            Sprite.drawPixels(target, RenderUtil.topEdgePixels, x, popupTop, 16, 8, true);
            Sprite.drawPixels(target, RenderUtil.bottomEdgePixels, x, popupTop + 60 - 3, 16, 3, true);
         }

         // Box icon, squeezed to iconProgress percent of its width
         if (iconProgress >= 100) {
            // The clip is a fixed 240 by 320, not screenWidth by screenHeight.
            target.setClip(0, 0, 240, 320);
            Sprite.drawImage(target, boxIcons[fadeLevel], fadeValue - fadeMargin / 2, popupTop);
         } else {
            Cache img = boxIcons[fadeLevel];
            int left = fadeValue - fadeMargin / 2;
            int top = popupTop;
            int progress = iconProgress;
            // Number of one-pixel columns to draw, at least 1: a 40-wide icon at 50 percent gives
            // 40*1000*50/100000 = 20.
            int steps = MathUtil.atLeast(img.getWidth() * 1000 * MathUtil.atLeast(progress, 1) / 100000, 1);
            // Centers the narrower icon where the full one would be: 20 - 10 = 10.
            int offX = (img.getWidth() >> 1) - (steps >> 1);
            // Source step per column in thousandths: 40*1000/20 = 2000, so column s samples source
            // x 2s.
            int stepW = img.getWidth() * 1000 / steps;
            target.setClip(0, 0, 240, 320);
            for(int s = 0; s < steps; s++) {
               int px = stepW * s / 1000;
               Sprite.drawImageRegion(target, img, left + s + offX, top, 1, img.getHeight(), px, 0);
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

}
