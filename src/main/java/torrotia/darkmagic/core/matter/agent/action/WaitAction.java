/*
 * Does nothing but report ONGOING each step until its ticker, built from the wait time, returns
 * true from next(), then reports FINISHED.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.util.Ticker;

public class WaitAction implements Action
{
	private final Ticker waitTicker;

	public WaitAction(int waitTime)
	{
		waitTicker = new Ticker(waitTime);
	}


	@Override
	public Status doStep(Board board)
	{
		return waitTicker.next() ? Status.FINISHED : Status.ONGOING;
	}

	@Override
	public void killCleanup(Board board){}
}
