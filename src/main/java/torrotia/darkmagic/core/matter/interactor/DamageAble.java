/*
 * Lets an object take damage from a direction on a board and report survival or death.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;

public interface DamageAble {

    Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage);
}
