/*
 * Defines a skeleton-mage boss enemy and the pieces that bring it into play. A seated blocker from
 * map data waits until something interacts with it with no agent. It then switches its sprite and,
 * after a countdown, fires whatever event its map data names. Standup is an event that removes the
 * seated blocker at its position, spawns a live SkelMage facing south there, registers it as boss
 * and hands it an optional death event. The live mage's planner mixes ranged orb attacks, random
 * steps and, when its counter reads zero, a mine-laying pattern, with orbs and mines ending in a
 * purple explosion.
 */
package torrotia.darkmagic.core.matter.agent.enemy;

import torrotia.aviutil.MaybeSupplier;
import torrotia.aviutil.RandomUtil;
import torrotia.aviutil.Require;
import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.matter.agent.action.ai.CompositeBrain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.PlanResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.idle.IdleActionResolver;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.action.plan.PreplannedPlan;
import torrotia.darkmagic.core.matter.agent.action.plan.RangedAttackPlan;
import torrotia.darkmagic.core.matter.agent.action.plan.Replan;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.BasicBlocker;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.projectile.AbstractMine;
import torrotia.darkmagic.core.matter.projectile.AbstractStandardProjectile;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.matter.visuals.Explosion;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class SkelMage extends AbstractWalkingAgent {

    /**
     * Standup builds this from an empty JSON node and an empty event factory, so anything read
     * from json along this path will be absent there.
     */
    public SkelMage(final ObjectNode json, final EventFactory eventFactory, final String id) {

        // Life is 16; the brain uses an idle resolver and, for attacks, an AttackOnSightResolver
        // wrapping a fresh Planning, so each mage gets its own mine counter.
        super(json, eventFactory, id, new Quantity(16),
              (a) -> new CompositeBrain(a, new IdleActionResolver(),
                                        new AttackOnSightResolver(new Planning(), 16, 12), 10));

        // The shadow is added first, then the main pose; the east-facing pose is only a starting
        // value, since Standup turns the mage south and calls setStandingAnimation.
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(-2, 20),
                                                     CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(standingAnims.get(CardinalDirection.E));

    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection direction) {
        // A pinned mage offers no movement, so plans that build moves through this method get an
        // empty step at that point.
        if (isPinned) {
            return Optional.empty();
        }
        return Optional.of(
                new StandardMovementAction(this, 18, direction, moveAnims, (VOID) -> {}));
    }

    @Override
    public Optional<Action> createAttackAction(AttackType code, CardinalDirection direction) {
        // A1 fires one orb with range 8, A2 lays the mine pattern, and any other code yields
        // empty, which callers must handle.
        switch (code) {
            case A1:
                return Optional.of(
                        new LaunchProjectileAction(this, new SkelOrb(this, direction, 8), 0,
                                                   attackAnims, 14, 6));
            case A2:
                return Optional.of(new PlaceMinesAction(this, direction, attackAnims));

            default:
                return Optional.empty();
        }
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction,
                                                 final Board board, final int damage) {
        // On death the optional death event fires with this mage as the interactor before the life
        // maximum is dropped to 0.
        DamageResult result = super.receiveDamage(direction, board, damage);
        if (result.isDeath) {
            Optional.ofNullable(deathEvent).ifPresent(ev -> ev.trigger(this));
            getLife().setMax(0);

        }
        return result;
    }

    @Override
    public boolean canMoveTo(final Board board, final Point2 dest, final CardinalDirection dir) {
        // Besides the inherited checks, any cell holding a projectile is refused, including the
        // mines and orbs this mage creates.
        return super.canMoveTo(board, dest, dir) && board.get(dest, Basket::getProjectile)
                                                         .isEmpty();
    }

    /**
     * Only Standup calls this, before the mage is placed on the board, so the event is in place
     * before any damage can arrive.
     */
    private void setDeathEvent(final InteractorEvent deathEvent) {
        this.deathEvent = deathEvent;
    }

    private InteractorEvent deathEvent;

    /**
     * Attack planner consulted by the attack-on-sight resolver; it returns empty only when neither
     * a random step nor a feasible ranged plan exists.
     */
    private static class Planning implements PlanResolver {
        /**
         * Created with 4 as its argument; the mine plan is chosen whenever it reads zero.
         */
        private final Ticker specialAttackTicker;

        public Planning() {
            specialAttackTicker = new Ticker(4);
        }

        @Override
        public Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target) {
            // Mine turn: advance the counter, then queue a wait of 10, the mine placement facing
            // south, and another wait of 10.
            if (specialAttackTicker.isZero()) {
                specialAttackTicker.next();

                // The queue holds suppliers, so each action is built only when the plan reaches
                // it, against the agent's state at that moment.
                Queue<MaybeSupplier<Action>> actions = new LinkedList<>();
                actions.add(() -> Optional.of(new WaitAction(10)));
                actions.add(
                        () -> agent.createAttackAction(AttackType.A2, CardinalDirection.S));
                agent.createAttackAction(AttackType.A2, CardinalDirection.S);
                actions.add(() -> Optional.of(new WaitAction(10)));

                return Optional.of(new PreplannedPlan(actions));
            }

            // When nextInt(3) returns 0 (one chance in three) a random step is tried first with
            // the ranged plan as fallback; otherwise the ranged plan comes first and a random step
            // is the fallback.
            Optional<Plan> plan = RandomUtil.get().nextInt(3) == 0 ?
                    randomMove(board, agent).or(() -> getMainPlan(board, agent, target)) :
                    getMainPlan(board, agent, target).or(() -> randomMove(board, agent));
            // The counter advances only when a plan was produced, so turns where the mage is boxed
            // in and no ranged plan is feasible do not move it toward the next mine turn.
            if (plan.isPresent()) {
                specialAttackTicker.next();
            }
            return plan;
        }

        /**
         * Starts at a random direction and steps with next() until it comes back to the start; the
         * first passable neighbor gives a move-then-wait-10 plan, and if none is passable the
         * result is empty.
         */
        private Optional<Plan> randomMove(Board board, ControllableAgent agent) {
            var dir = CardinalDirection.randomDirection();
            CardinalDirection candidate = dir;
            do {
                if (board.isPassable(agent, agent.getPosition().add(candidate.dir), candidate)) {
                    // Copied into a local that never changes so the lambda can capture it, since
                    // candidate is reassigned on later passes.
                    CardinalDirection moveDir = candidate;
                    Queue<MaybeSupplier<Action>> actions = new LinkedList<>();
                    actions.add(() -> agent.createMovementAction(moveDir));
                    actions.add(() -> Optional.of(new WaitAction(10)));

                    return Optional.of(new PreplannedPlan(actions));

                }
                candidate = candidate.next();
            } while (candidate != dir);

            return Optional.empty();
        }

        /**
         * Replan is given a supplier, so it can build a new RangedAttackPlan that moves through
         * this agent and attacks with A1 orbs, then waits 5 after finishing. The filter turns an
         * infeasible plan on the current board into empty, which lets the caller fall back to a
         * random step.
         */
        private Optional<Plan> getMainPlan(final Board board, final ControllableAgent agent,
                                           final Agent target) {
            return Optional.<Plan>of(new Replan(
                    () -> new RangedAttackPlan(agent, target, agent::createMovementAction,
                                               (d) -> agent.createAttackAction(AttackType.A1, d),
                                               6).withWaitTimeAfterFinish(5)))
                           .filter(p -> p.planningAndFeasibility(board));
        }
    }

    public static class Sitting extends BasicBlocker {
        public Sitting(final ObjectNode json, final EventFactory eventFactory, final String id) {
            // The JSON "id" wins when present, else the loader's id; the sprite starts at index 0,
            // which wake changes to 1.
            super(Optional.ofNullable(json.get("id")).map(JsonNode::asText).orElse(id),
                  Collections.singletonList(new SimpleInstruction(StaticSpriteAsset.skel_mage.config,
                                                CommonGraphicalZLevels.INTERACTOR_Z.z,
                                                PixelPoint.zero(), 0)));
            // eventId is optional; without it the blocker does nothing on its ticks even after
            // waking.
            Optional.ofNullable(json.get("eventId")).map(JsonNode::asText)
                    .map(eventFactory::create).ifPresent(e -> event = e);
        }

        @Override
        public void afterBoardInit(Board board) {
            Optional.ofNullable(event).ifPresent(ev -> ev.afterBoardInit(board, getPosition()));
        }

        @Override
        public boolean shouldPersistPositionInfo() {
            return true;
        }

        @Override
        public void everyTick(Board board) {
            // Nothing happens until wake has created the ticker; after that each tick advances it,
            // and its callback fires the event with a null interactor.
            if (event != null && ticker != null) {
                ticker.next(() -> event.trigger(null), false);
            }
        }

        @Override
        public boolean interact(Board board, Agent agent) {
            // Only a call with no agent wakes it; an agent interacting gets false and the blocker
            // stays asleep. A repeated wake replaces the ticker, restarting the count of 20.
            if (agent != null) {
                return false;
            }
            wake();
            return true;
        }

        private void wake() {
            // Relies on the first render instruction being the SimpleInstruction built in the
            // constructor; the cast fails if that list changes.
            var instr = (SimpleInstruction) getRenderInstructions().get(0);
            instr.setIndex(1);
            ticker = new Ticker(20);
        }

        private InteractorEvent event;
        private Ticker ticker;
    }

    public static class Standup implements InteractorEvent {
        public Standup(final ObjectNode json) {
            // position is required and cast straight to an object node; deathEventReference is
            // optional and only resolved later through the factory.
            this.position = new Point2((ObjectNode) json.get("position"));
            this.deathEventReference = Optional.ofNullable(json.get("deathEventReference"))
                                               .map(JsonNode::asText).orElse(null);
        }

        @Override
        public void afterEventsLoaded(final EventFactory eventFactory) {
            // The reference is turned into an event in this hook rather than in the constructor,
            // which has no factory to create it with.
            Optional.ofNullable(deathEventReference)
                    .ifPresent((d) -> deathEvent = eventFactory.create(d));
        }

        @Override
        public void afterBoardInit(Board board, Point2 position) {
            Optional.ofNullable(deathEvent).ifPresent((d) -> d.afterBoardInit(board, position));

        }

        @Override
        public boolean trigger(final Interactor interactor) {
            // Takes the simple interactor at the stored position off the board and marks it
            // destroyed for persistence; the result is used without a null check, so something is
            // expected to be there.
            Interactor i = GameContext.logic.getBoard().clear(position, Basket::clearSimpleInteractor);
            i.persistDestroyed();
            // A random UUID gives each spawned mage a distinct id.
            SkelMage mage = new SkelMage(GameContext.objectMapper.createObjectNode(),
                                         EventFactory.empty(), UUID.randomUUID().toString());
            Optional.ofNullable(deathEvent).ifPresent(mage::setDeathEvent);
            // The direction is set before setStandingAnimation, which reads it to pick the south
            // pose.
            mage.setCurrentDirection(CardinalDirection.S);
            mage.setStandingAnimation();
            GameContext.logic.setBoss(mage);
            GameContext.logic.getBoard().setAgent(mage, position);
            return true;
        }

        private final Point2 position;
        private final String deathEventReference;
        private InteractorEvent deathEvent;
    }

    /**
     * Not static because mine positions come from the enclosing mage's position, not from the
     * agent field.
     */
    private class PlaceMinesAction implements Action {

        @Override
        public Status doStep(Board board) {
            Require.isTrue(agent.isInBoard());
            agent.setCurrentDirection(direction);
            agent.setMainRenderInstruction(animationSequence);
            // The first step, at tick 0, shows the sequence's starting frame; each later step
            // advances it.
            if (ticker.getTicks() != 0) {
                animationSequence.increment();
            }
            // Mines appear once, when the ticker's count equals releaseTime (15); the ticker
            // itself was created with 30.
            if (ticker.getTicks() == releaseTime) {
                trigger(board);
            }
            // The action reports FINISHED on the step where the ticker's next reports true, and
            // ONGOING before that.
            return ticker.next(() -> {}) ? Status.FINISHED : Status.ONGOING;
        }

        private void trigger(Board board) {
            GameContext.soundInstructionService.play(StaticSoundAsset.magic2.config);
            // A mine is placed only on cells whose terrain admits agents, that hold no simple
            // interactor reporting itself occupyable by agents, and that hold no projectile or
            // agent; other cells are skipped silently.
            var addMine = (Consumer<Point2>) (p2) -> {
                Point2 pos = SkelMage.this.getPosition().add(p2);
                if (board.getTerrain(pos).filter(Terrain::canBeOccupiedByAgent).isPresent()
                        && board.get(pos, Basket::getSimpleInteractor)
                                .filter(SimpleInteractor::isOccupyAbleByAgent).isEmpty()
                        && board.get(pos, Basket::getProjectile).isEmpty()
                        && board.get(pos, Basket::getAgent).isEmpty()) {
                    board.setProjectile(new SkelMine(), pos);
                }
            };

            // Offsets are fixed and do not rotate with direction: 18 cells in a symmetric pattern
            // reaching 6 cells along y. For a mage at (5,5), offset (3,-4) targets (8,1).
            addMine.accept(Point2.of(0, 1));
            addMine.accept(Point2.of(0, -1));
            addMine.accept(Point2.of(-2, 0));
            addMine.accept(Point2.of(2, 0));

            addMine.accept(Point2.of(1, -2));
            addMine.accept(Point2.of(-1, -2));
            addMine.accept(Point2.of(1, 2));
            addMine.accept(Point2.of(-1, 2));

            addMine.accept(Point2.of(0, 4));
            addMine.accept(Point2.of(0, -4));
            addMine.accept(Point2.of(-4, 0));
            addMine.accept(Point2.of(4, 0));

            addMine.accept(Point2.of(3, -4));
            addMine.accept(Point2.of(-3, -4));
            addMine.accept(Point2.of(3, 4));
            addMine.accept(Point2.of(-3, 4));

            addMine.accept(Point2.of(0, 6));
            addMine.accept(Point2.of(0, -6));

        }

        @Override
        public void killCleanup(Board board) {

        }

        /**
         * The animation is picked once for the given direction and reused on every step.
         */
        private PlaceMinesAction(final Agent agent, final CardinalDirection direction,
                                 final CardinalDirectionAnimSet animSet) {
            this.agent = agent;
            this.direction = direction;
            this.animationSequence = animSet.get(direction);
            this.ticker = new Ticker(30);
            this.releaseTime = 15;
        }

        public final Agent agent;
        public final CardinalDirection direction;
        private final AnimationSequence animationSequence;
        private final Ticker ticker;
        private final int releaseTime;
    }


    private static class SkelOrb extends AbstractStandardProjectile implements Projectile {
        private final AnimationSequence sequence =
                new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config,
                                                CommonGraphicalZLevels.PROJECTILE_Z.z, 2, 7, 10);
        private final List<InternalRenderInstruction> instruction =
                Collections.singletonList(sequence);
        private final Supplier<Projectile> reflect;

        @Override
        public List<InternalRenderInstruction> getRenderInstructions() {
            return instruction;
        }

        @Override
        public int getRank() {
            return 1;
        }

        /**
         * Range comes from the attack (8 for A1); the last argument is false only for the caster.
         */
        private SkelOrb(final Interactor caster, final CardinalDirection direction,
                        final int range) {
            super(direction, range, 5, 2, (d) -> d != caster);
            // An orb heading north gets the middle z level instead of the projectile level set in
            // its sequence.
            if (direction == CardinalDirection.N) {
                getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
            }
            // A reflected orb reverses direction and keeps the range, but its caster is null, so
            // its predicate is true for every non-null interactor, the original mage included.
            reflect = () -> new SkelOrb(null, direction.getReverse(), range);
        }

        @Override
        protected AnimationSequence getMainAnimation() {
            return sequence;
        }

        @Override
        protected void customInitActions(Board board) {
            GameContext.soundInstructionService.play(StaticSoundAsset.release2.config);
        }

        @Override
        protected void customEndActions(Board board, Point2 position) {
            GameContext.soundInstructionService.play(StaticSoundAsset.explosion.config);
            board.setProjectile(Explosion.purple(), position);
        }

        @Override
        protected Projectile reflect() {
            return reflect.get();
        }
    }

    private static class SkelMine extends AbstractMine implements Projectile {

        /**
         * Builds a new sequence on each call, so every mine gets its own animation object rather
         * than sharing one.
         */
        private static AnimationSequence sequence() {
            return new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config,
                                                   CommonGraphicalZLevels.PROJECTILE_Z.z, 2, 7,
                                                   10);
        }

        public SkelMine() {
            super(sequence(), 250, 2);
        }

        @Override
        protected void customEndActions(Board board, Point2 position) {
            board.setProjectile(Explosion.purple(), position);
            GameContext.soundInstructionService.play(StaticSoundAsset.explosion.config);
        }
    }

    /**
     * Field initializers run after the super constructor returns, so these sets are ready in the
     * constructor body but not during super().
     */
    private final CardinalDirectionAnimSet moveAnims =
            CardinalDirectionAnimSet.sequentialSet(StaticSpriteAsset.skel_mage.config,
                                                   CommonGraphicalZLevels.INTERACTOR_Z, 3,
                                                   Tuple.of(6, 11), Tuple.of(12, 17),
                                                   Tuple.of(18, 23), Tuple.of(24, 29), false);
    private final CardinalDirectionAnimSet attackAnims =
            CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.skel_mage.config,
                                               CommonGraphicalZLevels.INTERACTOR_Z, 30, 31, 32, 33);
    private final CardinalDirectionAnimSet standingAnims =
            CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.skel_mage.config,
                                               CommonGraphicalZLevels.INTERACTOR_Z, 2, 3, 4, 5);

}
