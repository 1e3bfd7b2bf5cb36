/*
 * Defines a skeleton archer enemy on top of the shared walking-agent behaviour: the constructor
 * pairs it with a standard brain driven by a ranged plan resolver, and the overrides supply the
 * concrete actions that brain and other callers request. Movement, arrow attacks and standing
 * poses all draw from three animation sets cut from one sprite sheet. A pinned archer cannot
 * produce a movement action, and its destroyed state is reported as persistent.
 */
package torrotia.darkmagic.core.matter.agent.enemy;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.RangedPlanResolver;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.projectile.SkelArrow;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SkelArcher extends AbstractWalkingAgent {

    public SkelArcher(ObjectNode rootNode, EventFactory eventFactory, String interactorId) {
        // The brain is passed as a function of the agent, so it is built from this archer by the
        // superclass and combines the standard brain with a ranged plan resolver.
        super(rootNode, eventFactory, interactorId, new Quantity(2L), (agent) -> Brain.standard(agent, new RangedPlanResolver()));

        // The animation fields declared below are already initialised here, because Java runs
        // field initialisers after super() returns and before the rest of the constructor body, so
        // standingAnims is not null.
        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        // The archer starts out drawn with its east-facing standing frame.
        this.instructions.add(standingAnims.get(CardinalDirection.E));
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection direction) {
        // When pinned, no movement action is produced at all, so callers get an empty Optional
        // rather than a blocked move.
        if (isPinned) return Optional.empty();
        // The empty lambda adds no extra behaviour to the movement action; 18 is this archer's
        // value where the clubman passes 16.
        return Optional.of(new StandardMovementAction(this, 18, direction, moveAnims, (s) -> {}));
    }

    @Override
    public Optional<Action> createAttackAction(ControllableAgent.AttackType code, CardinalDirection direction) {
        // A fresh arrow is created for each attack and aimed in the requested direction; the
        // attack type code is not read, so every type fires the same arrow.
        SkelArrow arrow = new SkelArrow(this, direction, 5, 1);
        return Optional.of(new LaunchProjectileAction(this, arrow, 0, attackAnims, 15,9));
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        // Replaces the main render instruction with the still frame for whatever direction the
        // agent currently faces.
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // All damage handling is inherited, and the result is returned as the superclass reports
        // it.
        final Interactor.DamageResult dr = super.receiveDamage(direction, board, damage);

        if(dr == Interactor.DamageResult.DEATH) {
        }
        return dr;
    }


    /**
     * Walking uses four blocks of six consecutive sprite indices (4–9, 10–15, 16–21, 22–27), one
     * block for each direction in the set.
     */
    private final CardinalDirectionAnimSet moveAnims = CardinalDirectionAnimSet.sequentialSet(StaticSpriteAsset.skel_archer.config, CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(4, 9), Tuple.of(10, 15), Tuple.of(16,21), Tuple.of(22,27) ,false);

    /**
     * Attack frames follow right after the walk frames in blocks of three (28–39); this set passes
     * 5 and true where the walk set passes 3 and false.
     */
    private final CardinalDirectionAnimSet attackAnims = CardinalDirectionAnimSet.sequentialSet(StaticSpriteAsset.skel_archer.config, CommonGraphicalZLevels.INTERACTOR_Z, 5,
            Tuple.of(28, 30), Tuple.of(31, 33), Tuple.of(34, 36), Tuple.of(37, 39), true);

    /**
     * Indices 0 to 3 give one still pose per direction, read by both the constructor and
     * setStandingAnimation.
     */
    private final CardinalDirectionAnimSet standingAnims = CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.skel_archer.config, CommonGraphicalZLevels.INTERACTOR_Z, 0, 1, 2, 3);
}
