/*
 * Builds the two global option dialogs, game over and the in-game quick menu. Each offers a fixed
 * list of answers, keeps only those whose condition activates, and makes the first remaining
 * answer the default choice.
 */
package torrotia.darkmagic.core;

import torrotia.darkmagic.core.dialog.InternalDialog;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.extend.Answer;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.NullEvent;
import torrotia.darkmagic.core.event.bool.HasSave;
import torrotia.darkmagic.core.event.bool.Tautology;
import torrotia.darkmagic.core.event.global.LoadSaveEvent;
import torrotia.darkmagic.core.event.global.ToMainMenuEvent;
import torrotia.darkmagic.core.event.item.ItemsOpenEvent;
import torrotia.darkmagic.core.event.journal.JournalOpenEvent;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class GlobalMenus {

    public static InternalDialog gameOverMenu(ControllableAgent player) {
        // Non-blocking, unlike the quick menu below.
        StandardDialog dialog = StandardDialog.builder()
                .withDefaultFont(FontInstructionSet.ooc())
                .withBlocking(false)
                .withSquareDimension(Point2.of(6, 1))
                .withDefaultFont(FontInstructionSet.large())
                .withText("       GAME OVER")
                .get();

        // Revert appears only when a save exists, so the default is revert if possible and quit
        // otherwise. get(0) throws if the filter leaves the list empty.
        List<Answer> answers = Stream.of(revertAnswer, quitAnswer)
                .filter(Answer::shouldActivate)
                .collect(Collectors.toList());

        return Answer.addAnswers(player, dialog, answers, answers.get(0));
    }

    public static InternalDialog quickMenu(ControllableAgent player) {
        StandardDialog dialog = StandardDialog.builder()
                .withDefaultFont(FontInstructionSet.ooc())
                .withBlocking(true)
                .withSquareDimension(Point2.of(6, 1))
                .withDefaultFont(FontInstructionSet.large())
                .withText("          OPTIONS")
                .get();

        // Continue comes first, so it becomes the default answer whenever it passes the filter.
        List<Answer> answers = Stream.of(
                new Answer(null, "Continue", new NullEvent(), new Tautology()),
                revertAnswer,
                new Answer(null, "Help", new StandardDialogEvent(GameContext.textReferenceService
                        .get("$global-game-instructions"), null, StandardDialog.Size.XLARGE), new Tautology()),
                new Answer(null, "Journal", new JournalOpenEvent(), new Tautology()),
                new Answer(null, "Items", new ItemsOpenEvent(), new Tautology()),
                quitAnswer)
                .filter(Answer::shouldActivate)
                .collect(Collectors.toList());

        return Answer.addAnswers(player, dialog, answers, answers.get(0));
    }

    /**
     * Every dialog that either method builds shares these same two Answer instances. As static
     * fields they are set when the class initializes, before either method runs.
     */
    private static final Answer revertAnswer
            = new Answer(null, "Revert to last checkpoint", new LoadSaveEvent(), new HasSave());

    private static final Answer quitAnswer
            = new Answer(null, "Quit game", new ToMainMenuEvent(), new Tautology());
}
