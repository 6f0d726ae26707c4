/*
 * Holds one mob's NPC behavior settings and moves them between public fields and a compound under
 * a fixed key in the entity's persistent data. get builds a fresh object on every call and uses
 * defaults for absent keys. save replaces the whole compound, so changes to an instance take
 * effect only once saved. isConfigured decides whether the behavior handlers act on a mob at all.
 */
package com.example.enderchestclone.core;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Per-entity persistent behavior config, stored in the entity NBT persistent data tag.
 */
public final class NpcData {
    /**
     * Key of the sub-compound in the persistent data; all other keys live inside it.
     */
    private static final String TAG_ROOT = "EccNpcData";

    private static final String TAG_AGGRO = "aggro";
    private static final String TAG_FAKE_MELEE = "fakeMelee";
    private static final String TAG_DAMAGE = "damage";
    private static final String TAG_RESPAWN_POS = "respawnPos";
    private static final String TAG_RESPAWN_DIM = "respawnDim";
    private static final String TAG_RESPAWN_DELAY_TICKS = "respawnDelayTicks";
    private static final String TAG_RANGED_ATTACK = "rangedAttack";
    private static final String TAG_RANGED_HOTBAR = "rangedHotbar";
    private static final String TAG_PASSIVE = "passive";
    private static final String TAG_AGGRO_ON_HIT = "aggroOnHit";
    private static final String TAG_ANCHOR_POS = "anchorPos";
    private static final String TAG_PATH = "path";
    private static final String TAG_ATTRIBUTES = "attributesTag";

    /**
     * Damage bounds exposed to callers; get and save store whatever damage value is set.
     */
    public static final double DEFAULT_DAMAGE = 2.0D;
    public static final double MIN_DAMAGE = 0.0D;
    public static final double MAX_DAMAGE = 100.0D;

    /**
     * A delay of 0 makes the behavior handlers respawn the mob inside the death event; 24000 is
     * the upper bound offered.
     */
    public static final int DEFAULT_RESPAWN_DELAY_TICKS = 0;
    public static final int MIN_RESPAWN_DELAY_TICKS = 0;
    public static final int MAX_RESPAWN_DELAY_TICKS = 24000;

    /**
     * Shared with the ranged slot rotation and the per-slot cooldown array in the behavior
     * handlers.
     */
    public static final int RANGED_SLOT_COUNT = 9;

    public boolean aggro = false;
    public boolean fakeMelee = false;
    public double damage = DEFAULT_DAMAGE;
    /**
     * Non-null enables respawning on death.
     */
    @Nullable
    public BlockPos respawnPos;
    @Nullable
    public ResourceKey<Level> respawnDimension;
    public int respawnDelayTicks = DEFAULT_RESPAWN_DELAY_TICKS;
    /** Enabled flag for ranged attacks; items are stored in {@link #rangedHotbar}. */
    public boolean rangedAttack = false;
    /** Item projectiles / spell casters the NPC fires at range (Irons Spellbooks compatible). */
    public ItemHotbarData rangedHotbar = new ItemHotbarData();
    /** Peaceful mode: never attacks players even if aggro is enabled. */
    public boolean passive = false;
    /** Temporarily attack players after this NPC has been hurt by one. */
    public boolean aggroOnHit = false;
    /**
     * Used only while pathWaypoints is empty.
     */
    @Nullable
    public BlockPos anchorPos;
    /**
     * The list is final, so loading appends to it and copies must use addAll rather than
     * assignment.
     */
    public final List<BlockPos> pathWaypoints = new ArrayList<>();
    /**
     * An empty tag means no RPG attributes and is not written by save.
     */
    public CompoundTag attributesTag = new CompoundTag();

    public ItemStack getRangedItemStack(int index) {
        return rangedHotbar.getStack(index);
    }

    public void setRangedItemFromStack(int index, ItemStack stack) {
        rangedHotbar.setStack(index, stack);
    }

    public boolean hasAnyRangedItem() {
        return rangedHotbar.hasAnyItem();
    }

