/*
 * Turns one side's per-frame input bitmask into game actions and target selection. Each tick, a
 * new 0x40/0x200 or 0x20 press is handled as a screen-level request and ends the tick early.
 * Otherwise each of the twelve key slots is classified from edges between inputMask and
 * prevInputMask into single press, double press, hold or release, and dispatched through
 * applySlotAction. applySlotAction reads and writes static state in GameState, Ball, RenderUtil
 * and Controls. loadKeyMap must run before tick, since it fills keyMasks and allocates slotState,
 * and setInputMask supplies each frame's mask.
 */
package unnamed;

/**
 * The fields read through this or super but not declared here (target, actionTimer, inputMask,
 * prevInputMask, the want* flags and others) are inherited from PlayerBase. stateId is used as a
 * side index of 0 or 1, and stateId ^ 1 names the other side.
 */
public final class SlotTracker extends PlayerBase {

	/**
	 * One bit mask per slot, set by loadKeyMap. In every form each odd directional slot is the OR
	 * of its two even neighbours; for example, in form 0 slot 1 is 0x0A = slot 0 (0x02) | slot 2
	 * (0x08). Slots 8 to 11 are single bits.
	 */
	private int[] keyMasks = new int[12]; // KEY MAP

	/**
	 * Static, so it is shared by all instances and overwritten by each loadKeyMap call;
	 * directional actions copy it into cooldown.
	 */
	private static int directionCooldown; // cooldown set after a directional action

	/**
	 * Four ints per slot, laid out as described in tick; null until loadKeyMap runs.
	 */
	private int[][] slotState;

	/**
	 * The three forms differ only in rotating the eight directional masks: form 1 slot k holds
	 * form 0 slot (k+2)%8, and form 2 slot k holds form 0 slot (k+6)%8. Any other form leaves
	 * keyMasks unchanged.
	 */
	public final void loadKeyMap(final int form) {
		switch (form) {
			case 0:
				keyMasks[0] = 0x02;
				keyMasks[1] = 0x0A;
				keyMasks[2] = 0x08;
				keyMasks[3] = 0x09;
				keyMasks[4] = 0x01;
				keyMasks[5] = 0x05;
				keyMasks[6] = 0x04;
				keyMasks[7] = 0x06;

				keyMasks[8] = 0x10;
				keyMasks[9] = 0x80;
				keyMasks[10] = 0x100;
				keyMasks[11] = 0x8000;
				break;
			case 1:
				keyMasks[0] = 0x08;
				keyMasks[1] = 0x09;
				keyMasks[2] = 0x01;
				keyMasks[3] = 0x05;
				keyMasks[4] = 0x04;
				keyMasks[5] = 0x06;
				keyMasks[6] = 0x02;
				keyMasks[7] = 0x0A;

				keyMasks[8] = 0x10;
				keyMasks[9] = 0x80;
				keyMasks[10] = 0x100;
				keyMasks[11] = 0x8000;
				break;
			case 2:
				keyMasks[0] = 0x04;
				keyMasks[1] = 0x06;
				keyMasks[2] = 0x02;
				keyMasks[3] = 0x0A;
				keyMasks[4] = 0x08;
				keyMasks[5] = 0x09;
				keyMasks[6] = 0x01;
				keyMasks[7] = 0x05;

				keyMasks[8] = 0x10;
				keyMasks[9] = 0x80;
				keyMasks[10] = 0x100;
				keyMasks[11] = 0x8000;
				break;
		}

		// Reallocating discards every slot's press history, so a key already held when the map is
		// reloaded is treated as a fresh press on the next frame it is seen.
		slotState = new int[12][4];

		for (int slot = 0; slot < 12; slot++)
			resetSlot(slot);

		// Integer division, so a frameRate of 12 gives 4 frames and 30 gives 10.
		directionCooldown = GameMain.frameRate / 3;
		this.finished = false;
	}

	public SlotTracker(final int stateId) {
		super(stateId);
	}

	/**
	 * Only stores the mask; tick compares it with prevInputMask to find new presses and releases.
	 */
	public final void setInputMask(final int mask) {
		this.inputMask = mask;
	}

