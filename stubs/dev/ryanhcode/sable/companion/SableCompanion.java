// Stand-in for the Sable physics mod's companion API (another mod, not rebuilt): only what
// SpeedReadoutSableBridge calls, over the ships the runner sails.
package dev.ryanhcode.sable.companion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();
    /** The ships of the client's current level, and the one each entity is aboard. */
    public final List<ClientSubLevel> subLevels = new ArrayList<>();
    public final Map<Entity, ClientSubLevel> aboard = new HashMap<>();

    /** A point in a ship's plot goes through the ship's current pose into the world. */
    public Vec3 projectOutOfSubLevel(Level level, Vec3 point) {
        ClientSubLevel ship = shipAt(point);
        return ship == null ? point : ship.logicalPose().transformPosition(point);
    }

    public SubLevelAccess getTrackingOrVehicleSubLevel(Entity entity) {
        return aboard.get(entity);
    }

    public SubLevelAccess getContaining(Entity entity) {
        return shipAt(entity.position());
    }

    private ClientSubLevel shipAt(Vec3 point) {
        return subLevels.stream().filter(ship -> ship.plotContains(point)).findFirst().orElse(null);
    }
}
