/*
 * Tracks a current level against a maximum; the level is not clamped, so increases and decreases
 * can push it above the max or below zero.
 */
package torrotia.darkmagic.core.matter;

/** Numeric level with a max */
@SuppressWarnings("checkstyle:HiddenField")
public class Quantity {

	/**
	 * Shared constants whose level mutators are no-ops: none stays at 0 of 0, and infinite stays
	 * full at Integer.MAX_VALUE.
	 */
	public static Quantity none = new Quantity(0) {
		public void setLevel(long level) {
		}

		public void increase(long level) {
		}

		public void decrease(long level) {
		}
	};
	public static Quantity infinite = new Quantity(Integer.MAX_VALUE) {
		public void setLevel(long level) {
		}

		public void increase(long level) {
		}

		public void decrease(long level) {
		}
	};

	public Quantity(long max, long level) {
		this.max = max;
		this.level = level;

	}

	public Quantity(long max) {
		this.max = max;
		this.level = max;
	}

	private long max;
	private long level;

	public long getMax() {
		return max;
	}

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public void increase(long level) {
		this.level = this.level + level;
	}

	public void decrease(long level) {
		this.level = this.level - level;
	}

	public boolean isBelowZero() {
		// True at zero as well as below it.
		return this.level <= 0;
	}

	public boolean isMax() {
		// Exact match, so a level above the max is not reported as max.
		return this.max == this.level;
	}

	public void setMax(long max) {
		this.max = max;
	}

}
