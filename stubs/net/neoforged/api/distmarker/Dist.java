// Stand-in for NeoForge 21.1's Dist (the loader, not rebuilt).
package net.neoforged.api.distmarker;

/**
 * Only CLIENT here; NeoForge also has DEDICATED_SERVER.
 */
public enum Dist { CLIENT }
