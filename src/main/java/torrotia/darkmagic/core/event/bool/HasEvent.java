/*
 * On each get, asks the persist service whether it holds the given id under hasOther; a null id is
 * rejected at construction.
 */
package torrotia.darkmagic.core.event.bool;

import torrotia.darkmagic.core.GameContext;

import java.util.Objects;

public class HasEvent implements BoolExpression {

    private final String  eventId;

    public HasEvent(String eventId) {
        this.eventId = Objects.requireNonNull(eventId);
    }

    @Override
    public boolean get() {
        return GameContext.persistService.hasOther(eventId);
    }

}
