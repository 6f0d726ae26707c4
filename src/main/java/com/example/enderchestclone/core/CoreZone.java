/*
 * Describes a region of blocks as a cuboid, sphere, cylinder or XZ polygon, chosen by the shape
 * string, together with a dimension name and particle display settings, and answers whether a
 * block position falls inside it. contains uses only the fields of the current shape, so leftover
 * fields from other shapes have no effect, and it never checks dimension. save and load round-trip
 * every field through a compound tag. When keys are absent, load leaves the corners and center
 * null and restores the particle defaults.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;

/** A spatial zone in a level: a cuboid (two corners), a sphere (center/radius),
 *  a cylinder (center/radius/height) or a polygon on the XZ plane (point list),
 *  plus the particle settings used to show it. Unknown shapes are treated as cuboids. */
public final class CoreZone {

    public static final String CUBOID = "cuboid";
    public static final String SPHERE = "sphere";
    public static final String CYLINDER = "cylinder";
    public static final String POLYGON = "polygon";

    public String shape = CUBOID;
    public String dimension = "minecraft:overworld";

    // Cuboid: two opposite corners (pos1 may equal pos2).
    public BlockPos pos1;
    public BlockPos pos2;

    // Sphere / cylinder.
    public BlockPos center;
    public double radius = 0;
    public double height = 0; // cylinder only

    // Polygon: ordered points, treated as a closed 2-D shape on the XZ plane
    // (vertical extent is not used by this shape).
    public final List<BlockPos> polygonPoints = new ArrayList<>();

