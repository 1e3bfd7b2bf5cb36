/*
 * Contract for board pieces that move, face a direction, are drawn with a render instruction and
 * pixel offset, and can be pinned or player-controlled. The static fromJson builds a concrete
 * agent from map JSON by reflection. The defaults put an agent on team BRAVO, with no kraft and an
 * empty Progress.
 */
package torrotia.darkmagic.core.matter.agent;

import torrotia.aviutil.ReflectBuilder;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.maploader.MapItemFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.player.Progress;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** An Agent is capable of triggering Actions */
public interface Agent extends Interactor {
	
	/**
	 * The class is named in the JSON and must declare a constructor taking ObjectNode,
	 * EventFactory and String in that order.
	 */
	static Agent fromJson(ObjectNode json, EventFactory eventFactory, String id) {
		return new ReflectBuilder<Agent>(MapItemFactory.getClassName(json))
				.withConstructorParamClasses(ObjectNode.class, EventFactory.class, String.class)
				.withConstructorParams(json, eventFactory, id)
				.get();
	}

	boolean canMoveTo(Board board, Point2 currentPosition, CardinalDirection direction);

	void setMainRenderInstruction(InternalRenderInstruction renderInstructions);

	void setCurrentDirection(CardinalDirection direction);

	CardinalDirection getCurrentDirection();

	void setPixelOffset(PixelPoint offset);

	boolean underPlayerControl();

	/**
	 * Unless overridden, agents are BRAVO, whose opposite in Team.getOpposite is ALPHA.
	 */
	default Team getTeam() {
		return Team.BRAVO;
	}

	/** Resource required to act out something */
	default Quantity getKraft() {
		return Quantity.none;
	}

	default Progress getProgress() {
		// A new Progress is returned on every call, so nothing recorded on it persists unless an
		// implementation overrides this.
		return new Progress();
	}

	void setStandingAnimation();

	void setIsPinned(boolean pinned);

	boolean appearsToBePinned();

}
