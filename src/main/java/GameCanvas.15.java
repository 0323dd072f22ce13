/*
 * Builds a Nokia full-screen canvas that, when constructed, decrypts a bundled payload, turns its
 * leading 32-bit values into decimal strings, and builds a logo image from the rest before making
 * itself the current screen. loadPayload assembles a 16-byte key and hands it to decryptPayload,
 * which derives an RC4 key by SHA-1 hashing the header and key, decrypts the body, and checks a
 * trailing SHA-1. The RC4 and SHA-1 routines keep their state in instance fields, so initDigest
 * must precede updateDigest and digest, and initKeyStream must precede rc4Crypt. Static helpers
 * gate display, resource and clock access on a shared counter, and drawFrameRegion maps
 * sprite-style transforms onto DirectGraphics manipulations.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameCanvas extends FullCanvas implements Runnable {

    public int index;
    public byte[] mapData;
    private boolean paused;
    boolean blocked;
    int counter;
    int cameraX2;

    // Draws a region of an image with one of the eight transforms 0..7
    // (same numbering as the MIDP Sprite TRANS_* values) through Nokia DirectGraphics.
    public static void drawFrameRegion(Graphics g, Image src, int sx, int sy, int w, int h, int transform, int destX, int destY, int anchor) {
        // Both null checks run before any other validation, so a null argument fails with
        // NullPointerException even when anchor or transform is also invalid.
        if (g == null)
            throw new NullPointerException();

        if (src == null)
            throw new NullPointerException();

        // the anchor combination is checked, but any anchor other than 0 is rejected
        if (anchor != 0) {
            int rotate = 0;
            // A candidate anchor lies in 1..127 with bit 0x40 clear; the next step requires
            // exactly one bit under mask 0x72, tested with the x & (x - 1) power-of-two trick,
            // e.g. anchor 20 gives 20 & 0x72 = 16, and 16 & 15 = 0.
            int valid = anchor > 0 && anchor < 128 && (anchor & 0x40) == 0 ? 1 : 0;
            if (valid != 0) {
                int vertical = anchor & 0x72;
                valid = vertical != 0 && (vertical & vertical - 1) == 0 ? 1 : 0;
            }
            if (valid != 0) {
                int horizontal = anchor & 0xd;
                int singleHorizontal = horizontal != 0 && (horizontal & horizontal - 1) == 0 ? 1 : 0;
            }
            throw new IllegalArgumentException();
        }

        // unrecognized 'transform' attribute value
        if (transform < 0 || transform > 7)
            throw new IllegalArgumentException();

        // make sure the parameters x_src, y_src, width, height are ok.
        if (w < 0 || h < 0 || sx < 0 || sy < 0 || src.getWidth() < (sx + w) || src.getHeight() < (sy + h))
            throw new IllegalArgumentException();

        // transforms with bit 4 set swap width and height
        if ((transform & 4) != 0) {

            if (anchor != 0) {
                if ((anchor & 32) != 0) {
                    destY -= w;
                }
                if ((anchor & 8) != 0) {
                    destX -= h;
                }
                if ((anchor & 1) != 0) {
                    destX -= h / 2;
                }
                if ((anchor & 2) != 0) {
                    destY -= w / 2;
                }
            }

            g.setClip(destX, destY, h, w);

        } else {
            if (anchor != 0) {
                if ((anchor & 32) != 0) {
                    destY -= h;
                }
                if ((anchor & 8) != 0) {
                    destX -= w;
                }
                if ((anchor & 1) != 0) {
                    destX -= w / 2;
                }
                if ((anchor & 2) != 0) {
                    destY -= h / 2;
                }
            }

            // The clip limits drawing to the destination rectangle, so only the requested region
            // of the whole image shows.
            g.setClip(destX, destY, w, h);
        }

        // DirectGraphics manipulation values add a rotation in degrees to the FLIP_HORIZONTAL flag
        // 8192, so 8372 is 8192 plus 180 and 8462 is 8192 plus 270.
        int manipulation = 0;
        int x_src = 0;
        int y_src = 0;

        switch (transform) {
            case 0:
                // With no transform the whole image is shifted by (-sx, -sy), putting the region's
                // corner at the destination while the clip hides the rest.
                g.drawImage(src, destX - sx, destY - sy, 0);
                // The clip is reset to a fixed 176x208 area rather than restored, so callers
                // relying on their own clip must set it again.
                g.setClip(0, 0, 176, 208);
                return;

            case 1:
                manipulation = 8372; // flip horizontal + rotate 180
                x_src = sx;
                // x_src and y_src locate the region inside the transformed image; for a 64-high
                // image with sy 8 and h 16, a vertical flip moves the region to row 64 - 24 = 40.
                y_src = src.getHeight() - (sy + h);
                break;
            case 2:
                manipulation = 8192; // flip horizontal
                x_src = src.getWidth() - (sx + w);
                y_src = sy;
                break;

            case 3:
                manipulation = 180;
                x_src = src.getWidth() - (sx + w);
                y_src = src.getHeight() - (sy + h);
                break;
            case 4:
                manipulation = 8462; // flip horizontal + rotate 270
                // Axis-swapping transforms make the transformed image getHeight() wide and
                // getWidth() tall, so source y offsets become x offsets and the reverse.
                x_src = sy;
                y_src = sx;
                break;
            case 5:
                manipulation = 270;
                x_src = src.getHeight() - (sy + h);
                y_src = sx;
                break;

            case 6:
                manipulation = 90;
                x_src = sy;
                y_src = src.getWidth() - (sx + w);
                break;

            case 7:
                manipulation = 8282; // flip horizontal + rotate 90
                x_src = src.getHeight() - (sy + h);
                y_src = src.getWidth() - (sx + w);
                break;

            default:
                break;
        }

        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // The manipulation applies to the whole image; only the clip set above keeps the drawn
        // area to the region.
        dg.drawImage(src, destX - x_src, destY - y_src, 0, manipulation);
        g.setClip(0, 0, 176, 208);
    }
    private int bufferSize;
    private long endTime;
    private static long baseOffset2 = 0;

    /**
     * decryptPayload rejects any input whose first byte differs from this value.
     */
    private byte loopMode = 2;
    /**
     * RC4 permutation shared by initKeyStream and rc4Crypt; cycle and gameTimer carry the RC4 i
     * and j indices between calls.
     */
    private final byte[] sbox = new byte[256];
    private int cycle;
    private int gameTimer;

    /**
     * Filled by loadResources with the decimal text of the payload's leading ints; the hash checks
     * read entries 0, 1 and 10.
     */
    private static String[] strings;
    private static byte[] data;
    private static MIDlet midlet;

    private Image logo;

    /**
     * RC4 output step: XOR with the keystream, so the same call encrypts and decrypts, and saving
     * i and j lets a later call continue the stream. Adding signed bytes then masking with 0xFF
     * gives the unsigned index, e.g. j 10 plus byte -56 (200) gives -46 & 0xFF = 210.
     */
    private void rc4Crypt(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        int i = cycle;
        int j = gameTimer;
        for (int k = 0; k < len; k++) {
            i = (i + 1) & 0xFF;
            j = (j + sbox[i]) & 0xFF;
            byte t = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = t;
            dst[dstOff + k] = (byte) (src[srcOff + k] ^ sbox[(sbox[i] + sbox[j]) & 0xFF]);
        }
        cycle = i;
        gameTimer = j;
    }

    /**
     * RC4 key schedule from the identity permutation, cycling through the key bytes; i and j
     * restart at 0 so output begins at the stream start. An empty key throws ArithmeticException
     * from i % key.length.
     */
    private void initKeyStream(byte[] key) {
        for (int i = 0; i < 256; i++) {
            sbox[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + sbox[i] + key[i % key.length]) & 0xFF;
            byte t = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = t;
        }
        cycle = 0;
        gameTimer = 0;
    }

    /**
     * Big-endian; masking with 0xFF stops negative bytes sign-extending, so bytes 00 00 01 FF give
     * 511.
     */
    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }


    /**
     * Padding runs only while block is non-null, so a second call without initDigest returns the
     * same 20 bytes, and updateDigest before initDigest fails on the released buffer.
     */
    private final byte[] digest() {
        byte[] out = new byte[20];
        finalDigest(out,0);
        return out;
    }

    /**
     * h4 is set twice; only the second, standard SHA-1 value is used. Fresh buffers are allocated
     * here because finalDigest releases them.
     */
    private final void initDigest() {
        h0 = 0x67452301;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 0x10325476;
        h4 = 0;
        byteCount = 0;
        bufferedCount = 0;
        h4 = 0xC3D2E1F0;

        // Initialize the local buffer and words arrays. The words array
        // doesn't need initialization.
        block = new byte[64];
        words = new int[80];
    }

    private static void writeInt(byte[] a, int i, int x) {
        a[i] = (byte) (x >>> 24);
        a[i + 1] = (byte) (x >>> 16);
        a[i + 2] = (byte) (x >>> 8);
        a[i + 3] = (byte) x;
    }

    /**
     * SHA-1 padding appends 0x80, zero-fills to byte 56 and writes the bit length big-endian in
     * bytes 56..63. With 56 or more bytes buffered the 0x80 leaves no room, so that block is
     * zero-filled and processed and a second block carries the length. One full block plus 20
     * buffered bytes gives 512 + 160 = 672 bits.
     */
    private final void finalDigest(byte[] out, int off) {
        byte[] buffer = block;
        if (buffer != null) {
            // Pad the message.
            int bit = bufferedCount << 3;
            long messageBits = byteCount + bit;
            int buf = bufferedCount;
            buffer[buf++] = (byte) 0x80;
            if (buf > 56) {
                while (buf < 64) {
                    buffer[buf++] = 0;
                }
                processBlock(buffer, 0);
                buf = 0;
            }
            while (buf < 56) {
                buffer[buf++] = 0;
            }
            writeInt(buffer, 56, (int) (messageBits >> 32));
            writeInt(buffer, 60, (int) messageBits);
            processBlock(buffer, 0);

            // Release these for gc now.
            block = null;
            words = null;
        }

        // Set the resulting digest bytes.
        writeInt(out, off, h0);
        writeInt(out, off + 4, h1);
        writeInt(out, off + 8, h2);
        writeInt(out, off + 12, h3);
        writeInt(out, off + 16, h4);
    }

    /**
     * Tops up a partly filled block, hashes whole 64-byte blocks straight from the input, then
     * buffers the rest; with 10 buffered and len 130, 54 bytes complete the block, one 64-byte
     * block is hashed directly and 12 are buffered.
     */
    private final void updateDigest(byte[] in, int off, int len) {
        int buf = bufferedCount;
        byte[] buffer = block;
        if (buf > 0) {
            int linc = 64 - buf;
            // Is there enough data in the incoming buffer to process a
            // block in combination with the internal buffer?
            if (len >= linc) {
                // Yes, drain the local buffer first.
                System.arraycopy(in, off, buffer, buf, linc);
                processBlock(buffer, 0);
                bufferedCount = 0;
                off += linc;
                len -= linc;
            }
        }
        // Copy as many full blocks from the incoming buffer directly
        // to message block processor.
        while (len >= 64) {
            processBlock(in, off);
            off += 64;
            len -= 64;
        }
        // Copy what is left to the local buffer.
        System.arraycopy(in, off, buffer, bufferedCount, len);
        bufferedCount += len;
    }

    /**
     * One SHA-1 compression: 16 big-endian words expanded to 80, four 20-round stages, results
     * added into h0..h4.
     */
    private void processBlock(byte[] in, int inOff) {
        final int[] words = this.words;

        for (int i = 0; i < 16; i++) {
            // The first byte is left unmasked because shifting left by 24 discards any
            // sign-extended bits.
            words[i] = (
                    (in[inOff] << 24) |
                            ((in[inOff + 1] & 255) << 16) |
                            ((in[inOff + 2] & 255) << 8) |
                            (in[inOff + 3] & 255));
            inOff += 4;
        }

        // Fill the rest of the working buffer from previous 32 bits.
        for (int i = 16; i < 80; i++) {
            int t = words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16];
            words[i] = (t << 1) | (t >>> (32 - 1));
        }

        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;

        for (int i = 0; i < 20; i++) {
            final int temp =
                    ((a << 5) | (a >>> (32 - 5))) + (((b & c) | ((~b) & d)) + e + words[i] + 0x5A827999);
            e = d;
            d = c;
            c = (b << 30) | (b >>> (32 - 30));
            b = a;
            a = temp;
        }
        for (int i = 20; i < 40; i++) {
            final int temp = ((a << 5) | (a >>> (32 - 5))) + (
                    (b ^ c ^ d) + e + words[i] + 0x6ED9EBA1);
            e = d;
            d = c;
            c = (b << 30) | (b >>> (32 - 30));
            b = a;
            a = temp;
        }
        for (int i = 40; i < 60; i++) {
            final int temp =
                    ((a << 5) | (a >>> (32 - 5))) + (
                            ((b & c) | (b & d) | (c & d)) + e + words[i] - 0x70E44324);
            e = d;
            d = c;
            c = (b << 30) | (b >>> (32 - 30));
            b = a;
            a = temp;
        }
        for (int i = 60; i < 80; i++) {
            final int temp = ((a << 5) | (a >>> (32 - 5))) + (
                    (b ^ c ^ d) + e + words[i] - 0x359D3E2A);
            e = d;
            d = c;
            c = (b << 30) | (b >>> (32 - 30));
            b = a;
            a = temp;
        }

        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;

        byteCount += 512;
    }

    private int h0, h1, h2, h3, h4;
    /**
     * Counts compressed bits, 512 per block; finalDigest adds eight times the buffered byte count.
     */
    private long byteCount;
    private int bufferedCount;
    private byte[] block;
    private int[] words;

    /**
     * Returns null while enabled is below 1, even when a screen is showing.
     */
    public static Displayable currentDisplayable() {
        if (Display.getDisplay(midlet).getCurrent() == null) {
            return null;
        }
        if (enabled < 1) {
            return null;
        }
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * With no class, the name is made absolute because Class.getResourceAsStream treats a leading
     * slash as the JAR root; all lookups return null while enabled is below 1.
     */
    public static InputStream openResource(Class cl, String name) {
        if (enabled < 1) {
            return null;
        }
        if (cl != null) {
            return cl.getResourceAsStream(name);
        }
        if (!name.startsWith("/")) {
            name = "/" + name;
        }
        return "".getClass().getResourceAsStream(name);
    }

    /**
     * Returns 0 instead of the clock until enabled reaches 1.
     */
    public static long currentTime() {
        if (enabled < 1) {
            return 0L;
        }
        return System.currentTimeMillis();
    }

    private static int enabled = 0;

    /**
     * Walks the platform-default bytes from last to first, multiplying by 147 then XORing each
     * signed byte with int wraparound; "A" (65) gives 147 * 147 ^ 65 = 21609 ^ 65 = 21544.
     */
    private static final int hashString(String s) {
        byte[] b = s.getBytes();
        int res = 147;
        try {
            for (int i = b.length; i > 0; ) {
                res = res * 147;
                res = res ^ b[--i];
            }
        } catch (Exception e4) {
        }
        return res;
    }

    /**
     * Returns true when the hash does not match; baseOffset2 is 0 after construction, and strings
     * must already be filled or the lookup throws.
     */
    public static boolean checkHash1() {
        return expectedHash1 != (hashString(strings[1]) - baseOffset2);
    }

    public static boolean checkHash10() {
        return expectedHash10 != (hashString(strings[10]) - baseOffset2);
    }

    public static boolean checkHash0() {
        return expectedHash0 != (hashString(strings[0]) - baseOffset2);
    }


    private static int expectedHash0 = 466603981;
    private static long expectedHash1 = 2094039077L;

    private static int expectedHash10 = 1497768413;

    /**
     * The MIDlet passed to the constructor must be a TheMIDlet, or these casts throw
     * ClassCastException.
     */
    public void startGame() throws Exception {
        ((TheMIDlet) midlet).prepareGame();
        ((TheMIDlet) midlet).launchGame();
    }

    private void loadResources() {
        try {
            data = loadPayload();
            // the leading ints become strings; the image starts at byte 80
            int pos = 0;
            // Each 4-byte big-endian int becomes its decimal text; since the image starts at byte
            // 80, at most 20 ints fit before it.
            for (int i = 0; i < strings.length; i++) {
                strings[i] = ""
                        + (((data[pos] & 255) << 24)
                        | ((data[pos + 1] & 255) << 16)
                        | ((data[pos + 2] & 255) << 8)
                        | data[pos + 3] & 255);
                pos += 4;
            }
            logo = Image.createImage(data, 80, data.length - 80);
            // Dropping the payload after decoding lets its bytes be collected; any exception,
            // including a null payload from a failed decrypt, ends the MIDlet.
            data = null;
            if (logo == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    private String decodeString(String str) {
        char[] a = new char[str.length()];
        str.getChars(0, str.length(), a, 0);
        int k = 0;
        for (int j = 0; j < a.length; j++) {
            // Each char has 1 subtracted and is XORed with its index, so the result depends on
            // position as well as value.
            a[j] = (char) ((a[j] - 1) ^ k++);
        }
        return new String(a);
    }

    private byte[] loadPayload() {
        try {
            byte[] key = new byte[16];
            // Each decoded string must yield at least 8 bytes, or arraycopy throws and the method
            // returns null.
            System.arraycopy(decodeString("bfa5=184").getBytes(), 0, key, 0, 8);
            System.arraycopy(decodeString("86bha161").getBytes(), 0, key, 8, 8);
            return decryptPayload(key, data);
        } catch (Exception e) {
        }
        return null;
    }

    // Input: version byte, 7 header bytes, then an RC4 body (length, marker, payload)
    // that ends in a SHA-1 check over the header and the decrypted body.
    private byte[] decryptPayload(byte[] key, byte[] in) {
        int length = in.length;
        // 36 bytes is the minimum: an 8-byte header, the length and marker words, and the 20-byte
        // check.
        if (length >= 36 && in[0] == loopMode) {
            initDigest();
            // The RC4 key is SHA-1 over header bytes 1..7 and then the caller's key, so one key
            // gives different keystreams for different headers.
            updateDigest(in, 1, 7);
            updateDigest(key, 0, key.length);
            initKeyStream(digest());
            // Everything after the header, including the trailing digest, is decrypted in one
            // pass.
            byte[] s = new byte[length - 8];
            rc4Crypt(in, 8, s, 0, s.length);
            initDigest();
            // The check covers all 8 header bytes, version included, and the plaintext except its
            // last 20 bytes.
            updateDigest(in, 0, 8);
            updateDigest(s, 0, s.length - 20);
            byte[] digest = digest();
            for (int j = 0; j < digest.length; j++) {
                if (digest[j] != s[(s.length - 20) + j]) {
                    throw new IllegalArgumentException();
                }
            }
            // The copy takes the s.length - 28 bytes between the two leading words and the digest,
            // so len must be at least that; a 100-byte input copies 64 bytes.
            int len = readInt(s, 0);
            int key2 = readInt(s, 4);
            byte[] res = new byte[len];
            if (key2 == -1) {
                System.arraycopy(s, 8, res, 0, s.length - 20 - 4 - 4);
                return res;
            }
            throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException();
    }

    private static final void DrawEffect(Graphics g, String str, int x, int y) {
        // Black copies one pixel up, left, right and down, then white on top, give a one-pixel
        // outline; the white draw must come last.
        g.setColor(0x000000);
        g.drawString(str, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(str, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        g.drawString(str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Raises the counter that currentDisplayable, openResource and currentTime require to be at
     * least 1.
     */
    private void enable() {
        enabled++;
    }

    public GameCanvas(MIDlet aMidlet, int mapId) {
        bufferSize = 64;
        endTime = 2048L;
        baseOffset2 = 0L;
        // midlet is set before loadResources because a failure there calls midlet.notifyDestroyed.
        midlet = aMidlet;
        loadResources();
        setFullScreenMode(true);

        Display.getDisplay(midlet).setCurrent(this);
    }

    private void init() {
    }

    public void startThread() {
        // Each call starts another thread on this Runnable, so calling twice runs two threads
        // concurrently.
        new Thread(this).start();
    }
}
