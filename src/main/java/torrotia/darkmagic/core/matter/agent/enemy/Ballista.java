/*
 * A stationary ranged enemy set up from map JSON: it reads a required facing direction and an
 * optional range (default 18), then starts with the standing sprite for that facing. Its movement
 * and turn actions are always empty, so it never leaves its tile or changes facing by itself. Its
 * brain pairs a linger resolver with an attack-on-sight resolver that uses BallistaPlanResolver.
 * That resolver builds a plan only when the target lies straight ahead; the plan fires one
 * SkelArrow and then waits.
 */
package torrotia.darkmagic.core.matter.agent.enemy;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.matter.agent.action.ai.CompositeBrain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.PlanResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.idle.LingerResolver;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.projectile.SkelArrow;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayDeque;
import java.util.Optional;
import java.util.Queue;

public class Ballista extends AbstractWalkingAgent {

    /**
     * A missing "range" key gives 18, and {"range":12} gives 12. Jackson's asInt turns a value it
     * cannot convert into 0.
     */
    private static int getRange(ObjectNode json) {
        return Optional.ofNullable(json.get("range"))
            .map(JsonNode::asInt)
            .orElse(18);
    }

    /**
     * The same range is passed as both numeric limits of AttackOnSightResolver.
     */
    private static CompositeBrain getBrain(ControllableAgent agent, int range) {
        return new CompositeBrain(agent,
            new LingerResolver(),
            new AttackOnSightResolver(new BallistaPlanResolver(), range, range),
            8);
    }

    private final int range;

    public Ballista(ObjectNode json, EventFactory eventFactory, String id) {
        // The brain is built by a lambda that receives the agent. It calls the static getRange
        // because this.range cannot be read before super returns.
        super(json, eventFactory, id, new Quantity(10L), a -> getBrain(a, getRange(json)));
        // "direction" is required: a missing key makes get return null and this line throws, and
        // text that is not an enum constant makes valueOf throw.
        var direction = CardinalDirection.valueOf(json.get("direction").asText());
        this.range = getRange(json);
        setCurrentDirection(direction);
        // standingAnims is a field initializer, which runs after super returns and before this
        // body, so it is already built here.
        this.instructions.add(standingAnims.get(direction));
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }


    /**
     * Empty means the ballista never moves.
     */
    @Override
    public Optional<Action> createMovementAction(CardinalDirection dir) {
        return Optional.empty();
    }

    /**
     * Empty means the facing never changes, so it stays as loaded from JSON.
     */
    @Override
    public Optional<Action> createTurnAction(CardinalDirection dir) {
        return Optional.empty();
    }

    @Override
    public Optional<Action> createAttackAction(AttackType code, CardinalDirection direction) {
        // The attack code is ignored. Each call builds a new SkelArrow that flies in the given
        // direction with this ballista's range.
        return Optional.of(new LaunchProjectileAction(this, new SkelArrow(this, direction, range, 2), 0, attackAnims, 20, 1));


    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }


    /**
     * Attacks only when the target lies in a straight line in the direction the ballista faces.
     */
    static class BallistaPlanResolver implements PlanResolver {

        @Override
        public Optional<Plan> getAttackPlan(Board board, ControllableAgent self, Agent target) {
            // dist is self minus target. For self (5,10) and target (5,4), dist is (0,6), and a
            // ballista facing N fires.
            Point2 dist = self.getPosition().subtract(target.getPosition());
            var direction = self.getCurrentDirection();
            // Facing N needs the target at the same X and a smaller Y. Facing S needs the same X
            // and a larger Y.
            if (dist.getX() == 0 && ((direction == CardinalDirection.N && dist.getY() >= 1) || (direction == CardinalDirection.S && dist.getY() <= -1))) {
                return self.createAttackAction(ControllableAgent.AttackType.A1, direction).map(BallistaAttackPlan::new);
            }
            else if (dist.getY() == 0 && ((direction == CardinalDirection.W && dist.getX() >= 1) || (direction == CardinalDirection.E && dist.getX() <= -1))) {
                return self.createAttackAction(ControllableAgent.AttackType.A1, direction).map(BallistaAttackPlan::new);
            }
            // A target off the axis, behind the ballista or on its own tile gives no plan.
            return Optional.empty();
        }
    }

    /**
     * A two-step plan: the attack action, then a WaitAction(30). After both are polled, next
     * returns empty, which ends the plan.
     */
    static class BallistaAttackPlan implements Plan {
        private final Queue<Action> queue = new ArrayDeque<>(2);
        BallistaAttackPlan(Action action) {
            queue.add(action);
            queue.add(new WaitAction(30));
        }

        @Override
        public boolean planningAndFeasibility(Board board) {
            return true;
        }

        @Override
        public Optional<Action> next(Board board) {
            return Optional.ofNullable(queue.poll());
        }
    }

    @Override
    public void setStandingAnimation() {
        this.setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    /**
     * Frames 1, 3, 5 and 7 of the ballista sheet, one per direction. The standing set uses the
     * even frames.
     */
    private final CardinalDirectionAnimSet attackAnims =
        CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.ballista.config,
            CommonGraphicalZLevels.INTERACTOR_Z, 1, 3, 5, 7);

    private final CardinalDirectionAnimSet standingAnims =
        CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.ballista.config,
            CommonGraphicalZLevels.INTERACTOR_Z, 0, 2, 4, 6);


}
