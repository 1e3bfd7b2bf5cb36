/*
 * True while the player's life is below its maximum; the unused ObjectNode constructor matches
 * what the "class" branch of BoolExpression.fromJson asks for.
 */
package torrotia.darkmagic.core.event.bool;

import torrotia.darkmagic.core.GameContext;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class HasHealthProblems implements BoolExpression {

    public HasHealthProblems(ObjectNode json) {}

    @Override
    public boolean get() {
        return !GameContext.logic.getPlayer().getLife().isMax();
    }

}
