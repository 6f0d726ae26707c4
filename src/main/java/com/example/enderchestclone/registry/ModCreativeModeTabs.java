/*
 * Builds the mod's creative tab through a Forge deferred register; the tab exists, and MAIN
 * resolves, only after CREATIVE_MODE_TABS has been fired during registration.
 */
package com.example.enderchestclone.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * The mod's one creative tab, listing every item in ModItems in registration order.
 */
public final class ModCreativeModeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, "enderchestclone");

    /**
     * Icon and contents are suppliers called later, not while the tab is built, so the items need
     * not exist yet; items added outside ModItems.ITEMS never appear.
     */
    public static final RegistryObject<CreativeModeTab> MAIN = CREATIVE_MODE_TABS.register("main",
        () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.enderchestclone"))
            .m_257737_(() -> new ItemStack(ModItems.LOADOUT_CHEST.get()))
            .m_257501_((params, output) -> ModItems.ITEMS.getEntries().forEach(item -> output.m_246326_(item.get())))
            .m_257652_());

    private ModCreativeModeTabs() {
    }
}
