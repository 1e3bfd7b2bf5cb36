/*
 * A pit terrain cell with two outcomes: an agent that enters it dies, is removed from the board
 * and is shown falling, while a crate that enters it fills it. Filling sets isBlocked and starts
 * holeTicker; everyTick then waits for that ticker, clears the crate, switches the sprite frame
 * and plays a knock. The shared instruction object is mutated in place, so these changes show up
 * in whichever instruction list is current.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.sokoban.Crate;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.matter.visuals.FallingMatter;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class BlockableHole extends AbstractPositioned implements Terrain {

    /**
     * Set only by a crate; agents falling in never block the hole, so each later agent falls too.
     */
    private boolean isBlocked = false;
    private final String group;
    private int logicalZLevel;
    private final SimpleInstruction instruction = new SimpleInstruction(StaticSpriteAsset.cave.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.zero(), 11);
    /**
     * Holds the shared instruction, so later setZLevel or setIndex calls on it change what this
     * list renders.
     */
    private List<InternalRenderInstruction> instructions = Collections.singletonList(instruction);
    private Ticker holeTicker = null;

    public BlockableHole(ObjectNode json) {
        this.group = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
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
    public void enteredBy(Interactor interactor, Board board) {
        // A filled hole ignores everything that enters it.
        if (isBlocked) return;
        if (interactor instanceof Crate) {
            isBlocked = true;
            holeTicker = new Ticker(6);
        } else if (interactor instanceof Agent) {
            interactor.getLife().setLevel(0L);
            board.clearAgent((Agent) interactor);
            // Drops the ground sprite to pit depth and adds a second frame at interactor depth, so
            // the pit draws its edge over the falling visual.
            instruction.setZLevel(CommonGraphicalZLevels.PIT_Z.z);
            instructions = List.of(instruction, new SimpleInstruction(StaticSpriteAsset.cave.config, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.zero(), 13));
            board.setVisual(new FallingMatter(interactor.getRenderInstructions(), 0), getPosition());
        }
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.ofNullable(group);
    }

    @Override
    public int getLogicalZLevel() {
        return logicalZLevel;
    }

    @Override
    public void setLogicalZLevel(int z) {
        logicalZLevel = z;
    }

    @Override
    public boolean isOpenEdge(CardinalDirection direction) {
        // Edges are closed in every direction while open and all open once filled, so nothing
        // crosses an empty hole.
        return isBlocked;
    }

    /**
     * Edge levels are not stored; getEdgeZLevel always reports the cell's logical level.
     */
    @Override
    public void setEdgeZLevel(CardinalDirection direction, int level) {
    }

    @Override
    public int getEdgeZLevel(CardinalDirection direction) {
        return getLogicalZLevel();
    }

    @Override
    public void everyTick(Board board) {
        if (holeTicker == null) return;
        if (holeTicker.next()) {
            // Removes the crate that filled the hole, leaving it shown as filled ground (frame
            // 12).
            board.clear(getPosition(), Basket::clearSimpleInteractor);
            instruction.setIndex(12);
            // Nulling the ticker makes this a one-time event and stops further ticks from doing
            // work.
            holeTicker = null;
            GameContext.soundInstructionService.play(StaticSoundAsset.knock.config);
        }
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }
}
