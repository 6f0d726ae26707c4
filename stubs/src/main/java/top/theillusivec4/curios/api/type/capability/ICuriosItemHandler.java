// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/** An entity's curios inventory. */
public interface ICuriosItemHandler {
    IItemHandlerModifiable getEquippedCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);
}
