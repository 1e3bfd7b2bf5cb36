/*
 * A sprite-only door that works like DungeonDoor, without a frame sprite or colour filter, and
 * that accepts only S and N facings. Its animation is a SequentialAnimationSequence whose frames
 * are offset by an optional indexOffset. Its render offset can be shifted by an optional
 * renderOffset object. Interaction, timing, the knock sound and edge blocking follow the same
 * steps: interact resets the Ticker, each tick steps the animation, and the ticker callback flips
 * open and sets the terrain edge.
 */
package torrotia.darkmagic.core.matter.interactor.dungeon1;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

import static torrotia.darkmagic.core.matter.interactor.Interactor.DamageResult.SURVIVE;
import static java.util.Optional.ofNullable;

public class DungeonDoor2 extends AbstractIdPositioned implements SimpleInteractor {

    private final PixelPoint offset;
    private final AnimationSequence jumpSequence;
    private boolean open = false;
    /**
     * Not final because N is rewritten to S. interact and toggleBlock use the rewritten value.
     */
    private CardinalDirection facing;
    private final Ticker doorAnim = new Ticker(1);

    public DungeonDoor2(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);
        this.facing = CardinalDirection.valueOf(json.get("facing").asText());
        // start with the animation idle
        doorAnim.setTicks(doorAnim.getMaxTicks() + 1);
        final SpriteAsset doorAsset = StaticSpriteAsset.valueOf(json.get("asset").asText()).config;
        final int graphicalZLevel;
        // Defaults to 0, so the animation is built with frame arguments indexOffset and
        // indexOffset + 2.
        final int indexOffset = ofNullable(json.get("indexOffset")).map(JsonNode::asInt).orElse(0);
        // Added to the base offset. For example, a renderOffset of (0, -2) on an S door gives (0,
        // 18).
        final PixelPoint extraOffset = ofNullable(json.get("renderOffset"))
                .map(o -> PixelPoint.fromJson((ObjectNode) o)).orElse(PixelPoint.zero());

        switch (facing) {
            case S -> {
                this.offset = PixelPoint.of(0, 20).add(extraOffset);
                graphicalZLevel = CommonGraphicalZLevels.INTERACTOR_Z.z;
            }
            case N -> {
                // a north door uses the south edge for blocking
                this.facing = CardinalDirection.S;
                // The N offset is 10 pixels lower than the S offset, but blocking uses the south
                // edge in both cases.
                this.offset = PixelPoint.of(0, 30).add(extraOffset);
                graphicalZLevel = CommonGraphicalZLevels.INTERACTOR_Z.z;
            }
            // E and W doors are rejected at load time.
            default -> throw new IllegalStateException();
        }

        this.jumpSequence = new SequentialAnimationSequence(
                doorAsset,
                graphicalZLevel,
                1,
                indexOffset,
                indexOffset + 2);
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        return SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        // Always true: passage is controlled only through the terrain edge.
        return true;
    }

    @Override
    public boolean isPushable(final Board board, final CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(final Board board, final CardinalDirection direction) {

    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public void everyTick(final Board board) {
        if (doorAnim.getTicks() > doorAnim.getMaxTicks()) {
            return;
        }
        // The direction follows the state before the flip: an open door plays backward while
        // closing, and a closed door plays forward while opening.
        if (open) {
            jumpSequence.decrement();
        } else {
            jumpSequence.increment();
        }

        // open changes only here: the flag flips, the knock plays and the edge moves in one step.
        doorAnim.next(() -> {
            open = !open;
            GameContext.soundInstructionService.play(StaticSoundAsset.knock.config);
            toggleBlock(board);
        }, false);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return List.of(jumpSequence);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public boolean interact(final Board board, final Agent agent) {
        // The agent must stand on the door's square looking toward facing, or stand on the
        // neighbouring square in the facing direction.
        final boolean can = (agent.getPosition().equals(getPosition())
                        && agent.getCurrentDirection().equals(facing))
                || agent.getPosition().equals(getPosition().add(facing.dir));
        if (!can) {
            return false;
        }
        // open is not changed here; the flip happens in a later everyTick when the ticker fires.
        doorAnim.reset();
        return true;
    }

    // a closed door raises the edge on its facing side above the terrain level
    private void toggleBlock(final Board board) {
        final Terrain curr = board.getTerrain(getPosition()).orElseThrow();
        // The door's square must have terrain. A closed door sets the facing edge one level above
        // the logical level, and an open door sets it to that level.
        curr.setEdgeZLevel(facing, curr.getLogicalZLevel() + (open ? 0 : 1));
    }

    @Override
    public void afterBoardInit(final Board board) {
       // open is still false, so the door starts with its edge raised.
       toggleBlock(board);
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
