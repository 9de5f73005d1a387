package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu and UI class: the menu screens and their input, the loading screens, the text front-end
 * over ImageRenderer's string table and fonts, team and player names, the chosen kind of game, and
 * the HUD helpers the Config code calls. GameMain runs the states; this class moves between them
 * with GameMain.setState.
 *
 * A menu screen is a title, a few information lines and a list of entries, each entry an action
 * (A_*). Screen ids are GameMain's: odd twins are the rotated play's copies of the even ones and
 * show the same menu.
 */
public final class RenderUtil implements CommandListener
{
	// --- screens (GameMain, SlotTracker)
	public static int currentScreen = -1;
	public static int returnScreen = -1;
	/** The highlighted footballer of the cup variant (an index into Ball.players[team]). */
	public static int selectedIndex = -1;
	/** Non-zero: the match scene is drawn under the menu (states 5, 7, 10). */
	public static int overlayMode;
	/** Kind of game: 1 match or competition, 2 training, 4 level challenge, 5 30-second challenge, 99 shoot-out. */
	public static int gameMode;
	/** Variant within the kind: 2 = a cup match (mode 1): a draw goes to extra time and penalties. */
	public static int matchType;
	/** Competition round or challenge level, 0 outside them. */
	public static int progress;
	/** Training: index of the next drill, -1 during the last one. */
	public static int nextIndex = -1;
	public static int popupType;
	public static boolean skipMatch;
	public static boolean gameStarted;
	/** [0] actions recorded in the current drill, [1] actions since the last pass or pause. */
	public static int[] actionCounts = new int[2];

	// --- match-side settings (SlotTracker, Config)
	public static boolean resetPending;
	/** Training drill: 1 passing, 2 shooting (drillOption picks the press that shoots), 5 dribbling, 6 free play. */
	public static int drillKind;
	public static int drillOption;
	public static int altKeyMode;
	/** Non-zero: goals are replayed (Config records and plays them back). */
	public static int replayMode;
	public static boolean liteMode;
	/** Language row of the goal-letter tables (0 English). */
	public static int layoutIndex;
	/** Two colours per team: [0],[1] home, [2],[3] away. */
	public static int[] kitColors = { 0xd02020, 0xffffff, 0x2040d0, 0xffffff };
	public static int[] flags = new int[256];
	/** Competition round as a bit: 2 for round 1 up to 32 for the final. */
	public static int bitMask;
	public static int ballX, ballXPrev, ballY, ballYPrev;

	// --- text
	public static TextSource scratchText = new TextSource(32, 1);
	public static TextSource[] teamNames = { new TextSource(24, 1), new TextSource(24, 1) };
	public static TextSource challengeLabel = new TextSource(24, 1);
	public static TextSource letterBuffer = new TextSource(16, 1);
	/** Argument cells of the message texts: %0..%7 in a text stand for row 0's cells. */
	public static TextSource[][] messageArgs = new TextSource[1][8];
	public static Sprite[] icons = new Sprite[32];
	public static int[] topEdgePixels = new int[16 * 8];
	public static int[] bottomEdgePixels = new int[16 * 3];

	// --- landscape overlay (GameRenderer)
	public static int sheet;
	public static TextSource mainView = new TextSource(64, 1);
	public static TextSource otherView = new TextSource(64, 1);
	public static short[] splitMask;

	// text ids of the menus (English in /t_en); code ids 10, 21, 28 and 694 are soft-key labels
	private static final int T_LOADING = 1200, T_MAIN = 1201, T_PAUSED = 1202, T_FULL_TIME = 1203, T_COMPETITION = 1204,
			T_TRAINING = 1205, T_LEVELS = 1206, T_SOUND_PROMPT = 1207, T_SELECT = 1208, T_BACK = 1209, T_ACTION = 1210,
			T_SOUND_OFF = 1230, T_VIBRA_OFF = 1231, T_ROUND = 1232, T_LEVEL = 1233, T_SCORE = 1234, T_CHAMPIONS = 1235,
			T_KNOCKED_OUT = 1236, T_LEVEL_DONE = 1237, T_LEVEL_FAILED = 1238, T_BONUS = 1239, T_OBJECTIVES = 1240,
			T_DRILL = 1241, T_DRILLS = 1242, T_WELL_DONE = 1250, T_PRESS_FIRE = 1251, T_VERSUS = 1252, T_TROPHY = 1253,
			T_CHALLENGE_DONE = 1254, T_EXIT_PROMPT = 1255, T_GOALS = 1256, T_PLAYER = 1257, T_TEAMS = 1258,
			T_ROTATE = 1260, T_ROUND_WON = 1262, T_NEXT_MATCH = 1265, T_PLAY_LEVEL = 1263, T_TIME_UP = 1264, T_LABEL_NONE = 10,
			T_OK = 21, T_CANCEL = 28, T_SCREEN = 1266;

