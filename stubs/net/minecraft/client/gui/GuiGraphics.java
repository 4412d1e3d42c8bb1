// Stand-in for Minecraft 1.21.1's GuiGraphics (a host program, not rebuilt): instead of drawing,
// it records each string and fill at the place the pose stack puts it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import org.joml.Vector3f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int width, height;
    /** Every draw call, described; and the drawn strings alone. */
    public final List<String> drawn = new ArrayList<>();
    public final List<String> strings = new ArrayList<>();

    /**
     * The real GuiGraphics is built from the client and a buffer source, unlike this stub, which
     * takes a fixed size.
     */
    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector3f from = place(x1, y1), to = place(x2, y2);
        drawn.add(String.format(Locale.ROOT, "fill %.1f,%.1f to %.1f,%.1f colour %08X", from.x, from.y, to.x, to.y, color));
    }

    /**
     * This stub ignores the shadow flag; the real class draws a drop shadow when it is true.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector3f at = place(x, y);
        drawn.add(String.format(Locale.ROOT, "text %.1f,%.1f scale %.2f colour %08X %s",
                at.x, at.y, pose.last().m00(), color, text));
        strings.add(text);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    private Vector3f place(int x, int y) {
        return pose.last().transformPosition(new Vector3f(x, y, 0));
    }
}
