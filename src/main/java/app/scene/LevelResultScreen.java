package app.scene;

import game.GameUtil;
import game.GameWorld;
import app.effect.FlameStream;
import app.input.KeyReplay;
import app.save.SaveManager;
import com.engine.ui.AssetLoader;
import com.engine.sprite.Sprite;
import com.engine.sprite.anim.Hud;
import com.engine.sprite.anim.ResourceReader;
import app.display.Image;
import app.display.Graphics;

/**
 * 关卡结算：显示总分 / 时间 / 关卡得分 / 进度 / 最高分。
 */
public final class LevelResultScreen implements Screen {

	private Image background;
	FlameStream effect;
	private Hud levelSprite; // 结算画面动画

	@Override
	public final void render(Graphics g) {
		g.drawImage(background, 320, 180, 3);

		// 暂时切换到资源精灵表绘制动画，之后恢复
		Sprite savedSprites[] = ResourceReader.activeSprites;
		ResourceReader.activeSprites = AssetLoader.sprites;
		levelSprite.draw(g);
		ResourceReader.activeSprites = savedSprites;
		int progressBarWidth = GameWorld.hpImage.getWidth();
		int progressBarHeight = GameWorld.hpImage
				.getHeight();
		short hp = GameWorld.player.stats[1];
		short maxHp = GameWorld.player.stats[2];
		GameWorld.drawWrappedText(g, String
				.valueOf(GameWorld.score), 0, 380, 58, 20, 1, 15, false, 0, 0);
		GameWorld.drawWrappedText(g, String
				.valueOf(GameWorld.timeLeft), 0, 380, 108, 20, 1, 15, false, 0, 0);
		GameWorld.drawWrappedText(g, String
				.valueOf(GameWorld.previousScore), 0, 380, 221, 20, 1, 15, false, 0, 0);
		// stage is 0-based here, the same index RankingScreen uses with k - 1.
		GameWorld.drawWrappedText(g, String
				.valueOf(GameWorld.bestScores[GameWorld.stage]), 0, 380, 278, 20, 1, 15,
				false, 0, 0);
		g.drawImage(GameWorld.scoreImage, 260, 58, 20);
		g.drawImage(GameWorld.hpFrameImage, 260, 157, 20);
		g.drawImage(GameWorld.timeImage, 260, 108, 20);
		g.drawImage(GameWorld.scoreImage, 260, 221, 20);
		g.drawImage(GameWorld.bestScoreImage, 260, 274, 20);
		// The width is multiplied before dividing so integer division keeps precision. For
		// example, width 200, hp 3 and maxHp 8 give 75. maxHp must not be zero.
		g.setClip(380, 159, progressBarWidth * hp / maxHp, progressBarHeight);
		g.drawImage(GameWorld.hpImage, 380, 159, 20);

		g.setClip(0, 0, 640, 360);

		GameWorld.drawGouIcon(g);

		FlameStream.render(g);
	}

	@Override
	public final void update() {
		if (KeyReplay.isPressed(20480)) {
			// Levels run from 0 to 15. Below 15, maxLevel 16 or more always advances. Otherwise
			// the level advances only when the player is at the unlock frontier, which also raises
			// maxLevel. Replaying an earlier level leaves stage unchanged.
			if (GameWorld.stage < 15) {
				if (GameWorld.maxLevel >= 16) {
					GameWorld.stage++;
				} else if (GameWorld.maxLevel <= GameWorld.stage) {
					GameWorld.maxLevel++;
					GameWorld.stage++;
				}

				GameWorld.switchScreen(31);
			} else {
				// Finishing level 15 goes to the ending screen and saves progress.
				GameWorld.switchScreen(6);
				SaveManager.save("KINGOFHADES_GAME", 1);
			}
		}
	}

	@Override
	public final void onExit() {
		GameWorld.bestScoreImage = null;
		background = null;
		levelSprite = null;
		// Cleared so the next result screen starts its bonus at 0.
		GameWorld.previousScore = 0;
		AssetLoader.unload(new int[] {
			1
		});
	}

	@Override
	public final void onEnter() {
		effect = new FlameStream(10);
		effect.start(0, 0, true);
		background = GameUtil.loadPng("bg");
		// Group 1 must be loaded before animations[1] is read.
		AssetLoader.loadResources(new int[] {
			1
		});
		levelSprite = new Hud(AssetLoader.animations[1]);
		levelSprite.setPosition(320, 180);
		GameWorld.updateScore();
		GameWorld.bestScoreImage = GameUtil.loadPng("bestscore");
	}
}
