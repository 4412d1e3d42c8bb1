// Stand-in for Minecraft 1.21.1's PoseStack (a host program, not rebuilt): a stack of JOML matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;

import org.joml.Matrix4f;

public class PoseStack {
    private final ArrayDeque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Matrix4f());
    }

    public void pushPose() {
        stack.push(new Matrix4f(stack.peek()));
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        stack.peek().translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        stack.peek().scale(x, y, z);
    }

    /** The current transform, read by GuiGraphics to place what it draws. */
    public Matrix4f last() {
        // Gives the matrix; Minecraft's last() gives a Pose.
        return stack.peek();
    }
}
