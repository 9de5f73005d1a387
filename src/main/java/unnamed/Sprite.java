/*
 * Loads multi-part sprites and plain images as Image objects and draws them, optionally rotated
 * for a sideways screen. A .spr file is a sequence of tagged chunks. parseSprite finds them with
 * findChunk and builds each frame's first chunk index. loadFrames then loads one PNG per column,
 * optionally making one recoloured copy per row by patching the PNG palette and its CRC. drawFrame
 * builds a frame from rectangles of those images using per-chunk source, size and position tables,
 * while names ending in font.png or fft.png use parsed .rff data and are passed to ImageRenderer.
 * The static orientation field, with Config.orientation, picks how the static helpers map logical
 * coordinates: value 1 sends (x, y, w, h) to (240 - y - h, x, h, w) and value 2 sends it to (y,
 * 320 - x - w, h, w).
 */
package unnamed;

final class Sprite
{
    /**
     * Two-character chunk tags; each tag's index is also its index in chunkOffsets and fieldSizes.
     * The code reads entry 0 as a header (frame count, gap count, column count), 1 as one byte per
     * frame, 2 as the gap table, 3 as per-frame offsets, and 4 to 6 as per-chunk source, size and
     * position entries. Entry 7 is used only as a presence test for caching widths.
     */
    private static final char[][] chunkTags =
    {
        {'H', 'D'},
        {'F', 'R'},
        {'F', 'M'},
        {'F', 'b'},
        {'S', 'b'},
        {'D', 'b'},
        {'O', 'b'},
        {'f', 'H'},
        {'f', 'A'},
        {'f', 'U'}
    };

    /**
     * Images indexed [row][column], allocated by loadFrames as rows by columns. In a .spr sprite
     * the column is the image index taken from a chunk's size bits, and each row holds the same
     * images with another palette.
     */
    public Image[][] frames;

    /**
     * Raw .spr bytes for chunked sprites, the .rff bytes for fonts, and null for plain images;
     * non-null data with null rffData is what the methods test for chunked mode.
     */
    private byte[] data;
    /**
     * Per frame, the index of its first entry in the per-chunk tables 4, 5 and 6, stored as short
     * values.
     */
    private short[] frameStart;
    /**
     * Data offset of each tagged chunk as returned by findChunk, or -1 when absent; optional
     * chunks are tested with > 0.
     */
    private int[] chunkOffsets;
    /**
     * Bytes per entry of each chunk: 2 for the byte form, 4 when only the short ('s') form of a
     * b-tagged chunk was found. Tables 3 to 6 are stepped by these sizes.
     */
    private byte[] fieldSizes;
    /**
     * Widths cached by parseSprite when chunk 7 exists; while null, getFrameWidth computes each
     * width from the chunk tables.
     */
    private short[] frameWidths;
    /**
     * Images per row: for .spr files the byte at offset 4 of the header chunk, otherwise 1.
     */
    private int columns;
    /**
     * Number of frames described by the chunk tables; 1 for plain images and fonts.
     */
    private int frameCount;
    /**
     * Number of palette variants: 1 unless a palette array was given, in which case it is the
     * caller's row count.
     */
    private int rows;
    /**
     * Parsed font data from ImageRenderer. When set, width, height, frame count and drawing all
     * use the single image at frames[0][0] instead of chunks.
     */
    private Object rffData;

    /**
     * Set by loadPixels to the loaded image's unrotated size, with height shifted left 12 bits and
     * OR-ed with width, so width must stay below 4096 to be recovered from the low 12 bits.
     */
    public static int packedDimensions;
    /**
     * Rotation selector for the static helpers: 1 and 2 pick the two sideways mappings, and any
     * other value draws unrotated. drawFrame and exportFrame only test it for non-zero and then
     * take the direction from Config.orientation.
     */
    public static int orientation;

    /**
     * Scratch buffer reused by parseSprite and loadFrames to build file names; each call
     * overwrites it, so its contents only hold within one call.
     */
    private static StringBuffer nameBuffer = new StringBuffer(32);

    public Sprite()
    {
        frames = null;
        data = null;
        frameStart = null;
        chunkOffsets = null;
        fieldSizes = null;
        frameWidths = null;
        columns = 0;
        frameCount = 0;
        rows = 0;
        rffData = null;
    }

    public static int identity(int value)
    {
        return value;
    }

    /**
     * Drops every image reference row by row, then the tables, so the images can be collected;
     * columns, rows and frameCount keep their values. Afterwards getFrameCount reports 1 and
     * drawFrame draws nothing, because both data and frames are null.
     */
    public final void clear()
    {
        if (frames != null)
        {
            for (int row = 0; row < rows; row++)
            {
                for (int column = 0; column < columns; column++)
                {
                    frames[row][column] = null;
                }

                frames[row] = null;
            }
        }

        frames = null;
        data = null;
        frameStart = null;
        chunkOffsets = null;
        fieldSizes = null;
        frameWidths = null;
        rffData = null;
    }

    /**
     * Loads a sprite by file name with no palette variants; returns null when parsing or image
     * loading fails.
     */
    public static Sprite load(String name)
    {
        Sprite sprite = new Sprite();

        if (!parseSprite(name, sprite, null, 0, 0, 0, false))
        {
            sprite = null;
        }

        return sprite;
    }

