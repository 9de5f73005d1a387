/*
 * Runs the game as a numbered state machine: init builds lookup tables and game data and enters
 * state 0, update advances one tick, render draws the current state, and the key callbacks feed
 * bit masks in between. update first turns the raw key bits into action bits with mapKeys, then
 * steps the current gameState. setState sets up each state as it is entered: loading counters,
 * splash timing, or which menu screen to show. The loading states 0, 3 and 5 count menuStep up by
 * one per tick, doing one slice of loading each time, then switch to nextState. All fields are
 * static and are shared with RenderUtil, GameState and Config.
 */
package unnamed;

public final class GameMain implements GameListener, GameTicker {
	public static int frameRate = 24;
	/**
	 * Current state number, read by update, render and the key callbacks; in this class only
	 * setState writes it.
	 */
	public static int gameState;
	/**
	 * Loading progress, one step per tick. It starts at -2, so the bulk load runs on the second
	 * tick; with stepLimit 16, steps 0..15 do work and isFinished becomes true at 18.
	 */
	private static int menuStep;
	private static int stepLimit;
	/**
	 * State that setState enters once isFinished is true.
	 */
	private static int nextState;
	/**
	 * Loading mode passed to RenderUtil.loadStep: 2 for state 0, 1 for state 3 and 3 for state 5.
	 */
	private static int stepMode;
	public static int selection = -1;
	/**
	 * Cleared at the start of each loading tick, so only a request raised by that tick's loading
	 * calls sends menuStep back to -1 and restarts the load.
	 */
	public static int stopRequest;
	public static boolean menuLoaded = false;
	public static boolean introDone;
	private static int tickCounter = -1;
	public static boolean pendingReset = false;
	public static GameScreen platform;
	/**
	 * Key bits pressed since the last update; update clears this together with keysReleased after
	 * mapping them.
	 */
	private static int keysPressed;
	private static int keysReleased;
	public static int keyState;
	/**
	 * Action bits for the current tick, built by mapKeys; setState clears it so a new state does
	 * not act on the previous state's input.
	 */
	public static int actionMask;
	/**
	 * Code held until the next update, which sends it to InputRecorder only while the recorder is
	 * active.
	 */
	private static int pendingCode;
	public static MoreGames moreGames;
	private static volatile int lockCounter = 0;
	public static boolean exitRequested = false;
	public static Image logoImage;
	private static Image logoBadge;
	private static Image eaLogo;
	private static Image splashLogo;
	private static int logoStep;
	private static int logoTime;
	private static SoundManager soundManager;
	private static final String soundExtensions[] = { ".wav", ".mid" };
	/**
	 * One flag per sound index 0..2; playSound plays a sound only while its flag is set.
	 */
	private static boolean soundLoaded[] = new boolean[3];
	private static boolean debugKeys;
	private static int framesThisSecond;
	private static long fpsTimestamp;
	private static boolean fpsEnabled = true;

	/**
	 * Tries "/snd<index>.wav" and then "/snd<index>.mid", marking the index loaded on the first
	 * hit. If neither resource is found, it returns DataReader's data and leaves the flag
	 * unchanged. An index outside 0..2 throws once a resource is found.
	 */
	public final byte[] loadSound(int index) {
		byte data[] = null;
		for (int i = 0; i < 2; i++) {
			data = ResourceLoader.loadBytes("/snd" + index + soundExtensions[i]);
			if (data != null) {
				soundLoaded[index] = true;
				return data;
			}
		}

		return DataReader.loadSoundData(index);
	}

	/**
	 * Keeps the screen in the static platform field and registers this object as the sound
	 * manager's source before any sound is loaded.
	 */
	public GameMain(GameScreen gameScreen) {
		platform = gameScreen;
		soundManager = SoundManager.getInstance();
		soundManager.setSource(this);
	}

