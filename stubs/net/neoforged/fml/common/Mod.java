// Stand-in for NeoForge 21.1's @Mod (the loader, not rebuilt).
package net.neoforged.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {
    String value();

    /**
     * Defaults to CLIENT alone here; NeoForge's default also lists DEDICATED_SERVER.
     */
    Dist[] dist() default {Dist.CLIENT};
}
