package unnamed;

/**
 * The pitch: the ball (ballState), the 2 x 11 footballers (players[team][index], int[80] each,
 * index 0 the keeper), the team statistics, the footballers' movement and the ball's physics.
 * World x runs across the pitch 0..24622, y along it 0..32015 with the goals on y = 0 and
 * y = 32015, z is height. Speeds are world units per tick at 24 ticks a second.
 */
public final class Ball {

	static final int W = 24622, L = 32015, CX = 12311, CY = 16007;
	static final int POST_L = 10949, POST_R = 13673, BAR = 800;
	static final int BOX_HALF = 6000, BOX_DEPTH = 5000, SPOT = 3500;

	// animation sets ([60]); the renderer advances [59]
	static final int ANIM_STAND = 0, ANIM_RUN = 16, ANIM_KICK = 3, ANIM_TACKLE = 4, ANIM_SLIDE = 5;
	static final int ANIM_DOWN = 14, ANIM_DIVE = 6, ANIM_CATCH = 7, ANIM_CELEBRATE = 2;

	// ballState[6] flags
	static final int LOOSE = 0x4, FLIGHT = 0x8, LOCK = 0x10, DRIBBLE = 0x20;

	public static int[] ballState = new int[12];
	public static int[][][] players = new int[2][11][80];
	public static short[][] teamStats = new short[2][16];
	public static int[] holder;
	public static int[] extraPlayer = new int[80];
	public static int[] specialState = extraPlayer;
	public static int[] goalScorer;
	public static int actionType;
	public static int aimDirection = -1;
	public static int bendX;
	public static int bendY;
	public static boolean touchActive;
	public static int[] touchData = new int[10];

	// debug markers, -1 = off
	public static int altCyanMarkX = -1, altCyanMarkY = -1, blueMarkX = -1, blueMarkY = -1, cyanMarkX = -1, cyanMarkY = -1;
	public static int magentaMarkX = -1, magentaMarkY = -1, orangeMarkX = -1, orangeMarkY = -1, redMarkX = -1, redMarkY = -1;
	public static int extraX = -1, extraY = -1, extraX2 = -1, extraY2 = -1;
	public static int ringRadius = 512;

	// last footballer to play the ball, the intended receiver of a pass, and the kicker who may
	// not take the ball back for kickWait ticks
	static int[] lastTouch;
	static int[] receiver;
	static int[] kicker;
	static int kickWait;
	// the shot in flight: set when a shot is struck, so keepers try to save it
	static boolean shotOn;
	// true while the ball may cross the lines (open play); set pieces hold it still
	static boolean live;

	static int step() {
		return 24 / GameMain.frameRate;
	}

	// ---------------------------------------------------------------- set-up

	// a fresh squad: indices, team, look and ratings; teamStats [4] picks the formation
	static void setupTeams() {
		for (int t = 0; t < 2; t++) {
			for (int i = 0; i < 11; i++) {
				int[] p = players[t][i];
				for (int k = 0; k < p.length; k++)
					p[k] = 0;
				p[9] = i;
				p[10] = i;
				p[12] = t;
				p[32] = p[33] = -1;
				p[38] = 40 + MathUtil.nextRandom() % 50;
				p[44] = 40 + MathUtil.nextRandom() % 50;
				p[50] = MathUtil.nextRandom() & 0xFF;
				p[79] = 25600;
				p[60] = ANIM_STAND;
			}
			teamStats[t] = new short[16];
			teamStats[t][4] = (short) (t == 0 ? 0 : MathUtil.nextRandom() % 8);
			formation[t] = SlotMath.layout(teamStats[t][4], 1, 1000, 1000, 0, 0);
		}
		for (int k = 0; k < extraPlayer.length; k++)
			extraPlayer[k] = 0;
		holder = null;
		lastTouch = receiver = kicker = null;
		goalScorer = null;
		stopBall(CX, CY);
	}

	// the goal line a team attacks: 0 = towards y 32015, 1 = towards y 0 (sides swap each period)
	public static int attackDirection(int team) {
		return team ^ (GameState.period & 1);
	}

	static int goalY(int team) {
		return attackDirection(team) == 0 ? L : 0;
	}

