// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/** One registry: ids to values and back, in registration order. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    @Nullable private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    ForgeRegistry(ResourceLocation name, @Nullable ResourceLocation defaultKey) {
        this.name = name;
        this.defaultKey = defaultKey;
    }

    /** The registry's own id, e.g. minecraft:item. */
    public ResourceLocation getRegistryName() { return name; }

    @Override
    @Nullable
    public V getValue(ResourceLocation key) {
        V v = values.get(key);
        // When the default key itself has not been registered, this still gives null.
        return v != null || defaultKey == null ? v : values.get(defaultKey);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) { return keys.getOrDefault(value, defaultKey); }

    @Override
    public boolean containsKey(ResourceLocation key) { return values.containsKey(key); }

    @Override
    public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(values.keySet()); }

    @Override
    public Collection<V> getValues() { return Collections.unmodifiableCollection(values.values()); }

    /**
     * Accepts entries at any time, whereas Forge's registry refuses direct additions once it is
     * locked outside its registration event.
     */
    @Override
    public void register(ResourceLocation key, V value) {
        if (values.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        if (keys.containsKey(value)) throw new IllegalStateException("The object " + value + " has been registered twice, as " + keys.get(value) + " and " + key);
        values.put(key, value);
        keys.put(value, key);
    }
}
