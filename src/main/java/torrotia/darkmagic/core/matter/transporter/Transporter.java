/*
 * Moves a transporter platform, and any agent standing on it, cell by cell along connected
 * TransporterSurface terrain. Each tick slides the sprite and passenger by a fraction of a square.
 * At the midpoint of the move ticker the board entries shift to the next cell and the offsets flip
 * so the picture stays continuous. When a move finishes, the surface is opened, and a true result
 * holds the platform in a ramp-connecting wait. After that it picks the next direction, turning
 * back only at a dead end.
 */
package torrotia.darkmagic.core.matter.transporter;

import torrotia.aviutil.Require;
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
import torrotia.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Transporter extends AbstractIdPositioned implements SimpleInteractor {


    private final PixelPoint baseOffset = PixelPoint.of(0, 20);
    private final List<InternalRenderInstruction> instructions;
    private final SimpleInstruction transporterInstruction;
    /**
     * Each square is crossed in this many pixel steps, so a 64-pixel square would give 4 pixels
     * per tick.
     */
    private final int dividedIntoParts = 16;

    private CardinalDirection nextDirection;
    private TransporterSurface currentSurface;
    private Agent carriedAgent = null;
    private final Ticker moveTicker = new Ticker(15);
    private final Ticker waitTicker = new Ticker(20);
    /**
     * Set from currentSurface.open at the end of a move; while true, movement pauses until
     * waitTicker fires and closes the surface.
     */
    private boolean connectingWithRamp;
    private boolean stopped;

    public Transporter(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        // TODO generify for all statics
        StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        transporterInstruction = new SimpleInstruction(
                asset.config,
                CommonGraphicalZLevels.GROUND1_Z.z,
                baseOffset,
                8);
        instructions = Collections.singletonList(transporterInstruction);
        // startingDirection is optional; a null value is filled in by calculateNextDirection on
        // the first tick.
        nextDirection = Optional.ofNullable(json.get("startingDirection"))
                                .map(JsonNode::asText)
                                .map(CardinalDirection::valueOf)
                                .orElse(null);
        stopped = Optional.ofNullable(json.get("stopped"))
                          .map(JsonNode::asBoolean)
                          .orElse(false);
        ObjectNode passengerJson = (ObjectNode) json.get("passenger");
        if (passengerJson == null) return;
        // The passenger gets the id "<id>:passenger". It is placed on the board later, in
        // afterBoardInit, not here.
        carriedAgent = Agent.fromJson(passengerJson, eventFactory, String.join(":", id, "passenger"));
        // Only a null result or an AbstractAgent passenger is accepted; any other Agent type
        // throws.
        if (carriedAgent instanceof AbstractAgent || carriedAgent == null) return;
        throw new UnsupportedOperationException();
    }

    @Override
    public void everyTick(Board board) {
        if (stopped) {
            return;
        }
        if (currentSurface == null) {
            currentSurface = getSurface(getPosition(), board);
        }
        if (nextDirection == null) {
            calculateNextDirection(board);
        }
        // While connected to a ramp, the wait only counts down when the cell has no agent or the
        // agent's offset is zero, meaning it is not mid-step.
        if (connectingWithRamp) {
            carriedAgent = board.get(getPosition(), Basket::getAgent)
                                .orElse(null);
            if (carriedAgent == null || carriedAgent.getRenderOffset().equals(PixelPoint.zero())) {
                waitTicker.next(() -> {
                    currentSurface.close(board);
                    connectingWithRamp = false;
                });
            }
            return;
        }

        carriedAgent = board.get(getPosition(), Basket::getAgent)
                            .orElse(null);

        // The cell switch happens once per move, at getMaxTicks()/2 with integer division, so an
        // odd maximum rounds down.
        if (isHalfWay()) {
            TransporterSurface nextSurface = getSurface(getPosition().add(nextDirection.dir), board);
            // The current cell still holds this transporter, so a hit here means another
            // interactor blocks the next cell. Returning before the pixel step and moveTicker.next
            // holds the platform at the boundary until that cell clears.
            if (board.get(nextSurface.getPosition(), Basket::getSimpleInteractor).isPresent()) {
                return;
            }
            currentSurface.deLift();
            move(currentSurface.getPosition(), nextSurface.getPosition(), board, carriedAgent);
            // The offset is now measured from the new cell, so it is mirrored across the square
            // edge and the sprite does not jump.
            transporterInstruction.setRenderOffset(PixelPoint.getReverseSquareOffset(
                    transporterInstruction.getRenderOffset(), nextDirection));
            if (carriedAgent != null) {
                carriedAgent.setPixelOffset(PixelPoint.getReverseSquareOffset(carriedAgent.getRenderOffset(), nextDirection));
            }
            nextSurface.lift(0);
            currentSurface = nextSurface;
        }
        PixelPoint offsetStep = calculatePixelOffset(nextDirection.dir);
        transporterInstruction.setRenderOffset(
                transporterInstruction.getRenderOffset().add(offsetStep));
        if (carriedAgent != null) {
            carriedAgent.setPixelOffset(carriedAgent.getRenderOffset().add(offsetStep));
        }
        // When the move ticker completes, the offsets snap back to their resting values, since the
        // board position now matches the visual one.
        moveTicker.next(() -> {
            connectingWithRamp = currentSurface.open(board);
            transporterInstruction.setRenderOffset(baseOffset);
            if (carriedAgent != null) {
                carriedAgent.setPixelOffset(PixelPoint.zero());
            }
            calculateNextDirection(board);
        });
    }

    private boolean isHalfWay() {
        return moveTicker.getTicks() == moveTicker.getMaxTicks() / 2;
    }


    private void move(Point2 from, Point2 to, Board board, Agent carriedAgent) {
        // Both board updates must succeed; Require.notNull fails on a null result rather than
        // leaving the transporter on two cells or none.
        Require.notNull(board.clear(from, Basket::clearSimpleInteractor));
        Require.notNull(board.setSimpleInteractor(this, to));
        if (carriedAgent != null) board.moveAgent(carriedAgent, to);
    }

    private TransporterSurface getSurface(Point2 point, Board board) {
        // Assumes the terrain at point exists and is a TransporterSurface; otherwise orElseThrow
        // or the cast fails.
        return ((TransporterSurface) board.getTerrain(point)
                                          .orElseThrow());
    }

    /**
     * Neighbours are checked in enum order, and the first surface that does not reverse the
     * current heading wins. A reversal is kept only as a fallback, so the platform turns back only
     * at a dead end. With a null heading, the first neighbouring surface is taken.
     */
    private void calculateNextDirection(Board board) {
        CardinalDirection turnDir = null;
        for (CardinalDirection dir : CardinalDirection.values()) {
            TransporterSurface surface = board
                    .getTerrain(currentSurface.getPosition().add(dir.dir))
                    .filter(t -> t instanceof TransporterSurface)
                    .map(t -> ((TransporterSurface) t))
                    .orElse(null);
            if (surface != null) {
                if (!dir.getReverse().equals(nextDirection)) {
                    nextDirection = dir;
                    return;
                }
                turnDir = dir;
            }
        }
        // A transporter with no neighbouring surface at all fails here.
        Require.notNull(turnDir);
        nextDirection = turnDir;
    }

    private PixelPoint calculatePixelOffset(Point2 direction) {
        int pixelOffsetConstant = GlobalConstants.SQUARE_PIXEL_SIZE / dividedIntoParts;
        return PixelPoint.of(direction.multiply(pixelOffsetConstant));
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        // The platform's visual offset lives in transporterInstruction, so the interactor itself
        // reports zero.
        return PixelPoint.zero();
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return true;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection direction) {
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public void afterBoardInit(Board board) {
        if (carriedAgent != null) {
            // The passenger from the JSON is put on the board only once the board exists, at the
            // transporter's own cell.
            board.setAgent(carriedAgent, getPosition());
        }
        currentSurface = getSurface(getPosition(), board);
        currentSurface.lift(0);
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        // Only a call with no agent toggles stopped; an agent interacting is refused with false.
        if (agent != null) {
            return false;
        }
        stopped = !stopped;
        return true;
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