	/**
	 * The lookup tables are built before GameState, GameData and Career are set up. setState(0)
	 * then starts the boot loading, and resetSounds loads all three sounds.
	 */
	public final void init() {
		new StartupHook(0).enabled = true;
		new StartupLatch(0).enabled = true;
		try {
			DataReader reader = new DataReader(0);
			// Each int takes 4 bytes and each pair takes two ints: for example, 40 bytes give 10
			// values and 5 pairs. If reading fails, the exception is swallowed and values may stay
			// unset.
			int count = reader.length() >> 2;
			ResourceLoader.pairCount = count >> 1;
			ResourceLoader.values = new int[count];
			for (int i = 0; i < count; i++)
				ResourceLoader.values[i] = reader.readInt();
		} catch (Exception ex) {
		}
		// full sine wave (16.16 fixed point) mirrored from the stored quarter wave
		byte sintab[] = ResourceLoader.loadBytes("/sintab.bin");
		// If sintab.bin is missing, the table stays all zeros.
		int sineTable[] = new int[256];
		if (sintab != null) {
			int idx = 0;
			for (int section = 0; section < 2; section++) {
				int step = 2;
				// Each entry is a little-endian 16-bit value taken 2 bytes apart. At quad 64 the
				// entry is 65536 and the step turns negative, so quad 65 reads bytes 126..127
				// again, the same bytes as quad 63, and the rise is mirrored. Section 1 repeats
				// this negated for entries 128..255.
				for (int quad = 0, sinIdx = 0; quad < 128; quad++, sinIdx += step) {
					if (quad == 64) {
						sineTable[idx] = 65536;
						step = -step;
					} else
						sineTable[idx] = (sintab[sinIdx] & 255) | ((sintab[sinIdx + 1] & 255) << 8);
					if (section == 1)
						sineTable[idx] = -sineTable[idx];
					idx++;
				}
			}

		}
		MathUtil.sinTable = sineTable;
		// arctangent table: start value and delta per row, bit mask selects where the delta is added
		byte atab[] = ResourceLoader.loadBytes("/atan.bin");
		byte arctan[] = new byte[520];
		// The last 8 bytes of atan.bin go to the table's tail at 512..519, after the 8 rows of 64.
		System.arraycopy(atab, 24, arctan, 512, 8);
		// Each (start, delta) pair builds one row, and every row reads the same mask bytes 16..23.
		// For example, start 0 and delta 1 with all mask bits set give 0, 1, 2 … 63.
		for (int i = 0, row = 0; i < 16; i += 2) {
			byte start = atab[i];
			byte delta = atab[i + 1];
			int value = start;
			int maskByte = 16;
			int mask = 128;
			// The mask walks 8 bits per byte, so 64 entries consume exactly bytes 16..23 and
			// maskByte ends at 24 without touching the tail bytes.
			for (int k = 0; k < 64; k++) {
				arctan[k + row] = (byte) value;
				if ((atab[maskByte] & mask) != 0)
					value += delta;
				mask >>= 1;
				if (mask == 0) {
					mask = 128;
					maskByte++;
				}
			}

			row += 64;
		}

		MathUtil.atanTable = arctan;
		MathUtil.points = new int[4][2];
		MathUtil.values = new int[9];
		// The seed is fixed, then advanced 0..255 times according to the low byte of the clock, so
		// each start uses a different sequence.
		MathUtil.seed = -739132197L;
		for (int i = ((int) GameScreen.getTime() & 0xff); i > 0; i--)
			MathUtil.nextRandom();

		GameState.init();
		GameData.init();
		GameData.load();
		Career.init();
		Stats.table = new int[2][13];
		RenderUtil.init();
		setState(0);
		resetSounds();
	}

	/**
	 * The timestamp is ignored.
	 */
	public final void setPendingCode(int code, long timestamp) {
		pendingCode = code;
	}

	public final void keyReleased(int keyCode, long timestamp) {
		if (gameState == 3 || gameState == 5)
			return;
		// A release is remembered in keysReleased until the next update, so a press and release
		// inside one tick still reaches mapKeys in state 6.
		keysReleased |= keyCode;
		keyState &= ~keyCode;
	}

