/*
 * Holds the Forge capability handle that LoadoutChestBlockEntity uses to fetch a player's
 * ILoadoutStorage; the private constructor stops instantiation.
 */
package com.example.enderchestclone.capability;

import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;

public final class LoadoutCapability {

    private LoadoutCapability() {}

    public static final Capability<ILoadoutStorage> LOADOUT_STORAGE =
            CapabilityManager.get(new CapabilityToken<>() {});
}
