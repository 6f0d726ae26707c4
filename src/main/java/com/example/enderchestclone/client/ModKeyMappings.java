/*
 * Declares the mod's two key mappings and registers them with the game on the mod event bus.
 * ModKeyMappingHandler polls them during client ticks, and both are listed under the mod's own
 * controls category.
 */
package com.example.enderchestclone.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "enderchestclone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModKeyMappings {
    /**
     * Defaults to K and uses the in-game conflict context, so it does not fire while a screen is
     * open.
     */
    public static final KeyMapping OPEN_LOADOUT = new KeyMapping(
            "key.enderchestclone.open_loadout",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            "key.categories.enderchestclone"
    );

    /**
     * Defaults to H with a universal conflict context, so it can be pressed in any context,
     * including while a screen is open.
     */
    public static final KeyMapping TOGGLE_MATCH_HUD = new KeyMapping(
            "key.enderchestclone.toggle_match_hud",
            KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            "key.categories.enderchestclone"
    );

    private ModKeyMappings() {
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_LOADOUT);
        event.register(TOGGLE_MATCH_HUD);
    }
}
