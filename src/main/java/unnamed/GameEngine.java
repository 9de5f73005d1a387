/*
 * Runs the game as one engine object that takes the loop callbacks for init, per-frame update,
 * rendering and key events, and keeps its state in static fields that other modules read. An
 * integer state selects both what update does and what render draws. setState runs the entry
 * actions for each state. States 0, 3 and 5 are timed transitions: they release modules, then load
 * them in numbered steps across updates before moving to nextState. Key events are collected into
 * bit masks, translated into mappedKeys once per update and then cleared, while sounds are loaded
 * on demand by loadSound and played through the shared AudioManager.
 */
package unnamed;

public final class GameEngine implements GameLoop, InputSink {
   /**
    * Number of updates to wait after resetForPlay before state 4 calls GameLogic.reset(0); it is
    * copied into frameCountdown.
    */
   public static int resetFrames = 12;
   /**
    * In this file only setState assigns it, so entry actions always run when it changes here.
    */
   public static int state;
   /**
    * setState starts it at -2 and update increments it; the transition ends once it reaches
    * stepLimit + 2.
    */
   private static int stepCounter;
   private static int stepLimit;
   /**
    * State entered through setState when the running transition finishes.
    */
   private static int nextState;
   /**
    * Passed to Navigator.loadStep: 2 when set by state 0, 1 by state 3, 3 by state 5.
    */
   private static int transitionType;
   /**
    * Passed to Navigator.loadStep and set back to -1 whenever a transition finishes.
    */
   public static int frameIndex = -1;
   /**
    * Cleared at the start of each transition update; a non-zero value after that update's calls
    * restarts the transition at step 0.
    */
   public static int transitionFlag;
   /**
    * Becomes true at step 5 of the state-5 transition; from then on render also draws the
    * navigator over it.
    */
   public static boolean introDone = false;
   public static boolean resetPending;
   /**
    * Decremented on every update; state 4 resets game logic only on the update where it is exactly
    * 0.
    */
   private static int frameCountdown = -1;
   private static int tempStateA = 0;
   private static int tempStateB = 0;
   public static TimeSource host;
   /**
    * Raw key bits pressed and released since the last update; update clears both after mapping
    * them.
    */
   private static int keyPressed;
   private static int keyReleased;
   public static int keyState;
   /**
    * Logical flags from mapInputFlags, rebuilt every update and cleared by setState and
    * clearInputFlags.
    */
   public static int mappedKeys;
   /**
    * Code from mapKey that waits for the next update to queue it to InputPoller; 0 means none.
    */
   private static int pendingKeyCode;
   public static MenuScreen menuScreen;
   /**
    * Parallel to keyMapTo: a code equal to entry i is replaced by keyMapTo[i].
    */
   private static int[] keyMapFrom = new int[]{34, 40, 36, 41, 61, 43, 58, 59, 61, 39, 45, 42, 163, 162, 35};
   private static int[] keyMapTo = new int[]{113, 119, 115, 101, 111, 105, 46, 44, 112, 108, 107, 117, 97, 100, 106};
   private static volatile int syncLock = 0;
   public static boolean gotoMainMenu = false;
   public static Sprite logoImage;
   private static Sprite logoImageB;
   private static Sprite publisherLogo;
   private static Sprite titleLogo;
   /**
    * Splash step in state 2: -1 before the first, 0 to 2 for the /logo images, 3 for the last
    * image with both extra splash images, 4 ends the sequence.
    */
   private static int logoIndex;
   private static int logoTimestamp;
   private static AudioManager audioPlayer;
   /**
    * Tried in this order by loadSound, so a .wav file is used before a .mid file with the same
    * index.
    */
   private static final String[] soundExtensions = new String[]{".wav", ".mid"};
   /**
    * One flag per sound index; applyInput plays only sounds marked here.
    */
   private static boolean[] soundLoaded = new boolean[3];
   private static boolean vibrationEnabled;
   private static int fpsCounter = 0;
   private static long lastFpsTime = 0L;
   private static boolean showFps = true;

