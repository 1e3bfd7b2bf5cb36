/*
 * Steps an agent action one tick at a time; FINISHED and ABORTED both count as done and ONGOING
 * does not. killCleanup receives the board to undo side effects.
 */
package torrotia.darkmagic.core.matter.agent.action;

import torrotia.darkmagic.core.board.Board;

public interface Action {

	public enum Status {
		ONGOING(false),
		FINISHED(true),
		ABORTED(true);

		private Status(boolean done) {
			this.done = done;
		}

		private final boolean done;

		public boolean isDone() {
			return done;
		}
	};

	Status doStep(Board board);

	void killCleanup(Board board);

}
