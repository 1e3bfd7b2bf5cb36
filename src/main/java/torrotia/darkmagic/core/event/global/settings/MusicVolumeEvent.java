/*
 * Applies a music volume taken from the event's JSON "value", storing it in the settings and
 * passing it to the sound system. The nested Options dialog opens with its cursor on the answer
 * whose mapped value equals the stored volume.
 */
package torrotia.darkmagic.core.event.global.settings;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.userdata.Settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.stream.StreamSupport;

public class MusicVolumeEvent implements InteractorEvent {

    private final int desiredVolume;

    public MusicVolumeEvent(ObjectNode json) {
        // intValue gives 0 for a value stored as text, unlike the asInt used by Options.
        desiredVolume = json.get("value").intValue();
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {}

    @Override
    public boolean trigger(Interactor interactor) {
        Settings settings = GameContext.settingsService.getSettings()
            .mutate()
            .withMusicVolume(desiredVolume)
            .get();

        GameContext.settingsService.setSettings(settings);

        // The stored value is treated as a percentage, so 75 becomes 0.75.
        GameContext.sound.setMusicVolume(desiredVolume / 100f);

        return true;
    }

    public static final class Options extends StandardDialogEvent {

        public Options(ObjectNode json) {
            super(json);

            var current = GameContext.settingsService.getSettings().musicVolume;

            // Each answerMapping element pairs a "value" with an answer "index"; the first element
            // matching the stored volume supplies the start index, and no match falls back to
            // answer 0.
            this.startingAnswerIndex = StreamSupport.stream(((Iterable<JsonNode>) json.get("answerMapping")::elements).spliterator(), false)
                .filter(j -> j.get("value").asInt() == current)
                .map(j -> j.get("index").asInt())
                .findAny()
                .orElse(0);
        }
    }
}
