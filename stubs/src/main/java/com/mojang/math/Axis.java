// Stand-in for the host (Minecraft's maths helpers): rotations about the axes as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** YP: the positive Y axis */
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

    Quaternionf standinRotation(float radians);

    /** rotationDegrees */
    default Quaternionf m_252977_(float degrees) { return standinRotation((float) Math.toRadians(degrees)); }
}
