// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** A dust particle of a colour (red, green, blue from 0 to 1) and a scale. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;

    public DustParticleOptions(Vector3f color, float scale) { this.color = color; }

    @Override public String toString() {
        return String.format("minecraft:dust #%02x%02x%02x", Math.round(color.x * 255), Math.round(color.y * 255), Math.round(color.z * 255));
    }
}
