/*
 * Draws a zone with server-side particles, holding no state, so each call emits one set of
 * particles. renderOnce picks a point with center, then either traces the cuboid's edges through
 * outlineCuboid and sendEdgeParticle or emits one burst at that point for other shapes. Every
 * emission passes through count, which scales a base amount by the zone's particleDensity and
 * skips the send when the result rounds to zero. It also passes through particleType, which picks
 * a coloured dust or a registry particle.
 */
package com.example.enderchestclone.core;

import javax.annotation.Nullable;

import org.joml.Vector3f;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.registries.ForgeRegistries;

/** Server-side particle outline renderer for zones. */
final class QuestZoneRenderer {

    /**
     * Horizontal edges are sampled at i = 0..12, so each gets 13 points, both corners included.
     */
    private static final int EDGE_POINTS = 12; // per edge

    private QuestZoneRenderer() {}

    /**
     * Nothing is drawn when center finds no point. A cuboid missing a corner falls through to the
     * burst branch, placed at whichever of pos1 or center is set.
     */
    static void renderOnce(ServerLevel level, CoreZone zone) {
        BlockPos center = center(zone);
        if (center == null) return;
        if ("cuboid".equals(zone.shape) && zone.pos1 != null && zone.pos2 != null) {
            outlineCuboid(level, zone, zone.pos1, zone.pos2);
        } else {
            // sphere/cylinder/polygon: a small particle burst near the
            // configured centre.
            if (count(zone, 20) > 0) level.m_8767_(particleType(zone), center.m_123341_() + 0.5, center.m_123342_() + 0.5,
                    center.m_123343_() + 0.5, count(zone, 20), 0.5, 0.5, 0.5, 0.02);
        }
    }

    @Nullable
    static BlockPos center(CoreZone zone) {
        if ("cuboid".equals(zone.shape) && zone.pos1 != null && zone.pos2 != null) {
            return new BlockPos((zone.pos1.m_123341_() + zone.pos2.m_123341_()) / 2,
                    (zone.pos1.m_123342_() + zone.pos2.m_123342_()) / 2,
                    (zone.pos1.m_123343_() + zone.pos2.m_123343_()) / 2);
        }
        // Both sphere and cylinder centre on {@code center}.
        if (("sphere".equals(zone.shape) || "cylinder".equals(zone.shape)) && zone.center != null) {
            return zone.center;
        }
        if ("polygon".equals(zone.shape) && !zone.polygonPoints.isEmpty()) {
            // Sums are longs so that adding many coordinates cannot overflow an int before
            // dividing. The average truncates, so points at x 1 and 2 give 1.
            long x = 0, y = 0, z = 0;
            for (BlockPos p : zone.polygonPoints) { x += p.m_123341_(); y += p.m_123342_(); z += p.m_123343_(); }
            int n = zone.polygonPoints.size();
            return new BlockPos((int) (x / n), (int) (y / n), (int) (z / n));
        }
        // Unknown shapes and incomplete data fall back to pos1, then center, and may yield null.
        return zone.pos1 != null ? zone.pos1 : zone.center;
    }

    private static void outlineCuboid(ServerLevel level, CoreZone zone, BlockPos a, BlockPos b) {
        // Taking min and max lets the two corners be given in either order.
        int minX = Math.min(a.m_123341_(), b.m_123341_()), maxX = Math.max(a.m_123341_(), b.m_123341_());
        int minY = Math.min(a.m_123342_(), b.m_123342_()), maxY = Math.max(a.m_123342_(), b.m_123342_());
        int minZ = Math.min(a.m_123343_(), b.m_123343_()), maxZ = Math.max(a.m_123343_(), b.m_123343_());
        for (int i = 0; i <= EDGE_POINTS; i++) {
            double t = (double) i / EDGE_POINTS;
            // t runs from 0 to 1 in twelfths. For x from 0 to 6 the samples land at 0, 0.5, 1 … 6.
            double x = minX + (maxX - minX) * t, z = minZ + (maxZ - minZ) * t;
            // The 8 horizontal edges: 4 along X, 4 along Z.
            sendEdgeParticle(level, zone, x, minY, minZ); sendEdgeParticle(level, zone, x, minY, maxZ);
            sendEdgeParticle(level, zone, x, maxY, minZ); sendEdgeParticle(level, zone, x, maxY, maxZ);
            sendEdgeParticle(level, zone, minX, minY, z); sendEdgeParticle(level, zone, maxX, minY, z);
            sendEdgeParticle(level, zone, minX, maxY, z); sendEdgeParticle(level, zone, maxX, maxY, z);
        }
        // The 4 vertical edges, one particle per block.
        for (double y = minY; y <= maxY + 0.01; y += 1.0) {
            // y steps by whole blocks. The 0.01 slack keeps maxY in the range despite double
            // accumulation, so minY 64 and maxY 66 draw at 64, 65 and 66.
            sendEdgeParticle(level, zone, minX, y, minZ); sendEdgeParticle(level, zone, minX, y, maxZ);
            sendEdgeParticle(level, zone, maxX, y, minZ); sendEdgeParticle(level, zone, maxX, y, maxZ);
        }
    }

    private static void sendEdgeParticle(ServerLevel level, CoreZone zone, double x, double y, double z) {
        // The +0.5 centres the particle on the block, and zero spread and speed keep it at that
        // spot. At density 0.4 the count rounds to 0 and nothing is sent, while 1.6 gives 2.
        if (count(zone, 1) > 0) level.m_8767_(particleType(zone), x + 0.5, y + 0.5, z + 0.5, count(zone, 1), 0, 0, 0, 0);
    }

    /** The zone's density scales how many particles are drawn at each point. */
    private static int count(CoreZone zone, int base) {
        // Math.round rounds half up, so base 20 at density 0.5 gives 10 and base 1 at density 0.5
        // gives 1.
        return (int) Math.round(base * zone.particleDensity);
    }

    /** A dust particle of the zone's colour where one is set, else its particle type (END_ROD when unknown). */
    private static ParticleOptions particleType(CoreZone zone) {
        // A negative colour means no colour is set.
        if (zone.particleColor >= 0) {
            int c = zone.particleColor;
            // Unpacks 0xRRGGBB into 0–1 channels, so 0xFF8000 becomes roughly (1.0, 0.50, 0.0) at
            // dust size 1.0.
            return new DustParticleOptions(new Vector3f((c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f), 1.0f);
        }
        ResourceLocation id = ResourceLocation.m_135820_(zone.particleType);
        ParticleType<?> type = id == null ? null : ForgeRegistries.PARTICLE_TYPES.getValue(id);
        // Only particle types that are themselves options objects pass; types that need extra
        // options use the fallback.
        return type instanceof ParticleOptions options ? options : ParticleTypes.f_123810_;
    }
}
