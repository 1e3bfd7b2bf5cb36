/*
 * Models a keyhole that agents cannot enter or push and that ignores damage; its Quantity level
 * tracks progress and doubles as its life. The constructor reads the optional event, the sprite
 * asset, the accepted key ids and the turnable flag from the map JSON. afterBoardInit then picks
 * the sprite matching the current level and prepares the event. interact consumes one matching key
 * while the level is 0, then advances or toggles the level, fires the event and reports to any
 * monitor set through register.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.monitor.Monitor;
import torrotia.darkmagic.core.event.monitor.Monitorable;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Keyhole which requires one of its key items; the key is consumed on the first successful
 * interaction.
 *
 * <p>state 0 = empty, state 1 = key entered, state 2 = turned
 *
 * <p>if isTurnable, further interactions switch between turned and entered
 */
public class Keyhole extends AbstractIdPositioned implements SimpleInteractor, Monitorable {

	/**
	 * Returned from getLife, so anything reading the life value sees the keyhole's progress rather
	 * than health.
	 */
	private final Quantity state = new Quantity(2L, 0L);
	private final Set<String> keys;
	private final InternalRenderInstruction empty;
	private final InternalRenderInstruction entered;
	private final InternalRenderInstruction turned;
	/**
	 * Stays null until afterBoardInit sets it for a level from 0 to 2; after that, interact
	 * replaces it with a one-element list.
	 */
	private List<InternalRenderInstruction> instructions;
	private final InteractorEvent event;
	private final boolean isTurnable;
	private int monitorId;
	private Monitor monitor;

	public Keyhole(final ObjectNode json, final EventFactory eventFactory, final String id) {
		super(json, id);
		// A missing eventReference leaves event null, which triggerEvent and afterBoardInit both
		// check for.
		event = Optional.ofNullable(json.get("eventReference"))
			.map(JsonNode::asText)
			.map(eventFactory::create)
			.orElse(null);
		SpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText()).config;
		// keyId may be a single string or an array; duplicates collapse in the set, and an empty
		// result fails the Require check.
		keys = StandardDialogEvent.stringsFromTextOrArray(json.get("keyId"))
			.collect(Collectors.toSet());
		Require.isTrue(!keys.isEmpty());
		// The three sprites share asset, z-level and offset and differ only in their last
		// argument.
		empty = new SimpleInstruction(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(0, -2), 53);
		entered = new SimpleInstruction(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(0, -2), 55);
		turned = new SimpleInstruction(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(0, -2), 54);
		isTurnable = json.get("isTurnable").asBoolean();
	}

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
		return state;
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
		return PixelPoint.of(0, +24);
	}

	@Override
	public DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
		return Interactor.DamageResult.SURVIVE;
	}

	@Override
	public boolean shouldPersistPositionInfo() {
		return true;
	}

	@Override
	public boolean interact(Board board, Agent agent) {

		// Only an empty keyhole demands a key; once a key is in, later interactions need none.
		if (state.getLevel() == 0) {
			boolean found = false;

			final Iterator<String> iterator = keys.iterator();
			while (!found && iterator.hasNext()) {
				final String id = iterator.next();
				// The || short-circuits, so for each id the persist service is tried first and the
				// agent's items only when it returns false. The loop stops at the first id removed
				// from either place, so only one key id is consumed.
				found =
					GameContext.persistService.removeOther(id)
						|| agent.getProgress().items.remove(id);
			}

			if (!found) {
				return false;
			}

		}

		// From level 0 or 1 the keyhole goes straight to turned (level 2). From level 2, a
		// turnable keyhole returns to entered (level 1), and a non-turnable one keeps its level
		// without firing the event.
		switch ((int) state.getLevel()) {
			case 0:
			case 1:
				instructions = Collections.singletonList(turned);
				state.setLevel(2);
				triggerEvent(agent);
				break;
			case 2:
				if (!isTurnable) {
					break;
				}
				instructions = Collections.singletonList(entered);
				state.setLevel(1);
				triggerEvent(agent);
				break;
			default:
				break;
		}

		// Reports true whenever this point is reached, including the non-turnable case where the
		// level did not change.
		if (monitor != null) {
			monitor.reportState(monitorId, true);
		}

		// Only a missing key makes interact return false.
		return true;
	}

	private void triggerEvent(final Agent agent) {
		if (event != null) {
			event.trigger(agent);
		}
	}

	@Override
	public void afterBoardInit(Board board) {
		// Rebuilds the sprite from the level, so a restored level shows correctly; a level outside
		// 0 to 2 leaves instructions unchanged.
		switch ((int) state.getLevel()) {
			case 0:
				instructions = Collections.singletonList(empty);
				break;
			case 1:
				instructions = Collections.singletonList(entered);
				break;
			case 2:
				instructions = Collections.singletonList(turned);
				break;
			default:
				break;
		}

		if (event != null) {
			event.afterBoardInit(board, getPosition());
		}
	}

	@Override
	public boolean isFlying() {
		return false;
	}

	@Override
	public void initState(Board board, Point2 position) {
	}

	@Override
	public void register(int id, Monitor monitor) {
		// Until this is called, monitor stays null and interact skips reporting.
		this.monitor = monitor;
		this.monitorId = id;
	}

	@Override
	public boolean getState() {
		// True for both entered and turned.
		return state.getLevel() > 0;
	}
}
