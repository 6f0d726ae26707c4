// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package com.mojang.brigadier.suggestion;

import java.util.List;

// The texts offered for the input from position start on.
public class Suggestions {
    private final int start;
    private final List<String> texts;

    public Suggestions(int start, List<String> texts) {
        this.start = start;
        this.texts = List.copyOf(texts);
    }

    public int start() {
        return start;
    }

    public List<String> texts() {
        return texts;
    }
}
