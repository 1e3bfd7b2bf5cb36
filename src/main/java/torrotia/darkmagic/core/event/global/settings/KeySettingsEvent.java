/*
 * Builds the key-binding menu and the sub-dialogs behind its answers. Triggering the event shows
 * one answer per rebindable input plus Reset, Save and Cancel. Choosing a key opens a SetKeyEvent
 * dialog that raises GameContext.keyBindingsMode and previews each raw key pressed. When that
 * dialog is confirmed or cancelled, it asks the event factory for a fresh "keySettings" event and
 * triggers it with the cursor on the key just edited, so the menu is redrawn with the live
 * bindings. Save, Reset and Cancel move bindings between the live input mappings and the stored
 * settings.
 */
package torrotia.darkmagic.core.event.global.settings;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.dialog.InternalDialog;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.TextRenderCalculator;
import torrotia.darkmagic.core.dialog.extend.Answer;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.bool.Tautology;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class KeySettingsEvent implements InteractorEvent {

    /**
     * Set by afterEventsLoaded and read lazily by the reopen callback, so it must be assigned
     * before any SetKeyEvent finishes.
     */
    private EventFactory eventFactory;

    /**
     * Index into the answer list that gets the initial cursor. It is 0 on a new instance and is
     * set to a key's index by SetKeyEvent before the menu is reopened.
     */
    private int selectedIndex;

    public KeySettingsEvent(ObjectNode json) {}

    @Override
    public void afterBoardInit(Board board, Point2 pos) {}

    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        this.eventFactory = eventFactory;
    }

    @Override
    public boolean trigger(Interactor interactor) {
        var dialog = StandardDialog.builder()
                .withDefaultFont(FontInstructionSet.byNumber(4))
                .withBlocking(false)
                .withIsReeling(false)
                .withSquareDimension(StandardDialog.Size.TINY.squareDimensions)
                .withText("KEY BINDINGS")
                .get();

        // Each call yields a new menu event from the factory rather than reusing this one, so the
        // labels are rebuilt from the current mappings.
        Supplier<KeySettingsEvent> callBack = () -> (KeySettingsEvent) eventFactory.create("keySettings");

        // Each index matches the key's position in this list, and therefore its answer position,
        // which is what lets selectedIndex put the cursor back on it.
        List<ModifiableKey> keys = List.of(
                new ModifiableKey(Input.InputCode.UP, 0, "Move up/north"),
                new ModifiableKey(Input.InputCode.RIGHT, 1, "Move right/east"),
                new ModifiableKey(Input.InputCode.DOWN, 2, "Move down/south"),
                new ModifiableKey(Input.InputCode.LEFT, 3, "Move left/west"),
                new ModifiableKey(Input.InputCode.A1, 4, "Attack 1"),
                new ModifiableKey(Input.InputCode.A2, 5, "Attack 2"),
                new ModifiableKey(Input.InputCode.A3, 6, "Attack 3"),
                new ModifiableKey(Input.InputCode.Y1, 7, "Interact")
        );

        var answers = keys.stream()
                .map(k -> {
                    // Key names the normal font cannot draw are shown as "unknown", so a label
                    // like "Attack 1: [unknown]" still renders.
                    final var name = Optional.of(GameContext.input.getInputName(k.inputCode))
                            .filter(n -> FontInstructionSet.normal().supports(n))
                            .orElse("unknown");

                    return new Answer(null,
                            k.description + ": [" + name + "]",
                            new SetKeyEvent(callBack, k),
                            new Tautology());
                })
                .collect(Collectors.toCollection(ArrayList::new));

        // The three fixed answers follow the eight key answers, so they occupy positions 8 to 10.
        answers.add(new Answer(null, "Reset to default", new ResetKeyBindings(), new Tautology()));
        answers.add(new Answer(null, "Save", new SaveKeyBindings(), new Tautology()));
        answers.add(new Answer(null, "Cancel", new CancelKeyBindings(), new Tautology()));

        // The last argument is the answer to preselect, for example answers.get(5) puts the cursor
        // on "Attack 2" after that key was edited.
        dialog = Answer.addAnswers(interactor,
                dialog,
                answers,
                answers.get(selectedIndex));

        GameContext.logic.getDialogController().startDialog(dialog);

        return true;
    }

    private static class ModifiableKey {

        final Input.InputCode inputCode;
        final int index;
        final String description;

        private ModifiableKey(Input.InputCode inputCode, int index, String description) {
            this.inputCode = inputCode;
            this.index = index;
            this.description = description;
        }
    }

    /**
     * Acts both as the answer's event and as the dialog it opens: trigger starts itself as the
     * dialog, everyTick refreshes the preview, and end decides whether to apply the key and leave.
     */
    private static class SetKeyEvent implements InteractorEvent, InternalDialog {

        private final Supplier<KeySettingsEvent> callBack;
        private final ModifiableKey key;

        /**
         * Raw code of the key shown in the preview, or -1 until a positive raw key is seen.
         */
        private int currentKey = -1;
        /**
         * True when the previewed key is already bound to a different input; it blocks accepting
         * in end.
         */
        private boolean isReserved = false;
        private List<PositionedRenderInstruction> instructions = Collections.emptyList();

        private final PixelPoint position;
        private final PixelPoint dimension;

        private SetKeyEvent(Supplier<KeySettingsEvent> callBack, ModifiableKey key) {
            this.position = StandardDialog.getStandardPosition(StandardDialog.Size.SMALL.squareDimensions);
            this.dimension = StandardDialog.pointAsPixelDimension(StandardDialog.Size.SMALL.squareDimensions);
            this.callBack = callBack;
            this.key = key;
        }

        private void updateKey(int rawKey) {
            GameContext.input.pollRaw();

            // OK and OPTIONS keys confirm or cancel the dialog, so they cannot be picked
            if (rawKey > 0
                    && rawKey != currentKey
                    && rawKey != GameContext.input.getRawKey(Input.InputCode.OK)
                    && rawKey != GameContext.input.getRawKey(Input.InputCode.OPTIONS)
            ) {
                currentKey = rawKey;
                // A key mapped to another input code, such as a LEFT key chosen while editing UP,
                // counts as reserved.
                isReserved = GameContext.input.getInputCode(currentKey)
                        .filter(i -> i != key.inputCode)
                        .isPresent();

                final boolean isCurrent = GameContext.input.getInputCode(currentKey)
                        .filter(i -> i == key.inputCode)
                        .isPresent();

                // A reserved key gets "(reserved)" and its hint drops the ENTER option; a key
                // already on this input gets "(current)".
                final String notice = isReserved ? "] (reserved)" : isCurrent ? "] (current)" : "]";
                final String end = isReserved ? "\n\n{f2}[ESC]: cancel" : "\n\n{f2}[ESC]: cancel [ENTER]: accept";

                final String keyName = GameContext.input.getRawKeyName(currentKey)
                        .filter(n -> FontInstructionSet.normal().supports(n))
                        .orElse("unknown");

                final String text = key.description + "{f2} (enter a key){f1}" +
                        "\n\nKey = [" + keyName + notice +
                        end;

                // The rendered lines are cached in instructions and only replaced when a new key
                // passes the check above.
                this.instructions = TextRenderCalculator.fromString(FontInstructionSet.normal(),
                        text,
                        this.getPosition(),
                        this.getDimension().getX());
            }
        }

        @Override
        public PixelPoint getPosition() {
            return position;
        }

        @Override
        public PixelPoint getDimension() {
            return dimension;
        }

        @Override
        public Stream<PositionedRenderInstruction> getRenderInstructions() {
            return instructions.stream();
        }

        @Override
        public boolean hasNext(Input.InputCode code) {
            return false;
        }

        @Override
        public void next(Input.InputCode code) {
        }

        @Override
        public boolean end(Input.InputCode code) {
            // OK applies the previewed key only when it is not reserved; on a reserved key OK
            // still closes the dialog without changing the mapping.
            if (code == Input.InputCode.OK && !isReserved) {
                GameContext.input.setMapping(key.inputCode, currentKey);
            }

            if (code == Input.InputCode.OPTIONS || code == Input.InputCode.OK) {

                // Both OK and OPTIONS reopen the menu through the callback with the cursor on this
                // key before key-binding mode is lowered. Any other code returns false and keeps
                // the dialog open.
                var event = callBack.get();

                event.selectedIndex = key.index;
                event.trigger(null);

                GameContext.keyBindingsMode = false;

                return true;
            }

            return false;
        }

        @Override
        public boolean isBlocking() {
            return false;
        }

        @Override
        public void everyTick() {
            final int rawKey = GameContext.input.pollRaw();

            updateKey(rawKey);
        }

        @Override
        public void endReel() {}

        @Override
        public boolean isReeling() {
            return false;
        }

        @Override
        public boolean trigger(Interactor interactor) {
            GameContext.keyBindingsMode = true;

            // The preview starts on the raw key currently bound to this input, so the dialog opens
            // showing the existing binding.
            final int rawKey = GameContext.input.getRawKey(key.inputCode);

            updateKey(rawKey);

            GameContext.logic.getDialogController().startDialog(this);

            return true;
        }
    }

    /**
     * Persists the live mappings into the settings. The live mappings themselves are left
     * unchanged.
     */
    private static class SaveKeyBindings implements InteractorEvent {

        @Override
        public boolean trigger(Interactor interactor) {
            var customMappings = new HashMap<>(GameContext.input.getMappings());
            // only bindings that differ from the defaults are stored
            GameContext.input.defaultMappings().forEach(customMappings::remove);

            var settings = GameContext.settingsService.getSettings()
                    .mutate()
                    .withKeyMappings(customMappings)
                    .get();

            GameContext.settingsService.setSettings(settings);

            return true;
        }
    }

    /**
     * Discards unsaved edits: mappings go back to the defaults, then the saved custom bindings are
     * laid on top. Resetting first matters, since an edit to a key absent from the saved map would
     * otherwise survive.
     */
    private static class CancelKeyBindings implements InteractorEvent {

        @Override
        public boolean trigger(Interactor interactor) {
            GameContext.input.resetMappings();

            GameContext.settingsService.getSettings()
                    .keyMappings
                    .forEach((a, b) -> GameContext.input.setMapping(a, b));

            return true;
        }
    }

    /**
     * Restores the default bindings both live and in storage, by saving an empty custom map.
     */
    private static class ResetKeyBindings implements InteractorEvent {

        @Override
        public boolean trigger(Interactor interactor) {
            GameContext.input.resetMappings();

            var settings = GameContext.settingsService.getSettings()
                    .mutate()
                    .withKeyMappings(Collections.emptyMap())
                    .get();

            GameContext.settingsService.setSettings(settings);

            return true;
        }
    }
}
