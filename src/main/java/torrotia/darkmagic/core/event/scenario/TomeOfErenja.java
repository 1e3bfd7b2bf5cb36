/*
 * A readable tome: a player-controlled trigger raises languageProgress by one and opens a blocking
 * extra-large dialog with the configured text. When the dialog ends on a non-movement code, a
 * green Tome pickup carrying this event is placed at the interactor's position.
 */
package torrotia.darkmagic.core.event.scenario;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.pickups.Tome;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class TomeOfErenja implements InteractorEvent {

	private final List<String> text;
	
	public TomeOfErenja(ObjectNode json) {
		this(StandardDialogEvent.extractText(json));
	}

	public TomeOfErenja(List<String> text) {
		this.text = text;
	}

	@Override
	public boolean trigger(Interactor interactor) {
		if (!isPlayerControlled(interactor)) {
			return false;
		}

		Agent agent = (Agent) interactor;
		// The sum is computed in long and capped, so at Integer.MAX_VALUE the counter stays there
		// instead of wrapping to Integer.MIN_VALUE.
		agent.getProgress().languageProgress = (int) Math.min(Integer.MAX_VALUE, agent.getProgress().languageProgress + 1L);
		
		StandardDialog dialog = StandardDialog.builder().withBlocking(true).withDefaultFont(FontInstructionSet.normal()).withText(text)
				.withSize(StandardDialog.Size.XLARGE).get();
		
		// Movement codes return false and place nothing; any other code places the Tome and
		// returns true.
		dialog.setEndAction(code -> {
			if (ComplexInputToAction.isMovement(code)) {
				return false;
			} else {
				// Passing this to the Tome links the new pickup to the same event and its text.
				GameContext.logic.getBoard().setPickup(new Tome(Tome.TomeColor.GREEN, this), interactor.getPosition());
				return true;
			}
		});
		
		GameContext.logic.getDialogController().startDialog(dialog);

		return true;
	}

}
