/*
 * Base for events that may fire only once across saves: trigger applies a player-only filter, a
 * persisted-id check and a boolean condition, in that order, before running the subclass's
 * triggerInner. When repeat is off, the id is recorded through the persist service after the first
 * run, and later triggers return false.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.bool.BoolExpression;
import torrotia.darkmagic.core.event.bool.Tautology;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public abstract class AbstractPersistableEvent implements InteractorEvent {

    protected String id;

    /**
     * Defaults to true, but a JSON persist block without its own repeat key sets it to false, so
     * persisting is once-only unless stated.
     */
    private boolean repeat = true;
    private final boolean playerOnly;
    private final BoolExpression condition;


    public AbstractPersistableEvent(ObjectNode json) {
        this.playerOnly = Optional.ofNullable(json.get("playerOnly")).map(JsonNode::asBoolean).orElse(false);
        Optional.ofNullable(json.get("persist"))
                .map(p -> (ObjectNode) p)
                .ifPresent(p -> {
                    this.id = p.get("id").asText();
                    this.repeat = Optional.ofNullable(p.get("repeat")).map(JsonNode::asBoolean).orElse(false);
                });

        this.condition = BoolExpression.fromJsonOrTaut(json);
    }

    public AbstractPersistableEvent() {
        this.playerOnly = false;
        this.condition = new Tautology();
    }

    @Override
    public final boolean trigger(Interactor interactor) {
        if (this.playerOnly && !isPlayerControlled(interactor)) {
            return false;
        }

        if (GameContext.persistService.hasOther(this.id)) {
            return false;
        }

        if (!condition.get()) {
            return false;
        }

        this.triggerInner(interactor);

        // The id is recorded only after triggerInner returns, so an exception inside it leaves the
        // event able to fire again.
        if (!this.repeat) {
            GameContext.persistService.addOther(this.id);
        }

        return true;
    }

    public abstract void triggerInner(Interactor interactor);

}
