// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.client.settings.KeyConflictContext;

/** A named key binding that counts its presses until they are consumed. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final KeyConflictContext context;
    private final InputConstants.Type type;
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.context = context;
        this.type = type;
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public boolean m_90859_() { // consumeClick
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** Presses the mapping named so (its translation key, or its key such as "K"); false if none is live. */
    public static boolean standinPress(String nameOrKey) {
        for (KeyMapping k : ALL) {
            boolean named = k.name.equals(nameOrKey)
                    || k.type == InputConstants.Type.KEYSYM && nameOrKey.length() == 1 && Character.toUpperCase(nameOrKey.charAt(0)) == k.keyCode;
            if (named && k.context.isActive()) {
                k.clickCount++;
                return true;
            }
        }
        return false;
    }
}
