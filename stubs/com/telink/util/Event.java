// Stand-in for the mesh SDK's event base (com.telink.util.Event), written from the app's listeners:
// an event carries its type, read with c().
package com.telink.util;

public class Event<T> {

    protected final T type;

    public Event(T type) {
        this.type = type;
    }

    public T c() {
        return type;
    }
}
