/*
 * A map object that stays impassable until an interaction with no agent starts a timed opening,
 * after which agents may occupy its cell. It draws five sprites from one asset, and the last entry
 * in the instruction list is the door panel: setDoor changes that panel's frame, and removeDoor
 * deletes it and marks the door open. The life quantity doubles as state. interact sets it to 3
 * before the opening starts, and afterBoardInit reads it to choose between the closed look and the
 * already-open one.
 */
package torrotia.darkmagic.core.matter.interactor.dungeon1;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class GreatDoor extends AbstractIdPositioned implements SimpleInteractor {

    /**
     * Render order matters here: setDoor and removeDoor always act on the last element, so the
     * panel has to be added last.
     */
    private final List<InternalRenderInstruction> instructions = new ArrayList<>();
    /**
     * Ticks elapsed since the opening began. A value of -1 means no opening is in progress, and
     * interact refuses while the value is zero or more.
     */
    private int openSequence = -1;
    private boolean open = false;
    /**
     * Exposed through getLife and read by afterBoardInit. The shown code sets only level 0
     * (closed) and level 3 (opened), even though the quantity is built with 3.
     */
    private final Quantity prevCount = new Quantity(3);

    public GreatDoor(ObjectNode config, EventFactory eventFactory, String id) {
        super(config, id);
        StaticSpriteAsset asset = StaticSpriteAsset.valueOf(config.get("asset").asText());
        instructions.add(new SimpleInstruction(
                asset.config,
                CommonGraphicalZLevels.INTERACTOR_Z.z,
                PixelPoint.of(-32, 20),
                3));
        instructions.add(new SimpleInstruction(
                asset.config,
                CommonGraphicalZLevels.INTERACTOR_Z.z,
                PixelPoint.of(32, 20),
                4));
        instructions.add(new SimpleInstruction(
                asset.config,
                CommonGraphicalZLevels.ABOVE2_Z.z,
                PixelPoint.of(-32, -44),
                0));
        instructions.add(new SimpleInstruction(
                asset.config,
                CommonGraphicalZLevels.ABOVE2_Z.z,
                PixelPoint.of(32, -44),
                1));
        // The door panel, starting at frame 2. It must remain the final entry so that setDoor and
        // removeDoor find it.
        instructions.add(new SimpleInstruction(
                asset.config,
                CommonGraphicalZLevels.INTERACTOR_Z.z,
                PixelPoint.of(6, 20),
                2));

        prevCount.setLevel(0);
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection d, Board board, int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return open;
    }

    @Override
    public boolean isPushable(Board b, CardinalDirection d) {
        return false;
    }

    @Override
    public void push(Board b, CardinalDirection d) {
    }

    @Override
    public void everyTick(Board board) {
        if (openSequence < 0) {
            return;
        }
        // The count starts from the 0 set by sesame. Frame 2 is shown at tick 30 and frame 8 at
        // tick 80. At tick 95 the panel is removed and the knock plays, then the counter returns
        // to -1 so later ticks do nothing.
        openSequence++;
        switch (openSequence) {
            case 30 -> {
                setDoor(2);
            }
            case 80 -> {
                setDoor(8);
            }
            case 95 -> {
                removeDoor();
                GameContext.soundInstructionService.play(StaticSoundAsset.knock.config);
                openSequence = -1;
            }
        }
    }

    private void removeDoor() {
        // Drops only the panel sprite; the other four sprites stay drawn.
        instructions.remove(instructions.size() - 1);
        open = true;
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
    public void afterBoardInit(Board board) {
        // Level 0 gives frame 2, the closed panel. Level 3 gives 3 + 4 = 7, and the panel is then
        // removed at once, so a door whose level is already 3 appears open without the timed
        // sequence.
        long index = prevCount.getLevel() == 0 ?
                2 : prevCount.getLevel() + 4;
        setDoor((int) index);
        if (prevCount.getLevel() == 3) {
            removeDoor();
        }
    }

    @Override
    public Quantity getLife() {
        return prevCount;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return true;
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        if (open || openSequence >= 0) {
            return false;
        }

        // Only a call with a null agent opens the door; an agent interacting directly gets false
        // and nothing changes.
        if (agent != null) {
            return false;
        }

        // Set before the sequence starts, so the level already reads 3 during the 95 ticks of
        // animation.
        prevCount.setLevel(3);
        sesame();
        return true;
    }

    private void setDoor(int index) {
        var door = (SimpleInstruction) instructions.get(instructions.size() - 1);
        door.setIndex(index);
    }

    private void sesame() {
        openSequence = 0;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

}
