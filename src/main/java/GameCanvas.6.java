/*
 * Draws a full-screen game canvas: the prompt that asks whether to start the tutorial, the
 * tutorial hints, a blinking grid cursor and pages of text, and it also builds the scene for each
 * story phase. The tutorial works in steps. Each call to drawCutscene reads static key flags, and
 * each finished step moves cutsceneStep, menuStep and cameraX forward together. Setting
 * dialogLines2 to null and resetting menuWidth makes drawDialogLine load the next hint and scroll
 * it in again. loadStage empties the actor, sprite and effect arrays, fills fixed sprite slots for
 * the current phase, adds actors that use those slots, and then calls changeState(6).
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Set while the tutorial prompt or its hints are on screen; it is cleared only when the last
     * tutorial step finishes.
     */
    public static boolean dialogOpen;
    public int chapter;
    public int index;
    /**
     * Given a fixed value by each phase of loadStage, for example 8 in phase 0 and 14 in phase 3.
     */
    public int stage;
    Image backImage2;
    /**
     * Must be set before any drawing method runs, because the prompt and the hint line use it to
     * measure and centre their text.
     */
    public static Font font;
    private static final byte MENU_GAP = 46;

    private static final byte DEFAULT_SPEED = 3;
    private int phase;

    private int frameCounter2;

    /**
     * The key flags are static and are set outside this class's shown methods. The tutorial clears
     * keyUp, downPressed, keyLeft and keyRight itself once a key has been held for ten frames.
     */
    private static boolean backPressed;
    private static boolean keyUp;
    private static boolean downPressed;

    private static boolean keyLeft;
    private static boolean keyRight;
    private static boolean initialized;
    private static boolean bonusPressed;
    private static boolean fivePressed;
    private static boolean actionHeld;

    private Actor player;
    private Actor[] actors;
    private Sprite[] sprites;
    private Effect[] effects;
    /**
     * scrollX2 and cursorPos are reset by every phase of loadStage except phase 8, which also
     * resets them.
     */
    private int scrollX2;
    private int cursorPos;

    private Sprite activeEffect;

    /**
     * Passed as the highlighted choice of the tutorial prompt, so it is expected to be 0 or 1.
     */
    private int bossHp;
    private Image introImage;
    private Image coinImage;
    private int branchChoice;
    private int bonusLevel;
    private int boxOffsetX;
    private int boxOffsetY;
    private boolean paused;
    public int caseIndex;
    /**
     * The current tutorial step, from 0 to 7. After step 7 it jumps to 15 so that none of the step
     * blocks match again.
     */
    private int cutsceneStep;
    /**
     * Even values mean a step is waiting for input and the hero is drawn. The odd value just above
     * means the key for that step is being held.
     */
    private int menuStep;

    private boolean closing;
    private boolean busy;

    /**
     * Counts the frames a key has been held during a tutorial step, up to 10.
     */
    private int bounceOffset;
    private Image cachedCard;
    /**
     * Indexes both the hint line to load and the row of tileMap that the hero overlay uses. Every
     * finished tutorial step adds one.
     */
    private int cameraX;
    /**
     * Each row holds, in order, the source x, source y, width and height of the overlay, then its
     * x and y offset from the hero.
     */
    private int[][] tileMap;
    /**
     * Current left x of the scrolling hint text. It restarts at menuStartX whenever a new hint
     * begins.
     */
    private int menuWidth;
    /**
     * Pixels the hint text moves left each frame until it reaches its centred position.
     */
    private int menuGap;
    private int animFrame2;
    private int menuStartX;
    private int menuTopY;
    String[] dialogLines2;
    private int extraIndex;
    boolean isGameOver;
    private boolean cachedFlag;
    private int gameMode;
    int counter;
    int offsetY;
    boolean autoPlay;
    public int scrollX;
    public int cameraY;
    /**
     * Grid cell size in pixels that drawBlinkCursor uses to turn a column and row into screen
     * coordinates.
     */
    int comboLimit;
    private InputStream dataStream;
    /**
     * Draws the tutorial prompt into a box at ((176 - boxOffsetX) / 2 + 6, (208 - boxOffsetY) / 2
     * + 21) and centres each label within a 155 by 82 area. Page 0 adds the question above the two
     * options. Page 1 shows only the options. The highlighted option is yellow, the other is
     * white, and the icon is drawn beside the highlighted one. For a choice other than 0 or 1,
     * page 0 shows only the question and page 1 shows nothing.
     */
    private void drawConfirmDialog(Graphics g, int x, int y, int choice, int page) {
        int w = 176;
        int h = 208;
        // Images are loaded on first use. drawCutscene sets both to null once the tutorial starts,
        // so they are reloaded if the prompt is shown again.
        if (introImage == null) {
            introImage = loadImage("/other/jieshao.png");
        }
        if (coinImage == null) {
            coinImage = loadImage("/menu/tubiao.png");
        }
        drawFrame(g, introImage, 4, 47);
        g.setColor(0xffffff);
        if (page == 0) {
            // The question is placed as if the block were four lines tall and then moved 5 pixels
            // lower. The options below use a three-line block instead.
            g.drawString("是否进入教程", (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("是否进入教程")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 4) / 2 + 5, 0);

            if (choice == 0) {
                g.setColor(0xffff00);
                g.drawString("确认", (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("确认")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);

                g.setColor(0xffffff);
                g.drawString("跳过", (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("跳过")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);

                // The icon's x comes from the width of a fixed four-character string, not from the
                // option label, so it lines up at the same x for both options. It is centred
                // vertically on the option's line. With a 12-pixel font, (82 - 36) / 2 = 23, so
                // the first option sits 23 + 12 below the box top, and the icon is a further (12 -
                // 9) / 2 = 1 pixel down.
                drawTransformed(g, coinImage, 18, 4, 9, 9, 0, (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight() + (font.getHeight() - 9) / 2, 0);
            } else if (choice == 1) {
                g.setColor(0xffffff);
                g.drawString("确认", (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("确认")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);

                g.setColor(0xffff00);
                g.drawString("跳过", (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("跳过")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);

                // The second option sits 2 * font height + 5 below the block top, which leaves a
                // 5-pixel gap below the first option. The icon follows that same offset.
                drawTransformed(g, coinImage, 18, 4, 9, 9, 0, (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5) + (font.getHeight() - 9) / 2, 0);
            }
        }
        if (page == 1) {

            if (choice == 0) {
                g.setColor(0xffff00);
                g.drawString("确认", (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("确认")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);

                g.setColor(0xffffff);
                g.drawString("返回", (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("返回")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);

                drawTransformed(g, coinImage, 18, 4, 9, 9, 0, (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight() + (font.getHeight() - 9) / 2, 0);
            } else if (choice == 1) {
                g.setColor(0xffffff);
                g.drawString("确认", (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("确认")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + 1 * font.getHeight(), 0);

                g.setColor(0xffff00);
                g.drawString("返回", (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("返回")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5), 0);

                drawTransformed(g, coinImage, 18, 4, 9, 9, 0, (w - boxOffsetX) / 2 + 6 + (155 - font.stringWidth("总共宽度")) / 2, (h - boxOffsetY) / 2 + 21 + (82 - font.getHeight() * 3) / 2 + (2 * font.getHeight() + 5) + (font.getHeight() - 9) / 2, 0);
            }
        }
    }

    /**
     * Every finished tutorial step calls this, so the player's stepCount rises by 2 per step.
     */
    private void advanceStep() {
        player.stepCount += 2;
    }

    // Tutorial sequence: each step waits for its input flag, then advances to the next hint.
    private void drawCutscene(Graphics g) {
        // busy is not set in this method. Until it is set, only the prompt is drawn, with bossHp
        // as the highlighted choice.
        if (!busy) {
            closing = true;
            dialogOpen = true;
            drawConfirmDialog(g, 0, 0, bossHp, 0);
        }

        if (busy) {
            // Step 0
            if (cutsceneStep == 0) {
                // Once the tutorial runs, the prompt images are dropped and the dialog flags are
                // held on.
                introImage = null;
                coinImage = null;
                dialogOpen = true;
                closing = true;
                // Steps 0 to 3 share one pattern. While the flag is set, menuStep goes to the
                // step's odd value and bounceOffset counts up to 10, after which the flag is
                // cleared. On the next frame with the flag clear, the step completes. For example,
                // a held keyRight counts from 1 to 10 over ten frames, is cleared on the eleventh,
                // and the step advances on the twelfth.
                if (keyRight) {
                    menuStep = 1;
                    if (bounceOffset < 10) {
                        bounceOffset++;
                    } else {
                        keyRight = false;
                    }
                } else if (menuStep == 1) {
                    // Completing a step moves to the next hint line and hero overlay. It sets
                    // dialogLines2 to null so the new line is loaded, resets the scroll start, and
                    // sets an even menuStep so the hero is drawn while the code waits again.
                    cutsceneStep++;
                    advanceStep();
                    cameraX++;
                    bounceOffset = 0;
                    dialogLines2 = null;
                    menuWidth = menuStartX;
                    menuStep = 2;
                }
            }

            // Step 1
            if (cutsceneStep == 1 && closing == true) {
                // The step blocks are separate if statements, so the next step is checked in the
                // same frame its predecessor completes. It cannot advance yet, because menuStep
                // has just been set to an even value.
                if (keyLeft == true) {
                    menuStep = 3;
                    if (bounceOffset < 10) {
                        bounceOffset++;
                    } else {
                        keyLeft = false;
                    }
                } else if (menuStep == 3) {
                    cutsceneStep++;
                    advanceStep();

                    cameraX++;
                    bounceOffset = 0;
                    dialogLines2 = null;
                    menuWidth = menuStartX;
                    menuStep = 4;
                }
            }

            // Step 2
            if (cutsceneStep == 2 && closing == true) {
                if (keyUp == true) {
                    menuStep = 5;
                    if (bounceOffset < 10) {
                        bounceOffset++;
                    } else {
                        keyUp = false;
                    }
                } else if (menuStep == 5) {
                    cutsceneStep++;
                    advanceStep();

                    cameraX++;
                    bounceOffset = 0;
                    dialogLines2 = null;
                    menuWidth = menuStartX;
                    menuStep = 6;
                }
            }
            // Step 3
            if (cutsceneStep == 3 && closing == true) {
                if (downPressed == true) {
                    menuStep = 7;
                    if (bounceOffset < 10) {
                        bounceOffset++;
                    } else {
                        downPressed = false;
                    }
                } else if (menuStep == 7) {
                    cutsceneStep++;
                    advanceStep();

                    cameraX++;
                    bounceOffset = 0;
                    dialogLines2 = null;
                    menuWidth = menuStartX;
                    menuStep = 8;
                }
            }
            // Step 4
            if (cutsceneStep == 4 && closing == true) {
                // Steps 4 to 7 never set their odd menuStep value here. Each one completes only
                // after something outside this method sets menuStep to 9, 11, 13 or 15, and the
                // step's flags are clear. These steps leave bounceOffset unchanged.
                if (!backPressed && menuStep == 9) {
                    cutsceneStep++;
                    cameraX++;
                    advanceStep();

                    dialogLines2 = null;
                    menuWidth = menuStartX;
                    menuStep = 10;
                }
            }
            // Step 5
            if (cutsceneStep == 5 && closing == true) {
                // Both fivePressed and actionHeld must be clear before this step completes.
                if (!fivePressed && !actionHeld && menuStep == 11) {
                    cutsceneStep++;
                    cameraX++;
                    advanceStep();

                    dialogLines2 = null;
                    menuWidth = menuStartX;
                    menuStep = 12;
                }
            }

            // Step 6
            if (cutsceneStep == 6 && closing == true) {
                if (!initialized && menuStep == 13) {
                    cutsceneStep++;
                    cameraX++;
                    advanceStep();

                    dialogLines2 = null;
                    menuWidth = menuStartX;
                    menuStep = 14;
                }
            }

            // Step 7
            if (cutsceneStep == 7 && closing == true) {
                if (!bonusPressed && menuStep == 15) {
                    // Jumping straight to 15 ends the step sequence. menuStep 30 is not one of the
                    // even waiting values, so the hero stops drawing. The tutorial then closes the
                    // dialog, sets caseIndex to 5 and refills the player's hp to 100.
                    cutsceneStep = 15;
                    cameraX++;
                    advanceStep();

                    dialogLines2 = null;
                    menuWidth = menuStartX;
                    menuStep = 30;
                    closing = false;
                    dialogOpen = false;
                    caseIndex = 5;
                    player.hp = 100;
                }
            }
            // The hero is drawn only while a step waits for input, which covers the even menuStep
            // values 0 through 14. It is offset 75 pixels above the player and shifted by scrollX.
            if (menuStep == 0 || menuStep == 2 || menuStep == 4 || menuStep == 6 || menuStep == 8 || menuStep == 10 || menuStep == 12 || menuStep == 14) {
                drawHero(g, player.x + scrollX, player.y - 75);
            }

            // Hints are shown only while cameraX is below 8. After the final step, cameraX has
            // moved past the last hint and nothing is drawn.
            if (cameraX < 8 && cameraX != 9) {
                drawDialogLine(g, cameraX, 78, 0, 0, 176, 208);
            }
        }
    }

    /**
     * Draws a base frame, then an overlay chosen by the tileMap row for cameraX, then one of two
     * animation poses. tileMap must therefore have a row of at least six values for each cameraX
     * value that occurs while the hero is drawn.
     */
    private void drawHero(Graphics g, int x, int y) {
        if (cachedCard == null) {
            cachedCard = loadImage("/other/110_0.png");
        }
        drawTransformed(g, cachedCard, 1, 0, 20, 20, 0, x, y, 0);

        drawTransformed(g, cachedCard, tileMap[cameraX][0], tileMap[cameraX][1], tileMap[cameraX][2], tileMap[cameraX][3], 0, x + tileMap[cameraX][4], y + tileMap[cameraX][5], 0);

        // frameCounter2 % 8 gives 0 to 7. Values 0 to 4 show the first pose and values 5 to 7 show
        // the second, which adds an extra piece and draws the top part 3 pixels lower. The second
        // pose therefore shows on 3 of every 8 frames.
        if (frameCounter2 % 8 <= 4) {
            drawTransformed(g, cachedCard, 0, 20, 20, 26, 0, x + 3, y - 34, 0);
        } else {
            drawTransformed(g, cachedCard, 20, 20, 10, 25, 4, x - 2, y - 14, 0);
            drawTransformed(g, cachedCard, 0, 20, 20, 26, 0, x + 3, y - 31, 0);
        }
    }

    /**
     * Loads the hint for dialogIndex once, draws only its first entry, and slides it left into
     * place inside a black band.
     */
    private void drawDialogLine(Graphics g, int dialogIndex, int y, int clipX, int clipY, int clipW, int clipH) {
        if (dialogLines2 == null) {
            dialogLines2 = loadDialog(dialogIndex, "/duihua/yindao.str");
        }

        String text = dialogLines2[0];
        // The width is measured with the Graphics font but the centred x uses the static font, so
        // the two agree only when that font is set on g.
        int textWidth = g.getFont().stringWidth(text);
        int maxWidth = menuTopY;
        int x = (176 - font.stringWidth(text)) / 2;

        // Scroll the line towards its centred position, wrapping once it has left the area.
        if (menuWidth > x) {
            // For example, with menuStartX 176, menuGap 8 and a centred x of 40, the text moves
            // 176, 168 and so on, and stops at 40 after 17 frames.
            menuWidth -= menuGap;
        }

        // If the text's right edge has passed left of animFrame2, the scroll starts again from
        // menuStartX.
        if (menuWidth + textWidth < animFrame2) {
            menuWidth = menuStartX;
        }

        // The caller's clip is saved so that the clip used for the text can be undone afterwards.
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();

        g.setColor(0);
        // The band is 25 pixels tall and starts maxWidth / 2 + 2 pixels above y. The text is
        // centred in the band by (25 - font height) / 2. Anchor 0x14 is TOP|LEFT, so menuWidth is
        // the text's left edge.
        g.fillRect(0, y - maxWidth / 2 - 2, 176, 25);
        g.setColor(255, 255, 255);

        g.setClip(clipX, clipY, clipW, clipH);
        g.drawString(text, menuWidth, y - maxWidth / 2 + (25 - font.getHeight()) / 2, 0x14);
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /**
     * Draws only when type is 1. Each direction from 0 to 3 picks its own transform code, and the
     * cursor is visible when frameCounter2 % 20 is at least 10, so it shows for 10 frames and
     * hides for 10. Its position is the grid cell times comboLimit, plus the scroll. For example,
     * column 2 with a 16-pixel cell and scrollX of -80 gives 32 - 80 = -48.
     */
    public void drawBlinkCursor(Graphics g, int direction, int col, int row, int type) {
        if (type == 1) {
            if (direction == 2 && this.frameCounter2 % 20 >= 10) {
                this.drawImageFrame(g, this.backImage2, (byte) 0, col * this.comboLimit + scrollX, row * this.comboLimit + cameraY);
            }

            if (direction == 3 && this.frameCounter2 % 20 >= 10) {
                this.drawImageFrame(g, this.backImage2, (byte) 2, col * this.comboLimit + scrollX, row * this.comboLimit + cameraY);
            }

            if (direction == 0 && this.frameCounter2 % 20 >= 10) {
                this.drawImageFrame(g, this.backImage2, (byte) 5, col * this.comboLimit + scrollX, row * this.comboLimit + cameraY);
            }

            if (direction == 1 && this.frameCounter2 % 20 >= 10) {
                this.drawImageFrame(g, this.backImage2, (byte) 6, col * this.comboLimit + scrollX, row * this.comboLimit + cameraY);
            }
        }
    }

    /**
     * Clamps startIdx into the array's index range, draws up to maxLines lines from that point
     * with 2 pixels of spacing, and returns the clamped index so the caller can keep it. It also
     * records the last valid index in extraIndex. For example, with 10 lines, a start of 12 and
     * maxLines of 4, the index becomes 9, one line is drawn and 9 is returned.
     */
    private int drawTextLines(Graphics g, String[] lines, int x, int y, int startIdx, int maxLines, Font f) {
        int currentIdx = startIdx;
        int lineSpacing = 2;

        g.setFont(f);

        if (currentIdx <= 0) {
            currentIdx = 0;
        }

        extraIndex = lines.length - 1;

        if (currentIdx >= lines.length - 1) {
            currentIdx = lines.length - 1;
        }

        int i;
        for (i = 0; i < maxLines && i + currentIdx < lines.length; ++i) {
            g.drawString(lines[i + currentIdx], x, y + i * (f.getHeight() + lineSpacing), 0);
        }

        return currentIdx;
    }

    private void drawImageFrame(Graphics g, Image img, byte transform, int x, int y) {
        // The whole image is drawn, and the clip is then reset to the full 240 by 320 area so
        // later drawing is not limited by any clip left afterwards.
        this.drawImageRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
        g.setClip(0, 0, 240, 320);
    }

    // Maps a byte transform code to the drawing mode; unknown codes fall back to 0.
    private void drawImageRegion(Graphics g, Image img, int regionX, int regionY, int regionW, int regionH, byte transform, int x, int y, int align) {
        int mode;
        switch (transform) {
            case 0 -> mode = 0;
            case 1 -> mode = 1;
            case 2 -> mode = 2;
            case 3 -> mode = 3;
            case 4 -> mode = 4;
            case 5 -> mode = 5;
            case 6 -> mode = 6;
            case 7 -> mode = 7;
            default -> mode = 0;
        }
        drawTransformed(g, img, regionX, regionY, regionW, regionH, mode, x, y, align);
    }

    /**
     * Clears the game-over flag and empties every actor, sprite and effect slot, then builds the
     * scene for the current phase. The first argument of each addActor call names a sprite slot
     * filled just above it. Phase 8 only resets counters and adds nothing, and a phase outside 0
     * to 11 leaves the arrays empty. Every path ends with cameraY at -100 and a call to
     * changeState(6).
     */
    private void loadStage() {
        isGameOver = false;
        requestRepaint();

        int i;

        for (i = 0; i < actors.length; ++i) {
            actors[i] = null;
        }

        for (i = 0; i < sprites.length; ++i) {
            sprites[i] = null;
        }
        cachedFlag = false;

        for (i = 0; i < effects.length; ++i) {
            effects[i] = null;
        }
        cachedFlag = false;
        requestRepaint();

        // Any stage load moves gameMode from 4 to 5.
        if (gameMode == 4) {
            gameMode = 5;
        }

        if (phase == 0) {
            scrollX2 = 0;
            cursorPos = 0;
            chapter = 1;
            stage = 8;
            loadMap("/map/Map0_0.map");

            // activeEffect survives between loads because it is only created when null. Phases 0,
            // 4, 7, 9 and 10 keep whichever map sprite is already set, and phase 3 never touches
            // it.
            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map1.sprite", "/map/map1.png");
            }

            requestRepaint();
            sprites[16] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            requestRepaint();
            addActor(16, 5, 0xf, 14);
            addActor(0, 0x18, 5, 0xf);
            requestRepaint();
        }

        if (phase == 1) {

            // Setting it to null first makes the null check below always load this phase's own map
            // sprite.
            activeEffect = null;
            stage = 0;
            scrollX2 = 0;
            cursorPos = 1;

            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map1.sprite", "/map/map1.png");
            }

            sprites[19] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            requestRepaint();
            addActor(19, 4, 0xf, 15);
            addActor(0, 1, 0x17, 16);
            requestRepaint();
        }

        if (phase == 2) {

            scrollX2 = 0;
            cursorPos = 0;
            stage = 9;
            activeEffect = null;

            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map1.sprite", "/map/map1.png");
            }

            sprites[16] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");

            requestRepaint();
            addActor(16, 0, 0xf, 14);
            addActor(0, 0x19, 0xf, 16);
            requestRepaint();
        }

        if (phase == 3) {
            caseIndex = 0;
            bonusLevel = 0;
            stage = 14;
            scrollX2 = 0;
            cursorPos = 0;
            loadMap("/map/Map0_0.map");
            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[13] = new Sprite("/spr/tufeitou.sprite", "/spr/tufeitou.png");
            sprites[16] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            // Only phases 3, 4, 9, 10 and 11 set scrollX. The other phases keep the previous
            // value.
            scrollX = -80;
            addActor(13, 16, 15, 14);
            addActor(0, 0x18, 11, 14);
            addActor(16, 0, 13, 14);
        }

        if (phase == 4) {
            caseIndex = 0;
            bonusLevel = 0;
            stage = 7;
            scrollX2 = 0;
            cursorPos = 0;
            loadMap("/map/Map0_0.map");
            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map1.sprite", "/map/map1.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[13] = new Sprite("/spr/boss1.sprite", "/spr/boss1.png");
            scrollX = -80;
            addActor(0, 0x18, 11, 14);
            addActor(13, 1, 0xf, 13);
        }

        if (phase == 5) {
            activeEffect = null;
            branchChoice = 1;
            caseIndex = 0;
            stage = 3;
            scrollX2 = 0;
            cursorPos = 0;
            loadMap("/map/Map0_0.map");
            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map2.sprite", "/map/map2.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[16] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            sprites[12] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
            sprites[22] = new Sprite("/spr/duqi.sprite", "/spr/duqi.png");
            addActor(0, 0x18, 2, 14);
            addActor(16, 5, 0x11, 15);
            addActor(12, 3, 0x1e, 15);
            // Nine type-22 actors are placed across 160 to 304 in 16-pixel spans, alternating 0
            // and 5 in the sixth argument. Phases 6 and 7 repeat the same row.
            this.spawnTypedActorFull(22, 160, 176, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 176, 192, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 192, 208, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 208, 224, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 224, 240, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 240, 256, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 256, 272, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 272, 288, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 288, 304, 0, 0, 0, 0, 0);
        }

        if (phase == 6) {
            activeEffect = null;
            branchChoice = 3;
            caseIndex = 0;
            stage = 3;
            scrollX2 = 0;
            cursorPos = 0;
            loadMap("/map/Map0_0.map");
            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map2.sprite", "/map/map2.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[19] = new Sprite("/spr/laotou.sprite", "/spr/laotou.png");
            sprites[12] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
            sprites[22] = new Sprite("/spr/duqi.sprite", "/spr/duqi.png");
            addActor(0, 0x18, 2, 14);
            addActor(19, 4, 0x13, 15);
            addActor(12, 3, 0x1e, 16);
            this.spawnTypedActorFull(22, 160, 176, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 176, 192, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 192, 208, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 208, 224, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 224, 240, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 240, 256, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 256, 272, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 272, 288, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 288, 304, 0, 0, 0, 0, 0);
        }

        if (phase == 7) {
            caseIndex = 0;
            stage = 5;
            scrollX2 = 0;
            cursorPos = 0;
            loadMap("/map/Map0_0.map");
            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map2.sprite", "/map/map2.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[5] = new Sprite("/spr/boss2.sprite", "/spr/boss2.png");
            sprites[22] = new Sprite("/spr/duqi.sprite", "/spr/duqi.png");
            addActor(0, 0, 2, 14);
            addActor(5, 3, 0x1e, 15);
            this.spawnTypedActorFull(22, 160, 176, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 176, 192, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 192, 208, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 208, 224, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 224, 240, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 240, 256, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 256, 272, 0, 0, 0, 0, 0);
            this.spawnTypedActorFull(22, 272, 288, 0, 0, 5, 0, 0);
            this.spawnTypedActorFull(22, 288, 304, 0, 0, 0, 0, 0);
        }

        if (phase == 8) {
            bonusLevel = 0;
            caseIndex = 0;
            stage = 0;
            scrollX2 = 0;
            cursorPos = 0;
        }

        if (phase == 9) {
            caseIndex = 0;
            stage = 2;
            scrollX2 = 0;
            cursorPos = 0;
            // Phase 9 starts with no scroll and fills slots 12 and 13 with the same sprite files,
            // so the two actors that use them share their look.
            scrollX = 0;

            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map3.sprite", "/map/map3.png");
            }

            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");

            sprites[12] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");

            sprites[13] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");

            addActor(0, 0x18, 2, 15);
            addActor(12, 1, 10, 15);
            addActor(13, 1, 10, 16);
        }

        if (phase == 10) {
            caseIndex = 0;
            stage = 4;
            scrollX2 = 0;
            cursorPos = 0;
            // Phase 10 does not fill slot 0, so none of its actors uses the role sprite.
            scrollX = -410;
            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map3.sprite", "/map/map3.png");
            }
            sprites[15] = new Sprite("/spr/qiangb.sprite", "/spr/qiangb.png");
            sprites[12] = new Sprite("/spr/boss4.sprite", "/spr/boss4.png");
            sprites[6] = new Sprite("/spr/nv.sprite", "/spr/nv.png");
            addActor(15, 2, 20, 15);
            addActor(12, 1, 35, 15);
            addActor(6, 1, 30, 14);
        }
        if (phase == 11) {
            caseIndex = 0;
            stage = 4;
            scrollX2 = 0;
            cursorPos = 0;
            activeEffect = null;
            scrollX = -150;
            if (activeEffect == null) {
                activeEffect = new Sprite("/map/map1.sprite", "/map/map1.png");
            }
            // Phase 11 finishes with stage set to 0.
            stage = 0;
            sprites[0] = new Sprite("/spr/role.sprite", "/spr/role.png");
            sprites[6] = new Sprite("/spr/nv.sprite", "/spr/nv.png");
            addActor(0, 0x19, 20, 15);
            addActor(6, 4, 20, 15);
        }
        // Every path, including an unknown phase, ends here, so the camera offset and the state
        // change always happen after the scene is built.
        cameraY = -100;
        changeState(6);
    }
}