   static {
      String[] alternateExtensions = new String[]{".qcp", ".mid"};
   }

   /**
    * Builds "/snd" + index + extension, for example /snd1.wav and then /snd1.mid, and returns the
    * first file ResourceLoader finds, marking that sound loaded. If neither exists, the bytes come
    * from ResourceStream.readSound and the flag is left unchanged. A found file needs an index
    * below 3, because soundLoaded has three entries.
    */
   public final byte[] loadSound(int index) {
      Object result = null;

      for(int extension = 0; extension < 2; ++extension) {
         StringBuffer path = new StringBuffer();
         byte[] data;
         if ((data = ResourceLoader.readBytes(path.append("/snd").append(index).append(soundExtensions[extension]).toString())) != null) {
            soundLoaded[index] = true;
            return data;
         }
      }

      return ResourceStream.readSound(index);
   }

   /**
    * Registers this engine as the loader of the shared AudioManager; the static audio helpers
    * below all use audioPlayer, so they need an engine to have been constructed first.
    */
   public GameEngine(TimeSource timeSource) {
      host = timeSource;
      audioPlayer = AudioManager.getInstance();
      audioPlayer.setLoader(this);
   }

   /**
    * Loads lookup tables, advances the random generator, initializes the game modules, enters
    * state 0 and preloads all three sounds.
    */
   public final void init() {
      RenderFlags renderFlags;
      (renderFlags = new RenderFlags(0)).flagB = true;
      InitFlags initFlags;
      (initFlags = new InitFlags(0)).flagB = true;

      try {
         // Stream 0 is read as 32-bit ints, so a 64-byte stream gives count 16 and sampleCount 8;
         // any exception leaves samples partly filled and init carries on.
         ResourceStream stream = new ResourceStream(0);
         int count = stream.getLength() >> 2;
         ResourceLoader.sampleCount = count >> 1;
         ResourceLoader.samples = new int[count];

         for(int i = 0; i < count; ++i) {
            ResourceLoader.samples[i] = stream.readInt();
         }
      } catch (Exception ex) {
      }

      byte[] sineData = ResourceLoader.readBytes("/sintab.bin");
      // If /sintab.bin is missing, the table stays all zeros.
      int[] sineTable = new int[256];
      if (sineData != null) {
         int out = 0;

         // Each half-wave reads a quarter-wave forwards, then backwards; the second half is negated.
         for(int half = 0; half < 2; ++half) {
            int stride = 2;
            int entry = 0;

            // The stride flips at the peak, so entries 0–63 read byte offsets 0 to 126, entry 64
            // is the fixed 65536, and entries 65–127 read offsets 126 back down to 2; stride is
            // redeclared in each half, so both halves start at offset 0.
            for(int offset = 0; entry < 128; offset += stride) {
               int value;
               if (entry == 64) {
                  value = 65536;
                  stride = -stride;
               } else {
                  // Two bytes combined as an unsigned little-endian 16-bit value.
                  value = (sineData[offset] & 255) + ((sineData[offset + 1] & 255) << 8);
               }

               if (half == 1) {
                  value = -value;
               }

               sineTable[out++] = value;
               ++entry;
            }
         }
      }

      SoundTables.sineTable = sineTable;
      byte[] atanData = ResourceLoader.readBytes("/atan.bin");
      // The segments below fill bytes 0–511; bytes 24–31 of the file are copied unchanged to
      // 512–519.
      byte[] atanTable = new byte[520];
      System.arraycopy(atanData, 24, atanTable, 512, 8);
      int pairIndex = 0;

      // Eight segments of 64 entries: a start value and a step, applied where the bit mask at offset 16 is set.
      for(int segmentOffset = 0; pairIndex < 16; segmentOffset += 64) {
         byte start = atanData[pairIndex];
         byte step = atanData[pairIndex + 1];
         int value = start;
         // maskByte restarts at 16 for every segment, so all eight segments share mask bytes
         // 16–23, one bit per entry from bit 7 down.
         int maskByte = 16;
         int bit = 7;

         for(int i = 0; i < 64; ++i) {
            // The value is stored before the step is added: with start 10, step 3 and the first
            // mask bit set, entries 0 and 1 are 10 and 13.
            atanTable[i + segmentOffset] = (byte)value;
            if ((atanData[maskByte] & 1 << bit) != 0) {
               value += step;
            }

            if (--bit < 0) {
               bit = 7;
               ++maskByte;
            }
         }

         pairIndex += 2;
      }

      SoundTables.atanTable = atanTable;
      SoundTables.pairs = new int[4][2];
      SoundTables.buffer = new int[9];
      SoundTables.seed = -739132197L;

      // Advances the generator 0 to 255 times, taken from the low byte of the current time, so the
      // sequence varies between runs.
      for(int skip = (int)TimeSource.now() & 255; skip > 0; --skip) {
         SoundTables.step();
      }

      GameLogic.init();
      GameData.loadTables();
      GameData.loadStrings();
      MatchData.initialize();
      Palette.colors = new int[2][13];
      Navigator.setup();
      setState(0);

      // Each sound is marked loaded after preload whether or not loadSound found a file for it.
      for(int sound = 0; sound < 3; ++sound) {
         audioPlayer.preload(sound);
         soundLoaded[sound] = true;
      }

   }

