/*
 * When its condition holds, triggering stops pending player input, turns the triggering agent
 * toward a configured offset and places a Teleportee interactor at that offset from the event's
 * own cell. The Teleportee runs a timeline on a Ticker built with 70: explosion and sound at tick
 * 12, a sprite visual at 16, the wrapped event fired at 32 and a sprite frame change at 56. The
 * callback given to ticker.next clears its visual, plays a final explosion and removes itself.
 * afterBoardInit must run before trigger, because trigger reads the stored board and pos; both
 * lifecycle hooks are forwarded to the wrapped event.
 */
package torrotia.darkmagic.core.event.scenario;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.event.bool.BoolExpression;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.visuals.Explosion;
import torrotia.darkmagic.core.matter.visuals.SimpleCustomVisual;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProphecyTrifectaEvent implements InteractorEvent {
	private final InteractorEvent event;
	private final Point2 offset;
	private Point2 pos;
	private Board board;

	private final BoolExpression condition;

	public ProphecyTrifectaEvent(ObjectNode json) {
		// The wrapped event is never triggered here directly; only the Teleportee fires it, at
		// tick 32.
		this.event = InteractorEvent.fromJson((ObjectNode) json.get("event"));
		this.offset = new Point2((ObjectNode) json.get("offset"));
		// The condition is read from the same JSON object as the other settings.
		this.condition = BoolExpression.fromJsonOrTaut(json);
	}

	@Override
	public boolean trigger(Interactor interactor) {
		// With a false condition nothing changes, and false is returned.
		if (!condition.get()) {
			return false;
		}

		// The interactor is then cast to Agent, so a trigger by a non-Agent interactor throws
		// ClassCastException.
		GameContext.logic.getInputToActionController().clearState();
		((Agent) interactor).setCurrentDirection(CardinalDirection.closestDirection(offset));
		((Agent) interactor).setStandingAnimation();

		// The target cell is pos plus offset, e.g. pos (4,4) with offset (0,-2) gives (4,2); the
		// agent faced closestDirection of that same offset.
		board.setSimpleInteractor(new Teleportee(this.event), this.pos.add(offset));

		return true;
	}

	@Override
	public void afterEventsLoaded(EventFactory eventFactory) {
		this.event.afterEventsLoaded(eventFactory);
	}

	@Override
	public void afterBoardInit(Board board, Point2 pos) {
		this.board = board;
		this.pos = pos;

		this.event.afterBoardInit(board, pos);
	}

	/**
	 * Interactor that can't be destroyed, pushed, occupied or interacted with, and that is
	 * excluded from persisted position info; it exists only to play the timeline in everyTick.
	 */
	private static class Teleportee extends AbstractPositioned implements SimpleInteractor {

		private final InteractorEvent endEvent;
		private final Ticker ticker = new Ticker(70);
		/**
		 * The same instruction object is handed to the visual at tick 16 and mutated by
		 * setIndex(1) at tick 56.
		 */
		SimpleInstruction instruction = new SimpleInstruction(
				StaticSpriteAsset.static_npcs.config, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.zero(), 0);

		private Teleportee(InteractorEvent endEvent) {
			this.endEvent = endEvent;
		}

		/**
		 * A fresh random id per instance, so each trigger produces a distinct interactor.
		 */
		private final String id = UUID.randomUUID().toString();
		/**
		 * Never filled in this class, so this interactor draws nothing itself; its sprite comes
		 * from the separate visual.
		 */
		private final List<InternalRenderInstruction> instructions = new ArrayList<>();

		@Override
		public Quantity getLife() {
			return Quantity.infinite;
		}

		@Override
		public void everyTick(Board board) {
			if (ticker.getTicks() == 12) {
				board.setProjectile(Explosion.purple(), getPosition());
				GameContext.soundInstructionService.play(StaticSoundAsset.magic2.config);
			}

			if (ticker.getTicks() == 16) {
				board.setVisual(new SimpleCustomVisual(instruction), getPosition());
			}

			if (ticker.getTicks() == 32) {
				// The wrapped event receives a null interactor.
				endEvent.trigger(null);
			}

			if (ticker.getTicks() == 56) {
				instruction.setIndex(1);
			}

			ticker.next(() -> {
				board.clear(getPosition(), Basket::clearVisual);
				board.setProjectile(Explosion.purple(), getPosition());
				GameContext.soundInstructionService.play(StaticSoundAsset.magic2.config);
				// Removing itself is the last step, after the visual is cleared and the final
				// explosion and sound are issued.
				board.clear(getPosition(), Basket::clearSimpleInteractor);
			});
		}

		@Override
		public List<InternalRenderInstruction> getRenderInstructions() {
			return this.instructions;
		}

		@Override
		public PixelPoint getRenderOffset() {
			return PixelPoint.zero();
		}

		@Override
		public DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
			return DamageResult.SURVIVE;
		}

		@Override
		public boolean interact(Board board, Agent agent) {
			return false;
		}

		@Override
		public boolean isFlying() {
			return false;
		}

		@Override
		public boolean isOccupyAbleByAgent() {
			return false;
		}

		@Override
		public boolean isPushable(Board board, CardinalDirection direction) {
			return false;
		}

		@Override
		public void push(Board board, CardinalDirection direction) {
			// Nothing
		}

		@Override
		public boolean shouldPersistPositionInfo() { return false; }

		@Override
		public String getId() {
			return id;
		}
	}
}
