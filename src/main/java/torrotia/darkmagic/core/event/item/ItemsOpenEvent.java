/*
 * Builds a blocking dialog that lists the interacting agent's collected items, one numbered line
 * per item in the set's insertion order, with a single "Close." answer. Item names come from
 * getItem, which looks each id up in the text reference service. The dialog size grows with the
 * item count before the dialog is handed to the dialog controller.
 */
package torrotia.darkmagic.core.event.item;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.StandardDialog.Size;
import torrotia.darkmagic.core.dialog.extend.Answer;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.NullEvent;
import torrotia.darkmagic.core.event.bool.Tautology;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class ItemsOpenEvent implements InteractorEvent {

        @Override
        public boolean trigger(Interactor interactor) {
                // The interactor is cast to Agent without a check, so a non-agent interactor
                // causes a ClassCastException.
                Agent agent = (Agent) interactor;
                LinkedHashSet<String> items = agent.getProgress().items;

                StringBuilder itemText = new StringBuilder(
                                "ITEMS\n"
                                                + "{f1}");
                // The pre-increment makes numbering start at 1, so two items give the lines "1.
                // ..." and "2. ...".
                int n = 0;
                for (String itemId : items) {
                        itemText.append(String.format("%d. %s\n", ++n, getItem(itemId).name));
                }
                // An empty set leaves only the header, so a placeholder line is added instead.
                if (items.isEmpty()) {
                        itemText.append("{f1}No items collected.");
                }

                // Size steps with the count: 0 or 1 item is TINY, 2 to 4 is SMALL, and 5 or more
                // is MID. For example, 3 items fail the first test and pass the second, giving
                // SMALL.
                Size size = Size.TINY;
                if (items.size() > 4) {
                        size = Size.MID;
                }
                else if (items.size() > 1) {
                        size = Size.SMALL;
                }

                StandardDialog dialog = StandardDialog.builder()
                                .withDefaultFont(FontInstructionSet.byNumber(4))
                                .withText(itemText.toString())
                                .withSquareDimension(size.squareDimensions)
                                .withBlocking(true)
                                .get();

                List<Answer> answers = Collections.singletonList(
                                new Answer(null, "Close.", new NullEvent(), new Tautology()));

                dialog = Answer.addAnswers(interactor, dialog, answers, answers.get(0));

                GameContext.logic.getDialogController().startDialog(dialog);

                // Always reports the event as handled.
                return true;
        }

        /**
         * Pairs the id with the single text resolved for it. A new Item is built on every call.
         */
        public static Item getItem(String id) {
                String name = GameContext.textReferenceService.getSingle(id);
                return new Item(id, name);
        }

}
