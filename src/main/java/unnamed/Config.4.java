/*
 * Runs once per frame to move the match camera and build the sorted list of things to draw,
 * keeping all of its state in static fields that other classes read and write directly. update()
 * first picks a camera mode (actionState) from GameState.state and subState, turns that mode into
 * a world-space aim point and projects it into screenPos through computeScreenPos. It then eases
 * cameraX/cameraY3 toward that point, clamps them to the scrollable area, projects players, ball,
 * markers and props into elementPositions/elementDepths, culls them into elementIndexMap and
 * depth-sorts them into byteBufferE. After that it ticks the background animations: ad boards,
 * crowd, fade, scroll phase, score channels and particles. In replay mode it also steps through
 * activeSegment and finishes with update2().
 */
package unnamed;

/**
 * Declares only static members, so every field is shared state that lives for the whole program
 * and is reset only where the code below writes it.
 */
public final class Config {
    /**
     * Visible view height; used to centre the aim vertically and to bound cameraY3 at 496 -
     * viewHeight.
     */
    private static int viewHeight;
    public static int frameCount;
    public static boolean debugMode;
    /**
     * Height-to-screen factor in 16.16 fixed point; (height * pitchScale) >> 16 lifts a point
     * upward, e.g. height 1000 gives -3780000 >> 16 = -58.
     */
    private static int pitchScale = -3780;
    public static int cameraX;
    public static int cameraY3;
    /**
     * Not read anywhere in update().
     */
    private static Cache auxTable;
    /**
     * Sets the upper camera limit: cameraY3 may not go below -(crowdWidth << 4).
     */
    private static int crowdWidth;
    /**
     * Its negation becomes aimX in camera mode 8.
     */
    private static int baseOffset;
    public static int mode = 0;
    /**
     * Holds Ball.state[0] from the previous frame, so update() can tell whether the ball moved
     * horizontally.
     */
    private static int adSlot;
    /**
     * Holds Ball.state[1] from the previous frame, used with adSlot as the movement test.
     */
    private static int prevY;
    /**
     * Last frame's Ball.state[9], so a random redraw can be forced to differ from it.
     */
    private static int prevDir = 0;
    private static int arcAngle;
    /**
     * One random offset per ad entry, in 0..117, rerolled whenever the matching adKinds counter
     * wraps.
     */
    private static int adOffsets[];
    /**
     * Per-entry counters that cycle 0, 1, 2; on reaching 3 they reset and reroll adOffsets.
     */
    private static int adKinds[];
    /**
     * 32 rows; column 3 is a frame counter cycling 0..23.
     */
    private static int crowdEntries[][];
    public static int difficulty;
    public static int screenWidth;
    public static int screenHeight;
    private static int cornerFlagW;
    private static int cornerFlagH;
    /**
     * Four [x, y] rows copied unprojected into elements 55..58.
     */
    private static int cornerFlagPositions[][];
    private static int conesW;
    private static int conesH;
    /**
     * Flat x,y pairs for 52 elements (76..127), read as conesData[2n] and conesData[2n+1].
     */
    private static int conesData[];
    private static int boomW;
    private static int boomH;
    /**
     * Sixteen [x, y] rows copied into elements 59..74.
     */
    private static int boomPositions[][];
    /**
     * Countdown in frames; the blink logic only runs once it has gone negative, and it is reloaded
     * with 240 after each blink step.
     */
    private static int adRowSpacing;
    private static int blinkTimer;
    private static int blinkFrame;
    private static Sprite primarySprite;
    private static Sprite secondarySprite;
    /**
     * Four fixed world points projected at ground level into elements 50..53 every frame.
     */
    private static int cornerOffsets[][] = { {0x2ac5, 0}, {0x3569, 0}, {0x2ac5, 0x7d0f}, {0x3569, 0x7d0f}};
    private static int markerOffsetX;
    private static int markerOffsetY;
    private static int flashTimer;
    private static boolean flashing;
    /**
     * Horizontal screen shift applied for the holder look-ahead in update codes 0 (left or right
     * by attack direction).
     */
    private static int pixelsPerMeter;
    /**
     * Horizontal screen shift paired with update code 1 in the look-ahead.
     */
    private static int minCamX;
    /**
     * Horizontal screen shift used when the opponents (possessionState 0) hold the ball.
     */
    private static int maxCamX;
    /**
     * Speed threshold: below it the smooth-follow step is scaled by currentSpeed/detailLevel.
     */
    private static int detailLevel;
    private static int currentSpeed;
    /**
     * True for modes 5..9, selecting the fixed-step motion instead of the proportional ease; reset
     * to false at the start of each frame.
     */
    private static boolean steppedMove;
    /**
     * Start, per-step delta and step counter of the fixed-step move; planned once per mode change
     * and replayed as start + delta * step.
     */
    private static int moveStartX;
    private static int moveStartY;
    private static int moveDeltaX;
    private static int moveDeltaY;
    private static int moveStep;
    private static int moveSteps;
    /**
     * actionState at the time the fixed-step move was planned; a mismatch triggers a new plan.
     */
    private static int moveLastState;
    /**
     * Speed cap; 7 by default each frame, 4 or 5 in some modes. It is shifted left by 4 inside the
     * smooth path only.
     */
    private static int moveSpeed;
    /**
     * Camera mode chosen each frame: 0 ball, 1 holder/ball, 2 tracked array, 3 and 4 fixed aim,
     * 5..9 scripted sequence, 10 targetPoint, 11 no aim change, 12 tracked array offset left, 13
     * team marker.
     */
    public static int actionState;
    /**
     * Array whose entries 0 and 1 give the world x/y followed in modes 2 and 12; it is read live,
     * so the camera tracks its later changes.
     */
    private static int targetPosition[];
    private static int aimX;
    private static int aimY;
    /**
     * When set, the aim point is clamped to a difficulty-dependent rectangle before projection.
     */
    private static boolean clampTarget;
    /**
     * When set, cameraY3 is taken from aimX instead of screenPos[1]; cleared every frame and set
     * only by mode 8.
     */
    private static boolean isCentred;
    /**
     * One-frame request to jump the camera straight to the target; consumed and cleared in the
     * follow step.
     */
    public static boolean snapToTarget;
    /**
     * Camera position written last frame, before clamping; the ease and the fixed-step move start
     * from it.
     */
    private static int lastDrawX;
    private static int lastDrawY;
    /**
     * Frame countdown decremented every frame and allowed to go negative; states 6/9 with subState
     * 27 act only once it is <= 0.
     */
    private static int actionCooldown;
    /**
     * Divisor of the smooth follow: each frame the camera covers 1/hitRadius of the remaining
     * distance.
     */
    private static int hitRadius;
    /**
     * Entries 0, 1, 2 and 4 supply aim coordinates for modes 7 and 8.
     */
    private static int[] animationTable;
    /**
     * Output of computeScreenPos: update() calls it and immediately reads [0] and [1], so each
     * call overwrites the previous result.
     */
    public static int screenPos[] = new int[2];
    public static int gameMode;
    /**
     * Per-particle x, y and layer index for 48 particles; the layer indexes crowdRows and
     * particleSpeedY.
     */
    private static int counterTableB[];
    private static int counterTableC[];
    private static int counterTableD[];
    private static int crowdRows[];
    private static int particleSpeedY[];
    private static int baseX;
    private static int scrollSteps;
    private static int highlightKind;
    private static int phase;
    private static int phaseTimer;
    private static int phaseAccum;
    private static int phaseStep;
    public static boolean dirtyFlag;
    private static boolean grounded;
    /**
     * Replay data scanned in strides of 4 shorts; an entry equal to 32767 marks a boundary the
     * cursor stops on.
     */
    private static short[] activeSegment;
    /**
     * Current replay position in activeSegment, moved by 4 until it lands on a boundary.
     */
    private static int indexCursor;
    private static int loopStart;
    private static int segStart;
    private static boolean atStart;
    /**
     * Number of boundaries stepped per replay command; grows to at most 3 while a direction is
     * held.
     */
    private static int speed;
    /**
     * Counts held frames; speed rises once it exceeds 4.
     */
    private static int offsetQ;
    public static boolean flagA;
    public static boolean advanceRequested;
    public static boolean flagC;
    public static boolean flagD;
    private static boolean flagE;
    private static boolean advancing;
    public static int keeperWidth;
    public static int keeperHeight;
    public static int fadePhase;
    private static int fadeMargin = 60;
    private static final int dotsX;
    private static int fadeBase;
    private static int fadeLevel;
    private static int charsPerLine;
    private static int fadeValue;
    private static int iconProgress;
    private static int iconTarget;
    public static int pulseRate;
    private static int menuChoice;
    private static int[] intTableR3;
    private static int pendingIndex;
    private static int baseCommand;
    private static boolean effectActive;
    private static int chosenCommand;
    private static int commandCode;
    private static int effectTimer;
    private static int currentAction;
    public static int[] spawnTable;
    private static int shakeTicks;
    private static int shakeAmount;
    public static int spawnCount;
    private static boolean autoMode;
    public static int frameIndex;
    private static int animTick;
    private static int[] frameDelays;
    /**
     * 128 rows of [x, y] screen positions, one row per drawable slot. Slots are 0..21 players,
     * 22..43 ground points of raised players, 44 ball shadow, 45 ball, 46..49 markers, 50..53
     * fixed points, 54 extra player, 55..58 flags, 59..74 booms, 75 a single point, 76..127 cones.
     */
    private static int[][] elementPositions;
    /**
     * One row per visible element: [0] kind code, [1] and [2] kind-specific indices, [3] the
     * source slot in elementPositions.
     */
    private static int[][] elementIndexMap;
    private static int visibleCount;
    /**
     * Depth slots indexed by sort depth / 2; each holds an elementIndexMap row number, or -1 when
     * empty.
     */
    private static byte[] byteBufferE;
    private static int layerSlotCount;
    /**
     * Sort depth per slot, normally the ground-level screen y, so a raised object sorts where it
     * stands.
     */
    private static int elementDepths[];
    /**
     * x value meaning "not shown"; those slots skip the camera offset and fail the cull test for
     * 46..49.
     */
    private static int hiddenMarker;
    private static int cycleCounter;
    private static int spawnFlag;
    public static int horizon;
    private static int effectFrames[];
    private static int effectIndex;
    private static int sampleLength;
    private static int sampleStart;
    private static int cameraX2;
    private static int cameraY2;
    public static boolean spawnDone;
    /**
     * Per-stage frame counts of the overlay animation; spawnTarget fires on reaching stage 3.
     */
    private static final int stageDurations[];
    private static int animIndex;
    private static int pauseTimer;
    private static boolean animating;
    private static int currentSide;
    private static final int markerBaseY;
    /**
     * Five score channels; each walks a phase sequence and adds its increment to GameState.points
     * at phase 6 or 12.
     */
    private static boolean channelActive[];
    private static int channelDeltaA[];
    private static int channelDeltaB[];
    private static int channelValueA[];
    private static int channelValueB[];
    private static int channelLengths[];
    private static int channelTicks[];
    private static int channelPhase[];
    private static int channelStep[];
    private static int channelIncrements[];

