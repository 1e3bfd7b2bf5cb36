/*
 * A stationary boat for scenery. It draws one static frame of the boat sprite at ground level and
 * opts out of every other agent behaviour. It never moves, never takes damage, ignores pinning and
 * interaction, does nothing on ticks and is not kept once destroyed, so it stays wherever the map
 * places it.
 */
package torrotia.darkmagic.core.matter.agent.npc;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class AnchoredBoatEast
extends AbstractAgent
implements Agent {

  /**
   * Fixed pixel shift that getRenderOffset returns on every call; the sprite instruction itself is
   * added with a zero offset.
   */
  private final PixelPoint offset = PixelPoint.of(-64, -50);

  public AnchoredBoatEast(
      ObjectNode json,
      EventFactory eventFactory,
      String id) {
    super(json, eventFactory, id, Quantity.none);
    // Frame 1 of the boat sprite is the same frame Boat picks for any direction other than west.
    instructions.add(new SimpleInstruction(
        StaticSpriteAsset.boat.config,
        CommonGraphicalZLevels.GROUND2_Z.z,
        PixelPoint.zero(),
        1));
  }

  @Override public boolean interact(
      Board board,
      Agent agent) {
    return false;
  }

  @Override public Interactor.DamageResult receiveDamage(
      CardinalDirection direction,
      Board b,
      int damage) {
    return Interactor.DamageResult.SURVIVE;
  }

  @Override protected boolean shouldPersistDestroyed() {
    return false;
  }

  @Override public void setStandingAnimation() {
  }

  @Override public void setIsPinned(boolean isPinned) {
  }

  @Override public boolean appearsToBePinned() {
    return false;
  }

  @Override public boolean canMoveTo(
      Board b,
      Point2 dest,
      CardinalDirection direction) {
    return false;
  }

  @Override public boolean isFlying() {
    return false;
  }

  @Override public boolean underPlayerControl() {
    return false;
  }

  @Override public void everyTick(Board b) {
  }

  @Override public PixelPoint getRenderOffset() {
    return offset;
  }

  @Override public Team getTeam() {
    return Team.CHARLIE;
  }

}
