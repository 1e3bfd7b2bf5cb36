/*
 * Starts a new game from a player agent described in JSON or passed in directly. The trigger
 * clears persisted world data, installs the agent as player, reloads the renderer and records a
 * starting milestone. It then loads either a region or, when no region is given, a map. When
 * asked, it writes a first save if none exists yet.
 */
package torrotia.darkmagic.core.event.global;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

/**
 * Ends up using LoadRegionEvent or LoadMapEvent
 */
public class NewGameEvent implements InteractorEvent {
	private final ControllableAgent agent;
	private final String map;
	private final String region;
	private final String milestone;
	private final boolean saveIfFirstSave;
	public NewGameEvent(ObjectNode json) {
		// UniqueId should not matter for player
		agent = (ControllableAgent) Agent.fromJson((ObjectNode) json.get("agent"), EventFactory.empty(), "player");
		// Each of these settings is optional in the JSON: missing text fields become null and a
		// missing save flag becomes false.
		map = Optional.ofNullable(json.get("map")).map(JsonNode::asText).orElse(null);
		region = Optional.ofNullable(json.get("region")).map(JsonNode::asText).orElse(null);
		milestone = Optional.ofNullable(json.get("milestone")).map(JsonNode::asText).orElse(null);
		saveIfFirstSave = Optional.ofNullable(json.get("saveIfFirstSave")).map(JsonNode::asBoolean).orElse(false);
	}
	public NewGameEvent(ControllableAgent agent, String map, String region, String milestone, boolean saveIfFirstSave) {
		this.agent = agent;
		this.map = map;
		this.region = region;
		this.milestone = milestone;
		this.saveIfFirstSave = saveIfFirstSave;
	}
	@Override
	public boolean trigger(Interactor interactor) {
		// Clearing first keeps destroyed or moved objects from an earlier game out of the new one.
		GameContext.persistService.clear();
		// The player must be set before the region loads, because LoadRegionEvent reads the player
		// from the game logic to place it in a sector.
		new SetPlayerEvent(agent).trigger(interactor);
		GameContext.renderer.reload();
		agent.getProgress().milestones.add(milestone);
		// A region takes precedence over a map; the map is only required, and checked for null,
		// when no region is given.
		if (region != null) {
			// A null load position makes the region place the player in its starting sector.
			new LoadRegionEvent(region, null).trigger(agent);
		}
		else {
			Require.notNull(map);
			new LoadMapEvent(map).trigger(agent);
		}
		// With the flag set, a first save is written only when the save service reports no
		// existing save.
		if (saveIfFirstSave && !GameContext.saveAndLoadService.hasSave()) {
			GameContext.saveAndLoadService.save(GameContext.logic, GameContext.persistService, agent);
		}
		return true;
	}
}
