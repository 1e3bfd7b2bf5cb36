/*
 * Base for damageable agents: holds life, facing direction, pixel offset and an ordered list of
 * render instructions whose last element is the main sprite. Each tick the damage indicator
 * recolors only that main instruction, and setMainRenderInstruction swaps that last slot in place.
 * Subclasses must therefore add at least one instruction before the agent is ticked. Whether
 * position info is persisted follows the subclass's destroyed-persistence rule.
 */
package torrotia.darkmagic.core.matter.agent;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractAgent extends AbstractIdPositioned implements Agent { // Essentially damageable
	protected AbstractAgent(ObjectNode json, EventFactory eventFactory, String id, Quantity life) {
		super(json, id);
		this.life = life;
	}

	protected CardinalDirection currentDirection = CardinalDirection.E;
	protected final Quantity life;
	protected DamageIndicator damageIndicator = DamageIndicator.red();
	protected PixelPoint offset = PixelPoint.zero();

	/**
	 * Order matters: the main instruction is always the last entry, and the earlier entries are
	 * returned with it for rendering.
	 */
	protected List<InternalRenderInstruction> instructions = new ArrayList<>();

	public abstract DamageResult receiveDamage(CardinalDirection fromDirection, Board board, int hitStrength);

	protected abstract boolean shouldPersistDestroyed();

	@Override
	public boolean shouldPersistPositionInfo() {
		return shouldPersistDestroyed();
	}

	@Override
	public void everyTick(Board board) {
		damageIndicator.step(Collections.singletonList(getMainRenderInstruction()));
	}

	@Override
	public void setMainRenderInstruction(InternalRenderInstruction renderInstructions) {
		// Replaces rather than appends, so the list length is unchanged; on an empty list the
		// index is -1 and ArrayList throws.
		instructions.set(instructions.size() - 1, renderInstructions);
	}

	public InternalRenderInstruction getMainRenderInstruction() {
		return instructions.get(instructions.size() - 1);

	}

	public List<InternalRenderInstruction> getRenderInstructions() {
		return instructions;
	}

	public Quantity getLife() {
		return life;
	}

	public void setPixelOffset(PixelPoint offset) {
		this.offset = offset;
	}

	@Override
	public PixelPoint getRenderOffset() {
		return offset;
	}

	@Override
	public CardinalDirection getCurrentDirection() {
		return currentDirection;
	}

	public void setCurrentDirection(CardinalDirection currentDirection) {
		this.currentDirection = currentDirection;
	}

	@Override
	public abstract void setStandingAnimation();

	@Override
	public abstract void setIsPinned(boolean pinned);

	@Override
	public abstract boolean appearsToBePinned();

}
