// Stand-in for Minecraft 1.21.1's KeyMapping (a host program, not rebuilt): counts real clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name, category;
    private int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
        ALL.add(this);
    }

    /** A key press clicks every mapping bound to that key, as the game's keyboard handler does. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) if (mapping.key == key && key != InputConstants.UNKNOWN.getValue()) mapping.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
