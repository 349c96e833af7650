/*
 * Draws up to five particle fountains of fifteen particles each, with every fountain started at a
 * random spot in one of four screen regions. render lazily builds the pool, restarts one finished
 * stream at most every fifth call, and advances each stream twice per call through step. step
 * lengthens a trail of random-walk colours, and the drawing pass plots every particle along a
 * parabolic path over a sliding window of that trail. All randomness comes from one shared Random.
 */
package app.effect;

import app.display.Graphics;

import java.lang.reflect.Array;
import java.util.Random;

public final class FlameStream {
   /**
    * Fixed pool built by render on first use; streams are reused rather than replaced.
    */
   static FlameStream[] instances;
   static int spawnCounter;
   static int[] palette = new int[]{6031882, 11555, 6199, 986949, 4328514};
   static Random random;
   int scale;
   int count;
   int length;
   byte[][] colors;
   boolean compact;
   int frame;
   private int originX;
   private int originY;
   private int[] driftX;
   private int[] driftY;
   private int red;
   private int green;
   private int blue;
   private int progress;
   boolean finished;
   int fadeLength;
   int kind;

   public FlameStream(int kind) {
      this.finished = true;
      this.fadeLength = 6;
      this.kind = kind;
   }

   /**
    * Masks to 0..4095 before the modulo, so results lie in [0, min(bound,4096)), and a bound of 0
    * returns 0 instead of throwing.
    */
   private static int randomBelow(int bound) {
      return bound == 0?0:(random.nextInt() & 4095) % bound;
   }

   private void step() {
      // Runs (progress>>4)+1 increments per call: one while progress is 0..15, two while it is
      // 16..31, and so on.
      if(this.finished) return;

      // the trail grows faster the longer it already is
      for(int index = 0; index <= this.progress >> 4; ++index) {
         ++this.progress;
         if(this.progress >= this.length) break;

         // randomBelow(64)-32 gives a change of -32..31; a channel that would leave 0..255 keeps
         // its old value for this entry.
         int value = randomBelow(64) - 32 + this.red;
         if(value >= 0 && value < 256) {
            this.red = value;
         }

         value = randomBelow(64) - 32 + this.green;
         if(value >= 0 && value < 256) {
            this.green = value;
         }

         value = randomBelow(64) - 32 + this.blue;
         if(value >= 0 && value < 256) {
            this.blue = value;
         }

         // Only entries below length are written, because the break above stops progress from
         // indexing past the array.
         this.colors[this.progress][0] = (byte)this.red;
         this.colors[this.progress][1] = (byte)this.green;
         this.colors[this.progress][2] = (byte)this.blue;
      }

      // Finishing waits until progress runs fadeLength beyond the trail, so the drawing window can
      // drain off its end.
      if(this.progress >= this.length + this.fadeLength) {
         this.finished = true;
      }

   }