   /**
    * Translates the code through the key tables and stores it for the next update to queue; the
    * loop keeps scanning after a match, so a translated value is also compared with the remaining
    * entries.
    */
   public final void mapKey(int keyCode, long time) {
      for(int i = 0; i < 15; ++i) {
         if (keyCode == keyMapFrom[i]) {
            keyCode = keyMapTo[i];
         }
      }

      pendingKeyCode = keyCode;
   }

   /**
    * Ignored in transition states 3 and 5, so releases during loading never reach the masks.
    */
   public final void onKeyReleased(int keyCode, long time) {
      if (state != 3 && state != 5) {
         keyReleased |= keyCode;
         keyState &= ~keyCode;
      }
   }

   /**
    * Ignored in states 3 and 5; otherwise records the press and passes the raw code to the menu in
    * state 8, or to GameLogic in any other state.
    */
   public final void onKeyPressed(int keyCode, long time) {
      if (state != 3 && state != 5) {
         keyPressed |= keyCode;
         keyState |= keyCode;
         // When raw bits 32 and 4096 are down together, bit 32 is dropped from both masks so only
         // 4096 counts.
         if ((keyPressed & 32) != 0 && (keyPressed & 4096) != 0) {
            keyPressed &= ~32;
            keyState &= ~32;
         }

         if (state == 8) {
            menuScreen.handleKey(keyCode);
         } else {
            GameLogic.handleKey(keyCode);
         }
      }
   }

   /**
    * After GraphicsUtil.prepare, states 1 and 4, and 7 and 10 after the optional play screen,
    * leave the switch and end with Navigator.draw.
    */
   public final void render(RenderTarget target) {
      GraphicsUtil.prepare(target);
      switch (state) {
            case 0:
            case 3:
                Navigator.drawTransition(target, stepCounter, stepLimit);
                return;
            case 1:
            case 4:
                break;
            case 2:
                drawLogo(target);
                return;
            case 5:
                Navigator.drawTransition(target, stepCounter, stepLimit);
                // Once step 5 has shown screen 15, the navigator is drawn over the transition with
                // pendingStep forced to 1.
                if (introDone) {
                    Navigator.pendingStep = 1;
                    Navigator.draw(target);
                    return;
                }
                return;

            case 6: {
                    try {
                        // Any exception from PlayScreen.draw is discarded and the frame just ends.
                        PlayScreen.draw(target);
                    } catch (Exception ex) {
                    }
                    return;
            }

            case 7:
            case 10:
                // The play screen is drawn behind the navigator only while pendingStep is
                // positive; update sets it to 1 each frame in these states.
                if (Navigator.pendingStep > 0) {
                    try {
                        PlayScreen.draw(target);
                    } catch (Exception ex) {
                    }
                }
                break;

            case 8: {
                if (menuScreen.isActive()) {
                    menuScreen.draw(target);
                }

                return;
            }

            // These and unknown states draw nothing beyond what GraphicsUtil.prepare does.
            case 11:
            case 12:
            default:
               return;
      }

      Navigator.draw(target);
   }

