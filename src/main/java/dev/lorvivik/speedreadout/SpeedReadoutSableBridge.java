/*
 * Reaches an optional companion API only through reflection, so the readout still works when that
 * API is absent. Two one-time setup steps resolve the members: initialize finds the projection
 * method, and initializeSnapshots finds the ship and snapshot accessors. world projects a position
 * into world space, and observe copies the ship's buffered snapshot poses and the player's
 * ship-local position into an immutable observation. A failure in either path sets that path's
 * pending flag, pauses it for one second, and logs a single warning until a read succeeds. When
 * the API is missing, world returns its input and observe returns null.
 */
package dev.lorvivik.speedreadout;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

final class SpeedReadoutSableBridge {
    /**
     * Set before the lookup, so a failed lookup is never retried.
     */
    private static boolean checked;
    private static boolean snapshotsChecked;
    private static Object companion;
    private static Method project;
    private static Method tracking;
    private static Method containing;
    private static Method logicalPose;
    private static Method id;
    private static Method interpolator;
    private static Method frameTick;
    private static Method framePose;
    private static Method position;
    private static Method pivot;
    private static Method scale;
    private static Method orientation;
    private static Method inverse;
    private static Field buffer;
    private static Field stopped;
    /**
     * Cleared at the start of every observe call, so it is true only when the latest call skipped
     * or failed.
     */
    private static boolean snapshotReadPending;
    private static boolean readWarned;
    /**
     * A System.nanoTime deadline; observe returns null without reading until it has passed.
     */
    private static long retryAfter;
    private static long worldRetryAfter;
    private static boolean worldReadPending;
    private static boolean worldWarned;

    static boolean temporarilyUnavailable() {
        return snapshotReadPending;
    }

    static boolean worldUnavailable() {
        return worldReadPending;
    }

    private static void initialize() {
        if (checked) return;
        checked = true;
        try {
            Class<?> api = Class.forName(
                    "dev.ryanhcode.sable.companion.SableCompanion");
            // The API is used through its static INSTANCE field, which is passed as the receiver
            // to every later invoke.
            companion = api.getField("INSTANCE").get(null);
            project = api.getMethod(
                    "projectOutOfSubLevel", Level.class, Vec3.class);
        } catch (ClassNotFoundException ignored) {
            // Sable is not installed
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            warn("position bridge unavailable", error);
        }
    }

    static Vec3 world(Level level, Vec3 value) {
        initialize();
        // Cleared on every call, so the flag describes only the latest projection.
        worldReadPending = false;
        if (project == null) return value;
        if (System.nanoTime() < worldRetryAfter) {
            worldReadPending = true;
            return value;
        }
        try {
            Vec3 result = (Vec3) project.invoke(companion, level, value);
            // A non-finite result goes through the same failure and retry path as an exception.
            if (!finite(result)) throw new IllegalStateException("Non-finite world position");
            worldWarned = false;
            worldRetryAfter = 0L;
            return result;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            worldReadPending = true;
            // During the one-second delay the input position is returned unchanged and the pending
            // flag stays set.
            worldRetryAfter = System.nanoTime() + 1_000_000_000L;
            if (!worldWarned) {
                warn("position read failed; retrying in one second", error);
                worldWarned = true;
            }
            return value;
        }
    }

    private static void initializeSnapshots() {
        initialize();
        if (snapshotsChecked) return;
        snapshotsChecked = true;
        // Snapshot access needs the companion instance, so no members are resolved without it.
        if (companion == null) return;
        try {
            Class<?> api = Class.forName(
                    "dev.ryanhcode.sable.companion.SableCompanion");
            Class<?> access = Class.forName(
                    "dev.ryanhcode.sable.companion.SubLevelAccess");
            Class<?> client = Class.forName(
                    "dev.ryanhcode.sable.sublevel.ClientSubLevel");
            Class<?> poses = Class.forName(
                    "dev.ryanhcode.sable.companion.math.Pose3dc");
            Class<?> interpolation = Class.forName(
                    "dev.ryanhcode.sable.network.client.SubLevelSnapshotInterpolator");
            Class<?> frame = Class.forName(
                    "dev.ryanhcode.sable.network.client.SubLevelSnapshotInterpolator$Snapshot");
            Method resolvedTracking = api.getMethod(
                    "getTrackingOrVehicleSubLevel", Entity.class);
            containing = api.getMethod("getContaining", Entity.class);
            logicalPose = access.getMethod("logicalPose");
            id = access.getMethod("getUniqueId");
            interpolator = client.getMethod("getInterpolator");
            buffer = interpolation.getField("buffer");
            // The stop state is read through getDeclaredField and must be made accessible; if that
            // fails, the exception aborts setup.
            stopped = interpolation.getDeclaredField("stopped");
            if (!stopped.trySetAccessible()) {
                throw new IllegalAccessException("Sable stop state inaccessible");
            }
            frameTick = frame.getMethod("gameTick");
            framePose = frame.getMethod("pose");
            position = poses.getMethod("position");
            pivot = poses.getMethod("rotationPoint");
            scale = poses.getMethod("scale");
            orientation = poses.getMethod("orientation");
            inverse = poses.getMethod("transformPositionInverse", Vec3.class);
            // Set last so a partial lookup leaves snapshot sampling disabled
            tracking = resolvedTracking;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            warn("snapshot sampling unavailable; using player movement", error);
        }
    }

