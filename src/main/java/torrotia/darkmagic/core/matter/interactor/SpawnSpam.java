/*
 * Invisible, indestructible spawner that places a new skeleton swordsman on its own cell whenever
 * no agent stands there. Only every16Tick acts; the other callbacks do nothing or return fixed
 * answers. The spawn's facing comes from an optional JSON field read once in the constructor.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.enemy.SkelSwordsman;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class SpawnSpam extends AbstractIdPositioned implements SimpleInteractor {

	/**
	 * Paces spawning: every16Tick hands the creation step to next, which decides on which calls it
	 * runs.
	 */
	private final Ticker ticker = new Ticker(0);
	private final CardinalDirection spawnDirection;

	public SpawnSpam(final ObjectNode json, final EventFactory eventFactory, final String id) {
		super(json, id);
		// A missing key falls back to S, while a present value must match a CardinalDirection
		// constant name exactly or valueOf throws IllegalArgumentException.
		spawnDirection = Optional.ofNullable(json.get("spawnDirection"))
			.map(JsonNode::asText)
			.map(CardinalDirection::valueOf)
			.orElse(CardinalDirection.S);
	}

	@Override
	public void everyTick(Board board) {
	}

	@Override
	public List<InternalRenderInstruction> getRenderInstructions() {
		return Collections.emptyList();
	}

	@Override
	public PixelPoint getRenderOffset() {
		return PixelPoint.of(0, 0);
	}

	@Override
	public DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
		return Interactor.DamageResult.SURVIVE;
	}

	/**
	 * True so that an agent, including a fresh spawn, can stand on this cell.
	 */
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
	public Quantity getLife() {
		return Quantity.none;
	}

	@Override
	public boolean shouldPersistPositionInfo() {
		return false;
	}

	@Override
	public void every16Tick(Board board) {
		// The spawn is placed on this very cell, so nothing is created while any agent is here,
		// and a spawn that never moves away blocks all later ones.
		if(board.get(getPosition(), Basket::getAgent).isPresent()) {
			return;
		}
		ticker.next(() -> {
			// Built from an empty JSON object and an empty event factory with a random UUID as its
			// id, then turned to spawnDirection and given life level 2.
			final SkelSwordsman spawn = new SkelSwordsman(GameContext.objectMapper.createObjectNode(), EventFactory.empty(), UUID.randomUUID().toString());
			spawn.setCurrentDirection(spawnDirection);
			spawn.getLife().setLevel(2);
			board.setAgent(spawn, getPosition());
		});
	}

	@Override
	public boolean interact(Board board, Agent agent) {
		return false;
	}

	@Override
	public boolean isFlying() {
		return false;
	}
}
