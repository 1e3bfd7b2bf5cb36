/*
 * A stationary mine projectile. Each tick it advances its animation and looks for an agent on its
 * own square. If one is there, the mine damages it from the south and ends itself. Otherwise it
 * advances a lifespan ticker built from the stamina value, with endLife as the action that ticker
 * runs. endLife clears the projectile from the board and then hands the old position to the
 * subclass hook customEndActions.
 */
package torrotia.darkmagic.core.matter.projectile;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.util.Ticker;

import java.util.Collections;
import java.util.List;

public abstract class AbstractMine extends AbstractPositioned implements Projectile {

    private final AnimationSequence sequence;
    private final List<InternalRenderInstruction> instruction;
    private final Ticker lifespanTicker;
    private final int damage;

    public AbstractMine(final AnimationSequence sequence,
            final int stamina,
            final int damage) {
        this.sequence = sequence;
        // The list wraps the same sequence that everyTick increments, so advancing the animation
        // changes what getRenderInstructions renders.
        this.instruction = Collections.singletonList(sequence);
        this.lifespanTicker = new Ticker(stamina);
        this.damage = damage;
    }

    @Override
    public int getLogicalZLevel() {
        return 0;
    }

    @Override
    public CardinalDirection getDirection() {
        return CardinalDirection.S;
    }

    @Override
    public void endLife(final Board board) {
        // The position is read before the board is cleared and passed on, so subclasses act on the
        // square the mine occupied.
        Point2 position = getPosition();
        board.clear(position, Basket::clearProjectile);
        customEndActions(board, position);
    }

    protected abstract void customEndActions(final Board board, final Point2 position);

    @Override
    public int getRank() {
        return 1;
    }

    @Override
    public void everyTick(final Board board) {
        sequence.increment();
        // A hit takes precedence: the lifespan ticker only advances on ticks with no agent
        // present, so a hit ends the mine regardless of remaining stamina.
        board.get(getPosition(), Basket::getAgent).ifPresentOrElse(a -> {
            a.receiveDamage(CardinalDirection.S, board, damage);
            endLife(board);
        }, () -> lifespanTicker.next(() -> endLife(board)));
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instruction;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }
}
