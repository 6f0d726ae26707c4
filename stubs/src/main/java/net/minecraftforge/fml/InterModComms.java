// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Messages to other mods are kept, never delivered; one to a mod that is not loaded is refused. */
public class InterModComms {
    public record IMCMessage(String modId, String method, Supplier<?> thing) { }

    private static final List<IMCMessage> SENT = new ArrayList<>();

    public static boolean sendTo(String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) return false;
        SENT.add(new IMCMessage(modId, method, thing));
        return true;
    }
}
