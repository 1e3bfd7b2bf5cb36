/*
 * Defines a persistable event that shows a dialog with text, an optional title and optional
 * answers, built either in code or from a JSON event entry. The JSON constructor only stores the
 * answer JSON and the end-event reference, so afterEventsLoaded must run before answers and the
 * end event exist; afterBoardInit then passes board setup on to them. On trigger it builds the
 * dialog, keeps the answers whose shouldActivate passes, picks a preselected answer, attaches the
 * end action, starts the dialog and may record a milestone. The static helpers resolve text from
 * inline JSON or from the text reference service.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.dialog.StandardDialog;
import torrotia.darkmagic.core.dialog.extend.Answer;
import torrotia.darkmagic.core.dialog.extend.Title;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class StandardDialogEvent extends AbstractPersistableEvent {
	private final List<String> text;
	private final String title;
	private final ArrayNode answersJson;
	/**
	 * Not final because afterEventsLoaded replaces it; it is empty until then.
	 */
	private List<Answer> answers;
	private final int defaultFont;
	/**
	 * Indexes the filtered answer list built at trigger time, not the full list; -1 means no
	 * preselected answer.
	 */
	protected int startingAnswerIndex;
	private final String endEventReference;
	private InteractorEvent endEvent;
	private final boolean isBlocking;
	private final StandardDialog.Size size;

	private final String milestone;

	public StandardDialogEvent(List<String> text) {
		this(text, null, StandardDialog.Size.SMALL);
	}

	public StandardDialogEvent(List<String> text, String title, StandardDialog.Size size) {
		this.text = text;
		this.title = title;
		this.answersJson = null;
		this.answers = Collections.emptyList();
		startingAnswerIndex = -1;
		this.defaultFont = 1;
		this.endEventReference = null;
		this.isBlocking = true;
		this.size = size;
		this.milestone = null;
	}

	public StandardDialogEvent(ObjectNode json) {
		super(json);
		this.text = extractText(json);
		// "title" wins over "titleReference"; a reference supplies only the first line of the
		// referenced text, and with neither key the title is null.
		this.title = Optional.ofNullable(json.get("title")).map(JsonNode::asText)
				.or(() -> Optional.ofNullable(json.get("titleReference")).map(StandardDialogEvent::lookupSingle))
				.orElse(null);
		// The cast throws ClassCastException if "answers" is present but is not an array.
		this.answersJson = (ArrayNode) Optional.ofNullable(json.get("answers"))
				.orElse(null);

		// Defaults to 0 here, unlike -1 for code-built dialogs; afterEventsLoaded resets it to -1
		// when there are no answers.
		this.startingAnswerIndex = Optional.ofNullable(json.get("startingAnswerIndex")).map(JsonNode::asInt).orElse(0);
		this.defaultFont = Optional.ofNullable(json.get("defaultFont")).map(JsonNode::asInt).orElse(1);
		this.endEventReference = Optional.ofNullable(json.get("endEventReference")).map(JsonNode::asText).orElse(null);
		this.isBlocking = Optional.ofNullable(json.get("isBlocking")).map(JsonNode::asBoolean).orElse(true);
		// The value must match a Size constant name exactly, or valueOf throws
		// IllegalArgumentException.
		this.size = Optional.ofNullable(json.get("size")).map(JsonNode::asText).map(StandardDialog.Size::valueOf)
				.orElse(StandardDialog.Size.SMALL);

		this.milestone = Optional.ofNullable(json.get("milestone")).map(JsonNode::asText).orElse(null);
	}

	@Override
	public void afterEventsLoaded(EventFactory eventFactory) {
		// Answers are built here rather than in the constructor because they need the
		// EventFactory.
		this.answers = Optional.ofNullable(answersJson).map(a -> Answer.listFromJson(eventFactory, a))
				.orElse(Collections.emptyList());

		if (answers.isEmpty()) {
			startingAnswerIndex = -1;
		}

		// The referenced end event gets its own afterEventsLoaded call so its references are
		// resolved too.
		Optional.ofNullable(this.endEventReference)
				.map(eventFactory::create)
				.ifPresent(created -> {
					created.afterEventsLoaded(eventFactory);
					this.endEvent = created;

				});
	}

	@Override
	public void afterBoardInit(Board board, Point2 position) {
		Require.notNull(board);

		// Answer events and the end event receive the same board and position as this dialog.
		answers.forEach(a -> a.getEvent().afterBoardInit(board, position));
		Optional.ofNullable(endEvent).ifPresent(ev -> ev.afterBoardInit(board, position));
	}

	/**
	 * Replaces any end event and returns this for chaining; the given event gets no
	 * afterEventsLoaded call here.
	 */
	public StandardDialogEvent withEndEvent(InteractorEvent event) {
		this.endEvent = event;
		return this;
	}

	@Override
	public void triggerInner(Interactor interactor) {
		StandardDialog dialog = StandardDialog.builder().withBlocking(isBlocking).withDefaultFont(FontInstructionSet.byNumber(defaultFont))
				.withText(text).withSize(size).get();

		dialog = Title.addTitle(dialog, title);

		// Filtering happens on each trigger, so answer conditions are checked against the state at
		// that moment.
		List<Answer> filteredAnswers = this.answers.stream().filter(Answer::shouldActivate)
				.collect(Collectors.toList());

		// Example: startingAnswerIndex 2 with only two active answers is out of range, so null is
		// passed and nothing is preselected.
		dialog = Answer.addAnswers(interactor, dialog, filteredAnswers,
				startingAnswerIndex < 0 || startingAnswerIndex >= filteredAnswers.size() ? null : filteredAnswers.get(startingAnswerIndex));

		if (endEvent != null) {
			// Movement input codes return false without firing the end event; any other code fires
			// it and returns true.
			dialog.setEndAction(
					code -> {
						if (ComplexInputToAction.isMovement(code)) {
							return false;
						} else {
							endEvent.trigger(interactor);
							return true;
						}
					});
		}

		GameContext.logic.getDialogController().startDialog(dialog);

		// The milestone is recorded only for a ControllableAgent interactor with a milestone set,
		// after the dialog has been started.
		if (interactor instanceof ControllableAgent && milestone != null) {
			((Agent) interactor).getProgress().milestones.add(milestone);
		}
	}

	// Static
	public static List<String> extractText(JsonNode json) {
		// Exactly one of "text" and "textReference" must be present: both fails Require.isTrue,
		// neither fails Require.notNull.
		JsonNode jText = json.get("text");
		JsonNode jTextReference = json.get("textReference");

		if (jText != null) {
			Require.isTrue(jTextReference == null);
			return jsonToText(jText);
		} else {
			Require.notNull(jTextReference);
			return lookup(jTextReference);
		}
	}

	private static List<String> jsonToText(JsonNode jText) {
		return stringsFromTextOrArray(jText).collect(Collectors.toList());
	}

	/**
	 * A string gives a one-element stream, an array gives each element's asText, and any other
	 * node type throws with the node's JSON.
	 */
	public static Stream<String> stringsFromTextOrArray(JsonNode jText) {
		if (jText.isTextual()) {
			return Stream.of(jText.asText());
		} else if (jText.isArray()) {
			return StreamSupport.stream(jText.spliterator(), false).map(JsonNode::asText);
		} else {
			throw new IllegalStateException(jText.toString());
		}
	}

	private static List<String> lookup(JsonNode refText) {
		if (refText.isTextual()) {
			return GameContext.textReferenceService.get(refText.asText());
		} else {
			throw new IllegalStateException(refText.toString());
		}
	}

	private static String lookupSingle(JsonNode refText) {
		// Only the first entry of the referenced text list is used.
		return GameContext.textReferenceService.get(refText.asText()).get(0);
	}
}
