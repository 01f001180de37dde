package veldator.template;

import javax.microedition.lcdui.Graphics;

/**
 * Plays a trigger group's script. The script clock starts at the first run call; each target's
 * actions start, in order, when the clock reaches their startTime. Commands:
 * <ul>
 * <li>0 move: the target goes from where it is to (targetX, targetY) in duration ms (duration 0
 * puts it there at once, which is how a target first appears), playing animation frame of its
 * sheet, looping when loop is set, facing left when mirrored is set. A target is drawn from its
 * first move on.</li>
 * <li>1 say: a modal story dialog showing GameCanvas.strings[param] next to avatar frame of
 * avatar.ajo, on the right when mirrored is set.</li>
 * <li>2 camera: LevelScene.cameraX/cameraY pan to (targetX, targetY) in duration ms.</li>
 * </ul>
 * A script that places no figure leaves the scene's actors drawn where they stand.
 * The script ends once every action has started and run for its duration.
 */
public final class TriggerRunner {
    private final TriggerGroup group;
    private final GameCanvas canvas;
    /**
     * Negative until the first run call, which fixes the script clock's zero.
     */
    private long startTime = -1;
    /**
     * Index of target j's next action not yet started; actions start in array order.
     */
    private final int[] next;
    /**
     * The latest move of target j, null until its first move; draw reads it only once shown[j] is
     * set.
     */
    private final TriggerAction[] moves;
    private final int[] fromX;
    private final int[] fromY;
    private final int[] x;
    private final int[] y;
    private final boolean[] shown;
    private TriggerAction pan;
    private int panFromX;
    private int panFromY;

    public TriggerRunner(TriggerGroup group, int level, GameCanvas canvas) {
        this.group = group;
        this.canvas = canvas;
        int n = group.targets.length;
        next = new int[n];
        moves = new TriggerAction[n];
        fromX = new int[n];
        fromY = new int[n];
        x = new int[n];
        y = new int[n];
        shown = new boolean[n];
    }

    /** Advances the script to the scene time; false once it has ended. */
    public boolean run(long time) {
        if (startTime < 0) {
            startTime = time;
        }
        // Script time in ms since the first run call.
        int t = (int) (time - startTime);
        boolean running = false;
        for (int j = 0; j < group.targets.length; ++j) {
            TriggerAction[] actions = group.targets[j].actions;
            if (actions == null) {
                continue;
            }
            // Starts every action whose startTime has come, so one call can start several if the
            // clock jumps.
            while (next[j] < actions.length && actions[next[j]].startTime <= t) {
                start(j, actions[next[j]++]);
            }
            if (next[j] < actions.length) {
                running = true;
            }
            // A started action keeps the script running until startTime + duration.
            for (int k = 0; k < next[j]; ++k) {
                if (t < actions[k].startTime + actions[k].duration) {
                    running = true;
                }
            }
            TriggerAction move = moves[j];
            if (move != null) {
                // Interpolates along the latest move; once it ends, step returns the move's
                // target.
                x[j] = step(fromX[j], move.targetX, move, t);
                y[j] = step(fromY[j], move.targetY, move, t);
            }
        }
        if (pan != null) {
            LevelScene.cameraX = step(panFromX, pan.targetX, pan, t);
            LevelScene.cameraY = step(panFromY, pan.targetY, pan, t);
        }
        return running;
    }

    private void start(int j, TriggerAction action) {
        switch (action.command) {
            case 0: {
                // The first move places the target at its destination, so it starts and ends there
                // whatever the duration.
                if (!shown[j]) {
                    x[j] = action.targetX;
                    y[j] = action.targetY;
                    shown[j] = true;
                }
                // A later move starts from the current position, even mid-way through an earlier
                // move.
                fromX[j] = x[j];
                fromY[j] = y[j];
                moves[j] = action;
                // Restarts the sheet's animation for the move's frame.
                if (group.sprites[j] != null) {
                    group.sprites[j].reset();
                }
                break;
            }
            case 1: {
                DialogScreen.showWithBackground(0, 4, GameCanvas.strings[action.param].toCharArray(), null, GameCanvas.font, canvas, 0x14,
                        action.frame, action.mirrored ? 1 : 0);
                break;
            }
            case 2: {
                // A pan starts from wherever the camera is when it starts.
                panFromX = LevelScene.cameraX;
                panFromY = LevelScene.cameraY;
                pan = action;
                break;
            }
        }
    }

    // the value from `from` towards `to` at script time t of the action
    private static int step(int from, int to, TriggerAction action, int t) {
        // Example: from 0, to 100, duration 400, done 100 gives 0 + 100 * 100 / 400 = 25. Duration
        // 0 returns to at once, without dividing.
        int done = t - action.startTime;
        if (done >= action.duration) {
            return to;
        }
        return from + (to - from) * done / action.duration;
    }

    public void draw(Graphics g, int camX, int camY, long time) {
        // Draws over the whole 240 x 320 area, whatever clip an earlier paint left.
        g.setClip(0, 0, 240, 320);
        boolean placed = false;
        for (int j = 0; j < group.targets.length; ++j) {
            // A target without a sprite is never drawn but still counts for the script's timing.
            if (shown[j] && group.sprites[j] != null) {
                placed = true;
                TriggerAction move = moves[j];
                // 8192 is the mirror transform the sheets take, as in LibTest.
                group.sprites[j].draw(g, move.frame, time, x[j] - camX, y[j] - camY, move.mirrored ? 8192 : 0, move.loop);
            }
        }
        // a script that places no figure leaves the scene's actors drawn where they stand
        for (int i = 0; !placed && i < GameCanvas.gameEngine.visibleObjects.size(); ++i) {
            ((Actor) GameCanvas.gameEngine.visibleObjects.elementAt(i)).draw(g, time, camX, camY, LevelScene.viewWidth, LevelScene.viewHeight);
        }
    }
}
