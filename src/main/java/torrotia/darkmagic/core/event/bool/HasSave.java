/*
 * True when the save-and-load service reports a stored save, checked again on each get.
 */
package torrotia.darkmagic.core.event.bool;

import torrotia.darkmagic.core.GameContext;

public class HasSave implements BoolExpression {

    @Override
    public boolean get() {
        return GameContext.saveAndLoadService.hasSave();
    }

}
