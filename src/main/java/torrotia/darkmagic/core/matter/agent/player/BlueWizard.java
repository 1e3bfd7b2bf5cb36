/*
 * Defines a player-side wizard agent that walks the board, casts spells and regenerates its spell
 * resource over time. Construction turns one sprite asset into four direction-keyed animation
 * sets: standing, moving, quick-cast and attack. The action factories pick among those sets, and
 * the attack factories are gated by flags on the shared progress object. Movement and teleport
 * both call back into enterSquareActions once the agent lands on a square. Each tick refills kraft
 * through a ticker, and toJson saves the sprite asset so a later load rebuilds the same look.
 */
package torrotia.darkmagic.core.matter.agent.player;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.ColorProfileBuilder;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.FrameAnimationSequence.Frame;
import torrotia.darkmagic.core.graphics.renderinstruction.StaticAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.AimProjectileAction;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.TeleportAction;
import torrotia.darkmagic.core.matter.agent.action.TeleportAimAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.RangedPlanResolver;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.projectile.FlyingOrb;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.matter.visuals.EnergyBall;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

public class BlueWizard extends AbstractWalkingAgent {

    private final CardinalDirectionAnimSet standingAnims;
    private final CardinalDirectionAnimSet moveAnims;
    private final CardinalDirectionAnimSet quickAnims;
    private final CardinalDirectionAnimSet attackAnims;
    /**
     * Spell resource with capacity argument 6, the same figure the constructor gives the
     * superclass, but a separate Quantity object; everyTick refills it one unit at a time.
     */
    private final Quantity kraft = new Quantity(6);
    /**
     * Its spell1 and spell2 booleans decide in createAttackAction whether each spell's launch and
     * aim actions can be created at all.
     */
    private final Progress progress = new Progress();
    /**
     * Regeneration timer for kraft, built with 64; everyTick advances it only while kraft is below
     * its maximum.
     */
    private final Ticker forceRegen = new Ticker(64);

    /**
     * The animation sets are built before the render instructions because the initial main
     * instruction is the east-facing standing sequence. The shadow is added first, at pixel offset
     * (0, 22) on the interactor Z level.
     */
    public BlueWizard(ObjectNode json, EventFactory eventFactory, String id, SpriteAsset spriteAsset) {
        // The brain factory receives the agent itself, so the ranged planner is tied to this
        // wizard.
        super(json, eventFactory, id, new Quantity(6), agent -> Brain.standard(agent, new RangedPlanResolver()));
        standingAnims = getStandingAnims(spriteAsset);
        moveAnims = getMoveAnims(spriteAsset);
        quickAnims = getQuickAnims(spriteAsset);
        attackAnims = getAttackAnims(spriteAsset);

        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(standingAnims.get(CardinalDirection.E));
        damageIndicator = DamageIndicator.colorOfMagic();
    }

    /**
     * Delegates to the asset constructor with whatever sprite readAsset finds under "asset" in the
     * JSON.
     */
    public BlueWizard(ObjectNode json, EventFactory eventFactory, String id) {
        this(json, eventFactory, id, readAsset(json));
    }

    /**
     * A missing "asset" field falls back to the wiz_red_1 static config. A field that is present
     * but fails Jackson mapping is rethrown unchecked, so a bad map entry stops construction
     * rather than silently using the default.
     */
    private static SpriteAsset readAsset(ObjectNode json) {
        return Optional.ofNullable(json.get("asset")).map(assetNode -> {
            try {
                return GameContext.objectMapper.treeToValue(assetNode, SpriteAsset.class);
            } catch (JsonProcessingException e) {
                throw new RuntimeException(e);
            }
        })
                .orElse(StaticSpriteAsset.wiz_red_1.config);
    }

    /**
     * Builds a wizard with no JSON state, no events and the fixed id "player", using the given
     * sprite.
     */
    public BlueWizard(SpriteAsset asset) {
        this(GameContext.objectMapper.createObjectNode(), EventFactory.empty(), "player", asset);
    }