    /**
     * Like load, but builds rows copies of each image, each with paletteEntries colours taken from
     * palettes starting at paletteOffset; readStride makes the per-row step come from the palette
     * array itself.
     */
    public static Sprite loadWithData(String name, byte[] palettes, int paletteOffset, int paletteEntries, int rows, boolean readStride)
    {
        Sprite sprite = new Sprite();

        if (!parseSprite(name, sprite, palettes, paletteOffset, paletteEntries, rows, readStride))
        {
            sprite = null;
        }

        return sprite;
    }

    /**
     * Wraps a PNG already in memory as a one-frame, one-image sprite. With null palettes,
     * loadFrames decodes imageBytes directly and uses name only to look up the resource size.
     */
    public static Sprite loadSingleFrame(String name, byte[] imageBytes, int paletteOffset, int paletteEntries, boolean readStride)
    {
        Sprite sprite = new Sprite();

        // Sizes are set before loadFrames because it allocates frames from rows and columns.
        sprite.columns = 1;
        sprite.frameCount = 1;
        sprite.rows = 1;

        if (!loadFrames(name, sprite, imageBytes, null, paletteOffset, paletteEntries, 1, readStride))
        {
            sprite = null;
        }

        return sprite;
    }

    /**
     * Only chunked .spr sprites have several frames; plain images, fonts and sprites from
     * loadSingleFrame report 1.
     */
    public final int getFrameCount()
    {
        if (data != null && rffData == null)
        {
            return frameCount;
        }

        return 1;
    }

    /**
     * Returns the horizontal extent of a frame's chunks, or -1 when frame is negative, beyond
     * frameCount, or the sprite has no columns. Each chunk spans [x, x + width), where x comes
     * from the position table (0 when it is absent) and width is the size entry shifted right
     * once. The result is the distance from the leftmost start to the rightmost end. Example:
     * chunks at x = -3 width 10 and x = 5 width 4 give minX -3, maxX 9, width 12.
     */
    public final int getFrameWidth(int frame)
    {
        int width = -1;

        if (frame >= 0 && frame <= frameCount && columns > 0)
        {
            if (data != null && rffData == null)
            {
                if (frameWidths != null)
                {
                    width = frameWidths[frame];
                }
                else
                {
                    // The low five bits of the frame's byte in table 1 give its chunk count, 0 to
                    // 31.
                    int chunkCount = data[chunkOffsets[1] + frame] & 0x1F;
                    // This frame's entries start at frameStart[frame] in the size and position
                    // tables, scaled by their entry sizes.
                    int dimIndex = chunkOffsets[5] + frameStart[frame] * fieldSizes[5];
                    int posIndex = chunkOffsets[6] + frameStart[frame] * fieldSizes[6];

                    int minX = 0;
                    int maxX = 0;
                    int currentX = 0;

                    for (int k = 0; k < chunkCount; k++)
                    {
                        int chunkWidth;

                        if (fieldSizes[5] == 4)
                        {
                            // Size entries hold width then height; the lowest bit is the
                            // image-index flag, so the shift leaves the pixel width.
                            chunkWidth = ((data[dimIndex] & 0xFF) | ((data[dimIndex + 1] & 0xFF) << 8)) >> 1;

                            if (chunkOffsets[6] > 0)
                            {
                                // The high byte is not masked, so a 4-byte position holds a signed
                                // 16-bit x; in the 2-byte form x is a signed byte.
                                currentX = (data[posIndex] & 0xFF) | (data[posIndex + 1] << 8);
                            }
                        }
                        else
                        {
                            chunkWidth = (data[dimIndex] & 0xFF) >> 1;

                            if (chunkOffsets[6] > 0)
                            {
                                currentX = data[posIndex];
                            }
                        }

                        // The first chunk seeds both bounds, so frames lying wholly at negative or
                        // wholly at positive x are measured from their own edges rather than from
                        // 0.
                        if (k == 0 || currentX < minX)
                        {
                            minX = currentX;
                        }

                        if (k == 0 || currentX + chunkWidth > maxX)
                        {
                            maxX = currentX + chunkWidth;
                        }

                        dimIndex += fieldSizes[5];
                        posIndex += fieldSizes[6];
                    }

                    width = maxX - minX;
                }
            }
            else
            {
                width = frames[0][0].getWidth();
            }
        }

        return width;
    }

    /**
     * Vertical counterpart of getFrameWidth. It reads the second half of each size and position
     * entry and returns maxY - minY, with the same range checks and -1 result.
     */
    public final int getFrameHeight(int frame)
    {
        int height = -1;

        if (frame >= 0 && frame <= frameCount && columns > 0)
        {
            if (data != null && rffData == null)
            {
                int chunkCount = data[chunkOffsets[1] + frame] & 0x1F;
                int dimIndex = chunkOffsets[5] + frameStart[frame] * fieldSizes[5];
                int posIndex = chunkOffsets[6] + frameStart[frame] * fieldSizes[6];

                int minY = 0;
                int maxY = 0;
                int currentY = 0;

                for (int k = 0; k < chunkCount; k++)
                {
                    int chunkHeight;

                    if (fieldSizes[4] == 4)
                    {
                        // Height is the second 16-bit value of a 4-byte size entry, again shifted
                        // past its image-index bit.
                        chunkHeight = ((data[dimIndex + 2] & 0xFF) | ((data[dimIndex + 3] & 0xFF) << 8)) >> 1;

                        if (chunkOffsets[6] > 0)
                        {
                            currentY = (data[posIndex + 2] & 0xFF) | (data[posIndex + 3] << 8);
                        }
                    }
                    else
                    {
                        chunkHeight = (data[dimIndex + 1] & 0xFF) >> 1;

                        if (chunkOffsets[6] > 0)
                        {
                            currentY = data[posIndex + 1];
                        }
                    }

                    if (k == 0 || currentY < minY)
                    {
                        minY = currentY;
                    }

                    if (k == 0 || currentY + chunkHeight > maxY)
                    {
                        maxY = currentY + chunkHeight;
                    }

                    dimIndex += fieldSizes[5];
                    posIndex += fieldSizes[6];
                }

                height = maxY - minY;
            }
            else
            {
                // Plain images and fonts measure the single loaded image.
                height = frames[0][0].getHeight();
            }
        }

        return height;
    }

