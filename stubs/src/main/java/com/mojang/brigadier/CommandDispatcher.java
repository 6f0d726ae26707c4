// Stand-in for the host (Minecraft/Forge): a plain version of the classes the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(() -> "Unknown or incomplete command, see below for error");
    static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(() -> "Incorrect argument for command");
    static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(() -> "Expected whitespace to end one argument, but found trailing data");

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContext<>(source, command, root, 0));
    }

    // Tries each relevant child the source may use; prefers a branch that read all input, then one without errors.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContext<S> context) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(context.getSource())) continue;
            CommandContext<S> branch = context.copy();
            StringReader reader = new StringReader(original);
            try {
                // Only CommandSyntaxException is caught here, so a RuntimeException thrown by a
                // node's parse leaves parse altogether; Brigadier instead turns it into a parse
                // error for that branch and goes on with the other children.
                child.parse(reader, branch);
                if (reader.canRead() && reader.peek() != ' ') throw EXPECTED_SEPARATOR.createWithContext(reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            branch.setCommand(child.getCommand());
            if (!reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                potentials.add(new ParseResults<>(branch, reader, Map.of()));
                continue;
            }
            reader.skip();
            if (child.getRedirect() != null) {
                CommandNode<S> target = child.getRedirect();
                ParseResults<S> rest = parseNodes(target, reader, new CommandContext<>(context.getSource(), reader.getString(), target, reader.getCursor()));
                branch.setChild(rest.getContext());
                return new ParseResults<>(branch, rest.getReader(), rest.getExceptions());
            }
            potentials.add(parseNodes(child, reader, branch));
        }
        if (potentials.isEmpty()) return new ParseResults<>(context, original, errors);
        potentials.sort(Comparator.<ParseResults<S>, Boolean>comparing(p -> p.getReader().canRead())
                .thenComparing(p -> !p.getExceptions().isEmpty()));
        return potentials.get(0);
    }

    // Runs the command of the last node parsed (following redirects).
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw (parse.getContext().getNodes().isEmpty() ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT).createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext();
        while (context.getChild() != null) context = context.getChild();
        if (context.getCommand() == null) throw UNKNOWN_COMMAND.createWithContext(reader);
        return context.getCommand().run(context);
    }

    // What may follow the input at its end: the usable children of the node before the last (partial) word.
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> context = parse.getContext();
        while (context.getChild() != null) context = context.getChild();
        String input = parse.getReader().getString();
        CommandNode<S> parent = context.getRootNode();
        int start = context.getStart();
        List<CommandContext.ParsedNode<S>> nodes = context.getNodes();
        if (!nodes.isEmpty()) {
            CommandContext.ParsedNode<S> last = nodes.get(nodes.size() - 1);
            if (last.end() < input.length()) {
                parent = last.node();
                start = last.end() + 1;
            } else {
                parent = nodes.size() > 1 ? nodes.get(nodes.size() - 2).node() : context.getRootNode();
                start = last.start();
            }
        }
        // The TreeSet drops duplicates and sorts the texts case-sensitively, while Brigadier sorts
        // merged suggestions ignoring case.
        TreeSet<String> texts = new TreeSet<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                // Each provider's future is joined at once, so a slow provider holds up this call;
                // Brigadier waits for all of them asynchronously instead.
                texts.addAll(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join().texts());
            } catch (CommandSyntaxException ignored) {
                // a provider that fails offers nothing
            }
        }
        // Unlike Brigadier, the result holds only texts and one shared start, with no range or
        // tooltip for each suggestion.
        return CompletableFuture.completedFuture(new Suggestions(start, new ArrayList<>(texts)));
    }
}
