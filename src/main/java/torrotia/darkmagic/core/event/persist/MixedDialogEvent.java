/*
 * Shows a sequence of blocking dialogs, each with its own default font number and text from the
 * JSON dialogs array. Only the first is started directly; each later one is attached as the end
 * action of its predecessor, so they appear one after another.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class MixedDialogEvent extends AbstractPersistableEvent {

    private final List<Tuple<Integer, String>> dialogs = new ArrayList<>();

    public MixedDialogEvent(ObjectNode json) {
        super(json);
        json.get("dialogs").forEach(node -> dialogs.add(Tuple.of(node.get("defaultFont").asInt(), node.get("text").asText())));
    }

    @Override
    public void triggerInner(Interactor interactor) {
        StandardDialog prev = null;
        for (Tuple<Integer, String> tup : dialogs) {
            StandardDialog d = StandardDialog.builder()
                    .withBlocking(true)
                    .withDefaultFont(FontInstructionSet.byNumber(tup.a))
                    .withText(tup.b).get();
            if (prev != null) {
                // The end action receives an input code; a movement code returns false and starts
                // nothing, any other code starts the next dialog and returns true.
                prev.setEndAction(code -> {
                    if (ComplexInputToAction.isMovement(code)) {
                        return false;
                    }
                    GameContext.logic.getDialogController().startDialog(d);
                    return true;
                });
            } else {
                GameContext.logic.getDialogController().startDialog(d);
            }
            // prev is updated after wiring so each dialog links only to its immediate successor.
            prev = d;
        }
    }
}
