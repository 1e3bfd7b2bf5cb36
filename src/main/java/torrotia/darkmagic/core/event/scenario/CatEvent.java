/*
 * Reads its settings once from a JSON object; when triggered it ignores the interactor, optionally
 * damages the player, removes every basket's agent whose id equals catId, records extra persisted
 * ids and adds a milestone to the player's progress, then returns true.
 */
package torrotia.darkmagic.core.event.scenario;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class CatEvent implements InteractorEvent {

	private final Integer damage;
	private final String catId;
	private final Set<String> savePersistIds;
	private final String milestone;

	public CatEvent(ObjectNode json) {
		// A missing damage key falls back to 0, which makes trigger skip the damage step.
		this.damage = Optional.ofNullable(json.get("damage")).map(JsonNode::asInt).orElse(0);
		// Unlike damage, catId and milestone have no fallback: a missing key makes json.get return
		// null and the constructor throw.
		this.catId = json.get("catId").asText();
		// When present, savePersistIds must be a JSON array (the cast fails otherwise); elements
		// become text and duplicates collapse in the set, and an absent key gives an empty set.
		this.savePersistIds = Optional.ofNullable(json.get("savePersistIds")).map(t -> (ArrayNode) t)
				.map(t -> StreamSupport.stream(t.spliterator(), false).map(JsonNode::asText)
						.collect(Collectors.toSet()))
				.orElse(Collections.emptySet());
		this.milestone = json.get("milestone").asText();
	}

	@Override
	public boolean trigger(Interactor interactor) {
		if (damage > 0) {
			GameContext.logic.getPlayer()
					.receiveDamage(CardinalDirection.N, GameContext.logic.getBoard(), damage);
		}
		// Keeps only baskets whose agent id matches catId, then calls persistDestroyed on the
		// result of clearAgent for each match.
		GameContext.logic.getBoard().getBoardData().getBaskets()
				.filter(b -> b.getAgent().filter(a -> a.getId().equals(this.catId)).isPresent())
				.forEach(b -> b.clearAgent().persistDestroyed());

		this.savePersistIds.forEach(id -> GameContext.persistService.addOther(id));

		GameContext.logic.getPlayer().getProgress().milestones.add(this.milestone);

		return true;
	}

}
