// Stand-in for Paper's API (Brigadier): only what Acc calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Map;

public class CommandNode<S> {

    private final String name;
    private final boolean argument;
    private final Command<S> command;
    private final List<CommandNode<S>> children;

    public CommandNode(String name, boolean argument, Command<S> command, List<CommandNode<S>> children) {
        this.name = name;
        this.argument = argument;
        this.command = command;
        this.children = children;
    }

    public void addChild(CommandNode<S> child) {
        children.add(child);
    }

    // Runs the rest of a command line below this node; an argument (greedy, the only kind Acc uses) takes all of it.
    public int execute(S source, String rest, Map<String, Object> arguments) {
        if (rest.isEmpty()) {
            if (command == null) {
                throw new IllegalArgumentException("Incomplete command");
            }
            return command.run(new CommandContext<>(source, arguments));
        }
        String[] words = rest.split(" ", 2);
        for (CommandNode<S> child : children) {
            if (child.argument) {
                arguments.put(child.name, rest);
                return child.execute(source, "", arguments);
            }
            if (child.name.equals(words[0])) {
                return child.execute(source, words.length > 1 ? words[1] : "", arguments);
            }
        }
        throw new IllegalArgumentException("Unknown command: " + words[0]);
    }
}