    /**
     * Largest width or height across all frames, 0 when none is positive. It calls getFrameWidth
     * or getFrameHeight for each frame, so each frame costs a full chunk scan unless widths are
     * cached.
     */
    public final int getMaxExtent(boolean useWidth)
    {
        int max = 0;

        for (int frame = 0; frame < getFrameCount(); frame++)
        {
            int value = useWidth ? getFrameWidth(frame) : getFrameHeight(frame);

            if (value > max)
            {
                max = value;
            }
        }

        return max;
    }

    /**
     * Draws one frame using the images of one palette row. Chunked sprites shift x and y by the
     * anchor bits, then draw each chunk as a region of frames[row][imageIndex], placed by the
     * frame's offset entry and the chunk's position. Other sprites draw the single image at
     * frames[0][0].
     */
    public final void drawFrame(DrawTarget target, int x, int y, int frame, int row, int anchor, int transform)
    {
        if (data != null && rffData == null)
        {
            // Out-of-range frames or rows draw nothing rather than failing.
            if (frame < 0 || frame >= frameCount || row < 0 || row >= rows)
            {
                return;
            }
            
            // Anchor bit 1 centres horizontally and bit 8 aligns the right edge; bit 2 centres
            // vertically and bit 32 aligns the bottom. Example: bit 1 with a 40-pixel-wide frame
            // moves x left by 20.
            if ((anchor & 1) != 0)
            {
                x -= getFrameWidth(frame) >> 1;
            }
            else if ((anchor & 8) != 0)
            {
                x -= getFrameWidth(frame);
            }
            
            if ((anchor & 2) != 0)
            {
                y -= getFrameHeight(frame) >> 1;
            }
            else if ((anchor & 32) != 0)
            {
                y -= getFrameHeight(frame);
            }

            int chunkCount = data[chunkOffsets[1] + frame] & 0x1F;

            // Bit 7 of the frame byte marks a horizontally mirrored frame.
            boolean mirrored = ((data[chunkOffsets[1] + frame] >> 7) & 1) == 1;

            // Only an unrotated, unmirrored frame uses the caller's transform. Mirrored frames use
            // 2, or 7 or 4 when rotated, and rotated frames use 5 or 6 depending on
            // Config.orientation.
            int drawTransform;

            if (mirrored)
            {
                if (orientation != 0)
                {
                    drawTransform = Config.orientation == 1 ? 7 : 4;
                }
                else
                {
                    drawTransform = 2;
                }
            }
            else if (orientation != 0)
            {
                drawTransform = Config.orientation == 1 ? 5 : 6;
            }
            else
            {
                drawTransform = transform;
            }

            int offsetX = 0;
            int offsetY = 0;

            // The per-frame offset, read as unsigned values, is subtracted from chunk positions;
            // mirrored frames add offsetX instead and ignore offsetY. With no offset table both
            // stay 0.
            if (chunkOffsets[3] > 0)
            {
                // Indexed by frame rather than frameStart, because this table has one entry per
                // frame.
                int anchorIndex = chunkOffsets[3] + frame * fieldSizes[3];

                if (fieldSizes[3] == 4)
                {
                    offsetX = (data[anchorIndex] & 0xFF) | ((data[anchorIndex + 1] & 0xFF) << 8);
                    offsetY = (data[anchorIndex + 2] & 0xFF) | ((data[anchorIndex + 3] & 0xFF) << 8);
                }
                else
                {
                    offsetX = data[anchorIndex] & 0xFF;
                    offsetY = data[anchorIndex + 1] & 0xFF;
                }
            }

            // Each frame's chunks are consecutive entries starting at frameStart[frame]; frames
            // from the gap table share another frame's start and therefore its chunks.
            short startIdx = frameStart[frame];
            int sourceOff = chunkOffsets[4] + startIdx * fieldSizes[4];
            int dimOff = chunkOffsets[5] + startIdx * fieldSizes[5];
            int posOff = chunkOffsets[6] + startIdx * fieldSizes[6];

            int chunkX;
            int chunkY;
            int i;
            
            // In this branch the source, size and position entries are all read as little-endian
            // 16-bit values, while each table still advances by its own entry size.
            if (fieldSizes[4] == 4)
            {
                // These stay 0 for every chunk when there is no position table, so all chunks draw
                // at the frame origin.
                chunkX = 0;
                chunkY = 0;

                for (i = 0; i < chunkCount; i++)
                {
                    int srcX = (data[sourceOff] & 0xFF) | ((data[sourceOff + 1] & 0xFF) << 8);
                    int srcY = (data[sourceOff + 2] & 0xFF) | ((data[sourceOff + 3] & 0xFF) << 8);

                    int dimWidth = (data[dimOff] & 0xFF) | ((data[dimOff + 1] & 0xFF) << 8);
                    int dimHeight = (data[dimOff + 2] & 0xFF) | ((data[dimOff + 3] & 0xFF) << 8);

                    if (chunkOffsets[6] > 0)
                    {
                        // Position high bytes are unmasked, so chunk offsets are signed 16-bit
                        // values.
                        chunkX = (data[posOff] & 0xFF) | (data[posOff + 1] << 8);
                        chunkY = (data[posOff + 2] & 0xFF) | (data[posOff + 3] << 8);
                    }

                    // low bits of the dimensions select the source image of the chunk
                    int imgIndex = ((dimWidth & 1) << 1) + (dimHeight & 1);
                    // Example: size entries 21 and 40 give image index 2 and a 10 by 20 region.
                    int width = dimWidth >> 1;
                    int height = dimHeight >> 1;

                    int desX;
                    int desY;
                    
                    // Mirrored chunks are reflected about x: the chunk ends at x - chunkX +
                    // offsetX instead of starting at x + chunkX - offsetX.
                    if (mirrored)
                    {
                        if (orientation != 0)
                        {
                            // Rotated placements apply the same (240 - y - h, x) or (y, 320 - x -
                            // w) mapping as the static helpers to the unrotated destination
                            // rectangle.
                            if (Config.orientation == 1)
                            {
                                desX = 240 - (y + chunkY) - height;
                                desY = x - width - chunkX + offsetX;
                            }
                            else
                            {
                                desX = y + chunkY;
                                desY = 320 - (x - width - chunkX + offsetX) - width;
                            }
                        }
                        else
                        {
                            desX = x - width - chunkX + offsetX;
                            desY = y + chunkY;
                        }
                    }
                    else if (orientation != 0)
                    {
                        if (Config.orientation == 1)
                        {
                            desX = 240 - (y + chunkY - offsetY) - height;
                            desY = x + chunkX - offsetX;
                        }
                        else
                        {
                            desX = y + chunkY - offsetY;
                            desY = 320 - (x + chunkX - offsetX) - width;
                        }
                    }
                    else
                    {
                        desX = x + chunkX - offsetX;
                        desY = y + chunkY - offsetY;
                    }

                    target.drawRegion(frames[row][imgIndex], srcX, srcY, width, height, drawTransform, desX, desY, 20);

                    sourceOff += fieldSizes[4];
                    dimOff += fieldSizes[5];
                    posOff += fieldSizes[6];
                }
            }
            else
            {
                chunkX = 0;
                chunkY = 0;

                // Same placement as the branch above, with each entry read as bytes: source and
                // size unsigned, positions signed.
                for (i = 0; i < chunkCount; i++)
                {
                    int srcX = data[sourceOff] & 0xFF;
                    int srcY = data[sourceOff + 1] & 0xFF;

                    int dimWidth = data[dimOff] & 0xFF;
                    int dimHeight = data[dimOff + 1] & 0xFF;

                    if (chunkOffsets[6] > 0)
                    {
                        chunkX = data[posOff];
                        chunkY = data[posOff + 1];
                    }

                    int imgIndex = ((dimWidth & 1) << 1) + (dimHeight & 1);
                    int width = dimWidth >> 1;
                    int height = dimHeight >> 1;

                    int desX;
                    int desY;

                    if (mirrored)
                    {
                        if (orientation != 0)
                        {
                            if (Config.orientation == 1)
                            {
                                desX = 240 - (y + chunkY) - height;
                                desY = x - width - chunkX + offsetX;
                            }
                            else
                            {
                                desX = y + chunkY;
                                desY = 320 - (x - width - chunkX + offsetX) - width;
                            }
                        }
                        else
                        {
                            desX = x - width - chunkX + offsetX;
                            desY = y + chunkY;
                        }
                    }
                    else if (orientation != 0)
                    {
                        if (Config.orientation == 1)
                        {
                            desX = 240 - (y + chunkY - offsetY) - height;
                            desY = x + chunkX - offsetX;
                        }
                        else
                        {
                            desX = y + chunkY - offsetY;
                            desY = 320 - (x + chunkX - offsetX) - width;
                        }
                    }
                    else
                    {
                        desX = x + chunkX - offsetX;
                        desY = y + chunkY - offsetY;
                    }

                    target.drawRegion(frames[row][imgIndex], srcX, srcY, width, height, drawTransform, desX, desY, 20);

                    sourceOff += fieldSizes[4];
                    dimOff += fieldSizes[5];
                    posOff += fieldSizes[6];
                }
            }
        }
        else if (frames != null && frames[0] != null)
        {
            // Plain and font images ignore transform when the static orientation is 1 or 2 and are
            // drawn rotated by drawImage instead. Otherwise transform 0 draws the image directly,
            // and any other value draws the whole image as a transformed region.
            if (orientation == 1 || orientation == 2)
            {
                drawImage(target, frames[0][0], x, y);
            }
            else if (transform == 0)
            {
                target.drawImage(frames[0][0], x, y, 20);
            }
            else
            {
                target.drawRegion(frames[0][0], 0, 0, frames[0][0].getWidth(), frames[0][0].getHeight(), transform, x, y, 20);
            }
        }
    }

