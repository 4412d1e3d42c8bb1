// Stand-in for the Sable physics mod's sub-level view (another mod, not rebuilt).
package dev.ryanhcode.sable.companion;

import java.util.UUID;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface SubLevelAccess {
    Pose3dc logicalPose();

    UUID getUniqueId();
}
