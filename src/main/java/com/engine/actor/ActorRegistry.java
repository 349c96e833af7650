/*
 * Links actors to the stage's scenes in SceneState. An actor's groupId names a scene, and a
 * negative trigger word marks a scene that has already started. resetTrigger releases such actors,
 * and checkTrigger starts the scene once its trigger holds. SceneState.start writes that -1, so no
 * scene fires twice per stage load.
 */
package com.engine.actor;

import app.script.Actor;
import com.engine.script.SceneState;
import game.GameWorld;

/**
 * Scene triggers of the actors and the counts of actors that a running scene keeps busy. An
 * actor's trigger group (record word 5) is the index of the stage's scene it starts.
 */
public final class ActorRegistry {
    /** Actors playing an animation the scene gave them (Actor.busy). */
    public static int busyCount;
    /** Actors moving the way the scene told them (Actor.sliding). */
    public static int moveCount;
    /** True while a scene runs, so no other trigger starts one. */
    public static boolean paused;

    /**
     * Called whenever the actor is reset. An actor whose scene has already started this stage is
     * released, so its trigger does not start the scene again.
     */
    public static void resetTrigger(Actor actor) {
        // isScene is tested first so the index is valid; an actor whose group names no scene gets
        // released = false.
        actor.released = isScene(actor.groupId) && SceneState.eventData[SceneState.eventOffsets[actor.groupId]] < 0;
    }

    /**
     * Tests the actor's trigger and, when it holds, releases the actor and starts its scene.
     * Trigger kind 0 holds while the player's box meets the actor's rect, kind 1 on the tick the
     * actor's action changes to the argument.
     */
    public static void checkTrigger(Actor actor) {
        if (!isScene(actor.groupId)) {
            return;
        }
        int at = SceneState.eventOffsets[actor.groupId];
        boolean reached;
        switch (SceneState.eventData[at]) {
            case 0:
                reached = actor.overlapsActor(GameWorld.player);
                break;
            case 1:
                // Kind 1 with argument 3 holds on the tick the actor's stats[25] equals 3.
                reached = actor.stats[25] == SceneState.eventData[at + 1];
                break;
            default:
                reached = false;
                break;
        }
        if (reached) {
            actor.released = true;
            SceneState.start(actor.groupId);
        }
    }

    private static boolean isScene(int group) {
        // eventOffsets has one entry more than there are scenes, so the last valid group is length
        // - 2; null before any stage load counts as no scene.
        return group >= 0 && SceneState.eventOffsets != null && group < SceneState.eventOffsets.length - 1;
    }
}
