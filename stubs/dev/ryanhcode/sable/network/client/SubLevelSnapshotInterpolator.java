// Stand-in for the Sable physics mod's snapshot buffer (another mod, not rebuilt): the poses a
// ship was sent at each game tick.
package dev.ryanhcode.sable.network.client;

import java.util.ArrayDeque;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public class SubLevelSnapshotInterpolator {
    private static final int KEPT = 20;
    /** Recent snapshots, oldest first; guarded by its own lock. */
    public final ArrayDeque<Snapshot> buffer = new ArrayDeque<>();
    private boolean stopped;

    public void receive(Snapshot snapshot) {
        synchronized (buffer) {
            buffer.addLast(snapshot);
            while (buffer.size() > KEPT) buffer.removeFirst();
        }
        stopped = false;
    }

    /** The ship came to rest: no snapshots follow until it moves again. */
    public void stop() {
        stopped = true;
    }

    public record Snapshot(int gameTick, Pose3dc pose) {
    }
}