   /**
    * Clears mappedKeys first so input mapped under the old state is not handled by the new one.
    * Transition states 0, 3 and 5 only set counters here; their work happens over later updates.
    */
   public static void setState(int newState) {
      int prev = state;
      mappedKeys = 0;
      state = newState;
      switch(newState) {
         case 0:
            // From -2 with limit 16, the second update reaches step 0, load steps 0–15 follow, and
            // the handover comes at 18, twenty updates after entry.
            stepCounter = -2;
            transitionType = 2;
            stepLimit = 16;
            nextState = 1;
            return;
         case 2:
            // -1 makes the first state-2 update load /logo0.png at once instead of waiting 3000
            // ms.
            logoIndex = -1;
            Navigator.openPanel(9, 9);
            return;
         case 3:
            InputState.heldFrames = 0;
            Navigator.reset();
            stepCounter = -2;
            transitionType = 1;
            stepLimit = 16;
            nextState = 4;
            audioPlayer.stopAll();
            return;
         case 4:
            // Drops the splash sprites so the menu no longer holds them.
            logoImage = null;
            logoImageB = null;
            publisherLogo = null;
            titleLogo = null;
            Navigator.selectedIndex = -1;
            GameLogic.reset(0);
            Navigator.prepareMenu();
            // The main menu opens only before any match has started; otherwise the navigator keeps
            // its current screen.
            if (!Navigator.matchStarted) {
                Navigator.openMainMenu();
                return;
            }
            break;
         case 5:
            InputState.heldFrames = 0;
            stepCounter = -2;
            transitionType = 3;
            transitionFlag = 0;
            stepLimit = 16;
            // A pending result leads into state 7 instead of straight into play.
            if (Navigator.resultPending) {
                nextState = 7;
            } else {
                nextState = 6;
            }
            introDone = false;
            resetPending = false;
            audioPlayer.stopAll();
            return;
         case 6:
            Navigator.matchStarted = true;
            return;
         // When leaving play, active controllers are stopped and resumeScreen records where to
         // return; the screen shown then depends on GameLogic.mode, Navigator.gameType and the
         // game phase.
         case 7:
            if (prev == 6) {
                Navigator.resumeScreen = -1;

                for(int player = 0; player < 2; ++player) {
                    if (GameLogic.players[player].controller.isActive()) {
                        GameLogic.players[player].controller.stop();
                    }
                }
            }

            if (GameLogic.mode == 3 || GameLogic.mode == 2) {
                if (GameLogic.mode == 3) {
                    Navigator.showScreen(6);
                    return;
                }

                if (Navigator.saveSlot == -1) {
                    gotoMainMenu = true;
                    Navigator.returnToMainMenu();
                    return;
                }

                if (GameLogic.mode == 2) {
                    Navigator.showScreen(13);
                    return;
                }

                if (Navigator.competition == 0) {
                    Navigator.showScreen(6);
                    return;
                }

                Navigator.showScreen(11);
                return;
            }

            if (GameLogic.mode == 3 || GameLogic.mode == 5 || GameLogic.mode == 1 && Navigator.matchType == 2) {
                if (prev == 6) {
                     Navigator.resumeScreen = Navigator.currentScreen;
                }

                if (GameLogic.mode == 5) {
                    if (GameLogic.flag) {
                        break;
                    }

                    Navigator.showScreen(6);
                    return;
                }

                if (Navigator.competition == 0) {
                     Navigator.showScreen(6);
                     return;
                }

                if (Navigator.matchType == 2 && GameLogic.phase == 1 && GameLogic.subPhase == 4) {
                     Navigator.showScreen(6);
                     return;
                }

                Navigator.showScreen(11);
                return;
            }

            if (Navigator.gameType == 4) {
                if (prev == 6) {
                    if (Navigator.currentScreen != 4 && Navigator.currentScreen != 5) {
                        Navigator.resumeScreen = Navigator.currentScreen;
                    } else {
                        Navigator.resumeScreen = 36;
                    }
                }

                Navigator.showScreen(4);
                return;
            }

             if (prev == 6) {
                Navigator.resumeScreen = Navigator.currentScreen;
             }

             if (GameLogic.phase != 4 && GameLogic.phase != 15) {
                if (GameLogic.isOver()) {
                    Navigator.showScreen(4);
                    return;
                }

                if (MatchData.pendingResult != null) {
                    if (Navigator.competition == 0) {
                        Navigator.showScreen(6);
                        return;
                    }

                    Navigator.showScreen(11);
                    return;
                }

                int total = GameLogic.counts[GameLogic.countIndex] + GameLogic.countOffset;
                if (GameLogic.phase == 1 && total == 0) {
                    Navigator.showScreen(6);
                    break;
                }

                // Outside the listed phase and sub-phase cases, and with a non-zero competition,
                // screen 2 is shown; otherwise screen 4.
                if (GameLogic.phase != 3 && GameLogic.phase != 5 && GameLogic.phase != 6 && GameLogic.phase != 10 && GameLogic.phase != 11 && GameLogic.phase != 14 && GameLogic.phase != 17 && (GameLogic.phase != 1 || GameLogic.subPhase != 3 && GameLogic.subPhase != 4) && Navigator.competition != 0) {
                    Navigator.showScreen(2);
                    return;
                }

                Navigator.showScreen(4);
                break;
             }

             Navigator.showScreen(6);
             return;
         case 8: {
            // Needs menuScreen already set, as showMoreGames does, because open is called on it
            // directly.
            audioPlayer.stopAll();
            Navigator.openPanel(9, 9);
            GraphicsUtil.setMode(5);
            menuScreen.open("mnu");
            return;
         }
         case 10:
            Navigator.resumeScreen = 36;
            Navigator.showScreen(26);
            return;
         case 11:
            // resultType 3 opens panel 20 once after the switch; 1 opens it in its case and again
            // after; 2 first opens panel 27, then falls through to the same pair; other values
            // open nothing.
            switch(Navigator.resultType) {
               case 2:
                  Navigator.openPanel(27, 9);
               case 1:
                  Navigator.openPanel(20, 9);
                  break;
               case 3:
                  break;
               default:
                  return;
            }

            Navigator.openPanel(20, 9);
            break;
         default:
            break;
      }
   }

