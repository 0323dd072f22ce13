/*
 * Renders every screen of the game on a fixed 176×208 full-screen canvas: the world with its units
 * and effects, the HUD, and overlay screens such as dialogs, menus, the about page, the sound
 * prompt and the loading bar. paintScreen builds each frame by drawing the world, the effects on
 * layers 0 and 1, and the HUD, and then adds overlays chosen by the value of cooldown. Most images
 * are loaded the first time they are needed and kept in fields, so later frames reuse them. Many
 * steps narrow the clip to draw part of an image, so the clip is reset to the full screen
 * afterwards because later drawing expects it.
 */
import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: draws the menus, dialogs, HUD, about and loading screens, and the unit health bars.
public class GameCanvas extends FullCanvas implements Runnable {
	public static final int MAX_FRAMES = 1;
	String[] aboutText;
	private Image backImage;
	private int cursorY;
	private int scrollOffset;
	public int index;
	public boolean flagSaved;
	/**
	 * Menu item selected in the cooldown-16 menu; values 0–4 each pick the highlighted label drawn
	 * over one row of the frame.
	 */
	public int pendingAction;
	/**
	 * Loading progress: the loading bar's fill is clipped to 176*frameCount/10 pixels, so 5 gives
	 * 88.
	 */
	public int frameCount;
	Image[] menuImages;
	Image[] extraImages;
	Image fontImage;
	public static Font font;

	private static final byte ITEM_HEIGHT = 9;
	private static final byte ITEM_SIZE = 100;
	private static final byte COLUMN_WIDTH = 24;
	private static final byte BAR_LENGTH = 18;
	private int phase;
	private int cooldown;
	private int frameCounter2;
	private static boolean initialized;
	private int actorCount;
	private int effectCount;
	private Actor player;
	private Actor[] actors;
	private Sprite[] sprites;
	private Effect[] effects;
	/**
	 * Animation step for the confirm dialog's three strokes; it counts 0 to 12 and then wraps.
	 */
	private int cursorFrame;
	/**
	 * Loaded once and shared by the sound prompt and the loading bar as their centred background.
	 */
	private Image cachedImage;
	private Image progressImage;
	private boolean isHit;
	private int bonusLevel;
	/**
	 * Left edge of the 4-pixel highlight that sweeps across the skip hint; it moves 3 pixels per
	 * frame between 33 and 143.
	 */
	int skipTextX;
	private Image panelImage;
	private int aboutWidth;
	private Sprite dialogPanel;
	private boolean paused;
	public int caseIndex;
	private int[][] tileMap;
	private int animFrame2;
	private int gameMode;
	int tryCount;
	int nextScene;
	int counter;
	int offsetY;
	int cameraX2;
	int comboTimer;
	int cameraZoom;
	boolean autoPlay;
	public int scrollX;
	public int cameraY;
	public int aboutTab;
	boolean isHintActive;
	int blinkState;
	int baseOffset;

	/**
	 * Lazily loads m3.png into menuImages[3] and composes the dialog from pieces of it over the
	 * panel frame. When flagSaved is set, three strokes fade in and out in turn while cursorFrame
	 * advances on every other frame.
	 */
	private void drawConfirmDialog(Graphics graphics) {
		drawPanelFrame(graphics);
		if (menuImages[3] == null) {
			menuImages[3] = loadImage("/menu/m3.png");
		}
		drawImageRegion(graphics, menuImages[3], 0, 0, 56, 14, 0, 60, 30, 0);
		drawImageRegion(graphics, menuImages[3], 27, 14, 14, 13, 0, 136, 126, 0);
		drawImageRegion(graphics, menuImages[3], 41, 14, 14, 14, 0, 40, 125, 0);
		int y = 66;
		drawImageRegion(graphics, menuImages[3], 0, 14, 20, 29, 0, 78, y, 0);
		if (flagSaved) {
			if (frameCounter2 % 2 == 0) {
				// cursorFrame advances once every two frames and wraps from 12 to 0, so one cycle
				// lasts 26 frames.
				if (cursorFrame < 12) {
					cursorFrame++;
				} else {
					cursorFrame = 0;
				}
			}
			// The three display windows 1–5, 4–8 and 7–11 overlap, so each stroke appears before
			// the previous one disappears, and at frame 0 or 12 none is drawn.
			if (cursorFrame > 0 && cursorFrame < 6) {
				drawImageRegion(graphics, menuImages[3], 57, 23, 4, 17, 0, 100, y + 5, 0);
			}
			if (cursorFrame > 3 && cursorFrame < 9) {
				drawImageRegion(graphics, menuImages[3], 56, 0, 5, 23, 0, 107, y + 2, 0);
			}
			if (cursorFrame > 6 && cursorFrame < 12) {
				drawImageRegion(graphics, menuImages[3], 20, 14, 7, 31, 0, 114, y - 2, 0);
			}
			drawImageRegion(graphics, menuImages[3], 45, 30, 12, 15, 0, 121, 125, 0);
		} else {
			drawImageRegion(graphics, menuImages[3], 27, 28, 18, 17, 0, 79, y + 5, 0);
			drawImageRegion(graphics, menuImages[3], 45, 30, 12, 15, 0, 25, 125, 0);
		}
		graphics.setColor(255, 255, 0);
		graphics.setColor(255, 255, 255);
		// Labels sit one font height above y 183; the right one is placed by its measured width so
		// that it ends at x 156.
		graphics.drawString("确定", 20, 183 - font.getHeight(), 0);
		graphics.drawString("取消", 156 - font.stringWidth("取消"), 183 - font.getHeight(), 0);
	}

