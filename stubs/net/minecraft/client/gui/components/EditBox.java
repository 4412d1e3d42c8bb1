// Stand-in for Minecraft 1.21.1's EditBox (a host program, not rebuilt).
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    /**
     * Font, position and size are ignored here; the game's EditBox keeps them.
     */
    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /** As typing does: cut to the maximum length, then tell the responder. */
    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
        if (responder != null) responder.accept(this.value);
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }
}
