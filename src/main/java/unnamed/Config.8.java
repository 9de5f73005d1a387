/*
 * Draws the match HUD and keeps the static state it needs. drawHud draws the penalty-shootout
 * tally. drawOverlay draws, in turn, the timed-challenge readout, the score bar with power meter
 * and markers, the match clock, the tracked player's panel with its stamina bar, and one centred
 * event message. setScrollPhase sets the phase, step and timer that drawScrollLayers reads to
 * slide a pair of letter sprites across the screen. loadFormations builds two kit-coloured
 * formation sprites. All methods share state through static fields and read match state from
 * GameState and Ball without changing it.
 */
package unnamed;

public final class Config {

    /**
     * Used as the clip height for the shootout tally when difficulty is zero; otherwise the full
     * 240x320 clip is used.
     */
    private static int  viewHeight;
    public  static int  frameCount;
    private static DrawTarget canvas;
    public  static int  mode = 0;
    private static int  adSlot;
    private static int  arcAngle;
    private static int[] boardData;
    public  static int  difficulty;
    public  static int  screenWidth;
    public  static int  screenHeight;
    private static Sprite   auxSprite;
    private static Sprite   shootoutSprite;
    /**
     * Reused text buffer: drawHud refills it with the shootout score, and drawOverlay writes its
     * positions 0 to 5 in place for the clock, so it must hold at least six characters.
     */
    public  static Holder   clockText;
    /**
     * Two-character buffer rewritten in place for each team's score.
     */
    private static Holder   digitText;
    private static Holder   timerText;
    private static Holder   centisecondText;
    private static Holder   countText;
    private static Sprite   scoreBarSprite;
    private static Sprite   infoPanelSprite;
    private static Sprite   playerIconSprite;
    private static Sprite   staminaFrameSprite;
    private static Sprite   meterFrameSprite;
    private static Sprite   meterBackSprite;
    private static Sprite   leftIndicatorSprite;
    private static Sprite   rightIndicatorSprite;
    private static int      iconX;
    /**
     * Last non-null player the info panel tracked, so the panel keeps showing that player on
     * frames where no new one is found.
     */
    private static int[]    lastLevelData;
    private static Sprite   timerSprite;
    private static int  hudTopY;
    private static int  lowerRowY;
    private static int  hudSecondY;
    private static int  hudFirstX;
    private static int  hudSecondX;
    /**
     * Set only when the end-of-match result is level; it is never reset here.
     */
    private static boolean matchDrawn = false;
    private static int  layerCount;
    private static Sprite[] goalLetterSprites;
    /**
     * Horizontal offset per layout (first index) and letter layer (second index), added to both
     * the sliding and mirrored letter positions.
     */
    private static int[][]  layerOffsets;
    private static int[]    frameWidths;
    private static int[]    frameYOffsets;
    private static int  phase;
    private static int  phaseTimer;
    public static int   scrollSpeedA;
    public static int   scrollSpeedB;
    public static int   scrollDivisor;
    private static int  centerX;
    /**
     * Horizontal offset added to centerX for the sliding letters; phase 0 resets it to the full
     * distance from centerX to the right edge.
     */
    private static int  phaseAccum;
    private static int  phaseStep;
    private static Sprite[] formationSprites;
    private static int  formationSpacing;
    private static int[][][] formationCells;
    public  static int  fadePhase;
    public  static int  bonusCounter;
    private static int[] flashColors;
    /**
     * Cycles through flashColors indices 0 to 10, one step per highlighted shootout marker drawn,
     * giving a colour cycle across frames.
     */
    private static int  crowdIndex;
    private static Sprite   markerSprite;
    /**
     * Indexed by channelStep to lift or drop a marker from markerBaseY.
     */
    private static final int[] evenOffsets;
    private static final int markerBaseY;
    /**
     * Five marker slots, indexed 0 to 4; an inactive slot is skipped when drawing.
     */
    private static boolean[] channelActive;
    /**
     * Marker positions are held with 8 fractional bits, so drawing shifts them right by 8 (a value
     * of 0x1A00 draws at 26).
     */
    private static int[] channelValueA;
    private static int[] channelValueB;
    private static int[] channelPhase;
    private static int[] channelStep;

