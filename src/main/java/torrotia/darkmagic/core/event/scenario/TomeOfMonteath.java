/*
 * One-time mausoleum event keyed by a persisted id. After board init, unless the id is already
 * recorded, it removes the pickup at (9,7) and keeps it. A player-controlled trigger records the
 * id, grants spell2 and a milestone, puts the kept pickup back at (9,7) and opens a blocking
 * dialog. When that dialog ends on a non-movement code, the agent faces S and a sound plays. Once
 * the id is stored, later board inits leave the pickup at (9,7) in place.
 */
package torrotia.darkmagic.core.event.scenario;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.pickups.Pickup;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class TomeOfMonteath implements InteractorEvent {

	private final List<String> text;
	/**
	 * The key checked in afterBoardInit and written in trigger.
	 */
	private final String id = "mausoleum:tome-of-monteath-event";
	/**
	 * Assigned only when afterBoardInit removes the pickup; otherwise it stays null.
	 */
	private Pickup newSavePoint;

	public TomeOfMonteath(ObjectNode json) {
		this.text = StandardDialogEvent.extractText(json);
	}

	@Override
	public void afterBoardInit(Board board, Point2 position) {
		if (GameContext.persistService.hasOther(id)) {
			return;
		}

		// The board must hold a pickup at (9,7) here; Require.notNull rejects a null result from
		// clear.
		this.newSavePoint = Require.notNull(board.clear(Point2.of(9, 7), Basket::clearPickup));

	}

	@Override
	public boolean trigger(Interactor interactor) {
		if (!isPlayerControlled(interactor)) {
			return false;
		}

		GameContext.persistService.addOther(this.id);

		Agent agent = (Agent) interactor;
		agent.getProgress().spell2 = true;
		agent.getProgress().milestones.add("$conquered-mausoleum");

		// Restores the pickup taken off the board in afterBoardInit to the same cell.
		GameContext.logic.getBoard().setPickup(newSavePoint, Point2.of(9, 7));

		StandardDialog dialog = StandardDialog.builder().withBlocking(true).withDefaultFont(FontInstructionSet.normal())
				.withText(text).get();

		// Movement codes return false and change nothing; any other code turns the agent to S,
		// resets its standing animation and plays the upgrade sound.
		dialog.setEndAction(code -> {
			if (ComplexInputToAction.isMovement(code)) {
				return false;
			} else {
				agent.setCurrentDirection(CardinalDirection.S);
				agent.setStandingAnimation();

				GameContext.soundInstructionService.play(StaticSoundAsset.upgrade1.config);
				return true;
			}
		});

		GameContext.logic.getDialogController().startDialog(dialog);

		return true;
	}

}
