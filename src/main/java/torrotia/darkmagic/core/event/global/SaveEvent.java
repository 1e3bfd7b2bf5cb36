package torrotia.darkmagic.core.event.global;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Saves the game when a player-controlled interactor triggers it, and shows a blocking "Progress
 * saved!" message only the first time. Other interactors make the trigger return false without
 * saving.
 */
public class SaveEvent implements InteractorEvent {
	public SaveEvent(ObjectNode json) { }
	public SaveEvent() { }
	@Override
	public boolean trigger(Interactor interactor) {
		if (!isPlayerControlled(interactor)) {
			return false; // Not a player controlled interactor that initiated the trigger
		}
		// The marker is read before it is added, so savedOnce is false only on the first save;
		// adding it again later leaves it present.
		boolean savedOnce = GameContext.persistService.hasOther("$_first_save");
		GameContext.persistService.addOther("$_first_save");
		// The marker is added before saving so the save includes it and later loads skip the
		// message.
		GameContext.saveAndLoadService.save(GameContext.logic, GameContext.persistService, (ControllableAgent) interactor);

		if (savedOnce) {
			return true;
		}

		GameContext.logic.getDialogController().startDialog(StandardDialog.builder()
				.withDefaultFont(FontInstructionSet.ooc())
				.withBlocking(true)
				.withText("Progress saved!")
				.get());

		return true;
	}
}
