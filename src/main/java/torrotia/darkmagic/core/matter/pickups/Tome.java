/*
 * A collectable book in one of six colours that may carry an interactor event. It can be built
 * from map JSON or directly in code. When picked up, it swaps itself for a short animation; once
 * that animation's ticker fires, the animation removes itself and triggers the event on the
 * collecting agent. The event also gets afterBoardInit with the tome's position, so it can prepare
 * before any pickup. Whether the pickup is recorded as a destruction depends on the persist flag.
 */
package torrotia.darkmagic.core.matter.pickups;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.visuals.Visual;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class Tome extends AbstractIdPositioned implements Pickup {

    private final List<InternalRenderInstruction> render;
    private final TomeColor color;
    private final InteractorEvent event;
    private final boolean persist;

    /**
     * The color key is required: a missing key makes orElseThrow throw NoSuchElementException, and
     * an unknown name makes valueOf throw IllegalArgumentException. pickupEvent is optional and
     * becomes null, and persist defaults to true.
     */
    public Tome(ObjectNode json, EventFactory eventFactory, String id) {
        this(json,
                id,
                Optional.ofNullable(json.get("color")).map(JsonNode::asText).map(TomeColor::valueOf).orElseThrow(),
                Optional.ofNullable(json.get("pickupEvent")).map(JsonNode::asText).map(eventFactory::create)
                        .orElse(null),
                Optional.ofNullable(json.get("persist")).map(JsonNode::asBoolean).orElse(true));
    }

    /**
     * For tomes created at runtime: it uses an empty JSON node, a random id and persist false, so
     * their pickup is never recorded as destroyed.
     */
    public Tome(TomeColor color, InteractorEvent event) {
        this(GameContext.objectMapper.createObjectNode(), UUID.randomUUID().toString(), color, event, false);
    }

    public Tome(ObjectNode json, String id, TomeColor color, InteractorEvent event, boolean persist) {
        super(json, id);
        this.event = event;
        this.color = color;
        // The colour's index picks the static sprite; for example, GREEN draws sprite 15.
        render = Collections
                .singletonList(new SimpleInstruction(StaticSpriteAsset.pickups.config,
                        CommonGraphicalZLevels.PICKUP_Z.z, PixelPoint.of(16, 16), color.index));
        this.persist = persist;
    }

    @Override
    public void afterBoardInit(final Board board) {
        // event is null when the JSON had no pickupEvent or the code constructor was given null.
        if (event != null) {
            event.afterBoardInit(board, getPosition());
        }
    }

    @Override
    public void pickupBy(Agent agent, Board board) {
        // The event and agent are handed to the visual, which fires the event later rather than at
        // the moment of pickup.
        board.setVisual(new PostVisual(UUID.randomUUID().toString(), event, agent, color), getPosition());
        board.clear(getPosition(), Basket::clearPickup);
        if (persist) {
            persistDestroyed();
        }
    }

    /**
     * A tome has no animation, so there is nothing to advance.
     */
    @Override
    public void everyTick(Board board) {}

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return render;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    public enum TomeColor {
        /**
         * The indices step by 3 because each colour uses three consecutive sprites: the static
         * book at index and the two after-effect frames at index+1 and index+2, so RED uses 6, 7
         * and 8.
         */
        RED(6), YELLOW(9), BROWN(12), GREEN(15), GRAY(18), BURGUNDY(21);

        final int index;

        TomeColor(int index) {
            this.index = index;
        }
    }

    private static final class PostVisual extends AbstractIdPositioned implements Visual {

        /**
         * When it fires, the visual ends: it is removed from the board and the event is triggered.
         */
        private final Ticker ticker = new Ticker(9);
        private final PixelPoint offset = PixelPoint.of(16, 16);
        private final InteractorEvent event;
        private final Agent agent;
        private final SequentialAnimationSequence sequence;
        private final List<InternalRenderInstruction> instructions;

        private PostVisual(final String id, final InteractorEvent event, final Agent agent, final TomeColor color) {
            super(id);
            this.event = event;
            this.agent = agent;
            sequence = new SequentialAnimationSequence(
                    StaticSpriteAsset.pickups.config,
                    CommonGraphicalZLevels.ABOVE_Z.z,
                    5, color.index + 1, color.index + 2)
                            .withRenderOffset(offset);
            instructions = Collections.singletonList(sequence);
        }

        @Override
        public void everyTick(final Board board) {
            // The event fires after the visual is cleared, and the animation still advances on
            // that same tick.
            ticker.next(() -> {
                board.clear(getPosition(), Basket::clearVisual);
                Optional.ofNullable(event).ifPresent(ev -> ev.trigger(agent));
            });
            sequence.increment();
            sequence.withRenderOffset(offset);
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
}
