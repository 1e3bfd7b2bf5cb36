/*
 * Damages the player by a fixed amount when triggered, then plays an explosion sound and places a
 * recharge post-visual on the player's square.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.pickups.Recharge;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

public class SmitePlayerEvent extends AbstractPersistableEvent {

    private final int amount;

    public SmitePlayerEvent(ObjectNode json) {
        super(json);
        amount = json.get("amount").asInt();
    }

    @Override
    public void triggerInner(Interactor interactor) {
        Agent player = GameContext.logic.getPlayer();
        // Damage always comes from direction N, whatever the triggering interactor's position.
        player.receiveDamage(CardinalDirection.N, GameContext.logic.getBoard(), amount);
        GameContext.soundInstructionService.play(StaticSoundAsset.explosion.config);
        // The visual uses the player's position read after damage is applied, with a fresh UUID so
        // each firing adds a distinct visual.
        GameContext.logic.getBoard().setVisual(new Recharge.PostVisual(UUID.randomUUID().toString()), player.getPosition());
    }
}