    /**
     * Draws only in game mode 99 or period 4: five kick markers per team, plus the shootout score
     * except during the listed scenes. A non-zero difficulty shifts the tally 81 pixels right and
     * uses the full-screen clip.
     */
    private static void drawHud(DrawTarget target) {
        if (GameState.gameMode == 99 || GameState.period == 4) {
            int xBase = 0;
            if (difficulty != 0) {
                xBase = 81;
            }
            if (difficulty != 0) {
                target.setClip(0, 0, 240, 320);
            } else {
                target.setClip(0, 0, 240, viewHeight);
            }
            for (int team = 0; team < 2; team++) {
                int x = (team == 0) ? 30 : 133;
                shootoutSprite.drawFrame(target, x + xBase, 35, 0, 0, 20, 0);
                for (int i = 0; i < 5; i++) {
                    // Team 0 kicks first, so each side has kicked half the count, rounded up for
                    // team 0 and down for team 1: with 3 kicks, team 0 lights (3+1)>>1 = 2 markers
                    // and team 1 lights 3>>1 = 1. Taking the count modulo 10 restarts the tally
                    // after ten kicks.
                    boolean lit = i < (GameState.shootoutKicks % 10 + (1 - team)) >> 1;
                    // At exactly ten kicks the modulo gives zero, which would light nothing, so
                    // the end-of-shootout scene forces every marker on.
                    if (GameState.scene == 15 && GameState.shootoutKicks == 10) {
                        lit = true;
                    }
                    if (lit) {
                        // Frame 1 marks a scored kick and frame 2 a missed one; markers are spaced
                        // by the frame-1 width plus 4 pixels.
                        if (GameState.shootoutResults[team][i]) {
                            shootoutSprite.drawFrame(target, x + 5 + xBase + (shootoutSprite.getFrameWidth(1) + 4) * i, 38, 1, 0, 20, 0);
                            if (GameState.gameMode == 99 && GameState.shootoutHighlights[i] && team == 0) {
                                // Wraps before indexing, so indices 0 to 10 are used.
                                if (crowdIndex > 10) {
                                    crowdIndex = 0;
                                }
                                target.setColor(flashColors[crowdIndex++]);
                                // Difficulty 1 draws the flash with x and y swapped, and
                                // difficulty 2 also mirrors the swapped axis across 320, matching
                                // a rotated frame; any other value uses plain coordinates. The
                                // outer square is 12 pixels and the inner one 6, inset by 3.
                                if (difficulty == 1) {
                                    target.fillRect(191, x + 5 + xBase + (shootoutSprite.getFrameWidth(1) + 4) * i - 1, 12, 12);
                                    target.setColor(0x455644);
                                    target.fillRect(194, x + 5 + xBase + (shootoutSprite.getFrameWidth(1) + 4) * i + 2, 6, 6);
                                } else if (difficulty == 2) {
                                    target.fillRect(37, 320 - (x + 5 + xBase + (shootoutSprite.getFrameWidth(1) + 4) * i - 1) - 12, 12, 12);
                                    target.setColor(0x455644);
                                    target.fillRect(40, 320 - (x + 5 + xBase + (shootoutSprite.getFrameWidth(1) + 4) * i + 2) - 6, 6, 6);
                                } else {
                                    target.fillRect(x + 5 + xBase + (shootoutSprite.getFrameWidth(1) + 4) * i - 1, 37, 12, 12);
                                    target.setColor(0x455644);
                                    target.fillRect(x + 5 + xBase + (shootoutSprite.getFrameWidth(1) + 4) * i + 2, 40, 6, 6);
                                }
                            }
                        } else {
                            shootoutSprite.drawFrame(target, x + 5 + xBase + (shootoutSprite.getFrameWidth(1) + 4) * i, 38, 2, 0, 20, 0);
                        }
                    }
                }
            }
            if (GameState.scene != 7 && GameState.scene != 16 && GameState.scene != 15 && GameState.scene != 19 && GameState.scene != 4) {
                clockText.setLength(0);
                // Column 15 of each team's stats is the shootout count shown as "a : b".
                clockText.append(Ball.teamStats[0][15]);
                clockText.append(" : ");
                clockText.append(Ball.teamStats[1][15]);
                RenderUtil.drawText(target, xBase + 109, hudSecondY, 1, clockText, 0, clockText.length(), 1, 20);
            }
        }
    }

