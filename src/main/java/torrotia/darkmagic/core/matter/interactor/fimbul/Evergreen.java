/*
 * Models a fixed board obstacle whose only changeable state is whether it is snow covered. The
 * constructor reads the optional isSnowCovered flag, which is false when absent, and builds a
 * one-element render list from it. receiveDamage is the only place that clears the flag and
 * rebuilds that list, and getRenderInstructions returns whichever list is current. Every other
 * override refuses interaction: the tree has infinite life, cannot be pushed or occupied, and does
 * nothing on a tick.
 */
package torrotia.darkmagic.core.matter.interactor.fimbul;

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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Evergreen extends AbstractIdPositioned
        implements SimpleInteractor {

    /**
     * Set once from JSON and can only go from true to false, never back.
     */
    private boolean isSnowCovered;

    private List<InternalRenderInstruction> instructions;

    /**
     * Builds a fresh single-instruction list on the evergreen sprite. The only input that varies
     * is the last argument, which is 0 when snow covered and 1 otherwise.
     */
    private static List<InternalRenderInstruction> getInstruction(boolean isSnowCovered) {
        return Collections.singletonList(new SimpleInstruction(
                StaticSpriteAsset.snow_evergreen.config,
                CommonGraphicalZLevels.MIDDLE_Z.z,
                PixelPoint.zero(),
                isSnowCovered ? 0 : 1));
    }

    public Evergreen(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        this.isSnowCovered = Optional.ofNullable(json.get("isSnowCovered"))
                .map(JsonNode::asBoolean)
                .orElse(false);

        // Cached, so getRenderInstructions keeps returning the same list until damage changes the
        // state.
        instructions = getInstruction(isSnowCovered);
    }

    @Override
    public Quantity getLife() {
        return Quantity.infinite;
    }

    @Override
    public void everyTick(Board board) {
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
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // Only positive damage knocks the snow off. A zero-damage call, or any call on a tree that
        // is already bare, changes nothing, and the tree survives either way.
        if (damage > 0 && isSnowCovered) {
            this.isSnowCovered = false;
            instructions = getInstruction(false);
        }
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return false;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection direction) {
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }
}
