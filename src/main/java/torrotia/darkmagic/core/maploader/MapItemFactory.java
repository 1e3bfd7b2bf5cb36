/*
 * Collects, from one or more map JSON documents, suppliers keyed by map symbol for terrain,
 * events, interactors, pickups and agents, each building a new instance by reflection on every
 * get. MapLoader calls add once per import and then once for the map itself; later definitions
 * overwrite earlier ones with the same key. Named render instructions go into one shared table, so
 * a name defined in an earlier document can be used by a later one. Items are handed an id and the
 * EventFactory current at the time of their add call. The music and textual path settings are also
 * read from each document.
 */
package torrotia.darkmagic.core.maploader;

import torrotia.aviutil.ReflectBuilder;
import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.event.Event;
import torrotia.darkmagic.core.event.SpatialEvent;
import torrotia.darkmagic.core.graphics.renderinstruction.RenderInstruction;
import torrotia.darkmagic.core.matter.Identifiable;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.BasicInteractor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.pickups.Pickup;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.sound.SoundAsset;
import torrotia.darkmagic.core.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

public class MapItemFactory {
    /**
     * Package prefixes, each ending in a dot, that getClassName puts in place of the placeholder
     * tokens.
     */
    private static final String matterPath = Matter.class.getPackage().getName() + ".";
    private static final String eventPath = Event.class.getPackage().getName() + ".";
    private static final String terrainPath = Terrain.class.getPackage().getName() + ".";
    private static final String interactorPath = BasicInteractor.class.getPackage().getName() + ".";
    private static final String agentPath = Agent.class.getPackage().getName() + ".";
    private static final String pickupsPath = Pickup.class.getPackage().getName() + ".";
    private static final String renderPath = RenderInstruction.class.getPackage().getName() + ".";
    private SoundAsset music;
    private String textualPath;
    Map<String, Supplier<Terrain>> terrainSuppliers = new HashMap<>();
    Map<String, Supplier<SimpleInteractor>> interactorSuppliers = new HashMap<>();
    Map<String, Supplier<Agent>> agentsSuppliers = new HashMap<>();
    Map<String, Supplier<Pickup>> pickupSuppliers = new HashMap<>();
    Map<String, Supplier<SpatialEvent>> eventSuppliers = new HashMap<>();
    EventFactory eventFactory;
    private final ObjectNode globalRenderInstructions = GameContext.objectMapper.createObjectNode();
    /**
     * Shared by every supplier of every add call, and advanced only when an item is actually
     * built, so ids count instances rather than definitions.
     */
    private final AtomicInteger idCounter = new AtomicInteger();

    /**
     * The terrain, simpleInteractors, pickups, events, agents and renderInstructions sections must
     * all be present, or this fails; music and textual are optional.
     */
    public void add(ObjectNode json, String mapName) {
        // id format: mapName:SimpleClassName:counter
        Function<String, String> idgen = className -> {
            String simple;
            try {
                simple = Class.forName(className).getSimpleName();
            } catch (ClassNotFoundException e) {
                // A class name that cannot be resolved only surfaces when an item is built, as an
                // unchecked exception.
                throw new RuntimeException();
            }
            // For example, mapName "cave", class "...Door" and a counter at 7 give "cave:Door:7".
            return String.join(":", mapName, simple, String.valueOf(idCounter.getAndIncrement()));
        };

        // References are resolved before any supplier is created; the suppliers capture these same
        // nodes, which are changed in place.
        setRenderInstructionRefs(json, (ObjectNode)json.get("terrain"));
        setRenderInstructionRefs(json, (ObjectNode)json.get("simpleInteractors"));
        setRenderInstructionRefs(json, (ObjectNode)json.get("pickups"));

        setTerrainSuppliers((ObjectNode) json.get("terrain"), terrainSuppliers);
        setEventSuppliers((ObjectNode)json.get("events"), eventSuppliers);
        // The factory is built from every event gathered so far, so items from earlier add calls
        // keep an older factory that knows only the events registered up to that call.
        eventFactory = new EventFactory(eventSuppliers);
        setItemSuppliers((ObjectNode) json.get("pickups"), idgen, pickupSuppliers, eventFactory);
        setItemSuppliers((ObjectNode) json.get("simpleInteractors"), idgen, interactorSuppliers, eventFactory);
        setItemSuppliers((ObjectNode) json.get("agents"), idgen, agentsSuppliers, eventFactory);
        // Music is replaced only when the key is present, so a value from an earlier document
        // survives.
        Optional.ofNullable(json.get("music")).map(j -> StaticSoundAsset.valueOf(j.asText())).ifPresent(asset -> music=asset.config);
        // Unlike music, the textual path is reset to null when the document lacks it.
        textualPath = Optional.ofNullable(json.get("textual")).map(JsonNode::asText).orElse(null);
    }

