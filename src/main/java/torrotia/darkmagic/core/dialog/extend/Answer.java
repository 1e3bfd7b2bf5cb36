/*
 * Answer holds one reply option for a dialog: an optional input code with its display name, the
 * reply text, the event to trigger, and a condition. The static factories build answers from JSON
 * and attach each event to the EventFactory. addAnswers copies the dialog's last page, makes it
 * one line taller per answer, and draws each answer's key hint and text there. It also installs an
 * end action that triggers an answer's event on a bound key or a confirm input. On a movement
 * input, it rebuilds the dialog with another selection and restarts it through the dialog
 * controller.
 */
package torrotia.darkmagic.core.dialog.extend;

import static torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction.isMovement;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.StandardDialog.Page;
import torrotia.darkmagic.core.dialog.TextRenderCalculator;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.CyclicGuardEvent;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.NullEvent;
import torrotia.darkmagic.core.event.bool.BoolExpression;
import torrotia.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class Answer {
	
	public static List<Answer> listFromJson(final EventFactory eventFactory, final ArrayNode json){
		List<Answer> instructions = new ArrayList<>();
		json.forEach(jsonInstruction -> instructions.add(Answer.fromJson(eventFactory, (ObjectNode)jsonInstruction)));
		return instructions;
	}
	
	public static Answer fromJson(final EventFactory eventFactory, final ObjectNode json) {
		// A missing "code" field yields null, so the answer has no key binding and can only be
		// chosen by selection. An unknown name makes InputCode.valueOf throw
		// IllegalArgumentException.
		final InputCode code = Optional.ofNullable(json.get("code")).map(c -> InputCode.valueOf(c.asText())).orElse(null);
		// Only the first extracted text entry is used as the answer text.
		final String text = StandardDialogEvent.extractText(json).get(0);
		// An inline "event" object takes precedence over "eventReference". With neither field
		// present, the answer gets a NullEvent.
		final InteractorEvent event = Optional.ofNullable(json.get("event")).map(e -> (ObjectNode)e).map(InteractorEvent::fromJson)
				.or(() -> Optional.ofNullable(json.get("eventReference")).map(ref -> new CyclicGuardEvent(ref.asText())))
				.orElseGet(NullEvent::new);
		event.afterEventsLoaded(eventFactory);
		final BoolExpression condition = BoolExpression.fromJsonOrTaut(json);
		return new Answer(code, text, event, condition);
	}
	
	private final InputCode code;
	private final String key;
	private final String text;
	private final InteractorEvent event;
	private final BoolExpression condition;

	public Answer(final InputCode code, final String text, final InteractorEvent event, final BoolExpression condition) {
		this.code = code;
		// The display name of the bound input is looked up once at construction and stays null
		// when there is no code.
		key = Optional.ofNullable(code).map(c -> GameContext.input.getInputName(c)).orElse(null);
		this.text = Objects.requireNonNull(text);
		this.event = Objects.requireNonNull(event);
		this.condition = Objects.requireNonNull(condition);
	}

	public InteractorEvent getEvent() {
		return event;
	}

	public boolean shouldActivate() {
		return condition.get();
	}
	
	/**
	 * Extends the given {@link StandardDialog} to support the given {@link Answer} options.
	 */
	public static StandardDialog addAnswers(final Interactor interactor, final StandardDialog dialog, final List<Answer> answers, final Answer selected) {
		// With no answers, the original dialog is returned as is, with no end action added.
		if (answers.isEmpty()) return dialog;
		
		final FontInstructionSet textSet = FontInstructionSet.normal();
		final FontInstructionSet keySet = FontInstructionSet.ooc();
		
		// create a new page
		int pixOffsetYForAnswers = answers.size() * textSet.getLineBreakHeight();
		// Example: with three answers and a line break height of 10, the page grows 30 pixels
		// taller and its position moves 30 pixels up.
		PixelPoint dim = dialog.getDimension().add(PixelPoint.of(0, pixOffsetYForAnswers));
		PixelPoint pos = dialog.getPosition().subtract(PixelPoint.of(0, pixOffsetYForAnswers));
		ArrayList<Page> pages = new ArrayList<>(dialog.getPages());
		// Only the last page receives the answers. Its instruction list is copied, so oldLast
		// keeps only the original instructions, which the movement branch reuses to redraw.
		final Page oldLast = pages.get(pages.size()-1);
		final Page newLast = new Page(pos, dim, new ArrayList<>(oldLast.getInstructions()));
		pages.remove(oldLast);
		pages.add(newLast);
		
		// create rendernecessities
		final Map<InputCode, Answer> answerMap = new HashMap<>();
		int offset = 0;
		for (final Answer answer : answers) {
			if (answer.code != null) {
				// Answers without a code are left out of the map and can only be chosen by
				// selection. With duplicate codes, the later answer wins.
				answerMap.put(answer.code, answer);
			}
			
			// Rows start below the old dialog height. For example, the third answer, with a line
			// height of 10 on a dialog 60 high, is drawn at y=80.
			final int offsetY = dialog.getDimension().getY() + offset++ * textSet.getLineBreakHeight();
			final PixelPoint offsetKey = PixelPoint.of(4, offsetY);
			PixelPoint offsetText = PixelPoint.of(40, offsetY);
			// Without a key hint, the text moves left to x=4, where the hint would have been.
			if (answer.code == null) {
				offsetText = offsetKey;
			} else {
				final String keyString = "(" + answer.key + ")";
				final List<PositionedRenderInstruction> keyText = TextRenderCalculator.fromString(keySet, keyString, offsetKey, dim.getX());
				newLast.getInstructions().addAll(keyText);
			}
			// The selected answer is drawn with the key font instead of the normal one.
			final List<PositionedRenderInstruction> answerText = TextRenderCalculator.fromString(selected == answer ? keySet : textSet,
					answer.text, offsetText, dim.getX());
			newLast.getInstructions().addAll(answerText);
		}
		
		final StandardDialog answerDialog = new StandardDialog(dialog.isBlocking(), dialog.isReelingDialog(), pages);
		// Inputs are checked in order: a bound code first, then the selected answer's own code or
		// OK, Y1 or A1, then movement. Anything else returns false.
		answerDialog.setEndAction(code -> {
			Answer a = answerMap.get(code);
			if (a != null) {
				GameContext.soundInstructionService.play(StaticSoundAsset.menu5.config);
				a.event.trigger(interactor);
				return true;
			} else if (selected != null && (selected.code == code || code == InputCode.OK || code == InputCode.Y1 || code == InputCode.A1)) {
				GameContext.soundInstructionService.play(StaticSoundAsset.menu5.config);
				selected.event.trigger(interactor);
				return true;
			} else if (isMovement(code)) {
				GameContext.soundInstructionService.play(StaticSoundAsset.menu5.config);
				int index = 0;
				if (code == InputCode.DOWN) {
					// DOWN wraps from the last answer to the first, and picks the first when
					// nothing is selected.
					index = selected == null ? 0 : answers.indexOf(selected) + 1;
					if (index >= answers.size()) index = 0;
				} else if (code == InputCode.UP) {
					// UP wraps from the first answer to the last, and picks the last when nothing
					// is selected.
					index = selected == null ? answers.size()-1 : answers.indexOf(selected) - 1;
					if (index < 0) index = answers.size()-1;
				}
				// Movement codes other than UP and DOWN leave index at 0, selecting the first
				// answer.
				Answer sel = answers.get(index);
				// The rebuilt dialog holds only oldLast, so earlier pages are not shown again, and
				// its reeling flag is false.
				StandardDialog newD = addAnswers(interactor, new StandardDialog(dialog.isBlocking(), false, List.of(oldLast)), answers, sel);
				GameContext.logic.getDialogController().startDialog(newD);
				return true;
			}
			return false;
		});
		return answerDialog;
	}
	
}