	public final void keyPressed(int keyCode, long timestamp) {
		System.out.println("keycode>>>> " + keyCode);
		if (gameState == 3 || gameState == 5)
			return;
		keysPressed |= keyCode;
		keyState |= keyCode;
		// While both 0x20 and 0x1000 are pressed, 0x20 is dropped. mapKeys then yields action 0x10
		// from 0x1000 and not the 0x40 that 0x20 would add.
		if ((keysPressed & 0x20) != 0 && (keysPressed & 0x1000) != 0) {
			keysPressed &= ~0x20;
			keyState &= ~0x20;
		}
		// Presses also go straight to GameState, or to the more-games screen in state 8.
		if (gameState != 8)
			GameState.handleKey(keyCode);
		else
			moreGames.handleKey(keyCode);
	}

	/**
	 * States 11 and 12, and any number not listed, draw nothing.
	 */
	public final void render(DrawTarget graphics) {
		ImageRenderer.setGraphics(graphics);
		switch (gameState) {
		case 0:
		case 3:
			RenderUtil.drawLoading(graphics, menuStep, stepLimit);
			return;

		case 2:
			drawSplash(graphics);
			return;

		// Once menuLoaded is set, the menu is drawn over the loading progress with overlayMode 1.
		case 5:
			RenderUtil.drawLoading(graphics, menuStep, stepLimit);
			if (menuLoaded) {
				System.out.println("m_gameMenuLoaded>>>>>>>>>" + menuLoaded);
				RenderUtil.overlayMode = 1;
				RenderUtil.draw(graphics);
			}
			return;

		case 1:
		case 4:
			RenderUtil.draw(graphics);
			return;

		case 6:
			// Any exception from the scene renderer is swallowed, so a failed frame does not
			// escape render.
			try {
				Config.renderScene(graphics);
			} catch (Exception ex) {
			}
			return;

		case 10:
		case 7:
			// States 7 and 10 draw the match scene under the menu only while overlayMode is above
			// 0.
			if (RenderUtil.overlayMode > 0)
				try {
					Config.renderScene(graphics);
				} catch (Exception e) {
				}

			RenderUtil.draw(graphics);
			return;

		case 8:
			if (moreGames.isActive())
				moreGames.draw(graphics);
			return;

		case 11:
			return;

		case 12:
			return;
		}
	}