    private <T extends Terrain> void setTerrainSuppliers(ObjectNode json, Map<String, Supplier<Terrain>> suppliers) {
        json.fields().forEachRemaining(symbol -> {
            if (!symbol.getValue().has("class")) {
                throw new IllegalStateException();
            }

            // The entry's own JSON object is passed to a constructor taking a single ObjectNode,
            // and that constructor is looked up only when the supplier runs.
            suppliers.put(symbol.getKey(), () -> new ReflectBuilder<Terrain>(getClassName(symbol.getValue()))
                    .withConstructorParamClasses(ObjectNode.class)
                    .withConstructorParams(symbol.getValue())
                    .get());
        });
    }

    /**
     * Each entry needs a "class" field, and its constructor must take (ObjectNode, EventFactory,
     * String id); a new id is made on each get.
     */
    private <T extends Identifiable> void setItemSuppliers(ObjectNode json, Function<String, String> idgen, Map<String, Supplier<T>> suppliers, EventFactory eventFactory) {
        Require.notNull(json).fields().forEachRemaining(symbol -> {
            if (!symbol.getValue().has("class")) {
                throw new IllegalStateException();
            }

            suppliers.put(symbol.getKey(), () -> (T) new ReflectBuilder<Identifiable>(getClassName(symbol.getValue()))
                    .withConstructorParamClasses(ObjectNode.class, EventFactory.class, String.class)
                    .withConstructorParams(symbol.getValue(), eventFactory, idgen.apply(getClassName(symbol.getValue())))
                    .get());
        });
    }

    private void setEventSuppliers(ObjectNode json, Map<String, Supplier<SpatialEvent>> suppliers) {
        // Event entries need no "class" field; every get wraps the same JSON node in a new
        // SpatialEvent.
        json.fields().forEachRemaining(symbol ->
                suppliers.put(symbol.getKey(), () -> new SpatialEvent((ObjectNode) symbol.getValue()))
        );
    }

    /**
     * Merges the document's named render instructions into the shared table, later names replacing
     * earlier ones. It then rewrites each item's "renderInstructions" list into resolved objects:
     * ["torch", {inline}] becomes [table entry for "torch", {inline}].
     */
    private void setRenderInstructionRefs(ObjectNode json, ObjectNode category) {
        json.get("renderInstructions").fields().forEachRemaining(field ->
                globalRenderInstructions.set(field.getKey(), field.getValue()));

        category.elements().forEachRemaining(t -> {
            ObjectNode terra = (ObjectNode) t;
            JsonNode instructionRefs = terra.get("renderInstructions");
            if (instructionRefs == null) return;
                // instructionRefs still holds the old list, so the loop below can read it after
                // the new array replaces it.
                terra.remove("renderInstructions");
            ArrayNode instructions = terra.putArray("renderInstructions");
            instructionRefs.forEach(ref -> {
                if (ref.isObject()){ //inline customised
                    instructions.add(ref);
                } else {
                    // Numbers or other non-text references are rejected; a name missing from the
                    // table fails with a message naming it.
                    if (!ref.isTextual()) throw new IllegalStateException();
                    ObjectNode i = (ObjectNode) globalRenderInstructions.get(ref.asText());
                    Require.notNull(i, "Missing def for render instruction '" + ref.asText() + "'");
                    instructions.add(i);
                }
                    }
            );
        });

    }

    public static String getClassName(JsonNode textNode) {
        String name = textNode.get("class").asText();
        return getClassName(name);
    }

    /**
     * Each placeholder is cut off together with the single character after it, so
     * "${terrain}.Wall" becomes terrainPath + "Wall". Names without a placeholder are returned as
     * given.
     */
    public static String getClassName(String name) {
        if (name.startsWith("${matter}")) {
            name = matterPath + name.substring(10);
        } else if (name.startsWith("${event}")) {
            name = eventPath + name.substring(9);
        } else if (name.startsWith("${terrain}")) {
            name = terrainPath + name.substring(11);
        } else if (name.startsWith("${simple}")) {
            name = interactorPath + name.substring(10);
        } else if (name.startsWith("${agent}")) {
            name = agentPath + name.substring(9);
        } else if (name.startsWith("${pickups}")) {
            name = pickupsPath + name.substring(11);
        } else if (name.startsWith("${render}")) {
            name = renderPath + name.substring(10);
        }
        return name;
    }

    /**
     * Null until add has run.
     */
    public EventFactory getEventFactory() {
        return eventFactory;
    }

    public Optional<SoundAsset> getMusic() {
        return Optional.ofNullable(music);
    }

    public Optional<String> getTextualPath() {
        return Optional.ofNullable(textualPath);
    }
}
