// Stand-in for the Sable physics mod's read-only pose (another mod, not rebuilt).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public interface Pose3dc {
    Vector3dc position();

    Vector3dc rotationPoint();

    Vector3dc scale();

    Quaterniondc orientation();

    Vec3 transformPositionInverse(Vec3 world);
}
