package torrotia.darkmagic.core.event.bool;

import torrotia.darkmagic.core.GameContext;

import java.util.LinkedHashSet;
import java.util.Objects;

public class HasItem implements BoolExpression {

    private final String  itemId;

    public HasItem(String itemId) {
        this.itemId = Objects.requireNonNull(itemId);
    }

    @Override
    public boolean get() {
        LinkedHashSet<String> items = GameContext.logic.getPlayer().getProgress().items;
        return items.contains(itemId);
    }

}
