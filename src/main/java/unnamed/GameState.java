package unnamed;

/**
 * The match: its flow (mode, phase/subPhase, period, clock), the set pieces, goals and the
 * shoot-out. The human plays team 0 (GameState.players[0] is a SlotTracker), the computer
 * team 1.
 *
 * mode: 1 match, 2 match without commentary, 4 match with bonus objectives, 5 the 30-second
 * challenge, 99 penalty shoot-out. phase: 1 kick-off sequences (2 line-up, 4 kick-off, 5
 * challenge start, 8 goal), 2 play, 3 stoppage, 4 end of a period, 5 throw-in, 6 corner, 7
 * replay, 8 penalty (12 run-up, 13 aim, 14 kick), 9 free kick (25, 26 pass, 27 aim, 28 take),
 * 10 goal kick, 13 the end, 15 the final result. period: 0, 1 halves, 2, 3 extra time, 4
 * shoot-out.
 */
public final class GameState {

	public static int mode = 1;
	public static int phase;
	public static int subPhase;
	public static int period;
	public static int minute;
	public static int second;
	public static int addedMinutes;
	public static int[] periodStart = {0, 45, 90, 105, 120, 120, 120};
	public static int[] periodLength = {45, 45, 15, 15, 0, 0, 0};
	public static int elapsedMillis;
	public static int stateTimer;
	public static int stepCount;
	public static int frameCounter;
	public static int gameSpeed = 1;
	public static boolean speedLocked;
	public static PlayerBase[] players = {new PlayerBase(0), new PlayerBase(1)};
	public static int turnSide;
	public static int[] activePlayer;
	public static int[] featuredPlayer;
	public static int[] chosenPlayer;
	public static int[] pendingAction;
	public static int[] lastTarget;
	public static int[] targetPoint;
	public static int[] focusPoint = {Ball.CX, Ball.CY, 0};
	public static int[] targetPos;
	public static int[] aimVector = new int[3];
	public static int[] attackerAim = new int[3];
	public static int[] defenderAim = new int[3];
	public static int[] aimStepX = new int[8];
	public static int[] aimStepY = new int[8];
	public static int[] scrollPos = new int[2];
	public static int[] limits = new int[2];
	public static int aimRange;
	public static int controlMode;
	public static int passMarker;
	public static int passType;
	public static boolean autoKick;
	public static boolean kickRequested;
	public static int targetX;
	public static int targetY;
	public static int focusTeam;
	public static int focusPlayer;
	public static int selectedPlayer;
	public static int selectedSlot = -1;
	public static int selectedTeam;
	public static int restartFlag;
	public static int restartSide;
	public static int waitCount;
	public static int event;
	public static int eventArg;
	public static int eventDetail;
	public static int power;
	public static int pointerX;
	public static int pointerY;
	public static int goalCue;
	public static boolean handled;
	public static int busy;
	public static int limit = 32767;
	public static int teamIndex;
	public static int resultCode;
	public static boolean inputLocked;
	public static int lockedTicks;
	public static boolean inputEnabled = true;
	public static boolean interrupted;
	public static boolean modeDone;
	public static boolean inMatch;
	public static boolean overlayShown;
	public static int autoLevel;
	public static int challengeCount;
	public static boolean bonusActive;
	public static int bonusLevel;
	public static int bonusPoints;
	public static boolean firstBonusMet, secondBonusMet, thirdBonusMet, fourthBonusMet, fifthBonusMet;
	public static int shootoutKicks;
	public static boolean[][] shootoutResults = new boolean[2][5];
	public static boolean[] shootoutHighlights = new boolean[5];
	public static boolean indicatorOn;
	public static boolean indicatorSteady;
	public static int indicatorTeam;
	public static int indicatorTimer;

	// match clock in match milliseconds within the period; a half lasts 90 real seconds
	private static int matchMs;
	// team that kicked off the match; the other one starts the second half
	private static int firstKickOff;
	private static int nextKickOff;
	// the set piece announced in phase 3: its phase, team and spot
	private static int pendingKind;
	private static int pendingTeam;
	private static int pendingX, pendingY;
	// the penalty in flight: 0 not struck, 1 flying, 2 decided
	private static int penaltyState;
	private static boolean penaltyScored;
	private static int keeperGuess;
	private static int penaltyGoal;
	private static boolean replays = true;
	private static int bonusTimer;

	private static int seconds(int s) {
		return s * GameMain.frameRate;
	}

	// ---------------------------------------------------------------- GameMain's calls

	public static void init() {
		restart(0);
	}

	// leaving or reloading: no match runs
	public static void load() {
		inMatch = false;
		Trajectory.stop();
	}