   /**
    * Per-frame step: polls input, maps it into mappedKeys, then advances the current state.
    */
   public final void update(long time) {
      --frameCountdown;
      // While the poller is active, the held mask comes from it and keyPressed mirrors that mask,
      // replacing what key events recorded.
      if (InputPoller.isEnabled()) {
         keyState = InputPoller.poll(keyState);
         if (pendingKeyCode != 0) {
            InputPoller.queueKey(pendingKeyCode);
            pendingKeyCode = 0;
         }

         if ((keyState & 4096) != 0) {
            // -4097 equals ~4096, so this removes that bit from the held mask after polling.
            keyState &= -4097;
         }

         keyPressed = keyState;
      }

      if (state != 6) {
         mappedKeys = mapInputFlags(keyPressed);
      } else if (Navigator.currentScreen != 31 && Navigator.currentScreen != 25 && Navigator.currentScreen != 30) {
         // During play, keys pressed and released within the same frame still count, together with
         // every held key; on screens 31, 25 and 30 only fresh presses count.
         mappedKeys = mapInputFlags(keyPressed & keyReleased | keyState);
         // For the first three updates with cheatMode set, flag 16 is stripped and raw bits 16 and
         // 4096 are released.
         if (GameLogic.cheatMode && GameLogic.cheatCount < 3) {
            if ((mappedKeys & 16) != 0) {
               mappedKeys &= ~16;
               keyState = keyState & ~16 & ~4096;
            }

            ++GameLogic.cheatCount;
         }
      } else {
         mappedKeys = mapInputFlags(keyPressed);
      }

      // Clearing here means each press or release is handled by exactly one update.
      keyPressed = 0;
      keyReleased = 0;
      switch(state) {
         case 0:
         case 3:
         case 5:
            ++stepCounter;
            transitionFlag = 0;
            if (stepCounter == 0) {
               switch(state) {
                  case 0:
                  case 3:
                  case 5:
                     menuScreen = null;
                     Navigator.release();
                     PlayScreen.release();
                     GameLogic.release();
                     break;
                  default:
                     break;
               }

               // transitionFlag was cleared above, so a non-zero value here came from the release
               // calls and sets the counter to -1, which repeats step 0 next update.
               if (transitionFlag != 0) {
                  stepCounter = -1;
               }
            }

            if (isStepFinished()) {
               frameIndex = -1;
               setState(nextState);
            } else if (stepCounter >= 0 && stepCounter < stepLimit) {
               switch(state) {
                  case 0:
                  case 3:
                     Navigator.loadStep(transitionType, stepCounter, frameIndex);
                     break;
                  case 5:
                     // Steps 0–5 load navigator parts, with screen 15 and introDone at step 5;
                     // 6–12 run PlayScreen steps 0–6 and 13–15 run GameLogic steps 0–2, with a
                     // yield after each step.
                     if (stepCounter < 6) {
                        Navigator.loadStep(transitionType, stepCounter, frameIndex);
                        if (stepCounter == 5) {
                           Navigator.showScreen(15);
                           introDone = true;
                        }
                     } else if (stepCounter < 13) {
                        PlayScreen.loadStep(stepCounter - 6);
                     } else if (stepCounter < 16) {
                        GameLogic.loadStep(stepCounter - 13);
                     }

                     Thread.yield();
                     break;
                  default:
                     break;
               }
            }

            // Same restart rule after a load step: the counter goes to -1, so the next update runs
            // step 0 again.
            if (transitionFlag != 0 && stepCounter > 0) {
               stepCounter = -1;
            }
            break;
         case 7:
         case 10:
            // Falls through into the menu input handling below.
            Navigator.pendingStep = 1;
         case 1:
         case 4:
            // Fires on the one update where the countdown started by resetForPlay reaches 0.
            if (state == 4 && frameCountdown == 0) {
               GameLogic.reset(0);
            }

            Navigator.handleInput(mappedKeys);
            clearInputFlags();
            break;
         case 2: {
            int next = -1;
            int elapsed = (int)TimeSource.now() - logoTimestamp;
            if (logoIndex < 0) {
               Navigator.release();
            }

            // Advances every 3000 ms: 0 shows /logo0.png, 1 shows /logo1.png plus its b image, 2
            // shows /logo2.png and loads the extra splash images, 3 keeps /logo2.png and draws the
            // extras, and 4 leaves for state 3.
            if (elapsed > 3000 || logoIndex < 0) {
               if (++logoIndex < 3) {
                  logoImage = null;
               }

               if (logoIndex >= 4) {
                  next = 3;
               } else {
                  if (logoIndex < 3) {
                     logoImage = ResourceLoader.loadImage(new StringBuffer().append("/logo").append(logoIndex).append(".png").toString());
                  }

                  if (logoIndex == 1) {
                     logoImageB = ResourceLoader.loadImage(new StringBuffer().append("/logo").append(logoIndex).append("b.png").toString());
                  } else if (logoIndex == 2) {
                     publisherLogo = ResourceLoader.loadImage("/ea_logo_splash.png");
                     titleLogo = ResourceLoader.loadImage("/fifa13_splash_logo.png");
                  }
               }

               logoTimestamp = (int)TimeSource.now();
            }

            if (next >= 0) {
               setState(3);
            }
            break;
         }
         case 6:
            if (Navigator.currentScreen == 31 || Navigator.currentScreen == 25 || Navigator.currentScreen == 10 || Navigator.currentScreen == -30 || Navigator.currentScreen == -29) {
               Navigator.handleInput(mappedKeys);
            }

            // Play continues only while neither player is ready or interrupted; any ready player
            // moves the engine to state 7.
            if (!GameLogic.players[0].ready && !GameLogic.players[1].ready) {
               if (!GameLogic.players[0].interrupted && !GameLogic.players[1].interrupted) {
                  GameLogic.update();
                  PlayScreen.update();
                  break;
               }

               // The interruption flags are cleared after handling, so match type 2 enters state
               // 10 once per interruption.
               if (MatchData.getType(GameLogic.matchId) == 2) {
                  setState(10);
               }

               GameLogic.players[0].interrupted = false;
               GameLogic.players[1].interrupted = false;
               break;
            }

            setState(7);
            break;
         case 8:
            // When the menu closes, graphics mode 2 is restored and the engine returns to state 4
            // on screen 2.
            if (menuScreen.isActive()) {
               menuScreen.update();
               break;
            }

            GraphicsUtil.setMode(2);
            setState(4);
            Navigator.showScreen(2);
            break;
         default:
            break;
      }

      // Counts updates in windows of at least one second; the counter restarts at zero when a
      // window ends.
      if (showFps) {
         long now;
         if ((now = System.currentTimeMillis()) - lastFpsTime >= 1000L) {
            fpsCounter = 0;
            lastFpsTime = System.currentTimeMillis();
         }

         ++fpsCounter;
      }

   }

