/*
 * Models a brazier that lights or goes out each time an agent interacts with it, and swaps which
 * shadow and sprite pair it renders. The JSON node supplies the sprite asset, a base frame index,
 * an optional group and the starting lit state. While lit, each tick advances the fire animation.
 * Once a monitor has registered, every toggle reports the new lit flag under the registered id,
 * and getState exposes the same flag. The brazier blocks agents but can be flown over, cannot be
 * pushed and ignores damage.
 */
package torrotia.darkmagic.core.matter.interactor.dungeon1;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.monitor.Monitor;
import torrotia.darkmagic.core.event.monitor.Monitorable;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

import static torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels.MIDDLE_Z;
import static torrotia.darkmagic.core.matter.interactor.Interactor.DamageResult.SURVIVE;
import static java.util.Optional.ofNullable;

public class Brazier extends AbstractIdPositioned implements SimpleInteractor, Monitorable {

    /**
     * Holds either the pair shadowOff and off or the pair shadowFire and fire. Only the
     * constructor and interact write it, and they replace the whole immutable list rather than
     * editing it.
     */
    private List<InternalRenderInstruction> instructions;
    private final AnimationSequence fire;
    private final InternalRenderInstruction off;
    /**
     * Matches shadowFire except for the last argument, which is 0.15 here against 0.25 there.
     */
    private final InternalRenderInstruction shadowOff =
            Matter.getShadowInstruction(2, PixelPoint.of(0, 12), CommonGraphicalZLevels.MIDDLE_Z.z, 0.15f);
    private final InternalRenderInstruction shadowFire =
            Matter.getShadowInstruction(2, PixelPoint.of(0, 12), CommonGraphicalZLevels.MIDDLE_Z.z, 0.25f);
    private boolean isLit;
    private final String group;
    /**
     * monitorId and monitor stay 0 and null until register is called.
     */
    private int monitorId;
    private Monitor monitor;

    public Brazier(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        final StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        // With the default of 4, the unlit sprite uses frame 4 and the fire animation is built
        // from frames 5 and 6.
        final int startIndex = ofNullable(json.get("startIndex")).map(JsonNode::asInt).orElse(4);
        fire = new SequentialAnimationSequence(asset.config, MIDDLE_Z.z, 18, startIndex + 1, startIndex + 2);
        off = new SimpleInstruction(asset.config, MIDDLE_Z.z, PixelPoint.zero(), startIndex);
        this.instructions = List.of(shadowOff, off);
        this.group = ofNullable(json.get("group")).map(JsonNode::asText).orElse(null);
        // A missing isLit key means the brazier starts unlit.
        this.isLit = ofNullable(json.get("isLit")).map(JsonNode::asBoolean).orElse(false);

        if (isLit) {
            this.instructions = List.of(shadowFire, fire);
        } else {
            this.instructions = List.of(shadowOff, off);
        }
    }

    @Override
    public void everyTick(Board board) {
        if (isLit) {
            // The fire sequence is final and is never reset, so after relighting the animation
            // resumes where it stopped.
            fire.increment();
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

    @Override
    public boolean isOccupyAbleByAgent() {
        return false;
    }

    @Override
    public boolean isFlyByAble() {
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
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        return SURVIVE;
    }

    @Override
    public boolean interact(final Board board, final Agent agent) {
        if (isLit) {
            isLit = false;
            // Each call flips the state, whoever the agent is and wherever it stands.
            this.instructions = List.of(shadowOff, off);
        } else {
            isLit = true;
            this.instructions = List.of(shadowFire, fire);
        }
        // The report comes after the flip, so it carries the new state; an unregistered brazier
        // still toggles.
        if (monitor != null) {
            monitor.reportState(monitorId, isLit);
        }
        // Always returns true, so every interaction is consumed.
        return true;
    }

    @Override
    public Optional<String> getGroup() {
        return ofNullable(group);
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public void initState(final Board board, final Point2 position) {

    }

    @Override
    public void register(final int id, final Monitor monitor) {
        // Stores the id that interact passes back with each report.
        this.monitor = monitor;
        this.monitorId = id;
    }

    @Override
    public boolean getState() {
        return isLit;
    }
}
