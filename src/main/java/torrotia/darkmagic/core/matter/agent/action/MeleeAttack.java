/*
 * Plays a melee swing in one direction and lands its damage on a fixed tick. Each step shows and
 * advances the directional animation and shifts the agent's sprite along the direction. At tick 5
 * the swing hits whatever is on the facing tile and any simple interactor on the agent's own tile.
 * When the ticker ends, the offset, facing and standing animation are restored; killCleanup
 * restores only the offset.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.sound.StaticSoundAsset;
import torrotia.darkmagic.core.util.Ticker;

import java.util.Optional;
import java.util.function.Consumer;

public class MeleeAttack implements Action {
	private final Agent agent;
	private final CardinalDirection direction;
	private final AnimationSequence anim;
	private final Ticker attackTicker;
	private final int damage;
	private final int animOffset;

	public MeleeAttack(Agent agent, CardinalDirection direction, CardinalDirectionAnimSet anims, int damage) {
		// Defaults: an eight-tick swing with a sprite shift of 20 along the direction.
		this(agent, direction, anims, damage, 8, 20);
	}

	public MeleeAttack(Agent agent, CardinalDirection direction, CardinalDirectionAnimSet anims, int damage, int speed, int animOffset) {
		this.agent = agent;
		// A null direction means the agent's current facing.
		this.direction = direction == null ? agent.getCurrentDirection() : direction;
		this.damage = damage;
		anim = anims.get(this.direction);
		this.attackTicker = new Ticker(speed);
		this.animOffset = animOffset;
	}

	@Override
	public Status doStep(Board board) {
		Require.isTrue(agent.isInBoard());
		agent.setMainRenderInstruction(anim);
		anim.increment();
		agent.setPixelOffset(PixelPoint.of(direction.dir.multiply(animOffset)));
		// The hit sound plays once for the facing tile if it holds an agent or a simple interactor
		// or is terrain an agent cannot occupy, and again for an interactor on the agent's own
		// tile.
		if (attackTicker.getTicks() == 5) {

			Consumer<Interactor> dish = target -> {
				// The agent faces the attack direction before each target takes damage.
				agent.setCurrentDirection(direction);
				target.receiveDamage(direction, board, damage);
			};

			Optional<Basket> basket = board.getBoardData().get(agent.getPosition().add(direction.dir));
			basket
					.filter(b -> b.getAgent().isPresent() || b.getSimpleInteractor().isPresent() || !b.getTerrain().canBeOccupiedByAgent())
					.ifPresent(b -> playHit());

			basket
					.flatMap(Basket::getAgent)
					.ifPresent(dish);

			basket
					.flatMap(Basket::getSimpleInteractor)
					.ifPresent(dish);

			board
					.get(agent.getPosition(), Basket::getSimpleInteractor)
					.ifPresent(i -> {
						playHit();
						dish.accept(i);
					});
		}
		return (attackTicker.next(() -> {
			agent.setPixelOffset(PixelPoint.of(0, 0));
			agent.setCurrentDirection(direction);
			agent.setStandingAnimation();
		})) ? Status.FINISHED : Status.ONGOING;
	}

	@Override
	public void killCleanup(Board board) {
		agent.setPixelOffset(PixelPoint.of(0, 0));
	}

	private void playHit() {
		GameContext.soundInstructionService.play(StaticSoundAsset.hit.config);
	}

}
