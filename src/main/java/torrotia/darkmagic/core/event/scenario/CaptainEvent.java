/*
 * Scenario events that move an agent off the board and back. CaptainEvent records its position at
 * board init; when triggered, it removes the agent there from the current board and triggers the
 * event at a fixed main-board point with a null interactor. SpawnOutsideEvent removes and keeps
 * the agent at its position at board init unless its condition holds. It puts that agent back on
 * the main board only when triggered with a null interactor.
 */
package torrotia.darkmagic.core.event.scenario;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.bool.BoolExpression;
import torrotia.darkmagic.core.event.persist.AbstractPersistableEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class CaptainEvent extends AbstractPersistableEvent {

	private static final DebugLog log = DebugLog.create(CaptainEvent.class);
	private Point2 position;

	public CaptainEvent(ObjectNode json) {
		super(json);
	}

	@Override
	public void afterBoardInit(Board board, Point2 pos) {
		position = pos;
	}

	@Override
	public void triggerInner(Interactor interactor) {
		// The position is set only in afterBoardInit, so a trigger before board init fails here.
		Require.notNull(this.position);
		GameContext.logic.getBoard().clear(position, Basket::clearAgent);

		GameContext.logic.getMainBoard().get(Point2.of(17, 51), Basket::getEvent)
				.ifPresent(e -> e.trigger(null));
	}

	public static class SpawnOutsideEvent extends AbstractPersistableEvent {

		private final BoolExpression spawnCondition;
		private Agent spawnBack;
		private Point2 pos;

		public SpawnOutsideEvent(ObjectNode json) {
			super(json);

			this.spawnCondition = BoolExpression.fromJsonOrTaut(json);
		}

		@Override
		public void afterBoardInit(Board board, Point2 pos) {
			// When the condition holds, the agent stays and spawnBack stays null, so any later
			// trigger does nothing.
			if (spawnCondition.get()) {
				return;
			}
			this.pos = pos;
			this.spawnBack = board.clear(pos, Basket::clearAgent);
		}

		@Override
		public void triggerInner(Interactor interactor) {
			// Triggers with a real interactor are ignored; only a null-interactor trigger restores
			// the agent.
			if (interactor != null || spawnBack == null) {
				return;
			}

			GameContext.logic.getMainBoard().setAgent(spawnBack, pos);
			spawnBack.afterBoardInit(GameContext.logic.getMainBoard());
		}
	}

}
