// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** Fired on the client when the local player leaves the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent { }
}
