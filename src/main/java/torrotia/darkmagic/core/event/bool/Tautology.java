/*
 * Expression that is always true, used when a condition is missing or empty.
 */
package torrotia.darkmagic.core.event.bool;

public class Tautology implements BoolExpression {

    @Override
    public boolean get() {
        return true;
    }

}
