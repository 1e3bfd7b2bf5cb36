/*
 * Saves and restores a game session as one JSON file at a fixed path. save first flushes board
 * state into the PersistService. It then writes the persist data, the player's location, life and
 * kraft limits, progress and the serialized agent. load reads that file back, rebuilds the persist
 * state and the player, and fires events to reload the saved region or map. Only after that does
 * it put the player on the board those events produced.
 */
package torrotia.darkmagic.core.userdata;

import torrotia.aviutil.SiCheck;
import torrotia.aviutil.Try;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GameLogic;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.event.global.LoadMapEvent;
import torrotia.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.darkmagic.core.event.map.LoadTempMapEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.agent.player.Progress;
import torrotia.darkmagic.core.persist.PersistService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Optional;

public class SaveAndLoadService {

    private final String path;

    public SaveAndLoadService(String path) {
        this.path = path;
    }

    /**
     * This only checks that the file exists; the contents are not validated.
     */
    public boolean hasSave() {
        return new File(path).exists();
    }

    public void save(GameLogic controller, PersistService persistService, ControllableAgent agent) {
        persistService.savePersistInfo(controller.getBoard().getBoardData());
        // When the player is on a board other than the main one, the main board's data is stored
        // as well, so both boards survive the save.
        if (controller.getBoard() != controller.getMainBoard()) {
            persistService.savePersistInfo(controller.getMainBoard().getBoardData());
        }
        ObjectNode root = GameContext.objectMapper.createObjectNode();
        root.set("persistService", persistService.toJson());
        // region is written only when a sector manager exists, and board only when the board has a
        // path. load uses which of these keys are present to choose how to restore.
        Optional.ofNullable(controller.getSectorManager()).ifPresent(s -> root.put("region", s.getLoader().getRegionName()));
        controller.getBoard().getPath().ifPresent(s -> root.put("board", s));
        root.putPOJO("position", agent.getLastKnownPosition());
        Optional.ofNullable(agent.getLimboPosition()).ifPresent(p -> root.putPOJO("limbo", p));

        root.put("life", agent.getLife().getLevel());
        root.put("maxLife", agent.getLife().getMax());
        // Only the kraft maximum is saved, so load refills kraft to that maximum.
        root.put("maxKraft", agent.getKraft().getMax());
        root.putPOJO("progress", agent.getProgress());
        root.set("agent", agent.toJson());


        File f = new File(path);
        store1(f, root);
    }

    public void load(GameLogic controller, PersistService persist) {
        File f = new File(path);
        ObjectNode root = load1(f);
        // Clearing first keeps persist entries from the running session out of the restored state.
        persist.clear();
        persist.fromJson((ObjectNode) root.get("persistService"));
        Point2 position = new Point2((ObjectNode) root.get("position"));
        Point2 limbo = Optional.ofNullable(root.get("limbo")).map(p -> new Point2((ObjectNode) p)).orElse(null);
        JsonNode region = root.get("region");
        JsonNode board = root.get("board");

        // The agent is rebuilt with an empty event factory, then overwritten with the saved life,
        // limits and progress.
        ControllableAgent player = (ControllableAgent) Agent.fromJson((ObjectNode) root.get("agent"), EventFactory.empty(), null);
        player.getLife().setLevel(root.get("life").asInt());
        player.getLife().setMax(root.get("maxLife").asInt());
        player.getKraft().setMax(root.get("maxKraft").asInt());
        player.getKraft().setLevel(root.get("maxKraft").asInt());
        player.getProgress().set(Try.of(() -> GameContext.objectMapper.treeToValue(root.get("progress"), Progress.class)).get());

        controller.setPlayer(player);
        controller.getDialogController().clearDialogs();
        controller.getInputToActionController().clearState();
        // With both region and board, the region is loaded at the limbo position and the temp map
        // is loaded on top. With a region alone, it is loaded at the saved position. With no
        // region, the map is loaded by board path, so such a save must contain board.
        if (region != null) {
            if (board != null) {
                new LoadRegionEvent(region.asText(), limbo).trigger(player);
                new LoadTempMapEvent(board.asText()).trigger(player);
            } else {
                new LoadRegionEvent(region.asText(), position).trigger(player);
            }
        } else {
            new LoadMapEvent(null, null, board.asText()).trigger(player);
        }
        // This runs after the load events, so the player is placed on the board those events made
        // current. clearAgent removes any placement the events gave the player before it is set at
        // the saved position, and pickups on that square are then cleared.
        controller.getBoard().clearAgent(player);
        controller.getBoard().setAgent(player, position);
        controller.getBoard().clear(position, Basket::clearPickup);
        player.setLimboPosition(limbo);
    }

    private static void store1(final File f, final ObjectNode node) {
        Try.run(() -> GameContext.objectMapper.writeValue(f, node));
    }

    private static void store2(final File f, final ObjectNode node) {
        Try.run(() -> {
            byte[] data = new ObjectMapper().writeValueAsBytes(node);
            data = SiCheck.encode(data);
            Files.write(f.toPath(), data);
        });
    }

    private static ObjectNode load1(final File f) {
        return Try.of(() -> (ObjectNode) GameContext.objectMapper.readTree(f)).get();
    }

    private static ObjectNode load2(final File f) {
        return Try.of(() -> {
            byte[] data = Files.readAllBytes(f.toPath());
            data = SiCheck.decode(data);
            return (ObjectNode) GameContext.objectMapper.readTree(data);
        }).get();
    }
}
