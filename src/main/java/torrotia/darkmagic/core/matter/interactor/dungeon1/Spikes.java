/*
 * A floor trap that cycles between lowered and raised states on a tick counter. It changes its
 * sprite frame, hurts an agent on its cell when the spikes rise, and blocks agents while raised.
 * everyTick picks the phase by comparing the Ticker's count against the Modes thresholds, then
 * advances the ticker. passable and dealDamage carry over between ticks, so damage lands once per
 * cycle and an agent already headed onto the cell is not blocked when the spikes come up.
 */
package torrotia.darkmagic.core.matter.interactor.dungeon1;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class Spikes extends AbstractIdPositioned implements SimpleInteractor {

  /**
   * Built with the last threshold, 46, which is the same bound past which everyTick throws.
   */
  private final Ticker ticker = new Ticker(Modes.GOING_DOWN_P2.v);
  private final SimpleInstruction instruction;
  private boolean passable = true;
  /**
   * Rearmed in the DOWN phase and cleared in the UP phase, which limits hits to one per cycle.
   */
  private boolean dealDamage = true;

  public Spikes(ObjectNode config, EventFactory eventFactory, String id) {
    super(config, id);
    final var asset = StaticSpriteAsset.valueOf(config.get("asset").asText());
    instruction = new SimpleInstruction(
        asset.config,
        CommonGraphicalZLevels.MIDDLE_Z.z,
        PixelPoint.of(0, 10),
        56);
  }

  @Override
  public Quantity getLife() {
    return Quantity.none;
  }

  @Override
  public boolean shouldPersistPositionInfo() {
    return false;
  }

  @Override
  public boolean interact(Board board, Agent agent) {
    return false;
  }

  /**
   * Each value is the highest tick count of its phase. Phases are tested in order, so DOWN covers
   * ticks up to 20, TELL_P1 covers 21–23, TELL_P2 24–26, UP 27–38, GOING_DOWN_P1 39–42 and
   * GOING_DOWN_P2 43–46.
   */
  enum Modes {
    DOWN(20),
    TELL_P1(23),
    TELL_P2(26),
    UP(38),
    GOING_DOWN_P1(42),
    GOING_DOWN_P2(46);

    final int v;

    Modes(int tick) {
      this.v = tick;
    }
  }

  @Override
  public void everyTick(Board board) {
    // The else-if order is required. inMode checks only an upper bound, so testing a later mode
    // first would also match earlier ticks.
    if (inMode(Modes.DOWN)) {
      dealDamage = true;
      instruction.setIndex(56);
      passable = true;
    } else if (inMode(Modes.TELL_P1)) {
      instruction.setIndex(57);
      passable = true;
    } else if (inMode(Modes.TELL_P2)) {
      instruction.setIndex(56);
      passable = true;
    } else if (inMode(Modes.UP)) {
      if (dealDamage) {
        dealDamage(board);
      }
      dealDamage = false;
      instruction.setIndex(60);
      // On the first raised tick passable is still true, so it stays true only if an agent has
      // reserved this cell as its destination. Once it turns false it stays false until the DOWN
      // phase.
      passable = passable && board.isReservedAgentDestination(getPosition());
    } else if (inMode(Modes.GOING_DOWN_P1)) {
      // Hits here only while the flag is still set; passing through UP clears it.
      if (dealDamage) {
        dealDamage(board);
      }
      instruction.setIndex(59);
      passable = passable && board.isReservedAgentDestination(getPosition());
    } else if (inMode(Modes.GOING_DOWN_P2)) {
      instruction.setIndex(58);
      // Fully blocked for the last four ticks of the cycle, whatever the reservations.
      passable = false;
    } else {
      throw new IllegalStateException();
    }

    ticker.next(() -> {
    });
  }

  private void dealDamage(Board board) {
    board.get(getPosition(), Basket::getAgent).ifPresent(agent -> {
      // Deals one point of damage with no direction and plays the hit sound, and does so only when
      // an agent stands on the cell.
      agent.receiveDamage(null, board, 1);
      GameContext.soundInstructionService.play(StaticSoundAsset.hit.config);
    });
  }

  private boolean inMode(Modes modes) {
    // True for every phase whose threshold is at or above the current count.
    return ticker.getTicks() <= modes.v;
  }

  @Override
  public List<InternalRenderInstruction> getRenderInstructions() {
    return Collections.singletonList(instruction);
  }

  @Override
  public PixelPoint getRenderOffset() {
    return PixelPoint.of(0, 0);
  }

  @Override
  public Interactor.DamageResult receiveDamage(CardinalDirection d, Board board, int damage) {
    return Interactor.DamageResult.SURVIVE;
  }

  @Override
  public boolean isOccupyAbleByAgent() {
    return passable;
  }

  @Override
  public boolean isFlyByAble() {
    return true;
  }

  @Override
  public boolean isPushable(Board b, CardinalDirection d) {
    return false;
  }

  @Override
  public void push(Board b, CardinalDirection d) {
  }

  @Override
  public boolean isFlying() {
    return false;
  }

}
