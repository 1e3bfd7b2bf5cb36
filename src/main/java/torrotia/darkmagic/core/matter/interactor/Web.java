/*
 * Temporary web that pins whatever agent stands on its cell and removes itself after a set age or
 * when damage destroys it. everyTick refreshes the pin, every16Tick ages the web and shows a worn
 * frame near the end, and receiveDamage can shorten its remaining time. The pinned field is shared
 * state that every removal path releases.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.util.Ticker;

import java.util.Collections;
import java.util.List;

public class Web extends AbstractIdPositioned implements SimpleInteractor {
	/**
	 * Ages once per every16Tick call; it is built with a limit of 8 * 16 = 128.
	 */
	private final Ticker age = new Ticker(8 * 16);
	private final SimpleInstruction instruction = new SimpleInstruction(StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.PROJECTILE_Z.z, PixelPoint.of(0, 0), 23);
	private final Quantity life = new Quantity(2L);
	/**
	 * The agent held at the last tick, or null if the cell was empty then.
	 */
	Agent pinned = null;

	public Web(final String id) {
		super(id);
	}

	@Override
	public Quantity getLife() {
		return life;
	}

	@Override
	public void everyTick(Board board) {
		// Release first, then pin whoever is on the cell now. An agent that moved away is freed
		// within one tick, and one that stayed is pinned again.
		if (pinned != null) {
			pinned.setIsPinned(false);
			pinned = null;
		}
		board.get(getPosition(), Basket::getAgent).ifPresent(agent -> {
			pinned = agent;
			pinned.setIsPinned(true);
		});
	}

	@Override
	public void every16Tick(Board board) {
		age.next(() -> {
			// When the web expires it removes itself from the board and frees its captive.
			board.clear(getPosition(), Basket::clearSimpleInteractor);
			if (pinned != null) {
				pinned.setIsPinned(false);
			}
		});
		// When the age is 24 short of its maximum, the sprite changes to frame 28 and life drops
		// to 1.
		if (age.getTicks() == age.getMaxTicks() - 24) {
			instruction.setIndex(28);
			life.setLevel(1);
		}
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return Collections.singletonList(instruction);
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.zero();
	}

	@Override
	public DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
		// Life starts at 2. Once it is below zero, the web clears itself, records its destruction
		// and frees the pinned agent.
		life.decrease(damage);
		if (life.isBelowZero()) {
			board.clear(getPosition(), Basket::clearSimpleInteractor);
			persistDestroyed();
			if (pinned != null) {
				pinned.setIsPinned(false);
			}
			return DamageResult.DEATH;
		} else if (damage > 0) {
			// A positive hit that does not kill moves the age forward to at least 100, never
			// backward, and shows the worn frame.
			age.setTicks(Math.max(age.getTicks(), 100));
			instruction.setIndex(28);
		}
		return DamageResult.SURVIVE;
	}

	@Override
	public boolean interact(Board board, Agent agent) {
		return false;
	}

	@Override
	public boolean isFlying() {
		return false;
	}

	@Override
	public boolean shouldPersistPositionInfo() {
		return false;
	}

	@Override
	public void persist() {
	}

	@Override
	public boolean isOccupyAbleByAgent() {
		return true;
	}

	@Override
	public boolean isPushable(Board board, CardinalDirection direction) {
		return false;
	}

	@Override
	public void push(Board board, CardinalDirection direction) {

	}

	@Override
	public boolean isFlyByAble() {
		return false;
	}
}
