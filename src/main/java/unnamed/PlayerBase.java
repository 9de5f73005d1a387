package unnamed;

/**
 * A side's controller, GameState.players[side]. This class plays the computer's side;
 * SlotTracker extends it for the human side and raises the request flags below, which the
 * engine consumes every tick.
 */
public class PlayerBase {

	// what the next strike does: a short pass, a lofted pass or a shot
	static final int PASS = 1, LOFT = 2, SHOT = 3;

	public final int stateId;
	public int[] target;
	public StatsBlock actionTimer = new StatsBlock();
	public boolean isUserControlled;
	public int pendingAction;
	public int markerX;
	public int markerY;
	public int[] pickupTarget;
	public int[] kickTarget;
	public int frameCount;
	public int inputMask;
	public int prevInputMask;

	// requests to GameMain: leave the match, open the pause menu
	public boolean wantsRestart;
	public boolean pendingStep;

	// requests to the engine
	public boolean wantsBoost;
	public boolean wantsSpecial;
	public boolean wantsPass;
	public boolean wantsExit;
	public boolean confirmed;
	public boolean completed;
	public boolean fault;
	public boolean ready;
	public boolean blocked;
	public boolean resync;
	public boolean noReturn;
	public boolean done;
	public boolean synced;
	public boolean swapped;
	public boolean charging;
	public boolean turnBack;
	public boolean turning;
	public boolean heldDirection;
	public boolean locked;
	public boolean idle;
	public boolean paused;
	public boolean handling;
	public boolean ignored;
	public boolean eventFlag;
	public boolean finished;
	public boolean resyncPending;
	public int resyncFrames;
	public int cooldown;
	public int hitCount;

	int prepared;
	// ticks until the computer's carrier decides again
	private int think;

	public PlayerBase(int stateId) {
		this.stateId = stateId;
	}

	// the computer needs no key map
	public void loadKeyMap(int form) {
		finished = false;
	}

	public void setInputMask(int mask) {
		inputMask = mask;
	}

	// the computer's side: its controlled footballer is the carrier or the one going for the ball
	public void tick() {
		frameCount++;
		if (Ball.holder != null && Ball.holder[12] == stateId)
			target = Ball.holder;
		else
			target = Ball.nearest(stateId, Ball.ballState[0], Ball.ballState[1], false, null);
		if (actionTimer.isActive())
			updateAction();
	}

	// the direction the keys hold, -1 none; the computer holds none
	int direction() {
		return -1;
	}

	// the computer takes no part in picking: its target follows the ball
	public void pickTargetPlayer(boolean excludeCurrent) {
		target = Ball.nearest(stateId, Ball.ballState[0], Ball.ballState[1], false, excludeCurrent ? target : null);
	}

	public boolean isReadyToAct() {
		return !actionTimer.isActive() && target != null;
	}

	public boolean isCharged() {
		return actionTimer.isActive() && actionTimer.cursor > 64;
	}

	// drops a half-made request
	public void flushPending() {
		completed = fault = ready = blocked = resync = false;
		if (actionTimer.isActive() && actionTimer.mode == 1 && prepared == SHOT)
			actionTimer.cancel();
	}

	/**
	 * A fire-key action on footballer p: 0 single press = short pass, 1 double press = lofted
	 * pass, 2 hold = in open play a shot charged on the power bar (finished on release by
	 * updateAction), at set pieces a lofted pass, 3 release = strike as prepared.
	 */
	public void performAction(int action, int[] p) {
		switch (action) {
		case 0:
			prepared = PASS;
			completed = true;
			break;
		case 1:
			prepared = LOFT;
			ready = true;
			break;
		case 2:
			if (GameState.phase == 2 && p != null && p == Ball.holder) {
				prepared = SHOT;
				actionTimer.start(p, 3, 3000, 1, p[38]);
				blocked = true;
			} else {
				prepared = LOFT;
				resync = true;
			}
			break;
		case 3:
			if (prepared == 0)
				prepared = PASS;
			completed = true;
			break;
		}
	}

