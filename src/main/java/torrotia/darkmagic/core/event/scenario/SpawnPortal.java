/*
 * When triggered by any interactor, plays a sound, places a Portal on this event's own cell and
 * sets a SpatialEvent wrapping a ReturnToMainMapEvent (direction S, spawnPosition as target) on
 * that cell. afterBoardInit must run before trigger so pos is set.
 */
package torrotia.darkmagic.core.event.scenario;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.SpatialEvent;
import torrotia.darkmagic.core.event.map.ReturnToMainMapEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.sokoban.Portal;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class SpawnPortal implements InteractorEvent {
	private Point2 pos;
	private final Point2 spawnPos;

	public SpawnPortal(ObjectNode json) {
		// spawnPosition is required; a missing key passes null to the Point2 constructor.
		this.spawnPos = new Point2((ObjectNode) json.get("spawnPosition"));
	}

	@Override
	public void afterBoardInit(Board board, Point2 pos) {
		this.pos = pos;
	}

	@Override
	public boolean trigger(Interactor interactor) {
		GameContext.soundInstructionService.play(StaticSoundAsset.magic2.config);
		GameContext.logic.getBoard().setSimpleInteractor(new Portal(), pos);

		SpatialEvent event = new SpatialEvent(new ReturnToMainMapEvent(CardinalDirection.S, Point2.zero(), spawnPos,
				StaticSoundAsset.magic2.config));
		// The new event goes on the same cell as this one, so the Portal and its return event
		// share pos.
		GameContext.logic.getBoard().setEvent(event, pos);

		return true;
	}
}