   /**
    * Sets up the 320 by 240 menu that state 8 opens, filled with navigator entries and the bytes
    * of /moregames.
    */
   public static void showMoreGames() {
      menuScreen = new MenuScreen(320, 240);
      Object[] entries = Navigator.getMoreGamesEntries();
      menuScreen.setEntries(entries);
      String path = "/moregames";
      byte[] data = ResourceStream.readFile("/moregames");
      menuScreen.setData(data);
   }

   /**
    * During an active match, unless gameType is 4, both players are marked ready so the next
    * state-6 update enters state 7. resumeScreen uses 36 in place of screens 4 and 5 when gameType
    * is 4.
    */
   public final void prepareExit() {
      audioPlayer.stopAll();
      PlayScreen.pause();
      Navigator.resumeScreen = -1;
      if (state == 6 && GameLogic.phase != 7 && GameLogic.phase != 16 && GameLogic.phase != 19 && GameLogic.phase != 13 && (GameLogic.mode != 5 || !GameLogic.flag)) {
         if (Navigator.gameType != 4) {
            Navigator.selections[1] = 0;
            Player firstPlayer = GameLogic.players[0];
            GameLogic.players[1].ready = true;
            firstPlayer.ready = true;
         }

         if (Navigator.gameType == 4 && (Navigator.currentScreen == 4 || Navigator.currentScreen == 5)) {
            Navigator.resumeScreen = 36;
         } else {
            Navigator.resumeScreen = Navigator.currentScreen;
         }

      }
   }

