/*
 * Leaves the current board for the main board, reversing LoadTempMapEvent. It saves persist info
 * for the board being left, switches to the main board and clears the boss. It then places the
 * player at its limbo position or a configured position and moves it by an optional offset.
 * Finally it plays an optional sound and restores the music stashed as temp music.
 */
package torrotia.darkmagic.core.event.map;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.sound.SoundAsset;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class ReturnToMainMapEvent implements InteractorEvent {

        private final CardinalDirection playerDirection;
        private final Point2 playerTranslate; // offset added to the restored position
        private final Point2 playerPosition;
        private final SoundAsset sound;

        public ReturnToMainMapEvent(ObjectNode json) {
                this.playerDirection = Optional.ofNullable(json.get("playerDirection"))
                                .map(dir -> CardinalDirection.valueOf(dir.asText()))
                                .orElse(null);
                this.playerTranslate = Optional.ofNullable(json.get("translate"))
                                .map(p -> new Point2((ObjectNode) p))
                                .orElse(Point2.zero());
                // When set, this replaces the limbo position that LoadTempMapEvent recorded.
                this.playerPosition = Optional.ofNullable(json.get("playerPosition"))
                                .map(p -> new Point2((ObjectNode) p))
                                .orElse(null);
                this.sound = Optional
                                .ofNullable(json.get("sound"))
                                .map(i -> StaticSoundAsset.valueOf(i.asText()).config)
                                .orElse(null);
        }

        public ReturnToMainMapEvent(
                        CardinalDirection playerDirection,
                        Point2 playerTranslate,
                        Point2 playerPosition,
                        SoundAsset sound) {
                this.playerDirection = playerDirection;
                this.playerTranslate = playerTranslate;
                this.playerPosition = playerPosition;
                this.sound = sound;
        }

        @Override
        public boolean trigger(Interactor interactor) {
                if (!isPlayerControlled(interactor)) {
                        return false;
                }
                ControllableAgent player = (ControllableAgent) interactor;

                // Saving must come before setMainBoard, while getBoard still returns the board
                // being left.
                GameContext.persistService.savePersistInfo(GameContext.logic.getBoard().getBoardData());

                // With no configured direction, the player keeps the facing it had on the temp
                // board.
                if (playerDirection != null) {
                        player.setCurrentDirection(playerDirection);
                }

                GameContext.logic.setMainBoard();

                GameContext.logic.clearBoss();

                // When playerPosition is null, the limbo position stored on entering the temp map
                // is used instead.
                Optional.ofNullable(playerPosition).ifPresent(player::setLimboPosition);

                // The placement result must be true, so a failed setAgent counts as a failed
                // requirement.
                Require.isTrue(GameContext.logic.getBoard().setAgent(player,
                                player.getLimboPosition()));

                // Cleared so a later return cannot reuse a stale limbo position.
                player.setLimboPosition(null);

                // The offset is applied as a move after placement. A zero translate, the JSON
                // default, moves the player to the position it already holds.
                GameContext.logic.getBoard().moveAgent(player, player.getPosition().add(playerTranslate));

                Optional.ofNullable(sound)
                                .ifPresent(GameContext.soundInstructionService::play);

                // clearTempMusic yields the music stashed on entry, which becomes current again;
                // if nothing was stashed, music stops.
                GameContext.soundInstructionService.clearTempMusic().ifPresentOrElse(
                                GameContext.soundInstructionService::setCurrentMusic,
                                GameContext.soundInstructionService::stopCurrentMusic);

                return true;
        }

}
