// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) { super(message); }
}
