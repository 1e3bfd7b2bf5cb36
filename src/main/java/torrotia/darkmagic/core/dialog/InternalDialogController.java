/*
 * Keeps a stack of dialogs in which only the top one is shown, receives input and ticks, plus an
 * optional quick menu pushed on top of whatever is open. A key goes to the top dialog in three
 * stages: finish its reel, turn its page, then ask it to end. A dialog that refuses to end goes
 * back on the stack.
 */
package torrotia.darkmagic.core.dialog;

import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Supplier;
import java.util.stream.Stream;

public class InternalDialogController {

	private InternalDialog quickMenu;
	/**
	 * Stack size just before the quick menu was pushed, used to tell when the menu has left the
	 * stack.
	 */
	private int quickMenuDepth;
	private final Deque<InternalDialog> dialogStack = new ArrayDeque<>();

	public void startDialog(InternalDialog newDialog) {
		dialogStack.addFirst(newDialog);
	}

	public void clearDialogs() {
		dialogStack.clear();
		quickMenu = null;
	}

	public Stream<Dialog> getDialogs() {
		return Stream.ofNullable(dialogStack.peekFirst());
	}

	/**
	 * Movement codes never finish a reel or turn a page; they reach endDialog only on the last
	 * page, where the default end action rejects them.
	 */
	public void handleInput(Input.InputCode code) {
		InternalDialog currentDialog = dialogStack.peekFirst();
		if(currentDialog == null) {
			return;
		}
		if(currentDialog.isReeling()) {
			if(ComplexInputToAction.isMovement(code)) {
				return;
			}
			currentDialog.endReel();
		} else if(currentDialog.hasNext(code)) {
			if(ComplexInputToAction.isMovement(code)) {
				return;
			}
			currentDialog.next(code);
		} else {
			endDialog(code);
		}
	}

	private void endDialog(Input.InputCode code) {
		InternalDialog old = dialogStack.removeFirst();
		if(!old.end(code)){
			dialogStack.addFirst(old);
		} else if(dialogStack.size() <= quickMenuDepth) {
			quickMenu = null;
		}
	}

	public boolean hasDialog() {
		return !dialogStack.isEmpty();
	}

	public boolean isBlocking() {
		return dialogStack.peekFirst() != null && dialogStack.peekFirst().isBlocking();
	}

	public void everyTick() {
		dialogStack.peekFirst().everyTick();
	}

	public void toggleQuickMenu(Supplier<InternalDialog> quickMenu) {
		// Closing removes whatever dialog is currently on top of the stack.
		if(this.quickMenu != null) {
			this.quickMenu = null;
			dialogStack.removeFirst();
		} else {
			 this.quickMenuDepth = dialogStack.size();
			 this.quickMenu = quickMenu.get();
			 this.startDialog(this.quickMenu);
		}
	}

}
