/*
 * Switches play to a temporary board loaded from a map URL. Triggering loads the map and applies
 * saved persist info to the new board. It then stores the player's last known position as its
 * limbo position and clears the player and the boss from the current board. The player is placed
 * at a configured position and direction or at the map's spawn, the board is installed as the temp
 * board, and the music is swapped. The constructors allow a null position and direction, which
 * means the map spawn is used.
 */
package torrotia.darkmagic.core.event.map;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.MapLoader;
import torrotia.darkmagic.core.maploader.Mappa;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class LoadTempMapEvent implements InteractorEvent {

        private static final DebugLog log = DebugLog.create(LoadTempMapEvent.class);

        private final Point2 playerPosition;
        private final CardinalDirection playerDirection;

        private final String mapUrl;

        public LoadTempMapEvent(Point2 playerPosition, CardinalDirection playerDirection, String mapUrl) {
                this.playerPosition = playerPosition;
                this.playerDirection = playerDirection;
                this.mapUrl = mapUrl;
        }

        /**
         * "playerPosition" and "playerDirection" are optional, but "mapUrl" is required; without
         * it asText is called on null and construction fails. Direction text must match a
         * CardinalDirection constant name, or valueOf throws.
         */
        public LoadTempMapEvent(ObjectNode json) {
                this.playerPosition = Optional.ofNullable(json.get("playerPosition"))
                                .map(j -> new Point2((ObjectNode) j))
                                .orElse(null);
                this.playerDirection = Optional.ofNullable(json.get("playerDirection"))
                                .map(dir -> CardinalDirection.valueOf(dir.asText()))
                                .orElse(null);
                this.mapUrl = json.get("mapUrl").asText();
        }

        public LoadTempMapEvent(String mapUrl) {
                this.mapUrl = mapUrl;
                this.playerPosition = null;
                this.playerDirection = null;
        }

        @Override
        public boolean trigger(Interactor interactor) {
                // Non-player interactors leave every board untouched and get false.
                if (!isPlayerControlled(interactor)) {
                        return false;
                }
                log.debug("triggered on " + interactor.getId());

                ControllableAgent player = (ControllableAgent) interactor;

                Mappa map = new MapLoader(mapUrl, Point2.zero()).get();
                Grid data = map.getGrid();

                Board board = new Board(data, mapUrl);

                // Persisted state for this URL is applied to the new board data before any agent
                // is placed on it.
                GameContext.persistService.applyPersistInfo(board.getBoardData(), mapUrl, true);

                // The limbo position is stored before the player is cleared from the current
                // board. ReturnToMainMapEvent later reads it to put the player back.
                player.setLimboPosition(player.getLastKnownPosition());

                GameContext.logic.getBoard().clearAgent(player);

                GameContext.logic.clearBoss();

                // The spawn is looked up even when both overrides are set.
                Tuple<Point2, CardinalDirection> mapSpawnInfo = SinglePlayerSpawnEvent.find(data);
                // Position and direction override independently. For example, a configured
                // position with no direction places the player at that position but faces it the
                // spawn's way.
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

                // This runs on GameContext.logic.getBoard() before setTempBoard, so it acts on the
                // board being left, not the new one.
                GameContext.logic.getBoard().clearAllReservedAgentsDestinations();

                GameContext.logic.setTempBoard(board);
                // Called only after the board is installed as the temp board and the player is
                // placed on it.
                board.afterBoardInit();

                // The music to come back to is stashed as temp music: the pending next music if
                // present, otherwise the current music. The map's own music then becomes current,
                // or music stops if the map has none. ReturnToMainMapEvent restores the stash
                // through clearTempMusic.
                GameContext.soundInstructionService.getNextMusic()
                                .or(GameContext.soundInstructionService::getCurrentMusic)
                                .ifPresent(GameContext.soundInstructionService::setTempMusic);
                map.getFactory().getMusic().ifPresentOrElse(
                                GameContext.soundInstructionService::setCurrentMusic,
                                GameContext.soundInstructionService::stopCurrentMusic);

                return true;
        }

}
