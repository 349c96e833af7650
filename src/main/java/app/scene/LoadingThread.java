/*
 * Runs the loading work for a LoadingScreen on its own thread, stepping the owner's loadStep up to
 * 100 with each step padded to at least 15 ms. Work happens only at steps 1, 25, 59, 80 and 90:
 * passing the previous stage's slots to ResourceReader.prepare, collecting the current stage's
 * slots, reading animations, loading scene state and scene data, and loading the map. The other
 * steps only pace the progress. loadStep is a plain field shared with the screen, which waits for
 * it to reach 100.
 */
package app.scene;

import game.GameWorld;
import app.data.GameDataLoader;
import com.engine.script.SceneState;
import com.engine.sprite.anim.ResourceReader;
import com.engine.render.map.MapLoader;
import com.engine.render.map.MapView;

/** Advances the owning LoadingScreen's load steps until step 100 is reached. */
final class LoadingThread extends Thread {
    /**
     * The screen whose loadStep this thread advances and the screen polls.
     */
    final LoadingScreen owner;

    LoadingThread(LoadingScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            while (this.owner.loadStep < 100) {
                long startTime = System.currentTimeMillis();
                this.owner.loadStep++;
                if (this.owner.loadStep == 1) {
                    if (this.owner.loadStep == 1) {
                        GameWorld.loading = false;
                        // Step 1 does its work only when previousStage is set.
                        if (GameWorld.previousStage != -1) {
                            int scene = GameWorld.previousStage;
                            int[] sceneSlots = null;
                            if (scene != -1) {
                                // Bit set of the slots linked to the scene, then the set bits in order.
                                long[] slotBits = new long[GameDataLoader.animationCount / 64 + 1];
                                int linkIndex = GameDataLoader.sectionLinks[scene].length - 1;
                                while (linkIndex >= 0) {
                                    int slot = GameDataLoader.sectionLinks[scene][linkIndex];
                                    int word = slot / 64;
                                    // Slot 70, for example, sets bit 6 of word 1.
                                    slotBits[word] |= 1L << slot % 64;
                                    linkIndex--;
                                }
                                int[] candidates = new int[GameDataLoader.animationCount];
                                int index = 0;
                                int found = 0;
                                // Scanning upward lists each linked slot once, in ascending order,
                                // so duplicate links collapse into one.
                                while (index < GameDataLoader.animationCount) {
                                    int word = index / 64;
                                    if ((slotBits[word] & 1L << index % 64) != 0L) {
                                        candidates[found] = index;
                                        found++;
                                    }
                                    index++;
                                }
                                sceneSlots = new int[found];
                                System.arraycopy(candidates, 0, sceneSlots, 0, found);
                            }
                            GameWorld.visibleTiles = sceneSlots;
                            ResourceReader.prepare(sceneSlots, GameDataLoader.animations, GameDataLoader.images);
                        }
                    }
                } else if (this.owner.loadStep == 25) {
                    // Same collection for the stage section. It counts the slots first, then
                    // fills an array of exactly that size.
                    int scene = GameWorld.stage;
                    long[] slotBits = new long[GameDataLoader.animationCount / 64 + 1];
                    for (int i = 0; i < slotBits.length; i++)
                        slotBits[i] = 0L;
                    int j = GameDataLoader.sectionLinks[scene].length - 1;
                    while (j >= 0) {
                        int slot = GameDataLoader.sectionLinks[scene][j];
                        slotBits[slot / 64] |= 1L << slot % 64;
                        j--;
                    }
                    int count = 0;
                    for (int slot = 0; slot < GameDataLoader.animationCount; slot++)
                        if ((slotBits[slot / 64] & 1L << slot % 64) != 0L)
                            count++;
                    int[] activeSlots = new int[count];
                    count = 0;
                    for (int slot = 0; slot < GameDataLoader.animationCount; slot++)
                        if ((slotBits[slot / 64] & 1L << slot % 64) != 0L) {
                            activeSlots[count] = slot;
                            count++;
                        }
                    // Step 59 reads this list, so it must be set before that step.
                    GameWorld.activeTiles = activeSlots;
                } else if (this.owner.loadStep == 59) {
                    // Reads animation.bin for the active slots into the shared animations and
                    // images arrays, which loadConfig allocated.
                    ResourceReader.readFile("animation.bin", GameWorld.activeTiles, GameDataLoader.animations, GameDataLoader.images);
                    ResourceReader.activeSprites = GameDataLoader.images;
                } else if (this.owner.loadStep == 80) {
                    SceneState.load(GameWorld.stage);
                    // loadScene needs configOffsets, and stage indexes it.
                    GameDataLoader.loadScene(GameWorld.stage);
                } else if (this.owner.loadStep == 90) {
                    MapLoader mapLoader = MapLoader.getInstance();
                    // The map is loaded after the scene data from step 80.
                    mapLoader.load(GameWorld.stage, "map.bin");
                    GameWorld.levelView = new MapView(mapLoader);
                }
                long endTime = System.currentTimeMillis();
                // Pads each step to 15 ms, so the 100 steps take at least about 1.5 seconds.
                if (endTime - startTime < 15L)
                    Thread.sleep(15L - (endTime - startTime));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed step ends the loading, so the loading screen does not wait for ever.
            this.owner.loadStep = 100;
        }
    }
}
