// Stand-in for Brigadier's CommandDispatcher: literal command trees, run by following the typed words.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        LiteralArgumentBuilder<S> old = roots.putIfAbsent(command.getLiteral(), command);
        if (old != null) old.merge(command);
        return old != null ? old : command;
    }

    /**
     * Only literal words split on whitespace are matched, and nodes have no arguments or
     * redirects, whereas Brigadier's parser also reads typed argument nodes.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split("\\s+");
        Map<String, LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        for (int i = 0; i < words.length; i++) {
            LiteralArgumentBuilder<S> next = level.get(words[i]);
            if (next == null || !next.getRequirement().test(source))
                throw new CommandSyntaxException((i == 0 ? "Unknown or incomplete command: " : "Incorrect argument for command: ") + input);
            node = next;
            level = node.getChildren();
        }
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, input));
    }
}
