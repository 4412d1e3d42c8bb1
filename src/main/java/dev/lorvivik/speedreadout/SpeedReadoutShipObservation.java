/*
 * An immutable capture of one ship: its id, the player's ship-local position, the stopped flag,
 * and buffered frames pairing a game tick with a pose. Pose.transform maps a local point to world
 * space.
 */
package dev.lorvivik.speedreadout;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

record SpeedReadoutShipObservation(
        UUID id,
        Vec3 localPlayer,
        boolean stopped,
        List<Frame> frames) {
    record Frame(int tick, Pose pose) {
    }

    record Pose(
            Vec3 position,
            Vec3 pivot,
            Vec3 scale,
            Quaterniond orientation) {
        /**
         * Subtracts the pivot, scales per axis, rotates in place by the orientation, then adds the
         * position. For example, local (2,0,0) with pivot (1,0,0), unit scale, no rotation and
         * position (10,0,0) gives (11,0,0).
         */
        Vec3 transform(Vec3 local) {
            Vector3d v = new Vector3d(
                    (local.x - pivot.x) * scale.x,
                    (local.y - pivot.y) * scale.y,
                    (local.z - pivot.z) * scale.z);
            orientation.transform(v);
            return new Vec3(
                    v.x + position.x,
                    v.y + position.y,
                    v.z + position.z);
        }
    }
}