   /**
    * Restarting frameCountdown makes state 4 reset game logic resetFrames updates later; in play,
    * GameLogic is also asked to reset.
    */
   public final void resetForPlay() {
      Navigator.pendingStep = 3;
      clearInputFlags();
      keyReleased = 0;
      frameCountdown = resetFrames;
      PlayScreen.inputLatched = false;
      PlayScreen.actionLatched = false;
      if (state == 6) {
         GameLogic.resetRequested = true;
      }

   }

   /**
    * True two updates after the last load step, which is step 18 when the limit is 16.
    */
   public static boolean isStepFinished() {
      return stepCounter >= stepLimit + 2;
   }

   /**
    * Maps raw key bits to logical flags, and two raw bits can give the same flag: raw 1 and 512
    * both give 4. In play, raw 256, 1024, 16384 and 65536 each set two flags; for example 256
    * gives 5, the same as raw 1 and 4 held together. Raw 1|16 gives 20.
    */
   private static int mapInputFlags(int keys) {
      int flags = 0;
      if ((keys & 1) != 0) {
         flags = 4;
      }

      if ((keys & 2) != 0) {
         flags |= 8;
      }

      if ((keys & 4) != 0) {
         flags |= 1;
      }

      if ((keys & 8) != 0) {
         flags |= 2;
      }

      if ((keys & 16) != 0) {
         flags |= 16;
      }

      if ((keys & 32) != 0) {
         flags |= 64;
      }

      if ((keys & 64) != 0) {
         flags |= 32;
      }

      if ((keys & 262144) != 0) {
         flags |= 128;
      }

      if ((keys & 131072) != 0) {
         flags |= 256;
      }

      if ((keys & 262144) != 0) {
         flags |= 32768;
      }

      if ((keys & 512) != 0) {
         flags |= 4;
      }

      if ((keys & 32768) != 0) {
         flags |= 8;
      }

      if ((keys & 2048) != 0) {
         flags |= 1;
      }

      if ((keys & 8192) != 0) {
         flags |= 2;
      }

      if ((keys & 4096) != 0) {
         flags |= 16;
      }

      if ((keys & 524288) != 0) {
         flags |= 512;
      }

      if ((keys & 8388608) != 0) {
         flags |= 1024;
      }

      if (state == 6) {
         if ((keys & 256) != 0) {
            flags |= 5;
         }

         if ((keys & 1024) != 0) {
            flags |= 6;
         }

         if ((keys & 16384) != 0) {
            flags |= 9;
         }

         if ((keys & 65536) != 0) {
            flags |= 10;
         }
      }

      return flags;
   }

