/*
 * Placeholder event whose trigger always reports false and does nothing else.
 */
package torrotia.darkmagic.core.event;

import torrotia.darkmagic.core.matter.interactor.Interactor;

/** An event that never triggers */
public class NullEvent implements InteractorEvent{

    @Override
    public boolean trigger(Interactor interactor) {
        return false;
    }

}
