/*
 * Defines a walking enemy that bites in melee, spits web projectiles and runs its own AI. The
 * constructor passes a brain factory to the superclass and sets up render instructions and a
 * damage tint. The brain pairs an idle resolver, which wanders or shoots silent webs at random,
 * with an attack-on-sight resolver that hands its planning to a mixed ranged and melee plan
 * resolver. Each nested resolver holds its own Ticker, so its timing state belongs to that
 * resolver instance.
 */
package torrotia.darkmagic.core.matter.agent.enemy;

import torrotia.aviutil.RandomUtil;
import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.action.ai.CompositeBrain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.PlanResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.RangedPlanResolver;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.projectile.FlyingWeb;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.function.Supplier;

public class GiantBrownSpider extends AbstractWalkingAgent {

    public GiantBrownSpider(ObjectNode json, EventFactory eventFactory, String id) {
        // The brain comes from a static method reference, so building it needs none of this
        // object's instance fields.
        super(json, eventFactory, id, new Quantity(2L), GiantBrownSpider::getBrain);
        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 6), CommonGraphicalZLevels.INTERACTOR_Z.z));
        // standingAnims is already set here, even though it is declared further down, because
        // instance field initializers run after super() and before the rest of the constructor
        // body.
        this.instructions.add(standingAnims.get(CardinalDirection.E));

        this.damageIndicator = new DamageIndicator(new ColorFilter(1f, 0f, 0f, 1f, 0.35f));
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        // Overrides the base class to answer true, so a destroyed spider's state is persisted.
        return true;
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection dir){
        // The trailing lambda is a no-op callback for the movement action.
        return Optional.of(new StandardMovementAction(
              this, 10, dir, moveAnims, ignore -> {}));
    }

    @Override
    public Optional<Action> createAttackAction(AttackType code, CardinalDirection direction) {
        // Only A2 gives the noisy web; every other attack type, A1 included, falls through to the
        // melee attack.
        if (code == ControllableAgent.AttackType.A2) {
            return Optional.of(flyingWebAttack(direction, true));
        }
        return Optional.of(new MeleeAttack(
            this, direction, attackAnims, 2, 6, 20));
    }

    /**
     * This is a separate method since it is used in two locations.
     */
    private Action flyingWebAttack(CardinalDirection direction, boolean isNoisy) {
        // Called with isNoisy true by createAttackAction and with false by WebIdleResolver. Each
        // call builds a new FlyingWeb owned by this spider and aimed along the given direction.
        return new LaunchProjectileAction(
            this, new FlyingWeb(this, direction, 3, isNoisy), 0, attackAnims, 12, 4);
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        // Uses the current facing, unlike the constructor, which always starts facing east.
        this.setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }


    private static Brain getBrain(ControllableAgent self) {
        // The idle resolver and the attack-on-sight resolver are created per call, so each spider
        // gets its own tickers.
        return new CompositeBrain(self,
            new WebIdleResolver(),
            new AttackOnSightResolver(
                new MixedAttacksPlanResolver(),
                10, 6),
            12);
    }

    private final CardinalDirectionAnimSet moveAnims =
        CardinalDirectionAnimSet.sequentialSet(
            StaticSpriteAsset.giant_brown_spider.config,
            CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(4, 7),
            Tuple.of(8, 11),
            Tuple.of(12, 15),
            Tuple.of(16, 19),
            false);


    private final CardinalDirectionAnimSet standingAnims =
        CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.giant_brown_spider.config,
            CommonGraphicalZLevels.INTERACTOR_Z, 0,1,2,3);


    /**
     * Attacks reuse the very same standing animation set object, not a copy.
     */
    private final CardinalDirectionAnimSet attackAnims = standingAnims;

    /**
     * Uses melee against pinned targets; otherwise opens with a ranged attack and then
     * picks ranged or melee at random.
     */
    private final static class MixedAttacksPlanResolver implements PlanResolver {

        private final RangedPlanResolver rangedPlanResolver;
        private final MeleeReplanResolver meleeReplanResolver = new MeleeReplanResolver(true, ControllableAgent.AttackType.A1);
        /**
         * Counts non-pinned attack plans, so the opening plan can be chosen as ranged.
         */
        private final Ticker stage = new Ticker(2);

        {
            // Runs in the instance initializer, before the empty constructor body.
            rangedPlanResolver = new RangedPlanResolver(3, ControllableAgent.AttackType.A2, 10);
        }

        public MixedAttacksPlanResolver() {
        }

        @Override
        public Optional<Plan> getAttackPlan(Board board, ControllableAgent self, Agent target) {
            Supplier<Optional<Plan>> melee = () -> meleeReplanResolver.getAttackPlan(board, self, target);
            Supplier<Optional<Plan>> ranged = () -> rangedPlanResolver.getAttackPlan(board, self, target);
            // A pinned target always gets melee, and the stage ticker is not advanced on this
            // path.
            if (target.appearsToBePinned()) {
                return melee.get();
            }
            // The ticker is advanced before it is read, so the tick count checked below already
            // includes this call.
            stage.next();
            if (stage.getTicks() == 1) {
                return ranged.get();
            }
            else {
                // nextInt(2) yields 0 or 1, so ranged and melee are each chosen half the time.
                return RandomUtil.get().nextInt(2) == 0 ? ranged.get() : melee.get();
            }
        }
    }

    private static final class WebIdleResolver implements ActionResolver {

        private final Ticker waitingTicker = new Ticker(4);

        @Override
        public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
            // Whatever action this returns comes only from the second lambda; the first lambda
            // does nothing.
            return waitingTicker.next(() -> {}, () -> {
                // nextInt(6) == 0 holds for one value in six, so about one idle turn in six shoots
                // a silent web in a random direction. The other turns take a random step.
                if (RandomUtil.get().nextInt(6) == 0) {
                    // The cast holds because getBrain, the only place that creates this resolver,
                    // is used only by this class's constructor.
                    return Optional.of(
                        ((GiantBrownSpider) agent).flyingWebAttack(CardinalDirection.randomDirection(), false)
                    );
                }
                else {
                    return agent.createMovementAction(CardinalDirection.randomDirection());
                }
            });
        }
    }
}
