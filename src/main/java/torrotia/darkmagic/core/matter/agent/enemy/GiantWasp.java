/*
 * A flying melee enemy with a Quantity of 2. Its composite brain pairs a wasp idle resolver with
 * attack on sight through a MeleeReplanResolver. The sprite has only east and west frames, so the
 * wasp remembers its last horizontal heading in lastDir. It picks one of four animation sets,
 * standing or moving, east or west. It may only enter tiles whose terrain logical z level is at
 * most that of its starting tile. That level is read in afterBoardInit, and everyTick advances the
 * animation itself while the wasp is idle or waiting.
 */
package torrotia.darkmagic.core.matter.agent.enemy;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.darkmagic.core.matter.agent.action.ai.CompositeBrain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.idle.WaspIdleActionResolver;
import torrotia.darkmagic.core.matter.agent.control.AbstractControllableAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class GiantWasp extends AbstractControllableAgent {

    /**
     * Frames 0 and 1 of the wasp sheet; intensity is passed through unchanged.
     */
    private static AnimationSequence eastAnim(int intensity) {
        return new SequentialAnimationSequence(
            StaticSpriteAsset.giant_wasp.config,
            CommonGraphicalZLevels.INTERACTOR_Z.z, intensity, 0, 1);
    }

    /**
     * Frames 2 and 3 are the west counterpart of eastAnim.
     */
    private static AnimationSequence westAnim(int intensity) {
        return new SequentialAnimationSequence(
            StaticSpriteAsset.giant_wasp.config,
            CommonGraphicalZLevels.INTERACTOR_Z.z, intensity, 2, 3);
    }

    /**
     * Only the first slot gets east frames; the other three get west frames.
     */
    private CardinalDirectionAnimSet getWestAnim(int intensity) {
        AnimationSequence east = eastAnim(intensity);
        AnimationSequence west = westAnim(intensity);
        return new CardinalDirectionAnimSet(east, west, west, west, false);
    }

    /**
     * Only the third slot gets west frames; the rest get east frames.
     */
    private CardinalDirectionAnimSet getEastAnim(int intensity) {
        AnimationSequence east = eastAnim(intensity);
        AnimationSequence west = westAnim(intensity);
        return new CardinalDirectionAnimSet(east, east, west, east, false);
    }

    /**
     * Only E or W is ever stored here, so N and S moves keep the last horizontal facing.
     */
    private CardinalDirection lastDir = CardinalDirection.E;
    /**
     * Standing sets use intensity 4 and moving sets use 3. These are built in field order, before
     * the constructor body runs.
     */
    private final CardinalDirectionAnimSet eastStandingAnim = getEastAnim(4);
    private final CardinalDirectionAnimSet westStandingAnim = getWestAnim(4);
    private final CardinalDirectionAnimSet eastMoveAnim = getEastAnim(3);
    private final CardinalDirectionAnimSet westMoveAnim = getWestAnim(3);


    public GiantWasp(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, eventFactory, id, new Quantity(2L), a -> new CompositeBrain(a, new WaspIdleActionResolver(),
            new AttackOnSightResolver(new MeleeReplanResolver(false, ControllableAgent.AttackType.A1))));
        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 32), CommonGraphicalZLevels.INTERACTOR_Z.z));
        // The first main instruction is a bare eastAnim(3), not taken from any of the four sets.
        this.instructions.add(eastAnim(3));
        this.damageIndicator = new DamageIndicator(new ColorFilter(0.8f, 0f, 0f, 1f, 0.25f));
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection dir){
        if (isPinned) {
            return Optional.empty();
        }
        // After a move W, lastDir is W, so a later move N still picks the west sets.
        if (dir == CardinalDirection.E || dir == CardinalDirection.W) {
            this.lastDir = dir;
        }
        return Optional.of(new StandardMovementAction(
            this, 11, dir, getAnimset(false), ign -> {}));
    }

    @Override
    public Optional<Action> createAttackAction(AttackType code, CardinalDirection direction) {
        // Attacks use the moving set for the current lastDir.
        return Optional.of(new MeleeAttack(
            this, direction, getAnimset(false), 1));
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
        // A destination outside the board data has no basket and is rejected.
        Optional<Basket> basket = board.getBoardData().get(dest);
        if(!basket.isPresent()) {
            return false;
        }
        // A simple interactor that an agent cannot occupy blocks the tile; a tile without one
        // passes this check.
        if (basket.get().getSimpleInteractor().filter(s -> !s.isOccupyAbleByAgent()).isPresent()) {
            return false;
        }
        // boundZLevel stays 0 until afterBoardInit runs, so before that only terrain at level 0 or
        // lower passes.
        return basket.get().getTerrain().getLogicalZLevel() <= boundZLevel;
    }

    @Override
    public boolean isFlying() {
        return true;
    }

    @Override
    public void setStandingAnimation() {
        this.setMainRenderInstruction(getAnimset(true).get(getCurrentDirection()));
    }

    @Override
    public void everyTick(Board board) {
        super.everyTick(board);
        // With no current action, or during a WaitAction, the main animation is stepped by hand on
        // each tick.
        if (getCurrentAction() == null || getCurrentAction() instanceof WaitAction) {
            ((AnimationSequence) this.getMainRenderInstruction()).increment();
        }
    }

    private CardinalDirectionAnimSet getAnimset(boolean standing) {
        // lastDir E picks the east sets; any other value picks the west sets.
        return lastDir == CardinalDirection.E ?
            standing ? eastStandingAnim : eastMoveAnim :
            standing ? westStandingAnim : westMoveAnim;
    }

    /**
     * The logical z level of the starting terrain, set once per board in afterBoardInit and used
     * as the ceiling in canMoveTo.
     */
    private int boundZLevel;

    /**
     * have to wait for entire board to be loaded so that we can query the terrain at the
     * initial position.
     */
    @Override
    public void afterBoardInit(Board board) {
        // orElseThrow throws if no terrain exists at the initial position.
        boundZLevel = board.getTerrain(getInitialPosition()).orElseThrow().getLogicalZLevel();
    }
}
