// Stand-in for Paper's API (Brigadier): only what Acc calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final String name;
    private final boolean argument;
    private final List<CommandNode<S>> children = new ArrayList<>();
    private Command<S> command;

    ArgumentBuilder(String name, boolean argument) {
        this.name = name;
        this.argument = argument;
    }

    @SuppressWarnings("unchecked")
    public T then(ArgumentBuilder<S, ?> child) {
        children.add(child.build());
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    /**
     * Brigadier builds separate literal and argument node types; this stub flags one CommandNode
     * type instead.
     */
    public CommandNode<S> build() {
        return new CommandNode<>(name, argument, command, children);
    }
}
