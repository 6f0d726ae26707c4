// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The value under the key; for a registry with a default (items, blocks: air) the default when none. */
    @Nullable V getValue(ResourceLocation key);

    /** The key of the value; for a registry with a default, the default key when it is not registered. */
    @Nullable ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Set<ResourceLocation> getKeys();

    Collection<V> getValues();

    void register(ResourceLocation key, V value);

    /** "ns:path"; without a namespace it is "minecraft". */
    default void register(String key, V value) { register(new ResourceLocation(key), value); }
}