	/**
	 * Match loading: 0 squads and state, 1 controllers and kick-off positions, 2 the first
	 * sequence of the mode.
	 */
	public static void loadStep(int step) {
		switch (step) {
		case 0:
			restart(0);
			Ball.setupTeams();
			periodStart = new int[] {0, 45, 90, 105, 120, 120, 120};
			periodLength = new int[] {45, 45, 15, 15, 0, 0, 0};
			firstKickOff = MathUtil.nextRandom() & 1;
			break;
		case 1:
			SlotTracker human = new SlotTracker(0);
			human.loadKeyMap(Config.orientation);
			human.isUserControlled = true;
			players[0] = human;
			players[1] = new PlayerBase(1);
			players[1].loadKeyMap(0);
			for (int s = 0; s < 8; s++) {
				aimStepX[s] = MathUtil.cos(s << 5) * 150 >> 16;
				aimStepY[s] = -(MathUtil.sin(s << 5) * 40 >> 16);
			}
			aimRange = Ball.POST_R - Ball.POST_L + 400;
			Ball.kickOffPositions(firstKickOff, true);
			break;
		case 2:
			inMatch = true;
			if (mode == 99)
				startShootout();
			else if (mode == 5 || mode == 2)
				challengeStart();
			else
				kickOff(firstKickOff);
			break;
		}
	}

	// back to no match at all
	public static void restart(int how) {
		phase = 0;
		subPhase = 0;
		period = 0;
		minute = second = addedMinutes = matchMs = 0;
		elapsedMillis = 0;
		modeDone = false;
		inMatch = false;
		challengeCount = 0;
		bonusActive = false;
		bonusLevel = 0;
		bonusPoints = 0;
		firstBonusMet = secondBonusMet = thirdBonusMet = fourthBonusMet = fifthBonusMet = false;
		shootoutKicks = 0;
		shootoutResults = new boolean[2][5];
		shootoutHighlights = new boolean[5];
		activePlayer = featuredPlayer = chosenPlayer = targetPoint = lastTarget = null;
		targetPos = attackerAim;
		kickRequested = autoKick = false;
		gameSpeed = 1;
		interrupted = false;
		selectedSlot = -1;
		for (int t = 0; t < 2; t++) {
			players[t].wantsRestart = false;
			players[t].pendingStep = false;
		}
	}

	/** One tick of the match. */
	public static void update() {
		if (!inMatch)
			return;
		frameCounter++;
		stateTimer++;
		if (interrupted)
			interrupted = false;
		if (lockedTicks >= 3)
			inputLocked = false;
		for (int t = 0; t < 2; t++) {
			PlayerBase c = players[t];
			if (c.isUserControlled)
				c.setInputMask(GameMain.actionMask);
			c.tick();
		}
		consumeRequests();
		for (int n = 0; n < gameSpeed; n++)
			step();
	}

	// a key press: the waits after a goal, at half time and at full time are cut short
	public static void handleKey(int rawKey) {
		if (inMatch && (phase == 4 || phase == 15 || phase == 1 && subPhase == 8) && stateTimer < seconds(10))
			stateTimer += GameMain.frameRate / 2;
	}

	public static boolean hasEnded() {
		return phase == 13 || phase == 15 || modeDone;
	}

	// ---------------------------------------------------------------- the tick

	private static void step() {
		Ball.movePlayers();
		Ball.moveBall();
		Ball.possession();
		switch (phase) {
		case 1:
			kickOffStep();
			break;
		case 2:
			playStep();
			break;
		case 3:
			if (stateTimer > seconds(1) + seconds(1) / 2)
				startSetPiece();
			break;
		case 4:
			if (stateTimer > seconds(4))
				nextPeriod();
			break;
		case 5:
		case 6:
		case 9:
		case 10:
			setPieceStep();
			break;
		case 7:
			if (stateTimer > seconds(5))
				endReplay();
			break;
		case 8:
			penaltyStep();
			break;
		case 15:
			if (stateTimer > seconds(5))
				setScreen(13, 0, -1, -1);
			break;
		}
		limits[0] = offsideLine(0);
		limits[1] = offsideLine(1);
		scrollPos[0] = Ball.ballState[0];
		scrollPos[1] = Ball.ballState[1];
		targetPos = turnSide == controlledTeam() ? attackerAim : defenderAim;
		aimVector = targetPos;
	}

	private static void kickOffStep() {
		switch (subPhase) {
		case 2:
			selectSlot();
			if (Ball.allInPlace())
				stepCount++;
			// the line-up shows for two seconds at least, five at most
			if (stepCount > 2 && stateTimer > seconds(2) || stateTimer > seconds(5)) {
				Ball.snapAll();
				setScreen(1, 4, -1, -1);
				int[] k = Ball.players[turnSide][10];
				Ball.take(k);
				Ball.setState(k, 24);
				if (period == 0 && minute == 0 && mode != 5)
					Config.prepareTurn(true, 0);
			}
			break;
		case 4:
			if (stateTimer > seconds(1) + seconds(1) / 2) {
				// the kick-off: a pass to the partner beside the kicker
				Ball.live = true;
				setScreen(2, 0, -1, -1);
				Ball.pass(Ball.players[turnSide][10], Ball.players[turnSide][9], false);
			}
			break;
		case 5:
			if (stateTimer > seconds(1)) {
				Ball.live = true;
				setScreen(2, 0, -1, -1);
			}
			break;
		case 8:
			if (stateTimer > seconds(4)) {
				if (mode == 5 || mode == 2)
					challengeStart();
				else if (replaysOn() && startReplay())
					setScreen(7, 0, -1, -1);
				else
					kickOff(nextKickOff);
			}
			break;
		}
	}

