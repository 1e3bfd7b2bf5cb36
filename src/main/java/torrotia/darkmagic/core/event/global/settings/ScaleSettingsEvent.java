/*
 * Applies a display scale taken from the event's JSON "value" by storing it in the settings and
 * then refreshing the renderer. The nested Options dialog preselects the answer whose mapped value
 * equals the stored scale.
 */
package torrotia.darkmagic.core.event.global.settings;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.stream.StreamSupport;

public class ScaleSettingsEvent implements InteractorEvent {

    private final int desiredScale;

    public ScaleSettingsEvent(ObjectNode json) {
        desiredScale = json.get("value").asInt();
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {}

    @Override
    public boolean trigger(Interactor interactor) {
        var settings = GameContext.settingsService.getSettings()
            .mutate()
            .withScale(desiredScale)
            .get();

        GameContext.settingsService.setSettings(settings);

        // The refresh runs only after the new settings are stored, so a refresh that reads the
        // settings sees the new scale.
        GameContext.renderer.update();

        return true;
    }

    public static final class Options extends StandardDialogEvent {

        public Options(ObjectNode json) {
            super(json);

            var current = GameContext.settingsService.getSettings().scale;

            // For an answerMapping of {value 2, index 1} and {value 3, index 2}, a stored scale of
            // 3 gives a start index of 2; a scale with no entry starts at 0.
            this.startingAnswerIndex = StreamSupport.stream(((Iterable<JsonNode>) json.get("answerMapping")::elements).spliterator(), false)
                    .filter(j -> j.get("value").asInt() == current)
                    .map(j -> j.get("index").asInt())
                    .findAny()
                    .orElse(0);
        }
    }
}
