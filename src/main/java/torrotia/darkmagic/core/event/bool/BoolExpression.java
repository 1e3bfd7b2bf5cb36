/*
 * Condition checked against game state each time get is called, with static factories that parse a
 * JSON condition object into a tree of And, Or, Not and leaf checks. Each recognised key in one
 * object adds an expression, and several keys are joined with And, so {"hasItem":"x","not":{...}}
 * needs both to hold. A "class" key instead builds a custom expression by reflection and cannot be
 * mixed with the other keys.
 */
package torrotia.darkmagic.core.event.bool;

import torrotia.aviutil.ReflectBuilder;
import torrotia.aviutil.Require;
import torrotia.darkmagic.core.maploader.MapItemFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public interface BoolExpression {

    boolean get();

    /**
     * A missing "condition" child gives Tautology, so anything without a condition always passes.
     */
    static BoolExpression fromJsonOrTaut(ObjectNode parent) {
        return Optional.ofNullable(parent.get("condition"))
                .map(j -> (ObjectNode) j)
                .map(BoolExpression::fromJson)
                .orElseGet(Tautology::new);
    }

    static BoolExpression fromJson(ObjectNode json) {
        List<BoolExpression> expressions = new ArrayList<>();
        // Keys are checked independently, so several keys in one object add up to several
        // expressions.
        if (json.has("and")) {
            expressions.add(new And(constructListFromJson((ArrayNode) json.get("and"))));
        }
        if (json.has("or")) {
            expressions.add(new Or(constructListFromJson((ArrayNode) json.get("or"))));
        }
        if (json.has("not")) {
            expressions.add(new Not(fromJson((ObjectNode) json.get("not"))));
        }
        if (json.has("hasEvent")) {
            // The singular and plural forms cannot appear together; Require fails if both are
            // present.
            Require.isTrue(!json.has("hasEvents"));
            expressions.add(new HasEvent(json.get("hasEvent").asText()));
        }else if (json.has("hasEvents")) {
            Require.isTrue(!json.has("hasEvent"));
            expressions.add(pluralise(json.get("hasEvents"),HasEvent::new));
        }
        if (json.has("hasItem")) {
            Require.isTrue(!json.has("hasItems"));
            expressions.add(new HasItem(json.get("hasItem").asText()));
        }
        if (json.has("hasItems")) {
            Require.isTrue(!json.has("hasItem"));
            expressions.add(pluralise(json.get("hasItems"), HasItem::new));
        }
        if (json.has("isDestroyed")) {
            JsonNode condition = json.get("isDestroyed");
            if (condition.isTextual()) {
                // A single id can be given as text instead of an array
                expressions.add(new IsDestroyed(condition.asText()));
            }else {
                expressions.add(pluralise(json.get("isDestroyed"), IsDestroyed::new));
            }
        }
        // Only the presence of "hasSave" matters; its value is ignored.
        if (json.has("hasSave")) {
            expressions.add(new HasSave());
        }
        if (json.has("class")) {
            // Require fails if any of the keys above were also given; the reflected class gets the
            // whole JSON object as its sole constructor argument.
            Require.isTrue(expressions.isEmpty());
            return new ReflectBuilder<BoolExpression>(MapItemFactory.getClassName(json))
                    .withConstructorParamClasses(ObjectNode.class)
                    .withConstructorParams(json)
                    .get();
        }
        // An empty object gives Tautology, one key gives its expression unwrapped, and more keys
        // give an And over all of them.
        return expressions.isEmpty() ? new Tautology() :
            expressions.size()==1 ? expressions.get(0) :
            new And(expressions);
    }

    /**
     * Turns a JSON array of ids into an And of per-id checks: ["a","b"] with HasItem::new needs
     * both items, while an empty array gives an And over nothing, which is true.
     */
    private static BoolExpression pluralise(JsonNode array, Function<String,BoolExpression> factory) {
        return new And(StreamSupport.stream(array.spliterator(), false)
                .map(t->factory.apply(t.asText()))
                .collect(Collectors.toList()));
    }

    /**
     * Each element must be an object, and each is parsed recursively by fromJson.
     */
    private static List<BoolExpression> constructListFromJson(ArrayNode array) {
        List<BoolExpression> instructions = new ArrayList<>();
        array.forEach(object -> instructions.add(BoolExpression.fromJson((ObjectNode) object)));
        return instructions;
    }
}