	private static void playStep() {
		inputEnabled = true;
		PlayerBase human = players[controlledTeam()];
		if (human.target == null || human.target[49] == 2)
			human.pickTargetPlayer(false);
		if (mode == 5 || mode == 2) {
			// the challenge runs against the clock; training has none
			if (mode == 5)
				elapsedMillis += 1000 / GameMain.frameRate;
			if (bonusTimer > 0 && --bonusTimer == 0)
				bonusActive = false;
			if (elapsedMillis >= 30000) {
				elapsedMillis = 30000;
				modeDone = true;
				inputEnabled = false;
				human.actionTimer.cancel();
				Ball.live = false;
				setScreen(13, 0, -1, -1);
			} else if (Ball.holder != null && Ball.holder[12] != controlledTeam() && stateTimer > seconds(1)) {
				// the defence won the ball: the attack starts again
				challengeStart();
			}
			return;
		}
		matchMs += 30000 / GameMain.frameRate;
		minute = matchMs / 60000;
		second = matchMs / 1000 % 60;
		if (addedMinutes == 0 && minute >= periodLength[period] - 1)
			addedMinutes = 1 + MathUtil.nextRandom() % 4;
		if (minute >= periodLength[period] + addedMinutes && Ball.holder != null)
			endPeriod();
	}

	// ---------------------------------------------------------------- requests of the controllers

	private static void consumeRequests() {
		for (int t = 0; t < 2; t++) {
			PlayerBase c = players[t];
			if (c.wantsBoost || c.wantsSpecial) {
				c.wantsBoost = c.wantsSpecial = false;
				skip();
			}
			if (c.idle) {
				c.idle = false;
				if (phase == 2 && (Ball.holder == null || Ball.holder[12] != t))
					c.pickTargetPlayer(false);
			}
			if (t == turnSide && activePlayer != null && activePlayer[28] == 12) {
				boolean take = c.completed || c.wantsPass;
				if (c.wantsPass)
					c.prepared = PlayerBase.PASS;
				if (phase == 9 && subPhase != 28 || phase == 6 && subPhase != 18)
					take = c.wantsPass;
				if (phase == 8)
					take = false;
				if (take)
					takeSetPiece(c, activePlayer);
			}
			if (c.wantsExit && t == turnSide && (phase == 8 && subPhase >= 13 && penaltyState == 0 || phase == 9 && subPhase == 28 && Ball.actionType == 3)) {
				// the other side's keeper committed, or the power bar ran out: the kick goes now
				takeSetPiece(c, activePlayer);
			}
			// the shoot key pressed with the ball: SlotTracker strikes a tap or a hold itself and
			// only confirms a double press, which shoots here
			if (c.confirmed)
				Ball.triggerAction(c.target, 1);
			c.wantsPass = c.wantsExit = c.completed = c.fault = c.ready = false;
			c.confirmed = c.synced = c.swapped = c.done = c.noReturn = c.turnBack = c.charging = false;
		}
		Controls.slot0Pressed = Controls.slot4Pressed = false;
	}

	// a cut-scene is skipped
	private static void skip() {
		if (phase == 1 && (subPhase == 2 || subPhase == 8) || phase == 3 || phase == 4 || phase == 7)
			stateTimer = seconds(10);
		else if (phase == 8 && subPhase == 12)
			setScreen(8, 13, -1, -1);
		else if (phase == 6 && subPhase == 16)
			setScreen(6, 17, -1, -1);
		else if (phase == 15)
			setScreen(13, 0, -1, -1);
	}

	// in the line-up, left and right step through the lines of the human's formation
	private static void selectSlot() {
		if (!Controls.slot0Pressed && !Controls.slot4Pressed)
			return;
		selectedTeam = controlledTeam();
		selectedSlot = selectedSlot < 0 ? 0 : (selectedSlot + (Controls.slot0Pressed ? 1 : 3)) % 4;
		Config.showSlotDetails(selectedTeam, selectedSlot);
	}

	// ---------------------------------------------------------------- kick-off, clock, periods

	private static void kickOff(int team) {
		Ball.live = false;
		Ball.kickOffPositions(team, false);
		turnSide = team;
		activePlayer = Ball.players[team][10];
		players[controlledTeam()].target = Ball.players[controlledTeam()][10];
		restartFlag = 0;
		restartSide = 2;
		Ball.goalScorer = null;
		setScreen(1, 2, -1, -1);
	}

	private static void endPeriod() {
		Ball.live = false;
		Ball.holdPositions();
		Ball.stopBall(Ball.ballState[0], Ball.ballState[1]);
		Config.prepareTurn(true, 1);
		setScreen(4, 0, -1, -1);
	}

	private static void nextPeriod() {
		int diff = Ball.teamStats[0][6] - Ball.teamStats[1][6];
		boolean cup = mode == 1 && RenderUtil.matchType == 2;
		if (period == 0 || period == 2 || period == 1 && diff == 0 && cup) {
			period++;
			matchMs = minute = second = addedMinutes = 0;
			kickOff(firstKickOff ^ (period & 1));
		} else if (period == 3 && diff == 0)
			startShootout();
		else
			fullTime();
	}

