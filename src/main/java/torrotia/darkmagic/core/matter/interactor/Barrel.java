/*
 * A board object that cannot be walked onto and slides one tile east or west when it takes damage
 * from that side. receiveDamage checks isPushable and then push, which moves the barrel on the
 * board at once and stores a BarrelMoveAction. everyTick advances that action each tick until it
 * finishes. Each step shifts the shared renderOffset toward zero and advances the sprite
 * animation, so the barrel visibly rolls into the tile it already occupies.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class Barrel extends AbstractIdPositioned implements SimpleInteractor {

    /**
     * Pixel shift applied when drawing; only the move action writes it, and it is left at its last
     * value after a slide ends.
     */
    private PixelPoint renderOffset = PixelPoint.of(0, 0);
    /**
     * The slide in progress, or null when the barrel is at rest.
     */
    private Barrel.BarrelMoveAction moveAction;
    private final AnimationSequence instruction = new SequentialAnimationSequence(
            StaticSpriteAsset.woodhouse_interior.config,
            CommonGraphicalZLevels.INTERACTOR_Z.z,
            3,
            25,
            26
    );
    /**
     * Wraps the same sequence that roll() increments, so each animation step shows up in the
     * returned instructions.
     */
    private final List<InternalRenderInstruction> instructions = Collections.singletonList(instruction);
    private final boolean shouldPersistPositionInfo;


    public Barrel(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        // The JSON must contain this field, because Jackson's get returns null for a missing key.
        this.shouldPersistPositionInfo = json.get("shouldPersistPositionInfo").asBoolean();
    }

    @Override
    public void everyTick(Board board) {
        if (moveAction == null) {
            return;
        }
        // Dropping the finished action stops further offset changes and animation steps.
        if (moveAction.doStep(board) == Action.Status.FINISHED) {
            moveAction = null;
        }
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    private void roll() {
        instruction.increment();
    }

    @Override
    public PixelPoint getRenderOffset() {
        return renderOffset;
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection cd, Board board, int damage) {
        // The damage amount is ignored, and the barrel always survives.
        if (isPushable(board, cd)) {
            push(board, cd);
        }
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return false;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection cd) {
        // Only horizontal pushes are allowed.
        if (cd == CardinalDirection.N || cd == CardinalDirection.S) {
            return false;
        }
        Point2 origin = this.getPosition();
        Point2 destination = origin.add(cd.dir);
        // The target tile must be walkable in the push direction and hold no interactor, no agent
        // and no pending agent reservation.
        return AbstractWalkingAgent.canWalkBetween(board, destination, cd) &&
               board.get(destination, Basket::getSimpleInteractor).isEmpty() &&
               board.get(destination, Basket::getAgent).isEmpty() &&
               !board.isReservedAgentDestination(destination);
    }

    @Override
    public void push(Board board, CardinalDirection cd) {
        // Replaces any stored action; start changes board occupancy before the first animation
        // step.
        moveAction = new Barrel.BarrelMoveAction(this, cd);
        moveAction.start(board);
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return shouldPersistPositionInfo;
    }

    @Override
    public boolean interact(Board board, Agent interacter) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    private static class BarrelMoveAction implements Action {


        private final Barrel barrel;
        private final Ticker ticker = new Ticker(8);
        /**
         * Splits one tile into maxTicks + 1 equal integer steps; for example, a 36-pixel tile with
         * 8 max ticks gives 4 pixels per step.
         */
        private final int offsetConstant = GlobalConstants.SQUARE_PIXEL_SIZE / (ticker.getMaxTicks() + 1);
        private final CardinalDirection direction;
        private PixelPoint currentOffset;

        /**
         * Moves the barrel on the board right away and only animates the slide afterwards.
         */
        void start(Board board) {
            Point2 origin = barrel.getPosition();
            Point2 destination = origin.add(direction.dir);
            // The origin is cleared before the barrel is placed at the destination, so it never
            // sits in two tiles.
            board.clear(origin, Basket::clearSimpleInteractor);
            board.setSimpleInteractor(barrel, destination);
            // Runs the terrain's enter effect at the barrel's position and throws if no terrain is
            // stored there.
            board.getTerrain(barrel.getPosition()).orElseThrow().enteredBy(barrel, board);
            barrel.renderOffset = currentOffset;
        }

        private BarrelMoveAction(Barrel barrel, CardinalDirection direction) {
            this.barrel = barrel;
            this.direction = direction;
            // starts one tile behind and slides towards the new position
            this.currentOffset = PixelPoint.of(-direction.dir.getX() * GlobalConstants.SQUARE_PIXEL_SIZE,
                                               -direction.dir.getY() * GlobalConstants.SQUARE_PIXEL_SIZE);
        }

        @Override
        public Status doStep(Board board) {
            // Moves the offset from one tile behind toward zero; for example, pushing east with
            // 36-pixel tiles goes -36, -32, … in 4-pixel steps.
            currentOffset = currentOffset.add(PixelPoint.of(direction.dir.multiply(offsetConstant)));
            barrel.renderOffset = currentOffset;
            barrel.roll();
            // The empty callback means only the ticker's result is used, to decide whether the
            // slide is done.
            return ticker.next(() -> {}) ? Status.FINISHED : Status.ONGOING;
        }

        @Override
        public void killCleanup(Board board) {

        }
    }
}
