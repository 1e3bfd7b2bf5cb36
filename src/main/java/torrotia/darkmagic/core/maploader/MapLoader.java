/*
 * Builds a map in two steps. Its JSON definitions, with imports read first, go into a
 * MapItemFactory. Its text layout of three-character cells then becomes a Grid of Baskets shifted
 * by the offset. As a Supplier, it loads the factory once and reuses it, but each get builds a new
 * grid with new instances from the suppliers. Runtime failures from either step are rethrown with
 * the map name attached.
 */
package torrotia.darkmagic.core.maploader;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.Asset;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.event.SpatialEvent;
import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.pickups.Pickup;
import torrotia.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class MapLoader implements Supplier<Mappa> {
    private final String mapName;
    private final Point2 offset;
    private MapItemFactory itemFactory;

    public MapLoader(String mapName, Point2 offset) {
        this.mapName = mapName;
        this.offset = offset;
    }

    /**
     * Each call replaces the stored factory. Imports are added before the map's own document, so
     * the map's own symbols win over imported ones.
     */
    public MapItemFactory loadFactory(){
        ObjectNode objectNode = getJson(mapName, Collections.emptyMap());
        try {
            itemFactory = new MapItemFactory();
            Optional.ofNullable(objectNode.get("import")).ifPresent(j -> j.elements().forEachRemaining(el ->
                    handleImport(itemFactory, el)));
            itemFactory.add(objectNode, mapName);
        } catch (RuntimeException e) {
            throw new IllegalStateException(mapName + " load failed", e);
        }
        return itemFactory;
    }

    @Override
    public Mappa get() {
        // loadFactory may be called first to inspect definitions; get then reuses that factory.
        if (itemFactory==null){
            loadFactory();
        }

        try {
            Grid grid = populateMap(itemFactory);
            return new Mappa(grid, itemFactory);
        } catch (RuntimeException e) {
            throw new IllegalStateException(mapName + " load failed", e);
        }
    }

    /**
     * The grid width comes from the first row. A shorter later row fails with an index error, and
     * cells past that width in longer rows are ignored. An empty layout fails at symbols.get(0).
     */
    private Grid populateMap(MapItemFactory itemFactory) {
        List<List<Symbols>> symbols = getMap(mapName);

        int upperY = symbols.size() - 1;
        int upperX = symbols.get(0).size() - 1;
        // Three rows of four cells with offset (10,5) give bounds from (10,5) to (13,7).
        Bounds bounds = new Bounds(Point2.zero().add(offset),
                                   Point2.of(upperX, upperY).add(offset));
        Grid data = new Grid(bounds, Collections.emptyList());

        for (int j = 0; j < symbols.size(); j++) {
            for (int i = 0; i < symbols.get(0).size(); i++) {
                Symbols syms = symbols.get(j).get(i);
                Point2 point = new Point2(i, j).add(offset);
                // A '_' terrain leaves the cell without a basket; any other terrain character must
                // be defined.
                if (syms.terrain != '_') {
                    Basket basket = new Basket();

                    Terrain instance = Optional.ofNullable(itemFactory.terrainSuppliers.get(String.valueOf(syms.terrain)))
                            .map(Supplier::get)
                            .orElseThrow(() -> new IllegalStateException("Undefined terrain symbol '" + syms.terrain + "'"));
                    basket.setTerrain(instance, point);
                    // The middle character is looked up in all three item tables. A symbol defined
                    // in more than one is placed once for each table, and an undefined one places
                    // nothing.
                    Optional.ofNullable(itemFactory.interactorSuppliers.get(String.valueOf(syms.interactor)))
                            .map(Supplier::get).ifPresent(interactor -> basket.setSimpleInteractor(interactor, point));
                    Optional.ofNullable(itemFactory.pickupSuppliers.get(String.valueOf(syms.interactor)))
                            .map(Supplier::get).ifPresent(pickup -> basket.setPickup(pickup, point));
                    Optional.ofNullable(itemFactory.agentsSuppliers.get(String.valueOf(syms.interactor)))
                            .map(Supplier::get).ifPresent(agent -> basket.setAgent(agent, point));
                    Optional.ofNullable(itemFactory.eventSuppliers.get(String.valueOf(syms.event))).map(Supplier::get).ifPresent(event -> {
                        // This matches EventFactory.create: placed events get the factory from the
                        // most recent add.
                        event.afterEventsLoaded(itemFactory.eventFactory);
                        basket.setEvents(event, point);
                    });
                    data.set(basket, point);
                }
            }
        }

        return data;
    }

    /**
     * Each line becomes one row. Cells are split on single spaces, so the line "W.. GDe" yields
     * two cells: W/./. and G/D/e. Any failure, including reading the asset, is rethrown with the
     * map name.
     */
    public static List<List<Symbols>> getMap(String name) {
        Asset asset = GameContext.assets.getAsset(resolveMapPath(name) + ".txt");
        try (BufferedReader reader = asset.getReader()) {
            List<List<Symbols>> map = new ArrayList<>();
            reader.lines().map(MapLoader::getSymbols).forEach(map::add);
            return map;
        } catch (Exception e) {
            throw new IllegalStateException(name + " parsing failed", e);
        }
    }

    private static List<Symbols> getSymbols(String line) {
        List<Symbols> symbols = new ArrayList<>();
        Arrays.stream(line.split(" ")).forEach(trio -> {
            // A double space or a trailing space gives a cell of the wrong length and fails here.
            Require.isTrue(trio.length() == 3, () -> "incomplete square (length = " + trio.length() + ")");
            symbols.add(new Symbols(trio.charAt(0), trio.charAt(1), trio.charAt(2)));
        });
        return symbols;
    }

    /**
     * A text import loads that map's JSON unchanged. An object import {"name": ..., "replace":
     * {from: to}} applies those text swaps before parsing. In both cases ids use the importing
     * map's name.
     */
    private void handleImport(MapItemFactory itemFactory, JsonNode imported) {
        if (imported.isTextual()){
            itemFactory.add(getJson(imported.asText(), Collections.emptyMap()), mapName);
        } else {
            Require.isTrue(imported.isObject());
            String name = imported.get("name").asText();
            Map<String, String> replace = new HashMap<>();
            Optional.ofNullable(imported.get("replace")).map(JsonNode::fields)
                    .ifPresent(fields -> fields.forEachRemaining(f ->
                            replace.put(f.getKey(), f.getValue().asText())));
            itemFactory.add(getJson(name, replace), mapName);
        }
    }


    public static class Symbols {
        private final char terrain;
        private final char interactor;
        private final char event;

        Symbols(char terrain, char interactor, char event) {
            this.terrain = terrain;
            this.interactor = interactor;
            this.event = event;
        }
    }

    /**
     * Paths without the "${maps}/" token are returned unchanged.
     */
    public static String resolveMapPath(String path) {
        return path.replace("${maps}/", GlobalConstants.MAPS_LOCATION);
    }

    private static ObjectNode getJson(String name, Map<String, String> replace) {
        try {
            String json = GameContext.assets.getAsset(resolveMapPath(name) + ".json").getString();
            // The swaps are literal text changes over the whole raw file, keys and values alike,
            // made before any JSON parsing.
            for (Map.Entry<String, String> e : replace.entrySet()) {
                json = StringUtils.replace(json, e.getKey(), e.getValue());
            }
            // The top level must be a JSON object.
            return (ObjectNode) GameContext.objectMapper.readTree(json);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
