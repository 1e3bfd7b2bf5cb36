/*
 * Defines a configurable map object whose passability, life, interaction event, destroy event and
 * position persistence all come from its JSON. Interacting fires the configured event with the
 * interacting agent. Damage wears down life unless life is negative; once life falls below zero,
 * the object fires its destroy event, removes itself from its board square and persists its
 * destruction. A damage indicator starts on real hits and is advanced every tick over the render
 * instructions, and after the board is built both events receive the board and this object's
 * position.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.journal.JournalBautaEvent;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.DamageIndicator;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class BasicInteractor extends AbstractIdPositioned implements SimpleInteractor {

    private final List<InternalRenderInstruction> instructions;
    /**
     * Starts at -1, which means indestructible, and is overwritten only when the JSON has a "life"
     * entry.
     */
    private final Quantity life = new Quantity(-1);
    private final boolean passable;
    private final InteractorEvent interactEvent;
    private final InteractorEvent destroyEvent;
    private final DamageIndicator damageIndicator = DamageIndicator.red();
    private final boolean shouldPersistPositionInfo;

    private boolean isPristine = true;


    public BasicInteractor(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        this.instructions = InternalRenderInstruction.listFromJson(json);
        Matter.getShadowInstruction(json).
                ifPresent(ri -> instructions.add(0, ri));
        // The "passable" key is required: Jackson's get returns null for a missing key, so the
        // asBoolean call would throw here.
        this.passable = json.get("passable").asBoolean();
        // For example, "life": 3 sets the level to 3 and makes the object destructible; without
        // the key it stays at -1.
        Optional.ofNullable(json.get("life"))
                .map(JsonNode::asInt)
                .ifPresent(life::setLevel);

        // Chooses the interaction event by precedence: an "interactEvent" name built by the
        // factory, else a "tidbit" text reference shown as a dialog, else a "bauta" object turned
        // into a journal event, else null. With both "tidbit" and "bauta" present only the dialog
        // is used, a factory result of null falls through to the later options, and "bauta" must
        // be a JSON object because it is cast to ObjectNode.
        this.interactEvent = Optional.ofNullable(json.get("interactEvent"))
                .map(JsonNode::asText)
                .map(eventFactory::create)
                .or(() ->
                            Optional.ofNullable(json.get("tidbit"))
                                    .map(ref -> GameContext.textReferenceService.get(ref.asText()))
                                    .map(StandardDialogEvent::new)
                )
                .or(() ->
                            Optional.ofNullable(json.get("bauta")).map(
                                    bauta -> new JournalBautaEvent((ObjectNode) bauta))
                ).orElse(null);
        this.destroyEvent = Optional.ofNullable(json.get("destroyEvent"))
                .map(JsonNode::asText)
                .map(eventFactory::create)
                .orElse(null);
        // Defaults to true when the key is absent.
        this.shouldPersistPositionInfo = Optional.ofNullable(json.get("shouldPersistPositionInfo"))
                .map(JsonNode::asBoolean)
                .orElse(true);
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection cd, Board board, int damage) {
        if (life.isBelowZero()) { // negative life means indestructible
            return Interactor.DamageResult.SURVIVE;
        }
        // Only destructible objects get here, so the level is zero or more before this hit is
        // subtracted.
        this.life.decrease(damage);
        this.isPristine = this.isPristine && damage <= 0;
        // The destroy event fires while the object is still on its square; only then is it cleared
        // from the board's basket and its destruction persisted.
        if (life.isBelowZero()) {
            Optional.ofNullable(destroyEvent)
                    .ifPresent(ev -> ev.trigger(this));
            board.clear(getPosition(), Basket::clearSimpleInteractor);
            persistDestroyed();
            return Interactor.DamageResult.DEATH;
        }

        // Zero or negative damage that leaves the object alive starts no indicator.
        if (damage > 0) {
            this.isPristine = true;
            damageIndicator.start();
        }
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return passable;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection cd) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection cd) {
    }

    @Override
    public void everyTick(Board board) {
        // Advances the damage flash by one tick over the same list that getRenderInstructions
        // returns.
        damageIndicator.step(instructions);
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
    public Quantity getLife() {
        return life;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return shouldPersistPositionInfo;
    }

    @Override
    public void setPosition(Point2 position) {
        this.isPristine = this.isPristine && this.getPosition() == null;
        super.setPosition(position);
    }

    @Override
    public boolean interact(Board board, Agent interacter) {
        // Returns true only when an event exists, telling the caller the interaction was handled;
        // the event receives the interacting agent, not this object.
        if (interactEvent != null) {
            interactEvent.trigger(interacter);
            return true;
        }
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public void afterBoardInit(Board board) {
        if (this.interactEvent != null) {
            this.interactEvent.afterBoardInit(board, this.getPosition());

        }
        if (this.destroyEvent != null) {
            this.destroyEvent.afterBoardInit(board, this.getPosition());
        }
    }
}
