// Stand-in for the mesh SDK's event listener (com.telink.util.EventListener), as the app's
// activities and fragments implement it.
package com.telink.util;

public interface EventListener<T> {

    void performed(Event<T> event);
}
