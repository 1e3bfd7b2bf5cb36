/*
 * Indexes agents by team and then by id, and finds the nearest on-board agent of a team within a
 * distance.
 */
package torrotia.darkmagic.core.board;

import torrotia.aviutil.Require;
import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class Rooster {

    private final Map<Team, Map<String, Agent>> teams = new EnumMap<>(Team.class);

    public void registerAgent(Agent agent) {
        // Registering another agent with the same team and id replaces the earlier one.
        teams.computeIfAbsent(agent.getTeam(), k -> new HashMap<>()).put(agent.getId(), agent);
    }

    public void unregisterAgent(Agent agent) {
        // Require fails if the id is not registered under the agent's team.
        Require.notNull(teams.get(agent.getTeam()).remove(agent.getId()));
    }

    public Stream<Agent> getTeam(Team team) {
        // Skips agents whose position is null, such as ones cleared from a basket.
        return teams.getOrDefault(team, new HashMap<>()).values().stream().filter(a -> a.getPosition() != null);
    }

    public Optional<Agent> getClosestWithinRange(Team team, Point2 position, int maxDistance) {
        return getTeam(team)
                .map(a -> Tuple.of(Point2.euclideanDistance(position, a.getPosition()), a))
                .filter(t -> t.a <= maxDistance)
                .min(Comparator.comparingInt(t -> t.a))
                .map(t -> t.b);
    }
}
