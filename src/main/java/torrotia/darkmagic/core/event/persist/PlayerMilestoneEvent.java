/*
 * Adds a named milestone from the JSON to the player's progress when triggered, subject to the
 * persistable base checks; the triggering interactor is ignored.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class PlayerMilestoneEvent extends AbstractPersistableEvent {

    private final String milestone;

    public PlayerMilestoneEvent(ObjectNode json) {
        super(json);
        this.milestone = json.get("milestone").asText();
    }

    @Override
    public void triggerInner(Interactor interactor) {
        GameContext.logic.getPlayer().getProgress().milestones.add(milestone);
    }
}
