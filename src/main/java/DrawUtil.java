/*
 * Static helpers for a 240×320 MIDP game screen: drawing numbers from strip images by clipping one
 * cell at a time, wrapping and drawing text lines, random numbers, sorting one array with an index
 * array in step, drawing image regions with MIDP transforms, and unpacking LZSS data. The digit
 * and region drawers reset the clip to the full screen afterward, so later drawing is never cut to
 * a cell. Some methods leave results in static fields (lastIndex, digitText, digitWidth,
 * digitValue, wrappedLines) that any caller can read or reset. decompress strips a 4-byte header
 * and hands the rest to lzssDecode.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DrawUtil
{
    /**
     * Negative values are key codes the device reports for soft, navigation and fire keys; the
     * KEY_0 to KEY_9, KEY_STAR and KEY_POUND values are the ASCII codes of those characters.
     */
    public static final int KEY_SOFT_LEFT = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_FIRE = -5;
    public static final int KEY_BACK = -11;
    public static final int KEY_SOFT_LEFT_ALT = -21;
    public static final int KEY_SOFT_RIGHT_ALT = -22;
    public static final int ACTION_UP = 1;
    public static final int ACTION_RIGHT = 5;
    public static final int ACTION_LEFT = 2;
    public static final int ACTION_DOWN = 6;
    public static final int MAX_ITEMS = 20;
    public static final int KEY_1 = 49;
    public static final int KEY_2 = 50;
    public static final int KEY_3 = 51;
    public static final int KEY_4 = 52;
    public static final int KEY_5 = 53;
    public static final int KEY_6 = 54;
    public static final int KEY_7 = 55;
    public static final int KEY_8 = 56;
    public static final int KEY_9 = 57;
    public static final int KEY_0 = 48;
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;
    /**
     * These values match the MIDP Sprite TRANS_* constants, so drawRegionFrame can pass them
     * straight to Graphics.drawRegion.
     */
    public static final byte TRANSFORM_NONE = 0;
    public static final byte TRANSFORM_MIRROR = 2;
    public static final byte TRANSFORM_MIRROR_ROT180 = 1;
    public static final byte TRANSFORM_ROT180 = 3;
    public static final byte TRANSFORM_ROT90 = 5;
    public static final byte TRANSFORM_MIRROR_ROT270 = 4;
    public static final byte TRANSFORM_MIRROR_ROT90 = 7;
    public static final byte TRANSFORM_ROT270 = 6;
    Font smallFont = Font.getFont(0, 0, 8);
    static Random random = new Random();
    public static final byte TRANSFORM_DEFAULT = 0;
    public static Font textFont = Font.getFont(0, 0, 8);
    public static final int STAR_COUNT = 220;
    public static int activeCount = 100;
    public static int score;
    public static final int LIMIT = 50;
    public static boolean soundOn = true;
    public static int currentSound;
    public static int currentMusic;
    public static int mapIndex;
    public static int mode = 0;
    protected static int cameraX;
    protected static int cameraY;
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;
    /**
     * starX, starY, starSize, starDirection and starColor are parallel arrays, each holding one
     * entry per star index below STAR_COUNT.
     */
    public static final short[] starX = new short[STAR_COUNT];
    public static final short[] starY = new short[STAR_COUNT];
    public static final int SLOT_COUNT = 3;
    public static int[] slotIndices;
    public static int[] slotValues = new int[3];
    public static final int STEP = 9;
    public static final byte[] starSize = new byte[STAR_COUNT];
    public static final int GRID_ROWS = 6;
    public static final int GRID_COLS = 3;
    public static final int TIMER_BASE = 200;
    public static final byte[] starDirection = new byte[STAR_COUNT];
    public static final int[] starColor = new int[STAR_COUNT];
    public static Random shuffleRandom = new Random();
    public static int lastIndex;
    public static String digitText;
    public static int digitWidth;
    public static int digitValue;
    public static String[] wrappedLines;

    public static int randomUpTo(int max) {
        return random.nextInt() % (max + 1);
    }

    public static int randomRange(int min, int max) {
        // The unsigned shift clears the sign bit so the remainder is never negative; for min 3 and
        // max 5 the remainder modulo 3 plus 3 gives 3, 4 or 5.
        return (random.nextInt() >>> 1) % (max - min + 1) + min;
    }

    /**
     * The strip image holds 12 equal cells: digits 0 to 9, cell 10 for '/', '+' or '*', and cell
     * 11 for '-', ':' or '#'.
     */
    public static void drawNumberString(Graphics g, Image image, String s, int x, int y) {
        int height = image.getHeight();
        int cellWidth = image.getWidth() / 12;
        for(int index = 0; index < s.length(); index++) {
            int cell;
            if(s.charAt(index) == '/' || s.charAt(index) == '+' || s.charAt(index) == '*')
                cell = 10;
            else
            if(s.charAt(index) == '-' || s.charAt(index) == ':' || s.charAt(index) == '#')
                cell = 11;
            else
                cell = s.charAt(index) - 48;
            g.setClip(x + index * cellWidth, y, cellWidth, height);
            // The clip shows one cell, and the image is shifted left by cell widths so the wanted
            // cell lands in it; with an 8-pixel cell, '3' at index 2 is clipped to x+16 and drawn
            // at x−8, so pixels 24 to 31 appear.
            g.drawImage(image, x + (index - cell) * cellWidth, y, 0);
            resetClip(g);
        }

    }

    /**
     * Same cell method on a 13-cell strip where '%' shares cell 11; the argument order is string
     * before image, unlike its two siblings.
     */
    public static void drawSymbolString13(Graphics g, String s, Image image, int x, int y) {
        int height = image.getHeight();
        int cellWidth = image.getWidth() / 13;
        for(int index = 0; index < s.length(); index++) {
            int cell;
            if(s.charAt(index) == '/' || s.charAt(index) == '+' || s.charAt(index) == '*')
                cell = 10;
            else
            if(s.charAt(index) == '%' || s.charAt(index) == '-' || s.charAt(index) == '#')
                cell = 11;
            else
                cell = s.charAt(index) - 48;
            g.setClip(x + index * cellWidth, y, cellWidth, height);
            g.drawImage(image, x + (index - cell) * cellWidth, y, 0);
            resetClip(g);
        }

    }

    /**
     * 11-cell strip variant: only digits and the '/', '+', '*' cell.
     */
    public static void drawSymbolString11(Graphics g, Image image, String s, int x, int y) {
        int height = image.getHeight();
        int cellWidth = image.getWidth() / 11;
        for(int index = 0; index < s.length(); index++) {
            int cell;
            if(s.charAt(index) == '/' || s.charAt(index) == '+' || s.charAt(index) == '*')
                cell = 10;
            else
                cell = s.charAt(index) - 48;
            g.setClip(x + index * cellWidth, y, cellWidth, height);
            g.drawImage(image, x + (index - cell) * cellWidth, y, 0);
            resetClip(g);
        }

    }

    public static void print(String s) {
        System.out.println(s);
    }

    /**
     * Bounds may come in either order and both ends are included.
     */
    public static int randomBetween(int min, int max) {
        if(max == min)
            return min;
        if(max < min) {
            int swap = min;
            min = max;
            max = swap;
        }
        return Math.abs(shuffleRandom.nextInt()) % (max - min + 1) + min;
    }

    public static void resetClip(Graphics g) {
        // Fixed to SCREEN_WIDTH by SCREEN_HEIGHT; every strip and frame drawer calls this so a
        // cell clip never outlives its draw.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Draws at most maxLines lines from start, with a row pitch of font height plus 2. start is
     * clamped to 0..lines.length-1 and the clamped value is returned so a scroll position can be
     * kept in range. lastIndex is left at the last index.
     */
    public static int drawStringLines(Graphics g, String lines[], int x, int y, int start, int maxLines, Font lineFont) {
        int first = start;
        int gap = 2;
        g.setFont(lineFont);
        if(first <= 0)
            first = 0;
        lastIndex = lines.length - 1;
        if(first >= lines.length - 1)
            first = lines.length - 1;
        for(int row = 0; row < maxLines && row + first < lines.length; row++)
            g.drawString(lines[row + first], x, y + row * (lineFont.getHeight() + gap), 0);

        return first;
    }

    /**
     * Measures one character at a time and ends a line on '\n' or when the width passes maxWidth;
     * an empty string gives one empty line.
     */
    public static String[] wrapTextByWidth(String s, int maxWidth, Font lineFont) {
        String lines[] = null;
        Vector vector = new Vector();
        int count = 0;
        int length = s.length();
        int pos = 0;
        do {
            int width = 0;
            boolean newline = false;
            int start = pos;
            for(; pos < length; pos++) {
                if(s.charAt(pos) == '\n') {
                    pos++;
                    newline = true;
                    break;
                }
                width += lineFont.stringWidth("" + s.charAt(pos));
                // The character that overflows is not part of this line; with 6-pixel characters
                // and maxWidth 20, widths 6, 12, 18 fit and the fourth (24) breaks with pos 3, so
                // the line is characters 0 to 2 and the next starts at 3.
                if(width > maxWidth)
                    break;
            }
            count++;
            if(newline)
                vector.addElement(s.substring(start, pos - 1));
            else
                vector.addElement(s.substring(start, pos));
        }
        while(pos < length);
        lines = new String[count];
        vector.copyInto(lines);
        return lines;
    }

    public static String[] wrapTextByPixels(String s, int maxWidth) {
        int start = 0;
        // Each line ends up not counting its first character: here the first character's width is
        // cancelled in advance, and after a break the width is reset once the breaking character
        // is already past.
        int width = -GameCanvas.font.charWidth(s.charAt(0));
        Vector vector = new Vector();
        // The extra '\n' makes the loop flush the last segment.
        String text = s + '\n';
        int pos = 0;
        do {
            if(pos >= text.length())
                break;
            // '*' and '#' are measured as a full-width glyph
            if(text.charAt(pos) == '*' || text.charAt(pos) == '#')
                width += GameCanvas.font.charWidth('\u9676');
            else
                width += GameCanvas.font.charWidth(text.charAt(pos));
            // On overflow the character at pos begins the next line; on '\n' start moves past it
            // so the newline is in neither line.
            if(width >= maxWidth || text.charAt(pos) == '\n') {
                vector.addElement(new String(text.substring(start, pos)));
                start = pos;
                if(text.charAt(pos) == '\n')
                    start++;
                width = 0;
            }
            pos++;
        } while(true);
        String lines[] = new String[vector.size()];
        for(int index = 0; index < vector.size(); index++)
            lines[index] = (String)vector.elementAt(index);

        return lines;
    }

    /**
     * Sorts y[lo..hi] ascending in place and makes the same moves in id, so each id stays with its
     * y value.
     */
    public static void quickSort(int y[], int id[], int lo, int hi) {
        if(lo >= hi)
            return;
        int left = lo;
        int right = hi;
        // The pivot leaves a hole at left; each scan fills the hole from the other end, moving the
        // hole to where the value came from.
        int pivot = y[left];
        int pivotId = id[left];
        do {
            if(left >= right)
                break;
            for(; left < right && y[right] >= pivot;)
                right--;
            if(left < right) {
                y[left] = y[right];
                id[left++] = id[right];
            }
            for(; left < right && y[left] <= pivot;)
                left++;
            if(left < right) {
                y[right] = y[left];
                id[right--] = id[left];
            }
        } while(true);
        // The scan ends with left == right, which is the pivot's final slot.
        y[left] = pivot;
        id[left] = pivotId;
        // Both halves exclude the pivot's slot, so each recursion shrinks the range by at least
        // one.
        quickSort(y, id, lo, right - 1);
        quickSort(y, id, right + 1, hi);
    }

    public static void drawFrame(Graphics g, Image image, byte transform, int x, int y) {
        // Draws the whole image as one region with anchor 0, the top-left corner.
        drawRegionFrame(g, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
        resetClip(g);
    }

    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, 
            int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    public static void drawNumber(Graphics g, Image image, int value, int x, int y) {
        // Results stay in the static digit fields; digits only, since the strip has 10 cells.
        digitText = Integer.toString(value);
        digitWidth = image.getWidth() / 10;
        for(int index = 0; index < digitText.length(); index++) {
            g.setClip(x, y, digitWidth, image.getHeight());
            digitValue = digitText.charAt(index) - 48;
            // With a 7-pixel cell, for 42 the digit 4 is drawn at x−28 inside a clip at x, then x
            // moves right by 7 for the 2.
            g.drawImage(image, x - digitValue * digitWidth, y, 0);
            x += digitWidth;
        }

        resetClip(g);
    }

    public static void drawRegionFrame(Graphics g, Image image, int srcX, int srcY, int width, int height, byte transform, 
            int x, int y, int anchor) {
        int spriteTransform;
        // Values 0 to 7 pass through unchanged; any other value draws untransformed.
        switch(transform) {
        case 0:
            spriteTransform = 0;
            break;

        case 1:
            spriteTransform = 1;
            break;

        case 2:
            spriteTransform = 2;
            break;

        case 3:
            spriteTransform = 3;
            break;

        case 4:
            spriteTransform = 4;
            break;

        case 5:
            spriteTransform = 5;
            break;

        case 6:
            spriteTransform = 6;
            break;

        case 7:
            spriteTransform = 7;
            break;

        default:
            spriteTransform = 0;
            break;
        }
        g.drawRegion(image, srcX, srcY, width, height, spriteTransform, x, y, anchor);
    }

    public static byte[] decompress(byte data[]) {
        byte result[] = data;
        int format = 0;
        ByteArrayInputStream input = new ByteArrayInputStream(result);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            // skip the 4-byte header
            input.read(new byte[4]);
            if(format == 0) {
                lzssDecode(input, output, 0, 1);
                result = output.toByteArray();
            }
        }
        catch(Exception exception) { }
        return result;
    }

    public static final int lzssDecode(ByteArrayInputStream input, ByteArrayOutputStream output, int written, int option) {
        // A 4096-byte ring of history, matches of 3 to 18 bytes; the array has maxMatch − 1 extra
        // bytes past the ring end.
        int ringSize = 4096;
        int maxMatch = 18;
        int threshold = 2;
        int state = 0;
        int flags = 0;
        int pos = 0;
        int copied = 0;
        int matchLength = 0;
        int matchOffset = 0;
        byte ring[] = new byte[(ringSize + maxMatch) - 1];
        int count = 0;
        if(state == 0) {
            // The ring starts zero-filled with writing at 4078, so early back-references can copy
            // zeros.
            pos = ringSize - maxMatch;
            flags = 0;
        }
        while(true) {
            // copy pending bytes of a back-reference
            if(state == 2 && copied <= matchLength) {
                // + binds tighter than &, so the offset wraps as (matchOffset + copied) & 4095.
                byte value = ring[matchOffset + copied & ringSize - 1];
                ring[pos++] = value;
                output.write(value);
                written++;
                pos &= ringSize - 1;
                copied++;
                count++;
                continue;
            }
            // Each flag byte is stored with 0xff00 above it; after eight shifts bit 8 is clear, so
            // a new flag byte is read every eight items and the loop ends when none is left.
            if(((flags >>>= 1) & 0x100) == 0) {
                int read;
                if((read = input.read()) == -1) {
                    break;
                }
                flags = read | 0xff00;
            }
            // A set flag bit means one literal byte, copied to the output and the ring.
            if((flags & 1) == 1) {
                int read;
                if((read = input.read()) != -1) {
                    ring[pos++] = (byte)read;
                    pos &= ringSize - 1;
                    output.write(read);
                    written++;
                    count++;
                    state = 1;
                    continue;
                }
            } else {
                int low;
                int high;
                if((low = input.read()) != -1 && (high = input.read()) != -1) {
                    // Clear bit: two bytes give a 12-bit offset and 4-bit length; low 0x34 and
                    // high 0x5A give offset 0x534 (1332) and matchLength 12, so 13 bytes are
                    // copied.
                    matchOffset = low | (high & 0xf0) << 4;
                    matchLength = (high & 0xf) + threshold;
                    copied = 0;
                    state = 2;
                    continue;
                }
            }
            // Reached when a literal or an offset/length pair is cut short by the end of input.
            break;
        }
        if(count == 0) {
            // count is the number of bytes written; no output at all gives −1.
            return -1;
        } else {
            return count;
        }
    }

    public static void drawWrappedText(Graphics g, String s, int columns, int x, int y, int start, int maxLines) {
        // The wrap width is columns times the width of one sample glyph in textFont.
        int width = columns * textFont.stringWidth("\u4E2D");
        // Lines are wrapped once and reused; a different s is not rewrapped until wrappedLines is
        // set back to null.
        if(wrappedLines == null)
            wrappedLines = wrapTextByWidth(s, width, textFont);
        drawStringLines(g, wrappedLines, x, y, start, maxLines, textFont);
    }

    void drawMemoryInfo(Graphics g) {
        g.setColor(255, 0, 0);
        int y = 150;
        Runtime runtime = Runtime.getRuntime();
        // Anchor 20 is TOP | LEFT; lines step down by the small font's height.
        g.drawString((new StringBuffer()).append("Total memory: ").append(Long.toString(runtime.totalMemory() / 1024L)).append("KB").toString(), 0, y, 20);
        y += smallFont.getHeight();
        g.drawString((new StringBuffer()).append("Free memory: ").append(Long.toString(runtime.freeMemory() / 1024L)).append("KB").toString(), 0, y, 20);
        y += smallFont.getHeight();
        // Used memory in KB, printed without a label.
        g.drawString(String.valueOf((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L), 0, y, 20);
    }
}
