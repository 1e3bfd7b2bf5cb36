/*
 * Makes a damaged agent's sprites blink in a damage color over a nine-tick window. start() rewinds
 * the ticker; each step() then advances it, flips the blink state on even tick counts while it
 * runs, and writes either the damage filter or the neutral filter onto every given instruction.
 */
package torrotia.darkmagic.core.matter.agent;

import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.util.Ticker;

import java.util.List;

public class DamageIndicator {

	public static DamageIndicator red() {
		return new DamageIndicator(new ColorFilter(1f, .2f, .1f, 1));
	}

	public static DamageIndicator colorOfMagic() {
		return new DamageIndicator(new ColorFilter(1f, 0.729f, 0.11f,0.8f, 0.25f));
	}

	public DamageIndicator(ColorFilter colorFilter) {
		damageColor = colorFilter;
		// Moving the ticker to its max count means a new indicator does not blink until start() is
		// called.
		fullTime.setTicks(fullTime.getMaxTicks());
	}

	private final ColorFilter normal = ColorFilter.none();
	private final ColorFilter damageColor;
	private boolean blinker;
	private final Ticker fullTime = new Ticker(9);

	public void start() {
		fullTime.reset();
	}

	public void clear(List<InternalRenderInstruction> instructions) {
		for (InternalRenderInstruction instruction : instructions) {
			instruction.setColorFilter(normal);
		}
	}

	public void step(List<InternalRenderInstruction> instructions) {
		innerStep(instructions);
		visit(instructions);
	}

	private void innerStep(List<InternalRenderInstruction> instructions) {
		// The callback passed to the ticker turns blinking off and resets every instruction to the
		// neutral filter.
		fullTime.next(() -> {
			blinker = false;
			for (InternalRenderInstruction instruction : instructions) {
				instruction.setColorFilter(normal);
			}
		}, false);

		if (fullTime.finished()) {
			return;
		}

		if (fullTime.getTicks() % 2 == 0) {
			blinker = !blinker;
		}
	}

	/**
	 * Runs on every step, so any other color filter on these instructions is overwritten each
	 * tick.
	 */
	private void visit(List<InternalRenderInstruction> instructions) {
		for (InternalRenderInstruction instruction : instructions) {
			if (blinker) {
				instruction.setColorFilter(damageColor);
			} else {
				instruction.setColorFilter(normal);
			}
		}
	}
}
