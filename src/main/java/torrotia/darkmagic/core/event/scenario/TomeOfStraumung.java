/*
 * When a player-controlled interactor triggers this event, the agent's maximum Kraft rises by 2
 * and a blocking dialog shows the configured text. When that dialog ends on non-movement input, a
 * second dialog reports the increase and an upgrade sound plays. The event also puts a checkpoint
 * pickup at cell (20,26) if that cell is empty. The checkpoint is built once in afterEventsLoaded
 * and reused by every trigger, so that hook must run before trigger.
 */
package torrotia.darkmagic.core.event.scenario;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.pickups.Checkpoint;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.UUID;

public class TomeOfStraumung implements InteractorEvent {

    private final List<String> text;
    private Checkpoint recreatedCheckpoint;

    public TomeOfStraumung(ObjectNode json) {
        super();
        // The dialog lines are read with the same extraction that StandardDialogEvent uses.
        text = StandardDialogEvent.extractText(json);
    }

    @Override
    public void afterEventsLoaded(final EventFactory eventFactory) {
        // A single checkpoint with a random id is created here, and trigger places this same
        // instance. Until this hook has run, the field is null.
        recreatedCheckpoint = new Checkpoint(eventFactory, UUID.randomUUID().toString(), false);
    }

    @Override
    public boolean trigger(final Interactor interactor) {

        if (!isPlayerControlled(interactor)) {
            return false;
        }

        // The cast requires every player-controlled interactor to be an Agent.
        final Agent agent = (Agent) interactor;

        // Nothing here blocks repeat triggers, so each call adds another 2 to the maximum.
        agent.getKraft().setMax(agent.getKraft().getMax() + 2L);

        final StandardDialog textDialog = StandardDialog.builder()
            .withBlocking(true)
            .withDefaultFont(FontInstructionSet.normal())
            .withText(text)
            .get();

        final StandardDialog powerDialog = StandardDialog.builder()
            .withBlocking(true)
            .withDefaultFont(FontInstructionSet.ooc())
            .withText("Maximum power increased!")
            .get();

        // Movement codes return false and do nothing. Any other code starts the power dialog and
        // the sound, then returns true.
        textDialog.setEndAction(code -> {

            if (ComplexInputToAction.isMovement(code)) {
                return false;
            }

            GameContext.logic.getDialogController().startDialog(powerDialog);

            GameContext.soundInstructionService.play(StaticSoundAsset.upgrade1.config);

            return true;
        });

        // Create temporary checkpoint:

        final Point2 checkpointPos = Point2.of(20, 26);

        // The checkpoint is placed only when the cell has no pickup, so an existing pickup there
        // is never replaced.
        if (GameContext.logic.getBoard().get(checkpointPos, Basket::getPickup).isEmpty()) {
            GameContext.logic.getBoard().setPickup(recreatedCheckpoint, checkpointPos);
        }

        // Only the text dialog starts now; the power dialog waits for the text dialog's end
        // action.
        GameContext.logic.getDialogController().startDialog(textDialog);

        return true;
    }

}