	// THIS PROCESSES ALL INPUT FOR THIS SIDE
	public final void tick() {
		// Incremented before any early return, so it counts every tick.
		super.frameCount++;
		// resyncFrames is zeroed whenever resyncPending is set, so the flag clears on the fourth
		// tick afterwards.
		if (this.resyncPending) {
			if (++this.resyncFrames > 3)
				this.resyncPending = false;
		}

		// The max clamps the remaining time at 0, so past 30000 ms the cancel still applies.
		if (GameState.mode == 5 && this.actionTimer.isActive() && MathUtil.max(30000 - GameState.elapsedMillis, 0) < 100)
			this.actionTimer.cancel();

		// A NEW 0x10 PRESS ON THESE SCREENS IS NOT PROCESSED
		if (!(GameState.phase != 13 && GameState.phase != 7 && GameState.phase != 16 && RenderUtil.currentScreen != 35 && RenderUtil.currentScreen != 10 && RenderUtil.currentScreen != 12 && RenderUtil.currentScreen != 11) && (this.inputMask & 0x10) != 0 && (this.prevInputMask & 0x10) == 0) {
			// The return comes before prevInputMask is updated, so a held 0x10 still looks new on
			// later frames and the whole tick is skipped while it stays down on these screens.
			return;
		}

		// NEW 0x40 / 0x200 PRESS
		boolean handled = false;
		// Either key counts, but a press is new only if neither key was down last frame.
		if ((this.inputMask & 0x40) != 0 || (this.inputMask & 0x200) != 0) {
			if ((this.prevInputMask & 0x40) == 0 && (this.prevInputMask & 0x200) == 0) {
				flushPending();

				// Outside gameState 7, phase 13 turns the press into a restart request.
				if (GameState.phase == 13 && GameMain.gameState != 7) {
					RenderUtil.actionCounts[1] = 0;
					// resetPending is cleared here so that both players' pendingStep is set only
					// once.
					if (RenderUtil.resetPending) {
						GameState.players[1].pendingStep = true;
						GameState.players[0].pendingStep = true;
						RenderUtil.resetPending = false;
					}

					this.wantsRestart = true;
					// prevInputMask is not refreshed on this early-return path, so 0x40 is marked
					// by hand; a key still held next frame then fails the new-press test.
					this.inputMask = 0;
					this.prevInputMask |= 0x40;
					handled = true;
				} else {
					if (GameState.phase == 19) {
						this.wantsBoost = true;
						this.prevInputMask |= 0x40;
						handled = true;
					} else {
						if (GameState.phase != 13 && GameState.phase != 7 && GameState.phase != 16 && GameState.phase != 15) {
							// In mode 5, a locked or disabled input consumes the press without
							// acting.
							if (GameState.mode == 5 && (GameState.inputLocked || (!GameState.inputEnabled && (Controls.isActionHeld() || (GameState.phase == 1 && GameState.subPhase == 5)) ))) {
								handled = true;
							}
							else if (GameState.mode == 5 && 30000 - GameState.elapsedMillis < 100) {
								handled = true;
							}
							else {
								RenderUtil.actionCounts[1] = 0;
								this.pendingStep = true;
								// Remembers the screen that was showing when the step was
								// requested.
								RenderUtil.returnScreen = RenderUtil.currentScreen;
								this.inputMask = 0;
								this.prevInputMask |= 0x40;
								handled = true;
							}
						} else {
							// KEY IS CONSUMED WITHOUT ACTION ON THESE SCREENS
							this.prevInputMask |= 0x40;
							handled = true;
						}
					}
				}
			}
		}
		// A new 0x40/0x200 press skips slot processing and the prevInputMask update for this
		// frame.
		if (handled) {
			return;
		}

		// NEW 0x20 PRESS
		if (!((this.inputMask & 0x20) != 0 && (this.prevInputMask & 0x20) == 0)) {
			// Not a new 0x20 press, so control falls through to the slot loop.
			handled = false;
		} else {
			flushPending();
			this.inputMask = 0;
			this.prevInputMask |= 0x20;
			// wantsSpecial is set independently of the turn checks below.
			if (GameState.phase == 1 && (GameState.subPhase == 11 || GameState.subPhase == 2 || GameState.subPhase == 1)) {
				this.wantsSpecial = true;
			}

			// Every path from here sets handled, so a new 0x20 press always ends the tick.
			if ((GameState.phase == 9 || GameState.phase == 6 || GameState.phase == 8) && GameState.turnSide == this.stateId) {
				// In subPhases 28 and 14 the screen changes only while actionTimer is idle, but
				// the press is consumed either way.
				if (GameState.subPhase == 28) {
					if (!this.actionTimer.isActive()) {
						GameState.clearTarget();
						GameState.setScreen(9, (GameState.controlMode == 1) ? 26 : 27, -1, -1);
					}
					handled = true;
				} else if (GameState.subPhase == 14) {
					if (!this.actionTimer.isActive()) {
						GameState.clearTarget();
						GameState.setScreen(8, 13, -1, -1);
					}
					handled = true;
				} else if (GameState.subPhase != 19 && GameState.subPhase != 29 && GameState.subPhase != 30 && GameState.subPhase != 15 && GameState.phase != 8 && GameState.mode != 99 && (GameState.mode != 1 || GameState.period != 4) && (GameState.mode != 5 || (!GameState.inputLocked && GameState.inputEnabled))) {

					if (GameState.mode == 5 && 30000 - GameState.elapsedMillis < 100) {
						handled = true;
					}
					else {
						// wantsPass needs controlMode 0 or a player whose turn is not over, and a
						// gameMode other than 4.
						if ((GameState.controlMode == 0 || !GameState.isPlayerTurnOver(GameState.getPlayerIndex())) && RenderUtil.gameMode != 4) {
							RenderUtil.actionCounts[1] = 0;
							this.wantsPass = true;
						}
						handled = true;
					}
				} else {
					handled = true;
				}
			} else {
				handled = true;
			}
		}
		if (handled) {
			return;
		}

		// Decremented only on ticks that reach slot processing, with no lower bound.
		this.cooldown--;

		// PER SLOT: PRESS TIMES ARE KEPT IN [0] AND [1], [2] COUNTS HELD FRAMES, [3] IS THE NEXT PRESS INDEX
		// ACTIONS: 0 = SINGLE PRESS, 1 = DOUBLE PRESS, 2 = HOLD, 3 = RELEASE
		final int now = GameState.frameCounter;
		for (int slot = 0; slot < 12; slot++)
		{
			final boolean slotCurrent = this.isKeyActive(slot, this.inputMask);
			final boolean slotPrevious = this.isKeyActive(slot, this.prevInputMask);
			if (slotCurrent) {   // WHEN CURRENT BUTTON VALUE IS "ON"
				if (!slotPrevious)
				{
					if (slot == 8) {
						this.hitCount = 0;
					}
					// [3] chooses whether this press lands in [0] or [1] and is then toggled, so
					// the first press after a reset goes to [0] and the second to [1].
					this.slotState[slot][this.slotState[slot][3]] = now;
					this.slotState[slot][2] = 0;
					this.slotState[slot][3] ^= 0x1;
					final int firstPress = this.slotState[slot][0];
					final int secondPress = this.slotState[slot][1];
					// Two presses under 5 frames apart make a double press. For slot 8, presses at
					// frames 100 and 104 give a double. At 105 the double test fails, and later in
					// the same tick a single fires for frame 100 and the second press is
					// discarded. For directional slots the single fires at 103, so only presses by
					// frame 103 can double.
					if (firstPress != 0 && secondPress != 0) {
						if (MathUtil.abs(firstPress - secondPress) < 5) {
							this.applySlotAction(slot, 1);
							this.applySlotAction(slot, 3);
							this.resetSlot(slot);
						}
					}
				} else {
					if (slot == 8) {
						// hitCount counts the frames slot 8 stays down after its press frame;
						// isCharged needs 5.
						this.hitCount++;
					}
					final int holdFrames = (slot < 8) ? 3 : 5;
					// [2] is zeroed on each new press and incremented once per held frame.
					this.slotState[slot][2] = this.slotState[slot][2] + 1;
					if (this.slotState[slot][2] == holdFrames) {
						this.applySlotAction(slot, 2);
						// Clearing the press times here keeps the single-press check below from
						// also firing on this frame.
						this.resetSlot(slot);
						// Slots 8 and 9 keep counting past the threshold, so they get one hold per
						// press. Other slots restart at 0 and repeat: a directional key pressed at
						// frame t holds at t+3, t+6 and so on.
						if (slot != 8 && slot != 9) {
							this.slotState[slot][2] = 0;
						}
					}
				}
			} else if (slotPrevious) {
				// Release is sent on every key-up, and also after each single or double press, so
				// action 3 handlers can run more than once per press.
				this.applySlotAction(slot, 3);
			}
			final int pressTime = this.slotState[slot][0];
			final int waitFrames = (slot < 8) ? 3 : 5;
			// A single fires once waitFrames have passed since the first press with no double
			// completed; for example, a directional press at 100 fires at 103.
			if (pressTime != 0 && MathUtil.abs(now - pressTime) >= waitFrames) {
				this.applySlotAction(slot, 0);
				this.applySlotAction(slot, 3);
				this.resetSlot(slot);
			}
		}
		// On this side's turn, holding slot 8 or 9 writes passMarker into the target every frame.
		if (this.stateId == GameState.turnSide) {
			if ((this.isKeyActive(8, this.inputMask) || this.isKeyActive(9, this.inputMask)) && this.target != null)
				this.target[34] = GameState.passMarker;
		} else if (this.isKeyActive(8, this.inputMask) && this.isCharged()) {
			if (GameState.phase == 2 && !this.actionTimer.isActive()) {
				this.pickTargetPlayer(false);
				this.flagResync();
			}
		}
		// The only place prevInputMask follows inputMask; every early return above leaves it at
		// the older mask.
		this.prevInputMask = this.inputMask;
		if (this.actionTimer.isActive()) {
			// Outside timer mode 1, letting go of slot 8 cancels the timer, so only mode 1 runs
			// without the key held.
			if (this.actionTimer.mode != 1 && !this.isKeyActive(8, this.inputMask)) {
				this.actionTimer.cancel();
			} else {
				updateAction();
			}
		}

		if (GameState.phase == 2) {
			// finished is set by flagResync, so this start runs once per reselection, when the
			// target comes close to a free ball.
			if (this.finished && this.target != null && GameState.turnSide != this.stateId) {
				// ballState[10] packs the carrier: the low bit is the side and the rest is the
				// player index, so 7 means side 1, player 3.
				final int[] carrier = Ball.players[Ball.ballState[10] & 0x1][Ball.ballState[10] >> 1];
				// distanceSq is compared against 2560 squared, which avoids a square root.
				if (MathUtil.distanceSq(this.target, carrier) < 6553600 && Ball.isBallFree()) {
					this.finished = false;
					this.actionTimer.start(this.target, 5, 3500, 0, this.target[44]);
					this.updateAction();
				}
			}
			// A target in state 71 is dropped and the tick ends.
			if (this.target != null && this.target[28] == 71) {
				this.target = null;
				return;
			}
		} else {
			// Outside phase 2 the reselection marker never survives a tick.
			this.finished = false;
		}
	}

