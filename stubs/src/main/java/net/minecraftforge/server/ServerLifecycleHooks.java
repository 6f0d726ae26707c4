// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.server;

import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    @Nullable private static MinecraftServer current;

    @Nullable public static MinecraftServer getCurrentServer() { return current; }
    public static void standinSetServer(@Nullable MinecraftServer server) { current = server; }
}