	public static void setState(int state) {
		// prevState lets state 7 tell whether it was entered from play (state 6).
		int prevState = gameState;
		actionMask = 0;
		gameState = state;
		switch (state) {
		case 0:
			// Boot loading: 16 steps in mode 2, then state 1.
			menuStep = -2;
			stepMode = 2;
			stepLimit = 16;
			nextState = 1;
			return;

		case 2:
			// -1 makes the first update in state 2 load logo 0 at once, without waiting 3000 ms.
			logoStep = -1;
			RenderUtil.setSoftKeys(10, 10);
			return;

		case 3:
			// Front-end loading: orientation reset, sounds stopped, 16 steps in mode 1, then state
			// 4.
			Sprite.orientation = 0;
			RenderUtil.clear();
			menuStep = -2;
			stepMode = 1;
			stepLimit = 16;
			nextState = 4;
			soundManager.stopAll();
			return;

		case 5:
			// Match loading, followed by state 7 when RenderUtil.skipMatch is set and otherwise by
			// state 6.
			Sprite.orientation = Config.orientation;
			menuStep = -2;
			stepMode = 3;
			stepLimit = 16;
			stopRequest = 0;
			if (RenderUtil.skipMatch)
				nextState = 7;
			else
				nextState = 6;
			menuLoaded = false;
			introDone = false;
			soundManager.stopAll();
			return;

		case 4:
			// The splash images are dropped before the main menu starts; the main screen is shown
			// only if no game has started.
			logoImage = null;
			logoBadge = null;
			eaLogo = null;
			splashLogo = null;
			RenderUtil.selectedIndex = -1;
			GameState.restart(0);
			RenderUtil.start();
			if (!RenderUtil.gameStarted)
				RenderUtil.showMain();
			return;

		case 6:
			RenderUtil.gameStarted = true;
			return;

		case 7:
			// Coming from play clears the return screen and stops any running action timer for
			// both players.
			if (prevState == 6) {
				RenderUtil.returnScreen = -1;
				for (int i = 0; i < 2; i++)
					if (GameState.players[i].actionTimer.isActive())
						GameState.players[i].actionTimer.stop();

			}
			if (GameState.mode == 99 || GameState.mode == 2) {
				if (GameState.mode == 99) {
					// Config.orientation 1 or 2 picks the second screen of each pair, always the
					// even number plus one.
					if (Config.orientation == 1 || Config.orientation == 2)
						RenderUtil.setScreen(7);
					else
						RenderUtil.setScreen(6);
					return;
				}
				// With no next index in mode 2, the game is marked for exit and RenderUtil quits.
				if (RenderUtil.nextIndex == -1) {
					exitRequested = true;
					RenderUtil.quit();
					return;
				}
				if (GameState.mode == 2) {
					if (Config.orientation == 1 || Config.orientation == 2)
						RenderUtil.setScreen(16);
					else
						RenderUtil.setScreen(15);
				} else if (RenderUtil.progress == 0) {
					if (Config.orientation == 1 || Config.orientation == 2)
						RenderUtil.setScreen(7);
					else
						RenderUtil.setScreen(6);
				} else if (Config.orientation == 1 || Config.orientation == 2)
					RenderUtil.setScreen(14);
				else
					RenderUtil.setScreen(13);
				return;
			}
			if (GameState.mode == 99 || GameState.mode == 5 || GameState.mode == 1 && RenderUtil.matchType == 2) {
				if (prevState == 6) {
					RenderUtil.returnScreen = RenderUtil.currentScreen;
				}
				if (GameState.mode == 5) {
					// Once mode 5 is done, break leaves setState without choosing a screen.
					if (GameState.modeDone)
						break;
					if (Config.orientation == 1 || Config.orientation == 2)
						RenderUtil.setScreen(7);
					else
						RenderUtil.setScreen(6);
					return;
				}
				if (RenderUtil.progress == 0) {
					if (Config.orientation == 1 || Config.orientation == 2)
						RenderUtil.setScreen(7);
					else
						RenderUtil.setScreen(6);
				} else if (RenderUtil.matchType == 2 && GameState.phase == 1 && GameState.subPhase == 4) {
					if (Config.orientation == 1 || Config.orientation == 2)
						RenderUtil.setScreen(7);
					else
						RenderUtil.setScreen(6);
				} else if (Config.orientation == 1 || Config.orientation == 2)
					RenderUtil.setScreen(14);
				else
					RenderUtil.setScreen(13);
				return;
			}
			if (RenderUtil.gameMode == 4) {
				if (prevState == 6) {
					// Screens 4 and 5 are not stored as the return screen; 40 is used for them.
					if (RenderUtil.currentScreen != 4 && RenderUtil.currentScreen != 5)
						RenderUtil.returnScreen = RenderUtil.currentScreen;
					else
						RenderUtil.returnScreen = 40;
				}
				if (Config.orientation == 1 || Config.orientation == 2)
					RenderUtil.setScreen(5);
				else
					RenderUtil.setScreen(4);
				return;
			}
			if (prevState == 6)
				RenderUtil.returnScreen = RenderUtil.currentScreen;
			// The checks below run in order and the first match picks the screen pair: phases 4 or
			// 15, then an ended match or period 4, then a career, then the match start, then the
			// in-play phases.
			if (GameState.phase == 4 || GameState.phase == 15) {
				if (Config.orientation == 1 || Config.orientation == 2)
					RenderUtil.setScreen(7);
				else
					RenderUtil.setScreen(6);
				return;
			}
			if (GameState.hasEnded() || GameState.period == 4) {
				if (Config.orientation == 1 || Config.orientation == 2)
					RenderUtil.setScreen(5);
				else
					RenderUtil.setScreen(4);
				return;
			}
			if (Career.current != null) {
				if (RenderUtil.progress == 0) {
					if (Config.orientation == 1 || Config.orientation == 2)
						RenderUtil.setScreen(7);
					else
						RenderUtil.setScreen(6);
				} else if (Config.orientation == 1 || Config.orientation == 2)
					RenderUtil.setScreen(14);
				else
					RenderUtil.setScreen(13);
				return;
			}
			// The match time is the period's start offset plus the minute; for example,
			// periodStart[period] of 0 with minute 0 gives 0.
			int hs = GameState.periodStart[GameState.period] + GameState.minute;
			if (GameState.phase == 1 && hs == 0) {
				if (Config.orientation == 1 || Config.orientation == 2)
					RenderUtil.setScreen(7);
				else
					RenderUtil.setScreen(6);
				return;
			}
			// Screens 2 and 3 are used only when progress is nonzero and the phase is not one of
			// those listed (phase 1 with subPhase 3 or 4 is also excluded); otherwise screens 4
			// and 5 are used.
			if (GameState.phase != 3 && GameState.phase != 5 && GameState.phase != 6 && GameState.phase != 10
					&& GameState.phase != 11 && GameState.phase != 14 && GameState.phase != 17
					&& (GameState.phase != 1 || GameState.subPhase != 3 && GameState.subPhase != 4) && RenderUtil.progress != 0) {
				if (Config.orientation == 1 || Config.orientation == 2)
					RenderUtil.setScreen(3);
				else
					RenderUtil.setScreen(2);
				return;
			}
			if (Config.orientation == 1 || Config.orientation == 2)
				RenderUtil.setScreen(5);
			else
				RenderUtil.setScreen(4);
			return;

		case 8:
			// moreGames must have been created by initMenu before this state is entered.
			soundManager.stopAll();
			RenderUtil.setSoftKeys(10, 10);
			ImageRenderer.setMode(5);
			moreGames.open("mnu");
			return;

		case 10:
			RenderUtil.returnScreen = 40;
			RenderUtil.setScreen(28);
			return;

		case 11:
			// Types 1, 2 and 3 end with soft-key label 21 on the left; type 2 sets 28 first and
			// falls through, and any other type leaves the labels as they are.
			switch (RenderUtil.popupType) {
			case 2:
				RenderUtil.setSoftKeys(28, 10);
				// fall through

			case 1:
				RenderUtil.setSoftKeys(21, 10);
				break;

			case 3:
				break;

			default:
				return;
			}
			RenderUtil.setSoftKeys(21, 10);
			return;

		case 12:
			return;
		}
	}

