// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEgg;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    /** ARMOR_STAND */
    public static final EntityType<ArmorStand> f_20529_ = new EntityType<>(ArmorStand::new, 0.5f, 1.975f, 20, false);
    private static final EntityType<Entity> PLAYER = new EntityType<>(null, 0.6f, 1.8f, 20, false);

    @Nullable private final EntityFactory<T> factory;
    private final float width, height, maxHealth;
    private final boolean egg;

    public EntityType(@Nullable EntityFactory<T> factory, float width, float height, float maxHealth, boolean egg) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.egg = egg;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityType<T> standinPlayer() { return (EntityType<T>) PLAYER; }
    public float standinWidth() { return width; }
    public float standinHeight() { return height; }
    public float standinMaxHealth() { return maxHealth; }
    public boolean standinHasEgg() { return egg; }

    /** getDescription */
    public Component m_20676_() {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return Component.m_237115_("entity." + (id == null ? "unknown" : id.m_135827_() + "." + id.m_135815_()));
    }

    /** create: a new entity of this type, not yet in the level; null for types that can't be made. */
    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.create(this, level); }

    /** spawn: creates the entity at the block's centre, sets a mob up and adds it to the level. */
    @Nullable
    public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        // Yaw is fixed at 0 here, where Minecraft gives a spawned entity a random facing.
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
        if (entity instanceof Mob mob) mob.m_6518_(level, level.m_6436_(pos), reason, null, null);
        // Null comes back here when the level refuses the entity, while Minecraft adds it with its
        // passengers and returns it either way.
        return level.m_7967_(entity) ? entity : null;
    }

    /**
     * Only these eleven types are registered here, unlike the game's full registry; lookups of any
     * other id find nothing.
     */
    public static void standinRegister() {
        ForgeRegistries.ENTITY_TYPES.register("minecraft:player", PLAYER);
        ForgeRegistries.ENTITY_TYPES.register("minecraft:armor_stand", f_20529_);
        ForgeRegistries.ENTITY_TYPES.register("minecraft:zombie", new EntityType<>(Zombie::new, 0.6f, 1.95f, 20, true));
        ForgeRegistries.ENTITY_TYPES.register("minecraft:skeleton", new EntityType<>(Skeleton::new, 0.6f, 1.99f, 20, true));
        ForgeRegistries.ENTITY_TYPES.register("minecraft:pig", new EntityType<>(Pig::new, 0.9f, 0.9f, 10, true));
        ForgeRegistries.ENTITY_TYPES.register("minecraft:villager", new EntityType<>(Villager::new, 0.6f, 1.95f, 20, true));
        ForgeRegistries.ENTITY_TYPES.register("minecraft:item", new EntityType<ItemEntity>(ItemEntity::new, 0.25f, 0.25f, 0, false));
        ForgeRegistries.ENTITY_TYPES.register("minecraft:snowball", new EntityType<Snowball>(Snowball::new, 0.25f, 0.25f, 0, false));
        ForgeRegistries.ENTITY_TYPES.register("minecraft:egg", new EntityType<ThrownEgg>(ThrownEgg::new, 0.25f, 0.25f, 0, false));
        ForgeRegistries.ENTITY_TYPES.register("minecraft:experience_bottle", new EntityType<ThrownExperienceBottle>(ThrownExperienceBottle::new, 0.25f, 0.25f, 0, false));
        ForgeRegistries.ENTITY_TYPES.register("minecraft:potion", new EntityType<ThrownPotion>(ThrownPotion::new, 0.25f, 0.25f, 0, false));
    }
}
