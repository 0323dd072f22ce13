/*
 * Drives and paints a full-screen game canvas on the Nokia UI API, using one thread that runs
 * through run(). run() first plays a timed splash loop while the static enabled is below 1, then
 * calls enable() and startGame(). Otherwise it loops forever, and on each tick it calls
 * enterState(), repaints, advances frameCounter2 and switches music on or off from flagSaved. The
 * draw methods for help, title, menu, splash, game and reward read shared fields, such as
 * frameCounter2 for blinking and timing, chapter and stage for level content, and cooldown as a
 * phase marker. drawTyping and drawRole keep animation state across frames, so each call moves
 * their effect on by one step. startDialog loads one UTF string from a resource and wraps it into
 * dialogLines.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    public static final int MAX_MUSIC_TRACK = 5;
    /**
     * Static, so all instances share it; startDialog sets it to true when a dialog opens.
     */
    public static boolean dialogOpen;
    String[] helpLines;
    public int chapter;
    public int currentIndex;
    public boolean flagSaved;
    public boolean hasSaved;
    public int fadeLevel;
    public int stage;
    public int menuState;
    public boolean facingLeft;
    public int textIndex;
    public String[] dialogLines;
    public byte[][] charData;
    Image splashImage;
    Image[] menuImages;
    Image logoImage;
    public int dialogId;
    public static Font font;
    private static final byte MENU_GAP = (byte)46;
    private static final byte ITEM_HEIGHT = (byte)9;
    private static final byte COLUMN_WIDTH = (byte)24;
    private static final byte PANEL_LEFT = (byte)15;
    private static final byte BAR_LENGTH = (byte)18;
    private int phase;
    private int attackTimer;
    private int cooldown;
    private int frameCounter2;
    private int frameDelay;
    /**
     * Pending key flags read by checkPending, which clears each one when it acts on it, so each
     * press is handled only once.
     */
    private static boolean keyRightSoft;
    private static boolean fireHeld;
    private int actorCount;
    private int effectCount;
    private Actor player;
    private Actor[] actors;
    private Effect[] effects;
    private Image cachedImage;
    private Sprite activeEffect;
    int dialogVariant;
    private int branchChoice;
    private int extraFlag;
    private int scrollLimit;
    private boolean fadeDone;
    private boolean exitRequested;
    private int animState;
    private String currentText;
    private int strLen;
    private int drawIdx;
    /**
     * Exclusive end indices of each text column, filled by the layout pass of drawTyping;
     * offsetCount is the number of entries written.
     */
    private int[] charOffsets;
    private int offsetCount;
    /**
     * speed counts the frames the current character has been revealing, and penalty is how many
     * frames that reveal lasts before drawIdx moves on.
     */
    private int penalty;
    private int speed;
    private boolean reYReached;
    public int charSpacing;
    public int glyphSize;
    private int menuCursor;
    private int menuOffset;
    private Sprite dialogPanel;
    private int roleMode;
    private int roleFrame;
    private boolean paused;
    private String[] dialogFile;
    private int comboCount;
    private int animFrame2;
    private boolean hidden;
    boolean bossDefeated;
    private boolean cachedFlag;
    private int battleFlag;
    private int flashColor;
    int nextScene;
    private Image[] bossImages2;
    int counter;
    int offsetY;
    public int scrollX;
    public int cameraY;
    int cameraOffset;
    int baseOffset;
    private String[][] rewardNames;
    private int[][] levelTable;
    private int bufferSize;
    /**
     * The splash loop in run() ends once the static baseOffset2, which grows by bufferSize per
     * shown frame, reaches endTime.
     */
    private long endTime;
    private static long baseOffset2;
    private byte loopMode = 2;
    private int gameTimer;
    private int gameTicks;
    private int gameFlags;
    /**
     * run() takes the splash path while this is below 1 and the main-loop path otherwise.
     */
    private static int enabled;

    /**
     * Clears to black, draws the backdrop and title, then draws the help text scrolled from line
     * nextScene and bounded by scrollLimit.
     */
    private void drawHelp(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        drawBackdrop(g);
        g.setColor(16777215);
        g.drawString("帮助", 88, 30, 17);
        // The text is wrapped to width 146 only once and cached in helpLines; nextScene is reset
        // to 0 at that point so scrolling starts at the first line.
        if (this.helpLines == null) {
            this.nextScene = 0;
            this.helpLines = wrapText("[\u6e38\u620f\u540d\u79f0]\n\u4e09\u56fd\u5c01\u795e\u4f20\n[\u5185\u5bb9\u7b80\u4ecb]\n\u6d41\u8424\u98de\u706b\u900f\u7a97\u680a\uff0c\u662f\u975e\u70e6\u607c\u9152\u610f\u6d53\u3002\u4ed7\u5251\u7acb\u9a6c\u95fb\u6218\u9f13\uff0c\u83ba\u6b4c\u71d5\u821e\u7686\u6210\u7a7a\u3002\u6e38\u620f\u72ec\u6709\u56db\u5904\u63a2\u5b9d\u7cfb\u7edf\uff0c\u516d\u5927\u9690\u85cf\u5730\u56fe\uff0c\u4e5d\u79cd\u8d85\u5f3a\u6b66\u5c06\u6280\uff0c\u66f4\u6709\u5341\u4e94\u4e2a\u72ec\u7acb\u573a\u666f\uff0c\u6570\u5341\u79cd\u795e\u5175\u5229\u5668\u7edd\u5bf9\u8ba9\u60a8\u5927\u547c\u8fc7\u763e\u3002\u4e09\u56fd\u5c01\u795e\u4f20\u5e26\u60a8\u6253\u9020\u5dc5\u5cf0\u5bf9\u51b3\uff01\u671f\u5f85\u60a8\u7684\u4f53\u9a8c\uff01\n[\u64cd\u4f5c\u8bf4\u660e]\n\u6570\u5b57\u952e2\u30018\u30014\u30016\u6216\u4e0a\u4e0b\u5de6\u53f3\u5bfc\u822a\u952e\u5206\u522b\u4e3a\u5411\u4e0a\u3001\u4e0b\u3001\u5de6\u3001\u53f3\u79fb\u52a8\u3002", 146);
        }
        if (this.helpLines != null) {
            drawTextLines(g, this.helpLines, 15, 55, this.nextScene, this.scrollLimit, font);
        }
    }

    /**
     * Has three modes: when facingLeft is set it shows the menu, before fadeDone it shows
     * bossImages2[7], and after that it shows title art with vertical typewriter text.
     */
    private void drawTitleScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        if (this.facingLeft) {
            if (this.menuImages != null) {
                drawMenuScreen2(g);
            }
            return;
        }
        if (!this.fadeDone) {
            g.drawImage(this.bossImages2[7], 0, 0, 0);
            // The image stays up until exitRequested is set; only then does fadeDone flip, and the
            // switch takes effect on the next frame.
            if (this.exitRequested) {
                this.fadeDone = true;
            }
        } else {
            // bossImages2 is released here, so fadeDone must stay true from now on, because the
            // other branch indexes this array.
            this.bossImages2 = null;
            drawTitleArt(g, 1, true);
            // The column width is 13 glyph widths; with a 12-pixel glyph that is 156, so at 30
            // pixels per character a column breaks after about six characters.
            drawTyping(g, "\u65e0\u60c5\u5251\u516e\u5251\u65e0\u60c5\u4e00\u9a91\u7edd\u5c18\u6050\u60ca\u68a6\u7834\u9798\u6325\u65a9\u5e1d\u738b\u65d7\u7ea2\u989c\u4e00\u7b11\u9189\u6e05\u98ce", 130, 28, 13 * font.stringWidth("按"), 20, 16777215, 30);
            g.setClip(0, 0, 176, 208);
        }
        // frameCounter2 % 8 gives 0–7; values 0–4 show the prompt and 5–7 hide it, so it blinks on
        // for five frames and off for three.
        if (this.frameCounter2 % 8 <= 4) {
            g.setColor(16777215);
            g.drawString("按任意键继续", (176 - font.stringWidth("按任意键继续")) / 2, 168, 0);
        }
    }

    // Typewriter effect: splits the text into vertical columns once, then reveals it one character at a time.
    private void drawTyping(Graphics g, String text, int xPos, int yPos, int width, int height, int color, int charSpacing) {
        this.charSpacing = charSpacing;
        g.setFont(font);
        // Switching to different text restarts the layout pass and the reveal from character 0;
        // passing the same text on each frame continues the animation.
        if (!this.currentText.equals(text)) {
            this.currentText = text;
            this.animState = 0;
            this.drawIdx = 0;
        }
        switch (this.animState) {
            case 0:
                // In the layout pass, each character adds charSpacing to xCount; a newline, or an
                // xCount already over width, closes the column at i + 1. The last character always
                // closes the final column. For example, "abc\nde" gives offsets 4 and 6, which are
                // the columns "abc\n" and "de".
                this.strLen = this.currentText.length();
                int xCount = 0;
                for (int i = 0; i < this.strLen; i++) {
                    if (this.currentText.charAt(i) == '\n' || xCount > width) {
                        this.charOffsets[this.offsetCount] = i + 1;
                        this.offsetCount++;
                        xCount = 0;
                    } else {
                        xCount += this.charSpacing;
                        if (i == this.strLen - 1) {
                            this.charOffsets[this.offsetCount] = i + 1;
                            this.offsetCount++;
                        }
                    }
                }
                // Layout happens only once per text; from the next call on, only the reveal pass
                // runs.
                this.animState = 1;
                break;
            case 1:
                // Column i2 is drawn at xPos - i2 * charSpacing, so columns run from right to
                // left. Columns already fully revealed are drawn whole, and the column holding
                // drawIdx draws its revealed prefix and then the one character that is appearing.
                int xCount2 = 0;
                int yCount = 0;
                StringBuffer charDraw = new StringBuffer();
                for (int i2 = 0; i2 < this.offsetCount; i2++) {
                    int start = i2 == 0 ? 0 : this.charOffsets[i2 - 1];
                    int end = this.charOffsets[i2];
                    if (this.drawIdx < this.charOffsets[i2]) {
                        g.setClip(0, 0, 176, 208);
                        if (start != this.drawIdx) {
                            // drawTextRun returns the height of the prefix, so the new character
                            // is placed just below the characters already shown.
                            yCount += drawTextRun(g, this.currentText.substring(start, this.drawIdx), xPos - (i2 * this.charSpacing), yPos, color, height);
                        }
                        // The new character is clipped to a square of speed * glyphSize that grows
                        // each frame. With penalty 3 and glyphSize 12, the clip is 0, 12 and 24
                        // pixels on three frames, and on the fourth frame drawIdx advances.
                        if (this.speed < this.penalty) {
                            charDraw.append(this.currentText.charAt(this.drawIdx));
                            g.setClip(xPos - (i2 * this.charSpacing), yPos + yCount, this.speed * this.glyphSize, this.speed * this.glyphSize);
                            g.setColor(color);
                            g.drawString(charDraw.toString(), xPos - (i2 * this.charSpacing), yPos + yCount, 0);
                            charDraw = null;
                            charDraw = new StringBuffer();
                            this.speed++;
                            // Returning here means only one character is animated per frame, and
                            // columns after this one stay blank.
                            return;
                        }
                        this.speed = 0;
                        this.drawIdx++;
                        return;
                    }
                    g.setClip(0, 0, 176, 208);
                    drawTextRun(g, this.currentText.substring(start, end), xPos - (i2 * this.charSpacing), yPos, color, height);
                    // reYReached is set once drawIdx equals the boundary stored in charOffsets[5],
                    // which is the end of the sixth column.
                    if (this.drawIdx == this.charOffsets[5]) {
                        this.reYReached = true;
                    }
                }
                return;
        }
    }

    /**
     * Draws the text vertically, one character per row, moving down by height for each row, and
     * returns the total height drawn. Three characters at height 20 return 60, and an empty string
     * returns 0.
     */
    private int drawTextRun(Graphics g, String text, int xPos, int yPos, int color, int height) {
        int index = text.length();
        int dy = 0;
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < index; i++) {
            buf.append(text.charAt(i));
            g.setColor(0, 0, 0);
            g.drawString(buf.toString(), xPos, yPos, 0);
            buf = null;
            buf = new StringBuffer();
            yPos += height;
            dy += height;
        }
        return dy;
    }

    private void drawMenuScreen2(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        drawMenuItems(g);
    }

    /**
     * Fills four full-width horizontal stripes starting at centerY, 2 + 3 + 9 + 19 = 33 pixels
     * tall in all.
     */
    private void drawBanner(Graphics g, int topY, int centerY) {
        g.setColor(181, 35, 52);
        g.fillRect(0, centerY, 176, 2);
        g.setColor(250, 122, 36);
        g.fillRect(0, centerY + 2, 176, 3);
        g.setColor(181, 35, 52);
        g.fillRect(0, centerY + 5, 176, 9);
        g.setColor(215, 52, 35);
        g.fillRect(0, centerY + 14, 176, 19);
    }

    /**
     * Plays a randomly chosen role animation that runs to completion. paused is true while an
     * animation is in progress, and a new animation is chosen only when paused is false.
     */
    private void drawRole(Graphics g) {
        try {
            if (!this.paused) {
                this.roleMode = randomRange(0, 1);
                this.roleFrame = randomRange(0, 7);
                // The sprite is created once, lazily, and then reused; it is set to not loop so
                // that finished can signal the end of an animation.
                if (this.dialogPanel == null) {
                    this.dialogPanel = new Sprite("/spr/role.sprite", "/spr/role.png");
                    this.dialogPanel.mirrored = true;
                    this.dialogPanel.looping = false;
                }
                if (this.dialogPanel != null) {
                    // In mode 0 the sprite starts off-screen at x = -20 and is slid across the
                    // screen below.
                    if (this.roleMode == 0) {
                        this.dialogPanel.setPosition(-20, 158);
                        this.dialogPanel.setAnimation(2);
                    }
                    if (this.roleMode == 1) {
                        // In mode 1 the sprite stays at x = 50, and roleFrame picks the animation
                        // in pairs: 0–1 gives 4, 2–3 gives 6, 4–5 gives 8 and 6–7 gives 20.
                        if (this.roleFrame == 0 || this.roleFrame == 1) {
                            this.dialogPanel.setPosition(50, 158);
                            this.dialogPanel.setAnimation(4);
                        }
                        if (this.roleFrame == 2 || this.roleFrame == 3) {
                            this.dialogPanel.setPosition(50, 158);
                            this.dialogPanel.setAnimation(6);
                        }
                        if (this.roleFrame == 4 || this.roleFrame == 5) {
                            this.dialogPanel.setPosition(50, 158);
                            this.dialogPanel.setAnimation(8);
                        }
                        if (this.roleFrame == 6 || this.roleFrame == 7) {
                            this.dialogPanel.setPosition(50, 158);
                            this.dialogPanel.setAnimation(20);
                        }
                    }
                }
                this.paused = true;
            }
            if (this.roleMode == 0 && this.dialogPanel != null) {
                // The sprite moves 5 pixels per frame from -20. After 45 steps it is at 205, the
                // 46th step takes it to 210, and on the next frame a new animation is chosen.
                if (this.dialogPanel.posX < 206) {
                    this.dialogPanel.posX += 5;
                } else {
                    this.paused = false;
                }
            }
            if (this.roleMode == 1 && this.dialogPanel != null && this.dialogPanel.finished) {
                this.paused = false;
            }
            if (this.dialogPanel != null) {
                this.dialogPanel.update();
                this.dialogPanel.draw(g, this.dialogPanel.posX, this.dialogPanel.posY);
            }
        } catch (Exception e) {
        }
    }

    /**
     * menuState follows menuCursor. The sheet at menuImages[5] is loaded lazily, while entries 12
     * and 7 are released on every call.
     */
    private void drawMenuItems(Graphics g) {
        int m = 250;
        this.menuState = this.menuCursor;
        this.menuImages[12] = null;
        this.menuImages[7] = null;
        if (this.menuImages[5] == null) {
            this.menuImages[5] = loadImage("/menu/m5.png");
        }
        drawBanner(g, 0, 18);
        drawTransformed(g, this.menuImages[5], 0, 0, 101, 28, 0, 23, 165 - this.menuOffset, 0);
        // The two arrow pieces move by 2 pixels between the two blink phases: from 14 to 12 and
        // from 113 to 115.
        if (this.frameCounter2 % 8 <= 4) {
            drawTransformed(g, this.menuImages[5], 101, 5, 18, 17, 2, 14, 171 - this.menuOffset, 0);
            drawTransformed(g, this.menuImages[5], 101, 5, 18, 17, 0, 113, 171 - this.menuOffset, 0);
        } else {
            drawTransformed(g, this.menuImages[5], 101, 5, 18, 17, 2, 12, 171 - this.menuOffset, 0);
            drawTransformed(g, this.menuImages[5], 101, 5, 18, 17, 0, 115, 171 - this.menuOffset, 0);
        }
        // For each menu state the second coordinate argument moves down by 21: 28, 49, 70, 91, 112
        // and 133 for states 0–5, so state 3 uses 91. Other values draw no item label.
        if (this.menuState == 0) {
            drawTransformed(g, this.menuImages[5], 16, 28, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 1) {
            drawTransformed(g, this.menuImages[5], 16, 49, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 2) {
            drawTransformed(g, this.menuImages[5], 16, 70, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 3) {
            drawTransformed(g, this.menuImages[5], 16, 91, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 4) {
            drawTransformed(g, this.menuImages[5], 16, 112, 68, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        if (this.menuState == 5) {
            drawTransformed(g, this.menuImages[5], 16, 133, 67, 21, 0, 40, 169 - this.menuOffset, 0);
        }
        // The clip is reset to the full screen before drawing the role, because the earlier calls
        // may leave a narrower clip in place.
        g.setClip(0, 0, 176, 208);
        drawRole(g);
    }

    /**
     * Fills the screen white and centres splashImage; for example, a 100×50 image is drawn at (38,
     * 79).
     */
    private void drawSplash(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 176, 208);
        if (this.splashImage != null) {
            g.drawImage(this.splashImage, (176 - this.splashImage.getWidth()) / 2, (208 - this.splashImage.getHeight()) / 2, 0);
        }
    }

    /**
     * Layers are painted in a fixed order, with later ones covering earlier ones. The order is
     * background sprite, effects in layers 10–12, blinking cursors, black-outs, actors, units,
     * layer-2 effects and finally the transition.
     */
    private void drawGame(Graphics g) {
        Effect e;
        if (this.activeEffect != null) {
            // The background frame comes from levelTable[chapter][stage], so both indices must be
            // in range for the current level.
            this.activeEffect.setFrame(this.levelTable[this.chapter][this.stage]);
            g.setColor(102, 153, 255);
            g.fillRect(0, 0, 176, 208);
            // Background and effects are offset vertically by cameraY + cameraOffset + baseOffset;
            // the layer-2 effects further down use cameraY alone.
            this.activeEffect.draw(g, this.scrollX, this.cameraY + this.cameraOffset + this.baseOffset);
        }
        g.setClip(0, 0, 176, 208);
        for (int i = 0; i < this.effectCount; i++) {
            e = this.effects[i];
            if (e != null && e.active && (e.layer == 10 || e.layer == 11 || e.layer == 12)) {
                e.draw(g, this.scrollX, this.cameraY + this.cameraOffset + this.baseOffset);
            }
        }
        g.setClip(0, 0, 176, 208);
        // Cursor hints appear only while attackTimer equals 8 and the boss has not been defeated,
        // and which ones appear depends on chapter and stage.
        if (this.attackTimer == 8 && !this.bossDefeated) {
            if (this.chapter == 0 && this.stage != 14) {
                if (this.stage == 1 || this.stage == 2 || this.stage == 4 || this.stage == 5 || this.stage == 6 || this.stage == 7 || this.stage == 11 || this.stage == 13) {
                    // In chapter 0, stage 4 shows the (3, 25) cursor only when flashColor is 1,
                    // and stage 2 draws its own cursor at 67 instead of 25.
                    if (this.stage == 4 && this.flashColor == 1) {
                        drawBlinkCursor(g, 3, 25, 15, 1);
                    } else if (this.stage != 4 && this.stage != 2) {
                        drawBlinkCursor(g, 3, 25, 15, 1);
                    }
                    if (this.stage == 2) {
                        drawBlinkCursor(g, 3, 67, 15, 1);
                    }
                }
                if (this.stage == 15) {
                    drawBlinkCursor(g, 3, 100, 15, 1);
                }
                if (this.stage == 3 || this.stage == 8 || this.stage == 4 || this.stage == 11 || this.stage == 12) {
                    drawBlinkCursor(g, 2, 1, 15, 1);
                }
                if (this.stage == 13) {
                    drawBlinkCursor(g, 1, 8, 18, 1);
                }
                if (this.stage == 2) {
                    drawBlinkCursor(g, 1, 22, 17, 1);
                    drawBlinkCursor(g, 0, 11, 13, 1);
                    if (this.phase == 2 && this.battleFlag == 1 && this.flashColor != 3) {
                        drawBlinkCursor(g, 0, 30, 13, 1);
                    }
                }
            }
            if (this.chapter == 1) {
                if (!(this.stage == 7 || this.stage == 8 || this.stage == 1)) {
                    drawBlinkCursor(g, 3, 25, 15, 1);
                }
                if (this.stage == 1) {
                    drawBlinkCursor(g, 0, 13, 12, 1);
                    drawBlinkCursor(g, 1, 41, 19, 1);
                    drawBlinkCursor(g, 3, 67, 15, 1);
                }
                if (this.stage == 8) {
                    drawBlinkCursor(g, 3, 100, 15, 1);
                }
            }
            if (this.chapter == 2) {
                if (this.stage == 0 || this.stage == 1 || this.stage == 3 || this.stage == 4) {
                    drawBlinkCursor(g, 3, 25, 15, 1);
                }
                if (this.branchChoice == 1 && this.stage == 2) {
                    drawBlinkCursor(g, 3, 25, 15, 1);
                }
                if (this.stage == 3 || this.stage == 4 || this.stage == 6) {
                    drawBlinkCursor(g, 2, 1, 15, 1);
                }
                if ((this.branchChoice == 0 || this.branchChoice == 2 || this.branchChoice == 3) && this.stage == 2) {
                    drawBlinkCursor(g, 0, 23, 11, 1);
                }
            }
            if (this.chapter == 3) {
                if (this.stage == 0) {
                    drawBlinkCursor(g, 3, 22, 15, 1);
                }
                if (this.stage == 1) {
                    drawBlinkCursor(g, 3, 23, 15, 1);
                }
                if (this.stage == 3) {
                    drawBlinkCursor(g, 3, 22, 15, 1);
                }
            }
        }
        g.setClip(0, 0, 176, 208);
        // When cooldown is 30, 33 or 53 the whole screen is blacked out before actors and units
        // are drawn, so only the layers drawn later show on black.
        if (this.cooldown == 30) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        if (this.cooldown == 33) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        if (this.cooldown == 53) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        for (int i2 = 0; i2 < this.actorCount; i2++) {
            Actor a = this.actors[i2];
            if (a != null) {
                if ((a.kind == Actor.KIND_A || a.kind == Actor.KIND_B) && a.action == 5) {
                    g.setColor(0);
                    g.fillRect(0, 0, 176, 208);
                }
                // An action-20 actor is held in state 1 until done. The first frame that is a
                // multiple of 10 sets hasSaved, which shows the reward banner, and marks reached
                // so this happens once. The next multiple of 20 finishes the actor.
                if (a.action == 20) {
                    if (a.done) {
                        a.setPose(0);
                    } else {
                        a.setState(1);
                    }
                    if (!a.done) {
                        if (this.frameCounter2 % 10 == 0 && !a.reached) {
                            this.hasSaved = true;
                            a.reached = true;
                        }
                        if (this.frameCounter2 % 20 == 0) {
                            // branchChoice is moved from 1 to 2, so this dialog starts only once.
                            // startDialog also resets frameCounter2, which restarts the timing
                            // used here.
                            if (this.chapter == 2 && this.branchChoice == 1) {
                                this.branchChoice = 2;
                                startDialog(0, 62, 0);
                            }
                            a.done = true;
                            if (this.player.marked) {
                                this.player.marked = false;
                            }
                        }
                    }
                }
            }
        }
        if (this.player != null && this.player.mode == 1) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
        }
        drawUnits(g);
        // Layer-2 effects are drawn only over the black-out phases or when cachedFlag is set,
        // which puts them above the units.
        if (this.cooldown == 30 || this.cooldown == 53 || this.cooldown == 33 || this.cachedFlag) {
            for (int i3 = 0; i3 < this.effectCount; i3++) {
                e = this.effects[i3];
                if (e != null && e.active && e.layer == 2) {
                    e.draw(g, this.scrollX, this.cameraY);
                }
            }
        }
        g.setClip(0, 0, 176, 208);
        if (this.cooldown != 53) {
            g.setClip(0, 0, 176, 208);
        }
        // The transition is drawn last so that it covers every other layer.
        drawTransition(g);
    }

    public void run() {
        // Time in the splash loop advances only while the canvas is shown, so time spent hidden
        // does not count toward endTime.
        if (enabled < 1) {
            while (baseOffset2 < this.endTime) {
                if (isShown()) {
                    long start = System.currentTimeMillis();
                    init();
                    repaint();
                    serviceRepaints();
                    int timeUsed = (int) (System.currentTimeMillis() - start);
                    // Each frame is padded to bufferSize milliseconds. With bufferSize 50, a 20 ms
                    // frame sleeps for 30 ms, and baseOffset2 grows by 50 whether the frame slept
                    // or ran over.
                    if (timeUsed < this.bufferSize) {
                        try {
                            Thread.sleep((long) (this.bufferSize - timeUsed));
                        } catch (Exception e) {
                        }
                        baseOffset2 += (long) this.bufferSize;
                    } else {
                        baseOffset2 += (long) this.bufferSize;
                    }
                }
            }
            enable();
            try {
                startGame();
            } catch (Exception e2) {
            }
            return;
        }
        long last = 0;
        long last2 = 0;
        while (true) {
            try {
                // The main loop polls the clock without sleeping and runs a tick only once
                // frameDelay milliseconds have passed since the previous tick.
                if (System.currentTimeMillis() - last >= ((long) this.frameDelay)) {
                    last = System.currentTimeMillis();
                    if (!this.hidden) {
                        enterState();
                    }
                    repaint();
                    serviceRepaints();
                    this.frameCounter2++;
                    // The counter wraps from 601 back to 0, so it always stays within 0–600.
                    if (this.frameCounter2 > 600) {
                        this.frameCounter2 = 0;
                    }
                    if (!this.hidden) {
                        // The music state is applied on every tick while the canvas is not hidden.
                        if (this.flagSaved) {
                            playMusic();
                        } else {
                            stopMusic();
                        }
                    }
                }
            } catch (Exception e3) {
            }
        }
    }

    /**
     * Handles pending key flags: the right soft key turns flagSaved on and the fire key turns it
     * off. Both clear cachedImage and call changeState(1). If both flags are set, the fire key
     * wins because it is handled last.
     */
    private void checkPending() {
        if (keyRightSoft) {
            keyRightSoft = false;
            this.flagSaved = true;
            this.cachedImage = null;
            changeState(1);
        }
        if (fireHeld) {
            fireHeld = false;
            this.flagSaved = false;
            this.cachedImage = null;
            changeState(1);
        }
    }

    /**
     * dialogVariant is recorded even when the call is ignored. A cooldown of 10 marks a dialog
     * already in progress, so a second dialog cannot replace it.
     */
    private void startDialog(int sceneIndex, int speakerId, int textIndexVal) {
        this.dialogVariant = textIndexVal;
        if (this.cooldown == 10) {
            return;
        }
        dialogOpen = true;
        this.dialogLines = null;
        this.dialogId = sceneIndex;
        this.dialogFile = null;
        // The resource path is built from sceneIndex, so scene 0 reads "/duihua/say0.str", and
        // speakerId picks which string in that file is used.
        this.dialogFile = loadDialog(speakerId, new StringBuffer().append("/duihua/say").append(this.dialogId).append(".str").toString());
        this.dialogLines = wrapText(this.dialogFile[0], 144);
        // Resetting frameCounter2 and textIndex makes the dialog timing and text start from the
        // beginning.
        this.frameCounter2 = 0;
        this.textIndex = 0;
        this.cooldown = 10;
    }

    /**
     * Skips speakerIndex UTF records and returns the next one in a one-element array; for example,
     * index 62 skips 62 strings and returns the 63rd. A failed read prints the stack trace and
     * leaves the element null.
     */
    private String[] loadDialog(int speakerIndex, String path) {
        Class clazz = "".getClass();
        String path2 = path;
        Class clazz2 = clazz;
        DataInputStream is = null;
        InputStream input = null;
        DataInputStream dis = new DataInputStream(openResource(clazz2, path2));
        for (int i = 0; i < speakerIndex; i++) {
            try {
                dis.readUTF();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String[] line = new String[1];
        try {
            line[0] = dis.readUTF();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return line;
    }

    /**
     * While hasSaved is set, draws a black band from y 70 to 95 with the reward text centred in
     * it. The vertical position is 70 + (25 - font height) / 2 + 2, so a 15-pixel font gives y =
     * 77.
     */
    private void drawReward(Graphics g) {
        if (this.hasSaved) {
            g.setColor(0);
            g.fillRect(0, 70, 176, 25);
            g.setColor(255, 255, 255);
            g.drawString(new StringBuffer().append("获得").append(this.rewardNames[0][this.fadeLevel]).toString(), (176 - font.stringWidth(new StringBuffer().append("获得").append(this.rewardNames[0][this.fadeLevel]).toString())) / 2, 70 + ((25 - font.getHeight()) / 2) + 2, 0);
            // The banner is cleared only when frameCounter2 equals 20. A banner raised at counter
            // 30 therefore stays up until the counter wraps past 600 and reaches 20 again.
            if (this.frameCounter2 == 20) {
                this.hasSaved = false;
            }
        }
    }
}