   public static void render(Graphics graphics) {
      if(instances == null) {
         instances = new FlameStream[5];

         for(int index = 0; index < 5; ++index) {
            // kind is index%4, so the fifth stream shares region 0 with the first.
            instances[index] = new FlameStream(index % 4);
         }
      }

      // Scale falls in 151..600 and length in 33..64 for whichever stream restarts this call.
      int newScale = (randomBelow(1800) >> 2) + 150 + 1;
      int newLength = (randomBelow(64) >> 1) + 32 + 1;
      ++spawnCounter;

      FlameStream stream;
      for(int index = 0; index < 5; ++index) {
         stream = instances[index];
         if(stream.finished && spawnCounter > 4) {
            stream.start(newScale, newLength, randomBelow(3) == 0);
            // Resetting the counter allows at most one restart per call and makes the next one
            // wait until the counter exceeds 4 again.
            spawnCounter = 0;
         }

         stream.step();
      }

      for(int index = 0; index < 5; ++index) {
         stream = instances[index];
         if(stream.length != 0) {
            // The drawn window covers the last fadeLength trail entries up to progress, capped at
            // length-1.
            int position = stream.progress - stream.fadeLength;
            int last = stream.progress;
            if(position < 0) {
               position = 0;
            }

            if(last >= stream.length) {
               last = stream.length - 1;
            }

            // This is the second step of the same call, so the window taken above lags progress
            // slightly.
            stream.step();
            if(!stream.finished) {
               while(position <= last) {
                  // downward fall grows with the square of the position along the trail
                  int fall = position * 600 * position >> 12;

                  for(int particle = 0; particle < stream.count; ++particle) {
                     // Drift is in 1/64 units per position, so at position 64 a particle has moved
                     // by its full drift.
                     int x = stream.originX + (stream.driftX[particle] * position >> 6);
                     int y = stream.originY - ((stream.driftY[particle] * position >> 6) - fall);
                     // The last position in the window is not drawn.
                     if(position != last) {
                        int baseColor = ((stream.colors[position][0] & 255) << 16) + ((stream.colors[position][1] & 255) << 8) + (stream.colors[position][2] & 255);
                        int color;
                        // over the second half of the trail blend towards the palette color
                        if(position > stream.length >> 1) {
                           color = palette[0];
                           int span = stream.length;
                           int amount;
                           if(position < 0) {
                              amount = 0;
                           } else {
                              amount = position;
                           }

                           if(amount > span) {
                              amount = span;
                           }

                           int baseRed = baseColor >> 16 & 255;
                           int baseGreen = baseColor >> 8 & 255;
                           int baseBlue = baseColor & 255;
                           int fadeRed = color >> 16 & 255;
                           int fadeGreen = color >> 8 & 255;
                           int fadeBlue = color & 255;
                           int mixedRed = baseRed + (fadeRed - baseRed) * amount / span;
                           int mixedGreen = baseGreen + (fadeGreen - baseGreen) * amount / span;
                           int mixedBlue = baseBlue + (fadeBlue - baseBlue) * amount / span;
                           // Adding -16777216 (0xFF000000) sets the top byte of the packed blended
                           // colour; the unblended base colour has a zero top byte.
                           color = -16777216 + (mixedRed << 16) + (mixedGreen << 8) + mixedBlue;
                        } else {
                           color = baseColor;
                        }

                        graphics.setColor(color);
                        // Non-compact streams use 1x1 dots for their first ten positions and 2x2
                        // dots after that.
                        if(position <= 10 && !stream.compact) {
                           graphics.fillRect(x, y, 1, 1);
                        } else {
                           graphics.fillRect(x, y, 2, 2);
                        }
                     }
                  }

                  ++position;
               }
            }
         }
      }

   }

   /**
    * Resets the stream for reuse: colour channels start at 128..255, and progress and finished are
    * reset so step and render pick it up next call.
    */
   public final void start(int scale, int length, boolean compact) {
      this.scale = scale;
      this.count = 15;
      this.length = length;
      this.compact = compact;
      this.driftX = new int[this.count];
      this.driftY = new int[this.count];
      this.colors = (byte[][])Array.newInstance(Byte.TYPE, new int[]{this.length, 3});
      this.red = randomBelow(128) + 128;
      this.green = randomBelow(128) + 128;
      this.blue = randomBelow(128) + 128;
      switch(this.kind) {
      case 0:
         // kind selects the region: x is 41..330 for kinds 0 and 2 and 331..620 for kinds 1 and 3,
         // and y is 28..62 for kinds 0 and 1 and 63..97 for kinds 2 and 3.
         this.originX = randomBelow(290) + 11 + 30;
         this.originY = randomBelow(35) + 18 + 10;
         break;
      case 1:
         this.originX = randomBelow(290) + 11 + 320;
         this.originY = randomBelow(35) + 18 + 10;
         break;
      case 2:
         this.originX = randomBelow(290) + 11 + 30;
         this.originY = randomBelow(35) + 18 + 45;
         break;
      case 3:
         this.originX = randomBelow(290) + 11 + 320;
         this.originY = randomBelow(35) + 18 + 45;
      }

      for(int particle = 0; particle < this.count; ++particle) {
         // Horizontal drift is centred on zero, while vertical drift is mostly positive (for scale
         // 160 it is -20..119), so most particles rise before the fall term takes over.
         this.driftX[particle] = randomBelow(scale) - (scale >> 1);
         this.driftY[particle] = (randomBelow(scale * 7) >> 3) - (scale >> 3);
      }

      this.progress = 0;
      this.frame = 0;
      this.finished = false;
   }

   static {
      // Initialised in the static block so the Random exists before any instance or render call
      // uses randomBelow.
      random = new Random();
   }
}
