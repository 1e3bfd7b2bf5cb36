/*
 * Opens the journal as a small blocking dialog. Its answers are a milestones entry, one entry per
 * bauta reference in the agent's progress, and a close answer. Each entry starts a
 * StandardDialogEvent whose end event is a fresh JournalOpenEvent, so finishing an entry returns
 * to the journal menu. A shared AtomicInteger numbers the entries from 1 in the order they are
 * built.
 */
package torrotia.darkmagic.core.event.journal;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.StandardDialog.Size;
import torrotia.darkmagic.core.dialog.extend.Answer;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.NullEvent;
import torrotia.darkmagic.core.event.bool.Tautology;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class JournalOpenEvent implements InteractorEvent {

	@Override
	public boolean trigger(Interactor interactor) {
		Agent agent = (Agent) interactor;

		// Shared by both helpers, so milestones get 1 and the bauta entries continue at 2, 3 and
		// so on. An AtomicInteger can be incremented from inside the stream lambda, where a plain
		// local int could not.
		AtomicInteger counter = new AtomicInteger(0);

		List<Answer> answers = new ArrayList<>();
		answers.add(milestones(agent, counter));
		agent.getProgress().bautas.stream()
				.map(ref -> answerFromBautaRef(ref, agent, counter))
				.forEach(answers::add);

		String journalText = "JOURNAL";
		StandardDialog dialog = StandardDialog.builder()
				.withDefaultFont(FontInstructionSet.byNumber(4))
				.withText(journalText)
				.withSquareDimension(Size.TINY.squareDimensions)
				.withBlocking(true)
				.get();

		// The close answer is unnumbered and always added last, after every entry.
		answers.add(new Answer(null, "Close journal.", new NullEvent(), new Tautology()));

		// answers.get(0) is always the milestones entry.
		dialog = Answer.addAnswers(interactor, dialog, answers, answers.get(0));

		GameContext.logic.getDialogController().startDialog(dialog);

		return true;
	}

	private Answer milestones(Agent agent, AtomicInteger counter) {
		// Each milestone reference is resolved to its text and joined one per line. With no
		// milestones the result is an empty string.
		String text = agent.getProgress().milestones.stream()
				.map(GameContext.textReferenceService::getSingle)
				.collect(Collectors.joining("\n"));
		if (text.isEmpty()) {
			text = "None.";
		}
		// The heading is prefixed after the empty check, so "None." still appears under
		// MILESTONES.
		text = "{f4}MILESTONES{f1}\n\n" + text;

		StandardDialogEvent event = new StandardDialogEvent(
				Collections.singletonList(text), null, Size.XLARGE).withEndEvent(new JournalOpenEvent());

		// incrementAndGet returns the new value, so the first entry is labelled "1. Milestones".
		return new Answer(null, counter.incrementAndGet() + ". Milestones", event, new Tautology());
	}

	/**
	 * The title from JournalBautaEvent serves both as the numbered answer label and as the title
	 * of the MID-size entry dialog.
	 */
	private Answer answerFromBautaRef(String ref, Agent agent, AtomicInteger counter) {
		String entry = JournalBautaEvent.getTitle(ref);
		String section = counter.incrementAndGet() + ". " + entry;

		String text = JournalBautaEvent.getText(ref, agent);

		StandardDialogEvent event = new StandardDialogEvent(
				Collections.singletonList(text), entry, Size.MID).withEndEvent(new JournalOpenEvent());

		return new Answer(null, section, event, new Tautology());
	}

}
