/*
 * Builds per-tile lookup tables for a 53-row by 112-column grid of 16-pixel tiles, then draws a
 * scrolling striped background and its stand decorations from them. buildTileTables traces
 * mirrored slanted lines down the grid and stores each tile's sub-pixel start, slope and band
 * bits, which drawTile turns into offset strips of the grass frame. renderMap keeps a wrapped
 * off-screen canvas and redraws only newly exposed tile columns or rows through drawTile plus an
 * overlay, then blits the canvas to the target. updateTrack, loadAdAssets, loadCrowd and drawCrowd
 * fill and draw the marks, boards and crowd flags. All state is static and shared, and setVariant
 * must run before buildTileTables because both table builders read the variant it stores.
 */
package unnamed;

public final class Config {

    public static int frameCount;
    public static int cameraX;
    public static int cameraY3;
    /**
     * Wrapped off-screen buffer that renderMap draws tiles into through canvas and then copies to
     * the target; its size is also canvas's full clip.
     */
    private static Cache crowdSheet;
    private static DrawTarget canvas;
    /**
     * clipMinX and clipMinY hold the camera x and py from the previous renderMap call; the
     * difference to the current camera decides how many tile columns and rows are redrawn.
     */
    private static int clipMinX;
    private static int clipMinY;
    private static Cache auxTable;
    /**
     * Overlay cells with a row stride of 111: the top two bits of each entry pick a colorTable
     * entry, the lower bits locate a 16x16 source region in auxTable.
     */
    private static short[] pitchPalette;
    /**
     * Number of overlay rows that sit above tile row 0; renderMap shifts py down by this many
     * tiles.
     */
    private static int crowdWidth;
    private static int baseOffset;
    private static Sprite grassSprite;
    private static byte[] kitPattern;
    /**
     * Used as the row stride of tile indices in renderMap and as the row length in drawTile's
     * range check.
     */
    private static int horizonY;
    private static int[] colorTable;
    public static int mode = 0;
    /**
     * Variant 0..3 stored by setVariant; it selects line spacing, the 1.5x band stretch and
     * whether band bits are computed at all.
     */
    private static int pendingFrames;
    private static int centerLine;
    /**
     * One entry per tile: start x inside the tile in 1/128 pixel; 32767 marks a tile no line has
     * written.
     */
    private static short[] shortBufferB;
    /**
     * One entry per tile: x advance per pixel line in 1/128 pixel; 0 means the tile is drawn flat.
     */
    private static byte[] byteBuffer;
    private static byte[] byteBufferB;
    public static boolean isWide;
    private static int tileCount;
    private static boolean[] flagArray;
    private static int adSlot;
    private static int arcAngle;
    /**
     * Records of four ints (x, y, frame, variant) written by updateTrack.
     */
    private static int[] trackMarks;
    private static int trackIndex;
    private static Sprite flashSprite;
    private static int[] adData;
    private static int[] adOffsets;
    private static int[] adKinds;
    private static boolean[] adFlags;
    private static Sprite crowdFlagSprite;
    private static int[][] crowdEntries;
    private static int crowdWidthA;
    private static int crowdWidthB;
    public static int difficulty;
    public static int viewWidth;
    public static int viewHeight;
    public static int[] screenPos = new int[2];
    public static int gameMode;

