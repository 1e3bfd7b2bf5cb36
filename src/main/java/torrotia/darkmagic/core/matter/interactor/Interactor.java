/*
 * Defines the contract for board objects that agents can interact with. It combines identity,
 * life, persistence and damage handling, and DamageResult tells callers whether a hit killed the
 * object.
 */
package torrotia.darkmagic.core.matter.interactor;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.matter.Identifiable;
import torrotia.darkmagic.core.matter.LifeObject;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.persist.Persistable;

public interface Interactor extends Matter, Identifiable, LifeObject, Persistable, DamageAble {

	public static enum DamageResult {

		/**
		 * Only DEATH sets isDeath, so callers can test the flag instead of comparing constants.
		 */
		SURVIVE(false), REFLECTED (false), DEATH(true);

		public final boolean isDeath;

		private DamageResult(final boolean isDeath) {
			this.isDeath = isDeath;
		}
	}

	boolean interact(Board board, Agent agent);

	boolean isFlying();
}
