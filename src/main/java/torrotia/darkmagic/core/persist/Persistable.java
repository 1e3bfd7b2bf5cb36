package torrotia.darkmagic.core.persist;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.geometry.Positioned;
import torrotia.darkmagic.core.matter.Identifiable;
import torrotia.darkmagic.core.matter.LifeObject;

public interface Persistable extends Positioned, LifeObject, Identifiable {

  /** Will we persist this object's current position and life level (set at 0 if dead) */
  boolean shouldPersistPositionInfo();

  default void persist() {
    GameContext.persistService.add(this);
  }

  default void persistDestroyed() {
    GameContext.persistService.addDestroyed(this);
  }

}
