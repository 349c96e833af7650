/*
 * Stores a screen width and height together with a flag that start sets; isRunning and isFinished
 * both return that flag, so both are true once start has been called.
 */
package app.effect;

/**
 * The transition the loading screen sizes to the device screen and starts on entry. It has no
 * frames of its own to play, so once started it reports itself finished, and the loading screen
 * may leave as soon as its data is loaded.
 */
public final class Transition {
   private int width;
   private int height;
   private boolean running;

   public void setWidth(int width) {
      this.width = width;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   public void start() {
      this.running = true;
   }

   public boolean isRunning() {
      return this.running;
   }

   public boolean isFinished() {
      return this.running;
   }
}
