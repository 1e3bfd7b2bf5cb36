/*
 * Spawns a fixed set of agents, each built once from JSON at construction, onto the board when
 * triggered, optionally playing a sound first. Positions are absolute or, with
 * isRelativePositions, offsets from the event's own cell captured in afterBoardInit, which must
 * run before a relative trigger. A target cell that already holds an agent is skipped.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.aviutil.Require;
import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.sound.SoundAsset;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class SpawnAgentEvent extends AbstractPersistableEvent {

    private static final DebugLog log = DebugLog.create(InteractorEvent.class);

    /**
     * Each tuple keeps the same Agent instance for every trigger, so a repeating event places that
     * one object again rather than a new copy.
     */
    private final List<Tuple<Point2, Agent>> spawns;
    private final boolean isRelativePositions;
    private final SoundAsset sound;

    private Point2 position;

    public SpawnAgentEvent(ObjectNode json) {
        super(json);
        ArrayNode node = (ArrayNode) json.get("spawns");
        this.spawns = StreamSupport.stream(node.spliterator(), false).map(v -> getSpawn((ObjectNode) v)).collect(Collectors.toList());
        this.isRelativePositions = Optional.ofNullable(json.get("isRelativePositions")).map(JsonNode::asBoolean).orElse(false);
        // The sound name must match a StaticSoundAsset constant, or valueOf throws during
        // construction.
        this.sound = Optional.ofNullable(json.get("sound")).map(i -> StaticSoundAsset.valueOf(i.asText()).config).orElse(null);
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {
        this.position = pos;
    }

    private Tuple<Point2, Agent> getSpawn(ObjectNode spawn) {
        Require.notNull(spawn.get("position"));
        Require.notNull(spawn.get("agent"));
        // Agents are built with EventFactory.empty() rather than the map's factory, and each gets
        // a random UUID id.
        Agent agent = Agent.fromJson(((ObjectNode) spawn.get("agent")), EventFactory.empty(), UUID.randomUUID().toString());
        // Without a direction key the agent keeps whatever facing Agent.fromJson gave it.
        Optional.ofNullable(spawn.get("direction")).map(d -> CardinalDirection.valueOf(d.asText())).ifPresent(d -> {
            agent.setCurrentDirection(d);
            agent.setStandingAnimation();
        });
        return Tuple.of(new Point2((ObjectNode) spawn.get("position")), agent);
    }

    @Override
    public void triggerInner(Interactor interactor) {
        log.debug(" spawning");
        Optional.ofNullable(this.sound).ifPresent(s -> GameContext.soundInstructionService.play(sound));
        spawns.forEach(tuple -> {
            // Relative example: an event at (4, 2) with offset (1, -1) spawns at (5, 1).
            Point2 pos = isRelativePositions ? position.add(tuple.a) : tuple.a;
            // only spawn where no agent already stands
            GameContext.logic.getBoard().get(pos, Basket::getAgent).ifPresentOrElse(
                    a -> {

                    },
                    () -> GameContext.logic.getBoard().setAgent(tuple.b, pos));
        });
    }
}