	// the direction the held keys point to (slot s = angle s << 5), -1 when none is held
	final int direction() {
		// The first held slot in index order wins. isKeyActive leaves only the odd slot true for a
		// two-bit diagonal, so a diagonal returns that odd slot, for example slot 3 gives 96.
		for (int slot = 0; slot < 8; slot++)
			if (this.isKeyActive(slot, this.inputMask))
				return slot << 5;
		return -1;
	}

	/**
	 * [2] is left alone so that the hold counter of slots 8 and 9 outlives the reset.
	 */
	private void resetSlot(final int slot) {
		this.slotState[slot][0] = 0;
		this.slotState[slot][1] = 0;
		this.slotState[slot][3] = 0;
	}

	/**
	 * A slot is active when every bit of its mask is set. In form 0, a mask of 0x0A makes slot 1
	 * active, while slots 0 and 2 are rejected because each sees the other's bit; so a diagonal
	 * never also reports its two neighbours.
	 */
	private boolean isKeyActive(final int slot, final int mask) {
		final int keyMask = this.keyMasks[slot];
		boolean active = (mask & keyMask) == keyMask;
		switch (slot) {
			default: {
				return active;
			}
			case 4:
			case 0: {
				if ((mask & (this.keyMasks[6] | this.keyMasks[2])) != 0x0) {
					active = false;
				}
				return active;
			}
			case 6:
			case 2: {
				if ((mask & (this.keyMasks[4] | this.keyMasks[0])) != 0x0) {
					active = false;
				}
				return active;
			}
			case 1: {
				if ((mask & this.keyMasks[2]) != 0x0 && (mask & this.keyMasks[0]) != 0x0)
					active = true;
				return active;
			}
			case 3: {
				if ((mask & this.keyMasks[2]) != 0x0 && (mask & this.keyMasks[4]) != 0x0) {
					active = true;
				}
				return active;
			}
			case 5: {
				if ((mask & this.keyMasks[6]) != 0x0 && (mask & this.keyMasks[4]) != 0x0)
					active = true;
				return active;
			}
			case 7: {
				if ((mask & this.keyMasks[6]) != 0x0 && (mask & this.keyMasks[0]) != 0x0)
					active = true;
				return active;
			}
		}
	}