    /**
     * Advances the camera and scene by one frame; the live-camera part is skipped while dirtyFlag
     * is set, and the timers, particles and replay stepping after it still run.
     */
    public static void update()
    {
        // Returns before anything advances, so even cycleCounter and the fade are frozen in this
        // game state.
        if (GameMain.gameState == 7)
            return;
        if(!dirtyFlag)
        {
            int i;
            // flashTimer rises only on even frames, so the flash ends after 7 such frames, about
            // 14 frames in all.
            if(flashing)
            {
                if(frameCount % 2 == 0 && ++flashTimer >= 7)
                {
                    flashing = false;
                    flashTimer = 0;
                }
            }
            
            // i is the ball's horizontal change since last frame; Ball.state[9] is only updated
            // when x or y actually changed.
            i = Ball.state[0] - adSlot;
            if(Ball.state[1] - prevY != 0 || i != 0)
            {
                // At Ball.state[2] >= 50 a random 0..7 is drawn, and the loop redraws until it
                // differs from last frame's value, so it changes on every moving frame.
                if(Ball.state[2] >= 50)
                {
                    // pick a new random facing that differs from the previous one
                    int r;
                    do
                    {
                        r = MathUtil.random();
                        int elevation = r & 7;
                        Ball.state[9] = MathUtil.abs(elevation);
                    } while(prevDir == Ball.state[9]);
                } else
                {
                    // Thresholds scale inversely with frame rate; at frameRate 20 they are 256 and
                    // 128, so the turn size stays consistent in real time.
                    int ballDirection = (int)(5120.0 / GameMain.frameRate);
                    int steadyDirection = (int)(2560.0 / GameMain.frameRate);

                    int distance;
                    // During live play, with bits 0x4 and 0x8 of state[6] clear, the value comes
                    // from entry 23 of the player encoded in state[10] (low bit team, rest index;
                    // 7 means team 1, player 3). Below 180 it maps to the smallest band, 180..256
                    // to the middle band and above 256 to the largest.
                    if(!GameState.isStoppage() && (Ball.state[6] & 0xc) == 0)
                    {
                        int tmp = Ball.state[10];
                        int st;
                        if((st = Ball.players[tmp & 1][tmp >> 1][23]) < 180)
                            distance = steadyDirection >> 1;
                        else if(st <= 256)
                            distance = steadyDirection + 1;
                        else
                            distance = ballDirection + 1;
                    } else
                    {
                        // Otherwise the ball's speed vector magnitude from state[3..5] is used.
                        distance = MathUtil.sqrt(Ball.state[3] * Ball.state[3] + Ball.state[4] * Ball.state[4] + Ball.state[5] * Ball.state[5]);
                    }

                    // the further the ball moves, the larger the turn
                    if(distance > ballDirection)
                        Ball.state[9] = Ball.state[9] + 3 & 7;
                    else
                    if(distance > steadyDirection)
                        Ball.state[9] = Ball.state[9] + 2 & 7;
                    else
                        Ball.state[9] = Ball.state[9] + 1 & 7;
                }
            }
            
            // Stored only after the turn logic, so the next frame compares against this frame's
            // values.
            adSlot = Ball.state[0];
            prevY = Ball.state[1];
            prevDir = Ball.state[9];
            // Counts down every frame; no lower bound.
            actionCooldown--;
            // Per-frame defaults that the state switch below may override for this frame only.
            isCentred = false;
            moveSpeed = 7;
            steppedMove = false;
            // Chooses the camera mode and its inputs: aimX/aimY for mode 3, targetPosition for
            // modes 2 and 12, and whether to clamp. States not listed keep last frame's mode.
            switch(GameState.state)
            {
                case 1: // '\001'
                    switch(GameState.subState)
                    {
                        case 1: // '\001'
                            // Assigning only on entry keeps the current target and clamp setting
                            // while the mode persists.
                            if(actionState != 2)
                            {
                                actionState = 2;
                                targetPosition = Ball.players[0][0];
                                clampTarget = false;
                            }
                            break;

                        case 2: // '\002'
                            // Restart side 2 falls back to following the ball even though aimX was
                            // already set.
                            if(GameState.restartFlag == 0)
                            {
                                actionState = 3;
                                aimX = 12311;

                                switch(GameState.restartSide)
                                {
                                    case 0: // '\0'
                                        aimY = 8003;
                                        break;

                                    case 1: // '\001'
                                        aimY = 24009;
                                        break;

                                    case 2: // '\002'
                                        actionState = 0;
                                        break;
                                }
                                break;
                            }
                            actionState = 0;
                            break;

                        case 3: // '\003'
                        case 4: // '\004'
                            actionState = 0;
                            break;

                        case 5: // '\005'
                            // gameType 5 follows the selected player with the mode-12 offset;
                            // other types use the fixed target point.
                            if(GameState.gameType == 5)
                            {
                                actionState = 12;
                                targetPosition = Ball.players[0][GameState.selectedPlayer];
                            } else
                            {
                                actionState = 3;
                                aimX = GameState.targetX;
                                aimY = GameState.targetY;
                            }
                            break;

                        case 8: // '\b'
                            if(actionState != 12)
                            {
                                actionState = 12;
                                targetPosition = Ball.players[GameState.focusTeam][GameState.focusPlayer];
                                clampTarget = true;
                            }
                            break;

                        case 6: // '\006'
                        case 7: // '\007'
                        case 9: // '\t'
                        case 10: // '\n'
                        case 12: // '\f'
                        case 13: // '\r'
                        case 14: // '\016'
                        case 15: // '\017'
                        case 16: // '\020'
                        case 17: // '\021'
                        case 18: // '\022'
                        case 19: // '\023'
                        case 21: // '\025'
                        case 22: // '\026'
                        case 23: // '\027'
                        default:
                            break;

                        case 11: // '\013'
                            // Starts the scripted sequence at mode 7 only if it is not already
                            // running, so repeating this subState does not restart it.
                            // snapToTarget makes the first frame jump.
                            if(actionState != 5 && actionState != 6 && actionState != 7 && actionState != 8 && actionState != 9)
                            {
                                aimX = animationTable[2];
                                if(GameState.controlledTeam() == 0)
                                    aimY = animationTable[1];
                                else
                                    aimY = animationTable[0];
                                isCentred = false;
                                moveSpeed = 4;
                                actionState = 7;
                                snapToTarget = true;
                                clampTarget = false;
                            }
                            break;

                        case 20: // '\024'
                            actionState = 0;
                            clampTarget = true;
                            break;
                    }
                    break;

                case 2: // '\002'
                    // In gameType 2, stoppages and loose balls follow the ball with clamping.
                    // Otherwise it follows the nearest player and falls back to the ball if none
                    // is found; clampTarget keeps its previous value on that path.
                    if(GameState.gameType == 2)
                    {
                        if(GameState.isStoppage() || Ball.isAirborne() || Ball.isOutOfPlay())
                        {
                            actionState = 0;
                            clampTarget = true;
                        } else
                        if((targetPosition = Ball.findNearestPlayer()) == null)
                            actionState = 0;
                        break;
                    }
                    // In other types, mode 1 is used only for airborne or out-of-play balls during
                    // live play; every other case follows the ball.
                    clampTarget = true;
                    if(GameState.isStoppage() || Ball.isAirborne() || Ball.isOutOfPlay())
                    {
                        if(!GameState.isStoppage())
                            actionState = 1;
                        else
                            actionState = 0;
                    } else
                    {
                        actionState = 0;
                    }
                    break;

                case 3: // '\003'
                    // Only these events change the aim; otherwise last frame's mode and aim carry
                    // over.
                    if(GameState.eventType == 9 || GameState.eventStage == 1 && GameState.eventCode == 31)
                    {
                        actionState = 3;
                        aimX = GameState.targetX;
                        aimY = GameState.targetY;
                    }
                    break;

                case 4: // '\004'
                default:
                    actionState = 0;
                    break;

                case 5: // '\005'
                    // An active player whose entry 28 equals 11 is tracked directly; otherwise the
                    // receiver is tracked when the active team has possession state 2 and is not
                    // user controlled.
                    if(GameState.activePlayer != null && GameState.activePlayer[28] == 11)
                    {
                        actionState = 2;
                        targetPosition = GameState.activePlayer;
                    } else
                    if(Ball.possessionState(GameState.activeTeam) == 2 && !GameState.teams[GameState.activeTeam].isUserControlled)
                    {
                        actionState = 2;
                        if((targetPosition = Ball.findReceiver(GameState.activePlayer)) == null)
                            actionState = 0;
                    } else
                    {
                        actionState = 0;
                    }
                    break;

                case 6: // '\006'
                case 9: // '\t'
                    // Without possession state 2 the mode is left untouched from the previous
                    // frame.
                    if(Ball.possessionState(GameState.activeTeam) == 2)
                    {
                        // Waits for actionCooldown to expire; a pending team action takes priority
                        // over the target point.
                        if(GameState.subState == 27 && actionCooldown <= 0)
                        {
                            if (GameState.teams[GameState.activeTeam].pendingAction != 0)
                                actionState = 13;
                            else if(GameState.targetPoint != null)
                                actionState = 10;
                        } else
                        if(GameState.subState == 25)
                        {
                            actionState = 3;
                            aimX = GameState.targetX;
                            aimY = GameState.targetY;
                            // Snaps and starts a 24-frame cooldown only when the target's x
                            // differs from lastTarget's (or there is none), so an unchanged target
                            // does not retrigger it.
                            if(GameState.lastTarget == null || GameState.lastTarget[0] != GameState.targetX)
                            {
                                snapToTarget = true;
                                actionCooldown = 24;
                            }
                        } else
                        if(GameState.subState == 28 || GameState.subState == 18 || GameState.subState == 19)
                        {
                            actionState = 2;
                            targetPosition = GameState.activePlayer;
                        } else
                        if(GameState.subState == 26 || GameState.subState == 17)
                        {
                            if(GameState.teams[GameState.activeTeam].pendingAction != 0)
                                actionState = 13;
                            else
                            {
                                actionState = 2;
                                if((targetPosition = Ball.findReceiver(GameState.activePlayer)) == null)
                                    actionState = 0;
                            }
                        } else
                        {
                            actionState = 0;
                        }
                    }
                    break;

                case 7: // '\007'
                case 16: // '\020'
                    if(actionState != 11)
                        actionState = 11;
                    break;

                case 8: // '\b'
                    // Frame 1 jumps to a fixed point; frames 2..22 keep that aim, and only after
                    // frame 22 does the player logic run.
                    if(frameCount == 1)
                    {
                        actionState = 3;
                        snapToTarget = true;
                        aimX = 12311;
                        aimY = 16007;
                    } else
                    if(frameCount > 22)
                    {
                        if(GameState.activePlayer != null && (GameState.subState == 12 || GameState.subState == 13))
                        {
                            if(GameState.activePlayer[28] == 12)
                            {
                                if(GameState.targetPoint != null)
                                    if(GameState.teams[GameState.activeTeam].pendingAction != 0)
                                        actionState = 13;
                                    else
                                        actionState = 10;
                            } else
                            if(GameState.waitCount == 0 && GameState.targetPoint != null)
                            {
                                actionState = 2;
                                targetPosition = GameState.activePlayer;
                            }
                        } else
                        {
                            actionState = 0;
                        }
                    }
                    break;

                case 19: // '\023'
                    // Aims 1792 units left of the controlled team's first player and clears bit
                    // 0x20 of Ball.state[6], which disables the look-ahead offset applied after
                    // projection.
                    int currenTeam = GameState.controlledTeam();
                    actionState = 3;
                    aimX = Ball.players[currenTeam][0][0] - 1792;
                    aimY = 16007;
                    clampTarget = false;
                    Ball.state[6] &= 0xffffffdf;
                    break;

                // Every subState here snaps; 48 tracks focusPoint, 49 keeps the previous aim, and
                // 53 reverts to following the ball.
                case 18: // '\022'
                    actionState = 3;
                    snapToTarget = true;
                    switch(GameState.subState)
                    {
                        default:
                            aimX = 0;
                            aimY = 16007;
                            clampTarget = false;
                            break;

                        case 48: // '0'
                            actionState = 2;
                            targetPosition = GameState.focusPoint;
                            break;

                        case 49: // '1'
                            break;

                        case 53: // '5'
                            actionState = 0;
                            break;
                    }
                    break;
            }

            // Turns the mode into an aim point; modes 3, 4 and 11 leave aimX/aimY as already set.
            switch(actionState)
            {
                case 0:
                    // Outside the y range -768..32783 (exclusive) the aim is not updated and the
                    // previous aim is kept.
                    if(Ball.state[1] > -768 && Ball.state[1] < 32783)
                    {
                        aimX = Ball.state[0];

                        aimY = Ball.state[1];
                        // Raises the aim by the ball's height, e.g. height 1000 moves aimY up by
                        // 58.
                        aimY += (Ball.state[2] * pitchScale) >> 16;
                    }
                    break;

                case 1:
                    // The controlled player is preferred when they are the holder, then any
                    // holder, and the ball otherwise; each aim is lifted by the ball height.
                    if(Ball.hasHolder() && Ball.holder != null && GameState.teams[GameState.activeTeam].controlledPlayer != null && Ball.holder == GameState.teams[GameState.activeTeam].controlledPlayer)
                    {
                        aimX = GameState.teams[GameState.activeTeam].controlledPlayer[0];

                        aimY = GameState.teams[GameState.activeTeam].controlledPlayer[1];
                        aimY += (Ball.state[2] * pitchScale) >> 16;
                    } else
                    if(Ball.holder != null && Ball.hasHolder())
                    {
                        aimX = Ball.holder[0];

                        aimY = Ball.holder[1];
                        aimY += (Ball.state[2] * pitchScale) >> 16;
                    } else
                    if(Ball.state[1] > -768 && Ball.state[1] < 32783)
                    {
                        aimX = Ball.state[0];

                        aimY = Ball.state[1];
                        aimY += (Ball.state[2] * pitchScale) >> 16;
                    }
                    break;

                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                    // On the frame snapToTarget is set the sequence only jumps; it is cleared
                    // later in this frame, so stepping starts next frame. Modes 5, 6 and 9 keep
                    // the aim they already have.
                    if(!snapToTarget)
                    {
                        switch(actionState)
                        {
                            case 7: // '\007'
                                    aimX = animationTable[2];
                                    if(GameState.controlledTeam() == 0)
                                        aimY = animationTable[1];
                                    else
                                        aimY = animationTable[0];
                                    moveSpeed = 4;
                                    break;

                            case 8: // '\b'
                                // Mode 8 sets isCentred, so the vertical camera position below is
                                // derived from aimX rather than the projected y.
                                aimX = -baseOffset;
                                isCentred = true;
                                aimY = animationTable[4];
                                moveSpeed = 5;
                                break;
                        }

                        // Reaching the target advances 5→6→…→9; at 9 debugMode is set instead, and
                        // the changed mode makes the fixed-step move replan next frame.
                        steppedMove = true;
                        if(isAtTarget())
                        {
                            if(actionState == 9)
                                debugMode = true;
                            else
                                actionState++;
                        }
                    }
                    break;

                case 2:
                    // targetPosition must be non-null here; the finder paths above drop to mode 0
                    // when they return null.
                    aimX = targetPosition[0];
                    aimY = targetPosition[1];
                    isCentred = false;
                    break;

                case 3:
                case 4:
                default:
                    break;

                case 10:
                    aimX = GameState.targetPoint[0];
                    aimY = GameState.targetPoint[1];
                    break;

                case 12:
                    // Follows the target offset 768 world units toward lower x.
                    aimX = targetPosition[0] - 768;
                    aimY = targetPosition[1];
                    isCentred = false;
                    break;

                case 13:
                    aimX = GameState.teams[GameState.activeTeam].markerX;
                    aimY = GameState.teams[GameState.activeTeam].markerY;
                    break;
            }

            // The rectangle depends on difficulty: nonzero allows x 3072..24622 and y 1024..30991,
            // zero allows x 5632..21806 and y 512..31503.
            if(clampTarget)
                if(Config.difficulty != 0)
                {
                    if(aimX < 3072)
                        aimX = 3072;
                    if(aimX > 24622)
                        aimX = 24622;
                    if(aimY < 1024)
                        aimY = 1024;
                    if(aimY > 30991)
                        aimY = 30991;
                } else
                {
                    if(aimX < 5632)
                        aimX = 5632;
                    if(aimX > 21806)
                        aimX = 21806;
                    if(aimY < 512)
                        aimY = 512;
                    if(aimY > 31503)
                        aimY = 31503;
                }
            
            // Projects the ground-level aim; screenPos now holds the un-scrolled screen point.
            computeScreenPos(aimX, aimY, 0);
            // Look-ahead when following a holder with bit 0x20 set: holder entry 22 strictly
            // inside 65..191 is midRange, outside 64..192 is outRange, and exactly 64 or 192 is
            // neither. The attack direction picks the shift sign and updateState code; e.g. 128
            // with direction 1 gives code 0 and shifts left by pixelsPerMeter.
            if((actionState == 1 || actionState == 2) && (Ball.state[6] & 0x20) != 0 && Ball.holder != null && Ball.possessionState(GameState.activeTeam) == 2)
            {
                int midRange = 0;
                int outRange = 0;
                i = Ball.holder[22];
                if(i <= 192 && i >= 64)
                {
                    if(i < 192 && i > 64)
                        midRange = 1;
                } else
                {
                    outRange = 1;
                }
                if(Ball.attackDirection(GameState.activeTeam) == 1)
                {
                    if(midRange != 0)
                    {
                        updateState(0);
                        screenPos[0] -= pixelsPerMeter;
                    } else
                    if(outRange != 0)
                    {
                        updateState(1);
                        screenPos[0] -= minCamX;
                    } else
                    {
                        updateState(4);
                    }
                } else
                if(midRange != 0)
                {
                    updateState(1);
                    screenPos[0] += minCamX;
                } else
                if(outRange != 0)
                {
                    updateState(0);
                    screenPos[0] += pixelsPerMeter;
                } else
                {
                    updateState(4);
                }
            } else
            if((Ball.state[6] & 0x20) != 0 && Ball.possessionState(GameState.activeTeam) == 0 && Ball.holder != null)
            {
                i = Ball.holder[22];
                if(i <= 192 && i >= 64)
                {
                    if(i < 192 && i > 64)
                    {
                        updateState(3);
                        screenPos[0] -= maxCamX;
                    } else
                    {
                        updateState(5);
                    }
                } else
                {
                    updateState(2);
                    screenPos[0] += maxCamX;
                }
            } else
            {
                updateState(6);
            }

            // The camera is the view's top-left, so half the view is subtracted to centre the
            // point.
            cameraX = screenPos[0] - (screenWidth >> 1);
            if(!isCentred)
                cameraY3 = screenPos[1] - (viewHeight >> 1);
            else
                cameraY3 = aimX - (viewHeight >> 1);

            // A snap places the camera exactly and is consumed here, so it lasts one frame.
            if(!snapToTarget)
            {
                int dx = cameraX - lastDrawX;
                int dy = cameraY3 - lastDrawY;

                if(!steppedMove)
                {
                    // smooth follow in 8.8 fixed point
                    int dxLimit = dx << 8;
                    int dyLimit = dy << 8;

                    // Ball flags choose the divisor: 6 if the target is unchanged, else 4; one
                    // exact state 9/sub 27/timer 25 frame uses 20 for a slower move, and 6
                    // otherwise.
                    if((Ball.state[6] & 4) != 0 && (Ball.state[6] & 0x100) == 0 || (Ball.state[6] & 0x10) != 0 | (Ball.state[6] & 8) != 0)
                    {
                        if(GameState.lastTarget != null && GameState.lastTarget[0] == GameState.targetX)
                            hitRadius = 6;
                        else
                            hitRadius = 4;
                    } else
                    {
                        if(GameState.state == 9 && GameState.subState == 27 && GameState.stateTimer == 25)
                            hitRadius = 20;
                        else
                            hitRadius = 6;
                    }

                    // Halving at 12 fps makes each frame cover twice the fraction, keeping the
                    // pace similar to the higher rate.
                    if(GameMain.frameRate == 12)
                        hitRadius /= 2;
                    int stepX = dxLimit / hitRadius;
                    int stepY = dyLimit / hitRadius;
                    // Below detailLevel the step shrinks proportionally, e.g. currentSpeed 2 of 4
                    // gives factor 128/256, half the step.
                    if(currentSpeed < detailLevel)
                    {
                        stepX = stepX * ((currentSpeed << 8) / detailLevel) >> 8;
                        stepY = stepY * ((currentSpeed << 8) / detailLevel) >> 8;
                    }
                    // The cap is moveSpeed * 16 pixels per frame (112 by default), compared in
                    // 8.8; -moveSpeed << 8 applies the minus first.
                    moveSpeed <<= 4;
                    if(stepX > moveSpeed << 8)
                        stepX = moveSpeed << 8;
                    if(stepY > moveSpeed << 8)
                        stepY = moveSpeed << 8;
                    if(stepX < -moveSpeed << 8)
                        stepX = -moveSpeed << 8;
                    if(stepY < -moveSpeed << 8)
                        stepY = -moveSpeed << 8;

                    // >> 8 floors, so a step of -300 moves -2 pixels while +300 moves +1.
                    cameraX = lastDrawX + (stepX >> 8);
                    cameraY3 = lastDrawY + (stepY >> 8);

                    // Stored before the clamps below, so the next frame eases from this unclamped
                    // value.
                    lastDrawX = cameraX;
                    lastDrawY = cameraY3;
                } else
                {
                    // fixed-step move towards the target, recomputed when the state changes
                    if(moveLastState != actionState)
                    {
                        int len = MathUtil.sqrt((dx * dx) + (dy * dy));
                        if(len > moveSpeed)
                        {
                            dx /= len / moveSpeed;
                            dy /= len / moveSpeed;
                        }

                        moveDeltaX = dx;
                        moveDeltaY = dy;
                        moveStartX = lastDrawX;
                        moveStartY = lastDrawY;
                        moveStep = 0;
                        moveSteps = len / moveSpeed;
                        moveLastState = actionState;
                    }
                    // Rebuilt from the saved start on each step, so integer rounding does not
                    // accumulate; the move ends when isAtTarget advances the mode.
                    cameraX = moveStartX + (moveDeltaX * moveStep);
                    cameraY3 = moveStartY + (moveDeltaY * moveStep);

                    moveStep++;
                    lastDrawX = cameraX;
                    lastDrawY = cameraY3;
                }
            } else
            {
                snapToTarget = false;
                lastDrawX = cameraX;
                lastDrawY = cameraY3;
            }
            // Keeps the view inside the scroll area: x in 0..1776-screenWidth (0..1536 for width
            // 240), y in -(crowdWidth<<4)..496-viewHeight.
            if(cameraX < 0)
                cameraX = 0;
            if(cameraX > 1776 - screenWidth)
                cameraX = 1776 - screenWidth;
            if(cameraY3 < -crowdWidth << 4)
                cameraY3 = -crowdWidth << 4;
            int maxY = 496 - viewHeight;
            if(cameraY3 > maxY)
                cameraY3 = maxY;
            // During state 1/sub 11 the player and ball slots are not rebuilt and keep their
            // previous contents.
            if(GameState.state != 1 || GameState.subState != 11)
            {
                // Markers start hidden and are filled only when a matching player is found; the
                // ground slots 22..43 are pushed far away unless a raised player refills them.
                elementPositions[46][0] = hiddenMarker;
                elementPositions[47][0] = hiddenMarker;
                elementPositions[48][0] = hiddenMarker;
                elementPositions[49][0] = hiddenMarker;
                for(int idx = 0; idx < 22; idx++)
                {
                    elementPositions[idx + 22][0] = -999;
                    elementPositions[idx + 22][1] = -999;
                }

                for(int idx = 0; idx < 2; idx++)
                {
                    for(int col = 0; col < 11; col++)
                    {
                        int player[] = Ball.players[idx][col];
                        // Players with entry 49 equal to 2 are skipped unless entry 28 is 75.
                        if(player[49] != 2 || player[28] == 75)
                        {
                            // Drawn at its height but sorted by ground y, so a jumping player
                            // keeps their place in the depth order.
                            computeScreenPos(player[0], player[1], player[2]);
                            elementPositions[idx * 11 + col][0] = screenPos[0];
                            elementPositions[idx * 11 + col][1] = screenPos[1];
                            computeScreenPos(player[0], player[1], 0);
                            elementDepths[idx * 11 + col] = screenPos[1];
                            // Only raised players get a separate ground point in slot 22 + index.
                            if(player[2] > 0)
                            {
                                computeScreenPos(player[0], player[1], 0);
                                elementPositions[22 + idx * 11 + col][0] = screenPos[0];
                                elementPositions[22 + idx * 11 + col][1] = screenPos[1];
                                elementDepths[22 + idx * 11 + col] = screenPos[1];
                            }
                            // For the controlled side, marker 46 goes to the controlled player (or
                            // the first player in states 17 and 10, or the active player in state
                            // 9). Markers 47/48 go to players whose entry 9 matches
                            // controlledPlayer[32]/[33].
                            if(idx == GameState.controlledTeam())
                            {
                                if(player == GameState.teams[GameState.controlledTeam()].controlledPlayer || ((GameState.state == 17) || (GameState.state == 10)) && col == 0 || player == GameState.activePlayer && GameState.state == 9)
                                {
                                    computeScreenPos(player[0], player[1], player[2]);
                                    elementPositions[46][0] = screenPos[0];
                                    elementPositions[46][1] = screenPos[1];
                                    elementDepths[46] = screenPos[1];
                                } else
                                if(GameState.teams[GameState.controlledTeam()].controlledPlayer != null)
                                    if(player[9] == GameState.teams[GameState.controlledTeam()].controlledPlayer[32])
                                    {
                                        computeScreenPos(player[0], player[1], player[2]);
                                        elementPositions[47][0] = screenPos[0];
                                        elementPositions[47][1] = screenPos[1];
                                        elementDepths[47] = screenPos[1];
                                    } else
                                    if(player[9] == GameState.teams[GameState.controlledTeam()].controlledPlayer[33])
                                    {
                                        computeScreenPos(player[0], player[1], player[2]);
                                        elementPositions[48][0] = screenPos[0];
                                        elementPositions[48][1] = screenPos[1];
                                        elementDepths[48] = screenPos[1];
                                    }
                                // Marker 49 highlights the overlay's selected index when it is
                                // neither linked player; highlightKind records how it relates to
                                // the controlled player.
                                if(RenderUtil.displayMode == 1 && RenderUtil.overlayMode == 2 && GameState.teams[GameState.controlledTeam()].controlledPlayer != null && col == RenderUtil.selectedIndex)
                                {
                                    if(col != GameState.teams[GameState.controlledTeam()].controlledPlayer[32] && col != GameState.teams[GameState.controlledTeam()].controlledPlayer[33])
                                    {
                                        computeScreenPos(player[0], player[1], player[2]);
                                        elementPositions[49][0] = screenPos[0];
                                        elementPositions[49][1] = screenPos[1];
                                        elementDepths[49] = screenPos[1];
                                        if(col == GameState.teams[GameState.controlledTeam()].controlledPlayer[33])
                                            highlightKind = 2;
                                        else
                                        if(col == GameState.teams[GameState.controlledTeam()].controlledPlayer[32])
                                            highlightKind = 3;
                                        else
                                        if(col == GameState.teams[GameState.controlledTeam()].controlledPlayer[9])
                                            highlightKind = 0;
                                        else
                                            highlightKind = 5;
                                    }
                                }
                            }
                        }
                    }
                }

                // The ball shadow's depth is pushed by screenHeight once the height lift exceeds
                // 36 pixels (height 700 gives 41). The sort then clamps that depth to the deepest
                // ordinary slot.
                computeScreenPos(Ball.state[0], Ball.state[1], 0);
                elementPositions[44][0] = screenPos[0];
                elementPositions[44][1] = screenPos[1]; // ball shadow
                elementDepths[44] = screenPos[1];
                if(-(Ball.state[2] * pitchScale >> 16) > 36)
                    elementDepths[44] += screenHeight;
                // The ball is drawn at its height, but its depth is its ground y.
                computeScreenPos(Ball.state[0], Ball.state[1], Ball.state[2]);
                elementPositions[45][0] = screenPos[0];
                elementPositions[45][1] = screenPos[1];
                computeScreenPos(Ball.state[0], Ball.state[1], 0);
                elementDepths[45] = screenPos[1];
            }
            for(int idx = 0; idx < 4; idx++)
            {
                computeScreenPos(cornerOffsets[idx][0], cornerOffsets[idx][1], 0);
                elementPositions[idx + 50][0] = screenPos[0];
                elementPositions[idx + 50][1] = screenPos[1];
                elementDepths[idx + 50] = screenPos[1];
            }

            // Without an active extra player, slot 54 keeps whatever it held before.
            if(Ball.extraPlayer != null && Ball.extraPlayer[28] != 0)
            {
                computeScreenPos(Ball.extraPlayer[0], Ball.extraPlayer[1], Ball.extraPlayer[2]);
                elementPositions[54][0] = screenPos[0];
                elementPositions[54][1] = screenPos[1];
                elementDepths[54] = screenPos[1];
            }

            // Flags, booms and cones are copied without projection, so they must be in the same
            // un-scrolled coordinates that computeScreenPos produces.
            for(int idx = 0; idx < 4; idx++)
            {
                elementPositions[idx + 55][0] = cornerFlagPositions[idx][0];
                elementPositions[idx + 55][1] = cornerFlagPositions[idx][1];
                elementDepths[idx + 55] = cornerFlagPositions[idx][1];
            }

            // Booms and slot 75 exist only outside gameType 2, and cones only in it; the unused
            // range keeps its old values.
            if(GameState.gameType != 2)
            {
                for(int idx = 0; idx < 16; idx++)
                {
                    elementPositions[idx + 59][0] = boomPositions[idx][0];
                    elementPositions[idx + 59][1] = boomPositions[idx][1];
                    elementDepths[idx + 59] = boomPositions[idx][1];
                }

                computeScreenPos(cameraX2, cameraY2, 0);
                elementPositions[75][0] = screenPos[0];
                elementPositions[75][1] = screenPos[1];
                elementDepths[75] = screenPos[1];
            }
            if(GameState.gameType == 2)
            {
                for(int idx = 0; idx < 52; idx++)
                {
                    elementPositions[idx + 76][0] = conesData[idx << 1];
                    elementPositions[idx + 76][1] = conesData[(idx << 1) + 1];
                    elementDepths[idx + 76] = conesData[(idx << 1) + 1];
                }

            }
            // Converts all slots to view space; hidden markers are skipped so the sentinel still
            // matches in the cull test.
            for(int idx = 0; idx < 128; idx++)
            {
                if(elementPositions[idx][0] == hiddenMarker)
                    continue;
                elementPositions[idx][0] -= cameraX;
                elementPositions[idx][1] -= cameraY3;
                elementDepths[idx] -= cameraY3;
            }

            // Each range is tested against its own sprite margin. Slots 44/45 are always kept,
            // 46..49 unless hidden, and 75 only in state 1/sub 5. Note (screenWidth +
            // markerOffsetX) << 1 because + binds tighter than <<.
            visibleCount = 0; // filter elements from screen and create index list
            for(int idx = 0; idx < 128; idx++)
            {
                if((idx < 22 || idx == 54) &&
                   elementPositions[idx][0] > -keeperWidth &&
                   elementPositions[idx][0] < screenWidth + keeperWidth &&
                   elementPositions[idx][1] > -keeperHeight &&
                   elementPositions[idx][1] < viewHeight + keeperHeight ||
                   idx >= 22 && idx < 44 && elementPositions[idx][0] > -keeperWidth << 1 &&
                   elementPositions[idx][1] > -keeperWidth << 1 ||
                   idx >= 50 && idx < 54 && elementPositions[idx][0] > -markerOffsetX << 1 &&
                   elementPositions[idx][0] < screenWidth + markerOffsetX << 1 &&
                   elementPositions[idx][1] > -markerOffsetY << 1 &&
                   elementPositions[idx][1] < viewHeight + markerOffsetY << 1 ||
                   idx >= 55 && idx < 59 && elementPositions[idx][0] > -cornerFlagW &&
                   elementPositions[idx][0] < screenWidth + cornerFlagW &&
                   elementPositions[idx][1] > -cornerFlagH &&
                   elementPositions[idx][1] < viewHeight + cornerFlagH ||
                   idx >= 59 && idx < 75 && elementPositions[idx][0] > -boomW &&
                   elementPositions[idx][0] < screenWidth + boomW &&
                   elementPositions[idx][1] > -boomH &&
                   elementPositions[idx][1] < viewHeight + boomH ||
                   idx >= 76 && idx < 128 && elementPositions[idx][0] > -conesW &&
                   elementPositions[idx][0] < screenWidth + conesW &&
                   elementPositions[idx][1] > -conesH &&
                   elementPositions[idx][1] < viewHeight + conesH ||
                   idx == 75 && GameState.state == 1 && GameState.subState == 5 ||
                   idx >= 44 && idx < 46 || idx >= 46 && idx < 50 &&
                   elementPositions[idx][0] != hiddenMarker)
                {
                    // Players get kind 0 with team idx/11 and index idx%11 (slot 14 is team 1,
                    // player 3); only visible players have their animation advanced.
                    if(idx < 22)
                    {
                        elementIndexMap[visibleCount][0] = 0;
                        elementIndexMap[visibleCount][1] = idx / 11;
                        elementIndexMap[visibleCount][2] = (idx - idx / 11 * 11) % 11;

                        advanceFrame(Ball.players[elementIndexMap[visibleCount][1]][elementIndexMap[visibleCount][2]]);
                    } else
                    if(idx < 44)
                    {
                        // Ground points use kind 1 with the same team/index split, offset by 22.
                        int rel = idx - 22;
                        elementIndexMap[visibleCount][0] = 1;
                        elementIndexMap[visibleCount][1] = rel / 11;
                        elementIndexMap[visibleCount][2] = (rel - rel / 11 * 11) % 11;
                    } else
                    if(idx == 44)
                        elementIndexMap[visibleCount][0] = 2;
                    else
                    if(idx == 45)
                        elementIndexMap[visibleCount][0] = 3;
                    else
                    if(idx == 46)
                        elementIndexMap[visibleCount][0] = 4;
                    else
                    if(idx == 47)
                        elementIndexMap[visibleCount][0] = 5;
                    else
                    if(idx == 48)
                        elementIndexMap[visibleCount][0] = 6;
                    else
                    if(idx == 49)
                        elementIndexMap[visibleCount][0] = 7;
                    else
                    if(idx < 54)
                        elementIndexMap[visibleCount][0] = (idx - 50) + 8;
                    else
                    if(idx == 54)
                    {
                        // Kind 13 carries the extra player's entries 12 and 9 as indices.
                        if(Ball.extraPlayer != null && Ball.extraPlayer[28] != 0)
                        {
                            elementIndexMap[visibleCount][0] = 13;
                            elementIndexMap[visibleCount][1] = Ball.extraPlayer[12];
                            elementIndexMap[visibleCount][2] = Ball.extraPlayer[9];
                        }
                    } else
                    if(idx < 59)
                        elementIndexMap[visibleCount][0] = (idx - 55) + 14;
                    else
                    if(idx < 75)
                    {
                        // Booms and cones store their own index within the range in [1].
                        elementIndexMap[visibleCount][0] = 18;
                        elementIndexMap[visibleCount][1] = idx - 59;
                    } else
                    if(idx == 75)
                        elementIndexMap[visibleCount][0] = 19;
                    else
                    if(idx >= 76 && idx < 128)
                    {
                        elementIndexMap[visibleCount][0] = 20;
                        elementIndexMap[visibleCount][1] = idx - 76;
                    }
                    // The source slot is kept so the sort can look up the depth.
                    elementIndexMap[visibleCount][3] = idx;
                    visibleCount++;
                }
            }

            // depth-sort visible elements into layer slots
            for(int idx = 0; idx < layerSlotCount; idx++)
                byteBufferE[idx] = -1;

            for(byte cur = 0; cur < visibleCount; cur++)
            {
                int pos;
                pos = elementDepths[elementIndexMap[cur][3]];
                // Depth is capped at screenHeight, and marker kinds 4..7 are forced to
                // screenHeight+39..36 so they sort after everything else. The slot is depth/2,
                // e.g. depth 101 uses slot 50.
                if(pos > screenHeight)
                    pos = screenHeight;
                if(elementIndexMap[cur][0] == 4)
                    pos = screenHeight + 39;
                else
                if(elementIndexMap[cur][0] == 5)
                    pos = screenHeight + 38;
                else
                if(elementIndexMap[cur][0] == 6)
                    pos = screenHeight + 37;
                else
                if(elementIndexMap[cur][0] == 7)
                    pos = screenHeight + 36;

                int slotIdx;
                if((slotIdx = pos >> 1) < 0)
                    slotIdx = 0;
                if(slotIdx < layerSlotCount)
                {
                    // On a collision, deep elements (at or past screenHeight/4) probe toward lower
                    // slots and shallow ones toward higher; elements landing at or beyond
                    // layerSlotCount are not placed.
                    do
                    {
                        if(byteBufferE[slotIdx] < 0)
                            break;
                        if(pos >= screenHeight >> 2)
                            slotIdx--;
                        else
                            slotIdx++;
                    } while(true);
                    byteBufferE[slotIdx] = (byte)cur;
                }
            }
            // Ad boards animate only in these states, and only when the camera is not inside the
            // central window (cameraY3 > 0 and 327 < cameraX, cameraX + 240 < 1449).
            if(
                GameState.gameType != 2 && RenderUtil.displayMode != 4 && 
                        (
                            GameState.state == 15 ||
                            GameState.state == 4  ||
                            GameState.state == 7  ||
                            GameState.state == 18 ||
                            GameState.state == 19 ||
                            GameState.state == 1  && (GameState.subState == 8 ||
                                                  GameState.subState == 9 ||
                                                  GameState.subState == 11 ||
                                                  GameState.subState == 1 ||
                                                  GameState.subState == 2 ||
                                                  GameState.subState == 20)
                        )
                 &&
                 !(cameraY3 > 0 && cameraX > 327 && cameraX + 240 < 1449)
            )
            {
                for(i = 0; i < 29; i++)
                {
                    // Every third qualifying frame an entry rerolls its offset to 0..117.
                    if(++adKinds[i] == 3)
                    {
                        adKinds[i] = 0;
                        adOffsets[i] = MathUtil.abs(MathUtil.random() % 118);
                    }
                }
            }
            if(GameState.gameType != 2 &&
                    (
                            GameState.state == 15 ||
                            GameState.state == 4  ||
                            GameState.state == 19 ||
                            GameState.state == 7  ||
                            GameState.state == 18 ||
                            GameState.state == 1  && (GameState.subState == 8 ||
                                                  GameState.subState == 9 ||
                                                  GameState.subState == 11 ||
                                                  GameState.subState == 1 ||
                                                  GameState.subState == 2 ||
                                                  GameState.subState == 20)
                    ) &&
                    !(cameraY3 > 0 && cameraX > 327 && cameraX + 240 < 1449)
            )
            {
                // Crowd frames cycle 0..23 under the same state and window conditions.
                for(i = 0; i < 32; i++)
                {
                    if(++crowdEntries[i][3] >= 24)
                        crowdEntries[i][3] = 0;
                }
            }
            if(GameState.gameType != 2 && --adRowSpacing < 0)
            {
                // Once adRowSpacing has run out, blinkTimer falls on even frames; below -14 it
                // resets, blinkFrame steps through 0..4 and the 240-frame wait restarts.
                if(frameCount % 2 == 0 && --blinkTimer < -14)
                {
                    blinkTimer = 0;
                    blinkFrame = ++blinkFrame % 5;
                    adRowSpacing = 240;
                }
            }
            if(autoMode)
            {
                // spawnTable holds groups of four ints: [0] counts down, [1] grows by a random
                // 1..4, [3] cycles mod 6 by the same step.
                for(int n = 0, off = 0; n < spawnCount; n++)
                {
                    int step = (MathUtil.random() & 3) + 1;
                    spawnTable[off + 3] = (spawnTable[off + 3] + step) % 6;
                    spawnTable[off + 1] += step;
                    spawnTable[off]--;
                    off += 4;
                }

                // After 150 ticks (not counted in state 19) shakeAmount drops 40 per frame, and
                // autoMode ends when it reaches 0.
                if(GameState.state != 19)
                    if(++shakeTicks > 150)
                    {
                        shakeAmount -= 40;
                        if(shakeAmount <= 0)
                        {
                            shakeAmount = 0;
                            autoMode = false;
                        }
                    }
            }
            if(effectActive)
            {
                int n = -1;

                // Action 9 suppresses the message; the command is cleared to -1 after showing, so
                // it is shown once.
                if(currentAction != 9)
                    n = chosenCommand;

                if(GameMain.gameState != 7 && n >= 0)
                {
                    showMessage(0, baseCommand, 1, commandCode, chosenCommand, 1, 1, false);
                    chosenCommand = -1;
                }
            }
            // The effect ends through prepareTurn(false, -1) when its timer runs out.
            if(effectActive && --effectTimer <= 0)
                prepareTurn(false, -1);
            // Resets once animTick reaches twice the current frame delay, e.g. delay 5 resets at
            // 10; the delay must be nonzero.
            if(++animTick / frameDelays[frameIndex] >= 2)
                animTick = 0;
            // Every horizon frames effectIndex advances; at sampleLength it steps back and sets
            // spawnDone, and a -1 entry is skipped with spawnFlag set. The exact-zero test needs
            // sampleStart to start positive.
            if(!spawnDone && --sampleStart == 0)
            {
                sampleStart = horizon;
                if(++effectIndex == sampleLength)
                {
                    spawnDone = true;
                    effectIndex--;
                }
                if(effectFrames[effectIndex] == -1)
                {
                    effectIndex++;
                    spawnFlag = 1;
                }
            }
            // The fade runs phases 0..4 and stops at 5. Phase 0 slides fadeValue down to dotsX,
            // phase 1 pulses iconProgress up to 100, and phase 2 waits pendingIndex frames. Phase
            // 3 pulses again, and phase 4 slides out past screenWidth + fadeMargin/2.
            if(fadePhase != 5)
                switch(fadePhase)
                {
                    case 0: // '\0'
                        fadeValue -= charsPerLine;
                        if(fadeValue < dotsX)
                        {
                            fadeValue = dotsX;
                            fadePhase = 1;
                        }
                        break;

                    case 1: // '\001'
                        iconProgress += pulseRate * iconTarget;
                        if(iconProgress >= 100)
                        {
                            iconTarget = -1;
                            fadePhase = 2;
                        } else
                        if(iconProgress <= 0)
                        {
                            fadeLevel = fadeBase;
                            iconTarget = 1;
                        }
                        break;

                    case 2: // '\002'
                        pendingIndex--;
                        if(pendingIndex < 0)
                            if(intTableR3[7] == 1 && menuChoice != 2 || menuChoice == 2)
                                fadePhase = 3;
                            else
                            if(menuChoice == 0)
                            {
                            }
                        break;

                    case 3: // '\003'
                        iconProgress += pulseRate * iconTarget;
                        if(iconProgress >= 100)
                            fadePhase = 4;
                        else
                        if(iconProgress <= 0)
                        {
                            fadeLevel = 0;
                            iconTarget = 1;
                        }
                        break;

                    case 4: // '\004'
                        fadeValue += charsPerLine;
                        if(fadeValue > screenWidth + fadeMargin / 2)
                            fadePhase = 5;
                        break;
                }
            // Phase 4 holds until state 1/sub 8 restarts at phase 0. Earlier phases accumulate
            // phaseStep and advance when phaseTimer hits exactly zero.
            if(phase == 4)
            {
                if(GameState.state == 1 && GameState.subState == 8)
                    setScrollPhase(0);
            } else
            {
                phaseAccum += phaseStep;
                if(--phaseTimer == 0)
                    setScrollPhase(++phase);
            }
            // In state 19 the controlled team's first player has entry 30 counted down while
            // positive, with entry 59 zeroed on each of those frames.
            if(GameState.state == 19)
            {
                int team = GameState.controlledTeam();
                if(Ball.players[team][0][30] > 0)
                {
                    Ball.players[team][0][59] = 0;
                    Ball.players[team][0][30]--;
                }
            }

            if(RenderUtil.overlayMode == 2)
            {
                // Each stage lasts stageDurations[animIndex] frames; entering stage 3 calls
                // spawnTarget, and the animation stops after the last stage.
                if(animating && ++pauseTimer >= stageDurations[animIndex])
                {
                    pauseTimer = 0;
                    if(++animIndex == 3)
                        spawnTarget(currentSide);
                    if(animIndex >= stageDurations.length)
                        animating = false;
                }
                for(int idx = 0; idx < 5; idx++)
                {
                    if(channelActive[idx])
                        switch(channelPhase[idx])
                        {
                            default:
                                break;

                            // Phases 0 and 6 move the channel by its deltas for channelLengths
                            // ticks, then snap to 209/markerBaseY and advance.
                            case 0:
                            case 6:
                                channelValueA[idx] += channelDeltaA[idx];
                                channelValueB[idx] += channelDeltaB[idx];
                                channelTicks[idx]++;
                                if(channelTicks[idx] >= channelLengths[idx])
                                {
                                    channelValueA[idx] = 209;
                                    channelValueB[idx] = markerBaseY;
                                    channelPhase[idx]++;
                                    channelStep[idx] = 0;
                                }
                                break;

                            // These phases each wait four ticks.
                            case 1:
                            case 2:
                            case 7:
                            case 8:
                                channelStep[idx]++;
                                if(channelStep[idx] >= 4)
                                {
                                    channelStep[idx] = 0;
                                    channelPhase[idx]++;
                                }
                                break;

                            // These advance every fourth tick; reaching 6 or 12 applies the
                            // increment and turns the channel off.
                            case 3:
                            case 4:
                            case 5:
                            case 9:
                            case 10:
                            case 11:
                                channelStep[idx]++;
                                if(channelStep[idx] % 4 == 0)
                                {
                                    channelPhase[idx]++;
                                    if(channelPhase[idx] == 6 || channelPhase[idx] == 12)
                                    {
                                        // add the increment, kept within 0..1000
                                        GameState.points = MathUtil.max(GameState.points = MathUtil.min(GameState.points += channelIncrements[idx], 1000), 0);
                                        channelActive[idx] = false;
                                    }
                                }
                                break;
                        }
                }
            }
        }
            // Runs even while dirtyFlag is set; cycles through 0..12.
            if(++cycleCounter > 12)
                cycleCounter = 0;
            updateFade();
            // i is reused as the scroll direction sign, -1 for negative scrollSteps.
            int i = 1;
            if(scrollSteps < 0)
                i = -1;

            // Particles move |scrollSteps| times per frame, none when it is 0. The horizontal
            // drift is (baseX - cameraX) * (layer + 1) >> 2, e.g. 8 * 2 >> 2 = 4. Moving forward
            // past the bottom respawns a particle above the view, and rising above the top
            // respawns it inside.
            if(gameMode == 1 || gameMode == 3)
            {
                for(int s = 0; s < MathUtil.abs(scrollSteps); s++)
                {
                    for(int k = 0; k < 48; k++)
                    {
                        counterTableB[k] -= (crowdRows[counterTableD[k]] << 1) * i;
                        counterTableB[k] += (baseX - cameraX) * (counterTableD[k] + 1) >> 2;
                        counterTableC[k] += (particleSpeedY[counterTableD[k]] << 1) * i;
                        if(i == 1 && counterTableC[k] > screenHeight)
                        {
                            counterTableC[k] = -MathUtil.abs(MathUtil.random() % screenHeight) - (particleSpeedY[counterTableD[k]] << 1);
                            counterTableB[k] = MathUtil.abs(MathUtil.random() % (screenWidth + screenHeight + (crowdRows[counterTableD[k]] << 1)));
                        } else
                        if(counterTableC[k] < 0)
                        {
                            counterTableC[k] = MathUtil.abs(MathUtil.random() % screenHeight) - (particleSpeedY[counterTableD[k]] << 1);
                            counterTableB[k] = MathUtil.abs(MathUtil.random() % (screenWidth + screenHeight + (crowdRows[counterTableD[k]] << 1)));
                        }
                    }

                }

            }
            if(GameState.gameType != 2 && RenderUtil.replayMode != 0)
            {
                // grounded is set from isBehindGoalLine after advance(false) each replay frame.
                advance(false);

                if(GameState.isBehindGoalLine())
                    grounded = false;
                else
                    grounded = true;

                // Replay controls act only while dirtyFlag is set; flagE and advancing are cleared
                // each frame and set only by a step command.
                if(dirtyFlag)
                {
                    flagE = false;
                    advancing = false;
                    // replay controls: step backwards, forwards or toggle pause
                    if(GameState.state == 13)
                    {
                        // Steps back speed boundaries, each found by moving 4 shorts until a 32767
                        // entry. Reaching index 0 zeroes speed, which ends the loop and makes
                        // scrollSteps 0; the scan relies on a boundary at index 0.
                        if(flagA || flagC)
                        {
                            flagA = false;
                            atStart = true;
                            flagE = true;
                            scrollSteps = 0;
                            if(indexCursor != 0)
                            {
                                for(int s = 0; s < speed; s++)
                                {
                                    do
                                        indexCursor -= 4;
                                    while(activeSegment[indexCursor] != 32767);
                                    if(indexCursor == 0)
                                        speed = 0;
                                }

                                scrollSteps = -speed;
                            }
                            loopStart = indexCursor;
                        } else
                        if(advanceRequested || flagD)
                        {
                            advanceRequested = false;
                            atStart = true;
                            advancing = true;
                            scrollSteps = 0;
                            if(indexCursor != segStart)
                            {
                                for(int s = 0; s < speed; s++)
                                {
                                    do
                                        indexCursor += 4;
                                    while(activeSegment[indexCursor] != 32767);
                                    if(indexCursor == segStart)
                                        speed = 0;
                                }

                                scrollSteps = speed;
                            }
                            loopStart = indexCursor;
                        } else
                        if((GameMain.actionMask & 0x10) != 0)
                        {
                            atStart = !atStart;
                            scrollSteps = atStart ? 0 : 1;
                            GameMain.actionMask = 0;
                            GameMain.keyState = 0;
                        } else
                        if(GameMain.actionMask == 0)
                        {
                            if(difficulty == 0)
                                speed = 1;
                            else
                                speed = 3;
                            offsetQ = 0;
                            if(atStart)
                                scrollSteps = 0;
                            else
                                scrollSteps = 1;
                        }
                        // Holding bit 1 or 2 raises speed by one every five frames, up to 3.
                        if(((GameMain.actionMask & 2) != 0 || (GameMain.actionMask & 1) != 0) && ++offsetQ > 4 && speed < 3)
                        {
                            speed++;
                            offsetQ = 0;
                        }
                    }
                }
                update2();
            }
    }
}
