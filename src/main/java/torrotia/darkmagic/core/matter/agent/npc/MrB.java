/*
 * Builds a stationary NPC from map JSON that has a shadow and a static sprite, fires a required
 * event when interacted with, and can be killed. The constructor reads the event from the
 * "interactEvent" key, afterBoardInit hands that event the board and this agent's position, and
 * interact triggers it for the agent that interacted. Damage lowers the agent's quantity until it
 * drops below zero, at which point the agent is cleared from the board.
 */
package torrotia.darkmagic.core.matter.agent.npc;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.StaticAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class MrB extends AbstractAgent implements Agent {

    private final InteractorEvent interactEvent;

    /**
     * Passes a fixed Quantity of 4 to the base class; this is the value receiveDamage later
     * lowers.
     */
    public MrB(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, eventFactory, id, new Quantity(4L));

        // The shadow sits 22 pixels below the sprite origin on the interactor Z level, so it draws
        // at the NPC's feet.
        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        this.instructions.add(new StaticAnimationSequence(
                StaticSpriteAsset.propotyping_npcs.config,
                CommonGraphicalZLevels.INTERACTOR_Z,
                PixelPoint.zero(),
                18));
        this.setStandingAnimation();
        // The event is required: if the key is absent, or the factory returns null, orElseThrow
        // raises NoSuchElementException and the NPC is never built.
        interactEvent = Optional.ofNullable(json.get("interactEvent"))
                .map(e -> eventFactory.create(e.asText()))
                .orElseThrow();
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        // The interacting agent is passed through, so the event can act on whoever started the
        // interaction.
        interactEvent.trigger(agent);
        return true;
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {

        life.decrease(damage);
        damageIndicator.start();
        if (life.isBelowZero()) {
            // Removal happens here, before DEATH is returned, so callers receive a result for an
            // agent that is already off the board.
            board.clearAgent(this);
            return Interactor.DamageResult.DEATH;
        }
        return Interactor.DamageResult.SURVIVE;
    }

    /**
     * Returning false means a killed MrB is not recorded as destroyed and can reappear when the
     * map loads again.
     */
    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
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

    /**
     * Always refusing movement keeps the NPC fixed on its spawn tile.
     */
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
    public Team getTeam() {
        return Team.DELTA;
    }

    /**
     * Must run after the board exists, because the event receives the board and this agent's
     * position.
     */
    @Override
    public void afterBoardInit(Board board) {
        interactEvent.afterBoardInit(board, this.getPosition());
    }
}
