package torrotia.darkmagic.core.event;

import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** 
 * Tries the events in order and stops at
 * the first one that triggers.
 */
public class QueueEvent extends MultiEvent {

    public QueueEvent(ObjectNode json) {
        super(json);
    }

    @Override
    public boolean trigger(Interactor interactor) {
        for (InteractorEvent e : getEvents()) {
            boolean triggered = e.trigger(interactor);
            if (triggered) {
                return true;
            }
        }
        return false;
    }
}
