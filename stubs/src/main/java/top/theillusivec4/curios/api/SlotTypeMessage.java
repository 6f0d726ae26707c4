// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package top.theillusivec4.curios.api;

import net.minecraft.resources.ResourceLocation;

/** A slot type registration sent to Curios over InterModComms. */
public class SlotTypeMessage {
    private final String identifier;
    private final int size;
    private final ResourceLocation icon;

    private SlotTypeMessage(String identifier, int size, ResourceLocation icon) {
        this.identifier = identifier;
        this.size = size;
        this.icon = icon;
    }

    public static class Builder {
        private final String identifier;
        private int size = 1;
        private ResourceLocation icon;

        public Builder(String identifier) { this.identifier = identifier; }

        public Builder size(int size) { this.size = size; return this; }

        public Builder icon(ResourceLocation icon) { this.icon = icon; return this; }

        public SlotTypeMessage build() { return new SlotTypeMessage(identifier, size, icon); }
    }
}
