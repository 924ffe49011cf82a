// Stand-in for the game (Minecraft): a stack of model transforms, on JOML.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    /**
     * Pose matrix only; the game's Pose also has a normal matrix.
     */
    public record Pose(Matrix4f pose) {}

    public PoseStack() {
        poses.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.push(new Pose(new Matrix4f(last().pose())));
    }

    public void popPose() {
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public void mulPose(Quaternionfc rotation) {
        last().pose().rotate(rotation);
    }
}
