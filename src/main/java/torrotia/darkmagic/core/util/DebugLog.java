/*
 * Gives each class a debug logger that is switched on or off once, at creation, by
 * GlobalConstants.DEBUG_LOGGING. Active writes formatted lines to standard output, and Inactive
 * discards every message.
 */
package torrotia.darkmagic.core.util;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GlobalConstants;

public interface DebugLog {

	static DebugLog create(Class<?> clazz) {
		return GlobalConstants.DEBUG_LOGGING
				? new Active(clazz)
				: new Inactive();
	}

	private static void debug(Class<?> clazz, String message, Object... args) {
		// Uses String.format, so the placeholders must match args; a line has the form
		// |#tick|AStar|message.
		System.out.println("|#" + GameContext.tickCount + "|" + clazz.getSimpleName() + "|" +
		String.format(message, args));
	}

	void debug(String message, Object... args);
	
	final class Active implements DebugLog {

		private final Class<?> clazz;

		private Active(Class<?> clazz) {
			this.clazz = clazz;
		}

		@Override
		public void debug(String message, Object... args) {
			DebugLog.debug(clazz, message, args);
		}
	}
	
	final class Inactive implements DebugLog {

		private Inactive() {
		}

		@Override
		public void debug(String message, Object... args) {
			// no op
		}
	} 
	
}
