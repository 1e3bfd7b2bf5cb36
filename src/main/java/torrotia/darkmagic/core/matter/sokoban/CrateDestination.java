/*
 * Marks a sokoban goal cell that agents may walk onto and that ignores pushes, damage and
 * interaction. When its map JSON sets hasCrate, afterBoardInit spawns a Crate on this same cell,
 * already linked to this destination through setCaptured. The increment and decrement calls are
 * forwarded to a StateEvent, which must be supplied through setStateEvent before either is used.
 */
package torrotia.darkmagic.core.matter.sokoban;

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

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CrateDestination extends AbstractIdPositioned implements SimpleInteractor {

    private final PixelPoint renderOffset = PixelPoint.of(0,0);
    /**
     * One instruction built from the crate sprite config; every getRenderInstructions call returns
     * this same list object.
     */
    private final List<InternalRenderInstruction> instruction = Collections.singletonList(new SimpleInstruction(StaticSpriteAsset.crate.config,
            CommonGraphicalZLevels.MIDDLE_Z.z,
            PixelPoint.of(0,0), 2, 0));
    private StateEvent stateEvent;
    /**
     * Read once from the map JSON. It only decides whether afterBoardInit spawns a crate and is
     * never changed afterwards.
     */
    private final boolean hasCrate;

    public CrateDestination(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        // The JSON must contain hasCrate: Jackson's ObjectNode.get returns null for a missing key,
        // so the asBoolean call would throw.
        hasCrate = json.get("hasCrate").asBoolean();
    }

    @Override
    public void afterBoardInit(Board board) {
        if(!hasCrate){
            return;
        }
        // A minimal JSON node is built so that the spawned crate persists its position info,
        // unlike this destination, whose shouldPersistPositionInfo returns false.
        ObjectNode json = GameContext.objectMapper.createObjectNode();
        json.put("shouldPersistPositionInfo", true);

        // No EventFactory is passed, and the id is a fresh random UUID. The next line switches the
        // crate's first render instruction to sprite column 1; its cast requires that instruction
        // to be a SimpleInstruction.
        Crate crate = new Crate(json, null, UUID.randomUUID().toString());
        ((SimpleInstruction)crate.getRenderInstructions().get(0)).setColumn(1);

        // The crate is linked to this destination before being placed, so it enters the board
        // already captured, on this cell.
        crate.setCaptured(this);
        board.setSimpleInteractor(crate, getPosition());
    }

    @Override
    public void everyTick(Board board) {

    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instruction;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return renderOffset;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return true;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection direction) {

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
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    /**
     * Must be called before increment or decrement, which use stateEvent without a null check.
     */
    public void setStateEvent(StateEvent stateEvent) {
        this.stateEvent = stateEvent;
    }

    public void decrement() {
        stateEvent.decrement();
    }

    public void increment() {
        stateEvent.increment();
    }

    public boolean hasCrate() {
        return hasCrate;
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
