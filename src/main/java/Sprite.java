import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation: frames cut from one image, played in numbered sequences. The .sprite file is
 * whitespace-separated numbers ('#' starts a comment to the end of the line): the frame count,
 * then per frame its region x y w h and its anchor ax ay (the point of the region that is drawn
 * at the given position), then the sequence count, then per sequence its length n and n pairs of
 * frame id and ticks. Copies share the frames and image and keep their own playback.
 */
public class Sprite {

    public String imagePath;
    public int frame;
    public int frameId;
    public boolean finished;
    public boolean looping = true;
    public boolean mirrored;
    public int posX;
    public int posY;
    private Image image;
    private static final int[] NONE = new int[0];
    private int[][] frames = new int[0][];
    private int[][] sequences = new int[0][];
    private int sequence;
    private int tick;
    private int offsetX;
    private int offsetY;

    public Sprite(String spritePath, String imagePath) {
        this.imagePath = imagePath;
        try {
            InputStream in = getClass().getResourceAsStream(spritePath);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1; c = in.read()) {
                bytes.write(c);
            }
            in.close();
            byte[] text = bytes.toByteArray();
            int[] numbers = new int[text.length / 2 + 1];
            int count = 0;
            for (int i = 0; i < text.length; i++) {
                if (text[i] == '#') {
                    while (i < text.length && text[i] != '\n') {
                        i++;
                    }
                } else if (text[i] == '-' || (text[i] >= '0' && text[i] <= '9')) {
                    int sign = text[i] == '-' ? -1 : 1;
                    int value = text[i] == '-' ? 0 : text[i] - '0';
                    while (i + 1 < text.length && text[i + 1] >= '0' && text[i + 1] <= '9') {
                        value = value * 10 + text[++i] - '0';
                    }
                    numbers[count++] = sign * value;
                }
            }
            int pos = 0;
            frames = new int[numbers[pos++]][6];
            for (int i = 0; i < frames.length; i++) {
                for (int j = 0; j < 6; j++) {
                    frames[i][j] = numbers[pos++];
                }
            }
            sequences = new int[numbers[pos++]][];
            for (int i = 0; i < sequences.length; i++) {
                sequences[i] = new int[2 * numbers[pos++]];
                for (int j = 0; j < sequences[i].length; j++) {
                    sequences[i][j] = numbers[pos++];
                }
            }
            image = Image.createImage(imagePath);
        } catch (Exception e) {
        }
        setAnimation(0);
    }

    /**
     * A copy of src with its own playback; a null src gives an animation with nothing to play.
     */
    public Sprite(Sprite src) {
        if (src != null) {
            imagePath = src.imagePath;
            image = src.image;
            frames = src.frames;
            sequences = src.sequences;
        }
        setAnimation(0);
    }

    private int[] current() {
        return sequence < sequences.length ? sequences[sequence] : NONE;
    }

    public int frameCount() {
        return current().length / 2;
    }

    public void setAnimation(int n) {
        sequence = n;
        finished = false;
        setFrame(0);
    }

    public void setFrame(int n) {
        frame = n;
        tick = 0;
        frameId = n < frameCount() ? current()[2 * n] : -1;
    }

    /**
     * One game tick. When the last frame has had its ticks, finished is set (it stays set until
     * the next setAnimation), and a looping animation starts over while the other stays there.
     */
    public void update() {
        int[] seq = current();
        if (frame >= seq.length / 2) {
            finished = true;
            return;
        }
        if (++tick < seq[2 * frame + 1]) {
            return;
        }
        if (frame < seq.length / 2 - 1) {
            setFrame(frame + 1);
        } else {
            finished = true;
            if (looping) {
                setFrame(0);
            } else {
                tick = 0;
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        if (image == null || frameId < 0 || frameId >= frames.length) {
            return;
        }
        int[] f = frames[frameId];
        int ax = mirrored ? f[2] - f[4] : f[4];
        // Transform 2 is the MIDP mirror (TRANS_MIRROR).
        g.drawRegion(image, f[0], f[1], f[2], f[3], mirrored ? 2 : 0, x + offsetX - ax, y + offsetY - f[5],
                Graphics.TOP | Graphics.LEFT);
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }
}
