/*
 * Defines board items that agents may step onto, push or group, and builds them from map JSON by
 * reflection. fromJson reads a class name from the JSON and calls that class's constructor taking
 * (ObjectNode, EventFactory, String), so any implementation loaded this way must declare exactly
 * that constructor.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.aviutil.ReflectBuilder;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.maploader.MapItemFactory;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface SimpleInteractor extends Interactor {

	static SimpleInteractor fromJson(final ObjectNode json, final EventFactory eventFactory,
		final String id) {

		return new ReflectBuilder<SimpleInteractor>(MapItemFactory.getClassName(json))
			.withConstructorParamClasses(ObjectNode.class, EventFactory.class, String.class)
			.withConstructorParams(json, eventFactory, id)
			.get();
	}

	boolean isOccupyAbleByAgent();

	/**
	 * Anything an agent can occupy can also be flown over, unless an implementation overrides
	 * this.
	 */
	default boolean isFlyByAble() {
		return isOccupyAbleByAgent();
	}

	boolean isPushable(Board board, final CardinalDirection direction);

	void push(Board board, final CardinalDirection direction);

	default Optional<String> getGroup() {
		return Optional.empty();
	}

}
