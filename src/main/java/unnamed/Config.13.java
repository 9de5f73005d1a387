/*
 * Static drawing helpers and shared state for the match view. They draw a dotted guide along the
 * ball's coming pass or shot, optionally flattened into a ground shadow, plus debug squares and
 * per-player state labels, a full-screen fade overlay, and sprites or palettes read from palette
 * files. Each draw turns world coordinates into screen ones by calling computeScreenPos and then
 * reading the shared screenPos array, and subtracts cameraX and cameraY3 for the scrolling view.
 * setFadeIn moves fadeLevel2 one step and records in bonusCounter whether it sits at either end,
 * which drawFadeOverlay checks. pathA, pathB and colorLut are never allocated here, so they must
 * exist before the draw methods run.
 */
package unnamed;

public final class Config {
    public static int mode;
    public static int cameraX;
    public static int cameraY3;
    private static Sprite grassSprite;
    private static byte[] laceBitmap;
    public static int difficulty = 0;
    private static int animTimer;
    private static int animFrame;
    private static int[] scratchPos;
    public static int viewMode;
    private static Sprite animSprite;
    private static Sprite arrowSprite;
    public static int[] screenPos = new int[2];
    private static Sprite markerSprite;
    private static int[] pathA;
    private static int[] pathB;
    private static int cycleCounter;
    private static TextSource stateText;
    private static String[] stateNames;
    private static int fadeLevel2;
    private static int[] colorLut;
    public static int bonusCounter;
    private static boolean fadeIn;

