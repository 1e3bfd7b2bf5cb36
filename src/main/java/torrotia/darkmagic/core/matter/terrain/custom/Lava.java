/*
 * Implements a closed, walkable lava tile whose edges are never open. It harms an agent standing
 * on it through the 16-tick hook rather than on entry. Its animation advances one step per tick
 * from a randomly chosen phase and period.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.aviutil.RandomUtil;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequenceImpl;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.AbstractClosedTerrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class Lava extends AbstractClosedTerrain {

    /**
     * nextInt(10) gives 0 to 9, so changeEvery is an even value from 40 to 58, and
     * initialIncrement is 0, 10, 20 or 30.
     */
    private int changeEvery = RandomUtil.get().nextInt(10) * 2 + 40;
    private int initialIncrement = RandomUtil.get().nextInt(4) * 10;
    private AnimationSequence sequence = new AnimationSequenceImpl(StaticSpriteAsset.lava.config, CommonGraphicalZLevels.GROUND1_Z.z, changeEvery, 2, 1);

    public Lava(ObjectNode objectNode) {
        // Runs the animation forward initialIncrement steps before play. For example, nextInt(4) =
        // 2 gives 20 increments.
        IntStream.range(0, initialIncrement).forEach($ -> sequence.increment());
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.of("lava");
    }

    @Override
    public int getLogicalZLevel() {
        return -1;
    }

    @Override
    public void everyTick(Board board) {
        sequence.increment();
    }

    @Override
    public boolean isOpenEdge(CardinalDirection dir) {
        return false;
    }

    @Override
    public void every16Tick(Board board) {
        // Each call deals 3 damage, with a null source, to the agent on this tile if there is one.
        // Simple interactors are unaffected.
        board.get(getPosition(), Basket::getAgent).ifPresent(agent -> agent.receiveDamage(null, board, 3));
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        // Each call returns a new immutable single-element list, so callers cannot add to it.
        return Collections.singletonList(sequence);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public boolean canBeOccupiedByAgent() {
        return true;
    }

    @Override
    public void setLogicalZLevel(int z) {
        // The logical Z level is fixed at -1, so any attempt to change it throws.
        throw new UnsupportedOperationException();
    }
}
