// Stand-in for Brigadier's CommandContext: the source and input of one command run.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;
    public CommandContext(S source, String input) { this.source = source; }
    public S getSource() { return source; }
}