	private void drawSoundPrompt(Graphics graphics) {
		String prompt = "是否开启音乐";
		if (cachedImage == null) {
			cachedImage = loadImage("/other/loding.png");
		}
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		// Centres the image using its own size; (176 - w) / 2 gives 8 for a 160-pixel-wide image.
		graphics.drawImage(cachedImage, (176 - cachedImage.getWidth()) / 2, (208 - cachedImage.getHeight()) / 2, 0);
		graphics.setColor(16777215);
		// Anchor 17 is HCENTER|TOP, and 36 and 40 below are BOTTOM|LEFT and BOTTOM|RIGHT, which
		// place the two answers in the lower corners next to the soft keys.
		graphics.drawString(prompt, 88, 104, 17);
		graphics.setColor(16777215);
		graphics.drawString("是", 0, 208, 36);
		graphics.drawString("否", 176, 208, 40);
	}

	private void drawLoadingScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		drawLoadingBar(graphics);
		graphics.setClip(0, 0, 176, 208);
	}

	private void drawSkipHint(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		drawGame(graphics);
		if (caseIndex == 30 || caseIndex == 33) {
			graphics.setClip(0, 0, 176, 208);
		}
		if (caseIndex == 36 || caseIndex == 37) {
			graphics.setClip(0, 0, 176, 208);
		}
		if (cooldown == 10) {
			graphics.setClip(0, 0, 176, 208);
			drawDialogBox(graphics, 0, 128);
		}
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(0);
		// The hint is hidden in phases 8 and 11 and while the cooldown-10 dialog is shown.
		if (phase != 8 && phase != 11 && cooldown != 10) {
			graphics.setColor(16711680);
			graphics.drawString("按0键跳过", 88, 186, 17);
			// The hint is drawn twice: first in red, then in white through a 4-pixel clip, so a
			// white band passes over the red text and starts again at 33 after passing 143.
			graphics.setClip(skipTextX, 178, 4, 40);
			graphics.setColor(16777215);
			graphics.drawString("按0键跳过", 88, 186, 17);
			if (skipTextX < 143) {
				skipTextX += 3;
			} else {
				skipTextX = 33;
			}
		}
		graphics.setClip(0, 0, 176, 208);
	}

	private void drawLoadingBar(Graphics graphics) {
		if (cachedImage == null) {
			cachedImage = loadImage("/other/loding.png");
		}
		if (progressImage == null) {
			progressImage = loadImage("/other/jinduti.png");
		}
		// Clears the keys on every loading frame, so input made during loading is dropped.
		clearKeys();
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		graphics.setColor(16777215);
		graphics.drawImage(cachedImage, (176 - cachedImage.getWidth()) / 2, (208 - cachedImage.getHeight()) / 2, 0);
		drawImageRegion(graphics, progressImage, 0, 0, 63, 15, 0, 25, 168, 0);
		// The same 63-pixel left half is drawn again at x 88 with transform 2 to form the right
		// half of the bar.
		drawImageRegion(graphics, progressImage, 0, 0, 63, 15, 2, 88, 168, 0);
		// The fill width grows with frameCount; at frameCount 5 the clip is 88 pixels wide and
		// shows the left fill and part of the right one.
		graphics.setClip(28, 170, 176 * frameCount / 10, 11);
		drawImageRegion(graphics, progressImage, 3, 17, 60, 11, 0, 28, 170, 0);
		drawImageRegion(graphics, progressImage, 3, 17, 60, 11, 2, 88, 170, 0);
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Draws a red bar above the actor, clipped to its share of hp, inside a yellow frame. The
	 * frame is drawn after the clip is reset so that it is always complete.
	 */
	public void drawUnitHealthBar(Graphics graphics, int baseX, int baseY, Actor actor) {
		int x = baseX + actor.x + 5;
		int y = baseY + actor.y + 15;
		// The width scales to 19 pixels, so hp 50 of maxHp 100 gives 19*50/100 = 9. A maxHp of 0
		// throws, and the caller does not catch it.
		graphics.setClip(x - 9, y - 44, 19 * actor.hp / actor.maxHp, 4);
		graphics.setColor(255, 0, 0);
		graphics.fillRect(x - 9, y - 44, 19, 4);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(255, 255, 0);
		graphics.drawRect(x - 10, y - 45, 20, 5);
	}

	/**
	 * Draws the actors that are in view in order of y, from smallest to largest, so that units
	 * nearer the bottom cover those behind them. The camera offset includes blinkState and
	 * baseOffset.
	 */
	private void drawUnits(Graphics graphics) {
		int first = 0;
		int visibleCount = 0;
		// The buffers are sized to the full actor count; only the first visibleCount entries are
		// filled and used.
		int[] order = new int[actorCount];
		int[] depths = new int[actorCount];
		for (int idx = 0; idx < depths.length; idx++) {
			if (actors[idx] != null && isInView(actors[idx])) {
				depths[visibleCount] = actors[idx].y;
				order[visibleCount] = idx;
				visibleCount++;
			}
		}
		// sort visible actors by y so that lower ones are drawn on top
		for (int idx = 0; idx < visibleCount; idx++) {
			for (int j = idx + 1; j < visibleCount; j++) {
				// An exchange sort that moves depths and order together, so that order[i] always
				// matches depths[i].
				if (depths[idx] > depths[j]) {
					int tmp = depths[idx];
					depths[idx] = depths[j];
					depths[j] = tmp;
					int tmpIdx = order[idx];
					order[idx] = order[j];
					order[j] = tmpIdx;
				}
			}
		}
		for (int idx = 0; idx < visibleCount; idx++) {
			if (actors[idx] != null && actors[order[idx]] != null && actors[order[idx]].visible) {
				actors[order[idx]].draw(graphics, scrollX, cameraY + blinkState + baseOffset);
			}
		}
	}

	/**
	 * Replaces menuImages with a new 15-slot array, which drops any images loaded earlier, and
	 * then loads slots 1, 3 and 7.
	 */
	private void loadMenuImages2() {
		menuImages = new Image[15];
		if (menuImages[1] == null) {
			menuImages[1] = loadImage("/menu/xiaojiao.png");
		}
		if (menuImages[3] == null) {
			menuImages[3] = loadImage("/menu/m3.png");
		}
		if (menuImages[7] == null) {
			menuImages[7] = loadImage("/menu/xiaojiao.png");
		}
	}

	/**
	 * Draws a bordered menu panel at (originX, originY) from two lazily loaded images. A blue fill
	 * is covered by four corner pieces, eleven 10-pixel edge tiles on each side, top and bottom
	 * strips, and five icon and label pairs about 30 pixels apart.
	 */
	private void drawMenuFrame(Graphics graphics, int originX, int originY) {
		if (fontImage == null) {
			fontImage = loadImage("/menu/caidan.png");
		}
		if (panelImage == null) {
			panelImage = loadImage("/menu/zhuantou.png");
		}
		graphics.setColor(56, 75, 193);
		graphics.fillRect(9 + originX, 9 + originY, 112, 148);
		drawImageRegion(graphics, panelImage, 0, 0, 34, 31, 0, 0 + originX, 0 + originY, 0);
		drawImageRegion(graphics, panelImage, 0, 0, 34, 31, 2, 96 + originX, 0 + originY, 0);
		drawImageRegion(graphics, panelImage, 0, 0, 34, 31, 6, 0 + originX, 132 + originY, 0);
		drawImageRegion(graphics, panelImage, 0, 0, 34, 31, 3, 96 + originX, 135 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 31 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 41 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 51 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 61 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 71 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 81 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 91 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 101 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 111 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 121 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 6 + originX, 131 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 31 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 41 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 51 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 61 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 71 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 81 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 91 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 101 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 111 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 121 + originY, 0);
		drawImageRegion(graphics, panelImage, 6, 21, 3, 10, 0, 121 + originX, 131 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 34 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 47 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 60 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 73 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 86 + originX, 6 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 31 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 44 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 57 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 69 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 81 + originX, 157 + originY, 0);
		drawImageRegion(graphics, panelImage, 21, 6, 13, 3, 0, 91 + originX, 157 + originY, 0);
		// Icons and labels come from fontImage rows 0, 13, 26, 39 and 52, one per menu item.
		// Highlighted labels are taken from column 62 on the same rows.
		drawImageRegion(graphics, fontImage, 0, 0, 13, 13, 0, 29 + originX, 16 + originY, 0);
		drawImageRegion(graphics, fontImage, 0, 13, 13, 13, 0, 29 + originX, 46 + originY, 0);
		drawImageRegion(graphics, fontImage, 0, 26, 13, 13, 0, 29 + originX, 75 + originY, 0);
		drawImageRegion(graphics, fontImage, 0, 39, 13, 13, 0, 29 + originX, 105 + originY, 0);
		drawImageRegion(graphics, fontImage, 0, 52, 13, 13, 0, 29 + originX, 135 + originY, 0);
		drawImageRegion(graphics, fontImage, 13, 0, 49, 13, 0, 52 + originX, 17 + originY, 0);
		drawImageRegion(graphics, fontImage, 13, 13, 49, 13, 0, 52 + originX, 47 + originY, 0);
		drawImageRegion(graphics, fontImage, 13, 26, 49, 13, 0, 52 + originX, 76 + originY, 0);
		drawImageRegion(graphics, fontImage, 13, 39, 49, 13, 0, 52 + originX, 106 + originY, 0);
		drawImageRegion(graphics, fontImage, 13, 52, 49, 13, 0, 53 + originX, 136 + originY, 0);
	}

	private void paintScreen(Graphics graphics) {
		// Any exception thrown while drawing is caught and printed, so the rest of that frame's
		// overlays are skipped but the next frame is painted as usual.
		try {
			drawGame(graphics);
			graphics.setClip(0, 0, 176, 208);
			for (int idx = 0; idx < effectCount; idx++) {
				// Only effects on layers 0 and 1 are drawn here, above the world and below the
				// HUD.
				if (effects[idx] != null && effects[idx].active && (effects[idx].layer == 0 || effects[idx].layer == 1)) {
					effects[idx].draw(graphics, scrollX, cameraY);
				}
			}
			drawGameHud(graphics);
			runScript(graphics);
			drawIntro(graphics);
			drawReward(graphics);
			if (cooldown == 10) {
				graphics.setClip(0, 0, 176, 208);
				drawDialogBox(graphics, 0, 128);
			}
			drawBattleResult(graphics);
			if (cooldown == 18) {
				drawAboutScreen(graphics);
			}
			if (cooldown == 15) {
				drawHelp(graphics);
			}
			if (cooldown == 14) {
				// Drops the cached menuImages[2] each frame while the confirm dialog is shown.
				menuImages[2] = null;
				drawConfirmDialog(graphics);
			}
			if (cooldown == 25) {
				drawMenuScreen(graphics);
			}
			if (cooldown == 16) {
				drawMenuFrame(graphics, 23, 21);
				switch (pendingAction) {
				default:
					break;
				case 0:
					drawImageRegion(graphics, fontImage, 62, 0, 49, 13, 0, 75, 38, 0);
					break;
				case 1:
					drawImageRegion(graphics, fontImage, 62, 13, 49, 13, 0, 75, 68, 0);
					break;
				case 2:
					drawImageRegion(graphics, fontImage, 62, 26, 49, 13, 0, 75, 97, 0);
					break;
				case 3:
					drawImageRegion(graphics, fontImage, 62, 39, 49, 13, 0, 75, 127, 0);
					break;
				case 4:
					drawImageRegion(graphics, fontImage, 62, 52, 49, 13, 0, 76, 157, 0);
				}
			}
			// Transition in two steps: for the first 10 frames backImage flashes on every fourth
			// frame, then cursorY grows by 20 per frame (0, 20, … 120) while black bands and the
			// centred image are drawn.
			if (cooldown == 21) {
				if (scrollOffset < 10) {
					scrollOffset++;
					if (frameCounter2 % 4 == 0) {
						graphics.drawImage(backImage, (176 - backImage.getWidth()) / 2, (208 - backImage.getHeight()) / 2, 0);
					}
				} else {
					if (cursorY < 104) {
						cursorY += 20;
					}
					graphics.setColor(0, 0, 0);
					graphics.fillRect(0, 0, 176, 208);
					graphics.fillRect(0, -104 + cursorY, 176, 320);
					graphics.fillRect(0, 208 - cursorY, 176, 208);
					if (backImage != null) {
						graphics.drawImage(backImage, (176 - backImage.getWidth()) / 2, (208 - backImage.getHeight()) / 2, 0);
					}
				}
			}
			if (cooldown == 22) {
				graphics.setColor(16777215);
				graphics.setClip(0, 0, 176, 208);
				drawDialogBox(graphics, 0, 128);
			}
			// Reaching cooldown 17 moves to phase 11 and sets isHit. Nothing here clears isHit, so
			// drawLevelUp runs on every later paint while it stays set.
			if (cooldown == 17) {
				graphics.setColor(0);
				setPhase(11);
				isHit = true;
			}
			if (isHit) {
				drawLevelUp(graphics);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws health bars for enemy-type actors, then the player's power marker, health, energy,
	 * level and the auto-play panel, and finally calls drawTransition.
	 */
	private void drawGameHud(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 100, 25);
		for (int idx = 0; idx < actorCount; idx++) {
			// Only actors whose type is one of these values get a health bar.
			if (actors[idx] != null && actors[idx].visible && (actors[idx].type == 3 || actors[idx].type == 6 || actors[idx].type == 8 || actors[idx].type == 9
					|| actors[idx].type == 5 || actors[idx].type == 7 || actors[idx].type == 12 || actors[idx].type == 13 || actors[idx].type == 15)) {
				drawUnitHealthBar(graphics, scrollX, cameraY, actors[idx]);
			}
		}
		// Scales power to steps of a fifth, so power 30 of 100 gives step 1 and the marker is
		// drawn at y 12. The marker rises as power grows.
		int step = 5 * player.power / player.maxPower;
		if (step == 0) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 14, 0, 32, 17, 0);
		}
		if (step == 1) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 14, 0, 32, 12, 0);
		}
		if (step == 2) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 14, 0, 32, 8, 0);
		}
		if (step == 3) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 25, 0, 32, 4, 0);
		}
		if (step == 4) {
			drawImageRegion(graphics, extraImages[2], 116, 0, 25, 25, 0, 32, 0, 0);
		}
		drawImageRegion(graphics, extraImages[2], 98, 26, 60, 60, 0, 0, 0, 0);
		drawImageRegion(graphics, extraImages[2], 0, 0, 116, 26, 0, 60, 0, 0);
		// Health is not drawn in game mode 4. The try blocks around the two bars let a zero maxHp,
		// or another failure in the region draw, skip only that bar.
		if (gameMode != 4) {
			try {
				drawImageRegion(graphics, extraImages[2], 0, 26, 98 * player.hp / player.maxHp, 6, 0, 65, 11, 0);
			} catch (Exception exception) {
			}
		}
		graphics.setClip(0, 0, 176, 208);
		try {
			// Energy is treated as a value out of 100 and scaled to 80 pixels, so 50 draws 40
			// pixels.
			drawImageRegion(graphics, extraImages[2], 0, 42, 80 * player.energy / 100, 6, 0, 60, 19, 0);
		} catch (Exception exception) {
		}
		graphics.setClip(0, 0, 176, 208);
		drawImageRegion(graphics, extraImages[2], 0, 32, 92, 10, 0, 0, 198, 0);
		drawImageRegion(graphics, extraImages[2], 0, 49, 84, 30, 0, 92, 178, 0);
		// Levels of two digits start 2 pixels further left so that they stay inside the badge.
		if (player.level < 10) {
			drawNumber(graphics, extraImages[1], player.level, 7, 29);
		} else {
			drawNumber(graphics, extraImages[1], player.level, 5, 29);
		}
		graphics.setClip(0, 0, 176, 208);
		if (autoPlay) {
			// A comboTimer above 19 switches the panel to a second set of sprites. cameraX2 values
			// 1–3 pick the icon, and any other value draws no icon.
			if (comboTimer > 19) {
				drawImageRegion(graphics, extraImages[21], 17, 0, 19, 22, 0, 93, 60, 0);
				drawImageRegion(graphics, extraImages[21], 36, 0, 20, 21, 0, 61, 60, 0);
				if (cameraX2 == 1) {
					drawImageRegion(graphics, extraImages[21], 50, 21, 13, 13, 0, 41, 63, 0);
				}
				if (cameraX2 == 2) {
					drawImageRegion(graphics, extraImages[21], 56, 0, 18, 16, 0, 41, 63, 0);
				}
				if (cameraX2 == 3) {
					drawImageRegion(graphics, extraImages[21], 33, 21, 17, 14, 0, 41, 63, 0);
				}
			} else {
				drawImageRegion(graphics, extraImages[21], 0, 0, 17, 20, 0, 93, 60, 0);
				drawImageRegion(graphics, extraImages[21], 0, 20, 18, 19, 0, 61, 60, 0);
				if (cameraX2 == 1) {
					drawImageRegion(graphics, extraImages[21], 63, 16, 11, 11, 0, 42, 64, 0);
				}
				if (cameraX2 == 2) {
					drawImageRegion(graphics, extraImages[21], 61, 28, 14, 11, 0, 43, 66, 0);
				}
				if (cameraX2 == 3) {
					drawImageRegion(graphics, extraImages[21], 33, 21, 17, 14, 0, 42, 64, 0);
				}
			}
		}
		// cameraZoom counts up by one per frame to a limit of 10 while cameraX2 is positive.
		if (cameraX2 > 0 && cameraZoom < 10) {
			cameraZoom++;
		}
		drawTransition(graphics);
	}

	private void drawAboutScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		drawBackdrop(graphics);
		graphics.setColor(16777215);
		graphics.drawString("关于", 88, 30, 17);
		// The text is wrapped only once, to 146 pixels, and cached in aboutText. nextScene is
		// reset to 0 at that moment and passed to drawTextLines as the first line to show.
		if (aboutText == null) {
			nextScene = 0;
			aboutText = wrapText("[公司名称]\n示例游戏工作室\n[客服电话]\n0000-00000000\n[客服邮箱]\nservice@mail.example\n",
					146);
		}
		if (aboutText != null) {
			drawTextLines(graphics, aboutText, 15, 55, nextScene, aboutWidth, font);
		}
	}

	/**
	 * Splits s into lines no wider than maxWidth using the static font. A '\n' is appended so that
	 * the last segment is always flushed. For example, "ab\ncd" gives "ab" and "cd", because a
	 * newline ends a line and is itself skipped.
	 */
	private String[] wrapText(String s, int maxWidth) {
		int lineStart = 0;
		int startLine = 1;
		// The running width starts negative by the width of the first character, so the first line
		// can hold that much more before it wraps.
		int lineWidth = -font.charWidth(s.charAt(0));
		int lineCount = 0;
		Vector vector = new Vector();
		int pending = 0;
		String text = (new StringBuffer()).append(s).append('\n').toString();
		for (int k = 0; k < text.length(); k++) {
			int charWidth;
			// '*' and '#' are measured as a full-width character
			if (text.charAt(k) == '*' || text.charAt(k) == '#') {
				// Measuring '*' and '#' as a full-width character keeps lines containing them from
				// running past maxWidth.
				charWidth = font.charWidth('陶');
			} else {
				charWidth = font.charWidth(text.charAt(k));
			}
			lineWidth += charWidth;
			// On overflow the new line starts at the character that overflowed, so that character
			// begins the next line and nothing is lost. A newline also ends the line, and
			// lineStart++ then skips the newline itself.
			if (lineWidth >= maxWidth || text.charAt(k) == '\n') {
				vector.addElement(new String(text.substring(lineStart, k)));
				lineStart = k;
				if (text.charAt(k) == '\n') {
					lineStart++;
				}
				lineCount++;
				lineWidth = 0;
			}
		}
		String[] result = new String[vector.size()];
		for (int k = 0; k < vector.size(); k++) {
			result[k] = (String) vector.elementAt(k);
		}
		return result;
	}

	/**
	 * Draws the common dialog background with drawSplash and then nested rectangles that form a
	 * framed black panel inside (15, 20)–(161, 188).
	 */
	private void drawPanelFrame(Graphics graphics) {
		drawSplash(graphics, 3, true);
		graphics.setColor(99, 3, 44);
		graphics.drawRect(15, 20, 146, 168);
		graphics.setColor(226, 230, 231);
		graphics.fillRect(16, 21, 145, 167);
		graphics.setColor(0, 0, 0);
		graphics.fillRect(19, 24, 139, 160);
		graphics.setColor(99, 3, 44);
		graphics.drawRect(18, 23, 140, 162);
		graphics.setColor(150, 88, 15);
		graphics.drawRect(19, 24, 138, 160);
	}

	private void drawBackdrop(Graphics graphics) {
		drawSplash(graphics, 3, true);
	}

}