    public static void buildTileTables(boolean wide) {
        // Wide and narrow layouts differ in centre, line spacing and line count; variants 2 and 3
        // widen the narrow spacing.
        centerLine = wide ? 1192 : 888;
        int spacingA = wide ? 85 : ((pendingFrames == 2 || pendingFrames == 3)
                ? 46 : 31);
        int spacingB = wide ? 550 : ((pendingFrames == 2 || pendingFrames == 3)
                ? 85 : 57);
        int rowCount = wide ? 12 : 60;
        tileCount = 28;
        isWide = wide;
        if (wide) {
            Game.setOption(24, false);
        }
        // Band edges in pixels down the grid; the pick methods compare them with tile*16 and only
        // ever read indices 0..27, so the wide list's zero at index 28 is never used.
        int[] thresholds = new int[tileCount + 1];
        int[] leftX = new int[rowCount];
        int[] rightX = new int[rowCount];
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
        if (pendingFrames == 3) {
            for (int idx = 0; idx < tileCount + 1; idx++) {
                thresholds[idx] = thresholds[idx] * 1500 / 1000;
            }
        }
        shortBufferB = new short[16 * 53 * 7];
        byteBuffer = new byte[16 * 53 * 7];
        byteBufferB = new byte[16 * 53 * 7];
        flagArray = new boolean[53 * 7];
        for (int idx = 0; idx < 53 * 7; idx++) {
            flagArray[idx] = (MathUtil.random() & 1) != 0;
        }
        // The first half of the lines steps left from centerLine with a half-spacing offset so
        // none sits on the centre; with spacingA 31, leftX[0] is 873 and leftX[1] is 842, and the
        // mirror loop gives leftX[30] = 903.
        for (int idx = 0; idx < rowCount / 2; idx++) {
            leftX[idx] = centerLine - idx * spacingA - spacingA / 2;
            rightX[idx] = centerLine - idx * spacingB - spacingB / 2;
        }
        for (int idx = 0; idx < rowCount / 2; idx++) {
            leftX[idx + rowCount / 2] = centerLine
                    + (centerLine - leftX[idx]);
            rightX[idx + rowCount / 2] = centerLine
                    + (centerLine - rightX[idx]);
        }
        // The line pass below relies on 32767 to find cells not yet written, so this fill must
        // come first.
        for (int idx = 0; idx < 16 * 53 * 7; idx++) {
            shortBufferB[idx] = 32767;
        }
        for (int r = 0; r < rowCount; r++) {
            // 16.16 fixed-point x change per grid row, so x runs from leftX at c = 0 to rightX at
            // c = 53 across 54 points.
            int stepX = (rightX[r] - leftX[r] << 16) / 53;
            int x = leftX[r] << 16;
            int c = 0;
            while (c < 54) {
                int parity;
                if (r < rowCount / 2) {
                    parity = r & 1;
                } else {
                    parity = (r & 1) ^ 1;
                }
                // Only x between 0 and 1791 pixels falls inside the 112 columns.
                if (x >= 0 && x >> 16 < 16 * 112) {
                    int cell = c * 112 + (x >> 16) / 16;
                    if (c < 53) {
                        // The modulo keeps the position within the 16-pixel column in 16.16 form
                        // and >>9 turns it into 1/128 pixel; x = 100.5 px leaves 4.5 px, stored as
                        // 576.
                        shortBufferB[cell] = (short) (x % 1048576 >> 9);
                        // Horizontal travel of the whole line times 128, divided by its 848 pixel
                        // lines; a line that moves 53 pixels stores 8.
                        byteBuffer[cell] = (byte) ((rightX[r] - leftX[r] << 7)
                                / (16 * 53));
                        // bit 6: row parity, bit 7: band parity, low bits: band edge offset
                        byteBufferB[cell] = (byte) (parity
                                + (pickTileBit(c, thresholds) << 1) << 6
                                | pickTileOffset(c, thresholds));
                    }
                    // When the line enters a column the previous row never touched, that cell in
                    // row c-1 is filled by starting 16 lines earlier, hence the subtraction of
                    // slope<<4; row c = 53 reaches only this branch.
                    if (c > 0 && shortBufferB[cell - 112] == 32767) {
                        shortBufferB[cell - 112] = (short) (x % 1048576 >> 9);
                        byteBuffer[cell - 112] = (byte) ((rightX[r] - leftX[r]
                                << 7) / (16 * 53));
                        shortBufferB[cell - 112] -= (short)
                                (byteBuffer[cell - 112] << 4);
                        byteBufferB[cell - 112] = (byte) (parity
                                + (pickTileBit(c - 1, thresholds) << 1) << 6
                                | pickTileOffset(c - 1, thresholds));
                    }
                }
                c++;
                x += stepX;
            }
        }
        // Each untouched cell right of a written one becomes flat with a 16-pixel offset; since
        // columns run left to right, every filled cell lets the next fill too, so the run reaches
        // the row end.
        for (int r = 0; r < 53; r++) {
            if (shortBufferB[r * 112] == 32767
                    && shortBufferB[r * 112 + 1] != 32767) {
                shortBufferB[r * 112] = (short) (16 << 7);
                byteBuffer[r * 112] = 0;
                // Column 0 copies its right neighbour's bits when that neighbour is sloped and
                // flips the parity bit when it is flat, the reverse of the rule for the other
                // columns.
                if (byteBuffer[r * 112 + 1] == 0) {
                    byteBufferB[r * 112] = (byte) (byteBufferB[r * 112 + 1]
                            ^ 1 << 6);
                } else {
                    byteBufferB[r * 112] = byteBufferB[r * 112 + 1];
                }
            }
            for (int col = 1; col < 16 * 7; col++) {
                if (shortBufferB[r * 112 + col] == 32767
                        && shortBufferB[r * 112 + col - 1] != 32767) {
                    shortBufferB[r * 112 + col] = (short) (16 << 7);
                    byteBuffer[r * 112 + col] = 0;
                    // Parity flips only at the first cell after a sloped tile; cells after a flat
                    // one copy its bits unchanged.
                    if (byteBuffer[r * 112 + col - 1] == 0) {
                        byteBufferB[r * 112 + col] = byteBufferB[r * 112 + col
                                - 1];
                    } else {
                        byteBufferB[r * 112 + col] = (byte)
                                (byteBufferB[r * 112 + col - 1] ^ 1 << 6);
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
        if (pendingFrames == 0 || pendingFrames == 3) {
            int pos = tile << 4;
            for (int k = 28; k > 0; k--) {
                if (pos >= thresholds[k - 1]) {
                    return k & 1;
                }
            }
        } else if (pendingFrames == 1) {
            return 0;
        }
        return 0;
    }

    /**
     * Returns how many lines into the tile the next band edge lies, or 16 when no edge falls
     * inside; tile 2 (pos 32) finds edge 47 and returns 15.
     */
    private static int pickTileOffset(int tile, int[] thresholds) {
        if (pendingFrames == 0 || pendingFrames == 3) {
            int pos = tile << 4;
            for (int k = 28; k > 0; k--) {
                if (thresholds[k - 1] - pos > 0
                        && thresholds[k - 1] - pos < 16) {
                    return thresholds[k - 1] - pos;
                }
            }
        } else if (pendingFrames == 1) {
            return 16;
        }
        return 16;
    }

    /**
     * Refreshes the wrapped canvas with only the strips the camera uncovered since the last call,
     * then copies the canvas to target in up to four pieces so the wrap seam lands off screen.
     */
    private static void renderMap(DrawTarget target) {
        int viewW;
        int viewH;
        int mapW;
        int mapH;
        // A nonzero difficulty swaps to a 320x240 view; the canvas is always one tile larger than
        // the view on each axis.
        if (difficulty != 0) {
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
        // In the fixed view the camera is a constant instead of cameraX and cameraY3.
        if (Game.isFixedView()) {
            camX = 67 * 16;
            if (difficulty != 0) {
                camX -= 40;
            }
            camY = -97;
        } else {
            camX = cameraX;
            camY = cameraY3;
        }
        // Adding crowdWidth whole tiles keeps (py>>4) - crowdWidth equal to camY>>4, so tile rows
        // follow the camera while the overlay owns the first crowdWidth rows of py space.
        int py = camY + (crowdWidth << 4);
        int sx = camX % mapW;
        int sy = py % mapH;
        int tilesX = (camX >> 4) - (clipMinX >> 4);
        int tilesY = (py >> 4) - (clipMinY >> 4);
        if (tilesX < 0) {
            tilesX = -tilesX;
        }
        if (tilesY < 0) {
            tilesY = -tilesY;
        }
        // A jump of more than 8 tiles redraws all mapW>>4 columns, which covers the whole canvas,
        // and skips the row pass.
        if (tilesX > 8 || tilesY > 8) {
            tilesX = mapW >> 4;
            tilesY = 0;
        }
        canvas.setClip(0, 0, crowdSheet.getWidth(), crowdSheet.getHeight());
        if (tilesX > 0) {
            int dstX = sx >> 4 << 4;
            int dstY = sy & ~0xF;
            int srcIdx = (py >> 4) * 111 + (camX >> 4);
            int srcOff = (py >> 4) * horizonY + (camX >> 4);
            // Moving right exposes columns at the right edge: with viewW 240 and one new column,
            // dstX moves 240 pixels ahead and the source 15 tiles ahead.
            if (camX > clipMinX) {
                if ((dstX += viewW - ((tilesX - 1) << 4)) >= mapW) {
                    dstX -= mapW;
                }
                srcIdx += (viewW >> 4) - (tilesX - 1);
                srcOff += (viewW >> 4) - (tilesX - 1);
            }
            // One row before the first tile, because the loop adds horizonY before each drawTile.
            int baseIdx = srcOff - (crowdWidth + 1) * horizonY;
            int idxA = srcIdx;
            int idxB = baseIdx;
            int t = 0;
            while (t < tilesX) {
                int src = idxA;
                int dst = idxB;
                for (int n = mapH >> 4; n > 0; n--) {
                    drawTile(canvas, dstX, dstY, dst += horizonY);
                    // The overlay exists only in the first crowdWidth rows; tile indices there are
                    // negative, so drawTile fills the cell with a plain colour and the overlay is
                    // drawn over it.
                    if (src < 111 * crowdWidth) {
                        int raw;
                        // For raw 0x4123, kind is 1 and packed is 0x1230, giving source x 288 and
                        // y 48.
                        int kind = (((raw = pitchPalette[src] & 0xFFFF)
                                & 0xC000) >> 14);
                        int packed = ((raw & 0x3FFF) << 4);
                        int color = colorTable[kind];
                        canvas.setClip(dstX, dstY, 16, 16);
                        canvas.drawRegion(auxTable,
                                (packed & 0xFF00) >> 4, packed & 0xFF,
                                16, 16, color, dstX, dstY, 0x14);
                    }
                    src += 111;
                    dstY += 16;
                    // Destination coordinates wrap at the canvas size, matching the modulo used
                    // for sx and sy.
                    if (dstY >= mapH) {
                        dstY = 0;
                    }
                }
                dstX += 16;
                if (dstX >= mapW) {
                    dstX = 0;
                }
                t++;
                idxA++;
                idxB++;
            }
        }
        if (tilesY > 0) {
            int dstX = sx >> 4 << 4;
            int dstY = sy & ~0xF;
            int srcIdx = (py >> 4) * 111 + (camX >> 4);
            int srcOff = (py >> 4) * horizonY + (camX >> 4);
            // Moving down exposes rows at the bottom, offset the same way as the column case but
            // stepping whole 111 or horizonY strides.
            if (py > clipMinY) {
                if ((dstY += viewH - ((tilesY - 1) << 4)) >= mapH) {
                    dstY -= mapH;
                }
                srcIdx += ((viewH >> 4) - (tilesY - 1)) * 111;
                srcOff += ((viewH >> 4) - (tilesY - 1)) * horizonY;
            }
            int baseIdx = srcOff - crowdWidth * horizonY;
            int idxA = srcIdx;
            int idxB = baseIdx;
            int t = 0;
            while (t < tilesY) {
                int src = idxA;
                int dst = idxB;
                // Pre-decremented so the ++dst in drawTile's call starts exactly at baseIdx.
                dst--;
                for (int n = mapW >> 4; n > 0; n--) {
                    drawTile(canvas, dstX, dstY, ++dst);
                    if (src < 111 * crowdWidth) {
                        int raw;
                        int kind = (((raw = pitchPalette[src] & 0xFFFF)
                                & 0xC000) >> 14);
                        int packed = ((raw & 0x3FFF) << 4);
                        int color = colorTable[kind];
                        canvas.setClip(dstX, dstY, 16, 16);
                        canvas.drawRegion(auxTable,
                                (packed & 0xFF00) >> 4, packed & 0xFF,
                                16, 16, color, dstX, dstY, 0x14);
                    }
                    src++;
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
                idxA += 111;
                idxB += horizonY;
            }
        }
        // In the landscape layouts, source x maps to destination y and source y to destination x,
        // e.g. difficulty 1 places the pieces at x = 240 - (mapH - sy).
        if (difficulty != 0) {
            if (difficulty == 1) {
                if (mapW - sx > 0 && mapH - sy > 0) {
                    target.drawRegion(crowdSheet, sx, sy,
                            mapW - sx, mapH - sy, 5,
                            240 - (mapH - sy), 0, 0x14);
                }
                target.drawRegion(crowdSheet, 0, sy, sx, mapH - sy, 5,
                        240 - (mapH - sy), mapW - sx, 0x14);
                if (mapW - sx > 0 && sy > 0) {
                    target.drawRegion(crowdSheet, sx, 0, mapW - sx, sy, 5,
                            240 - (mapH - sy) - sy, 0, 0x14);
                }
                if (sx > 0 && sy > 0) {
                    target.drawRegion(crowdSheet, 0, 0, sx, sy, 5,
                            240 - (mapH - sy) - sy, mapW - sx, 0x14);
                }
            } else {
                if (mapW - sx > 0 && mapH - sy > 0) {
                    target.drawRegion(crowdSheet, sx, sy,
                            mapW - sx, mapH - sy, 6, 0,
                            320 - (mapW - sx), 0x14);
                }
                target.drawRegion(crowdSheet, 0, sy, sx, mapH - sy, 6, 0,
                        320 - (mapW - sx) - sx, 0x14);
                if (mapW - sx > 0 && sy > 0) {
                    target.drawRegion(crowdSheet, sx, 0, mapW - sx, sy, 6,
                            mapH - sy, 320 - (mapW - sx), 0x14);
                }
                if (sx > 0 && sy > 0) {
                    target.drawRegion(crowdSheet, 0, 0, sx, sy, 6, mapH - sy,
                            320 - (mapW - sx) - sx, 0x14);
                }
            }
        } else {
            // The clip starts at offY, and the canvas is drawn at four offsets so the wrapped seam
            // is always covered.
            int offY = -(baseOffset - (288 / 2)) - cameraY3;
            target.setClip(0, offY, 240, 320 - offY);
            target.drawImage(crowdSheet, -sx, -sy, 0x14);
            target.drawImage(crowdSheet, -sx + mapW, -sy, 0x14);
            target.drawImage(crowdSheet, -sx, -sy + mapH, 0x14);
            target.drawImage(crowdSheet, -sx + mapW, -sy + mapH, 0x14);
            target.setClip(0, 0, 240, 320);
        }
        // Saved for the next call's movement delta.
        clipMinX = camX;
        clipMinY = py;
    }

    /**
     * Draws one 16x16 tile at (x, y) from the tables built by buildTileTables.
     */
    private static void drawTile(DrawTarget target, int x, int y, int tile) {
        // Indices outside horizonY * 31 tiles, including the negative ones under the overlay, get
        // a solid fill.
        if (tile < 0 || tile >= horizonY * 31) {
            target.setColor(9418562);
            target.fillRect(x, y, 16, 16);
            return;
        }
        // Two slanted edges bound the striped area; at row 0, lo is 314 and hi is 1452, and
        // columns outside them use the plain pattern alternating by tile parity.
        if (mode == 1 && Game.gfxLevel != 2) {
            int row = tile / 112 << 4;
            int col = tile % 112 << 4;
            int negRow = -row;
            // columns outside these two slanted edges get the plain pattern
            int lo = ((negRow + 560) << 8) / 456;
            int hi = ((negRow - 2581) << 8) / -455;
            if (col < lo || col >= hi) {
                target.setClip(x, y, 16, 16);
                target.drawRegion(auxTable, 0, 192 + 16 * (tile & 1),
                        16, 16, 0, x, y, Sprite.identity(0x14));
                return;
            }
        }
        Cache frame = grassSprite.frames[0][0];
        int pixel = shortBufferB[tile];
        byte slope = byteBuffer[tile];
        int bits;
        // Bits 6 and 7 become 0, 2, 4 or 6, picking a pair in kitPattern (pairs from index 8 for
        // flat tiles, from 0 for sloped), and the low six bits give the band edge line.
        int kit = (((bits = (byteBufferB[tile] & 127)
                + (byteBufferB[tile] & 128)) >> 5) & 6);
        int phase = bits & ((1 << 5) | 16 | 8 | 4 | 2 | 1);
        int flip = 0;
        // The random per-cell flag moves the source 64 pixels so neighbouring tiles vary.
        if (flagArray[tile % (53 * 7)]) {
            flip = 64;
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
                    x - kitPattern[kit + 8] - flip,
                    y - (kitPattern[kit + 8 + 1] - phase),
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
                    x - (kitPattern[kit]
                            - (pixel >> 7)) - flip,
                    y - kitPattern[kit + 1],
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
        pendingFrames = variant % 4;
    }

    /**
     * Marks every fourth slot up to index 128 with x = -1 and restarts writing at the first
     * record.
     */
    private static void clearTrack() {
        for (int idx = 0; idx < 32 * 4; idx += 4) {
            trackMarks[idx] = -1;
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
            trackMarks[trackIndex] = screenPos[0];
            trackMarks[trackIndex + 1] = screenPos[1];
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
            trackMarks[trackIndex + 2] = frame;
            trackMarks[trackIndex + 3] = variant;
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
        if (Game.gfxLevel == 2 || Settings.boardMode == 4) {
            return;
        }
        flashSprite = Sprite.load("/flash.spr");
        adOffsets = new int[29];
        adKinds = new int[29];
        adFlags = new boolean[29];
        adData = Resources.loadInts("/ad14.bin");
        for (int i = 0; i < 29; i++) {
            adKinds[i] = MathUtil.abs(MathUtil.random()
                    % (24 / 8));
            adOffsets[i] = MathUtil.abs(MathUtil.random()
                    % 118);
            adFlags[i] = MathUtil.abs(MathUtil.random()
                    % 2) != 0;
        }
    }

    /**
     * Reads 32 triples of x, y and side, moves y down 224 and gives each flag a random animation
     * counter below 24; entry 24 is moved 32 pixels left.
     */
    private static void loadCrowd() {
        if (Game.gfxLevel == 2) {
            return;
        }
        int[] data = Resources.loadInts("/ad20.bin");
        crowdFlagSprite = decodeSprite(0x9, "/crowdflag.spr",
                0x2, null);
        crowdEntries = new int[24 * 4 / 3][5];
        for (int i = 0; i < 24 * 4 / 3; i++) {
            crowdEntries[i][0] = data[i * 3];
            crowdEntries[i][1] = data[i * 3 + 1] + 224;
            crowdEntries[i][2] = data[i * 3 + 2];
            crowdEntries[i][3] = MathUtil.abs(MathUtil.random()
                    % 24);
            crowdEntries[i][4] = 0;
            if (i == 24) {
                crowdEntries[i][0] -= 16 * 2;
            }
        }
        // The largest sprite extents serve as horizontal and vertical margins when drawCrowd
        // culls.
        crowdWidthA = crowdFlagSprite.getMaxExtent(true);
        crowdWidthB = crowdFlagSprite.getMaxExtent(false);
    }

    /**
     * Draws the flags whose side matches, each at its own place and mirrored across x = 889, only
     * in the listed game states.
     */
    private static void drawCrowd(DrawTarget target, int side) {
        if (side != 0 && mode == 1 || side == 2 && mode == 2) {
            return;
        }
        if (Game.gfxLevel == 2 || (Game.state != 15
                && Game.state != 4
                && Game.state != 19
                && Game.state != 7
                && Game.state != 18
                && (Game.state != 1
                || Game.subState != 8
                && Game.subState != 9
                && Game.subState != 11
                && Game.subState != 1
                && Game.subState != 2
                && Game.subState != 20))) {
            return;
        }
        // With the camera below the top and fully inside this x window, no flag can be visible.
        if (cameraY3 > 0 && cameraX > 327
                && cameraX + viewWidth < 1449) {
            return;
        }
        target.setClip(0, 0, 240, 320);
        for (int k = 0; k < 24 * 4 / 3; k++) {
            if (crowdEntries[k][2] != side) {
                continue;
            }
            // Counters 0..23 map to frames 0..7.
            int frame = crowdEntries[k][3] / 3;
            int y;
            if ((y = crowdEntries[k][1] - 25 - baseOffset - cameraY3)
                    + crowdWidthB >= 0
                    && y - crowdWidthB <= viewHeight) {
                int flip = 0;
                // Outside mode 0, side-0 flags whose drawn x is below 346 are skipped, mirror
                // included.
                if (mode != 0 && side == 0
                        && crowdEntries[k][0] - 16 - 2 * 5 < 346) {
                    continue;
                }
                int x = crowdEntries[k][0] - 16 - 2 * 5 - cameraX;
                if ((Game.state != 19 || Game.state == 19 && Game.getStep() == 0)
                        && x + crowdWidthA >= 0
                        && x - crowdWidthA <= viewWidth) {
                    crowdFlagSprite.drawFrame(target, x, y, frame, 0, 0x14, 0);
                }
                // mirrored copy on the opposite stand
                int mirX;
                // An adjusted x of 500 mirrors to 1252; mirrored copies right of 900 are flipped,
                // and in state 19 at step 0 they are not drawn.
                if ((mirX = 889 + (889 - (crowdEntries[k][0] + 26))) > 900) {
                    flip = 1;
                    if (Game.state == 19 && Game.getStep() == 0) {
                        continue;
                    }
                }
                int mirX2;
                if ((mirX2 = mirX - cameraX)
                        + crowdWidthA >= 0
                        && mirX2 - crowdWidthA <= viewWidth) {
                    crowdFlagSprite.drawFrame(target, mirX2, y, frame,
                            flip, 0x14, 0);
                }
            }
        }
    }
}