	static int ownGoalY(int team) {
		return attackDirection(team) == 0 ? 0 : L;
	}

	// each team's formation in permille of the width and of the depth it spreads over
	static int[][][] formation = new int[2][][];

	// formation spot of a footballer, spread over span from the own goal line, moved up by shift
	static void homeSpot(int[] p, int span, int shift, int[] out) {
		int[] f = formation[p[12]][p[9]];
		int x = f[0] * W / 1000;
		int y = f[1] * span / 1000 + shift;
		if (p[9] == 0)
			y = 600;
		if (y < 600)
			y = 600;
		if (attackDirection(p[12]) == 0) {
			out[0] = x;
			out[1] = y;
		} else {
			out[0] = W - x;
			out[1] = L - y;
		}
	}

	private static final int[] spot = new int[2];

	// everyone to his own half for a kick-off by kickTeam; the kicker and a partner to the spot
	static void kickOffPositions(int kickTeam, boolean snap) {
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < 11; i++) {
				int[] p = players[t][i];
				homeSpot(p, CY - 800, 0, spot);
				// the defending side keeps out of the centre circle
				if (t != kickTeam && dist(spot, CX, CY) < 3000)
					spot[1] = CY + (spot[1] < CY ? -3000 : 3000);
				p[15] = spot[0];
				p[16] = spot[1];
				setState(p, 4);
			}
		int[] k = players[kickTeam][10];
		int[] r = players[kickTeam][9];
		int side = attackDirection(kickTeam) == 0 ? -1 : 1;
		k[15] = CX;
		k[16] = CY + side * 150;
		r[15] = CX - 900;
		r[16] = CY + side * 300;
		setState(k, 24);
		setState(r, 25);
		stopBall(CX, CY);
		if (snap)
			snapAll();
	}

	static void snapAll() {
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < 11; i++) {
				int[] p = players[t][i];
				p[0] = p[15];
				p[1] = p[16];
				p[23] = 0;
				p[22] = attackDirection(t) == 0 ? 0 : 128;
				setAnim(p, ANIM_STAND);
			}
	}

	// everyone stays where he is (after a goal, at the end of a period)
	static void holdPositions() {
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < 11; i++) {
				int[] p = players[t][i];
				p[15] = p[0];
				p[16] = p[1];
				if (p[28] != 82)
					setState(p, 0);
			}
	}

	static boolean allInPlace() {
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < 11; i++) {
				int[] p = players[t][i];
				if (MathUtil.abs(p[0] - p[15]) + MathUtil.abs(p[1] - p[16]) > 200)
					return false;
			}
		return true;
	}

	static void stopBall(int x, int y) {
		int[] b = ballState;
		b[0] = x;
		b[1] = y;
		b[2] = 0;
		b[3] = b[4] = b[5] = 0;
		b[6] = LOOSE;
		Trajectory.stop();
		holder = null;
		receiver = null;
		shotOn = false;
	}

	// ---------------------------------------------------------------- footballers

	static void setState(int[] p, int state) {
		p[28] = state;
	}

	static void setAnim(int[] p, int anim) {
		if (p[60] != anim) {
			p[60] = anim;
			p[59] = 0;
		}
	}

	public static void setPlayerState(int[] p, int a, int b, int state) {
		if (p == null)
			return;
		p[28] = state;
		p[27] = 0;
		if (state == 59)
			setAnim(p, ANIM_TACKLE);
		else if (state == 91)
			setAnim(p, ANIM_SLIDE);
		else if (state == 60 || state == 14) {
			setAnim(p, ANIM_DOWN);
			p[30] = 20;
		}
	}

	// moves p towards (tx, ty); returns true when there
	static boolean runTo(int[] p, int tx, int ty, int speed) {
		int dx = tx - p[0];
		int dy = ty - p[1];
		int d = MathUtil.abs(dx) + MathUtil.abs(dy);
		if (d < 60) {
			p[23] = 0;
			setAnim(p, ANIM_STAND);
			return true;
		}
		int dir = MathUtil.angle(dx, dy);
		int s = speed;
		if (d < 400)
			s = s * d / 400 + 10;
		move(p, dir, s);
		return false;
	}

	// one tick along dir at speed s (units per 24th of a second)
	static void move(int[] p, int dir, int s) {
		s = s * step();
		if (p[79] < 6000)
			s = s * 3 / 4;
		p[22] = p[21] = dir & 0xFF;
		p[0] += MathUtil.sin(dir) * s >> 16;
		p[1] += MathUtil.cos(dir) * s >> 16;
		if (p[0] < -800)
			p[0] = -800;
		if (p[0] > W + 800)
			p[0] = W + 800;
		if (p[1] < -800)
			p[1] = -800;
		if (p[1] > L + 800)
			p[1] = L + 800;
		p[23] = s * 2 / step();
		if (p[23] > 256)
			p[23] = 256;
		p[79] -= s > 70 ? 6 : -4;
		if (p[79] > 25600)
			p[79] = 25600;
		if (p[79] < 0)
			p[79] = 0;
		setAnim(p, ANIM_RUN);
	}

	static void stand(int[] p) {
		p[23] = 0;
		setAnim(p, ANIM_STAND);
		p[79] += 8;
		if (p[79] > 25600)
			p[79] = 25600;
	}

	static void face(int[] p, int x, int y) {
		p[22] = MathUtil.angle(x - p[0], y - p[1]);
	}

	static int dist(int[] a, int x, int y) {
		int dx = a[0] - x;
		int dy = a[1] - y;
		return MathUtil.sqrt(dx * dx + dy * dy);
	}

	static int dist(int[] a, int[] b) {
		return dist(a, b[0], b[1]);
	}

	// nearest footballer of a team to a point, outfield only unless keepers count
	static int[] nearest(int team, int x, int y, boolean keepers, int[] except) {
		int[] best = null;
		int bd = Integer.MAX_VALUE;
		for (int i = keepers ? 0 : 1; i < 11; i++) {
			int[] p = players[team][i];
			if (p == except || p[49] == 2)
				continue;
			int d = dist(p, x, y);
			if (d < bd) {
				bd = d;
				best = p;
			}
		}
		return best;
	}

	// footballers of both sides, every tick: positions by role, ball distance and angle
	static void movePlayers() {
		int[] b = ballState;
		for (int t = 0; t < 2; t++) {
			PlayerBase c = GameState.players[t];
			for (int i = 0; i < 11; i++) {
				int[] p = players[t][i];
				if (p[30] > 0)
					p[30]--;
				p[27]++;
				if (p == holder)
					p[53]++;
				else
					p[53] = 0;
				if (p[74] > 0)
					p[74]--;
				if (GameState.phase == 2 && live)
					playPosition(p, c);
				else
					setPiecePosition(p);
				int dx = b[0] - p[0];
				int dy = b[1] - p[1];
				p[35] = MathUtil.angle(dx, dy);
				p[36] = MathUtil.sqrt((dx >> 8) * (dx >> 8) + (dy >> 8) * (dy >> 8));
			}
		}
	}

	// outside open play: everyone walks to the spot given in [15], [16]
	static void setPiecePosition(int[] p) {
		switch (p[28]) {
		case 82:
		case 85:
		case 12:
			stand(p);
			return;
		case 39:
			keeperDive(p);
			return;
		}
		if (runTo(p, p[15], p[16], 90)) {
			if (p[28] == 11)
				setState(p, 12);
			face(p, ballState[0], ballState[1]);
		}
	}

	private static final int[] home = new int[2];

	// open play: tackles and stumbles run their course, the human moves by the keys, the rest by role
	static void playPosition(int[] p, PlayerBase c) {
		int state = p[28];
		if (p[49] == 2) {
			stand(p);
			return;
		}
		if (state == 59 || state == 91 || state == 60 || state == 14) {
			tackleStep(p, state);
			return;
		}
		if (state == 39) {
			keeperDive(p);
			return;
		}
		if (p[30] > 0) {
			stand(p);
			return;
		}
		if (c.isUserControlled && p == c.target) {
			int dir = c.direction();
			if (p != holder && (p[28] != 10 || receiver != p))
				setState(p, 13);
			if (dir >= 0) {
				int s = p == holder ? 82 : 96;
				if (p[74] > 0)
					s += 30;
				if (p == holder) {
					// the ball turns with the player at most 24 steps a tick
					int turn = MathUtil.signedAngleDiff(p[22], dir);
					if (turn > 24)
						turn = 24;
					if (turn < -24)
						turn = -24;
					dir = p[22] + turn & 0xFF;
					ballState[11] = dir;
				}
				move(p, dir, s);
			} else if (p[28] == 10 && receiver == p) {
				runTo(p, Trajectory.getX(), Trajectory.getY(), 90);
			} else if (holder == null && dist(p, ballState) < 3000 && (ballState[6] & FLIGHT) == 0) {
				// a loose ball near the human's player: he goes to collect it
				runTo(p, ballState[0], ballState[1], 90);
			} else
				stand(p);
			return;
		}
		if (p == holder) {
			c.dribble(p);
			return;
		}
		int t = p[12];
		int[] b = ballState;
		if (p[9] == 0) {
			keeperPosition(p);
			return;
		}
		if (p == receiver && (b[6] & FLIGHT) != 0) {
			setState(p, 10);
			runTo(p, Trajectory.getX(), Trajectory.getY(), 96);
			return;
		}
		boolean attacking = holder != null ? holder[12] == t : GameState.turnSide == t;
		// the side with the ball keeps its shape; otherwise one man goes for it
		if (p == chaser(t) && !(holder != null && attacking)) {
			setState(p, 34);
			int bx = b[0] + b[3] * 4;
			int by = b[1] + b[4] * 4;
			if (holder != null && !attacking) {
				// run at the ball carrier and try to take the ball off him
				setState(p, 93);
				if (runTo(p, holder[0], holder[1], 92) || dist(p, holder) < 320)
					c.challenge(p);
			} else
				runTo(p, bx, by, 96);
			return;
		}
		// the team shifts up and down with the ball, attackers further forward
		int own = ownGoalY(t);
		int ballDepth = MathUtil.abs(b[1] - own);
		int span = L * 55 / 100;
		int shift = ballDepth / 2 - L / 5 + (attacking ? L / 10 : -L / 20);
		homeSpot(p, span, shift, home);
		home[0] += (b[0] - home[0]) / 4;
		setState(p, attacking ? 1 : 36);
		if (runTo(p, home[0], home[1], attacking ? 80 : 70))
			face(p, b[0], b[1]);
	}

	// the outfield player of a team who goes for the ball: the nearest to it (the human's own
	// choice for the human side)
	static int[] chaser(int t) {
		PlayerBase c = GameState.players[t];
		int[] b = ballState;
		// on the human's side a team-mate presses as well as the human's own player
		return nearest(t, b[0] + b[3] * 4, b[1] + b[4] * 4, false, c.isUserControlled ? c.target : null);
	}

	// the keeper stays on the line between ball and goal centre and comes out for a loose ball
	static void keeperPosition(int[] p) {
		int t = p[12];
		int gy = ownGoalY(t);
		int[] b = ballState;
		int sign = gy == 0 ? 1 : -1;
		int ballDepth = MathUtil.abs(b[1] - gy);
		int depth = 300 + ballDepth / 20;
		if (depth > 1200)
			depth = 1200;
		int x = CX + (b[0] - CX) * depth / (ballDepth + depth + 1);
		if (shotOn && Trajectory.isActive() && MathUtil.abs(Trajectory.getY() - gy) < 600)
			x = Trajectory.getX();
		if (x < POST_L - 200)
			x = POST_L - 200;
		if (x > POST_R + 200)
			x = POST_R + 200;
		int y = gy + sign * depth;
		boolean inBox = MathUtil.abs(b[0] - CX) < BOX_HALF && ballDepth < BOX_DEPTH;
		if (holder == null && !shotOn && inBox && (b[6] & FLIGHT) == 0 && b[2] < 200) {
			x = b[0];
			y = b[1];
		}
		if (holder != null && holder[12] != t && inBox && dist(p, holder) < 3000) {
			// a dribbler in the box: the keeper comes out and dives at his feet
			setState(p, 27);
			if (runTo(p, holder[0], holder[1], 100) || dist(p, holder) < 260) {
				if (MathUtil.nextRandom() % 6 == 0) {
					setPlayerState(holder, 0, 0, 14);
					take(p);
				}
			}
			return;
		}
		setState(p, 26);
		if (runTo(p, x, y, 95))
			face(p, b[0], b[1]);
	}

	// a keeper's dive: sideways along the line for 14 ticks, then down
	static void keeperDive(int[] p) {
		if (p[27] < 10)
			move(p, p[21], 110);
		else
			p[23] = 0;
		if (p[27] > 30) {
			setState(p, GameState.phase == 8 ? 0 : 26);
			setAnim(p, ANIM_STAND);
		}
	}

	static void dive(int[] keeper, int x) {
		int dir = x < keeper[0] ? 192 : 64;
		if (MathUtil.abs(x - keeper[0]) < 300)
			dir = keeper[22];
		keeper[21] = dir;
		setState(keeper, 39);
		keeper[27] = 0;
		setAnim(keeper, MathUtil.abs(x - keeper[0]) < 300 ? ANIM_CATCH : ANIM_DIVE);
	}

	// a tackle in progress: the standing tackle reaches for the ball, the slide runs on
	static void tackleStep(int[] p, int state) {
		int time = p[27];
		if (state == 91) {
			if (time < 12)
				move(p, p[22], 130 - time * 6);
			else
				p[23] = 0;
		} else
			p[23] = 0;
		if ((state == 59 || state == 91) && holder != null && holder[12] != p[12] && time < 12) {
			int reach = state == 91 ? 380 : 320;
			if (dist(p, holder) < reach) {
				int[] victim = holder;
				boolean behind = MathUtil.angleDiff(p[22], victim[22]) < 50;
				int foul = state == 91 ? (behind ? 25 : 8) : (behind ? 8 : 3);
				if (MathUtil.nextRandom() % 100 < foul) {
					GameState.foul(p, victim);
					return;
				}
				if (MathUtil.nextRandom() % 100 < (state == 91 ? 70 : 60)) {
					setPlayerState(victim, 0, 0, 14);
					take(p);
				}
				p[27] = 12;
			}
		}
		if (state == 60 || state == 14) {
			p[23] = 0;
			if (time > 20) {
				setState(p, 0);
				setAnim(p, ANIM_STAND);
			}
		} else if (time > (state == 91 ? 22 : 12)) {
			setState(p, 0);
			setAnim(p, ANIM_STAND);
		}
	}

	// ---------------------------------------------------------------- ball

	// one tick of the ball: at the carrier's feet, along its flight path, or rolling and bouncing
	static void moveBall() {
		int[] b = ballState;
		if (kickWait > 0 && --kickWait == 0)
			kicker = null;
		if (kickWait < 8)
			b[6] &= ~LOCK;
		if (holder != null) {
			int[] p = holder;
			int dir = p[22];
			// a keeper holds the ball in his hands, the others run it at their feet
			int ahead = p[9] == 0 ? 0 : 120;
			int nx = p[0] + (MathUtil.sin(dir) * ahead >> 16);
			int ny = p[1] + (MathUtil.cos(dir) * ahead >> 16);
			b[3] = nx - b[0];
			b[4] = ny - b[1];
			b[5] = 0;
			b[0] = nx;
			b[1] = ny;
			b[2] = p[9] == 0 ? 300 : 0;
			b[11] = dir;
			b[6] = (b[6] & LOCK) | (p[23] > 0 ? DRIBBLE : 0);
		} else if (Trajectory.isActive()) {
			Trajectory.step(b);
			b[6] = (b[6] & LOCK) | FLIGHT;
			if (!Trajectory.isActive()) {
				// the path ends on the ground: the ball rolls on slower
				b[3] = b[3] * 2 / 3;
				b[4] = b[4] * 2 / 3;
				receiver = null;
			}
		} else {
			b[0] += b[3];
			b[1] += b[4];
			b[2] += b[5];
			int g = 5 * step() * step();
			if (b[2] > 0 || b[5] > 0)
				b[5] -= g;
			if (b[2] <= 0) {
				b[2] = 0;
				if (b[5] < -3 * g)
					b[5] = -b[5] / 2;
				else
					b[5] = 0;
				// rolling friction
				b[3] = b[3] * 29 / 32;
				b[4] = b[4] * 29 / 32;
			}
			b[6] = (b[6] & LOCK) | LOOSE;
			if (MathUtil.abs(b[3]) + MathUtil.abs(b[4]) > 3)
				b[11] = MathUtil.angle(b[3], b[4]);
			if (MathUtil.abs(b[3]) + MathUtil.abs(b[4]) < 20)
				shotOn = false;
		}
		if (b[2] > 200)
			GameState.pointerX = Trajectory.isActive() ? Trajectory.getX() : b[0] + b[3] * 8;
		if (b[2] > 200)
			GameState.pointerY = Trajectory.isActive() ? Trajectory.getY() : b[1] + b[4] * 8;
		if (live)
			checkLines();
	}

	// whoever reaches a free ball first controls it; keepers also catch in their box
	static void possession() {
		if (holder != null || !live)
			return;
		int[] b = ballState;
		int[] best = null;
		int bd = Integer.MAX_VALUE;
		for (int t = 0; t < 2; t++)
			for (int i = 0; i < 11; i++) {
				int[] p = players[t][i];
				if (p == kicker || p[30] > 0 || p[28] == 60 || p[28] == 14 || p[49] == 2)
					continue;
				boolean keeper = i == 0 && inOwnBox(p);
				int reach = keeper ? (shotOn ? 420 : 330) : 190;
				if (b[2] > (keeper ? 950 : 260))
					continue;
				int d = dist(p, b);
				if (d < reach && d < bd) {
					bd = d;
					best = p;
				}
			}
		if (best == null)
			return;
		if (best[9] == 0 && shotOn) {
			// a keeper facing a shot: a hard or well placed one beats him
			int speed = MathUtil.abs(b[3]) + MathUtil.abs(b[4]);
			int chance = 95 - speed / 12;
			if (MathUtil.nextRandom() % 100 >= chance) {
				kicker = best;
				kickWait = 10;
				return;
			}
			dive(best, b[0]);
		}
		take(best);
	}

	static boolean inOwnBox(int[] p) {
		return MathUtil.abs(p[0] - CX) < BOX_HALF && MathUtil.abs(p[1] - ownGoalY(p[12])) < BOX_DEPTH;
	}

	// p takes the ball
	static void take(int[] p) {
		holder = p;
		lastTouch = p;
		receiver = null;
		shotOn = false;
		Trajectory.stop();
		int[] b = ballState;
		b[10] = p[12] | p[9] << 1;
		b[3] = b[4] = b[5] = 0;
		b[6] &= LOCK;
		p[53] = 0;
		if (p[28] != 39)
			setState(p, 9);
		GameState.gainedBall(p);
	}

	// the carrier lets the ball go along a path to (x, y, z) in the given number of ticks
	static void kick(int[] p, int x, int y, int z, int bend, int lift, int ticks) {
		int[] b = ballState;
		if (holder == null) {
			b[0] = p[0];
			b[1] = p[1];
		}
		// a ball played from the lines starts on them
		b[0] = b[0] < 0 ? 0 : b[0] > W ? W : b[0];
		b[1] = b[1] < 0 ? 0 : b[1] > L ? L : b[1];
		b[2] = 0;
		holder = null;
		lastTouch = p;
		kicker = p;
		kickWait = 8;
		b[10] = p[12] | p[9] << 1;
		b[6] = LOCK | FLIGHT;
		face(p, x, y);
		setAnim(p, ANIM_KICK);
		setState(p, 38);
		ticks = ticks / step();
		if (ticks < 2)
			ticks = 2;
		Trajectory.launch(b, x, y, z, bend, lift, ticks);
		GameState.kicked(p);
	}

	static void pass(int[] p, int[] r, boolean lofted) {
		if (r == null) {
			// nobody to play to: a kick forward
			int gy = goalY(p[12]);
			kick(p, p[0], p[1] + (gy > p[1] ? 6000 : -6000), 0, 0, lofted ? 900 : 0, 40);
			return;
		}
		int d = dist(p, r);
		// lead the receiver a little in the direction he runs
		int lead = r[23] * d / 1500;
		int x = r[0] + (MathUtil.sin(r[22]) * lead >> 16);
		int y = r[1] + (MathUtil.cos(r[22]) * lead >> 16);
		int speed = lofted ? 150 : 190;
		int lift = lofted ? 400 + d / 8 : 0;
		receiver = r;
		setState(r, 10);
		kick(p, x, y, 0, 0, lift, d / speed + 3);
		p[32] = r[9];
	}

	// a shot at (x, z) on the goal line attacked by p's team; power 0..128
	static void shoot(int[] p, int x, int z, int power) {
		int gy = goalY(p[12]);
		int d = dist(p, x, gy);
		int speed = 220 + power * 2;
		int error = d / 20 + (128 - power) * 8;
		x += MathUtil.nextRandom() % (2 * error + 1) - error;
		int lift = z + d / 20 + (power > 110 ? (power - 110) * 20 : 0);
		kick(p, x, gy, z > 0 ? z / 2 : 0, 0, lift, d / speed + 2);
		shotOn = true;
		// beyond the line the ball flies on past it
		Trajectory.points[0][3] = x;
		Trajectory.points[0][4] = gy;
	}

	// the ball crosses a line: goal, goal kick, corner or throw-in
	static void checkLines() {
		int[] b = ballState;
		if (b[1] < 0 || b[1] > L) {
			int attacker = attackDirection(0) == (b[1] > L ? 0 : 1) ? 0 : 1;
			if (b[0] > POST_L && b[0] < POST_R && b[2] < BAR)
				GameState.goal(attacker);
			else {
				int last = lastTouch != null ? lastTouch[12] : attacker;
				GameState.ballOut(last == attacker ? 10 : 6, attacker ^ 1 ^ (last == attacker ? 0 : 1), b[0], b[1] < 0 ? 0 : L);
			}
		} else if (b[0] < 0 || b[0] > W) {
			int last = lastTouch != null ? lastTouch[12] : 0;
			GameState.ballOut(5, last ^ 1, b[0] < 0 ? 0 : W, b[1]);
		}
	}

	// ---------------------------------------------------------------- queries

	public static boolean hasHolder() {
		return holder != null;
	}

	public static int[] ballPosition() {
		return ballState;
	}

	// the human side's player has the ball at his feet
	public static boolean canPlayBall() {
		PlayerBase c = GameState.players[GameState.controlledTeam()];
		return holder != null && holder == c.target;
	}

	public static int countPlayers(int side) {
		int n = 0;
		for (int i = 0; i < 11; i++)
			if (players[side][i][49] != 2)
				n++;
		return n;
	}

	// the fallback footballer named in goal messages: the last one to touch the ball
	public static int[] fallbackScorer() {
		return lastTouch != null ? lastTouch : players[0][10];
	}

	public static int[] findNearestPlayer() {
		return nearest(0, ballState[0], ballState[1], true, null);
	}

	// best team-mate to pass to: ahead of p and in the direction he faces, not too near or far
	public static int findPassReceiver(int[] p, int side) {
		int[] r = bestReceiver(p, side, p[22]);
		return r != null ? r[9] : -1;
	}

	static int[] bestReceiver(int[] p, int side, int dir) {
		int[] best = null;
		int bestScore = Integer.MIN_VALUE;
		int gy = goalY(side);
		for (int i = 1; i < 11; i++) {
			int[] r = players[side][i];
			if (r == p || r[49] == 2)
				continue;
			int d = dist(p, r);
			if (d < 800 || d > 14000)
				continue;
			int off = MathUtil.angleDiff(dir, MathUtil.angle(r[0] - p[0], r[1] - p[1]));
			int score = -off * 60 - MathUtil.abs(d - 5000) / 4 - MathUtil.abs(gy - r[1]) / 8;
			int[] o = nearest(side ^ 1, r[0], r[1], false, null);
			if (o != null && dist(o, r) < 700)
				score -= 2000;
			if (score > bestScore) {
				bestScore = score;
				best = r;
			}
		}
		return best;
	}

	public static int[] findPassTarget(int[] p) {
		if (p == null || p[33] < 0 || p[33] > 10)
			return null;
		return players[p[12]][p[33]];
	}

	public static int[] findReceiver(int[] p) {
		if (p == null || p[32] < 0 || p[32] > 10)
			return null;
		return players[p[12]][p[32]];
	}

	// the opponent closest to p
	public static int[] getMarker(int[] p) {
		int[] o = nearest(p[12] ^ 1, p[0], p[1], true, null);
		return o != null && dist(o, p) < 1500 ? o : null;
	}

	// the opponent nearest the human side's player
	public static int[] getOpponent() {
		int t = GameState.controlledTeam();
		int[] me = GameState.players[t].target;
		if (holder != null && holder[12] != t)
			return holder;
		if (me == null)
			me = ballState;
		return nearest(t ^ 1, me[0], me[1], true, null);
	}

	public static boolean isAirborne() {
		return holder == null && ballState[2] > 200;
	}

	public static boolean isBallFree() {
		return GameState.phase == 2 && (ballState[6] & FLIGHT) == 0;
	}

	public static boolean isBlocked() {
		return (ballState[6] & LOCK) != 0;
	}

	public static boolean isOutOfPlay() {
		int[] b = ballState;
		return b[0] < 0 || b[0] > W || b[1] < 0 || b[1] > L;
	}

	public static boolean isSetPiece() {
		int ph = GameState.phase;
		return ph == 5 || ph == 6 || ph == 8 || ph == 9 || ph == 10;
	}

	public static int[] lastTarget() {
		return receiver;
	}

	// zone of the pitch a footballer stands in: 0 own third, 1 middle, 2 final third
	public static int playerZone(int i) {
		int[] p = players[GameState.controlledTeam()][i % 11];
		int depth = MathUtil.abs(p[1] - ownGoalY(p[12]));
		return depth * 3 / (L + 1);
	}

	// 0 nobody has the ball, else 1 + the carrier's team
	public static int possessionState() {
		return holder == null ? 0 : 1 + holder[12];
	}

	// 2 the team has the ball, 0 the opponents have it, 1 nobody
	public static int possessionState(int team) {
		if (holder == null)
			return 1;
		return holder[12] == team ? 2 : 0;
	}

	// the curve of a pass preview: lofted kinds bend upwards
	public static void preparePassPath(int[] from, int[] to, int passType) {
		int d = MathUtil.distance(from, to);
		bendX = 0;
		bendY = passType == 0 ? 0 : d * passType / 10;
	}

	public static void prepareShotPath(int[] from, int[] to, int passType) {
		int d = MathUtil.distance(from, to);
		bendX = (passType - 1) * d / 12;
		bendY = d / 16;
	}

	// length of one preview step for a distance in coarse units
	public static int scaleStep(int units, int k) {
		return MathUtil.max(1, units / (k * 3));
	}

	public static int stepSize(int[] aim, int units, int k) {
		return MathUtil.max(1, units * 10 / (k * 12));
	}

	public static void setBallDirection(int dir) {
		ballState[11] = dir & 0xFF;
		if (holder != null)
			holder[22] = holder[21] = dir & 0xFF;
	}

	public static int[] setPieceTaker() {
		return isSetPiece() ? GameState.activePlayer : null;
	}

	public static void setReceiver(int[] p, int[] r) {
		if (p != null)
			p[32] = r != null ? r[9] : -1;
	}

	/**
	 * A controller's request on footballer p (null = the set-piece taker): 3 kicks as the
	 * controller prepared it, 2 scuffs the ball, 1 shoots now, 0 without the ball tackles
	 * (actionType 2 standing, 1 sliding) or, with actionType 3, strikes the set piece.
	 */
	public static void triggerAction(int[] p, int kind) {
		if (p == null)
			p = GameState.activePlayer;
		if (p == null)
			return;
		PlayerBase c = GameState.players[p[12]];
		switch (kind) {
		case 3:
			c.strike(p);
			break;
		case 2:
			if (holder == p) {
				kick(p, p[0] + (MathUtil.sin(p[22]) * 1500 >> 16), p[1] + (MathUtil.cos(p[22]) * 1500 >> 16), 0, 0, 200, 14);
			}
			break;
		case 1:
			if (holder == p && GameState.phase == 2)
				c.shootNow(p, 96);
			break;
		case 0:
			if (actionType == 3)
				c.strike(p);
			else if (holder == null || holder[12] != p[12]) {
				if (actionType == 2)
					setPlayerState(p, 0, 0, 59);
				else if (actionType == 1)
					setPlayerState(p, 0, 0, 91);
			}
			break;
		}
		c.completed = c.fault = c.ready = false;
	}
}
