/*
 * Turns named event suppliers into a lookup of interactor events; each create call builds a fresh
 * event for a key and hands it this factory so it can resolve further events.
 */
package torrotia.darkmagic.core.maploader;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.SpatialEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class EventFactory {
    private final Map<String, Supplier<InteractorEvent>> events;

    public static EventFactory empty() {
        return new EventFactory(Collections.emptyMap());
    }

    public EventFactory(Map<String, Supplier<SpatialEvent>> events) {
        this.events = new HashMap<>(events.size());
        // Only the keys present now are registered, but each underlying supplier runs only when
        // create is called.
        events.forEach((k, e) -> this.events.put(k, () -> e.get().getEvent()));
    }

    public InteractorEvent create(String key) {
        // An unknown key fails with a message naming it.
        InteractorEvent event = Require.notNull(events.get(key), () -> key + " event not found").get();
        event.afterEventsLoaded(this);
        return event;
    }
}
