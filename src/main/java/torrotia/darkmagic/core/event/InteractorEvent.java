package torrotia.darkmagic.core.event;

import torrotia.aviutil.ReflectBuilder;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.maploader.MapItemFactory;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/** 
 * Events that can be triggered by an {@link Interactor}. */
public interface InteractorEvent {

    /** Called when an {@link Interactor} interacts with the event
     * @param interactor performing the interact
     * @return true if triggered */
    boolean trigger(Interactor interactor);
    
    default void afterEventsLoaded(EventFactory eventFactory) {
        // optional override
    }

    default void afterBoardInit(Board board, Point2 pos) {
        // optional override
    }

    /** Whether the interactor is an agent under player control */
    default boolean isPlayerControlled(Interactor interactor) {
        return interactor instanceof ControllableAgent && ((Agent)interactor).underPlayerControl();
    }

    static InteractorEvent fromJson(ObjectNode json) {
        if (!json.has("class")) {
            throw new IllegalStateException();
        }
        return new ReflectBuilder<InteractorEvent>(MapItemFactory.getClassName(json))
                .withConstructorParamClasses(ObjectNode.class)
                .withConstructorParams(json)
                .get();
    }

    static List<InteractorEvent> listFromJson(ArrayNode json) {
        List<InteractorEvent>instructions = new ArrayList<>();
        json.forEach(jsonInstruction->
            instructions.add(fromJson((ObjectNode) jsonInstruction)));
        return instructions;
    }
}
