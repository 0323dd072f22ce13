/*
 * Draws bitmap-font numbers and symbols by clipping one cell of an image strip at a time, draws
 * two particle effects (slanted streaks and drifting sparkles) from shared star arrays, wraps and
 * scrolls text, sorts parallel int arrays, maps byte codes to sprite transforms, and unpacks
 * LZSS-compressed byte arrays. Nearly all state is static and shared between calls. initStars must
 * run before drawStarStreaks or drawSparkles, because both move and draw the same starX/starY
 * entries relative to cameraX/cameraY. The glyph-drawing methods call resetClip after each cell,
 * so later drawing sees the full 240x320 screen clip.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GraphicsUtil {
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
	public static final int ACTION_DOWN = 6;
	public static final int ACTION_LEFT = 2;
	public static final int ACTION_RIGHT = 5;
	public static final int TWENTY = 20;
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
	Font smallFont = Font.getFont(0, 0, 8);
	static Random rng = new Random();

	public static final byte TRANSFORM_NONE = 0;
	public static final byte TRANSFORM_MIRROR = 2;
	public static final byte TRANSFORM_MIRROR_ROT180 = 1;
	public static final byte TRANSFORM_ROT180 = 3;
	public static final byte TRANSFORM_ROT90 = 5;
	public static final byte TRANSFORM_MIRROR_ROT270 = 4;
	public static final byte TRANSFORM_MIRROR_ROT90 = 7;
	public static final byte TRANSFORM_ROT270 = 6;

	/**
	 * Java's % keeps the sign of nextInt(), so the result lies anywhere from -bound to bound, not
	 * just 0 to bound.
	 */
	public static int randomUpTo(int bound) {
		return rng.nextInt() % (bound + 1);
	}

	/**
	 * The unsigned shift clears the sign bit first, so the remainder is non-negative and the
	 * result stays in [low, high] when high >= low; for example, (2, 5) gives 2 plus a value from
	 * 0 to 3.
	 */
	public static int randomInRange(int low, int high) {
		return (rng.nextInt() >>> 1) % (high - low + 1) + low;
	}

	public static final byte TRANSFORM_DEFAULT = 0;
	/**
	 * The image is a strip of 12 equal cells: digits 0-9 are in cells 0-9, and two symbol cells
	 * follow. Characters are placed left to right, one cell width apart.
	 */
	public static void drawSymbolText(Graphics g, Image image, String text, int x, int y) {
		int offset = 0;
		int height = image.getHeight();
		int cellWidth = image.getWidth() / 12;

		for (int i = 0; i < text.length(); ++i) {
			// '/', '+' and '*' share cell 10; '-', ':' and '#' share cell 11
			if (text.charAt(i) == '/' || text.charAt(i) == '+' || text.charAt(i) == '*') {
				offset = 10;
			} else if (text.charAt(i) == '-' || text.charAt(i) == ':' || text.charAt(i) == '#') {
				offset = 11;
			} else {
				offset = text.charAt(i) - '0';
			}

			g.setClip(x + i * cellWidth, y, cellWidth, height);
			// Only the clip rectangle for character i is visible, so shifting the whole strip left
			// by offset cells puts the wanted cell there. With a cell width of 10, '3' at i=0
			// clips x..x+9 and draws the strip at x-30, which shows pixels 30-39.
			g.drawImage(image, x + (i - offset) * cellWidth, y, 0);

			resetClip(g);
		}
	}

	public static Font textFont = Font.getFont(0, 0, 8);
	/**
	 * Works like drawSymbolText, with the image and text arguments swapped and the strip split
	 * into 13 cells; '%' takes the place of ':' in the cell-11 group.
	 */
	public static void drawSymbolTextWide(Graphics g, String text, Image image, int x, int y) {
		int offset = 0;
		int height = image.getHeight();
		int cellWidth = image.getWidth() / 13;

		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '/' || text.charAt(i) == '+' || text.charAt(i) == '*') {
				offset = 10;
			} else if (text.charAt(i) == '%' || text.charAt(i) == '-' || text.charAt(i) == '#') {
				offset = 11;
			} else {
				offset = text.charAt(i) - '0';
			}
			g.setClip(x + i * cellWidth, y, cellWidth, height);
			g.drawImage(image, x + (i - offset) * cellWidth, y, 0);

			resetClip(g);
		}
	}

	public static final int STAR_COUNT = 220;
	public static int activeCount = 100;
	public static int spare;
	public static final int BUFFER_LIMIT = 50;
	public static boolean enabled = true;
	public static int pendingFlag;
	public static int lastValue;
	public static int pendingCase;
	public static int animationTick = 0;
	protected static int cameraX;
	protected static int cameraY;
	/**
	 * Same clip-and-shift drawing over an 11-cell strip; only the cell-10 symbols are mapped, and
	 * every other character is treated as a digit.
	 */
	public static void drawDigitText(Graphics g, Image image, String text, int x, int y) {
		int offset = 0;
		int height = image.getHeight();
		int cellWidth = image.getWidth() / 11;

		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == '/' || text.charAt(i) == '+' || text.charAt(i) == '*') {
				offset = 10;
			} else {
				offset = text.charAt(i) - '0';
			}

			g.setClip(x + i * cellWidth, y, cellWidth, height);
			g.drawImage(image, x + (i - offset) * cellWidth, y, 0);

			resetClip(g);
		}
	}

	public static void printLine(String message) {
		System.out.println(message);
	}

	public static final int SCREEN_WIDTH = 240;
	public static final int SCREEN_HEIGHT = 320;
	static Random random = new Random();
	/**
	 * The bounds are inclusive and may come in either order; (5, 2) is swapped to 2..5 and yields
	 * start plus abs(nextInt()) mod 4.
	 */
	public static int randomInRangeAbs(int start, int end) {
		if (end == start) {
			return start;
		} else if (end < start) {
			int temp = start;
			start = end;
			end = temp;
		}

		return Math.abs(random.nextInt()) % (end - start + 1) + start;
	}
	public static final short[] starX = new short[STAR_COUNT];
	public static final short[] starY = new short[STAR_COUNT];
	/**
	 * nextInt() % 100 ranges over -99..99, so coordinates start in -237..237 and get wrapped into
	 * the camera window on the first draw. Sizes come out as 1..11 (6 + (-5..5)), and directions
	 * as -1..7.
	 */
	public static void initStars() {
		for (int i = 0; i < STAR_COUNT; ++i) {
			starX[i] = (short) (random.nextInt() % 100 * SCREEN_WIDTH / 100);
			starY[i] = (short) (random.nextInt() % 100 * SCREEN_HEIGHT / 100);
			starSize[i] = (byte) (6 + random.nextInt() % 100 * 6 / 100);
			starDirection[i] = (byte) (3 + random.nextInt() % 100 * 5 / 100);
			starColor[i] = randomInRangeAbs(0, 0x00FFFFFF);
		}
		// Runs only on the first call, so slot picks survive later reinitialisation of the stars.
		if (slotIndices == null) {
			slotIndices = new int[SLOT_COUNT];
			int range = STAR_COUNT / SLOT_COUNT;

			for (int i = 0; i < SLOT_COUNT; ++i) {
				// Splits the 220 stars into three bands of 73 (0-72, 73-145, 146-218) and marks
				// one random star per band with size 12, next to a slot value of 0..8.
				slotIndices[i] = randomInRangeAbs(i * range, (i + 1) * range - 1);
				slotValues[i] = randomInRangeAbs(0, 8);
				starSize[slotIndices[i]] = 12;
			}
		}
	}
	public static final int SLOT_COUNT = 3;
	public static int[] slotIndices;
	public static int[] slotValues = new int[SLOT_COUNT];
	public static final int STEP = 9;
	public static final byte[] starSize = new byte[STAR_COUNT];
	public static final int MAX_SIZE = 6;
	public static final int MIN_SIZE = 3;
	public static final int TIMER_BASE = 200;
	public static final byte[] starDirection = new byte[STAR_COUNT];
	public static final int[] starColor = new int[STAR_COUNT];
	public static void drawStarStreaks(Graphics g) {
		g.setColor(209, 198, 251);
		int xStep = -STEP;
		int yStep = STEP + 6;
		int count = activeCount >> 1;
		for (int i = 0; i < count; ++i) {
			// update position
			starX[i] += xStep;
			starY[i] += yStep;
			// While loops, not single ifs, because a large camera jump can leave a star several
			// screens away.
			while (starY[i] < cameraY) {
				starY[i] += SCREEN_HEIGHT;
			}
			while (starY[i] > cameraY + SCREEN_HEIGHT) {
				starY[i] -= SCREEN_HEIGHT;
			}
			while (starX[i] > cameraX + SCREEN_WIDTH) {
				starX[i] -= SCREEN_WIDTH;
			}
			while (starX[i] < cameraX) {
				starX[i] += SCREEN_WIDTH;
			}
			// draw
			g.drawLine(starX[i] - cameraX, starY[i] - cameraY, starX[i] - cameraX - (STEP / 3), starY[i] - cameraY + (STEP - 1));
		}
	}
	
	public static int windSpeed;
	public static int sparkleTimer;
	public static final boolean FLAG_ON = true;
	/**
	 * Moves and draws the first activeCount stars, so it shares the leading entries with
	 * drawStarStreaks when both run in the same frame.
	 */
	public static void drawSparkles(Graphics g) {
		// wind
		if (sparkleTimer > 1) {
			sparkleTimer--;
		} else {
			// When the countdown expires, it is reloaded with 200 + (-79..79) frames, and a new
			// wind of -9..9 is chosen.
			sparkleTimer = TIMER_BASE + random.nextInt() % 100 * 80 / 100;
			windSpeed = random.nextInt() % 100 / 10;
		}

		g.setColor(0xFFFFFF);
		int xStep = 1;
		int yStep = 1;
		int wind = windSpeed;
		for (int i = 0; i < activeCount; ++i) {
			// update position
			if (starDirection[i] > 0) {
				starX[i] += xStep;
			} else {
				starX[i] -= xStep;
			}
			// The arithmetic shift rounds down, so a wind of 9 adds 4 and a wind of -9 adds -5 per
			// frame on top of the ±1 from the star's direction sign.
			starX[i] += (wind >> 1);
			starY[i] += yStep;
			while (starY[i] < cameraY) {
				starY[i] += SCREEN_HEIGHT;
			}
			while (starY[i] > cameraY + SCREEN_HEIGHT) {
				starY[i] -= SCREEN_HEIGHT;
			}
			while (starX[i] > cameraX + SCREEN_WIDTH) {
				starX[i] -= SCREEN_WIDTH;
			}
			while (starX[i] < cameraX) {
				starX[i] += SCREEN_WIDTH;
			}
			// draw
			g.fillRect(starX[i] - cameraX, starY[i] - cameraY, 1, 1);

			// Each star also draws a 2x2 twin 28 right and 36 down. A single subtraction folds it
			// back when it passes the right or bottom edge of the window.
			int x = starX[i] + 28;
			int y = starY[i] + 36;

			if (x > cameraX + SCREEN_WIDTH) {
				x -= SCREEN_WIDTH;
			}
			if (y > cameraY + SCREEN_HEIGHT) {
				y -= SCREEN_HEIGHT;
			}

			g.fillRect(x - cameraX, y - cameraY, 2, 2);
		}
	}

	/**
	 * Restores the full-screen clip that the per-cell glyph drawing narrows.
	 */
	public static void resetClip(Graphics g) {
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	public static int lastIndex;
	/**
	 * Clamps the start index to 0..lines.length-1 and draws up to visibleLines lines from there,
	 * each font height plus 2 pixels apart. The clamped index is returned so a caller can keep its
	 * scroll position in range, and lastIndex records the highest valid start.
	 */
	public static int drawTextLines(Graphics g, String[] lines, int startX, int startY, int startIndex, int visibleLines, Font font) {
		int index = startIndex;
		int lineGap = 2;

		g.setFont(font);

		if (index <= 0) {
			index = 0;
		}
		lastIndex = lines.length - 1;
		if (index >= lines.length - 1) {
			index = lines.length - 1;
		}

		for (int i = 0; i < visibleLines; ++i) {
			if (i + index < lines.length) {
				g.drawString(lines[i + index], startX, (startY + i * (font.getHeight() + lineGap)), 0);
			}
		}

		return index;
	}

	/**
	 * Greedy per-character wrap. A '\n' ends a line and is dropped. Otherwise, the character whose
	 * width pushes the running sum past width starts the next line. With 8-pixel glyphs and a
	 * width of 20, "abc" becomes "ab" and "c".
	 */
	public static String[] wrapTextByFont(String text, int width, Font font) {
		Vector lines = new Vector();

		int lineCount = 0;
		int length = text.length();
		int i = 0;

		// A do-while loop, so empty text still yields one empty line, while a trailing '\n' adds
		// no empty line after it.
		do {
			int lineWidth = 0;
			boolean newline = false;
			int startIndex = i;

			for (; i < length; ++i) {  
				if (text.charAt(i) == '\n') {
					++i;
					newline = true;
					break;
				} else if ((lineWidth += font.stringWidth("" + text.charAt(i))) > width) {
					break;
				}
			}

			++lineCount;
			if (newline) {
				// i already points past the newline, so i - 1 excludes it from the line.
				lines.addElement(text.substring(startIndex, i - 1));
			} else {
				lines.addElement(text.substring(startIndex, i));
			}
		} while (i < length);

		String[] returnLines = new String[lineCount];

		lines.copyInto(returnLines);

		return returnLines;
	}

	/**
	 * Measures each character with GameCanvas.font. A line is cut before the character that brings
	 * the running width to width or beyond, and that character opens the next line with the
	 * counter reset to 0.
	 */
	public static String[] wrapTextByWidth(String s, int width) {
		int left = 0;
		// Starting below zero cancels the first character's width, so the first line fits one more
		// character's worth of width.
		int totalWidth = -GameCanvas.font.charWidth(s.charAt(0));
		Vector textVector = new Vector();
		int cw;
		// The appended newline guarantees that the last segment is flushed through the same branch
		// as explicit newlines.
		s = new StringBuffer().append(s).append('\n').toString();
		for (int charIdx = 0; charIdx < s.length(); ++charIdx) {
			// '*' and '#' are measured as wide as the glyph '陶' rather than at their own width.
			if (s.charAt(charIdx) == '*' || s.charAt(charIdx) == '#') {
				cw = GameCanvas.font.charWidth('陶');
			} else {
				cw = GameCanvas.font.charWidth(s.charAt(charIdx));
			}
			totalWidth += cw;
			if (totalWidth >= width || s.charAt(charIdx) == '\n') {
				textVector.addElement(new String(s.substring(left, charIdx)));
				// A newline is skipped by advancing left past it, but a width break keeps the
				// current character as the start of the next segment.
				left = charIdx;
				if (s.charAt(charIdx) == '\n') {
					left++;
				}
				totalWidth = 0;
			}
		}
		String[] result = new String[textVector.size()];
		for (int t = 0; t < textVector.size(); t++) {
			result[t] = (String) textVector.elementAt(t);
		}

		return result;
	}

	/**
	 * Recursive quicksort over the inclusive range low..high, using keys[low] as pivot and moving
	 * value entries alongside their keys. Keys [3,1,2] give [2,1,3] after one pass, with the pivot
	 * 3 placed at index 2.
	 */
	public static void sortPairs(int[] keys, int[] value, int low, int high) {
		if (low >= high) {
			return;
		}

		int left = low;
		int right = high;
		int pivotKey = keys[left];
		int pivotVal = value[left];

		// The pivot's slot is treated as a hole: each scan copies an out-of-place element into the
		// hole, and the hole moves to where it came from.
		while (left < right) {
			while (left < right && keys[right] >= pivotKey) {
				--right;
			}
			if (left < right) {
				keys[left] = keys[right];
				value[left] = value[right];
				++left;
			}
			while (left < right && keys[left] <= pivotKey) {
				++left;
			}
			if (left < right) {
				keys[right] = keys[left];
				value[right] = value[left];
				--right;
			}
		}

		// left equals right here, and that is the pivot's final position, so the two recursive
		// calls exclude it.
		keys[left] = pivotKey;
		value[left] = pivotVal;
		sortPairs(keys, value, low, right - 1);
		sortPairs(keys, value, right + 1, high);
	}
	/**
	 * Draws the whole image at (x, y) with anchor 0, flipped or rotated according to transform.
	 */
	public static void drawFrame(Graphics g, Image image, byte transform, int x, int y) {
		drawFrameRegion(g, image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
		resetClip(g);
	}
	public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	public static String digitText;
	public static int digitWidth;
	public static int digitValue;
	/**
	 * The image holds the digits 0-9 in ten equal cells. Each digit is clipped to a cell-sized
	 * window at x, and x advances one cell per digit.
	 */
	public static void drawNumber(Graphics g, Image image, int number, int x, int y) {
		digitText = Integer.toString(number);
		digitWidth = image.getWidth() / 10;

		for (int i = 0; i < digitText.length(); ++i) {  
			g.setClip(x, y, digitWidth, image.getHeight());
			digitValue = digitText.charAt(i) - '0';
			g.drawImage(image, x - digitValue * digitWidth, y, 0);
			x += digitWidth;
		}

		resetClip(g);
	}
	/**
	 * Unknown transform values fall back to no transform rather than failing.
	 */
	public static void drawFrameRegion(Graphics g, Image image, int srcX, int srcY, int width,
			int height, byte transform, int x, int y, int anchor) {
		int spriteTransform;
		switch (transform) {
		case GraphicsUtil.TRANSFORM_NONE:
			spriteTransform = Sprite.TRANS_NONE;
			break;
		case GraphicsUtil.TRANSFORM_MIRROR_ROT180:
			spriteTransform = Sprite.TRANS_MIRROR_ROT180;
			break;
		case GraphicsUtil.TRANSFORM_MIRROR:
			spriteTransform = Sprite.TRANS_MIRROR;
			break;
		case GraphicsUtil.TRANSFORM_ROT180:
			spriteTransform = Sprite.TRANS_ROT180;
			break;
		case GraphicsUtil.TRANSFORM_MIRROR_ROT270:
			spriteTransform = Sprite.TRANS_MIRROR_ROT270;
			break;
		case GraphicsUtil.TRANSFORM_ROT90:
			spriteTransform = Sprite.TRANS_ROT90;
			break;
		case GraphicsUtil.TRANSFORM_ROT270:
			spriteTransform = Sprite.TRANS_ROT270;
			break;
		case GraphicsUtil.TRANSFORM_MIRROR_ROT90:
			spriteTransform = Sprite.TRANS_MIRROR_ROT90;
			break;
		default:
			spriteTransform = Sprite.TRANS_NONE;
		}
		g.drawRegion(image, srcX, srcY, width, height, spriteTransform, x, y, anchor);
	}

	/**
	 * The first 4 bytes of data are read and discarded, and the rest is decoded as LZSS. Any
	 * exception leaves data unchanged, so the input array itself is returned.
	 */
	public static byte[] decompress(byte data[]) {
		int format = 0;
		ByteArrayInputStream input = new ByteArrayInputStream(data);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte header[] = new byte[4];
		try {
			// skip the 4-byte header
			input.read(header);
			if (format == 0) {
				lzDecodeStream(input, output, 0, 1);
				data = output.toByteArray();
			}

		} catch (Exception err) {
		}

		return data;
	}

	// LZSS decoder with a 4096-byte dictionary; returns the number of bytes written, or -1 if none
	public static final int lzDecodeStream(ByteArrayInputStream in, ByteArrayOutputStream out, int written, int skip) {
		// N is the ring-buffer size, F the longest match, and THRESHOLD is added to the stored
		// length nibble.
		final int N = 4096, F = 18;
		final int THRESHOLD = 2;
		int state = 0, flags = 0;
		int pos = 0, copied = 0, matchLength = 0, matchOffset = 0;
		// Only the first N entries are addressed, because every write index and read index is
		// masked with N - 1.
		byte[] ring = new byte[N + F - 1];
		int count = 0;
		int c, len;
		// Writing starts at N - F = 4078, the usual LZSS ring start that back-reference positions
		// are measured against.
		if (state == 0) {
			pos = N - F;
			flags = 0;
		}

		while (true) {
			// copy the pending bytes of a back-reference
			if (state == 2 && copied <= matchLength) {
				// The loop condition is copied <= matchLength, so a match copies matchLength + 1
				// bytes, which is 3 to 18. Copied bytes are written back into the ring, so a match
				// can overlap its own output.
				byte b = ring[(matchOffset + copied) & (N - 1)];
				ring[pos++] = b;
				out.write(b);
				written++;
				pos &= N - 1;
				copied++;
				count++;
				continue;
			}
			// The flag byte is ORed with 0xff00. After eight shifts bit 8 becomes 0, which
			// triggers reading the next flag byte, so each flag byte governs eight items, low bit
			// first.
			if (((flags >>>= 1) & 256) == 0) {
				if ((c = in.read()) == -1) {
					break;
				}
				flags = c | 0xff00;
			}

			if ((flags & 1) == 1) {
				// literal byte
				if ((c = in.read()) != -1) {
					ring[pos++] = (byte) c;
					pos &= N - 1;
					out.write(c);
					written++;
					count++;
					state = 1;
					continue;
				}
			} else {
				// back-reference: 12-bit position, 4-bit length
				if ((c = in.read()) != -1 && (len = in.read()) != -1) {
					// Bytes 0x34 and 0x5F give position 0x534 (1332), and length nibble 15 gives
					// matchLength 17, an 18-byte copy.
					matchOffset = c | ((len & 0xf0) << 4);
					matchLength = (len & 0xf) + THRESHOLD;
					copied = 0;
					state = 2;
					continue;
				}
			}
			break;
		}
		// Returns the number of bytes written to out, or -1 if the stream produced none.
		if (count == 0) {
			return -1;
		} else {
			return count;
		}
	}

	/**
	 * The wrap width is chars times the width of the glyph "中" in textFont.
	 */
	public static void drawWrappedText(Graphics g, String text, int chars, int x, int y, int from, int linesToDraw) {
		int wrapWidth = textFont.stringWidth("中") * chars;

		// The wrapped result is cached in wrappedLines, so later calls ignore text until wrappedLines
		// is set back to null.
		if (wrappedLines == null) {
			wrappedLines = wrapTextByFont(text, wrapWidth, textFont);
		}

		drawTextLines(g, wrappedLines, x, y, from, linesToDraw, textFont);
	}
	public static String[] wrappedLines;
	/**
	 * Instance method, since it relies on the instance field smallFont. It draws total, free and
	 * used heap in kilobytes, stacking the lines from y = 150.
	 */
	void drawMemoryStats(Graphics g) {
		g.setColor(255, 0, 0);
		int y = 150;
		Runtime runtime = Runtime.getRuntime();
		g.drawString("Total memory: " + Long.toString(runtime.totalMemory() / 1024L) + "KB", 0, y, Graphics.TOP | Graphics.LEFT);
		y += smallFont.getHeight();
		g.drawString("Free memory: " + Long.toString(runtime.freeMemory() / 1024L) + "KB", 0, y, Graphics.TOP | Graphics.LEFT);
		y += smallFont.getHeight();
		g.drawString("" + (runtime.totalMemory() - runtime.freeMemory()) / 1024L, 0, y, Graphics.TOP | Graphics.LEFT);
	}
}
