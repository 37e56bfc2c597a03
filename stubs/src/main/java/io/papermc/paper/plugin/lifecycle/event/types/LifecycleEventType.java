// Stand-in for Paper's API: only what Acc calls.
package io.papermc.paper.plugin.lifecycle.event.types;

public final class LifecycleEventType<E> {
}
