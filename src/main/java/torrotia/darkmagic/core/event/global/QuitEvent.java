/*
 * Triggering runs the shared quit action held by the game context, ignores the interactor and
 * always reports success.
 */
package torrotia.darkmagic.core.event.global;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class QuitEvent implements InteractorEvent {
	public QuitEvent(ObjectNode json) { }

	public QuitEvent() { }

	@Override
	public boolean trigger(Interactor interactor) {
		GameContext.quit.run();
		return true;
	}
}
