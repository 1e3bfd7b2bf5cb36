/*
 * Answers whether the player's recorded progress holds a given item id.
 */
package torrotia.darkmagic.core.event.bool;

import torrotia.darkmagic.core.GameContext;

import java.util.Objects;

public class HasItem implements BoolExpression {

    private final String  itemId;

    public HasItem(String itemId) {
        this.itemId = Objects.requireNonNull(itemId);
    }

    @Override
    public boolean get() {
        // Reads the shared game state on every call, so results track later item changes.
        return GameContext.logic.getPlayer().getProgress().items.contains(itemId);
    }

}
