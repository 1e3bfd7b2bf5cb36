/*
 * Drives an idle wasp with random single-step moves, except that while it stands on water it
 * prefers stepping onto an adjacent non-water tile. Calls pass through a Ticker held in a field,
 * which is given a no-op and the idle-move supplier. The ticker's result is returned unchanged.
 */
package torrotia.darkmagic.core.matter.agent.action.ai.resolver.idle;

import torrotia.aviutil.RandomUtil;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.terrain.custom.Water;
import torrotia.darkmagic.core.util.Ticker;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class WaspIdleActionResolver implements ActionResolver {
	
	private final Ticker waitingTicker = new Ticker(3);

	public WaspIdleActionResolver() {
		
	}


	@Override
	public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
		return waitingTicker.next(()->{}, () -> getIdleAction(board, agent));
	}

	private Optional<Action> getIdleAction(Board b, ControllableAgent agent) {
		if(b.getTerrain(agent.getPosition()).filter(t -> t instanceof Water).isPresent()) {			

			// Keeps only directions whose neighbour has terrain that is not water, so neighbours
			// with no terrain are excluded too.
			List<CardinalDirection> allowed =	Arrays.stream(CardinalDirection.values())
				.filter(dir -> {
					Point2 pos = agent.getPosition().add(dir.dir);
					return b.getTerrain(pos).filter(t -> !(t instanceof Water)).isPresent();
				})
				.collect(Collectors.toList());
			
			// When every neighbour is water or has no terrain, it falls back to any random
			// direction.
			if(allowed.isEmpty()) {				
				return getRandomMoveAction(b, agent);
			}
				
			// Picks uniformly among the allowed directions, for example index 0 or 1 when two
			// qualify.
			return agent.createMovementAction(allowed.get(RandomUtil.get().nextInt(allowed.size())));
		}else {
			return getRandomMoveAction(b, agent);
		}
	}
	
	private Optional<Action> getRandomMoveAction(Board b, ControllableAgent agent) {
		return agent.createMovementAction(CardinalDirection.randomDirection());
	}
}
