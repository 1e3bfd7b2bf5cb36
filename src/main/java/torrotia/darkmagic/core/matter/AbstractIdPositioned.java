/*
 * Gives positioned matter a fixed string id, taken from the JSON definition's "id" field when it
 * has one and from the constructor argument otherwise.
 */
package torrotia.darkmagic.core.matter;

import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.Positioned;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;
import java.util.Optional;

public abstract class AbstractIdPositioned extends AbstractPositioned implements Positioned, Identifiable {
	private final String id;

	protected AbstractIdPositioned(ObjectNode json, String id) {
		// The fallback id is null-checked only when the JSON has no "id" field.
		this.id = Optional.ofNullable(json.get("id")).map(JsonNode::asText).orElseGet(() -> Objects.requireNonNull(id));
	}

	protected AbstractIdPositioned(String id) {
		this.id = Objects.requireNonNull(id);
	}

	public String getId() {
		return id;
	}

}
