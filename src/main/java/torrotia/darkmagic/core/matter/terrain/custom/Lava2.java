/*
 * Implements a lava tile in the pit group that kills a non-flying agent on entry and replaces it
 * with a melting visual one tile away. Every other interactor is ignored. It deals no damage over
 * time, and its JSON instructions are followed by a lava animation that starts at a random phase.
 */
package torrotia.darkmagic.core.matter.terrain.custom;

import torrotia.aviutil.RandomUtil;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequenceImpl;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.terrain.AbstractClosedTerrain;
import torrotia.darkmagic.core.matter.visuals.MeltingInteractor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class Lava2 extends AbstractClosedTerrain {

    /**
     * changeEvery is an even value from 100 to 118, and the animation is drawn with a render
     * offset of (0, 40).
     */
    private final int changeEvery = RandomUtil.get().nextInt(10) * 2 + 100;
    private final AnimationSequence sequence = new AnimationSequenceImpl(StaticSpriteAsset.lava.config, CommonGraphicalZLevels.GROUND1_Z.z, changeEvery, 2, 1)
            .withRenderOffset(PixelPoint.of(0, 40));
    private final List<InternalRenderInstruction> instructions;

    public Lava2(ObjectNode objectNode) {
        // Advances the animation by 0, 10, 20 or 30 steps before first use.
        int initialIncrement = RandomUtil.get().nextInt(4) * 10;
        IntStream.range(0, initialIncrement).forEach($ -> sequence.increment());
        // The list from listFromJson must accept additions, since the animation is appended as its
        // last element.
        this.instructions = InternalRenderInstruction.listFromJson(objectNode);
        instructions.add(sequence);
    }

    @Override
    public void enteredBy(Interactor interactor, Board board) {
        if (!(interactor instanceof Agent)) return;
        if (interactor.isFlying()) return;
        // The agent is cleared first. The melting visual is then placed at the position plus (0,
        // 1), reusing the agent's render instructions, and only after that is its life set to
        // zero.
        board.clearAgent((Agent) interactor);
        board.setVisual(new MeltingInteractor(interactor.getRenderInstructions()), getPosition().add(0, 1));
        interactor.getLife().setLevel(0L);
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.of("pit");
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
    public void every16Tick(Board board) {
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

    @Override
    public void setLogicalZLevel(int z) {
        // The logical Z level is fixed at -1, so changing it throws.
        throw new UnsupportedOperationException();
    }
}
