// Stand-in for Minecraft 1.21.1's client (a host program, not rebuilt): the state the mod reads,
// set by the runner.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Entity player;
    public Level level;
    public Screen screen;
    public final Options options = new Options();
    public final Font font = new Font();
    public boolean pause;
    /** The window's size in scaled GUI pixels. */
    public int guiWidth = 427, guiHeight = 240;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public boolean isPaused() {
        return pause;
    }

    public void setScreen(Screen screen) {
        // Skips the removed() call Minecraft makes on the old screen.
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }
}
