// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.core.particles;

import net.minecraftforge.registries.ForgeRegistries;

/** The particle types the mod sends; the stand-in counts them and draws nothing. */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("particle_123744");
    public static final SimpleParticleType f_123745_ = new SimpleParticleType("particle_123745");
    public static final SimpleParticleType f_123748_ = new SimpleParticleType("particle_123748");
    public static final SimpleParticleType f_123771_ = new SimpleParticleType("particle_123771");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("particle_123797");
    public static final SimpleParticleType f_123808_ = new SimpleParticleType("particle_123808");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("minecraft:end_rod");
    public static final SimpleParticleType f_175830_ = new SimpleParticleType("particle_175830");

    /** Registers the types known by id. */
    public static void standinRegister() { ForgeRegistries.PARTICLE_TYPES.register("minecraft:end_rod", f_123810_); }
}
