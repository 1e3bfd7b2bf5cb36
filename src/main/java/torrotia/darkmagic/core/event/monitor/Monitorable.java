/*
 * Implemented by board objects a Monitor watches; initState runs before register and getState.
 */
package torrotia.darkmagic.core.event.monitor;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;

public interface Monitorable {

    void register(int index, Monitor monitor);

    boolean getState();

    void initState(Board board, Point2 bPosition);
}
