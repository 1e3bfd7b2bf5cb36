/*
 * Applies a screen mode named by the event's JSON "value" by storing it in the settings and then
 * refreshing the renderer. The nested Options dialog preselects the answer whose mapped mode
 * equals the stored one.
 */
package torrotia.darkmagic.core.event.global.settings;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.userdata.SettingsService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.stream.StreamSupport;

public class ScreenModeSettingsEvent implements InteractorEvent {

    private final SettingsService.ScreenMode desiredMode;

    public ScreenModeSettingsEvent(ObjectNode json) {
        // valueOf needs the exact constant name and throws IllegalArgumentException for any other
        // text, so a bad value fails when the event is built.
        desiredMode = SettingsService.ScreenMode.valueOf(json.get("value").asText());
    }

    @Override
    public boolean trigger(Interactor interactor) {
        final var settings = GameContext.settingsService.getSettings()
            .mutate()
            .withScreenMode(desiredMode)
            .get();

        GameContext.settingsService.setSettings(settings);

        GameContext.renderer.update();

        return true;
    }

    public static final class Options extends StandardDialogEvent {

        public Options(ObjectNode json) {
            super(json);

            var current = GameContext.settingsService.getSettings().screenMode;

            // Every answerMapping entry reached by the search is parsed with valueOf, so an
            // invalid mode name there also throws; with no matching entry the start index is 0.
            this.startingAnswerIndex = StreamSupport.stream(((Iterable<JsonNode>) json.get("answerMapping")::elements).spliterator(), false)
                    .filter(j -> SettingsService.ScreenMode.valueOf(j.get("value").asText()).equals(current))
                    .map(j -> j.get("index").asInt())
                    .findAny()
                    .orElse(0);
        }
    }
}
