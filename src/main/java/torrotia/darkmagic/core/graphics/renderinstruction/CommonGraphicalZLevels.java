/*
 * Maps named drawing layers to integer z values running from -1 to 6.
 */
package torrotia.darkmagic.core.graphics.renderinstruction;

public enum CommonGraphicalZLevels {
  PIT_Z       (-1),
  GROUND1_Z   (0),
  GROUND2_Z   (1),
  MIDDLE_Z    (2),
  INTERACTOR_Z(3),
  /**
   * Shares z 3 with INTERACTOR_Z, which is declared first, so of(3) returns INTERACTOR_Z and never
   * PICKUP_Z.
   */
  PICKUP_Z    (3),
  PROJECTILE_Z(4),
  ABOVE_Z     (5),
  ABOVE2_Z    (6)
  ;
  
  public final int z;
  private CommonGraphicalZLevels(int z) { this.z = z; }
  
  // Returns the first level declared with the given z value
  public static CommonGraphicalZLevels of(int z) {
    for (CommonGraphicalZLevels l : values()) {
      if (l.z == z) return l;
    }
    // Any z outside -1 to 6 ends here.
    throw new IllegalStateException();
  }
  
}
