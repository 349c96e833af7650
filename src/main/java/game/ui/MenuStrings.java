/*
 * Fixed menu labels held as Unicode-escaped strings: four pause items, six main-menu items, six
 * start-menu items and sixteen chapter titles.
 */
package game.ui;

public final class MenuStrings {

	public static final String[] pauseMenuItems = { "\u7ee7\u7eed\u6e38\u620f",
			"\u5e2e\u52a9",
			"\u8bbe\u7f6e",
			"\u8fd4\u56de\u4e3b\u83dc\u5355" };
	public static final String[] mainMenuItems = { "\u5f00\u59cb\u6e38\u620f", "\u6392\u884c\u699c", "\u5e2e\u52a9", "\u8bbe\u7f6e",
			"\u5173\u4e8e",
			"\u9000\u51fa" };
	/**
	 * Titles come in four runs of four identical strings, one run per consecutive group of four
	 * indices.
	 */
	public static final String[] chapterTitles = { "\u6d82\u9e26\u4e16\u754c", "\u6d82\u9e26\u4e16\u754c",
			"\u6d82\u9e26\u4e16\u754c",
			"\u6d82\u9e26\u4e16\u754c", "\u91ce\u5916\u5192\u9669", "\u91ce\u5916\u5192\u9669", "\u91ce\u5916\u5192\u9669",
			"\u91ce\u5916\u5192\u9669",
			"\u57ce\u5e02\u730e\u4eba", "\u57ce\u5e02\u730e\u4eba", "\u57ce\u5e02\u730e\u4eba",
			"\u57ce\u5e02\u730e\u4eba",
			"\u80dc\u5229\u5927\u9003\u4ea1", "\u80dc\u5229\u5927\u9003\u4ea1",
			"\u80dc\u5229\u5927\u9003\u4ea1", "\u80dc\u5229\u5927\u9003\u4ea1" };
	public static final String[] startMenuItems = { "\u5f00\u59cb\u5192\u9669",
			"\u6392\u884c\u699c",
			"\u5e2e\u52a9",
			"\u8bbe\u7f6e",
			"\u5173\u4e8e", "\u9000\u51fa" };
}