    /**
     * Picks a second colour that differs from flagA, trying flagB, then flagC, then flagD, and
     * keeping flagA if all four match. A listed look-alike pair, or an exact match, is then
     * replaced with a grey chosen by flagA's mean channel brightness. For 0x3C5CB9 the channels
     * are 60, 92 and 185, averaging 112, so the light grey 0xDDDDDD is used.
     */
    private static Sprite loadArrowSprite(int flagA, int flagB, int flagC, int flagD) {
        if (flagB == flagA) {
            if (flagC != flagA) {
                flagB = flagC;
            } else if (flagD != flagA) {
                flagB = flagD;
            } else {
                flagB = flagA;
            }
        }
        int colorStep = flagB;
        // colours too alike to tell apart: use a grey that contrasts with the first one
        if (flagA == flagB
                || flagA == 0xDC2A2A && colorStep == 0xB02C43
                || flagA == 0xB02C43 && colorStep == 0xDC2A2A
                || flagA == 0x3C5CB9 && colorStep == 0x12D70
                || flagA == 0x12D70 && colorStep == 0x3C5CB9
                || flagA == 0xF8A23F && colorStep == 0xF1DF36
                || flagA == 0xF1DF36 && colorStep == 0xF8A23F
                || flagA == 0x32323C && colorStep == 0x12D70
                || flagA == 0x12D70 && colorStep == 0x32323C) {
            int brightness = ((flagA        & 0xFF)
                            + (flagA >> 8   & 0xFF)
                            + (flagA >> 16  & 0xFF)) / 3;
            if (brightness > 128) {
                flagB = 0x555555;
            } else {
                flagB = 0xDDDDDD;
            }
        }
        return loadSprite("/hud_arrows.spr", flagA, flagB);
    }

