/*
 * Sets up a character-selection screen when a board is initialised: four wizard sprites are
 * shuffled and placed in a row as selectable options. Each option runs its own animation, and a
 * separate player-controlled selector agent moves only between option cells. When the selector
 * interacts, the option under it stops animating and removes the options beside it. After a
 * 32-tick delay it builds a BlueWizard from its sprite and starts a NewGameEvent with the
 * configured region and milestone.
 */
package torrotia.darkmagic.core.event.global;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.dialog.TextRenderCalculator;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.event.InteractorEvent;
import torrotia.darkmagic.core.geometry.AbstractPositioned;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Places the selectable characters in a shuffled row around the trigger position
 */
public class CharacterSelectionTriggerEvent implements InteractorEvent {
	/**
	 * Both values are handed unchanged to every option and then to NewGameEvent. region must be
	 * present in the JSON; a missing milestone stays null.
	 */
	private final String region;
	private final String milestone;
	public CharacterSelectionTriggerEvent(ObjectNode json) {
		region = json.get("region").asText();
		milestone = Optional.ofNullable(json.get("milestone")).map(JsonNode::asText).orElse(null);
	}
	/**
	 * Stepping on the trigger does nothing and reports false; all the setup happens in
	 * afterBoardInit.
	 */
	@Override
	public boolean trigger(Interactor interactor) {
		return false;
	}
	@Override
	public void afterBoardInit(Board board, Point2 pos) {
		// Two sprite configs, each taken once with an empty mapping and once with
		// BlueWizard.profile2, which gives four distinct looks.
		List<SpriteAsset> options = new ArrayList<>(List.of(
				StaticSpriteAsset.wiz_red_2.config.getMapped("wiz-2-0", Collections.emptyMap()),
				StaticSpriteAsset.wiz_red_2.config.getMapped("wiz-2-1", BlueWizard.profile2),
				StaticSpriteAsset.wiz_red_1.config.getMapped("wiz-1-0", Collections.emptyMap()),
				StaticSpriteAsset.wiz_red_1.config.getMapped("wiz-1-1", BlueWizard.profile2)
				));
		// Shuffling means the left-to-right order differs each time the board is initialised.
		Collections.shuffle(options);
		for (int i = 0; i < options.size(); i++) {
			// The offset i - 1 puts the row one cell left of pos and on the same row: for pos
			// (5,3) the options land at (4,3), (5,3), (6,3) and (7,3).
			board.setSimpleInteractor(new CharacterOption(options.get(i), region, milestone), pos.add(i - 1, 0));
		}
	}

