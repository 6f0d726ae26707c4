// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Curios is not installed: no entity has a curios inventory. */
public final class CuriosApi {
    private CuriosApi() { }

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) { return LazyOptional.empty(); }
}
