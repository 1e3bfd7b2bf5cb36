/*
 * Implements a floor tile that holds the first time a non-flying interactor steps on it, then
 * collapses. After that entry, each tick feeds a Ticker until its callback runs. The callback
 * plays a fall sound, strips the tile's ground sprite and any agent or simple interactor standing
 * on it, and hands them to a falling or melting visual, depending on the surface type. Later
 * entries go through the bottomless pit logic, and while the floor is still intact every edge
 * reports open.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.AbstractClosedTerrain;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.matter.visuals.FallingMatter;
import torrotia.darkmagic.core.matter.visuals.MeltingInteractor;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class FallingFloor extends AbstractClosedTerrain implements Terrain {

    private final String id;
    /**
     * BOTTOMLESS hands the collapsed contents to FallingMatter, and LAVA hands them to
     * MeltingInteractor.
     */
    enum SurfaceType {BOTTOMLESS, LAVA}

    private final List<InternalRenderInstruction> instructions = new ArrayList<>();
    private final Ticker ticker = new Ticker(18);
    /**
     * entered becomes true on the first non-flying entry and never resets. finished becomes true
     * inside the ticker callback, which stops any further ticking.
     */
    private boolean entered = false;
    private boolean finished = false;
    private final SurfaceType surfaceType;

    public FallingFloor(ObjectNode json) {
        this.id = Optional.ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
        instructions.addAll(InternalRenderInstruction.listFromJson(json));
        // The asset key must be present and must name a StaticSpriteAsset constant. Its sprite is
        // appended last, and everyTick relies on that when it removes the final list element as
        // the hole.
        StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        instructions.add(new SimpleInstruction(asset.config, CommonGraphicalZLevels.GROUND1_Z.z, PixelPoint.of(0, 20), 8));
        // A missing surfaceType falls back to BOTTOMLESS. Any other text must match a constant
        // exactly, or valueOf throws.
        surfaceType = Optional.ofNullable(json.get("surfaceType"))
                .map(JsonNode::asText)
                .map(SurfaceType::valueOf)
                .orElse(SurfaceType.BOTTOMLESS);
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
        // Only entries after the first non-flying one are lethal, and BottomlessPit.enteredBy
        // still lets flying interactors through. A flying first visitor does not arm the floor.
        if (entered) {
            BottomlessPit.enteredBy(this, interactor, board);
        } else {
            if (!interactor.isFlying()) {
                entered = true;
            }
        }
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.ofNullable(id);
    }

    @Override
    public int getLogicalZLevel() {
        return 0;
    }

    @Override
    public void setLogicalZLevel(int z) {
    }

    @Override
    public void everyTick(Board board) {
        if (entered && !finished) {
            ticker.next(() -> {
                GameContext.soundInstructionService.play(StaticSoundAsset.fall.config);
                this.finished = true;
                // The visual stacks the removed ground sprite first and the occupants' sprites
                // after it. Because the ground sprite leaves this tile's own list, the collapsed
                // tile renders only its JSON instructions.
                List<InternalRenderInstruction> renderInstructions = new ArrayList<>();
                // First add the hole
                renderInstructions.add(instructions.remove(instructions.size() - 1));
                // Then agent/simple interactor on top
                board.get(getPosition(), Basket::getAgent).ifPresent(a -> {
                    board.clearAgent(a);
                    renderInstructions.addAll(a.getRenderInstructions());
                });
                board.get(getPosition(), Basket::getSimpleInteractor).ifPresent(i -> {
                    board.clear(getPosition(), Basket::clearSimpleInteractor);
                    renderInstructions.addAll(i.getRenderInstructions());
                });
                if (surfaceType == SurfaceType.LAVA) {
                    MeltingInteractor.setup(board, this.getPosition(), renderInstructions);
                } else {
                    FallingMatter.setup(board, this.getPosition(), renderInstructions);
                }
            });
        }
    }

    @Override
    public boolean isOpenEdge(CardinalDirection direction) {
        // Before collapse every edge is open. Afterwards the closed-terrain rules of the parent
        // decide.
        return !finished || super.isOpenEdge(direction);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public boolean canBeOccupiedByAgent() {
        return true;
    }
}
