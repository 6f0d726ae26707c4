// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package top.theillusivec4.curios.api.type.inventory;

/** The slots of one slot type. */
public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();
}
