/*
 * Restores a saved game when triggered: it re-enables the quick menu, clears any boss, then has
 * the save service load into the game logic and persist service, ignoring the interactor.
 */
package torrotia.darkmagic.core.event.global;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Does not support argument
 */
public class LoadSaveEvent implements InteractorEvent {
	public LoadSaveEvent(ObjectNode json) { }
	public LoadSaveEvent() { }
	@Override
	public boolean trigger(Interactor interactor) {
		GameContext.logic.setQuickMenuEnabled(true);
		GameContext.logic.clearBoss();
		GameContext.saveAndLoadService.load(GameContext.logic, GameContext.persistService);
		return true;
	}
}
