/*
 * Renders text with a bitmap font and manages localized text tables, all through the shared
 * FontState returned by GameController.fontState(). A font travels as an eight-slot Object array
 * (image, header, char codes, char map, glyph offsets, glyph data, aux data, image index);
 * parseFontData, createFromImage and finish build one, and restoreState unpacks it into
 * state.fontData, which every drawing and measuring call then reads. setStyle derives header bytes
 * 7 to 9, which drawGlyphs and drawWrappedLines use to rotate glyph parts and line steps, and
 * wrapTextInto builds the line table that drawWrappedLines consumes. loadTextHeader must run
 * before loadTable, getText, getSharedText and setLocale, because it allocates and fills the
 * per-table and per-locale arrays they index.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.IOException;
import java.io.InputStream;

public final class ImageRenderer {

  // Builds a saved font state, in the layout read back by restoreState, from raw font data.
  public static Object parseFontData(byte[] data) {
    FontState state = GameController.fontState();
    // Bit 7 of the first byte turns into value 2 in header[10], which drawGlyphs treats as
    // "advance but do not draw parts"; bit 6 sets bit 0x80 there.
    byte first = data[0];
    boolean bit7Set = (first & 0x80) != 0;
    boolean bit6Set = (first & 0x40) != 0;
    // Header layout: bytes 0 to 6 come from data[1..7]; [7] is the transform that setStyle writes;
    // [8] and [9] are the direction bytes, starting equal to [0] and [1]; [10] holds flags; [11]
    // records the level the upper char map half was built for.
    byte[] header = new byte[12];
    System.arraycopy(data, 1, header, 0, 7);
    header[7] = 0;
    header[8] = header[0];
    header[9] = header[1];
    if (bit7Set) {
      header[10] = 2;
    } else {
      header[10] = 1;
    }

    if (bit6Set) {
      header[10] |= 0x80;
    }

    // Input layout after the flag byte and the seven header bytes: a big-endian char count at 8
    // and a part count at 10, then one code and one glyph offset per char, then the glyph data.
    short charCount = GameController.readShort(data, 8);
    short partCount = GameController.readShort(data, 10);
    int pos = 12;
    short[] charCodes = new short[charCount];
    for(int i = 0; i < charCount; ++i) {
      charCodes[i] = GameController.readShort(data, pos);
      pos += 2;
    }

    // The extra slot holds a -1 end marker after the last real offset.
    short[] glyphOffsets = new short[charCount + 1];
    for(int i = 0; i < charCount; ++i) {
      glyphOffsets[i] = GameController.readShort(data, pos);
      pos += 2;
    }

    glyphOffsets[charCount] = -1;
    // Each glyph has a two-byte head whose second byte is its part count, as drawGlyphs reads it,
    // and each part takes six bytes. For example, 10 chars and 15 parts give 20 + 90 = 110 bytes.
    int glyphDataLength = (charCount << 1) + partCount * 6;
    byte[] glyphData = new byte[glyphDataLength];
    System.arraycopy(data, pos, glyphData, 0, glyphDataLength);
    // Only entries 0 to 127 are filled here; restoreState fills 128 to 255 when the current level
    // is above 1.
    short[] charMap = new short[256];
    for(short c = 0; c < 128; ++c) {
      charMap[c] = (short)GameController.indexOfChar(charCodes, c, 0, charCount - 1, charCodes.length, state);
    }

    // Level 1 here means the upper half is unmapped, so the first restoreState at a level above 1
    // remaps it.
    header[11] = 1;
    Object[] parts = new Object[6];
    parts[0] = header;
    parts[1] = charCodes;
    parts[2] = charMap;
    parts[3] = glyphOffsets;
    parts[4] = glyphData;
    parts[5] = null;
    // Slots shift by one so that they match the order restoreState reads: no image at 0 and image
    // index -1 at 7.
    Object[] result = new Object[8];
    result[0] = null;
    result[1] = parts[0];
    result[2] = parts[1];
    result[3] = parts[2];
    result[4] = parts[3];
    result[5] = parts[4];
    result[6] = parts[5];
    result[7] = new Integer(-1);
    return result;
  }

  /**
   * Clears every fontData field first, so restoring null leaves an empty font. The saved array is
   * kept in fontData.state for getState, and the upper-half remap writes into the header and char
   * map arrays that the saved object still holds.
   */
  public static void restoreState(Object saved) {
    FontState state = GameController.fontState();
    state.fontData.state = null;
    state.fontData.header = null;
    state.fontData.image = null;
    state.fontData.charCodes = null;
    state.fontData.charMap = null;
    state.fontData.glyphOffsets = null;
    state.fontData.glyphData = null;
    state.fontData.auxData = null;
    if (saved != null) {
      state.fontData.image = ((Object[])saved)[0];
      state.fontData.header = (byte[])((Object[])saved)[1];
      state.fontData.imageIndex = (Integer)((Object[])saved)[7];
      state.fontData.charCodes = (short[])((Object[])saved)[2];
      state.fontData.charMap = (short[])((Object[])saved)[3];
      state.fontData.glyphOffsets = (short[])((Object[])saved)[4];
      state.fontData.glyphData = (byte[])((Object[])saved)[5];
      state.fontData.auxData = (int[])((Object[])saved)[6];
      // Remaps only when a level table exists, the stored level differs from the current one, and
      // the current one is above 1. For example, header[11] = 1 at level 3 remaps and stores 3, so
      // a later restore at level 3 skips the loop.
      if (state.levelTable != null && state.fontData.header[11] != state.levelTable[state.currentIndex] && state.levelTable[state.currentIndex] > 1) {
        // Remap the upper half of the character map for the current level.
        int length = state.fontData.charCodes.length;
        for(short c = 128; c < 256; ++c) {
          state.fontData.charMap[c] = (short)GameController.indexOfChar(state.fontData.charCodes, state.extendedCodes[c - 128], 0, length - 1, length, state);
        }

        state.fontData.header[11] = state.levelTable[state.currentIndex];
      }
    }

    state.fontData.state = saved;
  }

  /**
   * Wraps an image as a saved font with image index -1. The other slots take whatever fontData
   * currently holds (all null after restoreState(null)), and the result becomes the current state
   * without the fields being cleared.
   */
  public static Object createFromImage(Image image) {
    FontState state = GameController.fontState();
    state.fontData.state = null;
    state.fontData.image = image;
    state.fontData.imageIndex = -1;
    Object[] saved = new Object[8];
    saved[0] = state.fontData.image;
    saved[1] = state.fontData.header;
    saved[2] = state.fontData.charCodes;
    saved[3] = state.fontData.charMap;
    saved[4] = state.fontData.glyphOffsets;
    saved[5] = state.fontData.glyphData;
    saved[6] = state.fontData.auxData;
    saved[7] = new Integer(state.fontData.imageIndex);
    state.fontData.state = saved;
    return state.fontData.state;
  }

  /**
   * Returns the object last passed to restoreState or built by createFromImage.
   */
  public static Object getState() {
    return GameController.fontState().fontData.state;
  }

  // Rotates the direction nibbles of the header by the given transform.
  public static void setStyle(int style) {
    FontState state = GameController.fontState();
    byte[] header = state.fontData.header;
    // The shift amount is (style & 2) + ((style >> 2) & 1), in the range 0 to 3. For example,
    // header[0] = 1 with style 2 shifts by 2, giving 4.
    byte horizontal = (byte)(state.fontData.header[0] << (byte)((style & 2) + (style >> 2 & 1)));
    // Folding the high nibble back into the low nibble makes the shift a 4-bit rotation: 8 shifted
    // by 1 is 16, which folds to 1.
    header[8] = (byte)(horizontal >> 4 | horizontal & 0xf);
    // Because & binds tighter than ^, the shift amount is (((style >> 2) ^ (style & 1)) << 1) +
    // ((style >> 2) & 1).
    byte vertical = (byte)(state.fontData.header[1] << (byte)(((style >> 2 ^ style & 1) << 1) + (style >> 2 & 1)));
    header[9] = (byte)(vertical >> 4 | vertical & 0xf);
    // This transform is passed as the drawRegion transform for every glyph part.
    state.fontData.header[7] = (byte)style;
  }

  public static int getFontHeight() {
    return GameController.fontState().fontData.header[2];
  }

  /**
   * The line height is header[3] + header[4] read unsigned plus header[2] read signed. For
   * example, 8 + 2 + 10 = 20.
   */
  public static int getTextHeight() {
    FontState state = GameController.fontState();
    return (state.fontData.header[3] & 0xff) + (state.fontData.header[4] & 0xff) + state.fontData.header[2];
  }

  public static void drawLine(TextSource text, int x, int y, int anchor) {
    drawGlyphs(text, 0, text.length, x, y, anchor);
  }

  /**
   * Draws count characters from start. Anchor bit 8 right-aligns and bit 1 centres along the text;
   * bit 0x40 lifts the text by the ascent and bit 0x20 by the full line height.
   */
  public static void drawGlyphs(TextSource text, int start, int count, int x, int y, int anchor) {
    FontState state = GameController.fontState();
    int ascent = state.fontData.header[3] & 0xff;
    int lineHeight = getTextHeight();
    byte horizontal = state.fontData.header[8];
    byte vertical = state.fontData.header[9];
    boolean hidden = (state.fontData.header[10] & 2) != 0;
    int dx = 0;
    int dy = 0;
    if ((anchor & 8) != 0) {
      dx = 0 - measureRange(text, start, count);
    } else if ((anchor & 1) != 0) {
      dx = 0 - (measureRange(text, start, count) >> 1);
    }

    if ((anchor & 0x40) != 0) {
      dy = 0 - ascent;
    } else if ((anchor & 0x20) != 0) {
      dy = 0 - lineHeight;
    }

    // The anchor offset is rotated to follow the direction in header[8]: 4 negates both axes, 2
    // and 8 swap them, and any other value leaves x and y unanchored.
    if (horizontal == 1) {
      x += dx;
      y += dy;
    } else if (horizontal == 4) {
      x -= dx;
      y -= dy;
    } else if (horizontal == 2) {
      x -= dy;
      y += dx;
    } else if (horizontal == 8) {
      x += dy;
      y -= dx;
    }

    state.pen[0] = x;
    state.pen[1] = y;
    int style = text.style & 0x3f;
    int slot;
    // xSlot and ySlot pick which of the four part offsets (left, top, negated right, bottom)
    // places the part on each screen axis. For example, horizontal 1 with vertical 8 gives xSlot 0
    // and ySlot 1.
    if ((horizontal & 5) != 0) {
      slot = (horizontal & 4) >> 1;
    } else {
      slot = ((vertical & 1) << 1) + ((~vertical & 2) >> 1);
    }

    byte xSlot = (byte)slot;
    if ((horizontal & 0xa) != 0) {
      slot = (horizontal & 8) >> 2;
    } else {
      slot = (vertical & 2) + (~vertical & 1);
    }

    byte ySlot = (byte)slot;
    // Saved because the missing-glyph box changes the colour; it is put back after the loop.
    int savedColor = state.graphics.surface.getColor();

    for(int i = start; i < start + count; ++i) {
      short ch = text.charAt(i);
      // A soft hyphen (173) is drawn only as the range's last character, so it shows only where a
      // line was broken at it.
      if (ch != 173 || i == start + count - 1) {
        short glyph = state.glyphIndex(ch, style);
        int width = state.glyphWidth(glyph);
        if (glyph == -1) {
          // Missing glyph: draw a crossed box in place of the character.
          if (ch != 32) {
            state.graphics.setColor(65280);
            state.graphics.fillRect(state.pen[0], state.pen[1], width, lineHeight);
            state.graphics.setColor(16711680);
            state.graphics.drawLine(state.pen[0], state.pen[1], state.pen[0] + width, state.pen[1] + lineHeight);
            state.graphics.drawLine(state.pen[0], state.pen[1] + lineHeight, state.pen[0] + width, state.pen[1]);
          }

          state.advance(state.pen, width);
        } else {
          // glyph is a byte offset into glyphData: the part count sits at glyph + 1 and the
          // six-byte parts start at glyph + 2 (source x, source y, signed offset x and y, width,
          // height).
          short countPos = (short)(glyph + 1);
          short pos = (short)(countPos + 1);
          int partCount = state.fontData.glyphData[countPos] & 0xff;
          for(int part = 0; part < partCount; ++part) {
            // With bit 0x2 of header[10] set, parts are not drawn but the pen still advances.
            if (!hidden) {
              int srcX = state.fontData.glyphData[pos] & 0xff;
              int srcY = state.fontData.glyphData[pos + 1] & 0xff;
              byte offsetX = state.fontData.glyphData[pos + 2];
              byte offsetY = state.fontData.glyphData[pos + 3];
              int partWidth = state.fontData.glyphData[pos + 4] & 0xff;
              int partHeight = state.fontData.glyphData[pos + 5] & 0xff;
              pos = (short)(pos + 6);
              // The negated entries let a mirrored or rotated part extend back from the pen. For
              // example, offset x 1 and width 5 give offsets[2] = -6.
              state.offsets[0] = offsetX;
              state.offsets[1] = offsetY - ascent;
              state.offsets[2] = -offsetX - partWidth;
              state.offsets[3] = ascent - offsetY - partHeight;
              state.graphics.drawRegion((Image)state.fontData.image, srcX, srcY, partWidth, partHeight, state.fontData.header[7], state.pen[0] + state.offsets[xSlot], state.pen[1] + state.offsets[ySlot], 0);
            }
          }

          state.advance(state.pen, width);
        }
      }
    }

    state.graphics.setColor(savedColor);
  }

  /**
   * Draws lines first to first + count - 1 of a table from wrapTextInto, where line i runs from
   * lines[i] to lines[i + 1]. Each line goes through drawGlyphs, and the pen steps one line height
   * along the axis chosen by header[9].
   */
  public static void drawWrappedLines(TextSource text, short[] lines, int first, int count, int x, int y, int anchor) {
    FontState state = GameController.fontState();
    int lineHeight = getTextHeight();
    int stepX = 0;
    int stepY = 0;
    int blockShift = 0;
    // Anchor 2 centres the block: with 3 lines, line height 20 and header[2] = 10, the shift is
    // (60 - 10) >> 1 = 25. Each bit is cleared so that drawGlyphs does not also apply it per line.
    if ((anchor & 2) != 0) {
      blockShift = lines[0] * lineHeight - state.fontData.header[2] >> 1;
      anchor ^= 2;
    } else if ((anchor & 0x20) != 0) {
      blockShift = lines[0] * lineHeight - state.fontData.header[2];
      anchor ^= 0x20;
    }

    int lineAnchor = anchor | 0x10;
    // header[9] 1 steps lines toward +x, 4 toward -x, 2 toward +y, and any other value toward -y.
    if (state.fontData.header[9] == 1) {
      x -= blockShift;
      stepX = lineHeight;
    } else if (state.fontData.header[9] == 4) {
      x += blockShift;
      stepX = -lineHeight;
    } else if (state.fontData.header[9] == 2) {
      y -= blockShift;
      stepY = lineHeight;
    } else {
      y += blockShift;
      stepY = -lineHeight;
    }

    // lines[0] is the line count, so lines[0] + 2 lands on the separator stored after the final
    // end index.
    short separator = lines[(lines[0] & 0xffff) + 2];

    for(int i = first; i < first + count; ++i) {
      int lineStart = lines[i] & 0xffff;
      int lineLength = (lines[i + 1] & 0xffff) - lineStart;
      // A trailing separator or space is left undrawn, so a line "ab " from 0 to 3 draws 2
      // characters; a trailing soft hyphen is kept and drawn.
      short last = text.charAt((lines[i + 1] & 0xffff) - 1);
      if (last == separator || last == 32) {
        --lineLength;
      }

      drawGlyphs(text, lineStart, lineLength, x, y, lineAnchor);
      x += stepX;
      y += stepY;
    }

  }

  public static short[] wrapTextDefault(TextSource text, int maxWidth) {
    // Character code 124 acts as a forced line break.
    return wrapTextInto(text, text.length, null, maxWidth, (short)124);
  }

  // Fills lines with: [0] line count, [1..] line start indices, then the text length and the separator.
  public static short[] wrapTextInto(TextSource text, int length, short[] lines, int maxWidth, short separator) {
    FontState state = GameController.fontState();
    boolean shared = false;
    // With null, the shared wrapTable is used and grown as needed, and the result is copied to a
    // fresh array the caller owns. A caller's own array is never grown, so it must fit the line
    // count plus three entries.
    if (lines == null) {
      if (state.wrapTable == null) {
        state.wrapTable = new short[50];
        state.wrapCapacity = 50;
      }

      lines = state.wrapTable;
      shared = true;
    }

    int style = text.style & 0x3f;
    int lineWidth = 0;
    int wordWidth = 0;
    int breakAt = -1;
    lines[1] = 0;
    int count = 2;

    for(int i = 0; i < length; ++i) {
      short ch = text.charAt(i);
      // The margin of 3 covers this iteration's write and the two writes after the loop; the old
      // contents are copied before the array is swapped.
      if (shared && count + 3 >= state.wrapCapacity) {
        state.wrapTable = new short[state.wrapCapacity + 50];
        GameController.copy(lines, state.wrapTable, state.wrapCapacity);
        lines = state.wrapTable;
        state.wrapCapacity += 50;
      }

      // A separator ends its line after itself, so the separator stays as that line's last
      // character for drawWrappedLines to drop.
      if (ch == separator) {
        lines[count++] = (short)(i + 1);
        lineWidth = 0;
        wordWidth = 0;
        breakAt = -1;
      } else {
        int width = state.glyphWidth(state.glyphIndex(ch, style));
        lineWidth += width;
        wordWidth += width;
        // Over the width with no space or soft hyphen seen, the break falls before the current
        // character, splitting a long word. Otherwise it falls after the last break point, and the
        // word's width carries over. With widths of 5 and maxWidth 20, "ab cd" breaks at 3 and the
        // new line starts at width 10.
        if (lineWidth > maxWidth) {
          if (breakAt == -1) {
            lines[count++] = (short)i;
            lineWidth = width;
            wordWidth = 0;
          } else {
            lines[count++] = (short)(breakAt + 1);
            // If the overflowing character is itself a space or soft hyphen, it becomes the next
            // break point.
            if (ch != 32 && ch != 173) {
              breakAt = -1;
            } else {
              breakAt = i;
            }

            lineWidth = wordWidth;
            wordWidth = 0;
          }
        } else if (ch == 32 || ch == 173) {
          breakAt = i;
          wordWidth = 0;
        }
      }
    }

    // Line starts occupy lines[1] to lines[count - 1]. For example, "ab cd" above yields {2, 0, 3,
    // 5, 124}.
    lines[0] = (short)(count - 1);
    lines[count] = (short)length;
    lines[count + 1] = separator;
    if (shared) {
      short[] trimmed = new short[count + 2];
      GameController.copy(lines, trimmed, count + 2);
      lines = trimmed;
    }

    return lines;
  }

  public static int measureText(TextSource text) {
    return measureRange(text, 0, text.length);
  }

  /**
   * Sums the glyphWidth of every character in the range, soft hyphens included.
   */
  public static int measureRange(TextSource text, int start, int count) {
    FontState state = GameController.fontState();
    int width = 0;
    int style = text.style & 0x3f;

    for(int i = start; i < start + count; ++i) {
      width += state.glyphWidth(state.glyphIndex(text.charAt(i), style));
    }

    return width;
  }

  /**
   * Tables that share a group share one cache, so loading one evicts the others; cachedIndex
   * records which table filled it last.
   */
  public static boolean isTableLoaded(int index) {
    FontState state = GameController.fontState();
    byte group = state.groups[index];
    return state.glyphCache[group] != null && state.cachedIndex[group] == index;
  }

  public static int loadTable(int index) {
    FontState state = GameController.fontState();
    SDKMIDlet midlet = SDKMIDlet.a;
    byte[] buffer = new byte[2];
    // The rebuilding flag forces a reread from the resource even when this table is already
    // cached, so setLocale can swap in the new locale's text.
    if (isTableLoaded(index) && !state.rebuilding) {
      return state.glyphCounts[index];
    } else {
      InputStream stream = null;

      try {
        byte locale;
        // Tables flagged 0x40 are read from locale 0's resource whatever the current locale is.
        if ((state.flags[index] & 0x40) == 0) {
          locale = state.currentIndex;
        } else {
          locale = 0;
        }

        // Format 0 keeps every table in one resource per locale, and format 1 keeps one resource
        // per table with the index appended. trim strips the padding of the five-byte name.
        if (state.format == 0) {
          // All tables live in one resource: skip the ones before this index.
          stream = midlet.getClass().getResourceAsStream("/t_" + (new String(state.localeNames[locale])).trim());

          for(int i = 1; i < index; ++i) {
            // Tables flagged 0x40 are only present in locale 0's resource, so they are skipped
            // only when reading that one.
            if ((state.flags[i] & 0x40) == 0 || locale == 0) {
              // Each table holds (count + 1) two-byte offsets followed by its text bytes. For
              // example, 9 strings and 300 bytes skip 20 + 300 = 320.
              skipBytes(stream, (state.glyphCounts[i] + 1 << 1) + (state.offsetTable[locale][i] & 0xffff));
            }
          }
        } else if (state.format == 1) {
          stream = midlet.getClass().getResourceAsStream("/t_" + (new String(state.localeNames[locale])).trim() + index);
        }

        byte group = state.groups[index];
        if (state.glyphTables[group] == null) {
          // Sized by loadTextHeader to the largest count + 1 in the group, so any table of the
          // group fits.
          state.glyphTables[group] = new short[state.groupLengths[group]];
        }

        // The extra offset marks the end of the last string, which getText uses for lengths.
        for(int i = 0; i < state.glyphCounts[index] + 1; ++i) {
          buffer[0] = (byte)stream.read();
          buffer[1] = (byte)stream.read();
          state.glyphTables[group][i] = GameController.readShort(buffer, 0);
        }

        if (state.glyphCache[group] == null) {
          // maxWidths holds the group's largest text byte size over all tables and locales.
          state.glyphCache[group] = new byte[state.maxWidths[group] & 0xffff];
        }

        readBytes(stream, state.glyphCache[group], 0, state.offsetTable[locale][index] & 0xffff);
        state.cachedIndex[group] = (byte)index;
        stream.close();
      } catch (IOException e) {
      }

      return state.glyphCounts[index];
    }
  }

  public static void unloadTable(int index) {
    FontState state = GameController.fontState();
    if (index > 0) {
      // The whole group is released, so any other table sharing the group also stops counting as
      // loaded. Index 0, the shared table read by loadTextHeader, is never released.
      state.glyphCache[state.groups[index]] = null;
      state.glyphTables[state.groups[index]] = null;
    }

  }

  /**
   * Parses the header once; later calls only return the locale count. Layout: format, a 24-bit
   * size, shared string count, locale count, last group, last table index, then per locale a
   * five-byte name, level, style and shared offsets, then shared text, then one record per table.
   */
  public static int loadTextHeader(byte[] data) {
    FontState state = GameController.fontState();
    if (state.loaded) {
      return state.localeCount;
    } else {
      state.format = data[1];
      state.dataSize = (data[2] & 0xff) << 16 | (data[3] & 0xff) << 8 | data[4] & 0xff;
      short sharedCount = GameController.readShort(data, 5);
      state.localeCount = data[7];
      byte lastGroup = data[8];
      short pos = 10;
      state.groupCount = (byte)(lastGroup + 1);
      // Table 0 holds the shared strings, which are kept in group 0 from the header itself.
      state.charCount = (byte)(data[9] + 1);
      state.levelTable = new byte[state.localeCount];
      state.localeNames = new byte[state.localeCount][];
      state.styleTable = new byte[state.localeCount];
      state.glyphCounts = new short[state.charCount];
      state.flags = new byte[state.charCount];
      state.groups = new byte[state.charCount];
      state.offsetTable = new short[state.localeCount][];
      state.maxWidths = new short[state.charCount];

      for(int i = 0; i < state.maxWidths.length; ++i) {
        state.maxWidths[i] = 0;
      }

      state.groupLengths = new short[state.charCount];

      for(int i = 0; i < state.groupLengths.length; ++i) {
        state.groupLengths[i] = 0;
      }

      state.cachedIndex = new byte[state.charCount];
      state.glyphCache = new byte[state.groupCount][];
      state.glyphTables = new short[state.groupCount][];

      for(int i = 0; i < state.groupCount; ++i) {
        state.glyphTables[i] = null;
      }

      state.glyphCounts[0] = sharedCount;

      for(int i = 0; i < state.localeCount; ++i) {
        state.offsetTable[i] = new short[state.charCount];
      }

      for(int i = 0; i < state.groupCount; ++i) {
        state.glyphCache[i] = null;
      }

      // Each locale stores stride offsets back to back, so locale i's entry j sits at i * stride +
      // j.
      short stride = (short)(sharedCount + 1);

      for(int i = 0; i < state.localeCount; ++i) {
        state.localeNames[i] = new byte[5];

        for(int j = 0; j < 5; ++j) {
          state.localeNames[i][j] = data[pos + j];
        }

        state.levelTable[i] = data[pos + 5];
        state.styleTable[i] = data[pos + 6];
        pos = (short)(pos + 7);
        if (sharedCount > 0) {
          if (state.glyphTables[0] == null) {
            state.glyphTables[0] = new short[state.localeCount * stride];
          }

          for(int j = 0; j < stride; ++j) {
            state.glyphTables[0][i * stride + j] = GameController.readShort(data, pos);
            pos += 2;
          }
        }
      }

      if (sharedCount > 0) {
        // The offsets point into one buffer for all locales, so the last locale's end offset is
        // the total shared text size.
        short size = state.glyphTables[0][state.localeCount * stride - 1];
        state.glyphCache[0] = new byte[size];
        GameController.copyBytes(state.glyphCache[0], data, pos, size);
        pos += size;
      }

      for(int i = 1; i < state.charCount; ++i) {
        // The top two bits are flags and the low six are the group number.
        state.flags[i] = (byte)(data[pos] & 0xc0);
        state.groups[i] = (byte)(data[pos] & 0x3f);
        pos = (short)(pos + 1);
        state.glyphCounts[i] = GameController.readShort(data, pos);
        pos = (short)(pos + 2);
        if (state.glyphCounts[i] + 1 > state.groupLengths[state.groups[i]]) {
          state.groupLengths[state.groups[i]] = (short)(state.glyphCounts[i] + 1);
        }

        for(int j = 0; j < state.localeCount; ++j) {
          state.offsetTable[j][i] = GameController.readShort(data, pos);
          if ((state.offsetTable[j][i] & 0xffff) > (state.maxWidths[state.groups[i]] & 0xffff)) {
            state.maxWidths[state.groups[i]] = state.offsetTable[j][i];
          }

          pos += 2;
        }
      }

      // The same level build that setLocale performs on a level change.
      if (state.levelTable[state.currentIndex] > 1) {
        state.buildLevel(state.levelTable[state.currentIndex]);
      }

      state.loaded = true;
      return state.localeCount;
    }
  }

  /**
   * An index past the shared count returns text unchanged. For example, with 4 shared strings the
   * stride is 5, so locale 2, index 1 reads entry 11; the byte length is halved because each
   * character takes two bytes.
   */
  public static TextSource getSharedText(int locale, int index, TextSource text) {
    FontState state = GameController.fontState();
    if (index >= state.glyphCounts[0]) {
      return text;
    } else {
      int entry = index + (state.glyphCounts[0] + 1) * locale;
      if (text == null) {
        text = new TextSource();
      } else if ((text.style & 0x40) != 0) {
        text.data = null;
      }

      text.data = state.glyphCache[0];
      text.base = state.glyphTables[0][entry];
      text.length = state.glyphTables[0][entry + 1] - state.glyphTables[0][entry] >> 1;
      text.dataLength = text.length;
      text.style = 0;
      return text;
    }
  }

  /**
   * The id counts through the tables in order. For example, with counts 4, 10, 6, id 9 falls in
   * table 1 at local 5. An id at or past the total leaves table at -1, and the next array access
   * throws.
   */
  public static TextSource getText(int id, TextSource text) {
    FontState state = GameController.fontState();
    int table = -1;
    int total = 0;

    for(int i = 0; i < state.charCount; ++i) {
      total += state.glyphCounts[i];
      if (id < total) {
        table = i;
        break;
      }
    }

    int local = id - (total - state.glyphCounts[table]);
    byte group = state.groups[table];
    if (text == null) {
      text = new TextSource();
    } else if ((text.style & 0x40) != 0) {
      text.data = null;
    }

    text.data = state.glyphCache[group];
    text.base = state.glyphTables[group][local] & 0xffff;
    text.length = (state.glyphTables[group][local + 1] & 0xffff) - (state.glyphTables[group][local] & 0xffff);
    byte level = state.levelTable[state.currentIndex];
    // Only bits 0xc0 are stored in flags, so either flag forces level 0.
    if ((state.flags[table] & ~0x3e) != 0) {
      level = 0;
    }

    // Level 0 text takes two bytes per character; at other levels each byte is one character and
    // the level travels in style for glyphIndex.
    if (level == 0) {
      text.length = (short)(text.length >> 1);
    }

    text.style = level;
    text.dataLength = text.length;
    return text;
  }

  public static int getLocale() {
    return GameController.fontState().currentIndex;
  }

  /**
   * An out-of-range index, or a call before loadTextHeader, leaves the locale unchanged; the
   * return value tells whether the locale now equals index.
   */
  public static boolean setLocale(int index) {
    FontState state = GameController.fontState();
    byte previous = state.currentIndex;
    if (state.localeNames != null && index >= 0 && index < state.localeCount) {
      state.currentIndex = (byte)index;
    }

    if (state.currentIndex != previous) {
      // Reload every cached locale-dependent table for the new locale.
      state.rebuilding = true;

      // Only tables already cached and not flagged 0x40 are reread, and the rebuilding flag makes
      // loadTable skip its cache check.
      for(int i = 1; i < state.charCount; ++i) {
        if (isTableLoaded(i) && (state.flags[i] & 0x40) == 0) {
          loadTable(i);
        }
      }

      state.rebuilding = false;
      if (state.levelTable[state.currentIndex] != state.levelTable[previous] && state.levelTable[state.currentIndex] > 1) {
        state.buildLevel(state.levelTable[state.currentIndex]);
      }
    }

    return state.currentIndex == index;
  }

  public static void setGraphics(DrawTarget graphics) {
    GameController.fontState().graphics = graphics;
  }

  public static void writeRecord(int id, byte[] data) {
    GameController.store(id, data, data.length, GameController.openStore());
    GameController.openStore();
  }

  public static byte[] readRecord(int id) {
    int size = GameController.recordSize(id, GameController.openStore());
    // -1 from recordSize means no record, so null is returned.
    if (size == -1) {
      return null;
    } else {
      GameController.openStore();
      byte[] data = new byte[size];
      GameController.readRecord(id, data);
      return data;
    }
  }

  /**
   * Reads one byte at a time and returns fewer than count when the stream ends.
   */
  public static long skipBytes(InputStream stream, long count) throws IOException {
    for(long skipped = 0L; skipped < count; skipped += 1L) {
      if (stream.read() == -1) {
        return skipped;
      }
    }

    return count;
  }

  public static int readBytes(InputStream stream, byte[] buffer, int offset, int count) throws IOException {
    for(int i = 0; i < count; ++i) {
      int value = stream.read();
      if (value == -1) {
        // -1 only when the stream ends before the first byte; otherwise the number of bytes read.
        return i == 0 ? -1 : i;
      }

      buffer[i + offset] = (byte)value;
    }

    return count;
  }

  // With -1 picks a locale from the Force-Locale property and the device locale.
  public static int selectLocale(int index) {
    // With a single locale, index 0 is returned even when another index was passed.
    if (GameController.fontState().localeNames.length == 1) {
      return 0;
    } else {
      String forced = SDKMIDlet.a("Force-Locale");
      int length = GameController.fontState().localeNames.length;
      String[] names = new String[length];

      for(int i = 0; i < length; ++i) {
        names[i] = new String(GameController.fontState().localeNames[i]);
      }

      if (index == -1) {
        // 1: menu, 2: device locale, 3: auto with fallback, 4: forced locale
        int mode;
        if (forced == null) {
          mode = 2;
        } else if ((forced = forced.toLowerCase().trim()).length() < 2) {
          mode = 2;
        } else if (forced.equals("menu")) {
          mode = 1;
        } else if (forced.startsWith("auto-")) {
          mode = 3;
          forced = forced.substring(5);
        } else {
          mode = 4;
        }

        // Shorten names to their language part where that part is unique.
        for(int i = 0; i < names.length; ++i) {
          // For example, "enGB", "frFR", "frCA" become "en", "frFR", "frCA", because "fr" is
          // shared.
          if (names[i].length() > 2) {
            String language = names[i].substring(0, 2);
            boolean unique = true;

            for(int j = 0; j < names.length; ++j) {
              if (i != j && names[j].startsWith(language)) {
                unique = false;
                break;
              }
            }

            if (unique) {
              names[i] = language;
            }
          }
        }

        if (mode == 2 || mode == 3 || mode == 1) {
          index = findLocaleIndex(names);
          if (mode == 1 && index >= 0) {
            // Menu mode returns a suggested match as -1 - index, so match 2 gives -3; -1 still
            // means no match.
            index = -1 - index;
          }
        }

        // Mode 3 tries the device locale first and the forced name after it; mode 4 tries the
        // forced name first and falls back to the device locale at 777.
        if (mode == 4 || mode == 3 && index == -1) {
          for(int i = 0; i < names.length; ++i) {
            // Prefix match, so a forced "fr-ca" selects the name "fr".
            if (forced.startsWith(names[i])) {
              index = i;
              break;
            }
          }
        }

        if (mode == 4 && index == -1) {
          index = findLocaleIndex(names);
        }
      }

      return index;
    }
  }

  /**
   * Big-endian: bytes 0x01 0x02 give 258.
   */
  public static short readShort(byte[] data, int offset) {
    return (short)((data[offset] & 0xff) << 8 | data[offset + 1] & 0xff);
  }

  public static boolean resourceExists(String name) {
    GameController.prepare();
    return GameController.isKnown(GameController.lookupLocale(GameController.stripPrefix(GameController.normalizeName(new String(name)))));
  }

  public static Image createImage(int width, int height) {
    return new Image(width, height);
  }

  public static Image createImageFromBytes(byte[] data, int length) {
    return new Image(data, length);
  }

  public static Image createImageFromPath(String path) throws IOException {
    Image image = new Image(path);
    // The check relies on the wrapped source reporting a null image when loading failed.
    if (image.source.getImage() == null) {
      throw new IOException("Error creating SDKImage from a file path.");
    } else {
      return image;
    }
  }

  public static Image createImageFromStream(DataReader reader) throws IOException {
    // The whole reader length is read in a single read call.
    byte[] data = new byte[reader.length()];
    reader.read(data, 0, reader.length());
    return new Image(data, data.length);
  }

  public static DrawTarget createGraphics() {
    return new DrawTarget();
  }

  /**
   * Returns -1 when the device locale is shorter than 2 characters or ambiguous. For example,
   * device "pt" with names {"en", "ptbr"} fails at "ptbr", while device "en-us" matches "en" at 0.
   * Names are checked in order, so an earlier prefix match returns before a later ambiguous name
   * is seen.
   */
  private static byte findLocaleIndex(String[] names) {
    byte result = -1;
    String locale = System.getProperty("microedition.locale");
    if (locale != null) {
      locale = locale.toLowerCase().trim();
      int length = locale.length();
      if (length < 2) {
        return -1;
      } else {
        for(int i = 0; i < names.length; ++i) {
          if (names[i].length() > length && names[i].startsWith(locale)) {
            return -1;
          }

          if (locale.startsWith(names[i])) {
            return (byte)i;
          }
        }

        return result;
      }
    } else {
      return result;
    }
  }

  // Font assembly from a sprite frame (Sprite.exportFrame): the parsed .rff data and the frame
  // image are added as sources, the transform as a parameter, and finish builds the font.
  private static Object[] sources = new Object[2];
  private static int sourceCount;
  private static int transform;

  public static void addSource(Object source) {
    // Sources must arrive as the parsed font first and the image second; only two fit before
    // finish resets the count.
    sources[sourceCount++] = source;
  }

  public static void addParam(int value) {
    transform = value;
  }

  // A copy of the .rff font that draws from the image, turned by the transform. The header and
  // char map are copied because restoreState and setStyle write into them.
  public static Object finish() {
    // sources[0] must be an eight-slot array as parseFontData returns it.
    Object[] rff = (Object[])sources[0];
    Object[] font = new Object[8];
    System.arraycopy(rff, 0, font, 0, 8);
    font[0] = sources[1];
    font[1] = ((byte[])rff[1]).clone();
    font[3] = ((short[])rff[3]).clone();
    // setStyle only acts on the current font, so the new font is made current briefly and the
    // caller's font is then put back.
    Object previous = getState();
    restoreState(font);
    setStyle(transform);
    restoreState(previous);
    // Clears the inputs so that the next assembly starts from an empty slot list and transform 0.
    sources[0] = sources[1] = null;
    sourceCount = 0;
    transform = 0;
    return font;
  }

  // The SDK's graphics mode: 5 while its own More Games screen is up, 2 for the game.
  public static int mode = 2;

  public static void setMode(int value) {
    mode = value;
  }
}
