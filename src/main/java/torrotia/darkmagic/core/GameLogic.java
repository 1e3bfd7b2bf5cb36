/*
 * Holds the running game state, meaning the player, a main board and an optional temporary board,
 * an optional sector manager, dialogs and HUD indicators, and advances it one tick at a time.
 * oneTick first lets dialogs run and stops if one is blocking. Otherwise it ticks the squares in a
 * cropped area around the player, recounts the life, kraft and boss indicators, checks sectors on
 * the main board and, once the player has no position, starts a delayed game-over menu. Input goes
 * to the quick menu, then an open dialog, then the player's input-to-action brain. setPlayer and
 * setBoss create the indicators that ticking and the overlays read, so both are needed first.
 */
package torrotia.darkmagic.core;

import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.dialog.Dialog;
import torrotia.darkmagic.core.dialog.InternalDialogController;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.agent.control.InputToAction;
import torrotia.darkmagic.core.matter.agent.player.NullPlayer;
import torrotia.darkmagic.core.region.SectorManager;
import torrotia.darkmagic.core.sound.SoundInstruction;
import torrotia.darkmagic.core.util.QuantityVisual;
import torrotia.darkmagic.core.util.Ticker;

import java.util.List;
import java.util.stream.Stream;

public class GameLogic implements GameLogicInterface {

    /**
     * Null until setPlayer; rendering and oneTick both dereference it.
     */
    private ControllableAgent player;
    private final InternalDialogController dialogController = new InternalDialogController();
    private final InputToAction agentInputReceiver = new ComplexInputToAction();

    /**
     * Optional, and used only while currentBoard is mainBoard.
     */
    private SectorManager sectorManager;
    private Board mainBoard;
    /**
     * Either the main board or a temporary board set by setTempBoard; the main board is kept for
     * the return.
     */
    private Board currentBoard;

    private QuantityVisual lifeIndicator;
    private QuantityVisual kraftIndicator;
    private QuantityVisual bossLifeIndicator;

    /**
     * clearBoss puts a NullPlayer here, so oneTick always has a boss life to read.
     */
    private Agent currentBoss;

    /**
     * Read with finished() for every square in the pass and advanced once afterward, so all
     * squares in one tick agree on whether every16Tick runs.
     */
    private final Ticker every16 = new Ticker(16);
    /**
     * Advanced only on ticks where the player has no position and no dialog is open; its callback
     * opens the game-over menu.
     */
    private final Ticker gameOverDelay = new Ticker(32);
    private boolean quickMenuEnabled = true;

    @Override
    public Stream<PositionedRenderInstruction> getRenderInstructions() {
        return CropUtil.croppedInstructionStream(player, currentBoard, player.getRenderOffset(), GlobalConstants.FRAME_RADIUS_X, GlobalConstants.FRAME_RADIUS_Y);
    }

    @Override
    public Stream<SoundInstruction> getSoundInstructions() {
        return GameContext.soundInstructionService.nextSoundInstructions();
    }

    @Override
    public Stream<Dialog> getDialogs() {
        return dialogController.getDialogs();
    }

    @Override
    public synchronized void oneTick() {

        // A dialog that does not block still ticks, but the world keeps running alongside it.
        if (dialogController.hasDialog()) {
            dialogController.everyTick();

            if (dialogController.isBlocking()) return;
        }

        // Counts only ticks that actually advance the world, not ticks blocked by a dialog.
        GameContext.tickCount++;

        // If a square's tick switches currentBoard, the remaining squares from the old board's
        // crop fail this check and are skipped.
        final Board thisTick = currentBoard;
        // Only squares within the event-horizon radii around the player are ticked, not the whole
        // board.
        CropUtil.croppedStream(player, currentBoard, GlobalConstants.EVENT_HORIZON_X, GlobalConstants.EVENT_HORIZON_Y)
                .forEach(sq -> {
                    if (sq.isInBoard() && thisTick == currentBoard) {
                        sq.everyTick(currentBoard);

                        if (every16.finished()) {
                            sq.every16Tick(currentBoard);
                        }
                    }
                });

        // The empty callback means this call only advances the counter.
        every16.next(() -> {});

        lifeIndicator.recalculateCount(player.getLife(), 0);
        kraftIndicator.recalculateCount(player.getKraft(), 1);
        bossLifeIndicator.recalculateCount(currentBoss.getLife(), 3);

        if (inMultiSectorMode()) {
            sectorManager.checkNewSectors(player);
        }

        checkGameOver();
    }