	/**
	 * Each tick runs in this order: recorder filtering, action mapping, clearing the one-tick
	 * masks, the state's own step, then frame counting.
	 */
	public final void update(long time) {
		tickCounter--;
		// While recording, keyState is filtered, bit 0x1000 is stripped, and keyState replaces the
		// accumulated presses.
		if (InputRecorder.isActive()) {
			keyState = InputRecorder.filter(keyState);
			if (pendingCode != 0) {
				InputRecorder.send(pendingCode);
				pendingCode = 0;
			}
			if ((keyState & 0x1000) != 0)
				keyState &= ~0x1000;
			keysPressed = keyState;
		}
		if (gameState != 6)
			actionMask = mapKeys(keysPressed);
		else if (RenderUtil.currentScreen == 35 || RenderUtil.currentScreen == 27 || RenderUtil.currentScreen == 34)
			actionMask = mapKeys(keysPressed);
		else {
			// In play, held keys count together with keys pressed and released within the tick.
			// Such a key has already left keyState but is in both keysPressed and keysReleased, so
			// it still fires for exactly one tick.
			actionMask = mapKeys(keyState | keysPressed & keysReleased);
			// For the first three ticks after GameState locks input, the 0x10 action is removed and
			// its raw bits are cleared so it cannot fire right away.
			if (GameState.inputLocked && GameState.lockedTicks < 3) {
				if ((actionMask & 0x10) != 0) {
					actionMask &= ~0x10;
					keyState &= ~0x10;
					keyState &= ~0x1000;
				}
				GameState.lockedTicks++;
			}
		}
		// Cleared here so that each press counts for a single tick.
		keysReleased = keysPressed = 0;
		switch (gameState) {
		case 0:
		case 3:
		case 5:
			menuStep++;
			stopRequest = 0;
			// Step 0 does the bulk load; a stop request raised during it sets menuStep to -1, and
			// the next tick repeats step 0.
			if (menuStep == 0) {
				switch (gameState) {
				case 0:
				case 3:
				case 5:
					moreGames = null;
					RenderUtil.load();
					Config.loadAnimation();
					GameState.load();
					break;
				}

				if (stopRequest != 0)
					menuStep = -1;
			}
			// With stepLimit 16 this happens at menuStep 18, two idle ticks after the last slice.
			if (isFinished()) {
				selection = -1;
				setState(nextState);
			} else {
				if (menuStep >= 0 && menuStep < stepLimit)
					switch (gameState) {
					case 5:
						// State 5 spreads the load over 16 steps: steps 0..5 for the menu (the
						// screen is set and menuLoaded raised at step 5), 6..12 for Config's stage
						// assets as 0..6, and 13..15 for GameState as 0..2.
						if (menuStep < 6) {
							RenderUtil.loadStep(stepMode, menuStep, selection);
							if (menuStep == 5) {

								if (Config.orientation == 0) {
									RenderUtil.setScreen(17);
								} else
									RenderUtil.setScreen(20);
								menuLoaded = true;
							}
						} else if (menuStep < 13)
							Config.loadStageAssets(menuStep - 6);
						else if (menuStep < 16)
							GameState.loadStep(menuStep - 13);
						// Lets other threads run between the heavy loading slices.
						Thread.yield();
						break;

					case 0:
					case 3:
						RenderUtil.loadStep(stepMode, menuStep, selection);
						break;
					}
			}
			if (stopRequest != 0 && menuStep > 0)
				menuStep = -1;
			break;

		case 1:
		case 4:
		case 7:
		case 10:
			// Forcing overlayMode 1 makes render draw the match scene under the state 7 or 10
			// menu.
			if (gameState == 7 || gameState == 10)
				RenderUtil.overlayMode = 1;
			// tickCounter starts at -1 and only counts down, so this fires only if it wraps round
			// to 0 inside state 4.
			if (gameState == 4 && tickCounter == 0)
				GameState.restart(0);
			RenderUtil.handleInput(actionMask);
			// keyState is cleared as well, so a held key acts again only after a new press.
			clearKeys();
			break;

		case 2:
			int state = -1;
			// Each logo stays for 3000 ms. Steps 0..2 load logo0..logo2; step 1 adds a badge and
			// step 2 adds two splash images. Step 3 keeps logo 2 and shows the extras, and step 4
			// enters state 3.
			if ((int) GameScreen.getTime() - logoTime > 3000 || logoStep < 0) {
				logoStep++;
				if (logoStep < 3)
					logoImage = null;
				if (logoStep >= 4)
					state = 3;
				else {
					if (logoStep < 3)
						logoImage = ResourceLoader.loadImage("/logo" + logoStep + ".png");
					if (logoStep == 1)
						logoBadge = ResourceLoader.loadImage("/logo" + logoStep + "b.png");
					else if (logoStep == 2) {
						eaLogo = ResourceLoader.loadImage("/ea_logo_splash.png");
						splashLogo = ResourceLoader.loadImage("/fifa13_splash_logo.png");
					}
				}
				logoTime = (int) GameScreen.getTime();
			}
			if (state >= 0)
				setState(3);
			break;

		case 6:
			if (RenderUtil.currentScreen == 35 || RenderUtil.currentScreen == 27 || RenderUtil.currentScreen == 10
					|| RenderUtil.currentScreen == 12 || RenderUtil.currentScreen == 11)
				RenderUtil.handleInput(actionMask);
			// A pendingStep flag on either player opens the pause menu (state 7) instead of
			// simulating this tick.
			if (GameState.players[0].pendingStep || GameState.players[1].pendingStep)
				setState(7);
			else if (GameState.players[0].wantsRestart || GameState.players[1].wantsRestart) {
				// Status 2 leads to state 10; the restart flags are cleared in both cases so the
				// request is handled once.
				if (Career.getStatus(GameState.resultCode) == 2)
					setState(10);
				GameState.players[0].wantsRestart = false;
				GameState.players[1].wantsRestart = false;
			} else {
				GameState.update();
				Config.update();
			}
			break;

		case 8:
			// When the more-games screen closes, control returns to state 4 on screen 2 with image
			// mode 2.
			if (moreGames.isActive())
				moreGames.update();
			else {
				ImageRenderer.setMode(2);
				setState(4);
				RenderUtil.setScreen(2);
			}
			break;
		}
		if (fpsEnabled) {
			// framesThisSecond counts updates in the current one-second window and is reset at the
			// start of each new window.
			if (System.currentTimeMillis() - fpsTimestamp >= 1000L) {
				framesThisSecond = 0;
				fpsTimestamp = System.currentTimeMillis();
			}
			framesThisSecond++;
		}
	}

