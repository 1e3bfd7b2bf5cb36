/*
 * Inverts the result of one wrapped expression, evaluated again on each get.
 */
package torrotia.darkmagic.core.event.bool;

public class Not implements BoolExpression {

    private final BoolExpression expression;

    public Not(BoolExpression expression) {
        this.expression = expression;
    }

    @Override
    public boolean get() {
        return !expression.get();
    }

}