    /**
     * For font sprites only, returns ImageRenderer's result for palette row frame, or null when
     * the sprite has no font data or frame is not below rows. The font data, the row's image and a
     * rotation parameter of 5, 6 or 0 are queued in that order before finish is called.
     */
    public final Object exportFrame(int frame)
    {
        if (frame >= 0 && frame < rows && rffData != null)
        {
            ImageRenderer.addSource(rffData);
            ImageRenderer.addSource(frames[frame][0]);

            if (orientation != 0)
            {
                ImageRenderer.addParam(Config.orientation == 1 ? 5 : 6);
            }
            else
            {
                ImageRenderer.addParam(0);
            }

            return ImageRenderer.finish();
        }

        return null;
    }

    // Returns the offset of the data of the chunk tagged with the two characters, or -1
    private static int findChunk(byte[] bytes, char tag1, char tag2)
    {
        int offset = -1;
        // Scanning starts after a 4-byte file header; each chunk has a 4-byte header of two tag
        // bytes and a little-endian 16-bit data length.
        int index = 4;

        while (index < bytes.length)
        {
            if (bytes[index] == (byte) tag1 && bytes[index + 1] == (byte) tag2)
            {
                offset = index + 4;
                break;
            }

            int length = (bytes[index + 2] & 0xFF) | ((bytes[index + 3] & 0xFF) << 8);
            // Skips the data plus the header: a chunk at index 4 with length 10 puts the next
            // header at 18.
            index += length + 4;
        }

        return offset;
    }

