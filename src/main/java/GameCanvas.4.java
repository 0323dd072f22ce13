/*
 * Runs the per-frame story layer of a FullCanvas game. drawIntro shows a centred place-name box
 * for about 30 frames after a stage loads, and drawLevelUp shows a level-up box for about 20
 * frames. runScript steps each chapter's scripted events one caseIndex step per call, and each
 * event stores its finished step in a per-chapter counter (attack, coins, attackPower,
 * defensePower, delayTimer). These methods share dialogOpen, caseIndex, introImage and the scroll
 * fields. advanceChapter consumes levelReady to move to the next chapterTable entry, and setPhase
 * records a new canvas state in cooldown after loading or releasing the images that state uses.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends FullCanvas implements Runnable {
    /**
     * Set true while a framed box or scripted dialogue is showing and false when it closes;
     * static, so every instance shares it.
     */
    public static boolean dialogOpen;

    /** 帮助/操作说明文本行 */
    String[] helpLines;

    /** 当前章节 */
    public int chapter;

    /** 章节表中的当前位置 */
    public int chapterStep;

    /**
     * advanceChapter sets this to 2 whenever a new chapter starts.
     */
    public static int frameCounter;

    /**
     * advanceChapter resets this to 15 on every chapter change.
     */
    public static int heroCol;

    /** 失败画面图片 */
    private Image backImage;

    /** 状态计时 */
    public int stateTimer;

    /**
     * Cleared by advanceChapter so a new chapter never starts locked.
     */
    public boolean inputLocked;

    /**
     * Copied into hasPendingShot when setPhase enters state 14.
     */
    public boolean flagSaved;

    /**
     * Index of the current stage within the chapter; it picks the intro name and gates each
     * scripted event, and advanceChapter resets it to 0.
     */
    public int stage;

    /**
     * Nulled before scripted state changes and on chapter advance.
     */
    public String[] dialogLines;

    /**
     * Released by setPhase state 16.
     */
    Image[] menuImages;

    /**
     * Used to measure strings so the intro and level-up text can be centred.
     */
    public static Font font;

    private static final byte DEFAULT_SPEED = 3;
    private static final byte LINE_HEIGHT = 16;

    /**
     * Set to 8 on chapter advance and to 9 or 7 just before a scripted setPhase(22).
     */
    private int phase;
    /** 当前状态 */
    private int cooldown;
    /**
     * Reset by setPhase and by the chapter 2 and 3 openings; those openings move on when it is a
     * multiple of 15, and it is 0 on the call that loads the image, so that call already passes.
     */
    private int frameCounter2;
    /**
     * The chapter 2 opening holds this true until player.progress reaches 130, then clears it.
     */
    private static boolean keyRight;

    private static boolean initialized;
    /**
     * Cleared when the level-up box closes.
     */
    private static boolean introOn;

    /**
     * Number of leading actors slots the scripts scan; entries in that range may still be null or
     * inactive and are skipped.
     */
    private int actorCount;
    /** 主角对象 */
    private Actor player;
    /** 角色数组 */
    private Actor[] actors;

    /**
     * Intros and scripts stay idle until this reaches 60; advanceChapter resets it to 0.
     */
    private int scrollX2;
    private int cursorPos;
    private boolean hasPendingShot;
    int level;

    /**
     * Shared frame image, loaded lazily from /other/jieshao.png and nulled whenever a box closes,
     * so the next user reloads it.
     */
    private Image introImage;
    private Image coinImage;
    /**
     * Chapter 0 script progress: 0 becomes 11 on the first eligible call and 12 after the stage-14
     * event.
     */
    private int attack;
    /**
     * Chapter 1 script progress: 0 goes to 1 at once, then to 2, 3 and 4 as each stage event
     * finishes.
     */
    private int coins;
    /**
     * Chapter 2 script progress, from 0 up to 5 once the stage-5 boss state starts.
     */
    private int attackPower;
    /**
     * Chapter 3 script progress; each value names the event that may run next.
     */
    private int defensePower;
    /** 升级提示帧数 */
    private int levelUpTicks;
    /** 显示升级提示 */
    private boolean isHit;
    /**
     * 0 while the intro name box is pending; drawIntro sets it to 1 on close, and every chapter
     * script requires 1.
     */
    private int difficulty;
    /**
     * Frames the intro box has shown; it closes on the call after 30 increments, so it stays up
     * for 31 calls.
     */
    private int countdownTotal;
    /**
     * Set to 1 once the chapter 1 stage-2 dialogue has run, so it plays only once.
     */
    private int delayTimer;
    /**
     * The chapter 2 stage-2 event runs only when this is 1.
     */
    private int branchChoice;
    /**
     * Records which chapterStep has already raised gameOver; it moves 1 to 4 in order, so each
     * step raises it once.
     */
    private int bonusValue;
    /**
     * Save guard: advanceChapter resets it to 0 and runScript sets it to 1 after saveGame, giving
     * one save per chapterStep.
     */
    private int bonusLevel;
    /**
     * With boxOffsetY, shifts the centred text by half the gap from 176 by 208.
     */
    private int boxOffsetX;
    private int boxOffsetY;
    private int active;
    private boolean effect;
    private boolean levelReady;
    /**
     * Step within the current scripted event; every event's last step resets it to 0 so the next
     * event starts at its first step.
     */
    public int caseIndex;
    private int animFrame;
    private int animTick;
    /**
     * Raised once per chapterStep by runScript; no chapter script runs while it is true.
     */
    boolean gameOver;
    /**
     * The chapter 2 opening waits for this to reach 15 before its closing dialogue.
     */
    private int cutsceneStep;
    private boolean closing;
    private boolean busy;
    /**
     * Dropped once the chapter 2 cutscene finishes.
     */
    private Image cachedCard;
    
    private int tileMap[][];


    /**
     * Set true on chapter advance; every script, and the gameOver triggers for steps 1 to 3, wait
     * until it is false.
     */
    private boolean animating;
    private int animFrame2;
    boolean bossDefeated;
    boolean bossSpawned;
    /**
     * Drawn whenever no intro box is showing, so it must already be loaded.
     */
    private Image highlightImage;
    int tryCount;
    int nextScene;
    /**
     * While true, neither the intro box nor any chapter script runs.
     */
    private boolean firstLoad;
    private Image[] bossImages2;
    int counter;
    /**
     * Camera offset that the scripts pan 10 pixels per call, to -240 or -400 and back to exactly
     * 0.
     */
    public int scrollX;
    /**
     * Row 0 maps each chapterStep to a chapter number, so chapterStep must stay within its length.
     */
    private int[][] chapterTable;
    /**
     * Place names and lines; other chapters index by stage, while row 0 uses the mapping in
     * drawIntro.
     */
    private String[][] dialogs;
	/**
	 * Builds a box about 168 by 114 pixels at (dx, dy) from one corner piece and one edge piece of
	 * img; codes 0 to 3 place each piece on a different side.
	 */
	private void drawFrame(Graphics g, Image img, int dx, int dy) {
	    // 底色
	    g.setColor(0x29, 0x29, 0x29);
	    // The grey fill goes first so the border pieces paint over its edges.
	    g.fillRect(4 + dx, 13 + dy, 159, 97);
	
	    // 四角与上边
	    drawImageRegion(g, img, 0, 0, 45, 24, 0, 0 + dx, 8 + dy, 0);
	    drawImageRegion(g, img, 45, 0, 40, 19, 0, 45 + dx, 0 + dy, 0);
	    drawImageRegion(g, img, 45, 0, 40, 19, 2, 85 + dx, 0 + dy, 0);
	    drawImageRegion(g, img, 0, 0, 45, 24, 2, 123 + dx, 8 + dy, 0);
	    drawImageRegion(g, img, 0, 0, 45, 24, 1, 0 + dx, 90 + dy, 0);
	    drawImageRegion(g, img, 0, 0, 45, 24, 3, 123 + dx, 90 + dy, 0);
	
	    // 左边框
	    for (int i = 0; i < 9; i++) {
	        // Nine 7-pixel tiles cover the left side from y 32 to 94.
	        drawImageRegion(g, img, 0, 17, 7, 7, 0, 0 + dx, 32 + 7 * i + dy, 0);
	    }
	    // 右边框，最后一块位于86
	    for (int i = 0; i < 8; i++) {
	        // Eight tiles reach y 88, so the extra tile at 86 extends the right side to 93.
	        drawImageRegion(g, img, 0, 17, 7, 7, 2, 161 + dx, 32 + 7 * i + dy, 0);
	    }
	    drawImageRegion(g, img, 0, 17, 7, 7, 2, 161 + dx, 86 + dy, 0);
	
	    // 下边框
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 44 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 55 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 90 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 102 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 113 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 78 + dx, 106 + dy, 0);
	    drawImageRegion(g, img, 33, 2, 12, 6, 1, 66 + dx, 106 + dy, 0);
    }
	/** 绘制场景名称提示框 */
	private void drawIntro(Graphics g) {
	    // Runs only while difficulty is 0, after the first load and once the scroll has reached
	    // 60.
	    if (difficulty == 0 && !firstLoad && scrollX2 >= 60) {
	        dialogOpen = true;
	        if (introImage == null) {
	            introImage = loadImage("/other/jieshao.png");
	        }
	        drawFrame(g, introImage, 4, 47);
	        g.setColor(255, 255, 255);
	        // In chapter 0 the stages map to dialogs[0] entries out of order: stages 3 and 8 share
	        // a name, four stages use literal names, and unlisted stages draw no text.
	        if (chapter == 0) {
	            switch (stage) {
	            case 1:
	                // Centring: a 48-pixel string with boxOffsetX 176 gives x = 6 + (155 - 48) / 2
	                // + 0 = 59, and with boxOffsetY 208 and a 16-pixel font y = 0 + 21 + 33 = 54.
	                g.drawString(dialogs[0][0], 6 + (155 - font.stringWidth(dialogs[0][0])) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;
	            case 2:
	                g.drawString(dialogs[0][1], 6 + (155 - font.stringWidth(dialogs[0][1])) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 3:
	            case 8:
	                g.drawString(dialogs[0][2], 6 + (155 - font.stringWidth(dialogs[0][2])) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 4:
	                g.drawString(dialogs[0][3], 6 + (155 - font.stringWidth(dialogs[0][3])) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 5:
	                g.drawString("雪岭路", 6 + (155 - font.stringWidth("雪岭路")) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 6:
	                g.drawString("雪岭崖", 6 + (155 - font.stringWidth("雪岭崖")) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 7:
	                g.drawString(dialogs[0][4], 6 + (155 - font.stringWidth(dialogs[0][4])) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 11:
	                g.drawString(dialogs[0][5], 6 + (155 - font.stringWidth(dialogs[0][5])) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 12:
	                g.drawString("霸王谷", 6 + (155 - font.stringWidth("霸王谷")) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 13:
	                g.drawString("霸王山腰", 6 + (155 - font.stringWidth("霸王山腰")) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 14:
	                g.drawString(dialogs[0][6], 6 + (155 - font.stringWidth(dialogs[0][6])) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            case 15:
	                g.drawString(dialogs[0][7], 6 + (155 - font.stringWidth(dialogs[0][7])) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	                break;	
	            default:
	                break;
	            }
	        } else {
	            // Other chapters index dialogs directly by stage, so each row needs stage + 1
	            // entries.
	            g.drawString(dialogs[chapter][stage], 6 + (155 - font.stringWidth(dialogs[chapter][stage])) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	        }
	        if (countdownTotal < 30) {
	            countdownTotal++;
	        } else {
	            // Closing sets difficulty to 1, so the box will not return until difficulty is 0
	            // again, and it zeroes caseIndex so scripts start at step 0.
	            dialogOpen = false;
	            difficulty = 1;
	            frameCounter2 = 0;
	            countdownTotal = 0;
	            introImage = null;
	            caseIndex = 0;
	        }
	    } else {
	        // With no box showing, highlightImage is centred in a 59 by 16 slot at (111, 191).
	        g.drawImage(highlightImage, 111 + (59 - highlightImage.getWidth()) / 2 , 191 + (16 - highlightImage.getHeight()) / 2, 0);
	    }
	}

	/** 升级提示 */
	private void drawLevelUp(Graphics g) {
	    // Runs only while isHit is set; it shares introImage and the centring formula with
	    // drawIntro.
	    if (isHit) {
	        if (introImage == null) {
	            introImage = loadImage("/other/jieshao.png");
	        }
	        drawFrame(g, introImage, 4, 47);
	        g.setColor(255, 255, 255);
	        g.drawString("恭喜您升到" + player.level + "级", 6 + (155 - font.stringWidth("恭喜您升到" + player.level+ "级")) / 2 + (176 - boxOffsetX)/2, (208 - boxOffsetY)/2  + 21 + (82 - font.getHeight()) / 2, 0);
	        // The box stays up for 21 calls, then clears the flags and drops the image.
	        if (levelUpTicks < 20) {
	            levelUpTicks++;
	        } else {
	            isHit = false;
	            dialogOpen = false;
	            introImage = null;
	            introOn = false;
	        }
	    }
	}
	private void advanceChapter(Graphics g) {
	    // levelReady is cleared first, so each request advances exactly one chapterStep.
	    if (levelReady) {
	        levelReady = false;
	        phase = 8;
	        dialogLines = null;
	        bossSpawned = false;
	        caseIndex = 0;
	        inputLocked = false;
	        stage = 0;
	        animating = true;
	        animFrame = 0;
	        animTick = 0;
	        chapterStep++;
	        chapter = chapterTable[0][chapterStep];
	        // Chapters 0 to 3 pick tracks 1 to 4; any other chapter keeps the current track.
	        if (chapter == 0) { setMusicTrack(1); }
	        if (chapter == 1) { setMusicTrack(2); }
	        if (chapter == 2) { setMusicTrack(3); }
	        if (chapter == 3) { setMusicTrack(4); }

	        frameCounter = 2;
	        heroCol = 15;
	        changeState(7);
	        // After changeState(7) these are set again, so they end at 0 whatever that call does.
	        bonusLevel = 0;
	        caseIndex = 0;
	        stage = 0;
	        scrollX2 = 0;
	        cursorPos = 0;
	    }
	}

	private void runScript(Graphics g) {
	    // Saves once on entering each of chapterSteps 1 to 3, guarded by bonusLevel.
	    if (chapterStep == 1 && bonusLevel == 0) {
	        bonusLevel = 1;
	        saveGame();
	    }
	    if (chapterStep == 2 && bonusLevel == 0) {
	        bonusLevel = 1;
	        saveGame();
	    }
	    if (chapterStep == 3 && bonusLevel == 0) {
	        bonusLevel = 1;
	        saveGame();
	    }
	    // Step 0 raises gameOver without waiting for animating; later steps wait for the chapter
	    // animation to finish.
	    if (chapterStep == 0 && bonusValue == 0) { gameOver = true; bonusValue = 1; }
	    if (chapterStep == 1 && !animating && bonusValue == 1) { gameOver = true; bonusValue = 2; }
	    if (chapterStep == 2 && !animating && bonusValue == 2) { gameOver = true; bonusValue = 3; }
	    if (chapterStep == 3 && !animating && bonusValue == 3) { gameOver = true; bonusValue = 4; }

	    // 章节3
	    if (chapter == 3 && difficulty == 1 && !firstLoad && scrollX2 >= 60 && !gameOver && !animating) {
	        if (defensePower == 0 && stage == 0) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (introImage == null) {
	                    introImage = loadImage("/other/jieshao.png");
	                    frameCounter2 = 0;
	                }
	                if (frameCounter2 % 15 == 0) { caseIndex = 1; }
	            }
	            if (caseIndex == 1) { startDialog(0, 74, 0); }
	            if (caseIndex == 2) { startDialog(6, 6, 6); }
	            if (caseIndex == 3) { startDialog(0, 75, 0); }
	            if (caseIndex == 4) { startDialog(6, 7, 6); }
	            if (caseIndex == 5) {
	                caseIndex = 0;
	                dialogOpen = false;
	                defensePower = 1;
	                introImage = null;
	            }
	        }
	        // Starting the stage-2 boss sets phase 9 and enters state 22, which arms stateTimer at
	        // 50.
	        if (defensePower == 1 && stage == 2 && !bossDefeated) {
	            caseIndex = 0;
	            phase = 9;
	            defensePower = 2;
	            dialogLines = null;
	            setPhase(22);
	        }
	        // This dialogue waits until the player's progress reaches 128 in stage 3.
	        if (defensePower == 2 && stage == 3 && player.progress >= 128) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 78, 0); }
	            if (caseIndex == 1) {
	                caseIndex = 0;
	                dialogOpen = false;
	                defensePower = 3;
	            }
	        }
	        if (defensePower == 3 && stage == 3 && !bossDefeated) {
	            if (caseIndex == 0) { startDialog(0, 79, 0); }
	            if (caseIndex == 1) { defensePower = 4; }
	        }
	        if (defensePower == 5 && stage == 4) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                // Pans left 10 pixels per call, so reaching -400 takes 40 calls; the pan back
	                // returns scrollX to exactly 0.
	                if (scrollX > -400) {
	                    scrollX -= 10;
	                } else {
	                    caseIndex++;
	                }
	            }
	            if (caseIndex == 1) { startDialog(9, 6, 9); }
	            if (caseIndex == 2) {
	                if (scrollX < 0) {
	                    scrollX += 10;
	                } else {
	                    scrollX = 0;
	                    caseIndex++;
	                }
	            }
	            if (caseIndex == 3) { startDialog(0, 81, 0); }
	            if (caseIndex == 4) {
	                // After the talk, active type-5 actors still in mode 0 switch to mode 1.
	                for (int i = 0; i < actorCount; i++) { if (actors[i] != null && actors[i].active) {
	                        if (actors[i].type == 5) { if (actors[i].mode == 0) { actors[i].mode = 1; }}}}
	                dialogOpen = false;
	                defensePower = 6;
	            }
	        }
	    }
	    // 章节2
	    if (chapter == 2 && difficulty == 1 && !firstLoad && scrollX2 >= 60 && !gameOver && !animating) {
	        // Blocks are tested in falling attackPower order, so a step finished in this call is
	        // not seen by its successor until the next call.
	        if (attackPower == 4 && stage == 5 && !bossDefeated) {
	            phase = 7;
	            dialogLines = null;
	            setPhase(22);
	            attackPower = 5;
	        }
	        if (attackPower == 3 && stage == 2 && branchChoice == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 61, 0); }
	            if (caseIndex == 1) {
	                dialogOpen = false;
	                caseIndex = 0;
	                attackPower = 4;
	            }
	        }
	        if (attackPower == 2 && stage == 2) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (scrollX > -240) { scrollX -= 10; } else { caseIndex++; }
	            }
	            if (caseIndex == 1) { startDialog(0, 53, 0); }
	            if (caseIndex == 2) {
	                if (scrollX < 0) { scrollX += 10; } else { scrollX = 0; caseIndex++; }
	            }
	            if (caseIndex == 3) {
	                dialogOpen = false;
	                caseIndex = 0;
	                attackPower = 3;
	                for (int i = 0; i < actorCount; i++) { if (actors[i] != null && actors[i].active) { if (actors[i].type == 5) {if (actors[i].mode == 0) {actors[i].mode = 1;}}}}
	            }
	        }
	        if (attackPower == 1 && stage == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 52, 0); }
	            if (caseIndex == 1) {
	                dialogOpen = false;
	                caseIndex = 0;
	                attackPower = 2;
	            }
	        }
	        if (attackPower == 0 && stage == 0) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (introImage == null) {
	                    introImage = loadImage("/other/jieshao.png");
	                    frameCounter2 = 0;
	                }
	                if (frameCounter2 % 15 == 0) { caseIndex = 1; introImage = null; }
	            }
	            if (caseIndex == 1) { startDialog(0, 50, 0); }
	            // Holds keyRight until player.progress reaches 130, then moves to the next
	            // dialogue.
	            if (caseIndex == 2) { if (player.progress < 130) { keyRight = true; } else { keyRight = false; caseIndex++; } }
	            if (caseIndex == 3) { startDialog(0, 51, 0); }
	            // drawCutscene is called every frame at step 4; the closing steps wait for
	            // cutsceneStep 15.
	            if (caseIndex == 4) { drawCutscene(g); }
	            if (cutsceneStep == 15) {
	                if (caseIndex == 5) { startDialog(0, 80, 0); }
	                if (caseIndex == 6) {
	                    cutsceneStep = 0;
	                    busy = false;
	                    cachedCard = null;
	                    if (attackPower == 0) {
	                        closing = false; attackPower = 1;
	                        dialogOpen = false;
	                        caseIndex = 0;
	                    }
	                }
	            }
	        }
	    }
	    // 章节1
	    if (chapter == 1 && difficulty == 1 && !firstLoad && scrollX2 >= 60 && !gameOver && !animating) {
	        // Chapter 1 skips value 0, so its stage-1 dialogue can start on this same call.
	        if (coins == 0) { coins = 1; }
	        if (coins == 1 && stage == 1 && difficulty == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(6, 0, 6); }
	            if (caseIndex == 1) { startDialog(0, 41, 0); }
	            if (caseIndex == 2) { startDialog(6, 1, 6); }
	            if (caseIndex == 3) {
	                dialogOpen = false;
	                coins = 2;
	                caseIndex = 0;
	            }
	        }
	        if (coins == 2 && stage == 1 && !bossDefeated) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 42, 0); }
	            if (caseIndex == 1) {
	                dialogOpen = false;
	                coins = 3;
	                caseIndex = 0;
	            }
	        }
	        if (coins == 3 && stage == 7 && difficulty == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (scrollX > -240) { scrollX -= 10; } else { caseIndex++; }
	            }
	            if (caseIndex == 1) { startDialog(7, 0, 7); }
	            if (caseIndex == 2) {
	                if (scrollX < 0) { scrollX += 10; } else { scrollX = 0; caseIndex++; }
	            }
	            if (caseIndex == 3) { startDialog(0, 44, 0); }
	            if (caseIndex == 4) {
	                for (int i = 0; i < actorCount; i++) { if (actors[i] != null && actors[i].active) { if (actors[i].type == 5) { if (actors[i].mode == 0) {actors[i].mode = 1; }}}}
	                coins = 4;
	                caseIndex = 0;
	                dialogOpen = false;
	            }
	        }
	        // Independent of coins: the stage-2 line plays once, tracked by delayTimer.
	        if (delayTimer == 0 && stage == 2 && difficulty == 1) {
	            dialogOpen = true;
	            if (caseIndex == 0) { startDialog(0, 43, 0); }
	            if (caseIndex == 1) {
	                dialogOpen = false;
	                delayTimer = 1;
	                caseIndex = 0;
	            }
	        }
	    }
	    // 章节0
	    if (chapter == 0 && difficulty == 1 && !firstLoad && scrollX2 >= 60 && !gameOver && !animating) {
	        // Chapter 0 starts its counter at 11; only the stage-14 event follows, ending at 12.
	        if (attack == 0) { attack = 11; }
	        if (stage == 14 && attack == 11) {
	            dialogOpen = true;
	            if (caseIndex == 0) {
	                if (scrollX > -240) { scrollX -= 10; } else { caseIndex++; }
	            }
	            if (caseIndex == 1) { startDialog(5, 2, 5); }
	            if (caseIndex == 2) {
	                if (scrollX < 0) { scrollX += 10; } else { scrollX = 0; caseIndex++; }
	            }
	            if (caseIndex == 3) { startDialog(0, 28, 0); }
	            if (caseIndex == 4) {
	                // 激活所有类型为5且处于模式0的角色
	                for (int i = 0; i < actorCount; i++) { if (actors[i] != null && actors[i].active) {
	                        if (actors[i].type == 5) {if (actors[i].mode == 0) {  actors[i].mode = 1;}}}}
	                attack = 12;
	                caseIndex = 0;
	                dialogOpen = false;
	            }
	        }
	    }
	}

    /** 切换到指定状态并准备该状态所需资源 */
    private void setPhase(int state) {
        // Every state change restarts the per-state frame count.
        frameCounter2 = 0;

        switch (state) {
            case 11:
                dialogOpen = false;
                break;
            case 14:
                loadMenuImages2();
                // Entering state 14 copies the saved flag into hasPendingShot.
                hasPendingShot = flagSaved;
                break;
            case 15:
                nextScene = 0;
                loadMenuImages2();
                helpLines = null;
                // The help text is split into lines at most 146 pixels wide.
                helpLines = wrapText("[游戏名称]\n三国封神传\n[内容简介]\n流萤飞火透窗栊，是非烦恼酒意浓。仗剑立马闻战鼓，莺歌燕舞皆成空。游戏独有四处探宝系统，六大隐藏地图，九种超强武将技，更有十五个独立场景，数十种神兵利器绝对让您大呼过瘾。三国封神传带您打造巅峰对决！期待您的体验！\n[操作说明]\n数字键2、8、4、6或上下左右导航键分别为向上、下、左、右移动。", 146);
                break;
            case 16:
                // State 16 drops the menu and boss images so their memory can be reclaimed.
                menuImages = null;
                bossImages2 = null;
                break;
            case 17:
                dialogOpen = true;
                break;
            case 18:
                loadMenuImages2();
                break;
            case 21:
                // The failure state switches to track 5, loads its image once and shows it for 80
                // ticks.
                setMusicTrack(5);
                if (backImage == null) {
                    backImage = loadImage("/ui/shibai.png");
                }
                stateTimer = 80;
                break;
            case 22:
                stateTimer = 50;
                break;
            case 25:
                loadMenuImages();
                break;
            case 50:
                if (introImage == null) {
                    introImage = loadImage("/other/jieshao.png");
                }
                if (coinImage == null) {
                    coinImage = loadImage("/menu/tubiao.png");
                }
                break;
            default:
                break;
        }

        // The state is recorded only after its resources are prepared.
        cooldown = state;
    }
}