    /**
     * Renders top to bottom in three independent blocks, each with its own mode and scene
     * conditions. Later blocks draw over earlier ones, so the order of blocks sets what ends up on
     * top.
     */
    private static void drawOverlay(DrawTarget target) {
        int i;
        DrawTarget g;
        if (GameState.gameMode == 5) {
            // Time left from a 30-second budget, clamped to 0..99999 so the seconds always fit two
            // digits. Elapsed 12345 gives 17655, which splits into 17 seconds and 65 hundredths,
            // drawn as ":17" and a smaller "65".
            int remaining = MathUtil.min(99999, MathUtil.max(30000 - GameState.elapsedMillis, 0));
            int seconds = remaining / 1000;
            int centiseconds = remaining % 1000 / 10;
            timerText.setLength(0);
            timerText.append(":");
            timerText.append(seconds / 10);
            timerText.append(seconds % 10);
            centisecondText.setLength(0);
            centisecondText.append(centiseconds / 10);
            centisecondText.append(centiseconds % 10);
            RenderUtil.scratchText = RenderUtil.formatText(timerText);
            int x = screenWidth - timerSprite.getFrameWidth(0) - (timerSprite.getFrameWidth(0) >> 3);
            timerSprite.drawFrame(target, x, 18, 0, 0, 20, 0);
            RenderUtil.drawText(target, x + 20, 30, 4, RenderUtil.scratchText, 0, RenderUtil.scratchText.length(), 0, 20);
            RenderUtil.scratchText = RenderUtil.formatText(centisecondText);
            RenderUtil.drawText(target, x + 55, 38, 3, RenderUtil.scratchText, 0, RenderUtil.scratchText.length(), 0, 20);
            g = target;
            infoPanelSprite.drawFrame(g, -52, 18, 0, 0, 0, 0);
            Holder icon = ImageRenderer.lookupText(1028, null);
            RenderUtil.drawText(g, 11, 20, 1, icon, 0, icon.length(), 1, 20);
            countText.setLength(0);
            countText.append(String.valueOf(GameState.challengeCount));
            RenderUtil.scratchText = RenderUtil.formatText(countText);
            RenderUtil.drawText(g, 59, 20, 1, RenderUtil.scratchText, 0, RenderUtil.scratchText.length(), 1, 20);
            g = target;
            // Skipping every eighth frame makes the bonus text blink while a bonus is active; it
            // shows the value for the next bonus level.
            if (bonusCounter != 0 && GameState.bonusActive && frameCount % 8 != 0) {
                timerText.setLength(0);
                timerText.append("+");
                timerText.append(String.valueOf(GameState.bonusValue(GameState.bonusLevel + 1)));
                RenderUtil.scratchText = RenderUtil.formatText(timerText);
                RenderUtil.drawText(g, screenWidth - timerSprite.getFrameWidth(0) / 2
                        - (timerSprite.getFrameWidth(0) >> 3),
                        18 + timerSprite.getFrameHeight(0) + timerSprite.getFrameHeight(0) / 20,
                        1, RenderUtil.scratchText, 0, RenderUtil.scratchText.length(), 1, 17);
            }
        }
        if (GameMain.gameState != 7 && GameState.scene != 7 && GameState.scene != 16 && GameState.scene != 15
                && GameState.scene != 19 && GameState.scene != 4) {
            // The score bar is skipped in modes 2 and 5, and also in scene 1 step 8 when the
            // controlled team equals bit 0 of ballState[10].
            if (GameState.gameMode != 2 && GameState.gameMode != 5
                    && (GameState.scene != 1 || GameState.step != 8
                        || GameState.controlledTeam() != (Ball.ballState[10] & 1))) {
                g = target;
                if (GameState.scene != 1 || GameState.step != 11 && GameState.step != 1 && GameState.step != 2) {
                    g.setClip(0, 0, 240, 320);
                    int xShift = difficulty != 0 ? 81 : 0;
                    // In this control setup a power meter and five marker slots are drawn before
                    // the score bar.
                    if (RenderUtil.controlMode == 1 && RenderUtil.controlVariant == 2) {
                        g = target;
                        int delay = GameState.power;
                        int xOff = difficulty != 0 ? 81 : 0;
                        // Maps power in 0..1000 onto a bar up to 13 pixels tall that fills from
                        // the bottom: power 500 gives 6, drawn 7 pixels below the top of the
                        // 13-pixel area.
                        i = delay * 13 / 1000;
                        g.setClip(0, 0, 240, 320);
                        meterBackSprite.drawFrame(g, xOff + 188, hudTopY, 0, 0, 20, 0);
                        Sprite.drawRotatedBox(g, xOff + 207,
                                hudTopY + 2 + (13 - i), 5, i);
                        meterFrameSprite.drawFrame(g, xOff + 207, hudTopY + 2, 0, 0, 20, 0);
                        g.setClip(0, 0, 240, 320);
                        g = target;
                        target.setClip(0, 0, 240, 320);
                        for (int slot = 0; slot < 5; slot++) {
                            if (channelActive[slot]) {
                                // The marker frame equals its phase. Phases 0 and 6 draw at the
                                // slot's own position; the other phases pin x to 209 and draw at
                                // markerBaseY (1, 2, 7, 8), above it (3 to 5) or below it (9 to
                                // 11).
                                switch (channelPhase[slot]) {
                                    case 0:
                                    case 6:
                                        markerSprite.drawFrame(g, channelValueA[slot] >> 8,
                                                channelValueB[slot] >> 8,
                                                channelPhase[slot], 0, 17, 0);
                                        break;
                                    case 1:
                                    case 2:
                                    case 7:
                                    case 8:
                                        markerSprite.drawFrame(g, 209, markerBaseY,
                                                channelPhase[slot], 0, 17, 0);
                                        break;
                                    case 3:
                                    case 4:
                                    case 5:
                                        markerSprite.drawFrame(g, 209,
                                                markerBaseY - evenOffsets[channelStep[slot]],
                                                channelPhase[slot], 0, 17, 0);
                                        break;
                                    case 9:
                                    case 10:
                                    case 11:
                                        markerSprite.drawFrame(g, 209,
                                                markerBaseY + evenOffsets[channelStep[slot]],
                                                channelPhase[slot], 0, 17, 0);
                                        break;
                                }
                            }
                        }
                    }
                    scoreBarSprite.drawFrame(target, xShift + 36, hudTopY, 0, 0, 0, 0);
                    int frameLeft  = 0;
                    int frameRight = 3;
                    // The indicator frames are chosen by which side team 0 occupies: frames 1 and
                    // 2 when Ball.sideOf(0) is 0, otherwise 0 and 3.
                    if (Ball.sideOf(0) == 0) {
                        frameRight = 2;
                        frameLeft  = 1;
                    }
                    leftIndicatorSprite.drawFrame(target, xShift + 37, hudTopY + 1,
                            frameLeft, 0, 0, 0);
                    rightIndicatorSprite.drawFrame(target, xShift + 156 + 21, hudTopY + 1,
                            frameRight, 0, 0, 0);
                    RenderUtil.drawText(target, xShift + 49, hudSecondY, 1,
                            RenderUtil.teamNames[0], 0, RenderUtil.teamNames[0].length(), 1, 20);
                    RenderUtil.drawText(target, xShift + 134 + 10, hudSecondY, 1,
                            RenderUtil.teamNames[1], 0, RenderUtil.teamNames[1].length(), 1, 20);
                    if (GameState.gameMode != 99 && GameState.period != 4) {
                        // Column 6 of each team's stats is its goal count; values up to 99 fit the
                        // two characters, with a leading space below 10.
                        int score0 = Ball.teamStats[0][6];
                        if (score0 >= 10) {
                            digitText.setCharAt(0, (char)((score0 / 10) + 48));
                            digitText.setCharAt(1, (char)((score0 % 10) + 48));
                        } else {
                            digitText.setCharAt(0, ' ');
                            digitText.setCharAt(1, (char)(score0 + 48));
                        }
                        RenderUtil.drawText(target, xShift + 70 + 10, hudSecondY, 1,
                                digitText, 0, 2, 1, 20);
                        int score1 = Ball.teamStats[1][6];
                        if (score1 >= 10) {
                            digitText.setCharAt(0, (char)((score1 / 10) + 48));
                            digitText.setCharAt(1, (char)((score1 % 10) + 48));
                        } else {
                            digitText.setCharAt(0, ' ');
                            digitText.setCharAt(1, (char)(score1 + 48));
                        }
                        RenderUtil.drawText(target, xShift + 118 + 10, hudSecondY, 1,
                                digitText, 0, 2, 1, 20);
                    }
                }
                g = target;
                if (GameState.scene != 1 || GameState.step != 11 && GameState.step != 1 && GameState.step != 2) {
                    if (GameState.gameMode != 99 && GameState.period != 4) {
                        int xShift = difficulty != 0 ? 81 : 0;
                        // Running match minute, i.e. the period's starting minute plus minutes
                        // played. Position 0 is written only for three-digit values: 105 gives
                        // '1', '0', '5'.
                        int period = GameState.periodStart[GameState.period] + GameState.minute;
                        if (GameState.minute - GameState.periodMinutes[GameState.period] <= 0) {
                            if (period >= 100) {
                                clockText.setCharAt(0, (char)((period / 100) + 48));
                                clockText.setCharAt(1, (char)(((period - 100) / 10) + 48));
                            } else {
                                clockText.setCharAt(1, (char)((period / 10) + 48));
                            }
                            clockText.setCharAt(2, (char)((period % 10) + 48));
                            clockText.setCharAt(3, ':');
                            clockText.setCharAt(4, (char)((GameState.second / 10) + 48));
                            clockText.setCharAt(5, (char)((GameState.second % 10) + 48));
                        } else {
                            clockText.setCharAt(0, ' ');
                            clockText.setCharAt(1, ' ');
                            clockText.setCharAt(2, '+');
                            clockText.setCharAt(3, (char)(GameState.addedMinutes + 48));
                            clockText.setCharAt(4, ' ');
                            clockText.setCharAt(5, ' ');
                        }
                        RenderUtil.drawText(g, xShift + 83 + 8, hudSecondY, 1, clockText, 0, 6, 1, 20);
                    }
                }
            }

            g = target;
            // The player panel needs fadePhase 5 and is kept out of mode 5, several scenes and
            // early steps of scene 1.
            if (fadePhase == 5 && GameState.gameMode != 5 && GameState.scene != 4 && GameState.scene != 15
                    && GameState.scene != 18
                    && (GameState.scene != 1 || GameState.step != 11 && GameState.step != 1
                            && GameState.step != 2 && GameState.step != 3 && GameState.step != 4)) {
                int  yShift     = 0;
                // Compact layouts, mode 99 and scene 8 lift the whole panel 10 pixels.
                if (RenderUtil.isCompactLayout() || GameState.gameMode == 99 || GameState.scene == 8) {
                    yShift = -10;
                }
                int  xShift     = difficulty != 0 ? 81 : 0;
                g.setClip(0, 0, 240, 320);
                infoPanelSprite.drawFrame(g, xShift + 23, lowerRowY + yShift, 0, 0, 0, 0);
                boolean hideCheckerbox = false;
                int trackIdx = GameState.controlledTeam();
                int[]   trackData;
                // Picks the player to show. Normally this is the controlled team's active player,
                // or else the ball carrier if that team has possession. In mode 99 and scene 8 it
                // is always the ball carrier. Later checks override this choice, so set pieces win
                // over scene 12, which wins over the earlier picks.
                if (GameState.gameMode != 99 && GameState.scene != 8) {
                    if (GameState.teams[trackIdx].activePlayer != null) {
                        trackData = GameState.teams[trackIdx].activePlayer;
                    } else if (GameState.ballCarrier != null && GameState.possessionTeam == GameState.controlledTeam()) {
                        trackData = GameState.ballCarrier;
                    } else {
                        trackData = null;
                    }
                } else {
                    trackData = GameState.ballCarrier;
                }
                if (GameState.scene == 5 && GameState.step == 45
                        || GameState.scene == 6 && GameState.step == 17
                        || GameState.scene == 9 && GameState.step == 26) {
                    if (GameState.possessionTeam == GameState.controlledTeam()) {
                        trackData = Ball.linkedPlayer(GameState.ballCarrier);
                    }
                }
                // With nobody found, the panel is hidden except in the listed scenes when the
                // possessing team's control type is 2, where the controlled team's first squad
                // member is shown.
                if (trackData == null) {
                    if (GameState.scene == 10 || GameState.scene == 11 || GameState.scene == 14 || GameState.scene == 17
                            || GameState.scene == 1 && GameState.step == 6) {
                        if (Ball.controlType(GameState.possessionTeam) == 2) {
                            trackData = Ball.squads[GameState.controlledTeam()][0];
                        } else {
                            hideCheckerbox = true;
                        }
                    } else {
                        hideCheckerbox = true;
                    }
                }
                if (GameState.scene == 12 || GameState.scene == 1 && GameState.step == 5) {
                    trackData = GameState.focusPlayer;
                    hideCheckerbox = false;
                }
                if (Ball.isSetPiece() || GameState.scene == 1
                        && (GameState.step == 20 || GameState.step == 8 || GameState.step == 9)) {
                    if (GameState.chosenPlayer != null && GameState.controlledTeam() == GameState.chosenPlayer[12]) {
                        trackData = GameState.chosenPlayer;
                    } else {
                        trackData = Ball.setPieceTaker();
                    }
                    hideCheckerbox = false;
                }
                // Remembering the last pick, and reusing it when nothing is found, keeps the panel
                // from flickering empty between frames.
                if (trackData != null) {
                    lastLevelData = trackData;
                } else if (lastLevelData != null) {
                    trackData = lastLevelData;
                    hideCheckerbox = false;
                }
                boolean hasLevel = false;
                // hasLevel decides only whether the name, number and icons are drawn. The stamina
                // bar and its frame below are drawn whenever this block runs.
                if (GameState.scene != 4 && GameState.scene != 15 && (trackData != null
                        || Ball.controlType(GameState.possessionTeam) == 2 && GameState.step == 17
                        || GameState.gameMode == 99 || GameState.scene == 8)) {
                    if (GameState.scene != 1 || GameState.step != 11
                            && GameState.step != 1 && GameState.step != 2) {
                        hasLevel = true;
                    }
                }
                if (hideCheckerbox) {
                    hasLevel = false;
                }
                if (hasLevel) {
                    Holder nameHolder = RenderUtil.playerName(trackData);
                    RenderUtil.drawText(g, xShift + 57, hudFirstX + yShift + 2, 1,
                            nameHolder, 0, nameHolder.length(), 1, 20);
                    // The shirt number is looked up by the team's stats column 4 and the player's
                    // field 9.
                    Holder countryHolder = RenderUtil.numberText(
                            SlotMath.squadNumbers[Ball.teamStats[GameState.controlledTeam()][4]][trackData[9]]);
                    RenderUtil.drawText(target, xShift + 42, hudFirstX + yShift + 2, 1,
                            countryHolder, 0, countryHolder.length(), 1, 1);
                    target.setClip(0, 0, 240, 320);
                    iconX = 157;
                    if (trackData[49] == 1) {
                        playerIconSprite.drawFrame(target, iconX + xShift + 5,
                                hudFirstX + yShift + 5, 1, 0, 20, 0);
                    }
                    // The second icon sits right of the first, at its frame width plus 2. It
                    // blinks 6 frames on and 6 off in scene 1 step 5.
                    iconX = iconX + playerIconSprite.getFrameWidth(1) + 2;
                    if (GameState.scene == 1 && GameState.step == 5 && frameCount % 12 < 6) {
                        playerIconSprite.drawFrame(target, iconX + xShift + 5,
                                hudFirstX + yShift + 5, 1, 0, 20, 0);
                    }
                }
                int barHeight = 0;
                if (!hideCheckerbox) {
                    // Scales field 79 from 0..25600 to a 1..15 pixel bar: 12800 gives 7 + 1 = 8. A
                    // hidden panel leaves the height at 0, drawing an empty frame.
                    barHeight = trackData[79] * 14 / 25600 + 1;
                }
                Sprite.drawRotatedBox(target, xShift + 25,
                        hudSecondX + (14 - barHeight) + yShift, 5, barHeight);
                staminaFrameSprite.drawFrame(target, xShift + 25, hudSecondX + yShift, 0, 0, 20, 0);
            }
        }

        // Event messages show outside mode 5, and in mode 2 only on screen phase 6 or for event
        // type 31 in scene 3.
        if (GameMain.gameState != 7 && (GameState.gameMode == 2 && RenderUtil.screenPhase == 6
                || GameState.gameMode == 2 && RenderUtil.screenPhase != 6
                   && GameState.scene == 3 && GameState.eventType == 31
                || GameState.gameMode != 2 && GameState.gameMode != 5)) {
            g = target;
            // index of the centred message in text group 697, -1 for none
            i = -1;
            int yBase = 0;
            if (GameState.scene == 3) {
                switch (GameState.event) {
                    case 1:
                        if (GameState.gameMode == 2 && GameState.eventType == 31) {
                            i = 21;
                        }
                        break;
                    case 5:
                        i = 0;
                        break;
                    case 6:
                        i = 1;
                        break;
                    case 9:
                        i = GameState.eventDetail != 6 ? 3 : 19;
                        break;
                    case 17:
                        i = 2;
                        break;
                }
            } else if (GameState.scene == 1) {
                if (GameState.step == 4) {
                    // Kick-off messages in scene 1 step 4 are lifted a quarter of the screen
                    // height and appear only before the first minute of a period.
                    yBase = -screenHeight / 4;
                    switch (GameState.period) {
                        case 0:
                            if (GameState.minute <= 0) {
                                i = 4;
                            }
                            break;
                        case 1:
                            if (GameState.minute <= 0) {
                                i = 5;
                            }
                            break;
                        case 2:
                        case 3:
                            if (GameState.minute <= 0) {
                                i = 6;
                            }
                            break;
                    }
                } else if (GameState.step == 8) {
                    i = 16;
                } else if (GameState.step == 9) {
                    i = 15;
                }
            } else if (GameState.scene == 4) {
                switch (GameState.period) {
                    case 0:
                        i = 8;
                        break;
                    case 1:
                    case 3:
                        i = 20;
                        break;
                    case 2:
                        i = 18;
                        break;
                }
            } else if (GameState.scene == 15) {
                // The result message compares the controlled team's goals with the opponent's: 9
                // for a win, 10 for a draw, 11 for a loss.
                short s0 = Ball.teamStats[GameState.controlledTeam()][6];
                short s1 = Ball.teamStats[GameState.opponentTeam()][6];
                if (s0 > s1) {
                    i = 9;
                } else if (s0 == s1) {
                    matchDrawn = true;
                    i = 10;
                    System.out.println("match_drawn>>>>>>" + matchDrawn);
                } else {
                    i = 11;
                }
            } else if (GameState.step == 12 && GameState.period != 4) {
                i = 17;
            }

            // Step 8 of scene 1 selects 16, which this check excludes, so no message is drawn for
            // that step.
            if (i >= 0 && i != 16) {
                g.setClip(0, 0, 240, 320);
                // Loads entry i of group 697 into the shared scratch buffer and centres it, using
                // the returned character count as its length.
                int n = RenderUtil.loadString(RenderUtil.scratchText, 697, i);
                RenderUtil.drawText(g, screenWidth >> 1, (screenHeight >> 1) + yBase,
                        2, RenderUtil.scratchText, 0, n, 0, 1);
            }
        }
    }

