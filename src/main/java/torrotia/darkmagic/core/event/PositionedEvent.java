/*
 * Joins the event contract with having a board position, as SpatialEvent does.
 */
package torrotia.darkmagic.core.event;

import torrotia.darkmagic.core.geometry.Positioned;

public interface PositionedEvent extends InteractorEvent, Positioned{
}
