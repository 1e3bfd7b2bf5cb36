/*
 * Builds a harmless, immovable NPC from map JSON whose render instructions come from the JSON
 * itself and whose interaction event is optional. After the board is built, the NPC first prepares
 * its event, if it has one, and then checks its spawn condition. If the condition is false, it
 * removes itself from every basket that holds it. It ignores damage, never moves, and does nothing
 * on a tick.
 */
package torrotia.darkmagic.core.matter.agent.npc;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.bool.BoolExpression;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class StaticNpc extends AbstractAgent implements Agent {

    private final BoolExpression spawnCondition;
    private final InteractorEvent interactEvent;

    public StaticNpc(ObjectNode json, EventFactory eventFactory, String id) {
        // Quantity.none is passed because receiveDamage never reads or lowers it.
        super(json, eventFactory, id, Quantity.none);
        this.instructions.addAll(InternalRenderInstruction.listFromJson(json));
        this.spawnCondition = BoolExpression.fromJsonOrTaut(json);
        // Unlike MrB, a missing "interactEvent" key leaves the field null rather than throwing, so
        // every use of it is null-checked.
        this.interactEvent = Optional.ofNullable(json.get("interactEvent"))
                .map(e -> eventFactory.create(e.asText()))
                .orElse(null);
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        if (interactEvent != null) {
            interactEvent.trigger(agent);
        }
        return true;
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // Damage is ignored completely, so this NPC can never die.
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
    }

    @Override
    public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean underPlayerControl() {
        return false;
    }

    @Override
    public void everyTick(Board board) {
    }

    @Override
    public void setStandingAnimation() {

    }

    @Override
    public void setIsPinned(boolean isPinned) {

    }

    @Override
    public boolean appearsToBePinned() {
        return false;
    }

    @Override
    public void afterBoardInit(Board board) {
        // The event is prepared before the spawn check, so it is set up even when the NPC is about
        // to be removed.
        if (interactEvent != null) {
            interactEvent.afterBoardInit(board, this.getPosition());
        }
        if (spawnCondition.get()) {
            return;
        }

        // Removal matches agents by id, not by reference, and clears every basket whose agent has
        // this id; if several agents share the id, all of them are removed.
        board.getBoardData().getBaskets().filter(b -> b.getAgent().filter(a -> a.getId().equals(this.getId())).isPresent())
                .forEach(Basket::clearAgent);

    }

    /**
     * CHARLIE differs from MrB's DELTA, so the two NPC kinds fall into separate teams.
     */
    @Override
    public Team getTeam() {
        return Team.CHARLIE;
    }
}
