/*
 * Lists every fixed sprite sheet as a constant, each holding one SpriteAsset built once when the
 * enum loads. Each entry gives a path relative to GlobalConstants.GRAPHICS_LOCATION, then a row
 * count, then a column count. The asset helper builds the asset's name from the path without its
 * extension, and its full path by prefixing the graphics location. Row and column counts must
 * match the image's grid, because frame code turns a cell index into a position using the column
 * count.
 */
package torrotia.darkmagic.core.graphics.asset;

import torrotia.darkmagic.core.GlobalConstants;

import org.apache.commons.lang3.StringUtils;

public enum StaticSpriteAsset {
  
  
  
  // ZONE: WOODLAND 
  woodland              (asset("zone-woodland/woodland.png", 4, 4)),
  woodland_cliffs       (asset("zone-woodland/cliffs-woodland.png", 4, 4)),
  woodland_trees        (asset("zone-woodland/trees-woodland.png", 2, 2)),
  woodland_water        (asset("zone-woodland/water-woodland.png", 2, 2)),
  woodland_beach        (asset("zone-woodland/beach-woodland.png", 4, 4)),
  woodland_house        (asset("zone-woodland/house-woodland.png", 2, 2)),
  woodland_windmill     (asset("zone-woodland/windmill-woodland.png", 2, 2)),
  /**
   * Three rows by four columns, the only woodland sheet here whose grid is not square.
   */
  woodland_walls        (asset("zone-woodland/walls-woodland.png", 3, 4)),
  woodland_road         (asset("zone-woodland/road-woodland.png", 4, 4)),
  woodhouse_interior    (asset("zone-woodhouse/interior-woodhouse.png", 6, 6)),
  // ZONE: CAVE
  lava                  (asset("lava.png", 2, 1)),
  cave                  (asset("zone-cave/cave.png", 5, 5)),
  // ZONE: DUNGEON
  dungeon2              (asset("zone-dungeon2/dungeon2.png", 8, 8)),
  dungeon2_key_door     (asset("zone-dungeon2/key-door-dungeon2.png", 3, 3)),
  /**
   * Stored in the zone-dungeon2 folder, the same as dungeon2.
   */
  dungeon3              (asset("zone-dungeon2/dungeon3.png", 8, 8)),
  // UNIT: BLUE WIZARD
  wiz_red_1             (asset("unit-wizard-blue/red-wiz-1.png", 7, 7)),
  wiz_red_2             (asset("unit-wizard-blue/red-wiz-2.png", 7, 7)),
  wiz_blue              (asset("unit-wizard-blue/red-wiz-old.png", 8, 8)),
  /**
   * Six rows by four columns gives 24 cells, indexed 0 to 23.
   */
  static_npcs           (asset("units/static-npcs.png", 6, 4)),
  propotyping_npcs      (asset("units/npcs.png", 6, 6)),
  purpleman             (asset("units/purpleman.png", 5, 6)),
  selector              (asset("unit-wizard-blue/selector.png", 1, 1)),
  // OBJECT: BOAT
  boat                  (asset("boat.png", 2, 1)),
  // UNIT: GIANT BEETLE
  giant_beetle_purple   (asset("unit-beetle/beetle.png", 5, 4)),
  // UNIT: GIANT WASP
  giant_wasp            (asset("units/unit-giant-wasp.png", 2, 2)),
  // UNIT: GIANT BROWN SPIDER
  giant_brown_spider    (asset("units/unit-giant-brown-spider.png", 5, 4)),
  // UNIT: SKELETON
  skel_swordsman        (asset("unit-skel-swordsman/skel-sword.png", 6, 8)),
  skel_swordsman_no_shield(asset("unit-skel-swordsman/skel-sword-no-shield.png", 5, 8)),
  skel_clubman          (asset("unit-skel-clubman/skel-club.png", 5, 8)),
  skeleton_archer_standing (asset("unit-skel-archer/skel-archer-standing.png", 2, 2)),
  skel_archer           (asset("unit-skel-archer/skel-archer.png", 5, 8)),
  skel_mage             (asset("unit-skel-mage/skel-mage.png", 6, 6)),
  // GOLEM
  golem                 (asset("unit-golem/golem.png", 4, 4)),
  // BALLISTA
  ballista              (asset("units/ballista.png", 3, 3)),
  // UNIT: SKEL.SWORDSMAN
  skel_remains          (asset("unit-skel-swordsman/skel-dead.png", 1, 1)),
  // EXTRA: PROJECTILES AND PROPS
  projectiles           (asset("projectile/projectiles.png", 6, 6)),
  crate                 (asset("crate.png", 3, 3)),
  chasm                 (asset("chasm.png", 1, 1)),
  purple                (asset("purple.png", 1, 1)),
  spikes                (asset("spikes.png", 2, 3)),
  // HUD
  hearts                (asset("hearts.png", 4, 3)),
  pickups               (asset("pickups.png", 6, 6)),
  pickups2              (asset("pickups2.png", 2, 1)),
  // SPELL
  prophecy              (asset("prophecy.png", 3, 3)),
  
  // HARBOR
  harbor                (asset("harbor.png", 1, 1)),
  // FONT
  fontLarge             (asset("fonts/fontLarge.png", 7, 8)),
  fontGothic            (asset("fonts/gothic.png", 6, 6)),
  /**
   * Nine rows by sixteen columns is 144 cells; with 16 columns, cell index 20 is row 1, column 4.
   */
  fontSmall             (asset("fonts/fontSmall.png", 9, 16)),
  glyphs                (asset("fonts/glyphs.png", 6, 6)),

  mausoleum             (asset("mausoleum.png", 1, 1)),
  mausoleum2            (asset("mausoleum2.png", 1, 1)),
  tombstones            (asset("tombstones.png", 2, 2)),
  shadow                (asset("shadow/shadow.png", 3, 2)),
  snow                  (asset("zone-winter/snow.png", 1, 1)),
  snow_trees            (asset("zone-winter/snow-trees.png", 1, 1)),
  snow_house            (asset("zone-winter/snow-house.png", 1, 1)),
  /**
   * The semicolon ends the constant list; every constant above must keep the asset(path, rows,
   * columns) form.
   */
  snow_evergreen        (asset("zone-winter/snow-evergreen.png", 2, 2));


  
  /**
   * One SpriteAsset per constant, shared by every user of that constant; a recolored variant comes
   * from config.getMapped, which builds a new asset and leaves this one as it is.
   */
  public final SpriteAsset config;
  
  private StaticSpriteAsset(final SpriteAsset assetConfig) {
    this.config = assetConfig;
  }
  
  /**
   * Example: "zone-cave/cave.png", 5, 5 gives the name "zone-cave/cave" and the path
   * GRAPHICS_LOCATION followed by "zone-cave/cave.png". Only the last dot is cut, so earlier dots
   * in folder names stay in the name.
   */
  private static SpriteAsset asset(final String path, final int rows, final int columns) {
    return new SpriteAsset(StringUtils.substringBeforeLast(path, "."), GlobalConstants.GRAPHICS_LOCATION + path, rows, columns);
  }

  
    
}