    /**
     * Reads a little-endian unsigned 16-bit value from the sprite's data.
     */
    private static int readUnsignedShort(Sprite sprite, int index)
    {
        return (sprite.data[index] & 0xFF) | ((sprite.data[index + 1] & 0xFF) << 8);
    }

    /**
     * Fills sprite according to the name's suffix, sets rows, then loads the images through
     * loadFrames. Returns false if a .spr file cannot be read or loadFrames fails. Names that are
     * neither fonts nor .spr are treated as a single plain image.
     */
    private static boolean parseSprite(String name, Sprite sprite, byte[] palettes, int paletteOffset, int paletteEntries, int rows, boolean readStride)
    {
        boolean success = false;

        // Font images are read from the ".rff" file of the same base name and drawn through
        // ImageRenderer, not split into chunks.
        if (name.endsWith("font.png") || name.endsWith("fft.png"))
        {
            nameBuffer.setLength(0);
            nameBuffer.append(name);
            // Drops the 4-character extension, so abcfont.png becomes abcfont.rff.
            nameBuffer.setLength(name.length() - 4);
            nameBuffer.append(".rff");

            sprite.data = ResourceLoader.loadBytes(nameBuffer.toString());

            sprite.rffData = ImageRenderer.parseFontData(sprite.data);
            sprite.columns = 1;
            sprite.frameCount = 1;

            success = true;
        }
        else if (name.endsWith(".spr"))
        {
            success = false;
            sprite.data = ResourceLoader.loadBytes(name);

            if (sprite.data != null)
            {
                // Ten slots, one per chunk tag; 2 is assumed as the entry size unless only the
                // short form is found.
                sprite.chunkOffsets = new int[10];
                sprite.fieldSizes = new byte[10];

                for (int i = 0; i < 10; i++)
                {
                    sprite.chunkOffsets[i] = findChunk(sprite.data, chunkTags[i][0], chunkTags[i][1]);
                    sprite.fieldSizes[i] = 2;

                    // byte-sized chunks may be stored with short fields instead
                    if (chunkTags[i][1] == 'b' && sprite.chunkOffsets[i] == -1)
                    {
                        sprite.chunkOffsets[i] = findChunk(sprite.data, chunkTags[i][0], 's');
                        sprite.fieldSizes[i] = 4;
                    }
                }

                success = true;

                // The column count is the byte after the frame and gap counts in the header chunk.
                if (sprite.chunkOffsets[0] > 0)
                {
                    sprite.columns = sprite.data[sprite.chunkOffsets[0] + 4] & 0xFF;
                }
            }

            if (success)
            {
                // The header starts with the frame count and the number of gap-table entries, both
                // little-endian 16-bit.
                int frameCount = readUnsignedShort(sprite, sprite.chunkOffsets[0]);
                int gapCount = readUnsignedShort(sprite, sprite.chunkOffsets[0] + 2);

                sprite.frameCount = frameCount;
                sprite.frameStart = new short[frameCount];

                int i = 0;
                int dataStart = 0;
                int chunkIndex = sprite.chunkOffsets[1];
                int gapOffset = sprite.chunkOffsets[2];

                // First pass: frames not in the gap table get consecutive chunk starts, each
                // adding its own chunk count, and a gap frame consumes no chunks. Only the current
                // gap entry is compared, so entries must be ordered by target frame. Example:
                // chunk counts 2 and 3 for frames 0 and 2, with a gap entry for frame 1, give
                // starts 0 and 2.
                while (i < frameCount)
                {
                    if (gapCount > 0 && readUnsignedShort(sprite, gapOffset) == i)
                    {
                        gapOffset += 4;
                    }
                    else
                    {
                        sprite.frameStart[i] = (short) dataStart;
                        dataStart += sprite.data[chunkIndex] & 31;
                    }

                    i++;
                    // Table 1 holds one byte per frame, so its index advances with i for gap
                    // frames too.
                    chunkIndex++;
                }

                // frames listed in the gap table reuse the chunks of another frame
                int gapIndex = 0;
                gapOffset = sprite.chunkOffsets[2];

                while (gapIndex < gapCount)
                {
                    // Each 4-byte entry holds the target frame, then the frame whose start it
                    // copies; in the example above, entry (1, 0) gives frame 1 start 0.
                    sprite.frameStart[readUnsignedShort(sprite, gapOffset)] = sprite.frameStart[readUnsignedShort(sprite, gapOffset + 2)];
                    gapIndex++;
                    gapOffset += 4;
                }

                // Widths are cached only after frameStart is complete, since getFrameWidth reads
                // it; frameWidths is still null here, so each width is computed from the tables.
                if (sprite.chunkOffsets[7] > 0)
                {
                    short[] frameWidths = new short[frameCount];

                    for (int frame = 0; frame < frameCount; frame++)
                    {
                        frameWidths[frame] = (short) sprite.getFrameWidth(frame);
                    }

                    sprite.frameWidths = frameWidths;
                }
            }
        }
        else
        {
            // Plain image: one frame, one column, no chunk data.
            sprite.columns = 1;
            sprite.frameCount = 1;
            success = true;
        }

        // rows becomes the caller's count only when palettes are given, and loadFrames allocates
        // frames from it.
        sprite.rows = 1;

        if (palettes != null)
        {
            sprite.rows = rows;
        }

        if (success)
        {
            success = loadFrames(name, sprite, null, palettes, paletteOffset, paletteEntries, rows, readStride);
        }

        return success;
    }

