// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: listeners registered in order, and an invoker
// (rebuilt on each register) that calls all of them.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        this.invoker = invokerFactory.apply(toArray());
    }

    /**
     * Unlike Fabric, this stub has no event phases, so listeners always run in registration order.
     */
    public void register(T listener) {
        if (listener == null) {
            throw new NullPointerException("Tried to register a null listener!");
        }
        listeners.add(listener);
        invoker = invokerFactory.apply(toArray());
    }

    /** The callback that calls every registered listener. */
    public T invoker() {
        return invoker;
    }

    /** host side: how many listeners are registered. */
    public int listenerCount() {
        return listeners.size();
    }

    @SuppressWarnings("unchecked")
    private T[] toArray() {
        T[] array = (T[]) Array.newInstance(type, listeners.size());
        return listeners.toArray(array);
    }
}