	/**
	 * One selectable look on the board. It stays passive until interact sets hasSelected, and its
	 * everyTick then counts down the delay before starting the new game.
	 */
	private static final class CharacterOption extends AbstractIdPositioned implements SimpleInteractor {
		private final String region;
		private final String milestone;
		private CharacterOption(SpriteAsset asset, String region, String milestone) {
			super("option");
			// instructions first holds the looping animation; interact replaces it with a single
			// static sprite.
			this.instruction = createInstruction(asset);
			this.milestone = milestone; // Will end up as a save milestone for agent
			this.instructions = Collections.singletonList(this.instruction);
			this.region = region;
		}
		private boolean hasSelected = false;
		private final Ticker delay = new Ticker(32);
		private final AnimationSequence instruction;
		private List<InternalRenderInstruction> instructions;
		private static AnimationSequence createInstruction(SpriteAsset asset) {
			// Four frames looped by the sequence and advanced once per everyTick.
			return new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
					FrameAnimationSequence.Frame.of(4, 5),
					FrameAnimationSequence.Frame.of(5, 7),
					FrameAnimationSequence.Frame.of(6, 5),
					FrameAnimationSequence.Frame.of(7, 7)
					));
		}
		@Override
		public void everyTick(Board board) {
			// The animation keeps advancing even after selection, but by then it is no longer in
			// the rendered list; only its asset is still read.
			instruction.increment();
			if (hasSelected) {
				// The new game starts only after a selection, once the 32-tick delay fires. The
				// chosen sprite becomes the player's look, and the new player is passed as the
				// triggering interactor.
				delay.next(() -> {
					BlueWizard player = new BlueWizard(instruction.getAsset());
					new NewGameEvent(player, null, region, milestone, true).trigger(player);
				});
			}
		}
		@Override
		public List<InternalRenderInstruction> getRenderInstructions() {
			return instructions;
		}
		@Override
		public PixelPoint getRenderOffset() {
			return PixelPoint.zero();
		}
		@Override
		public Quantity getLife() {
			return Quantity.none;
		}
		@Override
		public DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
			return DamageResult.SURVIVE;
		}
		@Override
		public boolean interact(Board board, Agent agent) {
			hasSelected = true;
			// This freezes the chosen option on one static frame of the same asset at the same z
			// level.
			instructions = Collections.singletonList(new SimpleInstruction(instruction.getAsset(), CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.zero(), 1));
			// This walks left one cell at a time, clearing simple interactors, and stops at the
			// first cell where nothing was cleared. Only the contiguous row goes. For example,
			// selecting (5,3) in the row 4..7 clears (4,3), then (3,3) returns null and the walk
			// stops.
			Point2 point = getPosition();
			while (point != null) {
				point = point.subtract(Point2.of(1, 0));
				Interactor i = board.clear(point, Basket::clearSimpleInteractor);
				if (i == null) {
					point = null;
				}
			}
			// The walk restarts from this option's own cell and then goes right. With the row
			// above it clears (6,3) and (7,3) and stops at (8,3), so the chosen option is the only
			// one left.
			point = getPosition();
			while (point != null) {
				point = point.add(Point2.of(1, 0));
				Interactor i = board.clear(point, Basket::clearSimpleInteractor);
				if (i == null) {
					point = null;
				}
			}
			return false;
		}
		@Override
		public boolean isFlying() {
			return false;
		}
		@Override
		public boolean isOccupyAbleByAgent() {
			// The selector agent must be able to stand on the option's cell to pick it.
			return true;
		}
		@Override
		public boolean isPushable(Board board, CardinalDirection direction) {
			return false;
		}
		@Override
		public void push(Board board, CardinalDirection direction) { }
		@Override
		public boolean shouldPersistPositionInfo() {
			return false;
		}
	}

	/**
	 * Non-map agent that you control
	 */
	public static class CharacterSelector extends AbstractPositioned implements ControllableAgent {
		/**
		 * This flag guards both moving and selecting, so only the first interaction counts and the
		 * cursor freezes afterwards.
		 */
		private boolean hasNotSelected = true;
		private final List<InternalRenderInstruction> instructions = new ArrayList<>();
		public CharacterSelector() {
			// The rendered text glyphs are copied into new instructions at ABOVE2_Z, keeping each
			// glyph's sprite cell and colour filter, so the text draws above the options.
			List<SimpleInstruction> text = TextRenderCalculator.fromString(
					FontInstructionSet.ooc(),
					"SELECT CHARACTER"
					+ "\n\n\n\n\n\n"
					+ "\n" + "  [{kLEFT}] [{kY1}] [{kRIGHT}]",
					PixelPoint.of(-56, -60), 200).stream()
					.map(v -> new SimpleInstruction(
							v.getAsset(), CommonGraphicalZLevels.ABOVE2_Z.z, v.getPosition(), v.getSpriteColumn(), v.getSpriteRow()
							).withColorFilter(v.getColorFilter()))
					.collect(Collectors.toList());
			instructions.addAll(text);
			instructions.add(new SimpleInstruction(StaticSpriteAsset.selector.config, CommonGraphicalZLevels.ABOVE2_Z.z, PixelPoint.of(-2, -1), 0));
		}
		/**
		 * The JSON, factory and id are ignored; map-built selectors look the same as ones built in
		 * code.
		 */
		public CharacterSelector(ObjectNode json, EventFactory eventFactory, String id) {
			this();
		}
		@Override
		public Action getCurrentAction() {
			return null;
		}
		@Override
		public void setCurrentAction(Action action) { }
		@Override
		public Optional<Action> createMovementAction(CardinalDirection direction) {
			// The move is applied directly to the board and no Action is ever returned. The target
			// must be passable and must hold a simple interactor, which confines the selector to
			// the option row. Each successful step plays the menu sound.
			Point2 destination = getPosition().add(direction.dir);
			if (hasNotSelected
					&& GameContext.logic.getBoard().isPassable(this, destination, direction)
					&& GameContext.logic.getBoard().get(destination, Basket::getSimpleInteractor).isPresent()) {
				GameContext.soundInstructionService.play(StaticSoundAsset.menu5.config);
				GameContext.logic.getBoard().moveAgent(this, destination);
			}
			return Optional.empty();
		}
		@Override
		public Optional<Action> createTurnAction(CardinalDirection direction) {
			// Turning also moves, so a turn key shifts the cursor just like a step.
			return createMovementAction(direction);
		}
		@Override
		public Optional<Action> createAttackAction(AttackType code, CardinalDirection direction) {
			return Optional.empty();
		}
		@Override
		public Optional<Action> createInteractAction() {
			if (hasNotSelected) {
				hasNotSelected = false;
				// Clearing the list hides the banner and the cursor sprite once a choice is made.
				instructions.clear();
				// The option under the selector does the real work: it freezes itself, removes its
				// neighbours and later starts the game.
				GameContext.logic.getBoard().get(getPosition(), Basket::getSimpleInteractor).ifPresent(i -> i.interact(GameContext.logic.getBoard(), this));
			}
			return Optional.empty();
		}
		@Override
		public Point2 getLastKnownPosition() { return getPosition(); }
		@Override
		public Point2 getInitialPosition() { return getPosition(); }
		@Override
		public void setLimboPosition(Point2 limbo) { }
		@Override
		public Point2 getLimboPosition() { return getPosition(); }
		@Override
		public void setBrain(Brain brain) { }
		@Override
		public ObjectNode toJson() { return null; }
		@Override
		public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
			// canMoveTo follows the walking-agent rules, while createMovementAction checks the
			// board's isPassable and the presence of an option.
			return AbstractWalkingAgent.canWalkBetween(board, dest, direction);
		}
		@Override
		public void setMainRenderInstruction(InternalRenderInstruction renderInstructions) { }
		@Override
		public void setCurrentDirection(CardinalDirection direction) { }
		@Override
		public CardinalDirection getCurrentDirection() { return CardinalDirection.N; }
		@Override
		public void setPixelOffset(PixelPoint offset) { }
		@Override
		public boolean underPlayerControl() { return true; }
		@Override
		public boolean isFlying() { return false; }
		@Override
		public void setStandingAnimation() { }
		@Override
		public void setIsPinned(boolean isPinned) { }
		@Override
		public boolean appearsToBePinned() { return false; }
		@Override
		public boolean interact(Board board, Agent agent) { return false; }
		@Override
		public String getId() { return "player"; }
		@Override
		public Quantity getLife() { return Quantity.none; }

		@Override
		public void everyTick(Board board) { }
		@Override
		public List<InternalRenderInstruction> getRenderInstructions() { return instructions; }
		@Override
		public PixelPoint getRenderOffset() {
			return PixelPoint.zero();
		}
		@Override
		public boolean shouldPersistPositionInfo() {
			return false;
		}
		@Override
		public DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) { return DamageResult.SURVIVE; }
	}
}