	private static void fullTime() {
		Ball.live = false;
		int me = controlledTeam();
		int mine = Ball.teamStats[me][6];
		int theirs = Ball.teamStats[me ^ 1][6];
		if (RenderUtil.gameMode == 4 || mode == 4) {
			// the bonus objectives of the challenge mode
			firstBonusMet = mine >= 1;
			secondBonusMet = mine > theirs;
			thirdBonusMet = theirs == 0;
			fourthBonusMet = mine >= 3;
			fifthBonusMet = mine - theirs >= 3;
			bonusPoints = 0;
			if (firstBonusMet)
				bonusPoints += 100;
			if (secondBonusMet)
				bonusPoints += 200;
			if (thirdBonusMet)
				bonusPoints += 200;
			if (fourthBonusMet)
				bonusPoints += 300;
			if (fifthBonusMet)
				bonusPoints += 500;
		}
		Config.prepareTurn(true, 3);
		setScreen(15, 0, -1, -1);
	}

	// ---------------------------------------------------------------- events from the pitch

	// p has just taken the ball
	static void gainedBall(int[] p) {
		int t = p[12];
		turnSide = t;
		activePlayer = p;
		teamIndex = t;
		PlayerBase c = players[t];
		// the human takes over a carrier, except the keeper, who plays it out himself
		if (c.isUserControlled && (p[9] != 0 || phase != 2))
			c.target = p;
		else if (players[t ^ 1].isUserControlled && phase == 2) {
			PlayerBase h = players[t ^ 1];
			if (h.target == null || Ball.dist(h.target, p) > 3000)
				h.pickTargetPlayer(false);
		}
	}

	// p has just kicked the ball; the human's control passes to the receiver
	static void kicked(int[] p) {
		activePlayer = p;
		PlayerBase c = players[p[12]];
		if (c.isUserControlled && Ball.receiver != null && phase == 2) {
			c.target = Ball.receiver;
			Ball.setPlayerState(c.target, 0, 0, 10);
		}
		if (c.isUserControlled && c.actionTimer.isActive())
			c.actionTimer.cancel();
	}

	static void goal(int attacker) {
		if (phase != 2)
			return;
		Ball.live = false;
		int[] b = Ball.ballState;
		b[3] = b[4] = b[5] = 0;
		Trajectory.stop();
		Ball.holdPositions();
		int[] scorer = Ball.lastTouch;
		boolean ownGoal = scorer == null || scorer[12] != attacker;
		Ball.teamStats[attacker][6]++;
		if (scorer == null)
			scorer = Ball.players[attacker][10];
		focusTeam = scorer[12];
		focusPlayer = scorer[9];
		Ball.goalScorer = ownGoal ? null : scorer;
		Ball.setState(scorer, 82);
		Ball.setAnim(scorer, Ball.ANIM_CELEBRATE);
		nextKickOff = attacker ^ 1;
		if (mode == 5) {
			// a quick goal after the last one is worth the bonus
			challengeCount += bonusActive ? bonusValue(bonusLevel + 1) : 1;
			bonusLevel = bonusActive ? bonusLevel + 1 : 0;
			bonusActive = true;
			bonusTimer = seconds(8);
		} else {
			recordEvent(32766);
			Config.prepareTurn(true, ownGoal ? 11 : 10);
		}
		setScreen(1, 8, -1, -1);
	}

	static void ballOut(int kind, int team, int x, int y) {
		if (phase != 2)
			return;
		Ball.live = false;
		if (mode == 5 || mode == 2) {
			challengeStart();
			return;
		}
		if (kind == 6) {
			x = x < Ball.CX ? 0 : Ball.W;
		} else if (kind == 10) {
			x = Ball.CX + (x < Ball.CX ? -1800 : 1800);
			y = y == 0 ? 1200 : Ball.L - 1200;
		}
		announce(kind == 10 ? 17 : kind, kind, team, x, y);
	}

	static void foul(int[] tackler, int[] victim) {
		if (phase != 2)
			return;
		Ball.live = false;
		Ball.setPlayerState(victim, 0, 0, 14);
		Ball.setState(tackler, 0);
		if (mode == 5 || mode == 2) {
			challengeStart();
			return;
		}
		int team = victim[12];
		boolean penalty = Ball.inOwnBox(tackler) && Ball.holder == victim;
		eventDetail = penalty ? 6 : 0;
		announce(9, penalty ? 8 : 9, team, victim[0], victim[1]);
	}

	// phase 3 names the stoppage; the set piece follows
	private static void announce(int ev, int kind, int team, int x, int y) {
		Ball.stopBall(x, y);
		event = ev;
		eventArg = 0;
		pendingKind = kind;
		pendingTeam = team;
		pendingX = x;
		pendingY = y;
		targetX = x;
		targetY = y;
		turnSide = team;
		recordEvent(32765);
		setScreen(3, 0, -1, -1);
	}

	// ---------------------------------------------------------------- set pieces

	private static final int[] spot = new int[2];