	/**
	 * Must run before setState(8), which opens the more-games screen.
	 */
	public static void initMenu() {
		moreGames = new MoreGames();
		Object items[] = RenderUtil.getMoreGamesItems();
		moreGames.setItems(items);
		byte rawData[] = ResourceLoader.loadBytes("/moregames");
		moreGames.setData(rawData);
	}

	public final void pause() {
		soundManager.stopAll();
		// A match's graphics stay while it is loaded or on: play resumes from the pause menu
		// without loading them again.
		if (gameState != 5 && gameState != 6 && gameState != 7 && gameState != 10)
			Config.releaseResources();
		soundManager.stopAll();
		// Unloading clears every soundLoaded flag, so playSound is silent until resume calls
		// resetSounds.
		for (int i = 0; i < 3; i++) {
			soundManager.unload(i);
			soundLoaded[i] = false;
		}

		RenderUtil.returnScreen = -1;
		if (gameState == 6) {
			// In these phases, or in mode 5 once done, no pause menu comes up and returnScreen
			// stays -1.
			if (GameState.phase == 7 || GameState.phase == 16 || GameState.phase == 19 || GameState.phase == 13
					|| GameState.mode == 5 && GameState.modeDone)
				return;
			// Outside game mode 4, both players get pendingStep, the same flag that makes a state
			// 6 update open the pause menu.
			if (RenderUtil.gameMode != 4) {
				RenderUtil.actionCounts[1] = 0;
				GameState.players[1].pendingStep = true;
				GameState.players[0].pendingStep = true;
			}
			if (RenderUtil.gameMode == 4 && (RenderUtil.currentScreen == 4 || RenderUtil.currentScreen == 5))
				RenderUtil.returnScreen = 40;
			else
				RenderUtil.returnScreen = RenderUtil.currentScreen;
			// The pause menu comes up at once: while the game is hidden or the phone turned no tick
			// runs that would bring it.
			if (RenderUtil.gameMode != 4)
				setState(7);
		} else if (gameState == 5)
			System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
	}

