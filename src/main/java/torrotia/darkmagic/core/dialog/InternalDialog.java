/*
 * Extends a dialog with input-driven paging, an end check, per-tick updates and a reeling state.
 */
package torrotia.darkmagic.core.dialog;

import torrotia.darkmagic.core.input.Input;

public interface InternalDialog extends Dialog {
	boolean hasNext(Input.InputCode code);
	void next(Input.InputCode code);
	boolean end(Input.InputCode code);

    boolean isBlocking();
	
	void everyTick();
	
	void endReel();
	boolean isReeling();

}
