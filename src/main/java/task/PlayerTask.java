package task;

/**
 * A player command run on a TaskQueue. The type groups commands of one kind (seek, start, pause,
 * load, attach, release); a newer command of a type replaces an older one of the same type that
 * has not started yet, while type -1 is never replaced.
 */
public class PlayerTask implements Runnable {
    private final int type;
    private final Runnable action;

    public PlayerTask(int type) {
        this(type, null);
    }

    /** Runs the given action instead of runTask(). */
    public PlayerTask(int type, Runnable action) {
        this.type = type;
        this.action = action;
    }

    public int getType() {
        return type;
    }

    /** Whether a newer pending task of the same type may take this one's place. */
    public boolean isReplaceable() {
        return type >= 0;
    }

    @Override
    public final void run() {
        if (action != null) {
            action.run();
        } else {
            runTask();
        }
    }

    /** The command itself; not called when an action was passed to the constructor. */
    public void runTask() {
    }
}
