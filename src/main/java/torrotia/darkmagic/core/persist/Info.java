/*
 * Snapshot of one persisted object, either a dead marker or its position and life level; NON_NULL
 * inclusion leaves out the null position of a dead entry when serialized.
 */
package torrotia.darkmagic.core.persist;

import torrotia.darkmagic.core.geometry.Point2;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Info {

  public boolean dead = false;
  public Point2 position;
  public long life;

  private Info() {}

  static Info dead() {
    Info i = new Info();
    i.dead = true;
    return i;
  }

  static Info info(final Persistable persistable) {
    Info i = new Info();
    i.position = persistable.getPosition();
    i.life = persistable.getLife().getLevel();
    return i;
  }
}
