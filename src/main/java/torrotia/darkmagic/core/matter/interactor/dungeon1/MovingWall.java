/*
 * A board interactor that animates a wall sliding open and shut, and lowers or raises the south
 * edge of its tile's terrain once the animation crosses three quarters of its frames. An interact
 * call with no agent flips the direction and starts a run, and everyTick then steps one frame per
 * tick until an end frame is reached. While the wall sits open and idle, every16Tick advances a
 * ticker that eventually starts a closing run. afterBoardInit raises the edge for the initial
 * closed state.
 */
package torrotia.darkmagic.core.matter.interactor.dungeon1;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class MovingWall extends AbstractIdPositioned implements SimpleInteractor {

    /**
     * Advanced only by every16Tick while the wall is open and idle; its callback starts a closing
     * run.
     */
    private final Ticker closeTicker;
    /**
     * True moves frames toward the last one (opening), false toward the first (closing).
     */
    private boolean goingDown = false;
    /**
     * Mirrors whether the south edge is currently lowered, so terrain is touched only when
     * passability changes.
     */
    private boolean open = false;
    private boolean running = false;
    private final PixelPoint offset;
    private final FrameAnimationSequence anim;

    public MovingWall(ObjectNode config, EventFactory eventFactory, String id) {
        super(config, id);
        final var asset = StaticSpriteAsset.valueOf(config.get("asset").asText());
        anim = new FrameAnimationSequence(asset.config,
                CommonGraphicalZLevels.INTERACTOR_Z.z,
                List.of(
                        FrameAnimationSequence.Frame.of(16, 10),
                        FrameAnimationSequence.Frame.of(36, 10),
                        FrameAnimationSequence.Frame.of(37, 10),
                        FrameAnimationSequence.Frame.of(38, 10),
                        FrameAnimationSequence.Frame.of(39, 10),
                        FrameAnimationSequence.Frame.of(40, 10),
                        FrameAnimationSequence.Frame.of(41, 10),
                        FrameAnimationSequence.Frame.of(42, 10),
                        FrameAnimationSequence.Frame.of(43, 30)
                ));
        anim.increment();
        offset = Optional.ofNullable(config.get("renderOffset"))
                .map(j -> PixelPoint.fromJson((ObjectNode) j))
                .orElse(PixelPoint.zero());

        // A missing closeAfter falls back to Integer.MAX_VALUE.
        closeTicker = new Ticker(
                Optional.ofNullable(config.get("closeAfter"))
                        .map(JsonNode::asInt)
                        .orElse(Integer.MAX_VALUE)
        );
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public void everyTick(Board board) {
        // Stays idle until interact or the close ticker sets running.
        if (!running) {
            return;
        }
        // At an end frame the run stops without stepping further, so the wall rests there.
        if (goingDown) {
            if (anim.isLast()) {
                running = false;
            } else {
                anim.increment();
                setPassable(board);
            }
        } else {
            if (anim.isFirst()) {
                running = false;
            } else {
                anim.decrement();
                setPassable(board);
            }
        }
    }

    private void setPassable(Board board) {
        // With the nine frames listed, a size of 9 gives 9*3/4 = 6 by integer division, so the
        // wall counts as passable once the current count exceeds 6.
        boolean pass = anim.getCurrentCount() > anim.getSize() * 3 / 4;
        anim.setZLevel(pass ? CommonGraphicalZLevels.MIDDLE_Z.z : CommonGraphicalZLevels.INTERACTOR_Z.z);
        // The z-level is set on every step, but the terrain edge flips only on a change.
        if (pass == open) {
            return;
        }
        open = pass;
        toggleBlock(board);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return Collections.singletonList(anim);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }

    @Override
    public boolean isFlyByAble() {
        return true;
    }

    @Override
    public boolean isPushable(Board b, CardinalDirection d) {
        return false;
    }

    @Override
    public void push(Board b, CardinalDirection d) {
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection d, Board board, int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return true;
    }

    private void toggleBlock(Board board) {
        // Throws if the board has no terrain at this position.
        final Terrain curr = board.getTerrain(getPosition()).orElseThrow();
        // Closed puts the south edge one level above the tile's logical z; open sets it level with
        // it.
        curr.setEdgeZLevel(CardinalDirection.S, curr.getLogicalZLevel() + (open ? 0 : 1));
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        // Calls that carry an agent are refused and change nothing; a call during a run reverses
        // it mid-animation.
        if (agent != null) {
            return false;
        }
        running = true;
        goingDown = !goingDown;
        return true;
    }

    @Override
    public void afterBoardInit(Board board) {
        toggleBlock(board);
    }

    @Override
    public void every16Tick(Board board) {
        if (running) {
            return;
        }
        // The close countdown runs only while the wall is open and idle.
        if (!open) {
            return;
        }
        // Setting goingDown to false makes everyTick decrement back to the first frame.
        closeTicker.next(() -> {
            running = true;
            goingDown = false;
        });
    }

    @Override
    public boolean isFlying() {
        return false;
    }

}
