// Stand-in for Minecraft 1.21.1's Font (a host program, not rebuilt): a plain fixed-width font.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        // Six pixels a character; Minecraft's glyph widths vary.
        return text.length() * 6;
    }
}
