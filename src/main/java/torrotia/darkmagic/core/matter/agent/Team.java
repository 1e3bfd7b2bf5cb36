package torrotia.darkmagic.core.matter.agent;

/** Has relations to other teams (some may be static) */
public enum Team {
	ALPHA,
	BRAVO,
	CHARLIE, // Harmless
	DELTA; // Indifferent to everyone;

	public static Team getOpposite(Team team) {
		if (team == BRAVO) {
			return ALPHA;
		} else if (team == ALPHA) {
			return BRAVO;
		} else {
			return DELTA;
		}
	}

	public boolean isFriendly(Team other) {
		if (this == DELTA) {
			return false;
		}
		if (this == CHARLIE) {
			return true;
		}
		if (this == other) {
			return true;
		}
		return other == CHARLIE;
	}

}
