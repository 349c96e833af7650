/*
 * Defines the screen lifecycle callbacks: enter, exit, update and render.
 */
package app.scene;

import app.display.Graphics;

public interface Screen
{
    void onEnter();
    void onExit();
    void update();
    void render(Graphics g);
}
