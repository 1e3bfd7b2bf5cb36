/*
 * Moves a player-controlled agent onto a freshly loaded map. It first saves the persistent state
 * of the board being left, then builds the new board and reapplies any saved state for its map
 * URL. It then places and orients the player, replaces the main board in GameContext, runs the
 * board's after-init events and switches the music.
 */
package torrotia.darkmagic.core.event.global;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.map.SinglePlayerSpawnEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.MapItemFactory;
import torrotia.darkmagic.core.maploader.MapLoader;
import torrotia.darkmagic.core.maploader.Mappa;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class LoadMapEvent implements InteractorEvent {
	/**
	 * A null position or direction means the map's own spawn point and facing are used instead.
	 */
	private final Point2 playerPosition;
	private final CardinalDirection playerDirection;
	private final String mapUrl;
	public LoadMapEvent(String mapUrl) {
		this(null, null, mapUrl);
	}
	public LoadMapEvent(Point2 playerPosition, CardinalDirection playerDirection, String mapUrl) {
		this.playerPosition = playerPosition;
		this.playerDirection = playerDirection;
		this.mapUrl = mapUrl;
	}
	public LoadMapEvent(ObjectNode json) {
		playerPosition = Optional.ofNullable(json.get("playerPosition")).map(j -> new Point2((ObjectNode) j)).orElse(null);
		playerDirection = Optional.ofNullable(json.get("playerDirection")).map(dir -> CardinalDirection.valueOf(dir.asText())).orElse(null);
		mapUrl = json.get("mapUrl").asText();
	}
	@Override
	public boolean trigger(Interactor interactor) {
		// Any other interactor leaves the event untriggered and makes trigger return false.
		if (!isPlayerControlled(interactor)) {
			return false; // Not a player controlled interactor that initiated the trigger
		}
		ControllableAgent player = (ControllableAgent) interactor;
		if (player.getPosition() != null) { // walking off the main board: keep what was destroyed or moved there
			GameContext.persistService.savePersistInfo(GameContext.logic.getMainBoard().getBoardData());
		}
		MapLoader loader = new MapLoader(mapUrl, Point2.zero());
		MapItemFactory factory = loader.loadFactory();
		// The map may name a text store; when it does, it is loaded in the language from the
		// current settings.
		factory.getTextualPath().ifPresent(path -> GameContext.textReferenceService.setStore(path, GameContext.settingsService.getSettings().language));
		Mappa map = loader.get();
		Grid data = map.getGrid();
		Board board = new Board(data, mapUrl);
		// This restores earlier changes saved under this mapUrl, so destroyed or moved things stay
		// that way on revisit.
		GameContext.persistService.applyPersistInfo(board.getBoardData(), mapUrl, true);

		// The spawn is looked up even when both overrides are given; it is used only for whichever
		// of them is null.
		Tuple<Point2, CardinalDirection> mapSpawnInfo = SinglePlayerSpawnEvent.find(data);

		// Set player agent position and direction (default to map player spawn if not specified)
		if (playerPosition != null) {
			board.setAgent(player, playerPosition);
		}
		else {
			board.setAgent(player, mapSpawnInfo.a);
		}
		if (playerDirection != null) {
			player.setCurrentDirection(playerDirection);
		}
		else {
			player.setCurrentDirection(mapSpawnInfo.b);
		}
		
		// This resets any walking or pinned state carried over from the previous board.
		player.setStandingAnimation();
		player.setIsPinned(false);

		// Do global events
		GameContext.logic.getDialogController().clearDialogs();
		GameContext.logic.setSectorManager(null);
		GameContext.logic.setMainBoard(board);
		GameContext.logic.setQuickMenuEnabled(true);
		GameContext.logic.clearBoss();
		board.afterBoardInit();

		// The map's music plays if it names any; otherwise the current track is stopped.
		map.getFactory().getMusic().ifPresentOrElse(GameContext.soundInstructionService::setCurrentMusic, GameContext.soundInstructionService::stopCurrentMusic);

		return true;
	}
}
