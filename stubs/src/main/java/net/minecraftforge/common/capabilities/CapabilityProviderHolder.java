// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.common.capabilities;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

/** The capabilities attached to one object (an entity): asked in attach order, saved by their keys. */
public class CapabilityProviderHolder implements ICapabilityProvider {
    private final Map<ResourceLocation, ICapabilityProvider> providers = new LinkedHashMap<>();
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean valid = true;

    /** Fires AttachCapabilitiesEvent<baseType> on the Forge bus and attaches what the listeners added. */
    public <T> void gather(Class<T> baseType, T object) {
        AttachCapabilitiesEvent<T> event = new AttachCapabilitiesEvent<>(baseType, object);
        MinecraftForge.EVENT_BUS.post(event);
        event.getCapabilities().forEach(this::attach);
        listeners.addAll(event.getListeners());
    }

    public void attach(ResourceLocation key, ICapabilityProvider provider) { providers.put(key, provider); }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (!valid) return LazyOptional.empty();
        for (ICapabilityProvider p : providers.values()) {
            LazyOptional<T> found = p.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    @SuppressWarnings("unchecked")
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        providers.forEach((key, p) -> { if (p instanceof INBTSerializable<?> s) tag.m_128365_(key.toString(), ((INBTSerializable<Tag>) s).serializeNBT()); });
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void deserializeNBT(CompoundTag tag) {
        providers.forEach((key, p) -> {
            if (p instanceof INBTSerializable<?> s && tag.m_128441_(key.toString())) ((INBTSerializable<Tag>) s).deserializeNBT(tag.m_128423_(key.toString()));
        });
    }

    /** Runs the invalidation listeners; the capabilities answer empty until revived. */
    public void invalidate() {
        valid = false;
        listeners.forEach(Runnable::run);
    }

    public void revive() { valid = true; }
}
