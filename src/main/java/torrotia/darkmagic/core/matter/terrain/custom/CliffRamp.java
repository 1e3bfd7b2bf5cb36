/*
 * Builds an open terrain tile from JSON with an optional group name, and copies its logical Z
 * level from a neighbouring tile of the same group once the board is set up. The level stays at
 * the int default of zero until afterBoardInit or setLogicalZLevel changes it. Ticking and
 * entering have no effect.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.CustomOpenTerrain;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class CliffRamp extends CustomOpenTerrain implements Terrain {

    private final String groupId;
    private int logicalZLevel;
    private final List<InternalRenderInstruction> instructions;


    public CliffRamp(ObjectNode json) {
        super(json);
        instructions = InternalRenderInstruction.listFromJson(json);
        // A missing group key leaves groupId null, which makes getGroup empty and means no
        // neighbour can match in afterBoardInit.
        groupId = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
    }

    @Override
    public void everyTick(Board board) {
    }

    @Override
    public void afterBoardInit(Board board) {
        // Directions are tried in CardinalDirection.values() order and the first same-group
        // neighbour wins. The level copied is whatever that neighbour reports at that moment, and
        // if none matches, the current level is kept.
        for (CardinalDirection dir : CardinalDirection.values()) {
            Terrain terrain = board.getTerrain(getPosition().add(dir.dir))
                    .filter(t -> t.getGroup().filter(g -> g.equals(groupId)).isPresent())
                    .orElse(null);
            if (terrain != null) {
                logicalZLevel = terrain.getLogicalZLevel();
                break;
            }
        }
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.ofNullable(groupId);
    }

    @Override
    public int getLogicalZLevel() {
        return logicalZLevel;
    }

    @Override
    public void setLogicalZLevel(int z) {
        logicalZLevel = z;
    }
}
