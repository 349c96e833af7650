/*
 * Keeps a shared 640x360 view rectangle that follows a centre point over the level map. Callers
 * set the centre with setCenter (or write the static fields), then call updateCamera, which turns
 * the centre into a top-left target, clamps it to the optional clamp and world rectangles and to
 * the map bounds, and then either jumps to it or eases towards it. The result is published in
 * viewRect. All state is static, so every caller shares one camera.
 */
package app.effect;

import app.script.Actor;
import game.GameWorld;

public final class Camera {
   public static int cameraX;
   public static int cameraY;
   /**
    * Centre of the 640x360 view, so a camera at (0,0) looks at (320,180).
    */
   public static int centerX = 320;
   public static int centerY = 180;
   public static Actor target;
   public static short[] viewRect = new short[4];
   public static short[] clampRect = new short[4];
   public static short[] worldRect = new short[4];
   public static boolean clampX;
   public static boolean clampY;

   public static void setCenter(int x, int y) {
      centerX = x;
      centerY = y;
   }

   /**
    * With smooth false the camera snaps and the centre is rewritten to match the clamped position;
    * with smooth true only cameraX and cameraY move, so several calls are needed to reach the
    * target.
    */
   public static void updateCamera(boolean smooth) {
      // Subtracting half the view size turns the centre point into the top-left corner the camera
      // should have.
      int targetX = centerX - 320;
      int targetY = centerY - 180;
      int previousX = cameraX;
      if(clampX || clampY) {
         if(clampX && clampY) {
            // When both flags are set, clampRect's horizontal edges are narrowed to worldRect for
            // good, because the array itself is modified; later calls see the narrowed values.
            if(worldRect[0] >= clampRect[0]) {
               clampRect[0] = worldRect[0];
            }

            if(worldRect[2] <= clampRect[2]) {
               clampRect[2] = worldRect[2];
            }

            if(targetX < clampRect[0]) {
               targetX = clampRect[0];
            }

            // The upper bound leaves the view one pixel short of the edge: with a right edge of
            // 2000, targetX can be at most 1359.
            if(targetX >= clampRect[2] - 640) {
               targetX = clampRect[2] - 640 - 1;
            }

            if(targetY < worldRect[1]) {
               targetY = worldRect[1];
            }

            if(targetY >= worldRect[3] - 360) {
               targetY = worldRect[3] - 360 - 1;
            }
         } else if(clampY) {
            if(targetX < worldRect[0]) {
               targetX = worldRect[0];
            }

            if(targetX >= worldRect[2] - 640) {
               targetX = worldRect[2] - 640 - 1;
            }

            if(targetY < worldRect[1]) {
               targetY = worldRect[1];
            }

            if(targetY >= worldRect[3] - 360) {
               targetY = worldRect[3] - 360 - 1;
            }
         } else if(clampX) {
            if(targetX < clampRect[0]) {
               targetX = clampRect[0];
            }

            if(targetX >= clampRect[2] - 640) {
               targetX = clampRect[2] - 640 - 1;
            }

            if(targetY < clampRect[1]) {
               targetY = clampRect[1];
            }

            if(targetY >= clampRect[3] - 360) {
               targetY = clampRect[3] - 360 - 1;
            }
         }

         // The map bounds are applied after the rectangle clamps, so they win whenever the two
         // disagree.
         if(targetX < 0) {
            targetX = 0;
         }

         if(targetX >= GameWorld.levelView.map.width - 640) {
            targetX = GameWorld.levelView.map.width - 640 - 1;
         }

         if(targetY < 0) {
            targetY = 0;
         }

         if(targetY >= GameWorld.levelView.map.height - 360) {
            targetY = GameWorld.levelView.map.height - 360 - 1;
         }
      } else {
         if(targetX < 0) {
            targetX = 0;
         }

         if(targetX >= GameWorld.levelView.map.width - 640) {
            targetX = GameWorld.levelView.map.width - 640 - 1;
         }

         if(targetY < 0) {
            targetY = 0;
         }

         if(targetY >= GameWorld.levelView.map.height - 360) {
            targetY = GameWorld.levelView.map.height - 360 - 1;
         }
      }

      if(smooth) {
         int maxStep = 30;
         int deltaX = targetX - cameraX;
         int deltaY = targetY - cameraY;
         int absX = deltaX >= 0?deltaX:-deltaX;
         int absY = deltaY >= 0?deltaY:-deltaY;
         // limit the dominant axis to the maximum step and scale the other by the slope
         if(absX > absY) {
            if(absX > maxStep) {
               int slope = (deltaY << 8) / deltaX;
               deltaX = deltaX > 0?maxStep:-maxStep;
               deltaY = deltaX * slope >> 8;
            }
         } else if(absX < absY && absY > maxStep) {
            int slope = (deltaX << 8) / deltaY;
            deltaY = deltaY <= 0?-maxStep:maxStep;
            deltaX = deltaY * slope >> 8;
         }

         // Only half of the capped delta is applied, so the (30,15) example moves the camera by
         // (15,7) this call.
         cameraX = deltaX / 2 + cameraX;
         cameraY += deltaY / 2;
      } else {
         cameraX = targetX;
         cameraY = targetY;
         centerX = targetX + 320;
         centerY = targetY + 180;
      }

      viewRect[0] = (short)cameraX;
      viewRect[1] = (short)cameraY;
      viewRect[2] = (short)(cameraX + 640);
      viewRect[3] = (short)(cameraY + 360);
   }
}