	// entry actions; the label of action a is text T_ACTION + a, A_SCREEN's is T_SCREEN + Config.orientation
	private static final int A_MATCH = 0, A_CUP = 1, A_COMPETITION = 2, A_TRAINING = 3, A_CHALLENGE = 4,
			A_SHOOTOUT = 5, A_LEVELS = 6, A_MORE_GAMES = 7, A_SOUND = 8, A_VIBRATION = 9, A_EXIT = 10, A_RESUME = 11,
			A_MAIN_MENU = 12, A_CONTINUE = 13, A_NEXT_DRILL = 14, A_RETRY = 15, A_YES = 16, A_NO = 17, A_PLAY = 18,
			A_QUIT_COMPETITION = 19, A_SCREEN = 20;

	/** Training drills: drillKind, drillOption. */
	private static final int[] DRILLS = { 1, 0, 2, 1, 2, 2, 2, 0, 5, 0, 6, 0 };
	private static final int DRILL_ACTIONS = 8;
	private static final int ROUNDS = 5;

	// the fonts: normal, highlighted, title (ImageRenderer font states)
	private static Object[] fonts = new Object[3];
	private static final String[] FONT_FILES = { "/font.png", "/selfont.png", "/bigfont.png" };

	// the menu on screen
	private static int titleId;
	private static int[] entries = new int[12];
	private static int entryCount;
	private static int cursor;
	private static TextSource[] info = new TextSource[6];
	private static int infoCount;
	private static boolean canGoBack;
	/** The state the menu was built for: a screen kept from play is rebuilt as the menu over the match. */
	private static int builtState = -1;
	private static int softLeft = T_LABEL_NONE, softRight = T_LABEL_NONE;

	/** Whether the game that ended was won (or the level passed); set by build. */
	private static boolean won;
	private static Command popupOk;
	private static final RenderUtil listener = new RenderUtil();

	/** Boot: settings the menus and HUD read before anything is loaded. */
	public static void init()
	{
		for (int i = 0; i < 16; i++)
		{
			// two light rows at the top of the popup box, one at its bottom, the rest clear
			topEdgePixels[i] = topEdgePixels[16 + i] = 0xffffffff;
			bottomEdgePixels[32 + i] = 0xffffffff;
		}
		sheet = ImageRenderer.getLocale();
		setScreen(1);
	}

	/** Step 0 of every loading sequence: drops what the previous sequence made for its screens. */
	public static void load()
	{
		for (int i = 0; i < info.length; i++)
			info[i] = null;
		infoCount = 0;
		entryCount = 0;
		builtState = -1;
	}

	/**
	 * type 2 boot, 1 menus, 3 match (steps 0..5): step 0 the fonts (loaded once and kept), step 1
	 * the names and messages copied out of the string table, step 2 of the match the message cells.
	 */
	public static void loadStep(int type, int step, int selection)
	{
		switch (step)
		{
		case 0:
			// a font missing from the build leaves the device font in its place
			for (int i = 0; i < fonts.length; i++)
				if (fonts[i] == null && GameController.isKnown(FONT_FILES[i]))
					fonts[i] = Sprite.load(FONT_FILES[i]).exportFrame(0);
			break;
		case 1:
			for (int t = 0; t < 2; t++)
				copy(text(T_TEAMS + t), teamNames[t]);
			copy(text(T_ROTATE), mainView);
			copy(text(T_ROTATE + 1), otherView);
			copy(text(T_ACTION + A_CHALLENGE), challengeLabel);
			break;
		case 2:
			if (type == 3)
			{
				for (int i = 0; i < 8; i++)
					messageArgs[0][i] = null;
				actionCounts[0] = actionCounts[1] = 0;
				ballX = ballXPrev = ballY = ballYPrev = 0;
			}
			break;
		}
	}