	/**
	 * Dispatches one classified action for a slot. Slots 0 to 7 steer or move an aim, 8 is the
	 * main action key, 9 the secondary, 10 an event key, and 11 mirrors slot 8 when altKeyMode is
	 * nonzero.
	 */
	private void applySlotAction(final int slot, final int action) {
		switch (slot) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: { // DIRECTIONAL SLOTS
				// Any non-release directional action in phase 2 restarts cooldown when target[23]
				// is nonzero; a hold restarts it even when target[23] is zero.
				if (this.target != null && action != 3 && GameState.phase == 2 && (this.target[23] != 0 || action == 2)) {
					this.cooldown = directionCooldown;
				}
				switch (action) {
					case 0: {
						// Single, double and hold on this side's turn in these phase/subPhase
						// pairs report the slot to onGoal.
						if (((GameState.phase == 9 && GameState.subPhase == 26) || (GameState.phase == 6 && GameState.subPhase == 17) || (GameState.phase == 5 && GameState.subPhase == 45)) && GameState.turnSide == this.stateId) {
							GameState.onGoal(slot);
						} else if ((GameState.phase == 9 && GameState.subPhase == 27 && GameState.turnSide == this.stateId) || (GameState.phase == 8 && GameState.subPhase == 13)) {
							int stepX = GameState.aimStepX[slot];
							int stepY = GameState.aimStepY[slot];
							// At frameRate 12 both steps are doubled, so a step of 5 moves 10.
							if (GameMain.frameRate == 12) {
								stepX <<= 1;
								stepY <<= 1;
							}
							final int[] aim;
							// This side's turn moves attackerAim, the other side moves
							// defenderAim.
							if (GameState.turnSide == this.stateId) {
								aim = GameState.attackerAim;
							} else {
								aim = GameState.defenderAim;
							}
							// Horizontal stepping changes sign depending on which side of Ball.CY
							// aim[1] lies, so the same key moves the aim the same way on screen
							// from either end.
							if (aim[1] < Ball.CY) {
								aim[0] -= stepX;
							} else {
								aim[0] += stepX;
							}
							aim[2] += stepY;
							// The aim is clamped to aimRange centred on Ball.CX horizontally and to
							// 0..624 vertically. Example: an aimRange of 4000 gives 10311..14311.
							aim[0] = MathUtil.max(aim[0], Ball.CX - GameState.aimRange / 2);
							aim[0] = MathUtil.min(aim[0], Ball.CX + GameState.aimRange / 2);
							aim[2] = MathUtil.max(aim[2], 0);
							aim[2] = MathUtil.min(aim[2], 624);
						}
						// Steering on a single press needs a target, no pending reselection, and a
						// timer that is idle or not in mode 0.
						if (this.target != null && !this.finished && (!this.actionTimer.isActive() || this.actionTimer.mode != 0))
							this.steerBall(slot << 5, action);
						// Only slots 0 and 4 report to Controls; a press sets the pressed flag,
						// hold sets the held flag, release clears it.
						switch (slot) {
							case 0: {
								Controls.slot0Pressed = true;
								break;
							}
							case 4: {
								Controls.slot4Pressed = true;
								break;
							}
						}
						break;
					}
					// A double press moves the aim like a single press but never steers.
					case 1: {
						if (((GameState.phase == 9 && GameState.subPhase == 26) || (GameState.phase == 6 && GameState.subPhase == 17) || (GameState.phase == 5 && GameState.subPhase == 45)) && GameState.turnSide == this.stateId) {
							GameState.onGoal(slot);
						}
						if ((GameState.phase == 9 && GameState.subPhase == 27 && GameState.turnSide == this.stateId) || (GameState.phase == 8 && GameState.subPhase == 13)) {
							int stepX = GameState.aimStepX[slot];
							int stepY = GameState.aimStepY[slot];
							if (GameMain.frameRate == 12) {
								stepX <<= 1;
								stepY <<= 1;
							}
							final int[] aim;
							if (GameState.turnSide == this.stateId) {
								aim = GameState.attackerAim;
							} else {
								aim = GameState.defenderAim;
							}
							if (aim[1] < Ball.CY) {
								aim[0] -= stepX;
							} else {
								aim[0] += stepX;
							}
							aim[2] += stepY;
							aim[0] = MathUtil.max(aim[0], Ball.CX - GameState.aimRange / 2);
							aim[0] = MathUtil.min(aim[0], Ball.CX + GameState.aimRange / 2);
							aim[2] = MathUtil.max(aim[2], 0);
							aim[2] = MathUtil.min(aim[2], 624);
						}
						switch (slot) {
							case 0: {
								Controls.slot0Pressed = true;
								break;
							}
							case 4: {
								Controls.slot4Pressed = true;
								break;
							}
						}
						break;
					}
					case 2: {
						// Hold steering is suppressed while ignored is set, which a directional
						// key-up or slot 10 clears.
						if (this.target != null && !this.ignored && !this.finished && (!this.actionTimer.isActive() || this.actionTimer.mode != 0)) {
							this.steerBall(slot << 5, action);
						}
						if ((GameState.phase == 9 && GameState.subPhase == 27 && GameState.turnSide == this.stateId) || (GameState.phase == 8 && GameState.subPhase == 13)) {
							int stepX = GameState.aimStepX[slot];
							int stepY = GameState.aimStepY[slot];
							if (GameMain.frameRate == 12) {
								stepX <<= 1;
								stepY <<= 1;
							}
							final int[] aim;
							if (GameState.turnSide == this.stateId) {
								aim = GameState.attackerAim;
							} else {
								aim = GameState.defenderAim;
							}
							if (aim[1] < Ball.CY) {
								aim[0] -= stepX;
							} else {
								aim[0] += stepX;
							}
							aim[2] += stepY;
							aim[0] = MathUtil.max(aim[0], Ball.CX - GameState.aimRange / 2);
							aim[0] = MathUtil.min(aim[0], Ball.CX + GameState.aimRange / 2);
							aim[2] = MathUtil.max(aim[2], 0);
							aim[2] = MathUtil.min(aim[2], 624);
						}
						if (((GameState.phase == 9 && GameState.subPhase == 26) || (GameState.phase == 6 && GameState.subPhase == 17) || (GameState.phase == 5 && GameState.subPhase == 45)) && GameState.turnSide == this.stateId) {
							GameState.onGoal(slot);
						}
						switch (slot) {
							case 0: {
								Controls.slot0Held = true;
								break;
							}
							case 4: {
								Controls.slot4Held = true;
								break;
							}
						}
						break;
					}
					case 3: {
						switch (slot) {
							case 0: {
								Controls.slot0Held = false;
								break;
							}
							case 4: {
								Controls.slot4Held = false;
								break;
							}
						}
						// Directional key-up also clears the ignored flag that slot 10 uses.
						this.ignored = false;
						break;
					}
				}
				break;
			}
			case 10: {
				switch (action) {
					case 0: {
						// Each single press toggles ignored, so in phase 2 with getMode 2 every
						// second press sends event 7. Bit 512 of target[17] blocks the event, and
						// flagResync sets that bit.
						if (GameState.phase == 2 && RenderUtil.getMode() == 2) {
							if (!this.ignored && this.target != null && (this.target[17] & 512) == 0x0) {
								this.target[75]++;
								GameState.sendEvent(7, this.target, null);
								this.ignored = true;
							} else {
								this.ignored = false;
							}
						}
						break;
					}
					case 2: {
						// Slot 10 hold repeats every 5 frames, but ignored stays set until
						// release, so event 7 is sent once per hold.
						if (GameState.phase == 2) {
							if (RenderUtil.getMode() == 1) {
								if (!this.ignored && this.target != null && (this.target[17] & 512) == 0x0) {
									this.target[75]++;
									GameState.sendEvent(7, this.target, null);
								}
								this.ignored = true;
							}
							break;
						}
						// Reached only outside phase 2.
						this.eventFlag = true;
						break;
					}
					case 3: {
						if (RenderUtil.getMode() == 1) {
							this.ignored = false;
						}
						this.eventFlag = false;
						break;
					}
				}
				break;
			}
			case 8: {
				// handling is set only for the duration of this dispatch.
				this.handling = true;
				switch (action) {
					case 0: {
						this.handleStartPress();
						break;
					}
					case 1: {
						// A double press clears a fast gameSpeed back to 1 and requests a boost in
						// the same phase set that handleHoldPress uses.
						if ((Controls.controlScheme == 2 && (GameState.phase == 12 || GameState.phase == 3 || GameState.phase == 9 || GameState.phase == 17 || GameState.phase == 19)) || (GameState.phase == 1 && (GameState.subPhase == 11 || GameState.subPhase == 1 || GameState.subPhase == 2 || GameState.subPhase == 3 || GameState.subPhase == 4 || GameState.subPhase == 8 || GameState.subPhase == 9)) || GameState.phase == 18 || (GameState.phase == 6 && GameState.subPhase == 16) || (GameState.phase == 8 && GameState.subPhase == 12)) {
							if ((GameState.phase != 1 || (GameState.subPhase != 2 && GameState.subPhase != 3) || GameState.stepCount >= 2) && GameState.gameSpeed > 1) {
								GameState.gameSpeed = 1;
							}
							this.wantsBoost = true;
						}
						if (this.target != null) {
							// A target in one of these states only marks the action completed.
							if (this.target[28] == 153 || this.target[28] == 192 || this.target[28] == 163 || this.target[28] == 164 || this.target[28] == 165) {
								this.completed = true;
							} else if (GameState.turnSide == this.stateId) {
								if (GameState.phase == 2 && (Ball.ballState[6] & Ball.LOCK) == 0x0) {
									// Trigger 3 follows ready and 2 follows fault, whichever
									// performAction(1) left set.
									performAction(1, this.target);
									if (this.ready || this.fault) {
										Ball.triggerAction(this.target, this.ready ? 3 : 2);
									}
								}
							} else {
								this.idle = true;
							}
						}
						break;
					}
					case 2: {
						this.handleHoldPress();
						break;
					}
					case 3: {
						this.handleRelease();
						break;
					}
				}
				this.handling = false;
				break;
			}
			case 11: {
				// paused is raised only around the calls, so the handlers take their reduced
				// paths; double presses on slot 11 do nothing.
				if (RenderUtil.altKeyMode != 0) {
					this.paused = true;
					this.handling = true;
					switch (action) {
						case 0: {
							this.handleStartPress();
							break;
						}
						case 2: {
							this.handleHoldPress();
							break;
						}
						case 3: {
							this.handleRelease();
							break;
						}
					}
					this.paused = false;
					this.handling = false;
				}
				break;
			}
			case 9: {
				switch (action) {
					default:
						break;
					case 2: {
						// During a mode 2 link, each action is limited to one drillOption value:
						// HOLD is blocked when it is nonzero, DOUBLE when it is not 2, and SINGLE
						// when it is not 1.
						if (GameState.mode == 2 && RenderUtil.drillKind == 2 && RenderUtil.drillOption != 0) {
							break;
						}
						// This phase 9/6 block repeats tryConsumeTurn's screen changes. Unlike
						// tryConsumeTurn, a press that matches no subPhase on this side's turn
						// falls through to the checks below instead of being consumed.
						if (GameState.phase == 8 && GameState.activePlayer != null && GameState.activePlayer[28] == 12 && GameState.turnSide == this.stateId) {
							if (GameState.subPhase == 13) {
								GameState.setScreen(8, 14, 2, -1);
								break;
							}
						} else if (GameState.phase == 9 || GameState.phase == 6) {
							boolean handled = false;
							if (this.stateId != GameState.turnSide) {
								handled = true;
							} else if (GameState.subPhase == 26 || (GameState.subPhase == 27 && Controls.isActionHeld()) || GameState.subPhase == 17) {
								if (GameState.subPhase == 26 || GameState.subPhase == 27) {
									GameState.setScreen(9, 28, -1, -1);
								} else {
									GameState.setScreen(6, 18, -1, -1);
								}
								handled = true;
							}
							if (handled) {
								break;
							}
						}
						if (GameState.turnSide != this.stateId && !GameState.isLocalTurn()) {
							break;
						}
						// Dropping the target here sends phase 2 into the null-target branch
						// below.
						if (GameState.mode == 99 || (GameState.mode == 1 && GameState.period == 4)) {
							this.target = null;
						}
						if (GameState.phase == 2) {
							if (this.target != null) {
								if (Ball.isBlocked()) {
									this.wantsExit = true;
									break;
								}
								// If the side on turn has no countable players, possession is
								// checked for the other side instead.
								int side = GameState.turnSide;
								if (Ball.countPlayers(GameState.turnSide) == 0) {
									side = (GameState.turnSide ^ 0x1);
								}
								// In modes 1 and 2, without possession a timed action is started
								// instead of an immediate trigger.
								if (!GameState.hasPossession(side, Ball.ballState) && (GameState.mode == 1 || GameState.mode == 2)) {
									Ball.actionType = 0;
									this.actionTimer.start(this.target, 3, 3000, 1, this.target[38]);
									this.updateAction();
									break;
								}
								this.confirmed = true;
								Ball.triggerAction(this.target, 1);
							} else {
								this.target = null;
							}
							break;
						}
						// Outside phase 2, a hold starts a kick timer only for this side's active
						// player in state 12.
						if (GameState.activePlayer != null && GameState.turnSide == this.stateId) {
							if (GameState.phase == 8 && GameState.activePlayer[28] == 12) {
								if (GameState.subPhase == 14) {
									GameState.autoKick = true;
									Ball.actionType = 3;
									this.actionTimer.start(GameState.activePlayer, 3, 9999999, 1, 0);
									this.updateAction();
								}
							} else if (GameState.phase == 9 && GameState.subPhase == 28 && GameState.activePlayer[28] == 12 && GameState.controlMode == 0) {
								GameState.autoKick = false;
								Ball.actionType = 3;
								this.actionTimer.start(GameState.activePlayer, 3, 3000, 1, 0);
								this.updateAction();
							}
						}
						break;
					}
					case 3: {
						// With a timer running, release finishes it and, on this side's or a local
						// turn, exits with trigger 0.
						if (this.actionTimer.isActive()) {
							this.actionTimer.finish();
							if (GameState.turnSide != this.stateId && !GameState.isLocalTurn()) {
								break;
							}
							this.wantsExit = true;
							Ball.triggerAction(this.target, 0);
							break;
						}
						// hasPendingSwap runs first, so its side effects happen even when the turn
						// is not over.
						if (!this.hasPendingSwap() && GameState.isTurnOver(this.stateId)) {
							this.resyncPending = true;
							this.resyncFrames = 0;
						}
						break;
					}
					case 1: {
						if (GameState.mode == 2 && RenderUtil.drillKind == 2 && RenderUtil.drillOption != 2) {
							break;
						}
						if (GameState.phase == 8 && GameState.activePlayer != null && GameState.activePlayer[28] == 12 && GameState.turnSide == this.stateId) {
							if (GameState.subPhase == 13) {
								GameState.setScreen(8, 14, 2, -1);
								break;
							}
						} else if (this.tryConsumeTurn()) {
							break;
						}
						if (this.target != null && (GameState.turnSide == this.stateId || GameState.isLocalTurn())) {
							// Ball.FLIGHT set means no trigger is sent; only exit or confirm is
							// recorded.
							if ((Ball.ballState[6] & Ball.FLIGHT) != 0x0) {
								if (!GameState.hasPossession(this.stateId, Ball.ballState)) {
									this.wantsExit = true;
								} else {
									this.confirmed = true;
								}
							} else if (!GameState.hasPossession(this.stateId, Ball.ballState)) {
								if (GameState.phase == 2) {
									this.wantsExit = true;
									Ball.actionType = 1;
									Ball.triggerAction(this.target, 0);
								}
							} else {
								this.confirmed = true;
							}
						}
						break;
					}
					case 0: {
						if (GameState.mode == 2 && RenderUtil.drillKind == 2 && RenderUtil.drillOption != 1) {
							break;
						}
						if (GameState.phase == 8 && GameState.activePlayer != null && GameState.activePlayer[28] == 12 && GameState.turnSide == this.stateId) {
							if (GameState.subPhase == 13) {
								GameState.setScreen(8, 14, 2, -1);
							}
							// For this player state in phase 8 on this side's turn, single press
							// ends here whether or not subPhase is 13.
							break;
						} else if (this.target != null && GameState.phase != 13 && GameState.phase != 9) {
							if (GameState.turnSide == this.stateId || GameState.isLocalTurn()) {
								if ((Ball.ballState[6] & Ball.FLIGHT) != 0x0) {
									this.wantsExit = true;
									Ball.actionType = 2;
								} else {
									// In drill kind 5 a single press on a grounded ball does
									// nothing.
									if (GameState.mode == 2 && RenderUtil.drillKind == 5) {
										break;
									}
									if (!GameState.hasPossession(this.stateId, Ball.ballState)) {
										this.wantsExit = true;
										Ball.actionType = 2;
										Ball.triggerAction(this.target, 0);
									} else {
										this.confirmed = true;
										Ball.triggerAction(this.target, 1);
									}
								}
							}
							break;
						} else if (!this.tryConsumeTurn() && GameState.phase == 8 && GameState.subPhase == 13 && GameState.turnSide != this.stateId && RenderUtil.gameMode != 4) {
							GameState.kickRequested = true;
							// The kick request marks the opposite side's player to exit.
							GameState.players[this.stateId ^ 0x1].wantsExit = true;
							Ball.actionType = 3;
							GameState.autoKick = true;
						}
						break;
					}
				}
				break;
			}
		}