	// one tick of the power bar; a charged shot goes when fire is let go or the time is up
	public void updateAction() {
		actionTimer.update();
		if (prepared == SHOT && actionTimer.mode == 1) {
			if (actionTimer.isActive() && (inputMask & 0x10) == 0)
				actionTimer.finish();
			if (!actionTimer.isActive()) {
				int[] p = actionTimer.player;
				prepared = 0;
				if (p != null && p == Ball.holder)
					shootNow(p, actionTimer.value);
			}
		} else if (!actionTimer.isActive() && actionTimer.value >= 0 && Ball.actionType == 3) {
			// a set-piece power bar ran out: the kick goes
			wantsExit = true;
		}
	}

	// strikes the ball from p as prepared (also takes a set piece)
	void strike(int[] p) {
		if (GameState.phase != 2) {
			GameState.takeSetPiece(this, p);
			return;
		}
		if (p != Ball.holder)
			return;
		int kind = prepared;
		prepared = 0;
		if (kind == SHOT)
			shootNow(p, actionTimer.value >= 0 ? actionTimer.value : 90);
		else {
			int[] r = Ball.findReceiver(p);
			if (r == null || r == p || MathUtil.angleDiff(p[22], MathUtil.angle(r[0] - p[0], r[1] - p[1])) > 60)
				r = Ball.bestReceiver(p, stateId, p[22]);
			Ball.pass(p, r, kind == LOFT);
		}
	}

	// a shot at the goal, to the side of the goal away from the shooter
	void shootNow(int[] p, int power) {
		int x = Ball.CX + (Ball.CX - p[0]) / 6;
		if (x < Ball.POST_L + 300)
			x = Ball.POST_L + 300;
		if (x > Ball.POST_R - 300)
			x = Ball.POST_R - 300;
		if (!isUserControlled)
			x = Ball.POST_L + 300 + MathUtil.nextRandom() % (Ball.POST_R - Ball.POST_L - 600);
		Ball.shoot(p, x, 150 + MathUtil.nextRandom() % 300, power);
	}

	/**
	 * The carrier on this side, every tick (for the human side only a carrier who is not the
	 * human's player): runs at the goal, passes under pressure, shoots in range.
	 */
	void dribble(int[] p) {
		int gy = Ball.goalY(stateId);
		int toGoal = Ball.dist(p, Ball.CX, gy);
		int[] o = Ball.nearest(stateId ^ 1, p[0], p[1], true, null);
		int pressure = o != null ? Ball.dist(o, p) : 99999;
		if (p[53] > 8 && --think <= 0 && (Ball.ballState[6] & Ball.LOCK) == 0) {
			think = 6;
			int r = MathUtil.nextRandom() % 100;
			if (toGoal < 6000 && MathUtil.abs(p[0] - Ball.CX) < 5000 && r < 30) {
				shootNow(p, 70 + MathUtil.nextRandom() % 50);
				return;
			}
			if (pressure < 900 && r < 70 || r < 10 || p[9] == 0) {
				int[] m = Ball.bestReceiver(p, stateId, MathUtil.angle(Ball.CX - p[0], gy - p[1]));
				if (m != null) {
					Ball.pass(p, m, Ball.dist(p, m) > 7000);
					return;
				}
			}
		}
		// a little weave keeps the carrier clear of the nearest opponent
		int aimX = Ball.CX + (p[0] - Ball.CX) / 2;
		if (o != null && pressure < 1500)
			aimX += o[0] < p[0] ? 1500 : -1500;
		Ball.runTo(p, aimX, gy, 78);
		Ball.ballState[11] = p[22];
	}

	// a defender of this side next to the carrier: now and then a tackle
	void challenge(int[] p) {
		if (isUserControlled && p == target || Ball.holder[9] == 0)
			return;
		if (p[27] > 20 && MathUtil.nextRandom() % 16 == 0)
			Ball.setPlayerState(p, 0, 0, MathUtil.nextRandom() % 4 == 0 ? 91 : 59);
	}
}