    /**
     * Starts a slide phase by setting its step and timer; nothing here advances phaseAccum or
     * counts phaseTimer down. scrollSpeedA must be non-zero.
     */
    private static void setScrollPhase(int newPhase) {
        phase = newPhase;
        switch (newPhase) {
            case 0:
                // Phase 0 starts the letters a full screenWidth - centerX to the right, with a
                // step that covers that distance in scrollSpeedA ticks: width 240, centre 120 and
                // speed 10 give 120 and -12.
                phaseAccum = screenWidth - centerX;
                phaseStep  = -(screenWidth - centerX) / scrollSpeedA;
                phaseTimer = scrollSpeedA;
                break;
            case 1:
                // Phase 1 holds still for scrollSpeedB ticks.
                phaseStep  = 0;
                phaseTimer = scrollSpeedB;
                break;
            case 2:
                // Phase 2 reuses the phase-0 step without resetting phaseAccum, so the letters
                // carry on from where they stopped.
                phaseStep  = -(screenWidth - centerX) / scrollSpeedA;
                phaseTimer = scrollSpeedA;
                break;
            case 3:
                phaseTimer = scrollDivisor;
                break;
            case 4:
                phaseTimer = 0;
                break;
        }
    }

    /**
     * Phases 3 and 4 draw nothing. Each layer draws its letter at centerX + phaseAccum. Outside
     * phase 1 it also draws bands 4 pixels apart and a mirrored copy whose x falls by the frame
     * width as phaseAccum rises, so the two copies move in opposite directions. The loop runs down
     * to the first letter's height plus the layout's y offset.
     */
    private static void drawScrollLayers(DrawTarget target) {
        if (phase == 4 || phase == 3) {
            return;
        }
        for (int layer = 0; layer < layerCount; layer++) {
            int y = 32;
            if (phase == 1) {
                target.setClip(0, 0, 240, 320);
            }
            while (y < 32 + goalLetterSprites[0].getFrameHeight(0)
                            + frameYOffsets[RenderUtil.layoutIndex]) {
                if (phase != 1) {
                    Sprite.drawRotatedBox(target, 0, y, screenWidth, 4);
                }
                // Only layer 0 gets the layout's vertical offset; other layers draw at y 32.
                int x = centerX + phaseAccum + layerOffsets[RenderUtil.layoutIndex][layer];
                if (goalLetterSprites[layer] != null) {
                    goalLetterSprites[layer].drawFrame(target, x,
                            32 + (layer == 0 ? frameYOffsets[RenderUtil.layoutIndex] : 0),
                            0, 0, 20, 0);
                    if (phase != 1) {
                        y += 4;
                        Sprite.drawRotatedBox(target, 0, y, screenWidth, 4);
                        int mirrorX = screenWidth - centerX - phaseAccum
                                + layerOffsets[RenderUtil.layoutIndex][layer] - frameWidths[RenderUtil.layoutIndex];
                        goalLetterSprites[layer].drawFrame(target, mirrorX,
                                32 + (layer == 0 ? frameYOffsets[RenderUtil.layoutIndex] : 0),
                                0, 0, 20, 0);
                        y += 4;
                    } else {
                        // In phase 1 the loop counter jumps to its end, so each layer's letter is
                        // drawn once with no bands.
                        y = 32 + goalLetterSprites[0].getFrameHeight(0)
                                    + frameYOffsets[RenderUtil.layoutIndex];
                    }
                } else if (phase != 1) {
                    y += 4;
                    Sprite.drawRotatedBox(target, 0, y, screenWidth, 4);
                    y += 4;
                } else {
                    y = 32 + goalLetterSprites[0].getFrameHeight(0);
                }
            }
        }
        target.setClip(0, 0, 240, 320);
    }

