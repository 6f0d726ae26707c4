// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

/**
 * No equals here, so identity comparison; the host's modifiers compare by id.
 */
public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id; this.name = name; this.amount = amount; this.operation = operation;
    }

    public UUID standinId() { return id; }
    public String standinName() { return name; }
    public double standinAmount() { return amount; }
    public Operation standinOperation() { return operation; }
}
