// Stand-in for Paper's API (Brigadier): only what Acc calls.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S> extends ArgumentBuilder<S, RequiredArgumentBuilder<S>> {

    /**
     * Unlike Brigadier's, it keeps no argument type.
     */
    public RequiredArgumentBuilder(String name) {
        super(name, true);
    }
}
