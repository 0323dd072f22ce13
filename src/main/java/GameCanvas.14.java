/*
 * Runs the game screen's shared machinery. loadMap reads a packed map resource, skips its header,
 * LZSS-decodes it and fills the tile grids, the NPC text table and the screen-coverage counts.
 * drawScrolled then moves either the camera (scrollX, cameraY) or the player, depending on where
 * the player is on screen and whether the map edge has been reached. The key handlers set static
 * held-key flags that game logic polls and clearKeys resets. Music uses one MIDI Player that
 * setMusicTrack discards so the next playMusic builds a new one. loadGame, saveGame and
 * hasSaveRecord share one record store, and the first two must keep the same field order.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// Map loading and decompression, camera scrolling, keyboard state, background music
// playback and saving and loading of game records.
public class GameCanvas extends FullCanvas implements Runnable {
	public static final int MAX_MUSIC_TRACK = 5;
	public static boolean dialogOpen = false;
	public int chapter;
	public int storedProgress;
	public int index;
	public int stage;
	private int phase;

	public int cols;
	public int rows;

	/**
	 * Converts the actor's centre-based box to screen space by adding the negated camera offsets,
	 * then tests it against the 176x208 screen. It allows a 10-pixel margin left and right and an
	 * extra 60 pixels below the bottom edge.
	 */
	public boolean isInView(Actor coco) {
		if (coco.x+coco.width/2+10>-scrollX&&coco.y+coco.height/2>-cameraY&&coco.x-coco.width/2-10<-scrollX+176&&coco.y-coco.height/2<-cameraY+208+60)
return true;
		return false;
	}

	/**
	 * A cell is open only if it lies inside the grid and both its map byte and its isTile byte are
	 * non-negative, so a negative byte in either layer blocks it.
	 */
	public boolean isTileOpen(int cc, int cr) {
		if (cc>=0&&cc<cols&&cr>=0&&cr<rows&&map[cc][cr]>=0&&isTile[cc][cr]>=0)
return true;
		return false;
	}

	/**
	 * Puts both camera offsets at aboutTab and the player at the origin, then sets the redraw flag
	 * before refilling the visible tiles from the given cell.
	 */
	public void restartLevel(int col, int row) {
		scrollX = cameraY = aboutTab;
		player.x = 0;
		player.y = 0;
		player.screenX = 0;
		player.screenY = 0;

		to_drawMaze1 = true;
		fillScreenTiles(col, row);

		dialogOpen = false;
	}

	/**
	 * When the player is past the screen centre and the map can still scroll, the camera moves and
	 * the player gets the same step. Otherwise only the player moves, kept inside the 176x208
	 * screen.
	 */
	public void drawScrolled(int op) {
		if (canScrollTo(op)) {
			if (scrollMap(op, player.speedX, player.speedY))
				player.move(op);
			else
				player.moveClamped(op, 0, 0, 176, 208);
		} else {
			player.moveClamped(op, 0, 0, 176, 208);
		}
	}

	// Scrolling only starts once the player has passed the middle of the screen.
	public boolean canScrollTo(int op) {
		// The 30-pixel shift on screenY moves the vertical pivot below the screen's centre line of
		// 104.
		int dx = player.screenX;
		int dy = player.screenY - 30;
		int moveX = 88;
		int moveY = 104;

		// Directions as scrollMap uses them: 3 pushes the view right, 2 left, 1 down and 0 up. Any
		// other value always allows scrolling.
		switch (op) {
		case 3:
			if (dx < moveX)
				return false;
			return true;
		case 2:
			if (dx > moveX)
				return false;
			return true;
		case 1:
			if (dy < moveY)
				return false;
			return true;
		case 0:
			if (dy > moveY)
				return false;
			return true;
		}
		return true;
	}

	public boolean scrollMap(int op, int dx, int dy) {
		switch (op) {
		case 3:
			// Subtracting dx on both sides reduces this to scrollX > 176 - cols*cellW. For
			// example, with cols 20 and cellW 16 the limit is -144, so a view at -140 can still
			// scroll right.
			if (scrollX - dx > 176 - cols * cellW - dx) {
				scrollX -= dx;
				// Clamps overshoot. Continuing the example, -140 minus a step of 8 gives -148,
				// which becomes -144, so the right map edge meets the screen edge.
				if (scrollX < 176 - cols * cellW)
					scrollX = 176 - cols * cellW;
				return true;
			} else {
				return false;
			}
		case 2:
			if (scrollX < 0) {
				scrollX += dx;
				if (scrollX > 0)
					scrollX = 0;
				return true;
			} else {
				return false;
			}
		case 1:
			// The same test as the horizontal case, with the lowest allowed cameraY being 208 -
			// rows*cellH.
			if (cameraY - dy > 208 - rows * cellH - dy) {
				cameraY -= dy;
				if (cameraY < 208 - rows * cellH)
					cameraY = 208 - rows * cellH;
				return true;
			} else {
				return false;
			}
		case 0:
			if (cameraY < 0) {
				cameraY += dy;
				if (cameraY > 0)
					cameraY = aboutTab;
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Both grids are indexed [column][row] and filled by loadMap. map holds the tile bytes and
	 * isTile holds a second byte per cell, which isTileOpen also checks.
	 */
	public byte map[][];
	public byte isTile[][];
	public byte tmpMap[];
	public byte data3[];
	public int readPos;
	public int cellW;
	public int cellH;

	/**
	 * These flags are static, so every instance shares them. keyPressed sets them, keyReleased
	 * clears them and clearKeys resets them all.
	 */
	private static boolean keyRightSoft = false;
	private static boolean fireHeld = false;
	private static boolean backPressed = false;
	private static boolean keyUp = false;      // 上
	private static boolean downPressed = false; // 下
	private static boolean keyLeft = false; // 左
	private static boolean keyRight = false; // 右   
	private static boolean initialized = false;
	private static boolean bonusPressed = false;
	private static boolean anyKeyHeld = false;
	private static boolean introOn = false; // 0 键
	private static boolean fivePressed = false;
	private static boolean actionHeld = false; // 3 键
	private static boolean key7 = false;
	private static boolean key9 = false;
	private Actor player;
	private int attack;
	private int coins;
	private int attackPower;
	private int defensePower;
	private int bonusLevel;
	private boolean paused = false;
	private int menuStep;
	private boolean closing = false;
	private int extraIndex;
	/**
	 * Holds the 14 ints that saveGame writes from player and progress fields, filled in the same
	 * order by loadGame.
	 */
	public int savedState[];
	private boolean hidden = false;

	int attackCount;
	int bossPhase;
	public int itemCounts[];
	boolean isMusicOn;
	boolean blocked;
	int counter;
	int cameraX2;

	/**
	 * Horizontal camera offset in pixels, kept between 176 - cols*cellW and 0 by scrollMap. More
	 * negative values show more of the right side of the map.
	 */
	public int scrollX;

	public int cameraY;
	public int aboutTab;
	String dialogStrings[];
    int dialogIds[];
	boolean hasNpcs;
    int dataLength;
	boolean isHintActive;
	boolean to_drawMaze1;
	int chainCount;
	int chainTimer;
	private Player musicPlayer;
    private InputStream dataStream;
    private int musicTrack;
	boolean saveExists;

	private Random random;
	private String dialogText;
	private int dialogX;
	private int dialogY;
	private int profitFunction;

	/**
	 * The resource is read twice: once to count its bytes and once to read that many bytes. Any
	 * I/O failure is swallowed, and decoding still goes ahead on whatever tmpMap holds.
	 */
	public void loadMap(String resourceName) {
		System.out.println(resourceName);
		to_drawMaze1 = true;
		int temp[] = new int[1];
		int ca[] = new int[1];
		try {
			Class clz = getClass();
			InputStream is = openResource(clz, resourceName);
			isHintActive = true;
			dataLength = 0;
			// Count the bytes of the resource by reading it once
			while (isHintActive) {
				// Every byte read grows both temp and ca by one slot, so temp always ends one
				// longer than dataLength. The final -1 goes into that spare slot.
				temp[dataLength] = is.read();
				if (temp[dataLength] != -1) {
					System.arraycopy(temp, 0, ca, 0, temp.length);
					temp = null;
					dataLength++;
					temp = new int[dataLength + 1];
					System.arraycopy(ca, 0, temp, 0, ca.length);
					ca = null;
					ca = new int[dataLength + 1];

				} else {
					isHintActive = false;
				}
			}
			ca = null;
			is.close();
			is = null;
			Class clz2 = getClass();
			InputStream is2 = openResource(clz2, resourceName);
			// The size is temp.length - 1, which equals dataLength. A single read call fills the
			// array.
			tmpMap = new byte[temp.length - 1];
			is2.read(tmpMap);
			is2.close();
			is2 = null;
		} catch (Exception e) {
		}

		data3 = decompress(tmpMap);
		readPos = 0;
		// The decoded header is four signed bytes: columns, rows, cell width and cell height. This
		// limits each of them to 127.
		cols = data3[readPos++];
		rows = data3[readPos++];
		cellW = data3[readPos++];
		cellH = data3[readPos++];
		map = new byte[cols][rows];
		isTile = new byte[cols][rows];

		// Cells are stored row by row, each as a pair of bytes (map, isTile), but they are written
		// into column-first arrays.
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				map[c][r] = data3[readPos++];
				isTile[c][r] = data3[readPos++];
			}
		}

		// The entry count is a signed byte, so zero or a negative count leaves hasNpcs false and
		// keeps any earlier dialog arrays.
		byte v = data3[readPos++];
		if (v > 0) {
			hasNpcs = true;
			dialogStrings = new String[v];
			dialogIds = new int[v];
			int k = 0;
			for (int u = 0; u < v; u++) {
				// Each entry has a two-byte big-endian id, then a one-byte length, then that many
				// text bytes. The high byte is sign-extended before shifting, so a high byte of
				// 0x80 or above gives a negative id.
				k = (data3[readPos++] << 8) | (data3[readPos++] & 0xFF);
				byte len = data3[readPos++];
				dialogIds[u] = k;
				// Decodes the text with the platform default charset.
				dialogStrings[u] = new String(data3, readPos, len);
				readPos += len;
			}
		} else {
			hasNpcs = false;
		}
		data3 = null;
		tmpMap = null;
		temp = null;
		scrollX = 0;
		cameraY = aboutTab;
		// Counts the tile columns needed to cover the screen width, plus one for a column that is
		// partly scrolled into view. With cellW 16 this gives 176/16 + 1 = 12. A cell wider than
		// the screen gives 0. A zero cell size throws here, outside any try block.
		if ((176 / cellW) == 0) {
			chainCount = 176 / cellW;
		} else {
			chainCount = 176 / cellW + 1;
		}

		// The same count for rows. With cellH 16 this gives 208/16 + 1 = 14.
		if ((208 / cellH) == 0) {
			this.chainTimer = 208 / cellH;
		} else {
			this.chainTimer = 208 / cellH + 1;
		}
	}

	/**
	 * Returns the first slot whose id matches and whose text is present, or -1 otherwise.
	 * dialogIds must already have been set by loadMap.
	 */
	public int findItemIndex(int itemId) {
		for (int j = 0; j < dialogIds.length; j++) {
			if (itemId == dialogIds[j]) {
				if (dialogStrings[j] != null)
					return j;
			}
		}
		return -1;
	}

	public void keyPressed(int keyCode) {
		// While hidden, only select or key 5 has any effect, and it only unhides without setting a
		// flag.
		if ((keyCode == -5 || keyCode == 53) && hidden) {
			hidden = false;
			return;
		}
		if (hidden)
			return;

		if (keyCode == 48 && !closing)
			introOn = true;

		// While closing, every key sets dialogOpen and goes to onKeyPressed. The dialogOpen check
		// that follows then stops any held-key flags from being set.
		if (closing) {
			dialogOpen = true;
			onKeyPressed(keyCode);
		}

		if (dialogOpen)
			return;
		anyKeyHeld = true;
		switch (keyCode) {
			case -22:
			case -11:
			case -7:
			case 22: {
				fireHeld = true;
				break;
			}
			case -21:
			case -6: // 左软键
			case 21: {
				keyRightSoft = true;
				break;
			}
			case -5:
			case 53: // 虚拟键盘5
			{
				backPressed = true;
				// menuStep only moves on when the matching key arrives at the matching step: 5 or
				// select at 8, 1 at 10, * at 12 and # at 14.
				if (menuStep == 8) {
					menuStep = 9;
				}
				break;
			}
			case -4:
			case 54:  // 虚拟键盘右
			{
				keyRight = true;
				break;
			}
			case -3:
			case 52: // 虚拟键盘左
			{
				keyLeft = true;
				break;
			}
			case -2:
			case 56: // 虚拟键盘下
			{
				downPressed = true;
				break;
			}
			case -1:
			case 50: // 虚拟键盘上
			{
				keyUp = true;
				break;
			}
			case 35: {
				bonusPressed = true;
				if (menuStep == 14) {
					menuStep = 15;
				}
				break;
			}
			case 42: {
				initialized = true;
				if (menuStep == 12) {
					menuStep = 13;
				}
				break;
			}
			case 48: {
				introOn = true;
				break;
			}
			case 49: {
				fivePressed = true;
				if (menuStep == 10) {
					menuStep = 11;
				}
				break;
			}
			case 51: {
				actionHeld = true;
				break;
			}
			case 55:  // 虚拟键盘7
				key7 = true;
				break;
			case 57: // 虚拟键盘9
				key9 = true;
				break;
			default:
				break;
		}
	}

	public void keyReleased(int keyCode) {
		// Cleared on any release, even if another key is still down. The release flags are not
		// gated by hidden or dialogOpen, so they always clear.
		anyKeyHeld = false;
		switch (keyCode) {
		case -22:
		case -11:
		case -7:
		case 22: {
			fireHeld = false;
			break;
		}
		case -21:
		case -6: // 左软键
		case 21: {
			keyRightSoft = false;
			break;
		}
		case -5:
		case 53: // 虚拟键盘5
		{
			backPressed = false;
			break;
		}
		case -4:
		case 54: // 虚拟键盘右
		{
			keyRight = false;
			break;
		}
		case -3:
		case 52: // 虚拟键盘左
		{
			keyLeft = false;
			break;
		}
		case -2:
		case 56: // 虚拟键盘下
		{
			downPressed = false;
			break;
		}
		case -1:
		case 50: // 虚拟键盘上
		{
			keyUp = false;
			break;
		}
		case 35: {
			bonusPressed = false;
			break;
		}
		case 42: {
			initialized = false;
			break;
		}
		case 48: {
			introOn = false;
			break;
		}
		case 49: {
			fivePressed = false;
			break;
		}
		case 51: {
			actionHeld = false;
			break;
		}
		case 55:  // 虚拟键盘7
			key7 = false;
			break;
		case 57: // 虚拟键盘9
			key9 = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Used to drop stale input, for example after a screen change, because the static flags would
	 * otherwise stay set.
	 */
	public void clearKeys() {
		keyRightSoft = false;
		fireHeld = false;
		backPressed = false;
		keyUp = false;
		downPressed = false;
		keyLeft = false;
		keyRight = false;
		initialized = false;
		bonusPressed = false;
		anyKeyHeld = false;
		introOn = false;
		fivePressed = false;
		actionHeld = false;
		key7 = false;
		key9 = false;
	}

	private void playMusic() {
		try {
			// A player is only built when none exists, so calling this again replays the current
			// player. Track 0 uses /0.mid and tracks 1 to 5 all use /1.mid.
			switch (musicTrack) {
			case 0:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/0.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 1:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 2:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 3:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 4:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			case 5:
				if (musicPlayer == null) {
					dataStream = openResource(getClass(), "/1.mid");

					musicPlayer = Manager.createPlayer(dataStream, "audio/midi");
				}
				break;
			default:
				break;
			}
			// A loop count of -1 makes the MIDI repeat without end. The call throws, and the
			// exception is caught, when musicTrack matched no case and musicPlayer is still null.
			musicPlayer.setLoopCount(-1);
			musicPlayer.realize();
			musicPlayer.prefetch();
			musicPlayer.start();
		} catch (Exception localException) {
		}
	}

	private void setMusicTrack(int track) {
		try {
			if (musicPlayer != null) {
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (Exception localException) {
		}
	
		// Values above 1 are clamped to 1. Negative values are stored unchanged and fall into
		// playMusic's default branch.
		if (track > 1)
			track = 1;

		musicTrack = track;
	}


	/**
	 * Stops, rewinds to 0 and closes the player, then nulls it so the next playMusic creates a
	 * fresh one.
	 */
	private void stopMusic() {
		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.setMediaTime(0L);
				musicPlayer.close();
				musicPlayer = null;
			}
		} catch (MediaException localMediaException) {
		}
	}

	public void loadGame() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("datafemsRs1", true);
			// Record 1 is read only when the store holds a record. An empty store leaves every
			// field as it was.
			if (recordStore.getNumRecords() > 0) {
				ByteArrayInputStream bais = new ByteArrayInputStream(recordStore.getRecord(1));
				DataInputStream dais = new DataInputStream(bais);
				isMusicOn = dais.readBoolean();
				chapter = dais.readInt();
				stage = dais.readInt();
				attack = dais.readInt();
				coins = dais.readInt();
				attackPower = dais.readInt();
				defensePower = dais.readInt();
				// These 14 slots correspond, in order, to saveGame's player.x through player.armor
				// writes. They go into savedState, not back into player.
				savedState[0] = dais.readInt();
				savedState[1] = dais.readInt();
				savedState[2] = dais.readInt();
				savedState[3] = dais.readInt();
				savedState[4] = dais.readInt();
				savedState[5] = dais.readInt();
				savedState[6] = dais.readInt();
				savedState[7] = dais.readInt();
				savedState[8] = dais.readInt();
				savedState[9] = dais.readInt();
				savedState[10] = dais.readInt();
				savedState[11] = dais.readInt();
				savedState[12] = dais.readInt();
				savedState[13] = dais.readInt();
				// The read count follows the current itemCounts length, which must match the
				// length used when the record was written.
				for (int i = 0; i < itemCounts.length; i++)
					itemCounts[i] = dais.readInt();
				bonusLevel = dais.readInt();
				storedProgress = dais.readInt();
				dais.close();
				bais.close();
				bais = null;
				dais = null;
			}
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception localException) {
		}
	}

	/**
	 * Writes 89 + 4 * itemCounts.length bytes: one boolean, then 6 + 14 + itemCounts.length + 2
	 * ints. Any failure is swallowed and leaves the old record in place.
	 */
	public void saveGame() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("datafemsRs1", true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos = new DataOutputStream(baos);
			daos.writeBoolean(isMusicOn);
			daos.writeInt(chapter);
			daos.writeInt(stage);
			daos.writeInt(attack);
			daos.writeInt(coins);
			daos.writeInt(attackPower);
			daos.writeInt(defensePower);
			// These 14 writes must stay in the same order as loadGame's savedState[0..13] reads.
			daos.writeInt(player.x);
			daos.writeInt(player.y);
			daos.writeInt(player.direction);
			daos.writeInt(attackCount);
			daos.writeInt(bossPhase);
			daos.writeInt(player.health);
			daos.writeInt(player.maxHealth);
			daos.writeInt(player.mana);
			daos.writeInt(phase);
			daos.writeInt(player.experience);
			daos.writeInt(player.level);
			daos.writeInt(player.gold);
			daos.writeInt(player.weapon);
			daos.writeInt(player.armor);
			for (int i = 0; i < itemCounts.length; i++)
				daos.writeInt(itemCounts[i]);
			daos.writeInt(bonusLevel);
			daos.writeInt(storedProgress);
			byte[] byteArray = baos.toByteArray();
			// Overwrites record 1 if one exists, otherwise adds the first record. In a new store
			// the first record gets id 1, which is the id loadGame reads.
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, byteArray, 0, byteArray.length);
			} else {
				recordStore.addRecord(byteArray, 0, byteArray.length);
			}
			daos.close();
			daos = null;
			baos.close();
			baos = null;
			byteArray = null;
			recordStore.closeRecordStore();
			recordStore = null;
		} catch (Exception localException) {
		}
	}

	/**
	 * Opening with create set to true means this call creates the store when it is missing.
	 * saveExists is left unchanged if opening throws.
	 */
	public void hasSaveRecord() {
		try {
			RecordStore rs = RecordStore.openRecordStore("datafemsRs1", true);
			if (rs.getNumRecords() > 0) {
				saveExists = true;
			} else {
				saveExists = false;
			}
			rs.closeRecordStore();
			rs = null;
		} catch (Exception localException) {
		}
	}

	/**
	 * The unsigned shift makes the value non-negative, so the result falls within [a, b]
	 * inclusive. For a=3 and b=7: 0..4 plus 3 gives 3..7. This needs b >= a, because b - a + 1 ==
	 * 0 throws.
	 */
	private int randomRange(int a, int b) {
		return (random.nextInt() >>> 1) % (b - a + 1) + a;
	}

	/**
	 * The image is a strip of 11 equal cells: digits 0 to 9, then one shared symbol at cell 10 for
	 * '/', '+' and '*'.
	 */
	private void drawSymbols(Graphics g, Image image, String s, int pt1, int pt2) {
		int w = 0;
		int h = image.getHeight();
		w = image.getWidth() / 11;
		for (int i = 0; i < s.length(); i++) {
			int a = 0;
			if (s.charAt(i) == '/') {
				a = 10;
			} else if (s.charAt(i) == '+') {
				a = 10;
			} else if (s.charAt(i) == '*') {
				a = 10;
			} else {
				a = (s.charAt(i) - '0');
			}
			g.setClip(pt1 + i * w, pt2, w, h);
			// The clip shows one cell, and the strip is drawn shifted left by a cells so that cell
			// a lands in it. For example, '3' at i=0 with w=8 is clipped at pt1 and drawn from pt1
			// - 24.
			g.drawImage(image, pt1 + (i - a) * w, pt2, 0);
			// The clip is reset to 240x320, which covers the whole 176x208 screen.
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Uses a 10-cell digit strip with the same clip-and-shift method. It writes its scratch values
	 * into dialogText, dialogX and dialogY, so those fields are overwritten on each call.
	 */
	private void drawNumber(Graphics g, Image image, int num, int a, int b) {
		dialogText = Integer.toString(num);
		dialogX = image.getWidth() / 10;
		int width = dialogX;
		for (int i = 0; i < dialogText.length(); i++) {
			g.setClip(a, b, width, image.getHeight());
			dialogY = (dialogText.charAt(i) - '0');
			g.drawImage(image, a - dialogY * width, b, 0);
			a += width;
		}
		g.setClip(0, 0, 240, 320);
	}

	/**
	 * A 12-cell strip: cell 10 is shared by '/', '+' and '*', and cell 11 by '-', ':' and '#'.
	 */
	private void drawTimeText(Graphics g, Image image, String s, int pt1, int pt2) {
		int w = 0;
		int h = image.getHeight();
		w = image.getWidth() / 12;
		for (int i = 0; i < s.length(); i++) {
			int a = 0;
			if (s.charAt(i) == '/') {
				a = 10;
			} else if (s.charAt(i) == '+') {
				a = 10;
			} else if (s.charAt(i) == '*') {
				a = 10;
			} else if (s.charAt(i) == '-') {
				a = 11;
			} else if (s.charAt(i) == ':') {
				a = 11;
			} else if (s.charAt(i) == '#') {
				a = 11;
			} else {
				a = (s.charAt(i) - '0');
			}
			g.setClip(pt1 + i * w, pt2, w, h);
			g.drawImage(image, pt1 + (i - a) * w, pt2, 0);
			g.setClip(0, 0, 240, 320);
		}
	}

	/**
	 * Reads the first four bytes and discards them, then decodes the rest. If an exception occurs
	 * before the decoded bytes are taken, the input array is returned unchanged.
	 */
	private byte[] decompress(byte source[]) {
		byte dst[] = source;

		int mode = 0;

		ByteArrayInputStream bais = new ByteArrayInputStream(dst);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Skip the 4-byte header
			byte[] p3 = new byte[4];
			bais.read(p3);
			if (mode == 0) {
				decodeLzss(bais, baos, 0, 1);
				dst = baos.toByteArray();
			}
		} catch (Exception e) {
		}
		return dst;
	}

	/**
	 * LZSS decoder with a 4096-byte ring and matches of 3 to 18 bytes. It stops at the end of the
	 * input. decodedSize is a local counter, so the caller never sees the value it reaches.
	 */
	private int decodeLzss(ByteArrayInputStream bais, ByteArrayOutputStream baos, int decodedSize, int expectedSize) {
		int ringSize = 4096, maxMatch = 18, threshold = 2, mode = 0;
		int r = 0, c = 0, dat1 = 0, pos = 0, max = 0, seekPos = 0, decodedLen = 0;
		byte[] window = new byte[ringSize + maxMatch - 1];
		if (mode == 0) {
			// Writing starts 18 bytes before the end of a zero-filled ring, so early matches can
			// copy zeros from that area.
			r = ringSize - maxMatch;
			c = 0;
		}
		while (true) {
			if (mode != 2 || pos > max) {
				// Fetch a new flag byte once the previous eight flags are used up
				if (((c >>>= 1) & 0x100) == 0) {
					if ((dat1 = bais.read()) == -1)
						break;
					// The 0xff00 bits count the flags used: after eight right shifts bit 8 is
					// gone, and the test above fetches the next flag byte.
					c = 0xff00 | dat1;
				}
				// A 1 flag means one literal byte, which is written to both the ring and the
				// output.
				if ((c & 1) == 1) {
					if ((dat1 = bais.read()) != -1) {
						window[r++] = (byte) dat1;
						r &= (ringSize - 1);
						baos.write((byte) dat1);
						decodedSize++;
						decodedLen++;
						mode = 1;
					} else {
						break;
					}
				} else {
					int dat2 = 0;
					dat1 = bais.read();
					dat2 = bais.read();
					if (dat1 == -1 || dat2 == -1)
						break;
					// A 0 flag reads a 12-bit ring offset: the first byte plus the high nibble of
					// the second. For bytes 0x34 and 0x52 the offset is 0x534.
					seekPos = dat1 | ((dat2 & 0xf0) << 4);
					pos = 0;
					// Copying runs pos from 0 to max inclusive, so the low nibble plus 3 bytes are
					// copied. In the example 0x2 + 2 = 4, which copies 5 bytes.
					max = (dat2 & 0x0f) + threshold;
					mode = 2;
				}
			} else {
				// Each copied byte is also written back into the ring, so a match may overlap the
				// bytes it is producing.
				dat1 = window[(seekPos + pos) & (ringSize - 1)];
				window[r++] = (byte) dat1;
				baos.write((byte) dat1);
				decodedSize++;
				r &= (ringSize - 1);
				pos++;
				decodedLen++;
			}
		}
		// Returns -1 when nothing was decoded. decompress ignores this value.
		if (decodedLen == 0)
			return -1;
		return decodedLen;
	}
}
