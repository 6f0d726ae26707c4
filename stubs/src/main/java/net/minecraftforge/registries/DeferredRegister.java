// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    /** Registration order of the host; other registries follow. */
    private static final List<String> ORDER = List.of("minecraft:block", "minecraft:item", "minecraft:block_entity_type", "minecraft:menu", "minecraft:creative_mode_tab");
    private static final List<DeferredRegister<?>> ATTACHED = new ArrayList<>();

    private final ForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    @Nullable private IEventBus bus;
    private boolean fired;

    private DeferredRegister(ForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>((ForgeRegistry<B>) registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(ForgeRegistries.byName(key.m_135782_()), modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (fired) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modid, name));
        for (RegistryObject<T> o : entries.keySet())
            if (o.getId().equals(obj.getId())) throw new IllegalArgumentException("Duplicate registration " + name);
        entries.put((RegistryObject<T>) obj, sup);
        return obj;
    }

    /** Attaches this register to the mod bus; its entries resolve when registration fires on that bus. */
    public void register(IEventBus bus) {
        if (this.bus != null) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        this.bus = bus;
        ATTACHED.add(this);
    }

    public Collection<RegistryObject<T>> getEntries() { return Collections.unmodifiableSet(entries.keySet()); }

    /** Fires registration for every register attached to the bus, registry by registry in the host's order. */
    public static void standinFireAll(IEventBus modBus) {
        List<DeferredRegister<?>> todo = new ArrayList<>();
        for (DeferredRegister<?> r : ATTACHED) if (r.bus == modBus) todo.add(r);
        // Registers outside ORDER share the last rank and the sort is stable, so they fire in
        // attach order; Forge reaches each register through a RegisterEvent posted on the mod bus
        // per registry, not through this static list.
        todo.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        for (DeferredRegister<?> r : todo) r.fire();
    }

    private static int rank(DeferredRegister<?> r) {
        int i = ORDER.indexOf(r.registry.getRegistryName().toString());
        return i < 0 ? ORDER.size() : i;
    }

    private void fire() {
        fired = true;
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> e : entries.entrySet()) {
            T value = e.getValue().get();
            registry.register(e.getKey().getId(), value);
            e.getKey().value = value;
        }
    }
}
