/*
 * A walking melee enemy with a Quantity of 4, driven by the standard brain and a
 * MeleeReplanResolver. It starts with a shadow and the east-facing standing sprite, and uses its
 * own damage tint. It cannot move while pinned, but its attacks are not checked against the pin.
 */
package torrotia.darkmagic.core.matter.agent.enemy;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class GiantPurpleBeetle extends AbstractWalkingAgent {

    public GiantPurpleBeetle(ObjectNode json, EventFactory eventFactory, String id) {
        // The brain lambda receives the agent, since the agent does not exist until construction.
        super(json, eventFactory, id, new Quantity(4L), a -> Brain.standard(a,
            new MeleeReplanResolver(true, ControllableAgent.AttackType.A1)));
        // The shadow sits 12 pixels below the sprite origin, at the interactor z level.
        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 12), CommonGraphicalZLevels.INTERACTOR_Z.z));
        this.instructions.add(standingAnims.get(CardinalDirection.E));
        // Assigns the inherited damageIndicator a beetle-specific color filter.
        this.damageIndicator = new DamageIndicator(new ColorFilter(1f, 0f, 0f, 1f, 0.35f));

    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection dir){
        // While pinned no movement action is made. createAttackAction has no such check.
        if (isPinned) {
            return Optional.empty();
        }
        // Each move builds a new StandardMovementAction with a no-op completion callback.
        return Optional.of(new StandardMovementAction(
              this, 16, dir, moveAnims, ign -> {}));
    }

    @Override
    public Optional<Action> createAttackAction(AttackType code, CardinalDirection direction) {
        // The attack code is ignored, so every attack is the same melee hit.
        return Optional.of(new MeleeAttack(
            this, direction, attackAnims, 2));
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        this.setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    /**
     * Each tuple is a frame range for one direction, e.g. frames 4 to 7 for the first.
     */
    private final CardinalDirectionAnimSet moveAnims =
        CardinalDirectionAnimSet.sequentialSet(
            StaticSpriteAsset.giant_beetle_purple.config,
            CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(4, 7),
            Tuple.of(8, 11),
            Tuple.of(12, 15),
            Tuple.of(16, 19),
            false);


    /**
     * Frames 0 to 3 are one still frame per direction.
     */
    private final CardinalDirectionAnimSet standingAnims =
        CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.giant_beetle_purple.config,
            CommonGraphicalZLevels.INTERACTOR_Z, 0,1,2,3);


    /**
     * Attacks reuse the standing frames. This line must stay below standingAnims: field
     * initializers run in order, so above it this would read null.
     */
    private final CardinalDirectionAnimSet attackAnims = standingAnims;
}
