/*
 * Floor tile that counts as pressed when a non-flying interactor stands on it, swaps its top
 * sprite to match, and reports that state to a monitor. The board must call initState and the
 * monitor must call register before the first every16Tick, because checkState reads both the
 * captured basket and the monitor. Every other terrain hook returns a fixed answer: walkable, not
 * deadly, and every edge open at level zero.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.monitor.Monitor;
import torrotia.darkmagic.core.event.monitor.Monitorable;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class PressurePlate extends AbstractPositioned implements Terrain, Monitorable {
    private int id;
    private final String group;
    private Monitor monitor;
    private Basket myBasket;
    private final PixelPoint renderOffset = PixelPoint.of(0, 0);
    /**
     * Built once in the constructor. The last entry is always the overlay that checkState changes
     * in place, so nothing may be appended after it.
     */
    private final List<InternalRenderInstruction> instructions;

    public PressurePlate(ObjectNode json) {
        // A missing "group" key leaves group null, which getGroup turns into an empty Optional.
        group = Optional.ofNullable(json.get("group"))
                        .map(JsonNode::asText)
                        .orElse(null);
        // TODO generify for all statics
        StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        instructions = new ArrayList<>();
        // Custom instructions from the JSON replace only the default base sprite. The overlay
        // below is added in both cases.
        if (json.has("renderInstructions")) {
            instructions.addAll(InternalRenderInstruction.listFromJson(json));
        } else {
            instructions.add(new SimpleInstruction(
                    asset.config,
                    CommonGraphicalZLevels.GROUND1_Z.z,
                    PixelPoint.of(0,12),
                    0
            ));
        }
        // Added last on purpose: checkState finds it at size() - 1 and switches its index between
        // 12 and 13.
        instructions.add(new SimpleInstruction(
                asset.config,
                CommonGraphicalZLevels.GROUND2_Z.z,
                PixelPoint.of(0, 12),
                12)
        );

    }

    @Override
    public void initState(Board board, Point2 position) {
        // Looks up the basket by getPosition(), not by the position argument, so the plate's own
        // position must already be set. orElseThrow fails if the board has no basket there.
        myBasket = board.getBoardData().get(getPosition()).orElseThrow();
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
    }

    @Override
    public void everyTick(Board board) {
    }

    @Override
    public void every16Tick(Board board) {
        // State is rechecked only on this slower hook; enteredBy and everyTick do nothing.
        checkState();
    }

    @Override
    public void register(int id, Monitor monitor) {
        this.monitor = monitor;
        this.id = id;
    }

    private void checkState() {
        boolean isPressed = getState();
        if (isPressed) {
            ((SimpleInstruction) instructions.get(instructions.size() - 1)).setIndex(13);
        } else {
            ((SimpleInstruction) instructions.get(instructions.size() - 1)).setIndex(12);
        }
        // Reports on every check, not only on changes, so the monitor receives the same state
        // repeatedly while nothing moves.
        monitor.reportState(id, isPressed);
    }

    @Override
    public boolean getState() {
        // Both must be set before use: initState supplies the basket and register supplies the
        // monitor.
        Require.notNull(myBasket);
        Require.notNull(monitor);
        return getState(myBasket);
    }

    private static boolean getState(Basket basket) {
        // Prefers the agent and consults the simple interactor only when no agent is present. A
        // flying agent therefore counts as not pressing, even if a grounded simple interactor
        // shares the basket.
        return basket.getAgent().map(i -> (Interactor) i)
                     .or(basket::getSimpleInteractor)
                     .filter(i -> !i.isFlying())
                     .isPresent();
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return renderOffset;
    }

    @Override
    public boolean canBeOccupiedByAgent() {
        return true;
    }

    @Override
    public boolean isDeadly() {
        return false;
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.ofNullable(group);
    }

    @Override
    public int getLogicalZLevel() {
        return 0;
    }

    @Override
    public void setLogicalZLevel(int z) {
    }

    @Override
    public boolean isOpenEdge(CardinalDirection direction) {
        return true;
    }

    @Override
    public void setEdgeZLevel(CardinalDirection direction, int level) {
    }

    @Override
    public int getEdgeZLevel(CardinalDirection direction) {
        return 0;
    }
}