    /**
     * Returns a default instance when the root is missing or not a compound (type id 10). Absent
     * booleans read as false, while damage and delay use their explicit defaults and positions
     * read as null. Waypoints come from a list of compounds, in stored order.
     */
    public static NpcData get(LivingEntity entity) {
        CompoundTag persistentRoot = entity.getPersistentData();
        NpcData data = new NpcData();
        if (!persistentRoot.m_128425_(TAG_ROOT, 10)) {
            return data;
        }

        CompoundTag tag = persistentRoot.m_128469_(TAG_ROOT);
        data.aggro = tag.m_128471_(TAG_AGGRO);
        data.fakeMelee = tag.m_128471_(TAG_FAKE_MELEE);
        data.damage = tag.m_128441_(TAG_DAMAGE) ? tag.m_128459_(TAG_DAMAGE) : DEFAULT_DAMAGE;
        data.respawnPos = tag.m_128441_(TAG_RESPAWN_POS) ? NbtUtils.m_129239_(tag.m_128469_(TAG_RESPAWN_POS)) : null;
        data.respawnDimension = tag.m_128441_(TAG_RESPAWN_DIM)
                ? ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(tag.m_128461_(TAG_RESPAWN_DIM)))
                : null;
        data.respawnDelayTicks = tag.m_128441_(TAG_RESPAWN_DELAY_TICKS)
                ? tag.m_128451_(TAG_RESPAWN_DELAY_TICKS) : DEFAULT_RESPAWN_DELAY_TICKS;
        data.rangedAttack = tag.m_128471_(TAG_RANGED_ATTACK);
        data.rangedHotbar = tag.m_128425_(TAG_RANGED_HOTBAR, 10)
                ? ItemHotbarData.load(tag.m_128469_(TAG_RANGED_HOTBAR))
                : new ItemHotbarData();
        data.passive = tag.m_128471_(TAG_PASSIVE);
        data.aggroOnHit = tag.m_128471_(TAG_AGGRO_ON_HIT);
        data.anchorPos = tag.m_128441_(TAG_ANCHOR_POS) ? NbtUtils.m_129239_(tag.m_128469_(TAG_ANCHOR_POS)) : null;
        ListTag pathList = tag.m_128437_(TAG_PATH, 10);
        for (int i = 0; i < pathList.size(); i++) {
            data.pathWaypoints.add(NbtUtils.m_129239_(pathList.m_128728_(i)));
        }
        data.attributesTag = tag.m_128425_(TAG_ATTRIBUTES, 10)
                ? tag.m_128469_(TAG_ATTRIBUTES) : new CompoundTag();
        return data;
    }

    /**
     * Any behavior flag, position, waypoint or attribute entry marks the mob as managed; damage,
     * delay, dimension and hotbar contents alone do not.
     */
    public boolean isConfigured() {
        return aggro
                || fakeMelee
                || respawnPos != null
                || rangedAttack
                || passive
                || aggroOnHit
                || anchorPos != null
                || !pathWaypoints.isEmpty()
                || !attributesTag.m_128456_();
    }

    /**
     * Writes every scalar each time but skips null positions, a null dimension and an empty
     * attribute tag, so a round trip through get restores these as null or empty. The new compound
     * replaces any earlier root.
     */
    public void save(LivingEntity entity) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(TAG_AGGRO, aggro);
        tag.m_128379_(TAG_FAKE_MELEE, fakeMelee);
        tag.m_128347_(TAG_DAMAGE, damage);
        if (respawnPos != null) {
            tag.m_128365_(TAG_RESPAWN_POS, NbtUtils.m_129224_(respawnPos));
        }
        if (respawnDimension != null) {
            tag.m_128359_(TAG_RESPAWN_DIM, respawnDimension.m_135782_().toString());
        }
        tag.m_128405_(TAG_RESPAWN_DELAY_TICKS, respawnDelayTicks);
        tag.m_128379_(TAG_RANGED_ATTACK, rangedAttack);
        tag.m_128365_(TAG_RANGED_HOTBAR, rangedHotbar.save());
        tag.m_128379_(TAG_PASSIVE, passive);
        tag.m_128379_(TAG_AGGRO_ON_HIT, aggroOnHit);
        if (anchorPos != null) {
            tag.m_128365_(TAG_ANCHOR_POS, NbtUtils.m_129224_(anchorPos));
        }
        ListTag pathList = new ListTag();
        for (BlockPos waypoint : pathWaypoints) {
            pathList.add(NbtUtils.m_129224_(waypoint));
        }
        tag.m_128365_(TAG_PATH, pathList);
        if (!attributesTag.m_128456_()) {
            tag.m_128365_(TAG_ATTRIBUTES, attributesTag);
        }
        entity.getPersistentData().m_128365_(TAG_ROOT, tag);
    }
}
