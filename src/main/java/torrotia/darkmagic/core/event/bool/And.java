/*
 * True only when every expression holds; evaluation stops at the first false, and an empty list
 * gives true.
 */
package torrotia.darkmagic.core.event.bool;

import java.util.List;

public class And implements BoolExpression {

    private final List<BoolExpression> expressions;

    public And(List<BoolExpression> expressions) {
        this.expressions = expressions;
    }

    @Override
    public boolean get() {
        return expressions.stream().allMatch(BoolExpression::get);
    }

}