	public final void resume() {
		// Keys and the Config rewind/advance requests are cleared so that no input from before the
		// pause acts on resume; in play, GameState is marked interrupted.
		RenderUtil.overlayMode = 3;
		clearKeys();
		keysReleased = 0;
		pendingReset = true;
		resetSounds();
		Config.rewindRequested = false;
		Config.advanceRequested = false;
		if (gameState == 6)
			GameState.interrupted = true;
	}

	/**
	 * Loads sound indexes 0..2 and marks each one loaded.
	 */
	public static void resetSounds() {
		for (int i = 0; i < 3; i++) {
			soundManager.load(i);
			soundLoaded[i] = true;
		}

	}

	/**
	 * With stepLimit 16, this is false up to menuStep 17 and true from 18.
	 */
	public static boolean isFinished() {
		return menuStep >= stepLimit + 2;
	}

	// translates raw key bits into game action bits
	private static int mapKeys(int keys) {
		// Two key bits can map to one action: 1 and 512 both give 4, and 0x10 and 0x1000 both give
		// 0x10. In state 6 four more keys map to combined bits; for example, 0x100 gives 5, which
		// is 4 and 1 together.
		int retVal = 0;
		if ((keys & 1) != 0)
			retVal = 4;
		if ((keys & 2) != 0)
			retVal |= 8;
		if ((keys & 4) != 0)
			retVal |= 1;
		if ((keys & 8) != 0)
			retVal |= 2;
		if ((keys & 0x10) != 0)
			retVal |= 0x10;
		if ((keys & 0x20) != 0)
			retVal |= 0x40;
		if ((keys & 0x40) != 0)
			retVal |= 0x20;
		if ((keys & 0x80) != 0)
			retVal |= 0x80;
		if ((keys & 0x20000) != 0)
			retVal |= 0x100;
		if ((keys & 0x40000) != 0)
			retVal |= 0x8000;
		if ((keys & 512) != 0)
			retVal |= 4;
		if ((keys & 0x8000) != 0)
			retVal |= 8;
		if ((keys & 2048) != 0)
			retVal |= 1;
		if ((keys & 0x2000) != 0)
			retVal |= 2;
		if ((keys & 0x1000) != 0)
			retVal |= 0x10;
		if ((keys & 0x80000) != 0)
			retVal |= 0x200;
		if ((keys & 0x800000) != 0)
			retVal |= 0x400;
		if (gameState == 6) {
			if ((keys & 0x100) != 0)
				retVal |= 5;
			if ((keys & 0x400) != 0)
				retVal |= 6;
			if ((keys & 0x4000) != 0)
				retVal |= 9;
			if ((keys & 0x10000) != 0)
				retVal |= 0xa;
		}
		return retVal;
	}

