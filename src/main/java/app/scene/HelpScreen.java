/*
 * Shows the wrapped help text one page at a time inside a clipped panel, with page markers, and
 * returns when key 8192 is pressed. The panel rectangle, the wrapped lines and the lines-per-page
 * count are static and built on entry. onExit drops the lines, so every entry wraps them again,
 * while pageIndex keeps its value between visits. Keys 4 and 8 move pageIndex back and forward by
 * one page.
 */
package app.scene;

import game.GameWorld;
import game.GameUtil;
import game.ui.UiStyle;
import app.display.Image;
import app.display.Graphics;
import app.input.KeyReplay;

public final class HelpScreen implements Screen
{
    private Image background;
    static int lineLimit = 8;
    /**
     * x, y, width and height of the text panel: 20, 50, 620, 270.
     */
    public static short[] panelRect = null;
    public static String[] helpLines = null;
    public static byte pageIndex = 0;
    public static short linesPerPage = 0;

    @Override
    public final void onEnter()
    {
        background = GameUtil.loadPng("bg");
        if (panelRect == null)
        {
            panelRect = new short[]
            { 20, 50, 620, 270 };
        }
        // helpLines is null after each onExit, so this runs on every entry and recomputes
        // linesPerPage too.
        if (helpLines == null)
        {
            helpLines = GameUtil.wrapText(
                    "\u70b9\u51fb\u53f3\u4e0a\u89d2\u6447\u6746\u6309\u94ae\uff1a \u53d6\u6d88\u865a\u62df\u6309\u952e\u663e\u793a||\u70b9\u51fb\u5c4f\u5e55\u5de6\u53f3\u65b9: \u5de6\u53f3\u65b9\u5411\u79fb\u52a8|\u70b9\u51fb\u5c4f\u5e55\u4e0a\u65b9\uff1a\u8df3\u8dc3|\u70b9\u51fb\u4e3b\u89d2\uff1a\u653b\u51fb|\u70b9\u51fb\u201c\u94a9\u201d\u56fe\u6807\uff1a\u786e\u5b9a|\u70b9\u51fb\u201c\u53c9\u201d\u56fe\u6807\uff1a\u8fd4\u56de|\u70b9\u51fb\u865a\u62df\u6309\u952e\u5de6\u53f3\uff1a\u5de6\u53f3\u65b9\u5411\u79fb\u52a8|\u70b9\u51fb\u865a\u62df\u6309\u952e\u4e0a\u952e\uff1a\u8df3\u8d77|\u70b9\u51fb\u865a\u62df\u7a7a\u767d\u952e\uff1a\u653b\u51fb|\u70b9\u51fb\u5c4f\u5e55\uff1a\u5bf9\u8bdd|\u6e38\u620f\u4e2d\u70b9\u51fb\u83dc\u5355\u8c03\u51fa\u6e38\u620f\u83dc\u5355",
                    UiStyle.smallFont,
                    panelRect[2]);
            // One line fewer than fits in the panel height. With a font height of 18, 270 / 18 - 1
            // gives 14 lines.
            linesPerPage = (short) (panelRect[3] / UiStyle.smallFont.getHeight() - 1);
        }
    }

    @Override
    public final void onExit()
    {
        background = null;
        helpLines = null;
    }

    @Override
    public final void update()
    {
        if (KeyReplay.isPressed(8192))
        {
            // Coming from screen 7 returns there. Otherwise it records the current screen as the
            // previous one and goes to screen 2.
            if (GameWorld.previousScreenId == 7)
            {
                GameWorld.switchScreen(GameWorld.previousScreenId);
            }
            else
            {
                GameWorld.previousScreenId = GameWorld.screenId;
                GameWorld.screenId = 2;
                GameWorld.switchScreen(GameWorld.screenId);
            }
        }
        else if (KeyReplay.isPressed(4))
        {
            if (pageIndex > 0)
            {
                // pageIndex is the first line shown, so going back a page subtracts linesPerPage.
                pageIndex = (byte) (pageIndex - linesPerPage);
            }
        }
        else if (KeyReplay.isPressed(8))
        {
            // Adds a page, then steps back if that passed the last line. With 20 lines and 14 per
            // page, 0 becomes 14, and 14 becomes 28 and then returns to 14.
            if (pageIndex < helpLines.length)
                pageIndex = (byte) (pageIndex + linesPerPage);
            if (pageIndex >= helpLines.length)
                pageIndex -= linesPerPage;
        }
    }

    @Override
    public final void render(Graphics g) {
        g.drawImage(background, 320, 180, 3);
        GameWorld.textRenderer.drawText(g, "\u5e2e\u52a9",
                320, 20, 3, 0, -1, (byte)0);

        // Clipping keeps the lines inside the panel. The clip is reset to the full 640 by 360
        // screen afterwards.
        g.setClip(panelRect[0], panelRect[1], panelRect[2], panelRect[3]);

        // Rows are spaced lineHeight + 2 apart from the panel top and centered on the panel's
        // middle.
        for (int i = 0; i < linesPerPage && pageIndex + i < helpLines.length; i++) {
            String line = helpLines[pageIndex + i];
            GameUtil.drawCenteredText(g, line,
                    panelRect[0] + panelRect[2] / 2,
                    (UiStyle.lineHeight + 2) * i + panelRect[1],
                    17, 0, 0xFFFFFF);
        }

        g.setClip(0, 0, 640, 360);

        // The markers show whether an earlier or a later page exists.
        if (pageIndex > 0) {
            GameUtil.drawCenteredText(g, "<<", 285, 330,
                    17, 0, 0xFFFFFF);
        }
        if (pageIndex + linesPerPage < helpLines.length) {
            GameUtil.drawCenteredText(g, ">>", 355, 330,
                    17, 0, 0xFFFFFF);
        }

        GameWorld.drawChaIcon(g);
    }
}
