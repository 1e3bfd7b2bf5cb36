/*
 * Wraps a second terrain built from the same map JSON and forwards each Terrain method it
 * overrides to it, including position, ticks and entry, so by default it behaves exactly like the
 * wrapped terrain. The wrapper keeps no state besides that reference, which subclasses can reach
 * in order to override chosen methods.
 */
package torrotia.darkmagic.core.matter.terrain;

import torrotia.aviutil.ReflectBuilder;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.MapItemFactory;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class PiggyBackTerrain implements Terrain {

    /**
     * Holds all the delegated state; position and z-levels live here, not in the wrapper.
     */
    protected Terrain subTerrain;

    public PiggyBackTerrain(ObjectNode objectNode) {
        // The subTerrainClass key names the wrapped type after mapping through MapItemFactory; it
        // is required, because a missing key makes get return null.
        String subTerrainClass = MapItemFactory.getClassName(objectNode.get("subTerrainClass").asText());
        // The whole node, subTerrainClass included, is passed on, so the wrapped class needs a
        // constructor taking a single ObjectNode and reads its own keys from it, such as
        // logicalZLevel for CustomClosedTerrain.
        this.subTerrain = new ReflectBuilder<Terrain>(subTerrainClass)
                .withConstructorParamClasses(ObjectNode.class)
                .withConstructorParams(objectNode)
                .get();
    }

    @Override
    public Optional<String> getGroup() {
        return subTerrain.getGroup();
    }

    @Override
    public int getLogicalZLevel() {
        return subTerrain.getLogicalZLevel();
    }

    @Override
    public void setLogicalZLevel(int z) {
        subTerrain.setLogicalZLevel(z);
    }

    @Override
    public boolean isOpenEdge(CardinalDirection direction) {
        return subTerrain.isOpenEdge(direction);
    }

    @Override
    public void setEdgeZLevel(CardinalDirection direction, int level) {
        subTerrain.setEdgeZLevel(direction, level);
    }

    @Override
    public int getEdgeZLevel(CardinalDirection direction) {
        return subTerrain.getEdgeZLevel(direction);
    }

    @Override
    public void everyTick(Board board) {
        subTerrain.everyTick(board);
    }

    @Override
    public void afterBoardInit(Board board) {
        subTerrain.afterBoardInit(board);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return subTerrain.getRenderInstructions();
    }

    @Override
    public PixelPoint getRenderOffset() {
        return subTerrain.getRenderOffset();
    }

    @Override
    public boolean canBeOccupiedByAgent() {
        return subTerrain.canBeOccupiedByAgent();
    }

    @Override
    public boolean isDeadly() {
        return subTerrain.isDeadly();
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
        subTerrain.enteredBy(interactor, board);
    }

    @Override
    public Point2 getPosition() {
        return subTerrain.getPosition();
    }

    @Override
    public void setPosition(Point2 pos) {
        // Setting the position moves the wrapped terrain, so getPosition on either object agrees.
        subTerrain.setPosition(pos);
    }

    @Override
    public void every16Tick(Board board) {
        subTerrain.every16Tick(board);
    }
}
