/*
 * Defines a board enemy built from a JSON map node. The node can set its team, defaulting to
 * BRAVO, and an optional event that fires when another agent interacts with it. Its brain
 * melee-replans with attack type A1, and movement and attack actions are built from per-direction
 * golem animation sets. When damage kills it, a sprite-bearing crate takes its place at its last
 * known position, and shouldPersistDestroyed returns true. The interact event, if any, gets the
 * golem's board position after board initialisation.
 */
package torrotia.darkmagic.core.matter.agent.enemy;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.sokoban.Crate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.Optional;
import java.util.UUID;

public class Golem extends AbstractWalkingAgent {

    private final InteractorEvent interactEvent;
    private final Team team;

    public Golem(ObjectNode rootNode, EventFactory eventFactory, String interactorId) {
        super(rootNode, eventFactory, interactorId, new Quantity(6L), (agent) -> Brain.standard(agent, new MeleeReplanResolver(true, ControllableAgent.AttackType.A1)));

        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        this.instructions.add(standingAnims.get(CardinalDirection.E));

        // An unrecognised "team" text makes Team.valueOf throw, so a misspelt team fails the map
        // load rather than falling back to BRAVO.
        team = Optional.ofNullable(rootNode.get("team"))
                .map((t) -> Team.valueOf(t.asText()))
                .orElse(Team.BRAVO);


        // interactEvent stays null when the node has no "interactEvent" key, which is why interact
        // and afterBoardInit both wrap it in Optional.
        interactEvent = Optional.ofNullable(rootNode.get("interactEvent")).map(JsonNode::asText)
                .map(eventFactory::create).orElse(null);
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection direction) {
        // A pinned golem yields no movement action at all, so callers must handle the empty result
        // instead of expecting a no-op move.
        if (isPinned) return Optional.empty();
        // The completion callback is empty, so finishing a move triggers nothing beyond the
        // movement action's own handling.
        return Optional.of(new StandardMovementAction(this, 14, direction, moveAnims, (s) -> {
        }));
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // The base class applies the damage first, and the returned result is passed back
        // unchanged, so the crate is only an extra effect.
        final Interactor.DamageResult dr = super.receiveDamage(direction, board, damage);

        if(dr.isDeath) {
            // The remains get a fresh random UUID as their id, so each death produces a distinct
            // crate even when several golems die.
            final Crate remains = new Crate(UUID.randomUUID().toString(), Collections.singletonList(new SimpleInstruction(StaticSpriteAsset.golem.config, 4, PixelPoint.of(0, 4), 10)));
            // Last known position is used rather than the current one, since death has already
            // been processed by the base call.
            board.setSimpleInteractor(remains, getLastKnownPosition());
        }
        return dr;
    }

    @Override
    public Optional<Action> createAttackAction(ControllableAgent.AttackType code, CardinalDirection direction) {
        // Every attack code yields the same melee attack, so the requested type is ignored.
        return Optional.of(new MeleeAttack(this, direction, attackAnims, 2, 6, 10));
    }

    @Override
    public Team getTeam() {
        return team;
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    private final CardinalDirectionAnimSet moveAnims = CardinalDirectionAnimSet.sequentialSet(StaticSpriteAsset.golem.config, CommonGraphicalZLevels.INTERACTOR_Z, 6,
            Tuple.of(2, 3), Tuple.of(2, 3), Tuple.of(4,5), Tuple.of(4,5), false);

    private final CardinalDirectionAnimSet attackAnims = CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.golem.config, CommonGraphicalZLevels.INTERACTOR_Z, 6, 6, 7, 7);

    private final CardinalDirectionAnimSet standingAnims = CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.golem.config, CommonGraphicalZLevels.INTERACTOR_Z, 0, 0, 1, 1);

    @Override
    public boolean interact(Board board, Agent agent) {
        // Interaction always reports success, even with no event configured, and the event is
        // triggered with no agent.
        Optional.ofNullable(interactEvent).ifPresent(interactorEvent -> interactorEvent.trigger(null));
        return true;
    }

    @Override
    public void afterBoardInit(Board board) {
        // The event gets the golem's position at board setup time, not where the golem stands at a
        // later trigger.
        Optional.ofNullable(interactEvent).ifPresent(interactorEvent -> interactorEvent.afterBoardInit(board, getPosition()));
    }
}
