/*
 * Persistable event that removes one item id, read from the JSON "item.id" field, from the
 * player's progress. The boolean result of the removal is checked with Require.isTrue, so removing
 * an id the player does not hold counts as a failed requirement.
 */
package torrotia.darkmagic.core.event.item;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.persist.AbstractPersistableEvent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class RemoveItemEvent extends AbstractPersistableEvent {

        private final String itemId;

        public RemoveItemEvent(ObjectNode json) {
                super(json);
                ObjectNode itemJson = (ObjectNode) json.get("item");
                itemId = itemJson.get("id").asText();
        }

        @Override
        public void triggerInner(Interactor interactor) {
                // Acts on the player from GameContext, whichever interactor triggered the event.
                boolean removed = GameContext.logic.getPlayer().getProgress().items.remove(itemId);
                Require.isTrue(removed);
        }

}