    public String particleType = "minecraft:end_rod";
    public int particleColor = -1;
    public double particleDensity = 1.0;

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("shape", shape);
        tag.m_128359_("dimension", dimension);
        // Corners and center are written only when set, so load can tell an unset position from
        // one at the origin.
        if (pos1 != null) tag.m_128365_("pos1", NbtUtils.m_129224_(pos1));
        if (pos2 != null) tag.m_128365_("pos2", NbtUtils.m_129224_(pos2));
        if (center != null) tag.m_128365_("center", NbtUtils.m_129224_(center));
        // Radius and height are written for every shape, including shapes that do not use them.
        tag.m_128347_("radius", radius);
        tag.m_128347_("height", height);
        ListTag pointsTag = new ListTag();
        for (BlockPos point : polygonPoints) pointsTag.add(NbtUtils.m_129224_(point));
        tag.m_128365_("polygonPoints", pointsTag);
        tag.m_128359_("particleType", particleType);
        tag.m_128405_("particleColor", particleColor);
        tag.m_128347_("particleDensity", particleDensity);
        return tag;
    }

    /** True if the given block position lies within this zone. */
    public boolean contains(BlockPos pos) {
        switch (shape) {
            case SPHERE -> {
                if (center == null) return false;
                // Measures from the middle of pos (offset 0.5) to the minimum corner of the center
                // block. Example: center (0,0,0) and pos (0,0,0) give 0.25*3 = 0.75, so the radius
                // must be at least about 0.87 to include the center block; a radius of 0 includes
                // nothing.
                double distSq = (pos.m_123341_() + 0.5 - center.m_123341_()) * (pos.m_123341_() + 0.5 - center.m_123341_())
                        + (pos.m_123342_() + 0.5 - center.m_123342_()) * (pos.m_123342_() + 0.5 - center.m_123342_())
                        + (pos.m_123343_() + 0.5 - center.m_123343_()) * (pos.m_123343_() + 0.5 - center.m_123343_());
                return distSq <= radius * radius;
            }
            case CYLINDER -> {
                if (center == null) return false;
                double dx = pos.m_123341_() + 0.5 - center.m_123341_();
                double dz = pos.m_123343_() + 0.5 - center.m_123343_();
                // dy has no 0.5 offset and must lie from 0 to height, so the zone extends upward
                // from the center block. With center y 64 and height 3, blocks at y 64 through 67
                // qualify and none below the center.
                double dy = pos.m_123342_() - center.m_123342_();
                double horizSq = dx * dx + dz * dz;
                return horizSq <= radius * radius && dy >= 0 && dy <= height;
            }
            case POLYGON -> {
                // Fewer than three points cannot enclose an area, so such a zone contains nothing.
                if (polygonPoints.size() < 3) return false;
                // Ray-casting point-in-polygon test on the XZ plane; each vertex's Y is ignored.
                boolean inside = false;
                int n = polygonPoints.size();
                double px = pos.m_123341_() + 0.5;
                double pz = pos.m_123343_() + 0.5;
                // j trails i by one and starts at the last point, so each pass tests the edge
                // between consecutive points, and the first pass closes the loop from the last
                // point back to the first.
                for (int i = 0, j = n - 1; i < n; j = i++) {
                    BlockPos a = polygonPoints.get(i);
                    BlockPos b = polygonPoints.get(j);
                    double ax = a.m_123341_() + 0.5, az = a.m_123343_() + 0.5;
                    double bx = b.m_123341_() + 0.5, bz = b.m_123343_() + 0.5;
                    // An edge counts only if its ends lie on opposite sides of pz, which also
                    // guarantees bz differs from az, so the division is never by zero. The edge is
                    // crossed when its X at height pz lies beyond px. An odd number of crossings
                    // leaves inside true.
                    boolean intersects = (az > pz) != (bz > pz)
                            && px < (bx - ax) * (pz - az) / (bz - az) + ax;
                    if (intersects) inside = !inside;
                }
                return inside;
            }
            default -> {
                // Cuboid, and any unknown shape.
                if (pos1 == null || pos2 == null) return false;
                // Corners may be given in any order; min and max make both bounds inclusive. For
                // example, corners (5,0,2) and (1,3,4) admit x 1 to 5, y 0 to 3 and z 2 to 4.
                int minX = Math.min(pos1.m_123341_(), pos2.m_123341_());
                int maxX = Math.max(pos1.m_123341_(), pos2.m_123341_());
                int minY = Math.min(pos1.m_123342_(), pos2.m_123342_());
                int maxY = Math.max(pos1.m_123342_(), pos2.m_123342_());
                int minZ = Math.min(pos1.m_123343_(), pos2.m_123343_());
                int maxZ = Math.max(pos1.m_123343_(), pos2.m_123343_());
                return pos.m_123341_() >= minX && pos.m_123341_() <= maxX
                        && pos.m_123342_() >= minY && pos.m_123342_() <= maxY
                        && pos.m_123343_() >= minZ && pos.m_123343_() <= maxZ;
            }
        }
    }

    public static CoreZone load(CompoundTag tag) {
        CoreZone zone = new CoreZone();
        zone.shape = tag.m_128461_("shape");
        zone.dimension = tag.m_128461_("dimension");
        zone.pos1 = tag.m_128441_("pos1") ? NbtUtils.m_129239_(tag.m_128469_("pos1")) : null;
        zone.pos2 = tag.m_128441_("pos2") ? NbtUtils.m_129239_(tag.m_128469_("pos2")) : null;
        zone.center = tag.m_128441_("center") ? NbtUtils.m_129239_(tag.m_128469_("center")) : null;
        zone.radius = tag.m_128459_("radius");
        zone.height = tag.m_128459_("height");
        // 10 = compound tag type
        ListTag pointsTag = tag.m_128437_("polygonPoints", 10);
        for (int i = 0; i < pointsTag.size(); i++) {
            zone.polygonPoints.add(NbtUtils.m_129239_(pointsTag.m_128728_(i)));
        }
        // When absent, the particle keys fall back to the same values as the field initializers.
        zone.particleType = tag.m_128441_("particleType") ? tag.m_128461_("particleType") : "minecraft:end_rod";
        zone.particleColor = tag.m_128441_("particleColor") ? tag.m_128451_("particleColor") : -1;
        zone.particleDensity = tag.m_128441_("particleDensity") ? tag.m_128459_("particleDensity") : 1.0;
        return zone;
    }
}
