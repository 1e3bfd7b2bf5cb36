/*
 * Counts calls to next and runs an end action when the count reaches maxTicks, then either
 * restarts or keeps counting.
 */
package torrotia.darkmagic.core.util;

import java.util.Optional;
import java.util.function.Supplier;

public class Ticker {

	private final int maxTicks;
	private int ticks;

	public Ticker(int tickCount) {
		this.maxTicks = tickCount;
	}

	public boolean next() {
		return next(() -> {}, true);
	}

	public boolean next(Runnable endAction) {
		return next(endAction, true);
	}

	public <T> Optional<T> next(Runnable endAction, Supplier<Optional<T>> endResult) {
		return next(endAction, true) ? endResult.get() : Optional.empty();
	}

	// Runs endAction once ticks reaches maxTicks; then either restarts at zero or keeps counting past the end.
	public boolean next(Runnable endAction, boolean autoReset) {
		// Firing needs the count to already equal maxTicks, so it happens on the call after
		// maxTicks increments; Ticker(8) fires every ninth call.
		if (ticks == maxTicks) {
			if (autoReset) {
				ticks = 0;
			} else {
				// Once the count is past maxTicks, equality never holds again, so the action runs
				// only once until reset or setTicks.
				ticks++;
			}
			endAction.run();
			return true;
		}
		ticks++;
		return false;
	}

	public int getTicks() {
		return ticks;
	}

	public int getMaxTicks() {
		return maxTicks;
	}

	public void setTicks(int ticks) {
		this.ticks = ticks;
	}

	public boolean finished() {
		return ticks >= maxTicks;
	}

	public boolean isZero() {
		return ticks == 0;
	}

	/**
	 * Runs the action only while the count equals tick, and does not advance the count.
	 */
	public void on(int tick, Runnable action) {
		if (ticks == tick) {
			action.run();
		}
	}

	public void reset() {
		ticks = 0;
	}
}
