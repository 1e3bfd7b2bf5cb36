/*
 * Defines a flying walking agent on team ALPHA that ignores all damage and turns each move, attack
 * or interaction request into an Action object. Walking and teleporting share enterSquareActions,
 * so arriving on a square by either route first collects any pickup there and then notifies the
 * terrain. Both constructors add a shadow and the east-facing standing frame as the first render
 * instructions, relying on the animation-set fields, which are filled in before the constructor
 * bodies run. The Progress instance lives here and is handed out by getProgress.
 */
package torrotia.darkmagic.core.matter.agent.player;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.TeleportAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.RangedPlanResolver;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.projectile.SkelArrow;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class PurpleMan extends AbstractWalkingAgent {
    /**
     * Created once per instance; getProgress returns this same object, so callers work on the
     * agent's own progress.
     */
    Progress progress = new Progress();

    /**
     * Map-loaded variant: starts with a life Quantity of 6 and builds a standard Brain with a
     * RangedPlanResolver through the factory lambda, which receives the agent under construction.
     */
    public PurpleMan(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, eventFactory, id, new Quantity(6), agent -> Brain.standard(agent, new RangedPlanResolver()));
        // The shadow goes in first, drawn at the interactor z-level and offset 22 pixels down from
        // the agent's origin.
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        // Java runs the field initializers after super(...) returns, so standingAnims is already
        // set here, though the superclass constructor itself cannot see it.
        instructions.add(standingAnims.get(CardinalDirection.E));
        damageIndicator = DamageIndicator.colorOfMagic();
    }

    /**
     * Variant built without map data: an empty JSON node, no events and the fixed id "player", and
     * a brain factory that returns null instead of building a Brain.
     */
    public PurpleMan() {
        super(GameContext.objectMapper.createObjectNode(),
              EventFactory.empty(),
              "player",
              new Quantity(6),
              agent -> null);
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(standingAnims.get(CardinalDirection.E));
        damageIndicator = DamageIndicator.colorOfMagic();
    }


    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection cd, Board board, int damage) {
        // Damage is ignored whatever its amount or direction, so this method never reports DEATH.
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
    }

    @Override
    public void setStandingAnimation() {
        // Picks the standing frame for whichever direction the agent currently faces, so after a
        // move west it shows the W entry of standingAnims.
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection cd) {
        // A pinned agent gets no movement action at all; the caller receives an empty Optional
        // rather than an action that fails.
        if (isPinned) {
            return Optional.empty();
        }
        // The action gets 5 as its numeric argument, the walking animation set, and
        // enterSquareActions as the callback to run on arrival.
        return Optional.of(new StandardMovementAction(this,
                                                      5,
                                                      cd,
                                                      moveAnims,
                                                      this::enterSquareActions));
    }

    /**
     * Works on the square the agent now stands on: first any pickup there is collected, then the
     * terrain's enteredBy hook fires; each step is skipped when the board has nothing of that kind
     * at the position.
     */
    private void enterSquareActions(Board board) {
        board.get(getPosition(), Basket::getPickup)
                .ifPresent(pick -> pick.pickupBy(this, board));
        board.getTerrain(getPosition()).ifPresent(trr -> trr.enteredBy(this, board));
    }

    @Override
    public Optional<Action> createAttackAction(ControllableAgent.AttackType attackType, CardinalDirection cd) {
        // A2 gives a melee strike and A3 a teleport; every other attack type falls through to
        // firing a SkelArrow in the chosen direction.
        switch (attackType) {
            case A2:
                return Optional.of(new MeleeAttack(this, cd, standingAnims, 1));
            case A3:
                // The teleport reuses enterSquareActions, so landing has the same pickup and
                // terrain effects as walking in.
                return Optional.of(new TeleportAction(this,
                                                      0,
                                                      standingAnims,
                                                      this::enterSquareActions));
            default:
                // A fresh SkelArrow is built on each call, owned by this agent and aimed along cd.
                return Optional.of(
                        new LaunchProjectileAction(this,
                                                   new SkelArrow(this, cd, 10, 1),
                                                   0,
                                                   standingAnims,
                                                   2,
                                                   1)
                );
        }
    }

    @Override
    public Optional<Action> createInteractAction() {
        // An interaction is always offered; whether anything happens is left to InteractAction.
        return Optional.of(new InteractAction(this));
    }

    @Override
    public Team getTeam() {
        return Team.ALPHA;
    }

    @Override
    public boolean canMoveTo(Board board, Point2 dest, CardinalDirection cd) {
        // Only checks that the board has data for dest; what occupies that square and the
        // direction cd play no part in this method.
        return board.getBoardData().get(dest)
                .isPresent();
    }

    @Override
    public boolean isFlying() {
        // Reported as flying at all times.
        return true;
    }

    @Override
    public Progress getProgress() {
        return progress;
    }

    /**
     * Walking animations: four sequences over the purpleman sprite sheet at the interactor
     * z-level, differing only in their three numeric arguments, handed to the set with the flag
     * false.
     */
    private final CardinalDirectionAnimSet moveAnims = new CardinalDirectionAnimSet(new SequentialAnimationSequence(
            StaticSpriteAsset.purpleman.config,
            CommonGraphicalZLevels.INTERACTOR_Z.z,
            3,
            0,
            5),
                                                                                    new SequentialAnimationSequence(
                                                                                            StaticSpriteAsset.purpleman.config,
                                                                                            CommonGraphicalZLevels.INTERACTOR_Z.z,
                                                                                            2,
                                                                                            6,
                                                                                            11),
                                                                                    new SequentialAnimationSequence(
                                                                                            StaticSpriteAsset.purpleman.config,
                                                                                            CommonGraphicalZLevels.INTERACTOR_Z.z,
                                                                                            3,
                                                                                            12,
                                                                                            17),
                                                                                    new SequentialAnimationSequence(
                                                                                            StaticSpriteAsset.purpleman.config,
                                                                                            CommonGraphicalZLevels.INTERACTOR_Z.z,
                                                                                            2,
                                                                                            18,
                                                                                            23),
                                                                                    false);
    /**
     * Standing frames: a static set over the same sheet and z-level, built from the four values 24
     * to 27.
     */
    private final CardinalDirectionAnimSet standingAnims = CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.purpleman.config,
                                                                                             CommonGraphicalZLevels.INTERACTOR_Z,
                                                                                             24,
                                                                                             25,
                                                                                             26,
                                                                                             27);
}
