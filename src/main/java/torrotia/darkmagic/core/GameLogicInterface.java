/*
 * Contract for the game logic: oneTick advances one step, startInput and endInput mark the start
 * and end of an input code, and the getters supply render instructions, sound instructions,
 * dialogs and four overlay lists, the fourth holding Dialogs rather than positioned render
 * instructions.
 */
package torrotia.darkmagic.core;

import torrotia.darkmagic.core.dialog.Dialog;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.sound.SoundInstruction;

import java.util.List;
import java.util.stream.Stream;

public interface GameLogicInterface {

    List<? extends PositionedRenderInstruction> getOverlay1();

    List<? extends PositionedRenderInstruction> getOverlay2();

    List<? extends PositionedRenderInstruction> getOverlay3();

    List<Dialog> getOverlay4();

    Stream<PositionedRenderInstruction> getRenderInstructions();

    Stream<SoundInstruction> getSoundInstructions();

    Stream<Dialog> getDialogs();

    void oneTick();

    void startInput(Input.InputCode inputCode);

    void endInput(Input.InputCode inputCode);

}
