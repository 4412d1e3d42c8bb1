// Stand-in for the Sable physics mod's pose (another mod, not rebuilt): where a ship's plot lies in
// the world. Local to world subtracts the rotation point, scales, rotates, then adds the position.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public record Pose3d(Vector3dc position, Vector3dc rotationPoint, Vector3dc scale, Quaterniondc orientation)
        implements Pose3dc {
    public Vec3 transformPosition(Vec3 local) {
        Vector3d v = new Vector3d(local.x, local.y, local.z).sub(rotationPoint).mul(scale);
        orientation.transform(v).add(position);
        return new Vec3(v.x, v.y, v.z);
    }

    @Override
    public Vec3 transformPositionInverse(Vec3 world) {
        Vector3d v = new Vector3d(world.x, world.y, world.z).sub(position);
        orientation.transformInverse(v).div(scale).add(rotationPoint);
        return new Vec3(v.x, v.y, v.z);
    }
}
