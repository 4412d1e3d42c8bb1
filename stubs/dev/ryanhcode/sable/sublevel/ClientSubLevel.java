// Stand-in for the Sable physics mod's client ship (another mod, not rebuilt).
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.network.client.SubLevelSnapshotInterpolator;
import net.minecraft.world.phys.Vec3;

public class ClientSubLevel implements SubLevelAccess {
    /** Half the side of the plot, the ship-local block space around the rotation point. */
    private static final double PLOT_HALF_SIDE = 256.0;
    private final UUID id = UUID.randomUUID();
    private final SubLevelSnapshotInterpolator interpolator = new SubLevelSnapshotInterpolator();
    private Pose3d pose;

    public ClientSubLevel(Pose3d pose) {
        this.pose = pose;
    }

    @Override
    public Pose3d logicalPose() {
        return pose;
    }

    public void setPose(Pose3d pose) {
        this.pose = pose;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public SubLevelSnapshotInterpolator getInterpolator() {
        return interpolator;
    }

    public boolean plotContains(Vec3 point) {
        return Math.abs(point.x - pose.rotationPoint().x()) <= PLOT_HALF_SIDE
                && Math.abs(point.y - pose.rotationPoint().y()) <= PLOT_HALF_SIDE
                && Math.abs(point.z - pose.rotationPoint().z()) <= PLOT_HALF_SIDE;
    }
}