    /**
     * Draws only in stateId 9, 8 or 6, and only in subState 26, 27 or 17, or in 13 when the user's
     * team attacks. Outside modeCode 4 the user's team must also be attacking. controlMode 1
     * follows a pass towards the cursor and controlMode 0 follows a shot to targetPos. When shadow
     * is true the same path is drawn with height 0 and marker frame 3. Any exception is caught and
     * ends the call quietly.
     */
    private static void drawBall(DrawTarget target, boolean shadow) {
        if ((GameState.stateId == 9 || GameState.stateId == 8 || GameState.stateId == 6)
                && (GameCore.modeCode != 4 && GameState.attackingTeam == GameState.userTeam() || GameCore.modeCode == 4)
                && (GameState.subState == 26 || GameState.subState == 27
                        || GameState.subState == 13 && GameState.attackingTeam == GameState.userTeam()
                        || GameState.subState == 17)) {
            try {
                if (GameState.controlMode == 1) {
                    int[] ballPos = Input.ballPos;
                    int[] cursor = GameState.cursorPos();
                    if (ballPos != null && cursor != null) {
                        int angle = MathUtil.angleBetween(ballPos, cursor);
                        int distance = MathUtil.distance(ballPos, cursor);
                        int x = Integer.MIN_VALUE;
                        int y = Integer.MIN_VALUE;
                        int z = Integer.MIN_VALUE;
                        int step = 1;
                        // Copies the first nine ball entries, so pathA and Input.ballPos both need
                        // at least nine slots; the curve below starts from pathA[0..2].
                        for (int k = 0; k < 9; k++) {
                            pathA[k] = Input.ballPos[k];
                        }
                        if (shadow) {
                            target.setColor(4233540);
                        } else {
                            target.setColor(24830);
                        }
                        target.fillRect(0, 0, 240, 320);
                        // passes 0-2 follow a curved path, 3 is a straight dotted line
                        switch (GameState.passType) {
                            case 0:
                            case 1:
                            case 2:
                                {
                                    int units;
                                    // The segment count is the distance in units divided by the
                                    // scaled step, but never below 10. For example, 300 units with
                                    // a step of 20 gives 15 segments, while 100 units with the
                                    // same step gives 5, which is raised to 10.
                                    int stepLength = Input.scaleStep(units = MathUtil.toUnits(distance), 4);
                                    int segments = MathUtil.max(10, units / stepLength);
                                    // preparePassPath sets Input.bendX and Input.bendY, which
                                    // computeBezier reads on the next line, so these two calls
                                    // must stay in this order.
                                    Input.preparePassPath(ballPos, cursor, GameState.passType);
                                    // The curve runs from the copied ball position to the cursor's
                                    // x and y, with the fixed value 486 taking the place of a
                                    // cursor height.
                                    Ball.computeBezier(pathA, 0, segments, pathA[0], pathA[1], pathA[2], cursor[0], cursor[1],
                                            486, Input.bendX, Input.bendY);
                                    // Markers use frame 0 or 2 depending on which way the cursor
                                    // position faces.
                                    int baseFrame = GameState.isFacingRight(GameState.cursorPos()) ? 0 : 2;
                                    // Walks segments 1 to segments-2. After each pair of setPoint
                                    // calls, pathA[0..2] and pathB[0..2] are read as two
                                    // neighbouring curve points.
                                    for (int segment = 1; segment < segments - 1; segment++) {
                                        Ball.setPoint(pathA, 0, segment);
                                        Ball.setPoint(pathB, 0, segment + 1);
                                        // Each step is a twelfth of the gap to the next point, and
                                        // cycleCounter picks how far along the marker sits. A gap
                                        // of 240 in x gives stepX 20, so cycleCounter 3 places the
                                        // dot 60 ahead. Gaps under 12 truncate to 0, which leaves
                                        // the dot on the point itself.
                                        int stepX = (pathB[0] - pathA[0]) / 12;
                                        int stepY = (pathB[1] - pathA[1]) / 12;
                                        int stepZ = (pathB[2] - pathA[2]) / 12;
                                        int pointX = pathA[0] + stepX * cycleCounter;
                                        int pointY = pathA[1] + stepY * cycleCounter;
                                        int pointZ = pathA[2] + stepZ * cycleCounter;
                                        int frame = baseFrame;
                                        if (shadow) {
                                            // The shadow keeps the marker's ground position but
                                            // drops it to height 0, so it sits under the flight
                                            // path.
                                            pointZ = 0;
                                            frame = 3;
                                        }
                                        computeScreenPos(pointX, pointY, pointZ);
                                        // Every frame is shifted by a quarter of frame 0's width
                                        // and height, not of its own size.
                                        markerSprite.drawFrame(target,
                                                screenPos[0] - cameraX + markerSprite.getFrameWidth(0) / 4,
                                                screenPos[1] - cameraY3 + markerSprite.getFrameHeight(0) / 4, frame, 0,
                                                20, 0);
                                    }
                                    break;
                                }
                            // A straight pass puts a dot every 640 units along the ball-to-cursor
                            // angle. Each sin or cos value is multiplied by the step and shifted
                            // right 16 bits. With a distance of 2000, the dots land at 641, 1281
                            // and 1921; the next step, 2561, fails the loop test.
                            case 3:
                                do {
                                    if (shadow) {
                                        z = 0;
                                    }
                                    computeScreenPos(x, y, z);
                                    markerSprite.drawFrame(target,
                                            screenPos[0] - cameraX + markerSprite.getFrameWidth(0) / 4,
                                            screenPos[1] - cameraY3 + markerSprite.getFrameHeight(0) / 4, 0, 0, 20, 0);
                                    step += 640;
                                    x = ballPos[0] + (MathUtil.cos(angle) * step >> 16);
                                    y = ballPos[1] + (MathUtil.sin(angle) * step >> 16);
                                    // Height is reset to 0 after each draw, so points after the
                                    // first always lie on the ground.
                                    z = 0;
                                } while (MathUtil.distanceTo(ballPos, x, y) < distance);
                                return;
                            default:
                                break;
                        }
                        return;
                    }
                } else if (GameState.controlMode == 0) {
                    int[] aim = GameState.aimVector;
                    // A shot's segment count comes from the 3D distance to targetPos divided by
                    // Input.stepSize, and is never below 10.
                    int units = MathUtil.distance3d(GameState.targetPos, Input.ballPos);
                    int segments = MathUtil.max(10, units / Input.stepSize(aim, units, 70));
                    // prepareShotPath sets the bend values that the following computeBezier reads.
                    Input.prepareShotPath(Input.ballPos, GameState.targetPos, GameState.passType);
                    Ball.computeBezier(pathA, 0, segments, Input.ballPos[0], Input.ballPos[1], Input.ballPos[2],
                            GameState.targetPos[0], GameState.targetPos[1], GameState.targetPos[2], Input.bendX,
                            Input.bendY);
                    if (shadow) {
                        target.setColor(4233540);
                    } else {
                        target.setColor(24830);
                    }
                    // Unlike the pass loop, this one includes segment segments-1 and reads the
                    // point at index segments, so a shot shows one more dot.
                    for (int segment = 1; segment <= segments - 1; segment++) {
                        Ball.setPoint(pathA, 0, segment);
                        Ball.setPoint(pathB, 0, segment + 1);
                        int stepX = (pathB[0] - pathA[0]) / 12;
                        int stepY = (pathB[1] - pathA[1]) / 12;
                        int stepZ = (pathB[2] - pathA[2]) / 12;
                        int pointX = pathA[0] + stepX * cycleCounter;
                        int pointY = pathA[1] + stepY * cycleCounter;
                        int pointZ = pathA[2] + stepZ * cycleCounter;
                        int frame = 1;
                        if (shadow) {
                            pointZ = 0;
                            frame = 3;
                        }
                        computeScreenPos(pointX, pointY, pointZ);
                        int drawX;
                        int drawY;
                        // The wide view uses raw screen coordinates without subtracting the camera
                        // offset.
                        if (GameState.isWideView()) {
                            drawX = screenPos[0];
                            drawY = screenPos[1];
                            if (viewMode != 0) {}
                        } else {
                            drawX = screenPos[0] - cameraX;
                            drawY = screenPos[1] - cameraY3;
                        }
                        // approximate heading of the segment; the result is not used
                        double deltaX = stepX;
                        double deltaY = stepY;
                        double headingX = deltaX;
                        double headingY = deltaY;
                        double absY = Math.abs(deltaY);
                        double heading;
                        if (headingX >= 0.0) {
                            heading = 0.7853981633974483 - (headingX - absY) / (headingX + absY) * 0.7853981633974483;
                        } else {
                            heading = 2.356194490192345 - (headingX + absY) / (absY - headingX) * 0.7853981633974483;
                        }
                        Math.toDegrees(headingY < 0.0 ? -heading : heading);
                        markerSprite.drawFrame(target, drawX + markerSprite.getFrameWidth(0) / 4,
                                drawY + markerSprite.getFrameHeight(0) / 4, frame, 0, 20, 0);
                    }
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Draws a size-by-size square centred on whatever screenPos holds now, so the caller must run
     * computeScreenPos first. Size 6 at screen point (100, 50) with the camera at 0 gives left 97
     * and top 47. With an odd size the extra pixel falls right and down. Nothing is drawn unless a
     * debug flag is set.
     */
    private static void drawMarker(DrawTarget target, int color, int size, boolean outline) {
        if (Flags.debugMarkers || Flags.debugCursor) {
            int screenX = screenPos[0];
            int screenY = screenPos[1];
            int x = screenX - cameraX;
            int y = screenY - cameraY3;
            int left = x - size / 2;
            int top = y - size / 2;
            target.setColor(color);
            if (outline) {
                Sprite.drawRect(target, left, top, size, size);
                return;
            }
            Sprite.fillRect(target, left, top, size, size);
        }
    }

    /**
     * Scans both teams of 11 and returns the player row whose entry 28 equals 93, or null if none
     * does. A later match overwrites an earlier one, so team 1 and higher player indices win.
     */
    private static int[] findMarkedRow() {
        int[] row = null;
        for (int team = 0; team < 2; team++) {
            for (int player = 0; player < 11; player++) {
                if (Input.playerGrid[team][player][28] == 93) {
                    row = Input.playerGrid[team][player];
                }
            }
        }
        return row;
    }

    /**
     * Builds the label source and name table only while a debug flag is on. drawPlayerStates
     * indexes this table by each player's entry 28.
     */
    private static void initStateNames() {
        if (!Flags.debugText && !Flags.debugNames) {
            return;
        }
        stateText = new TextSource(48, 1);
        stateNames = new String[]{"IDLE", "RUNTOPOS", "RUNTOCURSOR_redundant", "RUN_ON_TO_PITCH", "RUN_TO_KICKOFF",
                "RUN_TO_TAKE_KICKOFF", "RUN_TO_RECIEVE_KICKOFF", "RUN_TO_SHAKE_HANDS", "PASS_BALL_redundant", "DRIBBLE",
                "PASSED_TO", "RUN_TO_SET_PIECE", "WAITING_TO_TAKE_SET_PIECE", "HUMAN_CONTROL", "TACKLED", "GOAL_KICK",
                "WAIT_SHORT_PASS_FROM_GOAL", "RUN_TO_SHORT_PASS_FROM_GOAL", "CORNER_KICK",
                "TAKEN_CORNER_KICK_redundant", "RUNTO_WALL", "IN_WALL", "DEFEND_SET_PIECE", "THROW_IN",
                "WAIT_TO_TAKE_KICK_OFF", "WAIT_TO_RECIEVE_KICK_OFF", "GOALKEEPER_FORMATION", "GOALKEEPER_RUSH_DRIBBLER",
                "GOALKEEPER_DIVE_AT_FEET", "GOALKEEPER_DROP_KICK_WAIT", "GOAL_HAND_KICK_unused", "WAIT_SHOT", "180",
                "INTERCEPT_PASS", "CHASE_BALL", "BAD_PASSED_TO_NEEDS_RUN_redundant", "HOLD_POSITION", "redundant____6",
                "SHOOT_BALL", "GOALKEEPER_DIVE_AND_SAVE", "GOALKEEPER_DIVE_AND_SAVE_WITH_BALL",
                "GOALKEEPER_redundant_1", "GOALKEEPER_redundant_2", "GOALKEEPER_redundant_3",
                "GOALKEEPER_ONE_HANDED_DIVE_AND_PARRY", "GOALKEEPER_redundant", "GOALKEEPER_LOW_DIVE_AND_SAVE",
                "GOALKEEPER_LOW_DIVE_AND_SAVE_WITH_BALL", "GOALKEEPER_DIVE_RIGHT_ONE_HANDED_x_redundant",
                "GOALKEEPER_TIP_OVER_BAR", "GOALKEEPER_DIVE_AND_PARRY_WIDE", "DIVE_RIGHT_AND_PARRY_WIDE_x_redundant",
                "GOALKEEPER_PARRY_NO_DIVE", "GOALKEEPER_BEATEN_DIPPING_SHOT", "GOALKEEPER_CATCH_BALL_FROM_SHOT",
                "GOALKEEPER_BEATEN_HIGH", "GOALKEEPER_BEATEN_LOW", "GOALKEEPER_BEATEN_LOBBED",
                "GOALKEEPER_RECOGNISES_BAD_SHOT", "STANDING_TACKLE", "STUMBLE", "STANDING_TACKLE_AND_FOUL_redundant",
                "PLAYER_FOULED_redundant", "PENALTY", "HEADER_LIGHT_redundant", "redundant_7", "STANDING_HEADER_SHOOT",
                "AFTER_HEADER", "MILL_AROUND_IN_BOX", "RUSH_INTO_SHOOT_ZONE", "CONTROL_BALL", "FORMATION_RUNTO_POS",
                "HARD_TACKLED", "RUN_OFF_PITCH", "DEJECTED", "RED_CARDED", "YELLOW_CARDED", "VOLLEY", "AFTER_VOLLEY",
                "GOALKEEPER_PICKUP_FREE_BALL", "GOALKEEPER_SMOTHER_BALL", "INJURY", "CELEBRATE", "CELEBRATE_KNEES",
                "INERT", "SHOOTOUT_SHOT", "CUPWON_CELEBRATE", "CUPWON_LIFTCUP", "RUNNING_HEADER", "OVERLAPPING_RUN",
                "GET_UP_OFF_FLOOR", "SLIDE_TACKLE", "DIVING_HEADER", "MARK_PLAYER_WITH_BALL", "STRUGGLE_FOR_BALL",
                "redundant_8", "OVERHEAD_KICK", "VOLLEY_PASS", "STEPOVER_redundant", "CELEBRATE_RUN", "CELEBRATE_JUMP",
                "CELEBRATE_RUN_AND_JUMP", "GOALKEEPER_COVER_LOOSE_BALL_GOAL", "GOALKEEPER_COVER_LOOSE_BALL_CORNER",
                "redundant", "GET_BACK_ON_SIDE", "RUN_TO_CROSS_POSITION", "CELEBRATION_HUG", "redundant5",
                "GOALKEEPER_CATCH_BALL_FLOOR_unused", "GOALKEEPER_PARRY_BALL_BODY_OLD", "SCISSOR_KICK_redundant",
                "GOALKEEPER_CATCH_BALL_HIGH", "GOALKEEPER_CATCH_BALL_HIGH_WITH_BALL", "GOALKEEPER_BEATEN_HANDS_ON_HEAD",
                "THROUGH_BALL_redundant", "ATTACKING_SET_PIECE", "RUN_TO_MARKPLAYER", "MARK_SETPIECE",
                "RUN_READY_FOR_ONE_TWO", "JOSTLE", "SUBSTITUTION_LEAVE_PITCH", "SUBSTITUTION_WAIT_TO_ENTER_PITCH",
                "SUBSTITUTION_RUNONTO_PITCH", "GOALKEEPER_RECEIVE_CROSS", "GOALKEEPER_CATCH_CROSS",
                "GOALKEEPER_PUNCH_CROSS", "CELEBRATE_RUN_ONEHAND", "CELEBRATE_CHESTSLIDE", "CELEBRATE_RUN_AND_SLIDE",
                "SHOOTOUT_KEEPER_DIVE_LOW_SAVE", "SHOOTOUT_KEEPER_DIVE_LOW_BEATEN", "SHOOTOUT_KEEPER_DIVE_HIGH_SAVE",
                "SHOOTOUT_KEEPER_DIVE_HIGH_BEATEN", "SHOOTOUT_KEEPER_TIP_OVER_SAVE", "SHOOTOUT_KEEPER_TIP_OVER_BEATEN",
                "SHOOTOUT_KEEPER_PARRY_SAVE", "SHOOTOUT_KEEPER_AFTER_DIVE", "GRAPPLING_AND_HAS_BALL",
                "GRAPPLING_DOESNT_HAVE_BALL", "STATIONARY_180", "FREE_KICK_PASS", "FREE_KICK_SHOOT",
                "DEFEND_RUNNERS_FROM_SET_PIECE", "WAIT_SHORT_PASS_FROM_SET_PIECE", "WAIT_ATTACKING_RUN",
                "ATTACKING_SET_PIECE_LOOP_AROUND", "MARK_LONG_PASS_FROM_GOAL_KICK_PLAYER",
                "ATTACKING_SET_PIECE_FIGURE_OF_EIGHT", "SETPIECE_ATTACKER_WAIT_BALL_IN_AIR", "RUN_JOCKEY_FOR_HIGH_BALL",
                "WAIT_LONG_PASS_FROM_GOAL_KICK", "reundant4", "SHOVE_PLAYER_FORWARDS", "TEMP_TACKLE_STUMBLE",
                "RUNNING_CONTROL_BALL", "redundant1", "redundant2", "redundant3", "redundant4", "GOALKEEPER_CLEARANCE",
                "RUNNING_HEADER_SHOOT", "redundant5aaaaa", "FIRST_TIME_GROUND_PASS", "FIRST_TIME_VOLLEY_PASS",
                "FIRST_TIME_HEADER_PASS", "GROUND_CLEARANCE", "HEADER_CLEARANCE", "CONTROL_GROUND_BALL",
                "CONTROL_BALL_WITH_JUMPING_CHEST", "CONTROL_BALL_WITH_CHEST", "GOALKEEPER_NARROW_THE_ANGLE",
                "CROSS_BALL_INTO_PENALTY_AREA", "GOALKEEPER_DROP_KICK", "GOALKEEPER_THROW_BALL_OUT",
                "SLIDE_TO_INTERCEPT_BALL", "RUN_ONTO_INTERCEPTION", "KEEPER_INTERCEPT_PASS",
                "GOALKEEPER_PUNCH_BALL_AWAY", "GOALKEEPER_CATCH_BODY", "GOALKEEPER_VOLLEY_CLEARANCE",
                "GOALKEEPER_LOW_CATCH", "RUN_READY_FOR_THROUGH_BALL", "RUN_ONTO_OVER_THE_TOP_THROUGH_BALL",
                "RUN_TO_JOSTLE_FOR_BALL", "WAIT_SHORT_PASS_FROM_THROW_IN", "RUN_TO_SHORT_PASS_FROM_THROW_IN",
                "SUBSTITUTION_LEFT_PITCH", "GOALKEEPER_CATCH_SHOT_FROM_DISTANCE", "GOALKEEPER_CATCH_BALL_ABOVE_HEAD",
                "PASS_BALL_SHORT", "PASS_BALL_LONG", "FAILED_JUMP_FOR_HEADER", "STANDSTILL", "HEADEDCLEARANCE"};
    }

    /**
     * Labels each player at its screen position with its state from entry 28. Negative states are
     * skipped. debugNames shows the name from stateNames, which needs the state to be below the
     * array length; otherwise the numeric index is shown.
     */
    private static void drawPlayerStates(DrawTarget target) {
        if (!Flags.debugText && !Flags.debugNames) {
            return;
        }
        // Builds the name table lazily on first use.
        if (stateText == null) {
            initStateNames();
        }
        target.fillRect(0, 0, 240, 320);
        // In half 2 the outer loop stops before team 1, so only team 0 is labelled.
        for (int team = 0; team < 2 && (GameState.half != 2 || team != 1); team++) {
            for (int player = 0; player < 11; player++) {
                int[] state;
                // Entries 0 to 2 of a player row are used as its world x, y and z.
                computeScreenPos((state = Input.playerGrid[team][player])[0], state[1], state[2]);
                int x = screenPos[0] - cameraX;
                int y = screenPos[1] - cameraY3;
                int playerState;
                if ((playerState = state[28]) >= 0) {
                    stateText.setStyle(0);
                    if (Flags.debugNames) {
                        stateText.setText(stateNames[playerState]);
                    } else {
                        stateText.setIndex(playerState);
                    }
                    GameCore.drawHolder(target, x, y, 1, stateText, 0, stateText.getLength(), 1, 17);
                }
            }
        }
    }

    /**
     * Sets the fade direction and advances one step right away, so each call both steers and moves
     * the fade.
     */
    public static void setFadeIn(boolean fadingIn) {
        fadeIn = fadingIn;
        updateFade();
    }

    /**
     * Moves fadeLevel2 16 toward 0 when fading in, or toward 255 otherwise, clamped to that range.
     * From 255, fifteen steps reach 15 and the sixteenth clamps to 0. bonusCounter then becomes 2
     * at 0, 1 at 255 and 0 in between.
     */
    private static void updateFade() {
        if (fadeIn) {
            fadeLevel2 = MathUtil.max(fadeLevel2 -= 16, 0);
        } else {
            fadeLevel2 = MathUtil.min(fadeLevel2 += 16, 255);
        }

        if (fadeLevel2 == 0) {
            bonusCounter = 2;
        } else if (fadeLevel2 == 255) {
            bonusCounter = 1;
        } else {
            bonusCounter = 0;
        }
    }

    /**
     * When outsideMatch is false it draws only in stateId 16 or 7; when true it draws in every
     * other state. Both cases are blocked by stateId 13, screenKind 7, or phase 3 together with
     * modeCode 4.
     */
    private static void drawFadeOverlay(DrawTarget target, boolean outsideMatch) {
        if ((!outsideMatch && (GameState.stateId == 16 || GameState.stateId == 7)
                || outsideMatch && GameState.stateId != 16 && GameState.stateId != 7)
                && GameState.stateId != 13 && ScreenManager.screenKind != 7
                && (GameCore.phase != 3 || GameCore.modeCode != 4)) {
            // At fadeLevel2 0, where bonusCounter is 2, nothing is drawn.
            if (bonusCounter != 2) {
                // Fills a 64 by 64 tile whose pixels carry the fade level in their top byte and
                // zero in the rest, so colorLut needs at least 4096 entries.
                for (int index = 0; index < 4096; index++) {
                    colorLut[index] = fadeLevel2 << 24;
                }
                target.fillRect(0, 0, 240, 320);
                // Covers 240 by 320 with tiles at x 0, 64, 128 and 192 and y 0 through 256. The
                // last column reaches 256, past the 240 width.
                for (int x = 0; x < 240; x += 64) {
                    for (int y = 0; y < 320; y += 64) {
                        target.drawPixels(colorLut, 64, x, y, 64, 64, true);
                    }
                }
            }
        }
    }

    /**
     * Bytes 4 and 5 of the palette file hold the palette's byte length, low byte first, and the
     * first palette starts at offset 8. Variants 2 and 3 pick a second palette stored right after
     * the first. For example, bytes 0x00 and 0x03 give 768, so the second palette starts at 776
     * and the sprite gets 256 three-byte colours.
     */
    private static Sprite loadSprite(String name, int variant) {
        byte[] data;
        int paletteSize = (data = ResourceLoader.readFile(name + "pal.bin"))[4] & 255 | (data[5] & 255) << 8;
        int offset = 8;
        if (variant == 2 || variant == 3) {
            offset = paletteSize + 8;
        }

        return Sprite.loadWithData(name + ".spr", data, offset, paletteSize / 3, 1, true);
    }

    /**
     * Uses the same layout and variant choice as loadSprite, but returns a new array: the two
     * length bytes followed by the chosen palette, paletteSize + 2 bytes in all.
     */
    private static byte[] loadPalette(String name, int variant) {
        byte[] data;
        int paletteSize = (data = ResourceLoader.readFile(name + "pal.bin"))[4] & 255 | (data[5] & 255) << 8;
        int offset = 8;
        if (variant == 2 || variant == 3) {
            offset = paletteSize + 8;
        }

        byte[] palette;
        (palette = new byte[paletteSize + 2])[0] = (byte) data[4];
        palette[1] = (byte) data[5];
        System.arraycopy(data, offset, palette, 2, paletteSize);
        return palette;
    }
}