    static SpeedReadoutShipObservation observe(Entity player) {
        initializeSnapshots();
        snapshotReadPending = false;
        // A null tracking method means setup did not complete, so observe is off for the rest of
        // the session.
        if (tracking == null) return null;
        if (System.nanoTime() < retryAfter) {
            snapshotReadPending = true;
            return null;
        }
        try {
            Object ship = tracking.invoke(companion, player);
            // Falls back to the ship containing the player when there is no tracked or vehicle
            // ship.
            if (ship == null) ship = containing.invoke(companion, player);
            // Having no ship is not a failure: it clears the warning flag and starts no retry
            // delay.
            if (ship == null) {
                readWarned = false;
                return null;
            }
            Object interpolation = interpolator.invoke(ship);
            Object live = buffer.get(interpolation);
            List<SpeedReadoutShipObservation.Frame> frames = new ArrayList<>();
            // Holds the live buffer's lock while copying each frame's tick and pose, so the
            // observation keeps its own copies rather than the shared objects.
            synchronized (live) {
                for (Object frame : (Iterable<?>) live) {
                    frames.add(new SpeedReadoutShipObservation.Frame(
                            (Integer) frameTick.invoke(frame),
                            copyPose(framePose.invoke(frame))));
                }
            }
            // This world call also resets the world flag. If that flag is now set, the position
            // was not projected, so the read is aborted instead of computing a local position from
            // it.
            Vec3 world = world(player.level(), player.position());
            if (worldReadPending) {
                throw new IllegalStateException("World position temporarily unavailable");
            }
            // Applying the inverse of the ship's logical pose to the world position gives the
            // player's position in ship-local space.
            Vec3 local = (Vec3) inverse.invoke(logicalPose.invoke(ship), world);
            if (!finite(local)) throw new IllegalStateException("Non-finite local position");
            readWarned = false;
            retryAfter = 0L;
            return new SpeedReadoutShipObservation(
                    (UUID) id.invoke(ship),
                    local,
                    stopped.getBoolean(interpolation),
                    List.copyOf(frames));
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            snapshotReadPending = true;
            retryAfter = System.nanoTime() + 1_000_000_000L;
            if (!readWarned) {
                warn("snapshot read failed; retrying in one second", error);
                readWarned = true;
            }
            return null;
        }
    }

    private static SpeedReadoutShipObservation.Pose copyPose(Object pose)
            throws ReflectiveOperationException {
        Vec3 p = vector((Vector3dc) position.invoke(pose));
        Vec3 r = vector((Vector3dc) pivot.invoke(pose));
        Vec3 s = vector((Vector3dc) scale.invoke(pose));
        // Building a new Quaterniond copies the orientation, so later changes to the source pose
        // do not reach the observation.
        Quaterniond q = new Quaterniond((Quaterniondc) orientation.invoke(pose));
        return new SpeedReadoutShipObservation.Pose(p, r, s, q);
    }

    private static Vec3 vector(Vector3dc v) {
        return new Vec3(v.x(), v.y(), v.z());
    }

    private static boolean finite(Vec3 v) {
        return Double.isFinite(v.x)
                && Double.isFinite(v.y)
                && Double.isFinite(v.z);
    }

    private static void warn(String message, Throwable error) {
        LogUtils.getLogger().warn("Speed Readout: " + message, error);
    }

    private SpeedReadoutSableBridge() {
    }
}