	private static void startSetPiece() {
		int team = pendingTeam;
		int x = pendingX, y = pendingY;
		if (pendingKind == 8) {
			penalty(team, false);
			return;
		}
		Ball.stopBall(x, y);
		turnSide = team;
		int[] taker;
		if (pendingKind == 10)
			taker = Ball.players[team][0];
		else if (pendingKind == 6)
			taker = Ball.players[team][7];
		else
			taker = Ball.nearest(team, x, y, false, null);
		activePlayer = taker;
		chosenPlayer = null;
		// the others take up their places; the opponents keep 10 yards away
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < 11; i++) {
				int[] p = Ball.players[t][i];
				if (p == taker)
					continue;
				int own = Ball.ownGoalY(t);
				Ball.homeSpot(p, Ball.L * 55 / 100, MathUtil.abs(y - own) / 2 - Ball.L / 5 + (t == team ? Ball.L / 10 : 0), spot);
				spot[0] += (x - spot[0]) / 4;
				if (t != team && Ball.dist(p, x, y) < 2800 && i != 0) {
					spot[0] = x + (spot[0] < x ? -2800 : 2800);
					spot[1] = y;
				}
				if (pendingKind == 6 && t == team && i >= 8) {
					// attackers into the box for the corner
					spot[0] = Ball.CX + (i - 9) * 1500;
					spot[1] = Ball.goalY(team) == 0 ? 2200 : Ball.L - 2200;
				}
				p[15] = spot[0];
				p[16] = spot[1];
				Ball.setState(p, 0);
			}
		// the taker stands just off the ball, outside the pitch at the lines
		taker[15] = x < 0 ? -150 : x > Ball.W ? Ball.W + 150 : x;
		taker[16] = y + (Ball.goalY(team) > y ? -150 : 150);
		if (pendingKind == 5)
			taker[15] = x <= 0 ? -200 : Ball.W + 200;
		Ball.setState(taker, 11);
		taker[32] = taker[33] = -1;
		int[] r = Ball.bestReceiver(taker, team, MathUtil.angle(Ball.CX - x, Ball.goalY(team) - y));
		Ball.setReceiver(taker, r);
		// a free kick near the goal is a shot, any other a pass
		controlMode = pendingKind == 9 && Ball.dist(Ball.ballState, Ball.CX, Ball.goalY(team)) < 9500 ? 0 : 1;
		clearTarget();
		targetPoint = controlMode == 0 ? attackerAim : null;
		switch (pendingKind) {
		case 5:
			setScreen(5, 45, -1, -1);
			break;
		case 6:
			setScreen(6, 16, -1, -1);
			break;
		case 9:
			setScreen(9, 25, -1, -1);
			break;
		default:
			setScreen(10, 0, -1, -1);
			break;
		}
	}

	// the taker walks up; the human picks and confirms, the computer takes it after a moment
	private static void setPieceStep() {
		int[] taker = activePlayer;
		boolean human = players[turnSide].isUserControlled;
		if (taker[28] == 12 && Ball.holder != taker) {
			Ball.take(taker);
			Ball.setState(taker, 12);
			stepCount = 0;
		}
		if (taker[28] == 12)
			stepCount++;
		if (phase == 6 && subPhase == 16 && stateTimer > seconds(1))
			setScreen(6, 17, -1, -1);
		if (phase == 9 && subPhase == 25 && stateTimer > seconds(1)) {
			lastTarget = new int[] {targetX, targetY};
			setScreen(9, controlMode == 0 ? 27 : 26, -1, -1);
		}
		if (taker[28] != 12)
			return;
		chosenPlayer = Ball.findReceiver(taker);
		if (phase == 6 && subPhase == 18 || phase == 10 && stepCount > seconds(1) + seconds(1) / 2) {
			takeSetPiece(players[turnSide], taker);
			return;
		}
		if ((!human || stepCount > seconds(10)) && stepCount > seconds(1) + seconds(1) / 2) {
			if (phase == 9 && controlMode == 0) {
				attackerAim[0] = Ball.POST_L + 300 + MathUtil.nextRandom() % (Ball.POST_R - Ball.POST_L - 600);
				attackerAim[2] = 100 + MathUtil.nextRandom() % 500;
			}
			players[turnSide].actionTimer.value = 70 + MathUtil.nextRandom() % 40;
			takeSetPiece(players[turnSide], taker);
		}
	}

	/** The set piece (or the penalty) is taken by the side's taker. */
	static void takeSetPiece(PlayerBase c, int[] p) {
		int[] taker = activePlayer;
		if (taker == null || taker[28] != 12 && phase != 8)
			return;
		if (phase == 8) {
			strikePenalty(c);
			return;
		}
		int team = taker[12];
		int[] r = Ball.findReceiver(taker);
		if (r == null)
			r = Ball.bestReceiver(taker, team, MathUtil.angle(Ball.CX - taker[0], Ball.goalY(team) - taker[1]));
		Ball.live = true;
		Ball.actionType = 0;
		setScreen(2, 0, -1, -1);
		if (Ball.holder != taker)
			Ball.take(taker);
		int kind = c.prepared;
		c.prepared = 0;
		int power = c.actionTimer.value >= 0 ? c.actionTimer.value : 90;
		c.actionTimer.cancel();
		if (controlMode == 0 && kind != PlayerBase.PASS && event == 9) {
			// a direct free kick at the aimed point
			Ball.shoot(taker, attackerAim[0], attackerAim[2], power);
			return;
		}
		boolean lofted = event != 5 || Ball.dist(taker, r != null ? r : taker) > 5000;
		if (event == 17 && r != null && Ball.dist(taker, r) < 4000)
			r = Ball.bestReceiver(taker, team, MathUtil.angle(0, Ball.goalY(team) - taker[1]));
		Ball.pass(taker, r, lofted);
	}

	// ---------------------------------------------------------------- penalties and the shoot-out

	// a penalty for team: the taker on the spot, the keeper on his line, the rest out of the box
	private static void penalty(int team, boolean shootout) {
		turnSide = team;
		event = 9;
		eventDetail = 6;
		// the shoot-out is taken at one end, a match penalty where the foul was
		int gy = penaltyGoal = shootout ? Ball.L : Ball.goalY(team);
		int sign = gy == 0 ? 1 : -1;
		int spotY = gy + sign * Ball.SPOT;
		Ball.live = false;
		Ball.stopBall(Ball.CX, spotY);
		int[] taker = shootout ? Ball.players[team][10 - shootoutKicks / 2 % 10] : Ball.players[team][10];
		int[] keeper = Ball.players[team ^ 1][0];
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < 11; i++) {
				int[] p = Ball.players[t][i];
				p[15] = p[0] = Ball.CX - 5000 + i * 900;
				p[16] = p[1] = shootout ? Ball.CY + (t == 0 ? -600 : 600) : spotY + sign * (Ball.BOX_DEPTH - Ball.SPOT + 600 + t * 300);
				Ball.setState(p, 0);
				Ball.stand(p);
			}
		taker[0] = taker[15] = Ball.CX;
		taker[1] = taker[16] = spotY - sign * 250;
		taker[22] = sign > 0 ? 128 : 0;
		Ball.setState(taker, 12);
		// the taker's keeper waits beside the goal, at the same depth
		int[] other = Ball.players[team][0];
		other[0] = other[15] = -2000;
		other[1] = other[16] = gy + sign * 120;
		keeper[0] = keeper[15] = Ball.CX;
		keeper[1] = keeper[16] = gy + sign * 120;
		keeper[22] = sign > 0 ? 0 : 128;
		Ball.setState(keeper, 0);
		Ball.setAnim(keeper, Ball.ANIM_STAND);
		activePlayer = taker;
		chosenPlayer = taker;
		featuredPlayer = taker;
		players[controlledTeam()].target = team == controlledTeam() ? taker : Ball.players[controlledTeam()][0];
		penaltyState = 0;
		kickRequested = false;
		autoKick = false;
		Ball.actionType = 3;
		controlMode = 0;
		setScreen(8, 12, -1, -1);
		clearTarget();
		targetPoint = attackerAim;
		keeperGuess = MathUtil.nextRandom() % 3;
	}

	private static void penaltyStep() {
		boolean human = turnSide == controlledTeam();
		if (subPhase == 12 && stateTimer > seconds(2))
			setScreen(8, 13, -1, -1);
		else if (subPhase == 13 && penaltyState == 0) {
			if (!human && stateTimer > seconds(3))
				setScreen(8, 14, 2, -1);
			if (human && stateTimer > seconds(15))
				setScreen(8, 14, 2, -1);
		} else if (subPhase == 14 && penaltyState == 0) {
			if (!human && stateTimer > seconds(1))
				strikePenalty(players[turnSide]);
			// the human shoots with the power bar on key 0, or plainly with fire
			boolean fire = (players[turnSide].inputMask & 0x10) != 0 && !players[turnSide].actionTimer.isActive();
			if (human && (stateTimer > seconds(10) || fire && stateTimer > seconds(1) / 2))
				strikePenalty(players[turnSide]);
		}
		if (penaltyState == 1 && !Trajectory.isActive()) {
			// the ball has reached the goal line: scored, saved or missed
			int[] b = Ball.ballState;
			int[] keeper = Ball.players[turnSide ^ 1][0];
			boolean onTarget = b[0] > Ball.POST_L && b[0] < Ball.POST_R && b[2] < Ball.BAR;
			boolean saved = onTarget && MathUtil.abs(keeper[0] - b[0]) < 700 && b[2] < 700;
			penaltyScored = onTarget && !saved;
			b[3] = b[4] = b[5] = 0;
			if (saved) {
				Ball.setAnim(keeper, Ball.ANIM_CATCH);
				b[0] = keeper[0];
				b[2] = 300;
			}
			penaltyState = 2;
			stateTimer = 0;
			if (period == 4 || mode == 99)
				shootoutResult(penaltyScored);
			else if (penaltyScored) {
				Ball.lastTouch = activePlayer;
				phase = 2;
				goal(turnSide);
			}
		} else if (penaltyState == 2 && stateTimer > seconds(2)) {
			if (period == 4 || mode == 99)
				nextPenalty();
			else {
				// a saved or missed penalty: the keeper plays on
				int[] keeper = Ball.players[turnSide ^ 1][0];
				Ball.live = true;
				setScreen(2, 0, -1, -1);
				Ball.take(keeper);
			}
		}
	}

	// the kick: the human's aim and power or the computer's pick; the keeper dives
	private static void strikePenalty(PlayerBase c) {
		if (penaltyState != 0 || subPhase == 12)
			return;
		int[] taker = activePlayer;
		int[] keeper = Ball.players[turnSide ^ 1][0];
		int gy = penaltyGoal;
		int x, z;
		int power = c.actionTimer.value >= 0 ? c.actionTimer.value : 80;
		c.actionTimer.cancel();
		if (c.isUserControlled) {
			x = attackerAim[0];
			z = attackerAim[2];
			if (power > 112)
				z += (power - 112) * 40;
			int error = power < 40 ? 400 : 150;
			x += MathUtil.nextRandom() % (2 * error + 1) - error;
		} else {
			x = Ball.POST_L + 200 + MathUtil.nextRandom() % (Ball.POST_R - Ball.POST_L - 400);
			z = 100 + MathUtil.nextRandom() % 600;
			if (MathUtil.nextRandom() % 10 == 0)
				x += x < Ball.CX ? -700 : 700;
		}
		// the keeper guesses, or goes where the human's aim is
		int diveX;
		if (players[keeper[12]].isUserControlled)
			diveX = defenderAim[0];
		else
			diveX = keeperGuess == 0 ? Ball.CX : keeperGuess == 1 ? Ball.CX - 1200 : Ball.CX + 1200;
		Ball.dive(keeper, diveX);
		Ball.kick(taker, x, gy, z, 0, 120 + z / 3, 16);
		Ball.setState(taker, 85);
		kickRequested = true;
		autoKick = true;
		penaltyState = 1;
		setScreen(8, 14, -1, -1);
		recordEvent(32764);
	}

	private static void startShootout() {
		period = 4;
		shootoutKicks = 0;
		shootoutResults = new boolean[2][5];
		shootoutHighlights = new boolean[5];
		Ball.teamStats[0][15] = Ball.teamStats[1][15] = 0;
		inMatch = true;
		nextPenalty();
	}

	private static void nextPenalty() {
		int n = shootoutKicks;
		int a = Ball.teamStats[0][15], b = Ball.teamStats[1][15];
		int taken0 = (n + 1) / 2, taken1 = n / 2;
		boolean decided;
		if (n <= 10)
			decided = a > b + 5 - taken1 || b > a + 5 - taken0 || n == 10 && a != b;
		else
			decided = n % 2 == 0 && a != b;
		if (decided) {
			// the shoot-out's own ending names the winner on penalties; the full-time message
			// would judge the level goals
			Ball.live = false;
			Config.prepareTurn(true, 8);
			setScreen(13, 0, -1, -1);
			return;
		}
		if (n > 0 && n % 10 == 0) {
			shootoutResults = new boolean[2][5];
			shootoutHighlights = new boolean[5];
		}
		penalty(n & 1, true);
	}

	private static void shootoutResult(boolean scored) {
		int team = shootoutKicks & 1;
		int i = shootoutKicks / 2 % 5;
		shootoutResults[team][i] = scored;
		if (team == 0)
			shootoutHighlights[i] = scored;
		if (scored)
			Ball.teamStats[team][15]++;
		shootoutKicks++;
	}

	// ---------------------------------------------------------------- the 30-second challenge, training

	/**
	 * The striker starts with the ball 25 metres out; the keeper and the defence wait. In
	 * training (mode 2) only the keeper faces him, the rest of the other side off the pitch, but
	 * in the dribbling drill (RenderUtil.drillKind 5), which is played against the defence.
	 */
	public static void challengeStart() {
		int me = controlledTeam();
		Ball.live = false;
		Ball.kickOffPositions(me ^ 1, true);
		int gy = Ball.goalY(me);
		int sign = gy == 0 ? 1 : -1;
		selectedPlayer = 10;
		int[] p = Ball.players[me][selectedPlayer];
		p[0] = p[15] = Ball.CX - 2000 + MathUtil.nextRandom() % 4000;
		p[1] = p[16] = gy + sign * 8000;
		for (int i = 1; i < 11; i++) {
			int[] d = Ball.players[me ^ 1][i];
			d[1] = d[16] = gy + sign * (1500 + (i % 4) * 1200);
			d[0] = d[15] = Ball.CX - 4500 + i * 900;
			d[49] = mode == 2 && RenderUtil.drillKind != 5 ? 2 : 0;
			if (d[49] == 2)
				d[0] = d[15] = -3000;
		}
		Ball.players[me ^ 1][0][1] = Ball.players[me ^ 1][0][16] = gy + sign * 150;
		Ball.players[me ^ 1][0][0] = Ball.players[me ^ 1][0][15] = Ball.CX;
		featuredPlayer = p;
		// training's start is shown around this spot
		targetX = p[0];
		targetY = p[1];
		turnSide = me;
		Ball.stopBall(p[0], p[1] + sign * 100);
		Ball.take(p);
		players[me].target = p;
		inputEnabled = false;
		setScreen(1, 5, -1, -1);
	}

	public static int bonusValue(int level) {
		return level + 1;
	}

	// ---------------------------------------------------------------- replay

	// the recorder runs only with replays on, outside the lite build, mode 2 and the level challenge
	private static boolean replaysOn() {
		return replays && RenderUtil.replayMode != 0 && !RenderUtil.liteMode && RenderUtil.gameMode != 4 && mode != 2;
	}

	private static void recordEvent(int code) {
		if (replaysOn())
			Config.recordCommand(code);
	}

	// plays back the clip cut around the goal; false when there is none
	private static boolean startReplay() {
		try {
			Config.setMode(true, 1, 0);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static void endReplay() {
		try {
			Config.setMode(false, 0, 0);
		} catch (RuntimeException e) {
			// the recorder keeps its old clip
		}
		kickOff(nextKickOff);
	}

	// ---------------------------------------------------------------- SlotTracker's and the renderers' calls

	/** Enters phase/sub: timers restart, the camera starts afresh, fire is held back briefly. */
	public static void setScreen(int phase, int sub, int a, int b) {
		GameState.phase = phase;
		subPhase = sub;
		stateTimer = 0;
		stepCount = 0;
		Config.frameCount = 0;
		inputLocked = true;
		lockedTicks = 0;
		inputEnabled = phase == 2;
		if (phase == 8 && sub == 14 && penaltyState == 0 && a == 2)
			Ball.actionType = 3;
		// at the end the soft key takes both sides out of the match, and its label says so
		// (text 1223, "Continue")
		if (phase == 13) {
			RenderUtil.resetPending = true;
			RenderUtil.setSoftKeys(1223, 10);
		}
	}

	// the human's side plays team 0
	public static int controlledTeam() {
		return 0;
	}

	public static int opponentTeam() {
		return 1 - controlledTeam();
	}

	public static int homeIndex() {
		return 0;
	}

	public static int awayIndex() {
		return 1;
	}

	public static int[] ballSlot() {
		return Ball.holder;
	}

	// aims back to the middle of the goal, the receiver choice cleared
	public static void clearTarget() {
		int gy = phase == 8 ? penaltyGoal : Ball.goalY(turnSide);
		attackerAim[0] = defenderAim[0] = Ball.CX;
		attackerAim[1] = defenderAim[1] = gy;
		attackerAim[2] = defenderAim[2] = 300;
		kickRequested = false;
		if (activePlayer != null && phase != 9 && phase != 8)
			activePlayer[33] = -1;
	}

	public static int[] cursorPos() {
		return Ball.findReceiver(activePlayer);
	}

	public static int[] findReceiver(int[] p, int side, int flags) {
		return Ball.bestReceiver(p, side, p[22]);
	}

	public static int getPlayerIndex() {
		return activePlayer != null ? activePlayer[32] : -1;
	}

	// the winning side, for the crowd at the trophy
	public static int getStep() {
		return Ball.teamStats[0][6] >= Ball.teamStats[1][6] ? 0 : 1;
	}

	public static boolean hasPossession(int side, int[] ball) {
		return Ball.holder != null && Ball.holder[12] == side;
	}

	public static boolean isAttacking(int[] p) {
		return p != null && Ball.possessionState(p[12]) == 2;
	}

	// only in play: after a goal the recorder goes on, so the clip around the goal has frames after it
	public static boolean isBehindGoalLine() {
		return phase == 2 && (Ball.ballState[1] < 0 || Ball.ballState[1] > Ball.L);
	}

	public static boolean isFacingRight(int[] p) {
		return p != null && p[1] > Ball.ballState[1];
	}

	public static boolean isLocal(int team) {
		return players[team & 1].isUserControlled;
	}

	public static boolean isLocalTurn() {
		return players[0].isUserControlled && players[1].isUserControlled;
	}

	// p stands in his own half, where he cannot be offside
	public static boolean isOwned(int team, int[] p) {
		return Ball.attackDirection(team) == 0 ? p[1] < Ball.CY : p[1] > Ball.CY;
	}

	public static boolean isPenaltyView() {
		return phase == 8;
	}

	public static boolean isPlayerTurnOver(int index) {
		return index < 0;
	}

	public static boolean isPrimary() {
		return true;
	}

	public static boolean isReplay() {
		return phase == 7 || phase == 16;
	}

	public static boolean isStoppage() {
		return phase != 2 || !Ball.live;
	}

	public static boolean isTargetLocked() {
		return kickRequested;
	}

	public static boolean isTurnOver(int side) {
		return phase == 2 && turnSide != side;
	}

	public static int limitIndex() {
		return controlledTeam();
	}

	// the second-last opponent, seen from the team's attack
	private static int offsideLine(int team) {
		boolean up = Ball.attackDirection(team) == 0;
		int first = up ? 0 : Ball.L, second = first;
		for (int i = 0; i < 11; i++) {
			int y = Ball.players[team ^ 1][i][1];
			if (up ? y > first : y < first) {
				second = first;
				first = y;
			} else if (up ? y > second : y < second)
				second = y;
		}
		return second;
	}

	// a direction key picks the team-mate the set piece goes to
	public static void onGoal(int slot) {
		if (activePlayer == null)
			return;
		int[] r = Ball.bestReceiver(activePlayer, turnSide, slot << 5);
		if (r != null)
			activePlayer[32] = r[9];
	}

	// the skill key: a short burst of pace
	public static void sendEvent(int code, int[] a, int[] b) {
		if (code == 7 && a != null && a[79] > 4000) {
			a[74] = GameMain.frameRate / 2;
			a[79] -= 3000;
		}
	}

	// option 24 switches the goal replays
	public static void setOption(int option, boolean on) {
		if (option == 24)
			replays = on;
	}
}
