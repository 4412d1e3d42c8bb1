// Stand-in for Minecraft 1.21.1's Button (a host program, not rebuilt).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    private Button(Component message, OnPress onPress) {
        super(message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** What a click on an active button does. */
    public void onPress() {
        onPress.onPress(this);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Nothing is drawn here, so neither bounds nor tooltips are kept. */
        public Builder bounds(int x, int y, int width, int height) {
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            return this;
        }

        public Button build() {
            return new Button(message, onPress);
        }
    }
}
