/*
 * On each get, asks the persist service whether the map item with the given id has been destroyed;
 * a null id is rejected at construction.
 */
package torrotia.darkmagic.core.event.bool;

import torrotia.darkmagic.core.GameContext;

import java.util.Objects;

/** Has the said MapItem been destroyed yet? */
public class IsDestroyed implements BoolExpression {

    private final String id;

    public IsDestroyed(String id) {
        this.id = Objects.requireNonNull(id);
    }

    @Override
    public boolean get() {
        return GameContext.persistService.isDestroyed(id);
    }

}
