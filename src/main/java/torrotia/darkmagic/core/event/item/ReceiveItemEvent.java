/*
 * Persistable event that adds an item id to the player's progress and, when configured, shows a
 * small blocking notice dialog. The item id and the help flag are read once from the JSON
 * definition at construction, and the work itself happens in triggerInner.
 */
package torrotia.darkmagic.core.event.item;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.StandardDialog.Size;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.persist.AbstractPersistableEvent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class ReceiveItemEvent extends AbstractPersistableEvent {

        private final String itemId;
        private final boolean showHelp;

        /**
         * Expects an "item" object with an "id" field and a top-level "showHelp" field. If "item"
         * or "showHelp" is absent, json.get returns null and construction fails with a
         * NullPointerException.
         */
        public ReceiveItemEvent(ObjectNode json) {
                super(json);
                ObjectNode itemJson = (ObjectNode) json.get("item");
                itemId = itemJson.get("id").asText();
                showHelp = json.get("showHelp").asBoolean();
        }

        @Override
        public void triggerInner(Interactor interactor) {
                // The item goes to the player taken from GameContext, not to the interactor passed
                // in. Because items is a LinkedHashSet, receiving an id already held changes
                // nothing and keeps its original listing position.
                GameContext.logic.getPlayer().getProgress().items.add(itemId);
                if (showHelp) {
                        StandardDialog dialog = StandardDialog.builder()
                                        .withDefaultFont(FontInstructionSet.normal())
                                        .withText(GameContext.textReferenceService.get("$item-saved-notice"))
                                        .withSquareDimension(Size.SMALL.squareDimensions)
                                        .withBlocking(true)
                                        .get();
                        GameContext.logic.getDialogController().startDialog(dialog);
                }
        }

}