    // Returns the offset of the data of the PNG PLTE chunk, or -1
    public static int findPlteChunk(byte[] bytes, int length)
    {
        int offset = -1;
        // PNG chunks follow the 8-byte signature, each as a 4-byte big-endian length, a 4-byte
        // type, the data and a 4-byte CRC; length bounds the scan.
        int index = 8;

        while (index < length)
        {
            if (bytes[index + 4] == 'P' && bytes[index + 5] == 'L' && bytes[index + 6] == 'T' && bytes[index + 7] == 'E')
            {
                // The returned offset points past the length and type, at the palette data.
                offset = index + 8;
                break;
            }

            int size = (bytes[index] & 0xFF) << 24 | (bytes[index + 1] & 0xFF) << 16 | (bytes[index + 2] & 0xFF) << 8 | (bytes[index + 3] & 0xFF);
            // Adds the length plus the length field, type and CRC: a 13-byte chunk at index 8 puts
            // the next one at 33.
            index += size + 8 + 4;
        }

        return offset;
    }

    // Recomputes the CRC of the PNG chunk whose data starts at the given offset and writes it after the chunk
    public static int appendCrc(byte[] bytes, int offset)
    {
        // Steps back from the data to the chunk type, where the CRC coverage starts.
        offset -= 4;

        // chunk data length plus the four type bytes
        int size = ((bytes[offset - 4] & 0xFF) << 24 | (bytes[offset - 3] & 0xFF) << 16 | (bytes[offset - 2] & 0xFF) << 8 | (bytes[offset - 1] & 0xFF)) + 4;

        // Standard CRC-32 as PNG uses it: start from all ones, reflected polynomial 0xEDB88320,
        // final inversion. Each byte's table value is computed bit by bit instead of read from a
        // lookup table.
        int crc = -1;

        for (int i = 0; i < size; i++)
        {
            int b = (crc ^ bytes[i + offset]) & 0xFF;

            for (int j = 0; j < 8; j++)
            {
                if ((b & 1) != 0)
                {
                    b = 0xEDB88320 ^ (b >>> 1);
                }
                else
                {
                    b >>>= 1;
                }
            }

            crc = b ^ (crc >>> 8);
        }

        int crc2 = ~crc;
        // Written big-endian right after the data, where the length field places the CRC, so the
        // chunk length must not have changed.
        bytes[offset + size] = (byte) (crc2 >> 24);
        bytes[offset + size + 1] = (byte) (crc2 >> 16);
        bytes[offset + size + 2] = (byte) (crc2 >> 8);
        bytes[offset + size + 3] = (byte) crc2;

        return crc2;
    }

