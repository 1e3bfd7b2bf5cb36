/*
 * Triggers every child event in list order with the same interactor, and reports whether at least
 * one of them triggered.
 */
package torrotia.darkmagic.core.event;

import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class AggregatedEvent extends MultiEvent{

    public AggregatedEvent(ObjectNode json) {
        super(json);
    }

    @Override
    public boolean trigger(Interactor interactor) {
        boolean anyTriggered = false;
        for(InteractorEvent e : getEvents()) {
            // The result is taken before the OR, so short-circuiting never skips any child's
            // trigger.
            boolean triggered = e.trigger(interactor);
            anyTriggered = anyTriggered || triggered;
        }
        return anyTriggered;
    }
}