   public static void clearInputFlags() {
      keyState = 0;
      mappedKeys = 0;
   }

   /**
    * Fills the 320 by 240 screen white and draws the current splash centred; index 1 also draws
    * the b image and clips the main image.
    */
   public static void drawLogo(RenderTarget target) {
      target.setColor(16777215);
      target.fillRect(0, 0, 320, 240);
      if (logoImage != null) {
         target.setClip(0, 0, 320, 240);
         int centerY = 120;
         if (logoIndex == 1) {
            // With a 100-pixel-high logo: shift 10, bottom 170, b image at y 160, main image
            // centred at y 130 and clipped to 79 rows starting at y 80.
            int shift = logoImage.getHeight() * 205 / 1000 / 2;
            int bottom = 120 + logoImage.getHeight() / 2;
            int secondY = bottom - shift;
            target.drawSprite(logoImageB, 160 + logoImage.getWidth() / 2, secondY, 36);
            centerY = shift + 120;
            target.setClip(0, centerY - logoImage.getHeight() / 2, 320, logoImage.getHeight() * 795 / 1000);
         }

         target.drawSprite(logoImage, 160, centerY, 3);
         if (logoIndex >= 3) {
            target.drawSprite(titleLogo, 160, 7, 17);
            target.drawSprite(publisherLogo, 256, 208, 3);
         }
      }
   }

   /**
    * Plays only when audio is enabled and the sound is marked loaded: option bit 2 loops without
    * end (count -1), otherwise once; bit 8 picks channel 1, otherwise 0. Options 10 loops on
    * channel 1.
    */
   public static void applyInput(int sound, int options) {
      if (audioPlayer.isEnabled() && soundLoaded[sound]) {
         if ((options & 2) == 2) {
            audioPlayer.setLoopCount(-1);
         } else {
            audioPlayer.setLoopCount(1);
         }

         if ((options & 8) == 8) {
            audioPlayer.setChannel(1);
         } else {
            audioPlayer.setChannel(0);
         }

         audioPlayer.play(sound);
      }
   }

   public static void resetAudio() {
      audioPlayer.stopAll();
   }

   public static void setSoundOn(boolean enabled) {
      audioPlayer.setEnabled(enabled);
   }

   public static boolean isSoundReady() {
      return audioPlayer.isEnabled();
   }

   public static boolean isSoundLoaded(int sound) {
      return soundLoaded[sound];
   }

   public static void setVibration(boolean enabled) {
      vibrationEnabled = enabled;
   }

   /**
    * Forwards only when the last setVibration call enabled it.
    */
   public static void vibrate(int duration) {
      if (vibrationEnabled) {
         audioPlayer.vibrate(duration);
      }

   }
}
