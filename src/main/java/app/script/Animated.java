/*
 * Implementers share animIds as a constant interface field. Its rows differ in length, so a
 * variant index is only valid within its own row. Example: animIds[6][12] is 13, while animIds[7]
 * has only index 0.
 */
package app.script;

/**
 * The player's animations by action id: animIds[action][variant] is an animation index in the
 * player's sprite. 13 is the spare pose of the actions no stage starts.
 */
public interface Animated {
    int[][] animIds = {
        // 0 idle, 1 walk, 2 run, 3 attack, 4 death, 5 hurt
        {0}, {1}, {2}, {3}, {4}, {5},
        // 6 air: [0] jump start, [1] rise, [2] fall, [3] launched rise, [4] fall 2, [9] recover,
        // [10] falling off a ledge, [12] wall
        {13, 6, 7, 10, 7, 7, 7, 7, 7, 13, 11, 7, 13},
        // 7 turn
        {12},
        {13},
        // 9 hang: [0] hang, [1] drop, [2] catch, [4] turn, [5] and [6] strikes, [7] climb,
        // [8] pull-up
        {13, 13, 13, 13, 13, 13, 13, 13, 13},
        // 10 land: [0] normal, [1] after the wall animation
        {8, 8},
        // 11 pushed
        {11},
        // 12 stomp bounce: [0] start, [1] rise
        {9, 10},
        {13}, {13}, {13}, {13},
        // 17 slam: [0] wind-up, [1] strike
        {13, 13},
        {13}, {13}, {13},
        // 21 launched: [0] steer, [1] air, [3] intro
        {1, 7, 13, 13},
        // 22 climb up
        {13},
        {13}, {13}, {13},
        // 26 swing: [0] rest, [1] push left, [2] push right, [3] climb, [4] descend
        {13, 13, 13, 13, 13},
    };
}
