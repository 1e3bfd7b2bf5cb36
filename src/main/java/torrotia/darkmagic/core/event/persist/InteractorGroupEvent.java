/*
 * Makes each simple interactor whose group equals triggerGroup interact with the triggering agent
 * when the event fires. The members are gathered once in afterBoardInit, along with the board they
 * interact on, so a trigger before that call finds an empty list and does nothing to the group.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class InteractorGroupEvent extends AbstractPersistableEvent {

    private Board board;
    private final String triggerGroup;
    protected final List<Interactor> interactors = new ArrayList<>();

    public InteractorGroupEvent(ObjectNode json) {
        super(json);
        // A missing triggerGroup key throws at construction rather than leaving the event with no
        // group.
        this.triggerGroup = Optional.ofNullable(json.get("triggerGroup")).orElseThrow().asText();
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        this.board = board;

        board.getBoardData().getBaskets()
                .map(b -> b.getSimpleInteractor()
                        .filter(i -> i.getGroup().filter(gr -> gr.equals(triggerGroup)).isPresent()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .forEach(interactors::add);
    }

    @Override
    public void triggerInner(Interactor interactor) {
        // The interactor is cast to Agent, so it must be an agent or null.
        interactors.forEach(i -> i.interact(board, (Agent) interactor));
    }
}
