// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min) {
        return doubleArg(min, Double.MAX_VALUE);
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        String error = result < minimum ? "Double must not be less than " + minimum + ", found " + result
                : result > maximum ? "Double must not be more than " + maximum + ", found " + result : null;
        if (error != null) {
            reader.setCursor(start);
            // Out-of-range values raise a one-off SimpleCommandExceptionType here, not Brigadier's
            // built-in doubleTooLow or doubleTooHigh types, though the message text and cursor
            // reset match.
            throw new SimpleCommandExceptionType(() -> error).createWithContext(reader);
        }
        return result;
    }
}
