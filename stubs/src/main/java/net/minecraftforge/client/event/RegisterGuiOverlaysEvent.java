// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    /** Drawn after (over) every overlay registered before it. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        if (overlays.containsKey(id)) throw new IllegalArgumentException("Overlay already registered: " + id);
        overlays.put(id, overlay);
    }

    /** The overlays by id, in drawing order (bottom first), for the launcher. */
    public Map<String, IGuiOverlay> getOverlays() { return Collections.unmodifiableMap(overlays); }
}
