/*
 * A pushable crate for a sokoban-style puzzle that sits in a board cell's simple-interactor slot
 * and moves one cell when pushed or damaged. receiveDamage checks isPushable before calling push.
 * push moves the crate on the board at once, and a nested CrateMoveAction then animates the sprite
 * over later ticks through everyTick. While the crate sits on a CrateDestination, the crate holds
 * that destination in captured and puts it back when pushed off.
 */
package torrotia.darkmagic.core.matter.sokoban;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.terrain.custom.BlockableHole;
import torrotia.darkmagic.core.matter.visuals.SimpleCustomVisual;
import torrotia.darkmagic.core.matter.visuals.Visual;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Crate extends AbstractIdPositioned implements SimpleInteractor {

    /**
     * Pixel shift used when drawing; a move sets it to a full cell backwards, and CrateMoveAction
     * steps it back toward zero.
     */
    private PixelPoint renderOffset = PixelPoint.of(0,0);
    private CrateMoveAction crateMoveAction;
    /**
     * Destination the crate currently covers; the board cell holds the crate instead, so this
     * field keeps the destination so it can be restored when the crate leaves.
     */
    private CrateDestination captured;
    private final List<InternalRenderInstruction> instructions;
    /**
     * The json constructor calls asBoolean on the field of this name, so map json for a crate must
     * contain it.
     */
    private final boolean shouldPersistPositionInfo;

    /**
     * Uses the json's render instructions when that key exists; otherwise a single crate sprite at
     * the interactor z-level with zero offset, which CrateMoveAction reaches as element 0 to
     * switch sprite columns.
     */
    private static List<InternalRenderInstruction> getInstructions(ObjectNode json){
        return json.has("renderInstructions") ? InternalRenderInstruction.listFromJson(json) :
                Collections.singletonList(new SimpleInstruction(StaticSpriteAsset.crate.config, CommonGraphicalZLevels.INTERACTOR_Z.z,
                        PixelPoint.of(0,0), 0, 0));
    }
    public Crate(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        this.instructions = getInstructions(json);
        shouldPersistPositionInfo = json.get("shouldPersistPositionInfo").asBoolean();
    }

    /**
     * Builds a crate without map data; position persistence is off.
     */
    public Crate(String id, List<InternalRenderInstruction> instructions) {
        super(GameContext.objectMapper.createObjectNode(), id);
        this.instructions = instructions;
        shouldPersistPositionInfo = false;
    }



    @Override
    public void everyTick(Board board) {
        // No move is in progress, so the crate is idle.
        if(crateMoveAction == null){
            return;
        }
        // The finished action is dropped so the next push starts a fresh one.
        if(crateMoveAction.doStep(board) == Action.Status.FINISHED){
            crateMoveAction = null;
        }
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return renderOffset;
    }

    /**
     * Damage from any direction pushes the crate that way when allowed; the amount is ignored and
     * the crate always survives.
     */
    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        if(isPushable(board, direction)){
            push(board, direction);
        }
        return Interactor.DamageResult.SURVIVE;
    }


    @Override
    public boolean isOccupyAbleByAgent() {
        return false;
    }

    /**
     * A BlockableHole terrain ahead always accepts the crate; otherwise the cell must be walkable
     * in this direction, hold no simple interactor other than a CrateDestination, and not be
     * reserved as an agent's destination.
     */
    @Override
    public boolean isPushable(Board board, CardinalDirection direction) {
        Point2 origin = getPosition();
        Point2 destination = origin.add(direction.dir);

        if(board.getTerrain(destination).filter(t -> t instanceof BlockableHole).isPresent()){
            return true;
        }

        return AbstractWalkingAgent.canWalkBetween(board, destination, direction)
                && board.get(destination, Basket::getSimpleInteractor).filter(i -> !(i instanceof CrateDestination)).isEmpty()
                && !board.isReservedAgentDestination(destination);
    }

    /**
     * Replaces any move in progress, so pushing during a slide restarts the offset from a full
     * cell back.
     */
    @Override
    public void push(Board board, CardinalDirection direction) {
        crateMoveAction = new CrateMoveAction(this, direction);
        crateMoveAction.start(board);
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return shouldPersistPositionInfo;
    }

    public void setCaptured(CrateDestination captured) {
        this.captured = captured;
    }

    public Optional<CrateDestination> getCaptured() {
        return Optional.ofNullable(captured);
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    /**
     * start changes the board immediately, then each doStep moves renderOffset from minus one cell
     * toward zero so the sprite appears to slide into the new cell.
     */
    private static class CrateMoveAction implements Action{
        private final Crate crate;
        private final Ticker ticker = new Ticker(7);
        /**
         * Pixels per step, so one cell is covered in maxTicks + 1 steps; for example, a 32-pixel
         * cell with maxTicks 7 gives 4 pixels per step.
         */
        private final int offsetConstant = GlobalConstants.SQUARE_PIXEL_SIZE / (ticker.getMaxTicks() + 1);
        private final CardinalDirection direction;
        private PixelPoint currentOffset;
        private Visual target;

        private CrateMoveAction(Crate crate, CardinalDirection direction) {
            this.crate = crate;
            this.direction = direction;
            // Starts opposite the push: a direction whose dir is (1, 0) gives minus one cell on x,
            // drawing the crate over its old cell.
            this.currentOffset = PixelPoint.of(-direction.dir.getX() * GlobalConstants.SQUARE_PIXEL_SIZE, -direction.dir.getY() * GlobalConstants.SQUARE_PIXEL_SIZE);
        }

        void start(Board board){
            Point2 origin = crate.getPosition();
            Point2 destination = origin.add(direction.dir);
            // The crate leaves its old cell first, so that a destination can be put back there.
            board.clear(origin, Basket::clearSimpleInteractor);

            // Leaving a destination restores it to the old cell, shows the crate's column-0 sprite
            // and calls increment on it.
            if(crate.captured != null){
                board.setSimpleInteractor(crate.captured, origin);
                ((SimpleInstruction)crate.getRenderInstructions().get(0)).setColumn(0);

                crate.captured.increment();
                crate.captured = null;
            }

            // A simple interactor already in the target cell must be a CrateDestination, which
            // Require checks. The crate captures it and shows a column-2 visual there until the
            // slide ends.
            board.get(destination, Basket::getSimpleInteractor)
                    .ifPresent(i -> {
                        Require.isTrue(i instanceof CrateDestination);
                        crate.captured = (CrateDestination) i;

                        target = new SimpleCustomVisual(new SimpleInstruction(StaticSpriteAsset.crate.config,
                                CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint.zero(), 2, 0));
                        board.setVisual(target, destination);
                    });

            // The crate overwrites the destination in the cell's simple-interactor slot, which is
            // why it was captured above.
            board.setSimpleInteractor(crate, destination);
            // Uses getPosition after the placement; a cell with no terrain makes orElseThrow
            // throw.
            board.getTerrain(crate.getPosition()).orElseThrow().enteredBy(crate, board);

            crate.renderOffset = currentOffset;
            // The decrement comes after the increment above, so moving from one destination
            // straight onto another leaves both counts balanced.
            if(crate.captured != null){
                crate.captured.decrement();
            }
        }

        @Override
        public Status doStep(Board board) {
            // One step closer to zero along the push direction.
            currentOffset = currentOffset.add(PixelPoint.of(direction.dir.multiply(offsetConstant)));
            crate.renderOffset = currentOffset;

            // The callback passed to next removes the temporary visual and switches the crate to
            // column 1 when a destination was captured; a true result from next finishes the
            // action.
            if(ticker.next(() -> {
                if(target != null){
                    board.clear(crate.getPosition(), Basket::clearVisual);
                    ((SimpleInstruction)crate.getRenderInstructions().get(0)).setColumn(1);
                }
            })){
                return Status.FINISHED;
            } else{
                return Status.ONGOING;
            }
        }

        @Override
        public void killCleanup(Board board) {

        }
    }
}
