/*
 * Restores a set amount of the player's life when triggered and plays a sound, ignoring which
 * interactor set it off.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class HealEvent extends AbstractPersistableEvent {

    private final int amount;

    public HealEvent(ObjectNode json) {
        super(json);
        amount = json.get("amount").asInt();
    }

    @Override
    public void triggerInner(Interactor interactor) {
        Agent player = GameContext.logic.getPlayer();
        Quantity life = player.getLife();
        // Capped at the maximum: with level 8, max 10 and amount 5 the new level is 10, not 13.
        life.setLevel(Math.min(life.getMax(), life.getLevel() + amount));

        GameContext.soundInstructionService.play(StaticSoundAsset.upgrade3.config);
    }
}