    /**
     * Loads the images for every column into sprite.frames, which it allocates as rows by columns.
     * With neither bytes nor palettes it loads each PNG directly; with palettes it decodes one
     * recoloured copy per row; with only in-memory bytes it decodes them once. Any exception makes
     * it return false, leaving frames partly filled.
     */
    private static boolean loadFrames(String name, Sprite sprite, byte[] imageBytes, byte[] palettes, int paletteOffset, int paletteEntries, int rows, boolean readStride)
    {
        boolean success = true;
        int digitIndex = 0;

        if (imageBytes == null)
        {
            nameBuffer.setLength(0);
            nameBuffer.append(name);
            // The extension becomes .png; multi-column sprites add _0, whose digit is rewritten
            // per column, so hero.spr with 3 columns loads hero_0.png to hero_2.png.
            nameBuffer.setLength(name.length() - 4);

            if (sprite.columns > 1)
            {
                nameBuffer.append("_0");
                digitIndex = nameBuffer.length() - 1;
            }

            nameBuffer.append(".png");
        }
        else
        {
            nameBuffer.setLength(0);
            nameBuffer.append(name);
        }

        sprite.frames = new Image[sprite.rows][sprite.columns];
        int column = 0;

        try
        {
            while (column < sprite.columns)
            {
                if (sprite.columns > 1 && imageBytes == null)
                {
                    // The digit character is '0' plus the column number.
                    nameBuffer.setCharAt(digitIndex, (char)(column + 48));
                }

                if (palettes == null && imageBytes == null)
                {
                    // Images without palettes go in row 0, the only row in this case.
                    sprite.frames[0][column] = ResourceLoader.loadImage(nameBuffer.toString());
                }
                else if (imageBytes == null || palettes != null)
                {
                    int key = ResourceLoader.getSize(nameBuffer.toString());
                    byte[] imgBytes;

                    if (imageBytes == null)
                    {
                        imgBytes = ResourceLoader.loadBytes(nameBuffer.toString());
                    }
                    else
                    {
                        imgBytes = imageBytes;
                        key = imageBytes.length;
                    }

                    if (imgBytes != null)
                    {
                        // The resource key is the image's byte count, which bounds the PLTE
                        // scan.
                        int plteOffset = findPlteChunk(imgBytes, key);
                        byte[] imageCopy = new byte[imgBytes.length];
                        System.arraycopy(imgBytes, 0, imageCopy, 0, imgBytes.length);

                        int step;

                        if (!readStride)
                        {
                            // Example: 16 entries give a 48-byte step.
                            step = paletteEntries * 3;
                        }
                        else
                        {
                            // With readStride set, the per-row palette stride comes from bytes 4
                            // and 5 of palettes, little-endian; otherwise palettes are packed back
                            // to back.
                            step = (palettes[4] & 0xFF) | ((palettes[5] & 0xFF) << 8);
                        }

                        // The first palette starts at paletteOffset in palettes, and each later row
                        // starts step bytes further on.
                        int pos = paletteOffset;

                        // one image per row, each with its own palette taken from palettes
                        for (int frame = 0; frame < rows; frame++)
                        {
                            // A fresh copy per row, since the palette is overwritten in place and
                            // the CRC rewritten.
                            byte[] copy = new byte[imageCopy.length];
                            System.arraycopy(imageCopy, 0, copy, 0, imageCopy.length);

                            // Without a PLTE chunk each row gets an unmodified copy.
                            if (plteOffset > 0)
                            {
                                // Each row overwrites paletteEntries palette entries, three bytes
                                // per entry.
                                for (int i = 0; i < paletteEntries * 3; i++)
                                {
                                    copy[plteOffset + i] = palettes[pos + i];
                                }

                                // The patched palette invalidates the chunk's CRC, so it is
                                // recomputed before decoding.
                                appendCrc(copy, plteOffset);
                            }

                            sprite.frames[frame][column] = ImageRenderer.createImageFromBytes(copy, key);
                            pos += step;
                        }
                    }
                }
                else
                {
                    // Bytes already in memory are decoded once into row 0, sized by the name's
                    // resource size.
                    sprite.frames[0][column] = ImageRenderer.createImageFromBytes(imageBytes, ResourceLoader.getSize(name));
                }

                column++;
            }
        }
        catch (Exception ex)
        {
            success = false;
        }

        return success;
    }

    /**
     * Fills a full ellipse within the bounding box; when rotated, width and height swap and the
     * box moves to its rotated position as in fillRect.
     */
    public static void fillArc(DrawTarget target, int x, int y, int width, int height)
    {
        if (orientation == 1 || orientation == 2)
        {
            if (orientation == 1)
            {
                target.fillArc(240 - y - height, x, height, width, 270, 360);
            }
            else
            {
                target.fillArc(y, 320 - x - width, height, width, 90, 360);
            }
        }
        else 
        {
            target.fillArc(x, y, width, height, 0, 360);
        }
    }
    
    /**
     * Fills a logical rectangle on the target. Orientation 1 example: (10, 20, 30, 40) becomes
     * fillRect(180, 10, 40, 30).
     */
    public static void fillRect(DrawTarget target, int x, int y, int width, int height)
    {
        if (orientation == 1 || orientation == 2)
        {
            if (orientation == 1)
            {
                target.fillRect(240 - y - height, x, height, width);
            }
            else
            {
                target.fillRect(y, 320 - x - width, height, width);
            }
        }
        else
        {
            target.fillRect(x, y, width, height);
        }
    }
    
    /**
     * Loads an image file, records its size in packedDimensions and returns its pixel values,
     * rotated to match the screen when requested. Example: a 100 by 50 image sets packedDimensions
     * to 204900.
     */
    public static int[] loadPixels(String name, boolean useScreenSetting)
    {
        byte[] bytes = ResourceLoader.loadBytes(name);
        Image image = ImageRenderer.createImageFromBytes(bytes, ResourceLoader.getSize(name));
        int width = image.getWidth();
        int height = image.getHeight();
        
        packedDimensions = (height << 12) | width;
        
        int[] pixels = new int[width * height];
        image.getRGB(pixels, width, 0, 0, width, height);

        return rotatePixels(pixels, width, height, useScreenSetting);
    }

