// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A stack of transforms; the top one is changed by translate, scale and mulPose. */
public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    public void m_85836_() { stack.push(new Matrix4f(stack.peek())); } // pushPose
    public void m_85849_() { // popPose
        if (stack.size() == 1) throw new IllegalStateException("Pose stack underflow");
        stack.pop();
    }
    public void m_252880_(float x, float y, float z) { stack.peek().translate(x, y, z); } // translate
    public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y, z); } // scale
    public void m_252781_(Quaternionf rotation) { stack.peek().rotate(rotation); } // mulPose

    /** Where the point (x, y) lands under the top transform. */
    public Vector3f standinTransform(float x, float y) { return stack.peek().transformPosition(new Vector3f(x, y, 0)); }
}