    private boolean inMultiSectorMode() {
        return sectorManager != null && currentBoard == mainBoard;
    }

    @Override
    public List<? extends PositionedRenderInstruction> getOverlay1() {
        return lifeIndicator.getInstructions();
    }

    @Override
    public List<? extends PositionedRenderInstruction> getOverlay2() {
        return kraftIndicator.getInstructions();
    }

    @Override
    public List<? extends PositionedRenderInstruction> getOverlay3() {
        return bossLifeIndicator.getInstructions();
    }

    @Override
    public List<Dialog> getOverlay4() {
        return CropUtil.BorderBox.generateBorder(GlobalConstants.FRAME_RADIUS_X, GlobalConstants.FRAME_RADIUS_Y);
    }

    @Override
    public void startInput(Input.InputCode inputCode) {

        // OPTIONS toggles the quick menu even when another dialog is open, and the return keeps
        // the key from reaching that dialog or the agent.
        if (inputCode == Input.InputCode.OPTIONS && quickMenuEnabled) {
            dialogController.toggleQuickMenu(() -> GlobalMenus.quickMenu(player));
            return;
        }

        if (dialogController.hasDialog()) {
            dialogController.handleInput(inputCode);
        }
        else {
            agentInputReceiver.start(inputCode);
        }
    }

    @Override
    public void endInput(Input.InputCode inputCode) {
        // End events always reach the agent receiver, even with a dialog open, so a key held
        // before the dialog opened is still released.
        agentInputReceiver.end(inputCode);
    }

    private void checkGameOver() {
        if (player.getPosition() == null) {
            if (dialogController.hasDialog()) { // something has already paused game
                return;
            }

            Runnable gameOverDialog = () -> dialogController.startDialog(GlobalMenus.gameOverMenu(player));
            gameOverDelay.next(gameOverDialog);
        }
    }

    public Board getBoard() {
        return currentBoard;
    }

    public Board getMainBoard() {
        return mainBoard;
    }

    /**
     * Sets the main board and also makes it the current board; the no-argument overload returns to
     * the main board from a temporary one.
     */
    public void setMainBoard(Board board) {
        this.mainBoard = board;
        this.currentBoard = board;
    }

    public void setMainBoard() {
        currentBoard = mainBoard;
    }

    public void setTempBoard(Board board) {
        this.currentBoard = board;
    }

    public void setSectorManager(SectorManager sectorManager) {
        this.sectorManager = sectorManager;
    }

    public SectorManager getSectorManager() {
        return sectorManager;
    }

    public InternalDialogController getDialogController() {
        return dialogController;
    }

    public InputToAction getInputToActionController() {
        return agentInputReceiver;
    }

    /**
     * The indicators are built from the new player's current life and kraft. The receiver and the
     * player are linked both ways, and clearState then drops any input held for the previous
     * player.
     */
    public void setPlayer(ControllableAgent player) {
        lifeIndicator = new QuantityVisual(player.getLife(), 0, QuantityVisual.Type.HEARTS, true);
        kraftIndicator = new QuantityVisual(player.getKraft(), 1, QuantityVisual.Type.KRAFT, false);

        this.player = player;
        agentInputReceiver.setAgent(player);
        this.player.setBrain(agentInputReceiver);
        agentInputReceiver.clearState();
    }

    public ControllableAgent getPlayer() {
        return player;
    }

    public void setQuickMenuEnabled(boolean quickMenuEnabled) {
        this.quickMenuEnabled = quickMenuEnabled;
    }

    public void setBoss(Agent boss) {
        this.currentBoss = boss;
        // The indicator is rebuilt from the new boss's current life.
        this.bossLifeIndicator = new QuantityVisual(currentBoss.getLife(), 3, QuantityVisual.Type.HEARTS, true);
    }

    public void clearBoss() {
        setBoss(new NullPlayer());
    }
}
