/*
 * Draws the screen-wide transition overlays of a 640 by 360 view and animates the frames of up to
 * six windows, all from static state. Callers start an effect with addEffect, setMode, startFade,
 * startWipe with setWipeDirection, startShake or queueRect. These calls store parameters and
 * switch on a layer timer by index, and render and drawEffects then advance and draw one step per
 * call. render reads its on/off switches from activeLayers rather than layerTimers. Finished
 * shutter, fade and wipe effects clear their own layer timer, and closing windows free their slot
 * when done.
 */
package app.effect;

import game.Debug;
import game.GameUtil;
import game.GameWorld;
import app.display.Graphics;

public final class ScreenTransition {
  /**
   * Direction values: startFade treats TYPE_LEFT as a fade toward opaque and anything else as a
   * fade toward clear, and the wipe treats 0 as shrinking stripes and anything else as growing
   * ones.
   */
  public static final byte TYPE_RIGHT   = 0;
  public static final byte TYPE_LEFT    = 1;

  /**
   * Shutter modes for setMode and render; mode 6, the fully closed screen, has no constant.
   */
  public static final int MODE_ROUNDS = 0;
  public static final int MODE_RIGHT  = 1;
  public static final int MODE_LEFT   = 2;
  public static final int MODE_VERT   = 4;
  public static final int MODE_VERTIN = 5;
  public static final int MODE_BOX    = 3;

  /**
   * Window animation types kept in slot field 0, where 0 marks a free slot. FX_SHRINK, FX_FLASH
   * and FX_ONWEST open into FX_BOX. FX_STRIPE, FX_ONEAST and FX_ONNORTH close and then free the
   * slot. FX_BLINK cycles its insets without drawing.
   */
  public static final int FX_BOX    = 1;
  public static final int FX_SHRINK = 2;
  public static final int FX_STRIPE = 3;
  public static final int FX_BLINK  = 4;
  public static final int FX_FLASH  = 5;
  public static final int FX_ONWEST = 6;
  public static final int FX_ONEAST = 7;
  public static final int FX_ONNORTH = 8;

  // Each slot: type, x, y, width, height, param, insetX, insetY, blink phase, previous type
  public static int[][] effectSlots = new int[6][10];
  /**
   * Inset steps each opening or closing window takes per drawEffects call; drawing an FX_BLINK
   * slot sets it to 3 and nothing here sets it back, so every window animates faster from then on.
   */
  public static int repeatCount = 2;
  private static int flashCount;
  public static boolean flashDone = false;
  /**
   * Queue of up to 20 records of five ints: type, x, y, end x, end y.
   */
  public static int[] pendingRects = new int[100];
  public static int rectCount;
  public static int barValue;
  public static int barWidth;
  public static int barHeight;
  public static boolean showHud;
  private static int wipeX;
  private static int wipeY;
  private static int wipeWidth;
  private static int wipeHeight;
  private static int wipeStep;
  private static int wipeStripeCount;
  private static boolean wipeVertical;
  /**
   * Calls elapsed in the current wipe; render ends the wipe once it reaches twice the wipe width.
   */
  private static int wipeTick = -1;
  private static byte wipeDirection;
  private static int fadeAlpha;
  public static byte fadeDirection;
  public static int fadeProgress;
  public static int fadeStep;
  /**
   * Current shutter mode, one of the MODE_ values or 6.
   */
  public static int mode;
  /**
   * Shutter position from 0 to 18; render turns it into bar heights, where 18 means the bars meet.
   */
  public static int shutterStep;
  /**
   * Heights in pixels of the top and bottom shutter bars at step 0.
   */
  static int shutterTop;
  static int shutterBottom;
  private static int shakeTicks;
  private static int shakeAmount;
  public static int viewX;
  public static int viewY;
  public static int viewWidth = 640;
  public static int viewHeight = 360;
  public static int blinkTimer;
  public static int colorMain = 1064807167;
  public static int colorAlt = 1064763647;
  public static int colorEdge = -1081657055;
  public static int idleIndex = -1;
  public static int overlayColor = -16777216;
  public static int loopCount = 2;
  public static int stepCount = 2;
  public static int markerIndex = -1;
  public static int cursorIndex = -1;
  public static int focusIndex = -1;
  public static int targetIndex = -1;
  public static int sourceIndex = -1;
  private static int fadeColor;
  public static boolean paused;
  private static int[] clipXs = new int[]{0, 640, 640, 0};
  private static int[] clipYs = new int[]{0, 0, 360, 360};
  /**
   * Per-layer timers indexed by layer number. setLayerTimer takes the value first and the index
   * second, so setLayerTimer(1, 8) switches on layer 8, the shutter.
   */
  private static int[] layerTimers = new int[19];
  // Layer states read by render
  public static int[] activeLayers;
  public static int effectCount;
  // Slots of the dialog window and the choice window, -1 while none is open
  public static int mainWindow = -1;
  public static int choiceWindow = -1;
  // Window param: the fill colour, the dark brown GameWorld's dialog drawing passes as its border
  // colour, under the white dialog text
  public static int defaultStyle = 0x552D10;