	/**
	 * Drops held keys and this tick's actions, for example after a menu has used them.
	 */
	public static void clearKeys() {
		keyState = 0;
		actionMask = 0;
	}

	/**
	 * Draws on a fixed 240 by 320 area, with the logo centred at (120, 160).
	 */
	public static void drawSplash(DrawTarget g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, 240, 320);
		if (logoImage != null) {
			g.setClip(0, 0, 240, 320);
			int y = 160;
			if (logoStep == 1) {
				// For the second logo, the logo moves down by half of 20.5% of its height, the clip
				// shows only its top 79.5%, and the badge sits at its right where the clip ends.
				y = logoImage.getHeight() * 205 / 1000 / 2;
				int badgeY = 160 + logoImage.getHeight() / 2 - y;
				g.drawImage(logoBadge, 120 + logoImage.getWidth() / 2, badgeY, 36);
				y += 160;
				g.setClip(0, y - logoImage.getHeight() / 2, 240, logoImage.getHeight() * 795 / 1000);
			}
			g.drawImage(logoImage, 120, y, 3);
			// From step 3 on, the two splash images are added at the top and lower right.
			if (logoStep >= 3) {
				g.drawImage(splashLogo, 120, 9, 17);
				g.drawImage(eaLogo, 192, 278, 3);
			}
		}
	}

	public static void playSound(int sound, int flags) {
		// Plays only when the manager is ready and the index is loaded; sound must be 0..2.
		if (soundManager.isReady() && soundLoaded[sound]) {
			// Flag 2 means repeat without end (-1); flag 8 selects channel 1.
			if ((flags & 2) == 2)
				soundManager.setLoopCount(-1);
			else
				soundManager.setLoopCount(1);
			if ((flags & 8) == 8)
				soundManager.setChannel(1);
			else
				soundManager.setChannel(0);
			soundManager.play(sound);
		}
	}

	public static void stopSound() {
		soundManager.stopAll();
	}

	public static void setSoundMute(boolean mute) {
		soundManager.setMuted(mute);
	}

	public static boolean isSoundReady() {
		return soundManager.isReady();
	}

	public static boolean isSoundLoaded(int sound) {
		return soundLoaded[sound];
	}

	public static void setDebugKeys(boolean debug) {
		debugKeys = debug;
	}

	/**
	 * Passes the code to SoundManager.trace only while debug keys are on.
	 */
	public static void logKey(int code) {
		if (debugKeys)
			SoundManager.trace(code);
	}

}
