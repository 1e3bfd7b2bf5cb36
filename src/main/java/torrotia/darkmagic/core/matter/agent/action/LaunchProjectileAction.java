/*
 * Plays a directional cast animation and releases a projectile partway through it, paying the cost
 * from the agent's kraft. The animation is chosen once from the projectile's direction, and each
 * step turns the agent that way. The ticker decides when the action ends and restores the standing
 * animation.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.graphics.renderinstruction.AnimationSequence;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.util.Ticker;

public class LaunchProjectileAction implements Action {
	private final Agent agent;
	private final Projectile projectile;
	private final AnimationSequence animationSequence;
	private final int cost;
	private final Ticker ticker;
	private final int releaseTime;

	public LaunchProjectileAction(Agent agent, Projectile projectile, int cost, CardinalDirectionAnimSet animSet, int totalTime, int releaseTime) {
		this.agent = agent;
		this.projectile = projectile;
		this.animationSequence = animSet.get(projectile.getDirection());
		this.cost = cost;
		this.ticker = new Ticker(totalTime);
		this.releaseTime = releaseTime;
		Require.isTrue(totalTime >= releaseTime);
	}

	@Override
	public Status doStep(Board board) {
		Require.isTrue(agent.isInBoard());
		agent.setCurrentDirection(projectile.getDirection());
		agent.setMainRenderInstruction(animationSequence);
		// The first step shows the sequence's starting frame; later steps advance it.
		if (ticker.getTicks() != 0) {
			animationSequence.increment();
		}
		if (ticker.getTicks() == releaseTime) {
			// Kraft is checked only at the release tick, so an agent with too little aborts there
			// without placing the projectile or paying.
			if (agent.getKraft().getLevel() < cost) {
				return Status.ABORTED;
			}
			board.setProjectile(projectile, agent.getPosition());
			agent.getKraft().decrease(cost);

		}
		return ticker.next(agent::setStandingAnimation) ? Status.FINISHED : Status.ONGOING;
	}

	@Override
	public void killCleanup(Board board) {
	}

}