		// Actions are recorded only in mode 2, and only after they have been applied.
		if (GameState.mode == 2) {
			RenderUtil.recordInput(slot, action, this);
		}
	}

	private void handleStartPress() {
		// Runs for every start press, including the paused calls from slot 11.
		flushPending();
		if (GameState.turnSide != this.stateId && GameState.phase == 2) {
			// When paused, the slot 11 path leaves idle false.
			super.idle = !this.paused;
		}
		if (Controls.controlScheme == 2 && (GameState.phase == 12 || GameState.phase == 3 || GameState.phase == 9 || GameState.phase == 17 || GameState.phase == 6 || GameState.phase == 19 || (GameState.phase == 8 && GameState.subPhase == 12) || (GameState.phase == 1 && (GameState.subPhase == 11 || GameState.subPhase == 1 || GameState.subPhase == 2 || GameState.subPhase == 3 || GameState.subPhase == 4 || GameState.subPhase == 8 || GameState.subPhase == 9)) || GameState.phase == 18)) {
			if ((GameState.phase != 1 || (GameState.subPhase != 2 && GameState.subPhase != 3) || GameState.stepCount >= 2) && !GameState.speedLocked && GameState.gameSpeed > 1) {
				GameState.gameSpeed = 1;
			}
			this.wantsBoost = !this.paused;
		}
		if (this.target != null && (this.target[28] == 153 || this.target[28] == 192 || this.target[28] == 163 || this.target[28] == 164 || this.target[28] == 165)) {
			this.completed = true;
			return;
		}
		// Reached when it is not this side's usable turn, or in phase 2 with no target; usually
		// the player just goes idle.
		if ((GameState.isLocalTurn() && GameState.phase == 2) || GameState.turnSide != this.stateId || (GameState.phase == 2 && this.target == null)) {
			if (GameState.phase == 8 && GameState.subPhase == 13 && GameState.turnSide != this.stateId && RenderUtil.gameMode != 4) {
				GameState.kickRequested = true;
				GameState.players[this.stateId ^ 0x1].wantsExit = true;
				Ball.actionType = 3;
				GameState.autoKick = true;
				return;
			}
			super.idle = true;
		} else if (GameState.mode != 2 || RenderUtil.drillKind != 2) {
			if (GameState.phase == 2) {
				if (this.target != null && (Ball.ballState[6] & Ball.LOCK) == 0x0) {
					// A loose ball first picks a pass receiver into target[32] before
					// performAction(0).
					if ((Ball.ballState[6] & Ball.LOOSE) != 0x0) {
						this.target[32] = Ball.findPassReceiver(this.target, this.stateId);
						this.synced = true;
					}
					performAction(0, this.target);
					if (this.completed || this.fault) {
						Ball.triggerAction(this.target, this.completed ? 3 : 2);
						return;
					}
				}
			}
			else {
				// The slot 11 path stops here outside phase 2.
				if (this.paused) {
					return;
				}
				// A missing receiver is filled in before completing.
				if (GameState.phase == 5 && GameState.subPhase == 45) {
					if (Ball.findReceiver(GameState.activePlayer) == null) {
						final int[] receiver = GameState.findReceiver(GameState.activePlayer, this.stateId, 0);
						Ball.setReceiver(GameState.activePlayer, receiver);
					}
					this.completed = true;
					return;
				}
				if ((GameState.phase == 17 && GameState.subPhase == 40) || GameState.phase == 14) {
					if (GameState.activePlayer != null && GameState.activePlayer[28] == 12 && GameState.activePlayer[32] != -1) {
						// A non-primary side in phase 14 restores [32] from [33]; otherwise [33]
						// is cleared.
						if (GameState.phase == 14 && !GameState.isPrimary()) {
							GameState.activePlayer[32] = GameState.activePlayer[33];
						} else {
							GameState.activePlayer[33] = -1;
						}
						this.completed = true;
						return;
					}
				} else if (!tryConsumeTurn() && GameState.phase == 8 && GameState.activePlayer != null && GameState.activePlayer[28] == 12 && GameState.subPhase == 13) {
					GameState.setScreen(8, 14, 2, -1);
					return;
				}
			}
		}
	}

	private void handleHoldPress() {
		// The boost condition differs from handleStartPress: plain phase 6 is absent here and
		// phase 6 subPhase 16 is added.
		if ((Controls.controlScheme == 2 && (GameState.phase == 12 || GameState.phase == 3 || GameState.phase == 9 || GameState.phase == 17 || GameState.phase == 19)) || (GameState.phase == 1 && (GameState.subPhase == 11 || GameState.subPhase == 1 || GameState.subPhase == 2 || GameState.subPhase == 3 || GameState.subPhase == 4 || GameState.subPhase == 8 || GameState.subPhase == 9)) || GameState.phase == 18 || (GameState.phase == 6 && GameState.subPhase == 16) || (GameState.phase == 8 && GameState.subPhase == 12)) {
			if ((GameState.phase != 1 || (GameState.subPhase != 2 && GameState.subPhase != 3) || GameState.stepCount >= 2) && GameState.gameSpeed > 1) {
				GameState.gameSpeed = 1;
			}
			this.wantsBoost = !this.paused;
		}
		if (this.target != null && (this.target[28] == 153 || this.target[28] == 192 || this.target[28] == 163 || this.target[28] == 164 || this.target[28] == 165)) {
			this.completed = true;
		} else if (GameState.turnSide == this.stateId) {
			if (!this.paused && GameState.phase == 8 && GameState.activePlayer != null && GameState.activePlayer[28] == 12) {
				if (GameState.activePlayer != null) {
					if (GameState.subPhase == 13) {
						GameState.setScreen(8, 14, 2, -1);
					}
				}
			} else if ((this.paused || GameState.phase != 5) && (this.paused || !hasPendingSwap())) {
				if (!this.paused && GameState.phase == 9 && GameState.subPhase == 28) {
					// In controlMode 1, this runs the hold and release steps (performAction 2 then
					// 3) on the active player and sets done.
					if (GameState.controlMode == 1 && !GameState.isPlayerTurnOver(GameState.getPlayerIndex()) && GameState.activePlayer != null) {
						this.resync = false;
						performAction(2, GameState.activePlayer);
						this.noReturn = true;
						if (GameState.phase == 9 && GameState.subPhase == 28) {
							performAction(3, GameState.activePlayer);
						} else {
							performAction(3, this.target);
						}
						if (this.completed || this.fault) {
							Ball.triggerAction(this.target, this.completed ? 3 : 2);
						}
						super.done = true;
					}
				} else if (paused || !tryConsumeTurn()) {
					if (this.target != null && Ball.canPlayBall() && (Ball.ballState[6] & Ball.LOCK) == 0x0) {
						// resync is cleared first so that only a value set during performAction(2)
						// can pass the check below.
						this.resync = false;
						performAction(2, this.target);
						if (!this.blocked && (this.resync || this.target[32] != 0)) {
							if (!this.paused && GameState.phase == 9 && GameState.subPhase == 28) {
								performAction(3, GameState.activePlayer);
							} else {
								performAction(3, this.target);
							}
							if (this.completed || this.fault) {
								Ball.triggerAction(this.target, this.completed ? 3 : 2);
							}
						} else {
							// When the hold does not go on to performAction(3), the queued
							// pendingAction is dropped.
							GameState.pendingAction = null;
						}
					}
				}
			}
		}
		// On the other side's turn in phase 2, every slot 8/11 hold reselects the controlled
		// player.
		if (GameState.turnSide != this.stateId && GameState.phase == 2) {
			pickTargetPlayer(false);
			flagResync();
		}
	}

	/**
	 * Ends a hold. A mode 0 timer is cancelled if the key was released before charging; otherwise,
	 * on the other side's turn, the timer is finished and the target's state is set.
	 */
	private void handleRelease() {
		if (this.actionTimer.isActive() && !this.paused) {
			if (this.target != null) {
				if (this.actionTimer.mode == 0) {
					if (!this.isCharged()) {
						this.actionTimer.cancel();
					} else if (GameState.turnSide != this.stateId) {
						this.actionTimer.finish();
						if (this.target[36] <= 2) {
							// Stage 1 picks state 60 when nextRandom() % 100 is below 70,
							// otherwise state 59 with bit 0x20 in target[6].
							if (this.actionTimer.getStage() == 1 && MathUtil.nextRandom() % 100 < 70) {
								Ball.setPlayerState(this.target, 0, 0, 60);
							} else {
								this.charging = true;
								Ball.setPlayerState(this.target, 0, 0, 59);
								this.target[6] |= 0x20;
							}
						} else {
							this.charging = true;
							Ball.setPlayerState(this.target, 0, 0, 91);
						}
					}
				}
			} else {
				this.actionTimer.cancel();
			}
		} else if (GameState.isTurnOver(this.stateId)) {
			this.resyncPending = true;
			this.resyncFrames = 0;
		}
		// Any release drops the pending reselection started by flagResync.
		if (this.finished) {
			this.finished = false;
		}
	}

	/**
	 * Returns true for every call in phases 9 and 6, so callers treat the input as consumed there.
	 * On the other side it does nothing; on this side it advances the screen or completes in
	 * subPhase 28. Returns false elsewhere so callers go on.
	 */
	private boolean tryConsumeTurn() {
		if (GameState.phase == 9 || GameState.phase == 6) {
			if (this.stateId != GameState.turnSide) {
				return true;
			}
			if (GameState.subPhase == 26 || (GameState.subPhase == 27 && Controls.isActionHeld()) || GameState.subPhase == 17) {
				if (GameState.subPhase == 26 || GameState.subPhase == 27) {
					GameState.setScreen(9, 28, -1, -1);
				} else {
					GameState.setScreen(6, 18, -1, -1);
				}
			} else if (GameState.subPhase == 28) {
				this.completed = true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Not a pure query: a true result also dismisses Config and sets completed and swapped.
	 */
	private boolean hasPendingSwap() {
		if (((GameState.phase == 17 && GameState.subPhase == 40) || GameState.phase == 14) && GameState.activePlayer != null && GameState.activePlayer[28] == 12 && GameState.activePlayer[33] != -1) {
			Config.dismiss();
			this.completed = true;
			this.swapped = true;
			return true;
		}
		return false;
	}

	/**
	 * Scans players 1 to 10 of this side (index 0 is never chosen) into four {distance, index}
	 * buckets starting at {1000, -1}. Priority order is anyone under 5, ahead, close, near, then
	 * nearest overall. If no player qualifies, target keeps its previous value.
	 */
	public final void pickTargetPlayer(final boolean excludeCurrent) {
		final int[] bestAhead = {1000, -1};
		final int[] bestClose = {1000, -1};
		final int[] bestNear = {1000, -1};
		final int[] bestAny = {1000, -1};
		int ballDir;
		// While a trajectory is active the ball direction comes from its velocity components,
		// otherwise from ballState[11].
		if (Trajectory.isActive()) {
			ballDir = MathUtil.angle(Ball.ballState[3], Ball.ballState[4]);
		} else {
			ballDir = Ball.ballState[11];
		}
		for (int i = 1; i < 11; ++i) {
			final int[] player = Ball.players[this.stateId][i];
			if ((player[30] > 0 && player[28] != 93 && player[28] != 0 && player[28] != 71 && player[28] != 139 && player[28] != 69) || player[28] == 38 || player[28] == 191 || player[28] == 190 || player[49] == 2 || (excludeCurrent && this.target != null && i == this.target[9])) {
				new StringBuffer().append("Selection: Player Ignored; Player ID = ").append(i).append(", State = ").append(player[28]).append(", OOP Timer: ").append(player[30]).toString();
			} else {
				int[] path;
				int dist;
				int dirToBall;
				// Past 40 percent of the first trajectory segment, distance is measured to the
				// trajectory point in units shifted down by 8 bits; otherwise the cached
				// player[36] is used.
				if (Trajectory.isActive() && (path = Trajectory.points[0])[7] * 100 / path[8] > 40) {
					final int dx = Trajectory.getX() - player[0] >> 8;
					final int dy = Trajectory.getY() - player[1] >> 8;
					dist = MathUtil.sqrt(dx * dx + dy * dy);
					dirToBall = MathUtil.angle(dx, dy);
				} else {
					dist = player[36];
					// Adding 128 on the 256-step circle reverses the stored angle; for example 200
					// becomes 72.
					dirToBall = (player[35] + 128 & 0xFF);
				}
				final int angleOff = MathUtil.angleDiff(dirToBall, ballDir);
				new StringBuffer().append("Selection: Player: ").append(i).append(" Dist = ").append(dist).append(", Angle = ").append(angleOff).append(", Player Ball DIR = ").append(dirToBall).append(", balldir = ").append(ballDir).toString();
				// The buckets are exclusive through else-if, so a player counted as ahead is never
				// also close or near, but every player still competes for bestAny.
				if (dist < bestAhead[0] && dist < 25 && angleOff < 32) {
					bestAhead[0] = dist;
					bestAhead[1] = i;
				} else if (dist < 12 && dist < bestClose[0]) {
					bestClose[0] = dist;
					bestClose[1] = i;
				} else if (dist < 25 && dist < bestNear[0]) {
					bestNear[0] = dist;
					bestNear[1] = i;
				}
				if (dist < bestAny[0]) {
					bestAny[0] = dist;
					bestAny[1] = i;
				}
			}
		}
		// For example, a player 3 away wins outright. Otherwise a player at distance 20 within 32
		// steps of the ball direction beats one at distance 10 behind it.
		if (bestAny[1] > 0 && bestAny[0] < 5) {
			this.target = Ball.players[this.stateId][bestAny[1]];
		} else if (bestAhead[1] > 0) {
			this.target = Ball.players[this.stateId][bestAhead[1]];
		} else if (bestClose[1] > 0) {
			this.target = Ball.players[this.stateId][bestClose[1]];
		} else if (bestNear[1] > 0) {
			this.target = Ball.players[this.stateId][bestNear[1]];
		} else if (bestAny[1] > 0) {
			this.target = Ball.players[this.stateId][bestAny[1]];
		}
		// The chosen target is put into state 13 unless it is already in 13, 139 or 10.
		if (this.target != null && this.target[28] != 13 && this.target[28] != 139 && this.target[28] != 10) {
			Ball.setPlayerState(this.target, 0, 0, 13);
		}
		super.idle = false;
	}

	/**
	 * Returns true only when no timer is running, the target is not in any blocking state, and the
	 * ball is not free with possessionState 0. A null target passes every target check.
	 */
	public final boolean isReadyToAct() {
		if (this.actionTimer.isActive()) {
			return false;
		}
		if (GameState.mode == 2) {
			if (this.target != null) {
				if (this.target[28] == 91) {
					return false;
				}
			}
		}
		if (this.target != null && (this.target[28] == 9 || this.target[28] == 138 || this.target[28] == 139 || this.target[28] == 32 || this.target[28] == 140)) {
			return false;
		}
		if (Ball.isBallFree() && Ball.possessionState() == 0) {
			return false;
		}
		if (this.target != null && (this.target[28] == 153 || this.target[28] == 10 || this.target[28] == 163 || this.target[28] == 165 || this.target[28] == 164 || this.target[28] == 70 || this.target[28] == 170 || this.target[28] == 169 || this.target[28] == 192 || this.target[28] == 184)) {
			return false;
		}
		if (!super.idle && this.target != null && (this.target[30] <= 0 || this.target[28] == 32 || this.target[28] == 138 || this.target[28] == 139)) {
			return false;
		}
		return true;
	}

	// direction is the slot index shifted left by 5
	private void steerBall(int direction, final int action) {
		final int[] target = this.target;
		if (this.completed || this.fault || this.locked) {
			return;
		}
		if (target[28] == 9 || target[28] == 138 || target[28] == 10) {
			int aimDir;
			if (target[28] == 138) {
				final int[] marker = Ball.getMarker(target);
				if (marker != null) {
					final int toMarker = MathUtil.angleTo(target, marker);
					int centre = toMarker;
					// Within a squared distance of 262144 the allowed arc is centred 64 steps to
					// the side of the target's facing instead of on the marker.
					if (MathUtil.distanceSq(target, marker) < 262144) {
						if (MathUtil.signedAngleDiff(target[22], toMarker) > 0) {
							centre = target[22] + 64;
						} else {
							centre = target[22] - 64;
						}
					}
					final int low = centre - 49 & 0xFF;
					final int high = (centre + 49 & 0xFF);
					// A direction inside the plus or minus 49 arc is snapped to whichever arc edge
					// is nearer the current ball direction.
					if (MathUtil.inArc(direction, low, high)) {
						aimDir = ((MathUtil.angleDiff(low, Ball.ballState[11]) < MathUtil.angleDiff(high, Ball.ballState[11])) ? low : high);
					} else {
						aimDir = direction;
					}
				} else {
					aimDir = direction;
				}
			} else {
				aimDir = direction;
			}
			// Counts as near when within 96 steps of the current ball direction.
			final boolean near = (MathUtil.abs(MathUtil.signedAngleDiff(Ball.ballState[11], aimDir)) < 96);
			if (near) {
				this.turning = false;
			}
			if (action == 2) {
				if (!near) {
					if (target[60] != 48 && target[60] != 75 && target[53] > 5) {
						Ball.aimDirection = -1;
						this.heldDirection = false;
						this.turning = true;
					}
				}
			} else if (!near) {
				this.turning = false;
				this.heldDirection = false;
				Ball.aimDirection = -1;
				// On a non-near single press with target[23] nonzero, the ball keeps its current
				// direction.
				if (target[23] != 0) {
					this.heldDirection = true;
					aimDir = Ball.ballState[11];
				} else if (target[60] != 48 && target[60] != 75) {
					this.turning = true;
				}
			}

			if (near && target[28] == 10) {
				Ball.aimDirection = aimDir;
			} else {
				if (near && target[23] > 0) {
					// When target[23] is positive, each call turns at most 19 steps; with the ball
					// at 100 and an aim of 160, the diff of 60 moves it to 119.
					if (MathUtil.abs(MathUtil.signedAngleDiff(Ball.ballState[11], aimDir)) > 19) {
						if (MathUtil.signedAngleDiff(Ball.ballState[11], aimDir) > 0) {
							Ball.setBallDirection(Ball.ballState[11] + 19);
						} else {
							Ball.setBallDirection(Ball.ballState[11] - 19);
						}
					} else {
						Ball.setBallDirection(aimDir);
					}
				} else {
					Ball.setBallDirection(aimDir);
				}
			}
		} else if (target[28] == 13) {
			final int[] opponent = Ball.getOpponent();
			// Only a direction within 16 steps of target[35], with target[36] under 15, sets the
			// close flags; otherwise target[17] gets 4352.
			if (MathUtil.abs(MathUtil.signedAngleDiff(target[35], direction)) < 16 && target[36] < 15) {
				// When dribbling against a closer opponent in state 9, the aim goes to a point
				// offset 16 steps to one side of the opponent's facing.
				if ((Ball.ballState[6] & Ball.DRIBBLE) != 0x0 && opponent[28] == 9 && opponent[36] < target[36]) {
					int dy;
					int dx;
					if (MathUtil.signedAngleDiff(target[35], opponent[22]) > 0) {
						dx = opponent[0] + (MathUtil.sin(opponent[22] + 16) << 1 >> 8) - target[0];
						dy = opponent[1] + (MathUtil.cos(opponent[22] + 16) << 1 >> 8) - target[1];
					} else {
						dx = opponent[0] + (MathUtil.sin(opponent[22] - 16) << 1 >> 8) - target[0];
						dy = opponent[1] + (MathUtil.cos(opponent[22] - 16) << 1 >> 8) - target[1];
					}
					direction = MathUtil.angle(dx, dy);
				} else {
					direction = target[35];
				}
				if (Trajectory.isActive()) {
					target[17] = 264;
				} else {
					target[17] = 260;
				}
			} else {
				target[17] = 4352;
			}
			target[21] = direction;
		} else if (target[28] == 139) {
			final int[] partner = Ball.players[GameState.turnSide][target[54]];
			int facing = MathUtil.angleTo(target, partner);
			final int distance = MathUtil.distanceSq(target, partner);
			// turnBack is flagged only when the partner is far or the direction falls outside the
			// partner arc, and the direction then differs by more than 71 steps from the reference
			// facing.
			if (MathUtil.distanceSq(target, partner) >= 262144 || !MathUtil.inArc(direction, (facing - 49) & 255, (facing + 49) & 255)) {
				if (distance < 188498) {
					facing = partner[22];
				}
				if (MathUtil.angleDiff(direction, facing) > 71) {
					this.turnBack = true;
				}
			}
		} else if (target[28] != 12 && target[28] == 10) {
			int turn;
			// Turning is capped at 64 steps from target[35]; with target[35] at 0 and a direction
			// of 96, target[22] becomes 64.
			if (MathUtil.abs(turn = MathUtil.signedAngleDiff(target[35], direction)) < 64) {
				target[22] = direction;
			} else {
				target[22] = target[35] + ((turn > 0) ? 64 : -64);
			}
			target[21] = target[22];
			Ball.ballState[11] = direction;
		}
	}

	public final boolean isCharged() {
		// hitCount reaches 5 after slot 8 has been held five frames past its press frame.
		if (this.hitCount >= 5) {
			return true;
		}
		return false;
	}

	/**
	 * Bit 0x200 in target[17] is the same 512 bit that blocks slot 10's event. finished is set
	 * whenever a target exists, and tick uses it to start the timer near the carrier.
	 */
	private void flagResync() {
		if (this.target != null) {
			if (this.target[23] < 256) {
				this.target[6] |= 0x8000;
				this.target[17] |= 0x200;
			}
			this.finished = true;
		}
	}
}
