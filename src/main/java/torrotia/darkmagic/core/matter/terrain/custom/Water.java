/*
 * Animated water tile that hurts any grounded agent standing in it and adds a top-layer overlay
 * once a grounded interactor enters. Each instance randomises its frame period and starting point,
 * so neighbouring tiles do not animate in lockstep. everyTick advances the animation and
 * every16Tick applies damage.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.aviutil.RandomUtil;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.AbstractClosedTerrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class Water extends AbstractClosedTerrain {
    public static String group = "water";
    /**
     * Even value from 40 to 58: nextInt(10) gives 0 to 9, which is doubled and then offset by 40.
     */
    private final int changeEvery = RandomUtil.get().nextInt(10) * 2 + 40;
    private final AnimationSequence sequence = new SequentialAnimationSequence(
            StaticSpriteAsset.woodland_water.config,
            CommonGraphicalZLevels.GROUND1_Z.z,
            changeEvery,
            0, 1
    );
    private final InternalRenderInstruction overlay = new SimpleInstruction(
            StaticSpriteAsset.woodland_water.config,
            CommonGraphicalZLevels.PROJECTILE_Z.z,
            PixelPoint.zero(),
            2
    );
    /**
     * Replaced rather than mutated when the tile is entered. The shown code never switches back to
     * the sequence alone.
     */
    private List<InternalRenderInstruction> instructions = Collections.singletonList(sequence);

    public Water(ObjectNode objectNode) {
        // JSON content is ignored, so the randomised defaults apply.
        this();
    }

    public Water() {
        // Skips 0, 10, 20 or 30 animation steps up front to offset this tile's phase.
        int initialIncrement = RandomUtil.get().nextInt(4) * 10;
        IntStream.range(0, initialIncrement).forEach($ -> sequence.increment());
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.of(group);
    }

    @Override
    public int getLogicalZLevel() {
        return 0;
    }

    @Override
    public void setLogicalZLevel(int z) {
        // Water stays at logical level zero; callers must not try to change it.
        throw new UnsupportedOperationException();
    }

    @Override
    public void everyTick(Board board) {
        sequence.increment();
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
    public void enteredBy(Interactor interactor, Board board) {
        if (interactor.isFlying()) {
            return;
        }
        // The overlay is drawn at projectile level above the water. List.of yields an immutable
        // list, so callers of getRenderInstructions cannot add to it.
        instructions = List.of(sequence, overlay);
    }

    @Override
    public boolean canBeOccupiedByAgent() {
        return true;
    }

    @Override
    public boolean isDeadly() {
        return true;
    }

    @Override
    public void every16Tick(Board board) {
        // Only an agent is damaged, never a simple interactor, and only when it is grounded. The
        // damage source is passed as null.
        board.get(getPosition(), Basket::getAgent)
             .filter(a -> !a.isFlying())
             .ifPresent(agent -> agent.receiveDamage(null, board, 1));
    }
}