    public BlueWizard() {
        this(StaticSpriteAsset.wiz_red_1.config);
    }


    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
    }

    @Override
    public void setStandingAnimation() {
        // Picks the standing sequence matching the current facing, so the agent stops showing
        // movement or attack frames once it comes to rest.
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection direction) {
        // A pinned wizard gets no movement action; the caller receives an empty Optional instead
        // of a blocked move.
        if (isPinned) {
            return Optional.empty();
        }
        // The 9 is passed straight to StandardMovementAction, and enterSquareActions runs as its
        // callback when the move reaches the new square.
        return Optional.of(new StandardMovementAction(this, 9, direction, moveAnims, this::enterSquareActions));
    }

    /**
     * Runs the same way after a walk or a teleport. Any pickup on the current square is collected
     * first, then the terrain there is told it was entered. Both steps are skipped when the board
     * returns nothing.
     */
    private void enterSquareActions(Board board) {
        board.get(getPosition(), Basket::getPickup)
                .ifPresent(p -> p.pickupBy(this, board));
        board.getTerrain(getPosition())
                .ifPresent(p -> p.enteredBy(this, board));
    }

    @Override
    public Optional<Action> createAttackAction(ControllableAgent.AttackType code, CardinalDirection direction) {
        switch (code) {
            case A1:
                // The 14 passed here equals the summed frame durations of quickAnims in every
                // direction: 2 + 1 + 1 + 6 + 4 = 14.
                return filterProgress(progress.spell1, () -> new LaunchProjectileAction(this, new FlyingOrb(this, direction, Projectile.STANDARD_RANGE), 1, quickAnims, 14, 3));
            case AIM_A1:
                return filterProgress(progress.spell1, () -> new AimProjectileAction(this, Projectile.STANDARD_RANGE));
            case A2:
                // The teleport uses the full attack animation set, and it calls enterSquareActions
                // on arrival, just like walking does.
                return filterProgress(progress.spell2, () -> new TeleportAction(this, 3, attackAnims, this::enterSquareActions));
            case AIM_A2:
                return filterProgress(progress.spell2, () -> new TeleportAimAction(this));
            case A3:
            case AIM_A3:
                return Optional.empty();
            default:
                throw new IllegalStateException();
        }
    }


    /**
     * The Supplier delays building the action until the flag is known, so no FlyingOrb or other
     * action object is created while the spell is locked.
     */
    private Optional<Action> filterProgress(boolean hasLevel, Supplier<Action> action) {
        return hasLevel ? Optional.of(action.get()) : Optional.empty();
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        Interactor.DamageResult result = super.receiveDamage(direction, board, damage);
        if (result.isDeath) {
            board.setVisual(new EnergyBall(), getLastKnownPosition());
        }
        return result;
    }

    @Override
    public Team getTeam() {
        return Team.ALPHA;
    }

    @Override
    public Quantity getKraft() {
        return kraft;
    }

    /**
     * The superclass tick runs first. At full kraft the ticker count is reset to 0, so an interval
     * never carries over time spent at maximum. Below maximum, each completed ticker interval adds
     * one unit, for example raising a level of 4 toward the maximum of 6 one step at a time.
     */
    @Override
    public void everyTick(Board board) {
        super.everyTick(board);
        if (getKraft().getLevel() >= getKraft().getMax()) {
            forceRegen.setTicks(0);
            return;
        }
        forceRegen.next(() -> {
            getKraft().increase(1);
        });
    }

    @Override
    public Progress getProgress() {
        return progress;
    }

    /**
     * Each constant holds a single bit value, so several flags can share one Quantity level as a
     * bitmask.
     */
    public enum ProgressFlag {
        basic(0b000001),
        teleport(0b000010),
        avalean_language_progress_l1(0b000100),
        avalean_language_progress_l2(0b001000),
        avalean_language_progress_l3(0b1000000),;

        public final long val;

        /**
         * ORs the flag's bit into the current level. Starting from 0b000001, adding teleport gives
         * 0b000011, and adding teleport again leaves 0b000011 unchanged.
         */
        public static void add(Quantity progress, ProgressFlag flag) {
            long prev = progress.getLevel();
            prev |= flag.val;
            progress.setLevel(prev);
        }

        ProgressFlag(int val) {
            this.val = val;
        }

    }

    @Override
    public ObjectNode toJson() {
        ObjectNode json = super.toJson();
        json.putPOJO("asset", this.standingAnims.get(CardinalDirection.E).getAsset());
        return json;
    }


    /**
     * Three directions hold frames 0, 1 and 2 for 180 each, then switch to frames 44, 45 and 46
     * for 16 before looping. The fourth direction shows only static frame 3.
     */
    private static CardinalDirectionAnimSet getStandingAnims(SpriteAsset asset) {
        return new CardinalDirectionAnimSet(
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(0, 180), Frame.of(44, 16))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(1, 180), Frame.of(45, 16))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(2, 180), Frame.of(46, 16))),
                new StaticAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z, PixelPoint.zero(), 3),
                false
        );
    }

    /**
     * Each direction cycles through four consecutive frames, alternating durations 3 and 5, which
     * totals 16 per loop; the directions use frames 4–7, 8–11, 12–15 and 16–19.
     */
    private static CardinalDirectionAnimSet getMoveAnims(SpriteAsset asset) {
        return new CardinalDirectionAnimSet(
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(4, 3), Frame.of(5, 5), Frame.of(6, 3), Frame.of(7, 5))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(8, 3), Frame.of(9, 5), Frame.of(10, 3), Frame.of(11, 5))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(12, 3), Frame.of(13, 5), Frame.of(14, 3), Frame.of(15, 5))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(16, 3), Frame.of(17, 5), Frame.of(18, 3), Frame.of(19, 5))),
                false);
    }

    /**
     * Each direction plays six frames, repeats its first frame, then ends on that direction's
     * standing frame (0 to 3), for a total duration of 2+2+1+1+1+4+2+2 = 15.
     */
    private static CardinalDirectionAnimSet getAttackAnims(SpriteAsset asset) {
        return new CardinalDirectionAnimSet(
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(20, 2), Frame.of(21, 2), Frame.of(22, 1), Frame.of(23, 1), Frame.of(24, 1), Frame.of(25, 4), Frame.of(20, 2), Frame.of(0, 2))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(26, 2), Frame.of(27, 2), Frame.of(28, 1), Frame.of(29, 1), Frame.of(30, 1), Frame.of(31, 4), Frame.of(26, 2), Frame.of(1, 2))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(32, 2), Frame.of(33, 2), Frame.of(34, 1), Frame.of(35, 1), Frame.of(36, 1), Frame.of(37, 4), Frame.of(32, 2), Frame.of(2, 2))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(38, 2), Frame.of(39, 2), Frame.of(40, 1), Frame.of(41, 1), Frame.of(42, 1), Frame.of(43, 4), Frame.of(38, 2), Frame.of(3, 2))),
                true);
    }

    /**
     * A shorter version of the attack set: it skips the first attack frame and the frame at offset
     * 3, and holds the final attack frame for 6 before the standing frame.
     */
    private static CardinalDirectionAnimSet getQuickAnims(SpriteAsset asset) {
        return new CardinalDirectionAnimSet(
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(21, 2), Frame.of(22, 1), Frame.of(23, 1), Frame.of(25, 6), Frame.of(0, 4))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(27, 2), Frame.of(28, 1), Frame.of(29, 1), Frame.of(31, 6), Frame.of(1, 4))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(33, 2), Frame.of(34, 1), Frame.of(35, 1), Frame.of(37, 6), Frame.of(2, 4))),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(Frame.of(39, 2), Frame.of(40, 1), Frame.of(41, 1), Frame.of(43, 6), Frame.of(3, 4))),
                true);
    }


    /**
     * Sixteen hex colour pairs that ColorProfileBuilder turns into an Integer-to-Integer map,
     * keyed by the first colour of each pair.
     */
    public static final Map<Integer, Integer> profile1 = new ColorProfileBuilder()
            .define("291f17", "000000")
            .define("38271a", "161311")
            .define("4f3623", "2b241e")
            .define("2b2017", "0d1219")
            .define("e3e3e3", "d0cdcd")
            .define("29211a", "241e19")
            .define("3c2b1e", "33271e")
            .define("433425", "2d160b")
            .define("9c6f42", "452516")
            .define("c78c52", "652c13")
            .define("e19e5d", "803917")
            .define("38161b", "202127")
            .define("601d28", "383a49")
            .define("76212f", "464a63")
            .define("832233", "4f536b")
            .define("a3253b", "64698b")
            .get();

    /**
     * Uses the same sixteen source colours as profile1 with several different targets; entries
     * such as 291f17, c78c52 and e19e5d map identically in both.
     */
    public static final Map<Integer, Integer> profile2 = new ColorProfileBuilder()
            .define("291f17", "000000")
            .define("38271a", "161311")
            .define("4f3623", "29221b")
            .define("2b2017", "0d1219")
            .define("e3e3e3", "d0cdcd")
            .define("29211a", "1e0c0c")
            .define("3c2b1e", "321615")
            .define("433425", "220f07")
            .define("9c6f42", "542511")
            .define("c78c52", "652c13")
            .define("e19e5d", "803917")
            .define("38161b", "111f19")
            .define("601d28", "1b2f20")
            .define("76212f", "25492f")
            .define("832233", "275132")
            .define("a3253b", "356d32")
            .get();
}
