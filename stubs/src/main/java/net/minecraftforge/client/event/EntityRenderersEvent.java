// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();

        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
            // Kept in this map for the launcher; the host's event hands the pair straight to its
            // block entity renderer registry.
            blockEntityRenderers.put(type, provider);
        }

        /** What was registered, for the launcher. */
        public Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> getBlockEntityRenderers() { return Collections.unmodifiableMap(blockEntityRenderers); }
    }
}
