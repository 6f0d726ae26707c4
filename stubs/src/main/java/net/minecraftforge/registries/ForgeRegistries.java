// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ForgeRegistries {
    private static final Map<ResourceLocation, ForgeRegistry<?>> BY_NAME = new LinkedHashMap<>();

    /**
     * These registries start empty, unlike Forge's, which already hold the vanilla entries, so a
     * default such as air resolves to nothing until something registers it.
     */
    public static final IForgeRegistry<Block> BLOCKS = create("block", "air");
    public static final IForgeRegistry<Item> ITEMS = create("item", "air");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = create("entity_type", "pig");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = create("block_entity_type", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = create("menu", null);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = create("particle_type", null);

    private static <V> ForgeRegistry<V> create(String name, @Nullable String defaultKey) {
        ForgeRegistry<V> r = new ForgeRegistry<>(new ResourceLocation("minecraft", name), defaultKey == null ? null : new ResourceLocation("minecraft", defaultKey));
        BY_NAME.put(r.getRegistryName(), r);
        return r;
    }

    /** The registry with that id; one without a default is made for any other id (e.g. creative_mode_tab). */
    @SuppressWarnings("unchecked")
    static <V> ForgeRegistry<V> byName(ResourceLocation name) {
        return (ForgeRegistry<V>) BY_NAME.computeIfAbsent(name, n -> new ForgeRegistry<>(n, null));
    }
}
