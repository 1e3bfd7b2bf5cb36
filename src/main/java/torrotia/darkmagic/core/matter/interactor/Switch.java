/*
 * Fixture that fires a configured event each time an agent interacts with it and toggles between
 * two sprite frames. The constructor resolves the event and the sprite asset from JSON.
 * afterBoardInit passes the board and this switch's position on to the event.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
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

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class Switch extends AbstractIdPositioned implements SimpleInteractor {

	/**
	 * Starts off, and only interact changes it.
	 */
	private boolean isOn = false;
	private final InternalRenderInstruction off;
	private final InternalRenderInstruction on;
	/**
	 * Holds the one frame to draw. It is replaced, not changed, on each toggle, so a list returned
	 * earlier keeps its old frame.
	 */
	private List<InternalRenderInstruction> instructions;
	private final InteractorEvent event;

	public Switch(final ObjectNode json, final EventFactory eventFactory, final String id) {
		super(json, id);
		// Both eventReference and asset are required: ObjectNode.get returns null for a missing
		// key, so asText would throw NullPointerException, and an unknown asset name makes valueOf
		// throw.
		final String eventId = json.get("eventReference").asText();
		event = eventFactory.create(eventId);
		final StaticSpriteAsset asset =
			StaticSpriteAsset.valueOf(json
				.get("asset")
				.asText());
		// The off and on frames share the asset, z level and offset, and differ only in frame
		// index, 10 versus 11.
		off =
			new SimpleInstruction(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint
				.of(0, 0), 10);
		on =
			new SimpleInstruction(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint
				.of(0, 0), 11);
		instructions = Collections.singletonList(off);
	}

	/**
	 * Agents cannot step onto a switch; they can only interact with it.
	 */
	@Override
	public boolean isOccupyAbleByAgent() {
		return false;
	}

	@Override
	public boolean isPushable(Board board, CardinalDirection direction) {
		return false;
	}

	@Override
	public void push(Board board, CardinalDirection direction) {

	}

	@Override
	public Quantity getLife() {
		return Quantity.none;
	}

	@Override
	public void everyTick(Board board) {
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return instructions;
	}

	@Override
	public PixelPoint getRenderOffset() {
		// Drawn shifted by +24 on the y axis from the cell's origin.
		return PixelPoint.of(0, +24);
	}

	@Override
	public DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
		return DamageResult.SURVIVE;
	}

	@Override
	public boolean shouldPersistPositionInfo() {
		return false;
	}

	@Override
	public boolean interact(Board board, Agent agent) {
		// The event fires on every call, before the state flips. For example, starting off, the
		// first interaction triggers it, sets isOn to true and shows frame 11; the second triggers
		// it again and goes back to frame 10. The interaction is always reported as handled.
		event.trigger(agent);
		isOn = !isOn;
		instructions = Collections.singletonList(isOn ? on : off);
		return true;
	}

	@Override
	public void afterBoardInit(Board board) {
		event.afterBoardInit(board, getPosition());
	}

	@Override
	public boolean isFlying() {
		return false;
	}
}