	public static void drawLoading(DrawTarget g, int step, int limit)
	{
		g.setClip(0, 0, 240, 320);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		int done = step < 0 ? 0 : step > limit ? limit : step;
		g.setColor(0xffffff);
		g.drawRect(20, 290, 200, 8);
		g.fillRect(22, 292, 196 * done / limit, 5);
		drawString(g, text(T_LOADING), 0, 120, 270, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/** States 1, 4, 5 (pre-match screen), 7 and 10: the current screen over a cleared screen or over the match. */
	public static void draw(DrawTarget g)
	{
		int state = GameMain.gameState;
		boolean panel = overlayMode > 0 && (state == 5 || state == 7 || state == 10);
		g.setClip(0, 0, 240, 320);
		if (state == 5)
		{
			drawPreMatch(g);
			return;
		}
		if (builtState != state)
			build();
		int top = 20;
		int bottom = 320;
		int step = entryCount > 9 ? 21 : 24;
		if (panel)
		{
			// title 40, information lines, a gap, the entries and the soft-key line
			int h = 40 + infoCount * 18 + 8 + entryCount * step + 20;
			top = (320 - h) >> 1;
			bottom = top + h;
			g.setColor(0);
			g.fillRect(12, top, 216, h);
			g.setColor(0xffffff);
			g.drawRect(12, top, 215, h - 1);
		}
		else
		{
			g.setColor(0x003000);
			g.fillRect(0, 0, 240, 320);
		}
		drawString(g, text(titleId), 2, 120, top + 8, Graphics.HCENTER | Graphics.TOP);
		int y = top + 40;
		for (int i = 0; i < infoCount; i++, y += 18)
			drawString(g, info[i], 0, 120, y, Graphics.HCENTER | Graphics.TOP);
		y += 8;
		for (int i = 0; i < entryCount; i++, y += step)
			drawString(g, label(entries[i]), i == cursor ? 1 : 0, 120, y, Graphics.HCENTER | Graphics.TOP);
		int margin = panel ? 16 : 4;
		drawString(g, text(T_SELECT), 0, margin, bottom - 4, Graphics.LEFT | Graphics.BOTTOM);
		if (canGoBack)
			drawString(g, text(T_BACK), 0, 240 - margin, bottom - 4, Graphics.RIGHT | Graphics.BOTTOM);
	}

	/** Screen 17/20 during the match's loading: who plays, and the game's name. */
	private static void drawPreMatch(DrawTarget g)
	{
		g.setColor(0);
		g.fillRect(10, 90, 220, 110);
		g.setColor(0xffffff);
		g.drawRect(10, 90, 219, 109);
		drawString(g, text(T_ACTION + action()), 2, 120, 100, Graphics.HCENTER | Graphics.TOP);
		messageArgs[0][0] = teamNames[0];
		messageArgs[0][1] = teamNames[1];
		drawString(g, loadText(null, gameMode == 2 ? T_DRILLS + drill() : T_VERSUS, 0), 0, 120, 140,
				Graphics.HCENTER | Graphics.TOP);
		if (progress > 0)
			drawString(g, numbered(gameMode == 4 ? T_LEVEL : T_ROUND, progress), 0, 120, 165, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Action bits as GameMain.mapKeys makes them: 1 left, 2 right, 4 up, 8 down, 0x10 fire, 0x40 the
	 * left soft key (select), 0x20 the right soft key, 0x200 clear and 0x400 back (back).
	 */
	public static void handleInput(int actions)
	{
		if (GameMain.gameState == 6)
		{
			// in-play panels: a fresh fire or select closes them
			if ((actions & 0x50) != 0)
				closePanel();
			return;
		}
		if (builtState != GameMain.gameState)
			build();
		if (entryCount == 0)
			return;
		if ((actions & 4) != 0)
			cursor = (cursor + entryCount - 1) % entryCount;
		else if ((actions & 8) != 0)
			cursor = (cursor + 1) % entryCount;
		else if ((actions & 0x50) != 0)
			perform(entries[cursor]);
		else if ((actions & 0x620) != 0 && canGoBack)
			back();
	}

	/** Entering the menu loading (state 3). */
	public static void clear()
	{
		cursor = 0;
		softLeft = softRight = T_LABEL_NONE;
		skipMatch = false;
	}

	/** Entering the menus (state 4): nothing of the match stays drawn under them. */
	public static void start()
	{
		overlayMode = 0;
		returnScreen = -1;
		build();
	}

	public static void showMain()
	{
		setScreen(2);
	}

	/** The end of a drill sequence, or leaving a game: back to the main menu through the menu loading. */
	public static void quit()
	{
		Career.current = null;
		progress = 0;
		setScreen(2);
		GameMain.setState(3);
	}

	public static void setScreen(int id)
	{
		currentScreen = id;
		cursor = 0;
		build();
	}

	/** Soft-key labels (text ids, 10 for none) shown at the bottom of the play screen and used by the popup. */
	public static void setSoftKeys(int left, int right)
	{
		softLeft = left;
		softRight = right;
	}

	/** Titles come from the /moregames file; the menu adds none of its own. */
	public static Object[] getMoreGamesItems()
	{
		return new Object[0];
	}

	/** Control scheme SlotTracker reads for the sprint slot: 1 tap, 2 hold. */
	public static int getMode()
	{
		return 1;
	}

	/**
	 * SlotTracker reports each action it applied during training; a drill ends after DRILL_ACTIONS
	 * of what it teaches.
	 */
	public static void recordInput(int slot, int action, SlotTracker tracker)
	{
		actionCounts[1]++;
		if (gameMode == 2 && teaches(slot, action, tracker) && ++actionCounts[0] == DRILL_ACTIONS && currentScreen == playScreen())
			setScreen(10);
	}

	/**
	 * The action is the drill's own (a release, which follows a press in the same tick, never is):
	 * fire that has just struck the ball in the passing drill; in the shooting drills the shoot key
	 * pressed in play with the ball, which SlotTracker lets through only in the drill's way; in the
	 * dribbling drill a step at the goal with the ball past the nearest defender, who is then
	 * further from the goal than the carrier. Free play counts nothing.
	 */
	private static boolean teaches(int slot, int action, SlotTracker tracker)
	{
		if (action == 3)
			return false;
		switch (drillKind)
		{
		case 1:
			return slot == 8 && (Ball.ballState[6] & Ball.LOCK) != 0;
		case 2:
			return slot == 9 && tracker.confirmed && GameState.phase == 2;
		case 5:
			int[] p = Ball.holder;
			if (slot >= 8 || p == null || p != tracker.target)
				return false;
			int gy = Ball.goalY(p[12]);
			int[] d = Ball.nearest(GameState.opponentTeam(), p[0], p[1], false, null);
			return d != null && MathUtil.abs(gy - d[1]) > MathUtil.abs(gy - p[1])
					&& MathUtil.angleDiff(slot << 5, MathUtil.angle(Ball.CX - p[0], gy - p[1])) < 64;
		}
		return false;
	}

	/** Config.renderScene's menu layer during play: in-play panels, the training hint, soft-key labels. */
	public static void drawOverlay(DrawTarget g)
	{
		ballXPrev = ballX;
		ballYPrev = ballY;
		ballX = Ball.ballState[0] >> 9;
		ballY = Ball.ballState[1] >> 9;
		g.setClip(0, 0, 240, 320);
		if (GameMain.gameState != 6)
			return;
		int id = currentScreen;
		if (id == 10 || id == 11 || id == 12 || id == 27 || id == 35)
		{
			fillPanel(g, 20, 110, 200, 80);
			drawString(g, text(id == 10 ? T_WELL_DONE : gameMode == 2 ? T_DRILLS + drill() : T_ACTION + action()), 0, 120, 125,
					Graphics.HCENTER | Graphics.TOP);
			drawString(g, text(T_PRESS_FIRE), 0, 120, 160, Graphics.HCENTER | Graphics.TOP);
		}
		else if (id >= 36 && id <= 39)
		{
			fillPanel(g, 20, 40, 200, 40);
			drawString(g, text(id < 38 ? T_TROPHY : T_CHALLENGE_DONE), 2, 120, 50, Graphics.HCENTER | Graphics.TOP);
		}
		else if (gameMode == 2)
			drawString(g, text(T_DRILLS + drill()), 0, 120, 294, Graphics.HCENTER | Graphics.BOTTOM);
		if (softLeft != T_LABEL_NONE)
			drawString(g, text(softLeft), 0, 4, 316, Graphics.LEFT | Graphics.BOTTOM);
		if (softRight != T_LABEL_NONE)
			drawString(g, text(softRight), 0, 236, 316, Graphics.RIGHT | Graphics.BOTTOM);
	}

	// --- menus

	/** The game kind being played, as a main-menu action. */
	private static int action()
	{
		switch (gameMode)
		{
		case 2:
			return A_TRAINING;
		case 4:
			return A_LEVELS;
		case 5:
			return A_CHALLENGE;
		case 99:
			return A_SHOOTOUT;
		}
		return Career.current != null ? A_COMPETITION : matchType == 2 ? A_CUP : A_MATCH;
	}

	/** The upright twin of a screen id. */
	private static int base(int id)
	{
		switch (id)
		{
		case 3:
		case 5:
		case 7:
		case 37:
		case 39:
			return id - 1;
		case 14:
		case 16:
			return id - 1;
		case 20:
			return 17;
		}
		return id;
	}

	private static int playScreen()
	{
		return Config.orientation == 0 ? 17 : 20;
	}

	private static void add(int action)
	{
		entries[entryCount++] = action;
	}

	private static void addInfo(TextSource line)
	{
		info[infoCount++] = line;
	}

	/** Title, information lines and entries of the current screen. */
	private static void build()
	{
		entryCount = infoCount = 0;
		canGoBack = false;
		builtState = GameMain.gameState;
		boolean ended = GameState.hasEnded() || GameState.mode == 5 && GameState.modeDone;
		if (ended)
			won = gameMode == 4 ? objectives() > 0 : beats(GameState.controlledTeam(), GameState.opponentTeam());
		int id = base(currentScreen);
		if (GameMain.gameState == 4 && currentScreen == 2)
		{
			titleId = T_MAIN;
			for (int a = A_MATCH; a <= A_VIBRATION; a++)
				add(a);
			add(A_SCREEN);
			add(A_EXIT);
			return;
		}
		switch (id)
		{
		case 1: // the first screen (state 1)
			titleId = T_SOUND_PROMPT;
			add(A_YES);
			add(A_NO);
			cursor = GameMain.isSoundReady() ? 0 : 1;
			return;
		case 40: // the competition's or the level challenge's hub
			titleId = gameMode == 4 ? T_LEVELS : T_COMPETITION;
			addInfo(numbered(gameMode == 4 ? T_LEVEL : T_ROUND, progress));
			add(A_PLAY);
			add(A_MAIN_MENU);
			canGoBack = GameMain.gameState == 4;
			return;
		case 28: // the event menu (state 10)
		case 13: // the competition's menu over its match
		case 2:
			titleId = T_COMPETITION;
			addInfo(numbered(T_ROUND, progress));
			addInfo(scoreLine());
			if (!ended)
			{
				add(A_RESUME);
				add(A_QUIT_COMPETITION);
				canGoBack = true;
				return;
			}
			addInfo(text(!won ? T_KNOCKED_OUT : progress == ROUNDS ? T_CHAMPIONS : T_ROUND_WON));
			if (won)
				add(A_CONTINUE);
			add(A_MAIN_MENU);
			return;
		case 15: // training
			titleId = T_TRAINING;
			addInfo(numbered(T_DRILL, drill() + 1));
			addInfo(text(T_DRILLS + drill()));
			add(A_RESUME);
			if (nextIndex >= 0)
				add(A_NEXT_DRILL);
			add(A_MAIN_MENU);
			canGoBack = true;
			return;
		}
		if (GameMain.gameState != 7 && GameMain.gameState != 10)
			return;
		// 4/5, 6/7 and anything else over the match: pause or result
		titleId = ended ? T_FULL_TIME : T_PAUSED;
		if (gameMode == 5)
		{
			if (ended)
				titleId = T_TIME_UP;
			addInfo(numbered(T_GOALS, goals(GameState.controlledTeam())));
		}
		else if (gameMode != 2)
			addInfo(scoreLine());
		if (gameMode == 4)
		{
			addInfo(numbered(T_LEVEL, progress));
			addInfo(numbered(T_OBJECTIVES, objectives()));
			addInfo(numbered(T_BONUS, GameState.bonusPoints));
		}
		if (!ended)
		{
			add(A_RESUME);
			canGoBack = true;
		}
		else
		{
			if (Career.current != null)
				addInfo(text(!won ? T_KNOCKED_OUT : progress == ROUNDS ? T_CHAMPIONS : T_ROUND_WON));
			else if (gameMode == 4)
				addInfo(text(won ? T_LEVEL_DONE : T_LEVEL_FAILED));
			if (won && (Career.current != null || gameMode == 4))
				add(A_CONTINUE);
			else if (Career.current == null)
				add(A_RETRY);
		}
		add(A_MAIN_MENU);
	}

	private static void perform(int action)
	{
		switch (action)
		{
		case A_YES:
		case A_NO:
			// the first screen: the sound choice, then the logos
			GameMain.setSoundMute(action == A_NO);
			GameData.save();
			GameMain.setState(2);
			return;
		case A_MATCH:
		case A_CUP:
		case A_CHALLENGE:
		case A_SHOOTOUT:
			Career.current = null;
			progress = 0;
			play(action == A_CHALLENGE ? 5 : action == A_SHOOTOUT ? 99 : 1, action == A_CUP ? 2 : 0);
			return;
		case A_COMPETITION:
			// knock-out rounds: a draw goes to extra time and penalties
			Career.start();
			progress = 1;
			play(1, 2);
			return;
		case A_TRAINING:
			Career.current = null;
			progress = 0;
			nextIndex = 0;
			nextDrill();
			play(2, 0);
			return;
		case A_LEVELS:
			Career.current = null;
			gameMode = 4;
			progress = GameData.levelReached;
			setScreen(40);
			return;
		case A_MORE_GAMES:
			GameMain.initMenu();
			GameMain.setState(8);
			return;
		case A_SOUND:
			GameMain.setSoundMute(GameMain.isSoundReady());
			GameData.save();
			GameMain.playSound(0, 0);
			return;
		case A_VIBRATION:
			GameData.vibration = !GameData.vibration;
			GameMain.setDebugKeys(GameData.vibration);
			GameMain.logKey(200);
			GameData.save();
			return;
		case A_SCREEN:
			// 0 upright, 1 and 2 the match turned a quarter turn either way
			Config.orientation = (Config.orientation + 1) % 3;
			GameData.save();
			return;
		case A_EXIT:
			popupType = 1;
			GameMain.setState(11);
			openPopup();
			return;
		case A_RESUME:
			resume();
			return;
		case A_NEXT_DRILL:
			nextDrill();
			GameState.challengeStart();
			resume();
			return;
		case A_RETRY:
			play(GameState.mode, matchType);
			return;
		case A_PLAY:
			play(gameMode == 4 ? 4 : 1, gameMode == 4 ? 0 : 2);
			return;
		case A_CONTINUE:
			// offered only after a won match or a passed level
			if (gameMode == 4)
			{
				progress++;
				if (progress > GameData.levelReached)
					GameData.levelReached = progress;
				GameData.save();
			}
			else if (progress == ROUNDS)
			{
				// the final is won
				GameData.competitionsWon++;
				GameData.save();
				quit();
				return;
			}
			else
				progress++;
			setScreen(40);
			GameMain.setState(3);
			return;
		case A_QUIT_COMPETITION:
		case A_MAIN_MENU:
			quit();
			return;
		}
	}

	/** The right soft key: leave a sub-menu, or resume the match under a pause menu. */
	private static void back()
	{
		if (GameMain.gameState == 4)
			showMain();
		else
			resume();
	}

	/** Starts the loading of a match of the given GameState mode and variant. */
	private static void play(int mode, int variant)
	{
		GameState.mode = mode;
		gameMode = mode;
		// goal replays in the matches; the challenges and the shoot-out run without them
		replayMode = mode == 1 ? 1 : 0;
		matchType = variant;
		softLeft = softRight = T_LABEL_NONE;
		bitMask = Career.current != null ? 1 << progress : 0;
		// the cup match's highlighted footballer: a forward
		selectedIndex = variant == 2 ? 9 : -1;
		returnScreen = -1;
		GameMain.setState(5);
	}

	/** Back to play from a menu over the match: the pause flags go, the screen comes back. */
	private static void resume()
	{
		// both of SlotTracker's requests that bring up a menu over the match
		for (int i = 0; i < 2; i++)
			GameState.players[i].pendingStep = GameState.players[i].wantsRestart = false;
		GameMain.clearKeys();
		int back = returnScreen;
		GameMain.setState(6);
		setScreen(back >= 0 && back != 40 && back != 4 && back != 5 ? back : playScreen());
	}

	/** An in-play panel closed: a finished drill moves on to the next one. */
	private static void closePanel()
	{
		if (currentScreen == 10)
		{
			// the next drill starts afresh: the striker with the ball, the defence as the drill wants it
			if (nextIndex >= 0)
			{
				nextDrill();
				GameState.challengeStart();
			}
			actionCounts[0] = 0;
		}
		setScreen(playScreen());
	}

	private static int drill()
	{
		return (nextIndex < 0 ? DRILLS.length / 2 : nextIndex) - 1;
	}

	/** Makes the drill nextIndex the current one; the last drill leaves nextIndex at -1. */
	private static void nextDrill()
	{
		drillKind = DRILLS[nextIndex * 2];
		drillOption = DRILLS[nextIndex * 2 + 1];
		nextIndex++;
		if (nextIndex * 2 == DRILLS.length)
			nextIndex = -1;
		actionCounts[0] = 0;
	}

	/** Goals of a team: column 6 of its statistics, 15 (penalties scored) in the shoot-out game. */
	private static int goals(int team)
	{
		return Ball.teamStats[team][GameState.mode == 99 ? 15 : 6];
	}

	/** More goals, or level on goals and more penalties in the shoot-out. */
	private static boolean beats(int team, int other)
	{
		if (goals(team) != goals(other))
			return goals(team) > goals(other);
		return Ball.teamStats[team][15] > Ball.teamStats[other][15];
	}

	private static int objectives()
	{
		boolean[] met = { GameState.firstBonusMet, GameState.secondBonusMet, GameState.thirdBonusMet,
				GameState.fourthBonusMet, GameState.fifthBonusMet };
		int n = 0;
		for (int i = 0; i < met.length; i++)
			if (met[i])
				n++;
		return n;
	}

	private static TextSource scoreLine()
	{
		messageArgs[0][0] = teamNames[0];
		messageArgs[0][1] = numberText(goals(0));
		messageArgs[0][2] = numberText(goals(1));
		messageArgs[0][3] = teamNames[1];
		return loadText(null, T_SCORE, 0);
	}

	/** Text id with its %0 replaced by a number. */
	private static TextSource numbered(int id, int n)
	{
		messageArgs[0][0] = numberText(n);
		return loadText(null, id, 0);
	}

	private static TextSource label(int action)
	{
		if (action == A_SOUND && !GameMain.isSoundReady())
			return text(T_SOUND_OFF);
		if (action == A_VIBRATION && !GameData.vibration)
			return text(T_VIBRA_OFF);
		if (action == A_SCREEN)
			return text(T_SCREEN + Config.orientation);
		if (action == A_PLAY)
			return numbered(gameMode == 4 ? T_PLAY_LEVEL : T_NEXT_MATCH, progress);
		return text(T_ACTION + action);
	}

	// --- the popup (state 11): a native confirmation, during which GameMain draws and updates nothing

	private static void openPopup()
	{
		Alert popup = new Alert(null, text(T_EXIT_PROMPT).toString(), null, null);
		popup.setTimeout(Alert.FOREVER);
		popupOk = new Command(text(softLeft == T_LABEL_NONE ? T_OK : softLeft).toString(), Command.OK, 1);
		popup.addCommand(popupOk);
		popup.addCommand(new Command(text(T_CANCEL).toString(), Command.BACK, 1));
		popup.setCommandListener(listener);
		Display.getDisplay(GameController.owner).setCurrent(popup, GameController.canvas);
	}

	public final void commandAction(Command c, Displayable d)
	{
		synchronized (GameController.lock)
		{
			Display.getDisplay(GameController.owner).setCurrent(GameController.canvas);
			if (c == popupOk)
			{
				GameData.save();
				GameController.post((short) 8, (short) 0, (short) 0, GameController.owner);
			}
			else
			{
				GameMain.setState(4);
				setScreen(2);
				// back on the Exit entry, the last
				cursor = entryCount - 1;
			}
		}
	}

	// --- text

	/** String id of the table, a view into ImageRenderer's cache; an empty text past the table's end. */
	private static TextSource text(int id)
	{
		if (id >= GameData.stringCount)
			return new TextSource(0, 1);
		return ImageRenderer.getText(id, null);
	}

	private static void copy(TextSource from, TextSource to)
	{
		to.setLength(0);
		to.append(from.toString());
	}

	/**
	 * String id + sub into text (a new one when null), with %0..%7 replaced by row 0 of the
	 * argument cells.
	 */
	public static TextSource loadText(TextSource text, int id, int sub)
	{
		TextSource src = text(id + sub);
		StringBuffer out = new StringBuffer(src.length() + 16);
		for (int i = 0; i < src.length(); i++)
		{
			char c = src.getChar(i);
			int cell = i + 1 < src.length() ? src.getChar(i + 1) - '0' : -1;
			if (c == '%' && cell >= 0 && cell < 8)
			{
				if (messageArgs[0][cell] != null)
					out.append(messageArgs[0][cell].toString());
				i++;
			}
			else
				out.append(c);
		}
		if (text == null)
			text = new TextSource(out.length(), 1);
		text.setLength(0);
		text.append(out.toString());
		return text;
	}

	/** String group + index into text; returns its length. */
	public static int loadString(TextSource text, int group, int index)
	{
		copy(text(group + index), text);
		return text.length();
	}

	/** The HUD's numbers in the shared scratch buffer. */
	public static TextSource formatText(TextSource text)
	{
		copy(text, scratchText);
		return scratchText;
	}

	/** Selects font (1 and 3 normal, 2 and 4 large), then draws like lcdui's drawString. */
	public static void drawText(DrawTarget g, int x, int y, int font, TextSource text, int start, int length, int style, int anchor)
	{
		ImageRenderer.setGraphics(g);
		drawTicker(x, y, font, text, start, length, style, anchor);
	}

	/** drawText onto the graphics GameMain.render last handed to ImageRenderer. */
	public static void drawTicker(int x, int y, int font, TextSource text, int start, int length, int style, int anchor)
	{
		drawRange(GameController.fontState().graphics, text, (font & 1) == 0 ? 2 : 0, start, length, x, y, anchor);
	}

	private static void drawString(DrawTarget g, TextSource text, int font, int x, int y, int anchor)
	{
		ImageRenderer.setGraphics(g);
		drawRange(g, text, font, 0, text.length(), x, y, anchor);
	}

	/** One line; VCENTER (2) is done here as ImageRenderer knows only TOP, BASELINE and BOTTOM. */
	private static void drawRange(DrawTarget g, TextSource text, int font, int start, int length, int x, int y, int anchor)
	{
		if (fonts[font] == null)
		{
			// before the fonts are loaded (the boot's first frames): the device font
			Graphics s = g.surface;
			s.setFont(Font.getDefaultFont());
			s.setColor(font == 1 ? 0xffff00 : 0xffffff);
			String str = text.toString().substring(start, start + length);
			if ((anchor & 2) != 0)
				anchor = anchor & ~2 | Graphics.TOP;
			if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
				anchor |= Graphics.TOP;
			if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0)
				anchor |= Graphics.LEFT;
			s.drawString(str, x, y, anchor);
			return;
		}
		ImageRenderer.restoreState(fonts[font]);
		if ((anchor & 2) != 0)
			y -= ImageRenderer.getTextHeight() >> 1;
		ImageRenderer.drawGlyphs(text, start, length, x, y, anchor);
	}

	/** Lays text out in a w x h box: layout[0] lines, [1] first line shown, [2] lines per box, [7] 1 when all show. */
	public static void layoutText(int[] layout, int font, int x, int y, int w, int h, TextSource text, int choice, boolean highlight, int scale, int half)
	{
		layout[7] = 1;
		if (fonts[0] == null)
			return;
		ImageRenderer.restoreState(fonts[0]);
		short[] lines = ImageRenderer.wrapTextDefault(text, w);
		layout[0] = lines[0];
		layout[1] = 1;
		layout[2] = h / ImageRenderer.getTextHeight();
		layout[7] = layout[0] <= layout[2] ? 1 : 0;
		layout[8] = font;
	}

	/** The popup message on one centred line. */
	public static void drawCenteredText(DrawTarget g, int unused, int x, int y, int choice, TextSource text, int flag, int anchor)
	{
		drawText(g, x, y, 1, text, 0, text.length(), flag, anchor);
	}

	/** The popup message wrapped into the box (layout from layoutText). */
	public static void drawWrappedText(DrawTarget g, int x, int y, int w, int h, TextSource text, int choice, int flag, int[] layout, int font, int color)
	{
		layout[7] = 1;
		if (fonts[0] == null)
		{
			drawText(g, x + 4, y, 1, text, 0, text.length(), flag, Graphics.LEFT | Graphics.TOP);
			return;
		}
		ImageRenderer.setGraphics(g);
		ImageRenderer.restoreState(fonts[0]);
		short[] lines = ImageRenderer.wrapTextDefault(text, w - 8);
		// a popup sliding in is narrower than a glyph for a few frames: nothing fits, and its
		// first line comes out empty
		if (lines[2] == lines[1])
			return;
		int count = Math.min(lines[0], h / ImageRenderer.getTextHeight());
		ImageRenderer.drawWrappedLines(text, lines, 1, count, x + 4, y, Graphics.LEFT | Graphics.TOP);
	}

	public static TextSource playerName(int player, boolean ownTeam)
	{
		messageArgs[0][0] = numberText(player + 1);
		return loadText(null, T_PLAYER, 0);
	}

	public static TextSource playerName(int[] player)
	{
		return playerName(player[9], true);
	}

	public static TextSource numberText(int n)
	{
		return new TextSource(String.valueOf(n));
	}

	public static TextSource toHolder(int team)
	{
		return toHolder(teamNames[team & 1]);
	}

	public static TextSource toHolder(TextSource text)
	{
		TextSource t = new TextSource(text.length(), 1);
		copy(text, t);
		return t;
	}

	public static boolean isCompactLayout()
	{
		return GameController.screenHeight < 320;
	}

	/** Competition matches get the competition's commentary. */
	public static boolean isSecondTier()
	{
		return Career.current != null;
	}

	public static void setCell(int row, int col, int value)
	{
		messageArgs[row][col] = numberText(value);
	}

	// --- HUD boxes

	public static void drawPanel(DrawTarget g, int x, int y, int w, int h)
	{
		fillPanel(g, x, y, w, h);
	}

	public static void fillPanel(DrawTarget g, int x, int y, int w, int h)
	{
		g.setColor(0x101830);
		g.fillRect(x, y, w, h);
		g.setColor(0xffffff);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** The message popup's background. */
	public static void fillBox(DrawTarget g, int x, int y, int w, int h)
	{
		g.setColor(0x101830);
		g.fillRect(x, y, w, h);
	}

	public static void outlineRect(int x, int y, int w, int h)
	{
		DrawTarget g = GameController.fontState().graphics;
		g.setColor(0xffffff);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** A title bar w wide: the icon's frame when there is one, else a plain bar. */
	public static void drawIcon(DrawTarget g, Sprite icon, int frame, int x, int y, int w)
	{
		if (icon != null)
		{
			icon.drawFrame(g, x, y, frame, 0, 20, 0);
			return;
		}
		g.setColor(0x204080);
		g.fillRect(x, y, w, 22);
	}

	public static void drawIconAlt(DrawTarget g, Sprite icon, int x, int y, int w, int h)
	{
		if (icon != null)
		{
			icon.drawFrame(g, x, y, 0, 0, 20, 0);
			return;
		}
		g.setColor(0xffffff);
		g.drawRect(x, y, w - 1, h - 1);
	}

	/** Shirt number of a formation slot. */
	public static int slotLabel(int slot, boolean active)
	{
		return slot + 1;
	}

	// --- landscape overlay

	public static void prepareView(int font, TextSource text, int length, int maxWidth, int maxHeight)
	{
		if (fonts[0] != null)
		{
			ImageRenderer.restoreState(fonts[0]);
			splitMask = ImageRenderer.wrapTextInto(text, length, null, maxWidth - 20, (short) '|');
		}
	}

	public static void drawSplit(DrawTarget g, short[] lines, int x, int y, int font, TextSource text, int first, int anchor)
	{
		if (fonts[0] == null)
			return;
		ImageRenderer.setGraphics(g);
		ImageRenderer.restoreState(fonts[0]);
		ImageRenderer.drawWrappedLines(text, lines, first, lines[0], x, y, anchor);
	}
}
