package com.example.enderchestclone.capability;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Attached to every player by ModCapabilityEvents. Holds one LoadoutItemHandler, hands it out for
 * LOADOUT_STORAGE and saves and loads it with the player.
 */
public class LoadoutStorageProvider implements ICapabilitySerializable<CompoundTag> {

    private final LoadoutItemHandler handler = new LoadoutItemHandler();
    private LazyOptional<ILoadoutStorage> optional = LazyOptional.of(() -> handler);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Asked again after invalidate() (the player's caps revived for PlayerEvent.Clone), the
        // same handler is handed out in a new optional. The side is ignored; any other
        // capability gets an empty optional.
        if (!optional.isPresent()) optional = LazyOptional.of(() -> handler);
        return LoadoutCapability.LOADOUT_STORAGE.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        return handler.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        handler.deserializeNBT(nbt);
    }

    /** Called when the player's capabilities are invalidated. */
    public void invalidate() {
        optional.invalidate();
    }
}
