/*
 * Defines a skeleton melee enemy that mirrors the archer's structure but attacks in close combat:
 * its brain uses a simple melee plan resolver fixed to attack type A1, and attacks become melee
 * strikes instead of projectiles. Movement, attack and standing animations come from one sprite
 * sheet laid out with the same frame indices as the archer's. Pinning blocks movement, and the
 * destroyed state is reported as persistent.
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
import torrotia.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.DumbMeleePlanResolver;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SkelClubman extends AbstractWalkingAgent {

    public SkelClubman(ObjectNode rootNode, EventFactory eventFactory, String interactorId) {
        // The brain factory receives the agent and pairs the standard brain with a melee resolver
        // that always plans attack type A1.
        super(rootNode, eventFactory, interactorId, new Quantity(2L), (agent) -> Brain.standard(agent, new DumbMeleePlanResolver(ControllableAgent.AttackType.A1)));

        // The animation fields are initialised before these lines run, so standingAnims is ready
        // when it is read for the initial east-facing pose.
        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        this.instructions.add(standingAnims.get(CardinalDirection.E));
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection direction) {
        // A pinned clubman produces no movement action, so callers see an empty Optional.
        if (isPinned) return Optional.empty();
        // This is the same movement setup as the archer's, but with 16 in place of 18 and the same
        // no-op callback.
        return Optional.of(new StandardMovementAction(this, 16, direction, moveAnims, (s) -> {}));
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // Damage handling is inherited unchanged, and its result is passed straight back.
        final Interactor.DamageResult dr = super.receiveDamage(direction, board, damage);

        if(dr == Interactor.DamageResult.DEATH) {
        }
        return dr;
    }

    @Override
    public Optional<Action> createAttackAction(ControllableAgent.AttackType code, CardinalDirection direction) {
        // Every attack type produces the same melee strike in the given direction; the trailing 1
        // is passed through to MeleeAttack.
        return Optional.of(new MeleeAttack(this, direction, attackAnims, 1));
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        // Shows the still frame that matches the current facing.
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    /**
     * Walk frames occupy indices 4–27 in four blocks of six, one block per direction.
     */
    private final CardinalDirectionAnimSet moveAnims = CardinalDirectionAnimSet.sequentialSet(StaticSpriteAsset.skel_clubman.config, CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(4, 9), Tuple.of(10, 15), Tuple.of(16,21), Tuple.of(22,27) ,false);

    /**
     * Attack frames occupy 28–39 in blocks of three; unlike the archer's attack set, this one
     * passes 3 rather than 5.
     */
    private final CardinalDirectionAnimSet attackAnims = CardinalDirectionAnimSet.sequentialSet(StaticSpriteAsset.skel_clubman.config, CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(28, 30), Tuple.of(31, 33), Tuple.of(34, 36), Tuple.of(37, 39), true);

    /**
     * Static frames 0–3 give one standing pose per direction.
     */
    private final CardinalDirectionAnimSet standingAnims = CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.skel_clubman.config, CommonGraphicalZLevels.INTERACTOR_Z, 0, 1, 2, 3);
}