    /**
     * Returns a new array turned a quarter turn for rotation 1 or 2, or the same array otherwise;
     * the result has rows of height pixels, matching the scan length drawPixels uses when rotated.
     * Rotation 1 moves (x, y) to row x, column height - 1 - y, and rotation 2 to row width - 1 -
     * x, column y. Example: width 3, height 2, pixel (0, 0) goes to index 1 or 4.
     */
    public static int[] rotatePixels(int[] pixels, int width, int height, boolean useScreenSetting)
    {
        int rotation = orientation;

        // Takes the rotation from Config.orientation instead of the static field.
        if (useScreenSetting)
        {
            rotation = Config.orientation;
        }

        if (rotation == 1 || rotation == 2)
        {
            int[] rotated = new int[width * height];
            
            for (int x = 0; x < width; x++)
            {
                for (int y = 0; y < height; y++)
                {
                    int pixel = pixels[x + (y * width)];

                    if (rotation == 1)
                    {
                        rotated[x * height - 1 + (height - y)] = pixel;
                    }
                    else
                    {
                        rotated[width * height - (height - y) - (height * x)] = pixel;
                    }
                }
            }
            
            return rotated;
        }
        else
        {
            return pixels;
        }
    }

    /**
     * Sets the clip for a logical rectangle using the same mapping as fillRect; getClipXRotated
     * reverses it.
     */
    public static void setClipRotated(DrawTarget target, int x, int y, int width, int height)
    {
        if (orientation == 1 || orientation == 2)
        {
            if (orientation == 1)
            {
                target.setClip(240 - y - height, x, height, width);
            }
            else
            {
                target.setClip(y, 320 - x - width, height, width);
            }
        }
        else
        {
            target.setClip(x, y, width, height);
        }
    }
    
    /**
     * Rotated drawing swaps width and height and uses height as the scan length, so pixels must
     * already be laid out as rotatePixels returns them.
     */
    public static void drawPixels(DrawTarget target, int[] pixels, int x, int y, int width, int height, boolean processAlpha)
    {
        if (orientation == 1 || orientation == 2)
        {
            if (orientation == 1)
            {
                target.drawRGB(pixels, height, 240 - y - height, x, height, width, processAlpha);
            }
            else
            {
                target.drawRGB(pixels, height, y, 320 - x - width, height, width, processAlpha);
            }
        }
        else
        {
            target.drawRGB(pixels, width, x, y, width, height, processAlpha);
        }
    }

    /**
     * Rotated drawing goes through drawImageRegion with the whole image, so the size check there
     * passes.
     */
    public static void drawImage(DrawTarget target, Image image, int x, int y)
    {
        if (orientation == 1 || orientation == 2)
        {
            drawImageRegion(target, image, x, y, image.getWidth(), image.getHeight(), 0, 0);
        }
        else
        {
            target.drawImage(image, x, y, 20);
        }
    }

    /**
     * Draws the width by height part starting at (srcX, srcY) at logical (x, y), using transform 5
     * or 6 when sideways. Draws nothing if the part reaches past the image's right or bottom edge.
     */
    public static void drawImageRegion(DrawTarget target, Image image, int x, int y, int width, int height, int srcX, int srcY)
    {
        if (srcX + width <= image.getWidth() && srcY + height <= image.getHeight())
        {
            if (orientation == 1 || orientation == 2)
            {
                if (orientation == 1)
                {
                    target.drawRegion(image, srcX, srcY, width, height, 5, 240 - y - height, x, 20);
                }
                else
                {
                    target.drawRegion(image, srcX, srcY, width, height, 6, y, 320 - x - width, 20);
                }
            }
            else
            {
                target.drawRegion(image, srcX, srcY, width, height, 0, x, y, 20);
            }
        }
    }

    /**
     * Recovers the logical clip x from the target's clip. Example: in orientation 2,
     * setClipRotated(10, 20, 30, 40) sets clip y to 280 and height to 30, and 320 - 280 - 30 gives
     * back 10.
     */
    public static int getClipXRotated(DrawTarget target)
    {
        if (orientation == 1 || orientation == 2)
        {
            if (orientation == 1)
            {
                return target.getClipY();
            }
            else
            {
                return 320 - target.getClipY() - target.getClipHeight();
            }
        }
        else
        {
            return target.getClipX();
        }
    }
    
    /**
     * Outlines a logical rectangle with the same mapping as fillRect.
     */
    public static void drawRectRotated(DrawTarget target, int x, int y, int width, int height)
    {
        if (orientation == 1 || orientation == 2)
        {
            if (orientation == 1)
            {
                target.drawRect(240 - y - height, x, height, width);
            }
            else
            {
                target.drawRect(y, 320 - x - width, height, width);
            }
        }
        else
        {
            target.drawRect(x, y, width, height);
        }
    }
    
    /**
     * Fills with the same coordinate mapping as fillRect.
     */
    public static void fillRectRotated(DrawTarget target, int x, int y, int width, int height)
    {
        if (orientation == 1 || orientation == 2)
        {
            if (orientation == 1)
            {
                target.fillRect(240 - y - height, x, height, width);
            }
            else
            {
                target.fillRect(y, 320 - x - width, height, width);
            }
        }
        else
        {
            target.fillRect(x, y, width, height);
        }
    }
}
