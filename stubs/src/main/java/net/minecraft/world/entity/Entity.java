// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityProviderHolder;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity implements ICapabilityProvider {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean removed, invulnerable, noGravity, invisible, silent, customNameVisible, sneaking;
    @Nullable private Component customName;
    private CompoundTag persistentData = new CompoundTag();
    public final CapabilityProviderHolder standinCaps = new CapabilityProviderHolder();
    /** tickCount */
    public int f_19797_;
    /** invulnerableTime: the stand-in keeps no invulnerability frames, so it stays 0. */
    public int f_19802_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        standinCaps.gather(Entity.class, this);
    }

    public UUID m_20148_() { return uuid; }
    public void standinSetUUID(UUID id) { this.uuid = id; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** getY(scale): the height within the bounding box. */
    public double m_20227_(double scale) { return y + m_20206_() * scale; }
    /** getEyeY */
    public double m_20188_() { return y + m_20206_() * 0.85; }
    /** getBbHeight */
    public float m_20206_() { return type.standinHeight(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    /** getBoundingBox */
    public AABB m_20191_() { double w = type.standinWidth() / 2; return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yaw) { this.yRot = yaw; }
    public void m_146926_(float pitch) { this.xRot = pitch; }
    /** setPos */
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    /** moveTo */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) { m_6034_(x, y, z); yRot = yaw; xRot = pitch; }
    /** teleportTo */
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    /** distanceToSqr(x, y, z) */
    public double m_20275_(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    /** distanceToSqr(entity) */
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public Level m_9236_() { return level; }
    public void standinSetLevel(Level level) { this.level = level; }
    @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public EntityType<?> m_6095_() { return type; }
    /** getName */
    public Component m_7755_() { return customName != null ? customName : type.m_20676_(); }
    /** getDisplayName */
    public Component m_5446_() { return m_7755_(); }
    /** setCustomName */
    public void m_6593_(@Nullable Component name) { this.customName = name; }
    /** setCustomNameVisible */
    public void m_20340_(boolean visible) { this.customNameVisible = visible; }
    /** setInvulnerable */
    public void m_20331_(boolean v) { this.invulnerable = v; }
    public boolean standinInvulnerable() { return invulnerable; }
    /** setNoGravity */
    public void m_20242_(boolean v) { this.noGravity = v; }
    /** setInvisible */
    public void m_6842_(boolean v) { this.invisible = v; }
    /** getScoreboardName */
    public String m_6302_() { return uuid.toString(); }
    /** isShiftKeyDown */
    public boolean m_6144_() { return sneaking; }
    public void standinSetSneaking(boolean s) { this.sneaking = s; }
    /** isSpectator */
    public boolean m_5833_() { return false; }
    /** isAlive */
    public boolean m_6084_() { return !removed; }
    /** discard */
    public void m_146870_() { removed = true; if (level instanceof ServerLevel sl) sl.standinRemoveEntity(this); }
    /** hurt: plain entities take no damage. */
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    /** hasPermissions */
    public boolean m_20310_(int level) { return false; }
    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(m_20194_(), level instanceof ServerLevel sl ? sl : null, m_20182_(), this, 0, m_7755_().getString(), c -> { });
    }
    public CompoundTag getPersistentData() { return persistentData; }

    /** pick: the first non-air block along the look direction, or a miss. */
    public HitResult m_19907_(double distance, float partialTick, boolean fluids) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        Vec3 dir = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        Vec3 eye = new Vec3(x, m_20188_(), z);
        // The ray is sampled every 0.1 block and stops at any non-air block, ignoring block
        // shapes, fluids and partialTick, and always reports face UP; Minecraft traces exact
        // shapes with a clip and reports the face actually hit.
        for (double d = 0; d <= distance; d += 0.1) {
            Vec3 at = eye.m_82520_(dir.f_82479_ * d, dir.f_82480_ * d, dir.f_82481_ * d);
            BlockPos pos = BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_);
            if (!level.m_8055_(pos).isAir()) return new BlockHitResult(at, Direction.UP, pos, false);
        }
        // A miss here names the entity's own block, where Minecraft's clip names the block at the
        // ray's end.
        return BlockHitResult.miss(eye.m_82520_(dir.f_82479_ * distance, dir.f_82480_ * distance, dir.f_82481_ * distance), Direction.UP, BlockPos.m_274561_(x, y, z));
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        // Position and rotation go under separate X, Y, Z, Yaw and Pitch keys, where Minecraft
        // writes Pos and Rotation lists, so tags saved here don't match the game's layout.
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        // The name is stored as plain text, where Minecraft stores it as component JSON, so
        // formatting is lost on reload.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128379_("CustomNameVisible", customNameVisible);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Invisible", invisible);
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        tag.m_128365_("ForgeCaps", standinCaps.serializeNBT());
        standinSave(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        customNameVisible = tag.m_128471_("CustomNameVisible");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        invisible = tag.m_128471_("Invisible");
        persistentData = tag.m_128469_("ForgeData").m_6426_();
        standinCaps.deserializeNBT(tag.m_128469_("ForgeCaps"));
        standinLoad(tag);
    }

    protected void standinSave(CompoundTag tag) { }
    protected void standinLoad(CompoundTag tag) { }

    /** One game tick of this entity. */
    public void standinTick() { f_19797_++; }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) { return standinCaps.getCapability(cap, side); }

    /** Forge: invalidates and revives attached capabilities (death and respawn). */
    public void invalidateCaps() { standinCaps.invalidate(); }
    public void reviveCaps() { standinCaps.revive(); }
}