  // Returns the index of the slot used, or -1 if all slots are busy
  public static int addEffect(
    int x, int y, int width, int height, int type, int param, int param2) {
    int index;
    int i;


    index = -1;
    // Takes the first free slot in index order, so slot order is not creation order once earlier
    // slots free up.
    for (i = 0; i < 6; i++) {
      if (effectSlots[i][0] == 0) {
        effectSlots[i][0]  = type;
        effectSlots[i][1]  = x;
        effectSlots[i][2]  = y;
        effectSlots[i][3] = width;
        effectSlots[i][4]  = height;
        effectSlots[i][5] = param;
        // The opening type, so restoreEffect can close a window created open as FX_BOX
        effectSlots[i][9] = type;
        // A closing effect leaves its insets grown in the slot it frees
        effectSlots[i][6] = 0;
        effectSlots[i][7] = 0;



        // Starting insets are counted in steps: 6 px for FX_SHRINK, 4 px for FX_FLASH and
        // FX_ONWEST, 1 px for FX_BLINK. A 200 by 120 FX_SHRINK window starts at 100/6-1 = 15 and
        // 60/6-1 = 9 steps, which would frame a 20 by 12 area around the centre.
        if (effectSlots[i][0] == FX_BLINK)  {
          effectSlots[i][6] = width / 4 - 1;
          effectSlots[i][7]  = height / 4 - 1;

        } else if (effectSlots[i][0] == FX_SHRINK)  {
          effectSlots[i][6] = (width / 2) / 6 - 1;
          effectSlots[i][7] = (height / 2) / 6 - 1;

        } else if (effectSlots[i][0] == FX_ONWEST)  {
          effectSlots[i][7]  = (height / 2) / 4 - 1;
        } else if (effectSlots[i][0] == FX_FLASH)  {
          effectSlots[i][6] = (width / 2) / 4 - 1;
        }

        // Blink phase 3 is non-zero, so a new FX_BLINK slot starts by shrinking its insets toward
        // 0.
        effectSlots[i][8] = 3;




        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Adds shakeAmount to both camera coordinates on even ticks and subtracts it on odd ones, one
   * tick per call. A run of 4 ticks (+,-,+,-) leaves the camera where it began; a run of 3 leaves
   * it offset by -shakeAmount.
   */
  public static void updateShake() {
    if (shakeTicks > 0) {
      if ((shakeTicks & 1) == 0) {
        Camera.cameraX += shakeAmount;
        Camera.cameraY += shakeAmount;
      } else {
        Camera.cameraX -= shakeAmount;
        Camera.cameraY -= shakeAmount;
      }
      shakeTicks--;
    }
  }
  /** True while the shutter has closed over the whole view (mode 6), so the map is not drawn. */
  public static boolean isFullScreen() {
    return mode == 6;
  }

  /** Per-level reset of the windows, layer timers, view, slow motion, shake and shutter mode. */
  public static void reset() {
    // Fade, wipe and queued rectangle state is not touched here, though clearLayerTimers zeroes
    // the timers of their layers.
    resetEffects();
    clearLayerTimers();
    resetView(0, 0, 640, 360);
    setPaused(false);
    shakeTicks = 0;
    // Assigned directly rather than through setMode, so shutterTop, shutterBottom and shutterStep
    // keep their last values and no layer timer is switched on.
    mode = MODE_ROUNDS;
    mainWindow = -1;
    choiceWindow = -1;
  }

  /**
   * Also switches on the wipe layer (2); startWipe does not touch that layer.
   */
  public static void setWipeDirection(byte direction) {
    wipeDirection = direction;
    setLayerTimer(1, 2);
  }

  /**
   * fadeStep is the alpha change per render call: duration 700 gives 255*70/700 = 25, so the fade
   * ends in 11 calls. A duration of 0 throws ArithmeticException.
   */
  public static void startFade(byte direction, int color, int duration) {
    if (direction == TYPE_LEFT)  {
      fadeAlpha = 0;
    } else {
      fadeAlpha = 255;
    }


    fadeDirection = direction;
    fadeColor     = color;
    fadeProgress   = 0;
    fadeStep      = 255 * 70 / duration;


    setLayerTimer(1, 10);
  }

  public static void setMode(int newMode) {
    // MODE_RIGHT opens: step 18 counts down using the bar heights left by the previous mode, then
    // the shutter hands over to MODE_BOX.
    if (newMode == MODE_RIGHT)  {
      mode         = MODE_RIGHT;
      shutterStep = 18;
      setLayerTimer(1, 8);
    } else if (newMode == MODE_LEFT)  {
      mode         = MODE_LEFT;
      shutterStep = 0;
      setLayerTimer(1, 8);
    } else if (newMode == MODE_VERT)  {
      shutterTop    = 0;
      shutterBottom = 0;
      mode = MODE_VERT;
      shutterStep = 0;
      setLayerTimer(1, 8);
    } else if (newMode == MODE_VERTIN)  {
      shutterTop    = 72;
      shutterBottom = 36;
      mode = MODE_VERTIN;
      shutterStep = 18;
      setLayerTimer(1, 8);
    } else if (newMode == MODE_ROUNDS)  {
      shutterStep = 0;
      shutterTop    = 72;
      shutterBottom = 36;
      mode         = MODE_ROUNDS;
      setLayerTimer(1, 8);
    } else if (newMode == MODE_BOX)  {
      // MODE_BOX zeroes the bars and switches the shutter layer off.
      mode = MODE_BOX;
      shutterTop    = 0;
      shutterBottom = 0;
      shutterStep = 0;
      setLayerTimer(0, 8);
    } else if (newMode == 6)  {
      // Mode 6 leaves the layer timers as they are; isFullScreen reports it.
      GameUtil.drawScreen(GameWorld.graphics, 0, 0, 360);
      mode = 6;
    }
  }

  /**
   * A zero amount or duration keeps the previous value, so startShake(0, d) restarts with the last
   * amount. Duration 700 gives 10 ticks, and anything below 70 gives 0, which stops the shake.
   */
  public static void startShake(int shakeAmt, int duration) {
    if (shakeAmt != 0) {
      shakeAmount = shakeAmt;
    }
    if (duration != 0) {
      shakeTicks = duration / 70;
    }
  }

  /**
   * Ignores its arguments and always restores the full 640 by 360 view and its corner clip arrays.
   */
  public static void resetView(int x, int y, int width, int height) {



    viewX      = 0;
    viewY      = 0;
    viewWidth  = 640;
    viewHeight = 360;
    clipXs      = new int[]{0, 640, 640, 0};
    clipYs      = new int[]{0, 0, 360, 360};
  }

  public static void queueRect(int type, int x, int y, int width, int height) {
    // Records past the twentieth are dropped without notice, since the buffer holds 20 records of
    // five ints.
    if (rectCount < 20) {
      pendingRects[rectCount * 5] = type;
      pendingRects[rectCount * 5 + 1] = x;
      pendingRects[rectCount * 5 + 2] = y;
      pendingRects[rectCount * 5 + 3] = width;
      pendingRects[rectCount * 5 + 4] = height;
      rectCount++;
    }
  }

  /**
   * Only height and vertical come from the arguments; the wipe always starts at 0,0, spans 640 px
   * and uses 16 px stripes. Vertical gives 640/16+1 = 41 stripes; horizontal over a 360 px height
   * gives 360/16+1 = 23.
   */
  public static void startWipe(int x, int y, int width, int height, int step, boolean vertical) {
    wipeX = 0;
    wipeY = 0;

    wipeWidth  = 640;
    wipeHeight  = height;
    wipeStep   = 8 * 2;


    if (vertical)  {
      wipeStripeCount = wipeWidth / wipeStep + 1;
    } else {
      wipeStripeCount = wipeHeight / wipeStep + 1;
    }

    wipeVertical = vertical;
    wipeTick = 0;
  }

  /**
   * Empties the queue newest first, drawing each record as a line from x,y to its width and height
   * fields, all shifted by the camera. Those two fields therefore act as an end point, and the
   * type field is not read.
   */
  public static void drawPendingRects(Graphics g) {
    int x, y, width, height;

    while (rectCount > 0) {
      rectCount--;
      g.setClip(0, 0, 640, 360);

      x = pendingRects[rectCount * 5 + 1] - Camera.cameraX;
      y = pendingRects[rectCount * 5 + 2] - Camera.cameraY;
      width = pendingRects[rectCount * 5 + 3] - Camera.cameraX;
      height = pendingRects[rectCount * 5 + 4] - Camera.cameraY;


      g.drawLine(x, y, width, height);
    }
  }

  private static void drawFrameBorder(Graphics g, int x, int y, int width, int height, int param, int type) {


    // The frame reaches 5 px beyond the given rectangle on each side, filled in the window's param
    // colour. FX_BLINK draws nothing here.
    if (type != FX_BLINK)  {
      g.setColor(param);
      g.fillRect(x - 5, y - 5, width + 10, height + 10);
      // A black outline on the same rectangle completes the frame.
      g.setColor(0x00000000);
      g.drawRect(x - 5, y - 5, width + 10, height + 10);
    }


  }

  public static void setPaused(boolean isPaused) {
    if (paused != isPaused) {
      paused = isPaused;
    }
  }

  /**
   * Clears the HUD layer's timer (14); duration is not read.
   */
  public static void resetHudTimer(int duration) {
    layerTimers[14] = 0;
  }

  public static void setLayerTimer(int duration, int layerIndex) {
    // Indexes outside 0 to 18 are ignored.
    if (layerIndex >= 0 && layerIndex < layerTimers.length) {
      layerTimers[layerIndex] = duration;
    }
  }
  public static void render(Graphics g)   {
    int i, x, y, width, height, step, color;

    // activeLayers must be assigned before render is called. Wipe layer: wipeTick advances once
    // per call, and the wipe ends when it reaches 1280, twice the 640 px width. Ending clears the
    // layer and sets the direction to -1.
    if (activeLayers[2] > 0) {




      wipeTick++;

      if (wipeTick < -wipeWidth || wipeTick >= wipeWidth * 2) {
        setLayerTimer(0, 2);
        wipeTick = 0;
        wipeDirection         = (byte)-1;
      } else {
        g.setClip(wipeX, wipeY, wipeWidth, wipeHeight);
        g.setColor(0x00000000);

        // With direction 0 each stripe starts 16 px thick and thins by one per call; otherwise it
        // starts at 0 and thickens. Stripe i is drawn i pixels thinner than stripe 0, so at step 5
        // stripe 3 is 2 px thick.
        if (wipeDirection == 0)  {
          step = wipeStep - wipeTick;
        } else {
          step = wipeTick;
        }

        if (wipeVertical)  {
          for (i = 0; i < wipeStripeCount; i++) {
            g.fillRect(wipeStep * i, 0, step - i, wipeHeight);
          }
        } else {
          for (i = 0; i < wipeStripeCount; i++) {
            g.fillRect(0, wipeStep * i, wipeWidth, step - i);
          }
        }
      }
    }

    // Shutter layer: shutterStep moves one unit per call in the mode's direction, and the mode
    // switches at the end of the run.
    if (activeLayers[8] > 0) {




      if (mode == MODE_RIGHT)  {
        shutterStep--;
        if (shutterStep < 0) {
          shutterStep = 0;
          setMode(MODE_BOX);
        }
      } else if (mode == MODE_LEFT)  {
        shutterStep++;
        if (shutterStep > 18) {
          shutterStep = 18;
          setMode(6);
        }
      } else if (mode == MODE_VERT)  {
        shutterStep++;
        if (shutterStep > 18) {
          shutterStep = 18;
          setMode(MODE_ROUNDS);
        }
      } else if (mode == MODE_VERTIN)  {
        shutterStep--;
        if (shutterStep < 0) {
          shutterStep = 0;
          setMode(MODE_BOX);
        }
      } else if (mode == MODE_ROUNDS)  {
        shutterStep = 0;
      }

      // Heights are read after any switch above, so the call that turns MODE_LEFT into mode 6
      // draws zero-height bars. Here i is the top bar and color the bottom bar: with shutterTop
      // 72, step 9 gives 72 + 109*9/18 = 126 and step 18 gives 181. The bottom bar also reaches
      // 181, so the bars overlap.
      if ((mode == MODE_LEFT) || (mode == MODE_RIGHT) || (mode == MODE_ROUNDS)) {
        if (shutterStep > 18) {
          step = 18;
        } else {
          step = shutterStep;
        }
        i = shutterTop + ((180 - shutterTop + 1) * step / 18);
        color = shutterBottom + ((180 - shutterBottom + 1) * step / 18);
      } else if ((mode == MODE_VERT) || (mode == MODE_VERTIN)) {
        // Vertical modes scale 72 and 36 by step/18, e.g. step 9 gives an 18 px bottom bar under a
        // 36 px top bar.
        step = shutterStep;
        i = 72 * step / 18;
        color = 36 * step / 18;
      } else {
        step = 0;
        color = 0;
        i = 0;
      }


      g.setClip(0, 0, 640, 360);




      GameUtil.drawBar(g, 0, 0, 640, i, overlayColor);
      GameUtil.drawBar(g, 0, 360 - color, 640, color, overlayColor);

      // Edge lines while the shutter is still moving
      if (step != 18) {
        // A dark line on each bar edge, with a lighter line one pixel further into the view.
        g.setColor(0x00414141);
        g.drawLine(0, i, 640, i);
        g.drawLine(0, 360 - color - 1, 640, 360 - color - 1);

        g.setColor(0x006A6A6A);
        g.drawLine(0, i + 1, 640, i + 1);
        g.drawLine(0, 360 - color - 2, 640, 360 - color - 2);
      }
    }

    // Fade layer: TYPE_LEFT raises alpha and holds it at 255 with the layer still on. The other
    // direction lowers alpha to 0, then restores the view and switches the layer off.
    if (activeLayers[10] > 0) {
      x      = viewX;
      y      = viewY;
      width  = viewWidth;
      height = viewHeight;





      if (fadeDirection == TYPE_LEFT)  {
        fadeAlpha += fadeStep;
        if (fadeAlpha >= 255) {
          fadeAlpha = 255;
        }
      } else {
        fadeAlpha -= fadeStep;
        if (fadeAlpha <= 0) {
          fadeAlpha = 0;
          resetView(0, 0, 640, 360);
          setLayerTimer(0, 10);
        }
      }

      // fadeAlpha fills the top byte; fadeColor supplies the rest, and any top bits of its own are
      // ORed in.
      color  = (fadeAlpha << 24) | fadeColor;

      g.setClip(x, y, width, height);
      g.fillAlphaRect(x, y, width, height, color);
    }

    // HUD bar near the bottom left: an outline from x 44, y 304 whose width follows barValue,
    // filled in red from x 45 for barWidth pixels.
    if ((activeLayers[14] > 0) && showHud) {
      g.setColor(0x00FFFFFF);
      g.drawRoundRect(45 - 1, 360 - 56, barValue + 1, barHeight, 2, 2);
      g.setColor(0x00FF0000);
      g.fillRect(45, 360 - 56 + 1, barWidth, barHeight - 1);
    }
  }

  /**
   * Returns the timer array itself, so writes through it change the timers.
   */
  public static final int[] getLayerTimers() {
    return layerTimers;
  }

  public static void clearLayerTimers() {
    for (int i = 0; i < layerTimers.length; i++) {
      layerTimers[i] = 0;
    }
  }

  /**
   * A negative index, such as an unset mainWindow, is ignored; an index above 5 throws.
   */
  public static void clearEffect(int index)  {
    if (effectSlots != null) {
      if (index < 0) {
        return;
      }
      effectSlots[index][0]  = 0;
      effectSlots[index][6] = 0;
    }
  }

  /**
   * Advances and draws every occupied slot once per call in slot order, so a later slot's frame is
   * painted over an earlier one.
   */
  public static void drawEffects(Graphics g) {
    int insetX, insetY, limitX, limitY;
    int i, j;

    g.setClip(0, 0, 640, 360);

    if (effectSlots != null)  {
      for (i = 0; i < 6; i++) {
        if (i < 0)  {
          Debug.assertTrue(false, "windowID 不正确");
        } else {
          switch (effectSlots[i][0]) {
            case FX_BOX:
              drawFrameBorder(g, effectSlots[i][1], effectSlots[i][2], effectSlots[i][3],
                              effectSlots[i][4], effectSlots[i][5], 0);
              // flashCount is shared by all slots and is reset whenever an opening slot is drawn.
              // flashDone therefore turns true on the fourth FX_BOX draw after the last opening
              // step; a window still closing behind the new ones does not hold it back.
              flashCount++;
              if (flashCount > 3)  {
                flashDone = true;
              }
              break;
            // Opening types take repeatCount steps per call, decreasing the insets, and draw once
            // before the last step. A window at 15 with repeatCount 2 draws at 14 (84 px) and is
            // left at 13.
            case FX_SHRINK:
            case FX_ONWEST:
            case FX_FLASH:
              flashCount = 0;
              flashDone   = false;



              for (j = 0; j < repeatCount; j++) {
                if (effectSlots[i][0] == FX_SHRINK) {
                  insetX = effectSlots[i][6] * 6;
                  insetY = effectSlots[i][7] * 6;
                } else {
                  insetX = effectSlots[i][6] * 4;
                  insetY = effectSlots[i][7] * 4;
                }

                if (j == (repeatCount - 1)) {
                  drawFrameBorder(g, effectSlots[i][1] + insetX, effectSlots[i][2] + insetY,
                                  effectSlots[i][3] - insetX * 2,
                                  effectSlots[i][4] - insetY * 2,
                                  effectSlots[i][5], 0);
                }
                // FX_FLASH narrows only its horizontal inset and FX_ONWEST only its vertical one;
                // the other inset is 0 from addEffect.
                if (effectSlots[i][0] == FX_SHRINK) {
                  if (effectSlots[i][6] > 0) {
                    effectSlots[i][6]--;
                  }
                  if (effectSlots[i][7] > 0) {
                    effectSlots[i][7]--;
                  }

                } else if (effectSlots[i][0] == FX_FLASH)  {
                  if (effectSlots[i][6] > 0) {
                    effectSlots[i][6]--;
                  }
                } else if (effectSlots[i][0] == FX_ONWEST)  {
                  if (effectSlots[i][7] > 0) {
                    effectSlots[i][7]--;
                  }
                }

                // Fully opened: remember the opening type and show the plain box
                if ((effectSlots[i][6] == 0) && (effectSlots[i][7] == 0)) {
                  effectSlots[i][9] = effectSlots[i][0];
                  effectSlots[i][0]  = FX_BOX;
                }
              }
              break;
            // Closing types grow the insets from 0 by repeatCount steps per call. A 200 by 120
            // window stops at 100/4-1 = 24 and 60/4-1 = 14, an 8 by 8 frame.
            case FX_STRIPE:
            case FX_ONEAST:
            case FX_ONNORTH:



              for (j = 0; j < repeatCount; j++) {
                if (effectSlots[i][0] == FX_SHRINK) {
                  insetX = effectSlots[i][6] * 6;
                  insetY = effectSlots[i][7] * 6;
                  limitX = (effectSlots[i][3] / 2) / 6 - 1;
                  limitY = (effectSlots[i][4] / 2) / 6 - 1;
                } else {
                  insetX = effectSlots[i][6] * 4;
                  insetY = effectSlots[i][7] * 4;
                  limitX = (effectSlots[i][3] / 2) / 4 - 1;
                  limitY = (effectSlots[i][4] / 2) / 4 - 1;
                }

                if (j == (repeatCount - 1)) {
                  drawFrameBorder(g, effectSlots[i][1] + insetX, effectSlots[i][2] + insetY,
                                  effectSlots[i][3] - insetX * 2,
                                  effectSlots[i][4] - insetY * 2,
                                  effectSlots[i][5], 0);
                }
                if (effectSlots[i][0] == FX_STRIPE) {
                  if (effectSlots[i][6] < limitX) {
                    effectSlots[i][6]++;
                  }
                  if (effectSlots[i][7] < limitY) {
                    effectSlots[i][7]++;
                  }
                } else if (effectSlots[i][0] == FX_ONEAST)  {
                  if (effectSlots[i][6] < limitX) {
                    effectSlots[i][6]++;
                  }

                } else if (effectSlots[i][0] == FX_ONNORTH)  {
                  if (effectSlots[i][7] < limitY) {
                    effectSlots[i][7]++;
                  }
                }

                // Fully closed: free the slot
                if (effectSlots[i][0] == FX_STRIPE) {
                  if (effectSlots[i][6] == limitX && effectSlots[i][7]  == limitY) {
                    effectSlots[i][0]  = 0;
                  }
                } else if (effectSlots[i][0] == FX_ONEAST)  {
                  // FX_ONEAST waits only on the horizontal inset, FX_ONNORTH only on the vertical
                  // one.
                  if (effectSlots[i][6] == limitX) {
                    effectSlots[i][0]  = 0;
                  }
                } else if (effectSlots[i][0] == FX_ONNORTH)  {
                  if (effectSlots[i][7] == limitY) {
                    effectSlots[i][0] = 0;
                  }
                }
              }
              break;
            // FX_BLINK moves raw pixel insets between 0 and a quarter of the size minus one. Phase
            // 0 grows them until both reach the top and sets phase 1; any other phase shrinks them
            // to 0 and sets phase 0. Each phase change is applied only on the next call.
            // drawFrameBorder is handed FX_BLINK, so nothing is painted.
            case FX_BLINK:
              flashCount = 0;
              repeatCount = 3;
              if (effectSlots[i][8] == 0) {
                for (j = 0; j < repeatCount; j++) {
                  insetX = effectSlots[i][6];
                  insetY = effectSlots[i][7];

                  if (j == (repeatCount - 1)) {
                    drawFrameBorder(g, effectSlots[i][1] + insetX, effectSlots[i][2] + insetY,
                                    effectSlots[i][3] - insetX * 2,
                                    effectSlots[i][4] - insetY * 2,
                                    effectSlots[i][5], effectSlots[i][0]);
                  }

                  if (effectSlots[i][6] < (effectSlots[i][3] / 4 - 1)) {
                    effectSlots[i][6]++;
                  }
                  if (effectSlots[i][7] < (effectSlots[i][4] / 4 - 1)) {
                    effectSlots[i][7]++;
                  }

                  if (effectSlots[i][6] == (effectSlots[i][3] / 4 - 1) && effectSlots[i][7] == (effectSlots[i][4] / 4 - 1)) {
                    effectSlots[i][8] = 1;
                  }
                }
              } else {
                for (j = 0; j < repeatCount; j++) {
                  insetX = effectSlots[i][6];
                  insetY = effectSlots[i][7];

                  if (j == (repeatCount - 1)) {
                    drawFrameBorder(g, effectSlots[i][1] + insetX, effectSlots[i][2] + insetY,
                                    effectSlots[i][3] - insetX * 2,
                                    effectSlots[i][4] - insetY * 2,
                                    effectSlots[i][5], effectSlots[i][0]);
                  }

                  if (effectSlots[i][6] > 0) {
                    effectSlots[i][6]--;
                  }
                  if (effectSlots[i][7] > 0) {
                    effectSlots[i][7]--;
                  }

                  if ((effectSlots[i][6] == 0) && (effectSlots[i][7] == 0)) {
                    effectSlots[i][8] = 0;
                  }
                }
              }
              break;
            default:
              break;
          }
        }
      }
    }


  }

  /**
   * Frees slots by type only; insets stay behind but addEffect clears them on reuse. flashCount
   * and repeatCount keep their values.
   */
  public static void resetEffects() {
    int i;
    if (effectSlots != null) {
      for (i = 0; i < 6; i++) {
        effectSlots[i][0]  = 0;
      }
      flashDone = false;
    }
  }

  // Starts the closing animation matching the effect's opening type
  public static void restoreEffect(int index) {
    // Index must be 0 to 5, since unlike clearEffect it is not checked. A slot whose recorded
    // opening type is none of these three, such as FX_BLINK, keeps its current type.
    if (effectSlots != null) {
      if (effectSlots[index][9] == FX_BOX || effectSlots[index][9] == FX_SHRINK)  {
        effectSlots[index][0]  = FX_STRIPE;
      } else if (effectSlots[index][9] == FX_FLASH)  {
        effectSlots[index][0]  = FX_ONEAST;
      } else if (effectSlots[index][9] == FX_ONWEST)  {
        effectSlots[index][0]  = FX_ONNORTH;
      }
    }
  }

  /**
   * Counts blinkTimer down to 0 and reports whether it is odd. Starting from 5, the calls return
   * false, true, false, true, false, and then false from then on.
   */
  public static boolean tickBlink() {
    boolean state;

    state = true;
    if (blinkTimer > 0) {
      blinkTimer--;
    }
    if (blinkTimer % 2 == 1)  {
      state = true;
    } else {
      state = false;
    }

    return state;
  }
}