    /**
     * The spacing is 140, cut to 86% (140 * 86 / 100 = 120) when difficulty is non-zero. Each of
     * the two sprites is tinted from a pair of kit colours: team 0 uses entries 0 and 1, team 1
     * uses entries 2 and 3.
     */
    private static void loadFormations() {
        formationSpacing = 140;
        if (difficulty != 0) {
            formationSpacing = formationSpacing * 86 / 100;
        }
        formationSprites = new Sprite[2];
        int[] formationArgs = new int[9];
        for (int base = 0; base < 2; base++) {
            int idx    = base << 1;
            formationArgs[0] = RenderUtil.kitColors[idx];
            // The first kit colour fills both of the first two colour slots; the second fills the
            // third.
            formationArgs[1] = RenderUtil.kitColors[idx];
            formationArgs[2] = RenderUtil.kitColors[idx | 1];
            byte[] rgb = expandPixels(formationArgs);
            formationSprites[base] = Sprite.loadWithData("/formation.spr",
                    rgb, 0, 10, 1, false);
        }
        // Two teams of 11 cells with 3 values each, set up per team by initSlotLayout.
        formationCells = new int[2][11][3];
        initSlotLayout(0);
        initSlotLayout(1);
        Sprite.load("/formation_lines.spr");
    }

}
