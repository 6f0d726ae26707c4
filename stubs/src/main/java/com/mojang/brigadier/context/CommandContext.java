// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Filled while the input is parsed (copied at each alternative), then handed to the command.
public class CommandContext<S> {
    public record ParsedNode<S>(CommandNode<S> node, int start, int end) {
    }

    private final S source;
    private final String input;
    private final CommandNode<S> rootNode;
    private final int start;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedNode<S>> nodes = new ArrayList<>();
    private Command<S> command;
    private CommandContext<S> child;

    public CommandContext(S source, String input, CommandNode<S> rootNode, int start) {
        this.source = source;
        this.input = input;
        this.rootNode = rootNode;
        this.start = start;
    }

    public CommandContext<S> copy() {
        CommandContext<S> copy = new CommandContext<>(source, input, rootNode, start);
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.command = command;
        copy.child = child;
        return copy;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Brigadier maps a primitive class such as int.class to its wrapper before checking; this
        // stub does not, so asking with a primitive class always throws here.
        if (!clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName() + ", not " + clazz);
        }
        return clazz.cast(value);
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandContext<S> getChild() {
        return child;
    }

    public CommandNode<S> getRootNode() {
        return rootNode;
    }

    public int getStart() {
        return start;
    }

    public List<ParsedNode<S>> getNodes() {
        return nodes;
    }

    public void addArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public void addNode(CommandNode<S> node, int start, int end) {
        nodes.add(new ParsedNode<>(node, start, end));
    }

    public void setCommand(Command<S> command) {
        this.command = command;
    }

    public void setChild(CommandContext<S> child) {
        this.child = child;
    }
}
