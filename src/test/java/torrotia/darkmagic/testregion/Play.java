package torrotia.darkmagic.testregion;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.global.ToMainMenuEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.region.SectorManager;

import java.nio.file.Path;
import java.util.Map;

/** Plays the shipped test region the way the README starts it: main menu, Ctrl+T, then keys. */
final class Play {

    private static final Map<InputCode, Point2> STEP = Map.of(
            InputCode.RIGHT, Point2.of(1, 0), InputCode.LEFT, Point2.of(-1, 0),
            InputCode.DOWN, Point2.of(0, 1), InputCode.UP, Point2.of(0, -1));

    static void ctrlT(Path dir) {
        Headless.setUp(dir);
        new ToMainMenuEvent().trigger(null);
        Headless.keys.pressed.add(InputCode.SC_TEST_AREA);
        Headless.loopFrames(1);
        Headless.ticks(2);
    }

    static ControllableAgent player() {
        return GameContext.logic.getPlayer();
    }

    static Board board() {
        return GameContext.logic.getBoard();
    }

    static Point2 pos() {
        return player().getLastKnownPosition();
    }

    /** Holds an arrow key until the player has gone the squares (or is stuck), then lets go and waits for rest. */
    static void walk(InputCode key, int squares) {
        Point2 target = pos().add(STEP.get(key).multiply(squares));
        GameContext.logic.startInput(key);
        for (int i = 0; i < 24 * squares + 24 && !pos().equals(target); i++) {
            tick();
        }
        GameContext.logic.endInput(key);
        rest();
    }

    /** Walks down the column first, then along the row. */
    static void walkTo(int x, int y) {
        int dy = y - pos().getY();
        if (dy != 0) walk(dy > 0 ? InputCode.DOWN : InputCode.UP, Math.abs(dy));
        int dx = x - pos().getX();
        if (dx != 0) walk(dx > 0 ? InputCode.RIGHT : InputCode.LEFT, Math.abs(dx));
    }

    /** Turns on the spot with the turn-only key (MOD_UP, MOD_DOWN, ...). */
    static void face(InputCode turnKey) {
        Headless.press(turnKey);
        rest();
    }

    /** X / Enter: interacts with what the player faces. */
    static void interact() {
        Headless.press(InputCode.OK);
        rest();
    }

    static void closeDialogs() {
        for (int i = 0; i < 20 && GameContext.logic.getDialogController().hasDialog(); i++) {
            Headless.press(InputCode.OK);
        }
    }

    static void rest() {
        for (int i = 0; i < 40 && player().getCurrentAction() != null; i++) {
            tick();
        }
        tick();
    }

    /** One tick; waits for a sector change the game starts on its own thread. */
    static void tick() {
        Headless.ticks(1);
        SectorManager sectors = GameContext.logic.getSectorManager();
        for (int i = 0; i < 200 && sectors != null && GameContext.logic.getBoard() == GameContext.logic.getMainBoard()
                && player().getPosition() != null && !sectors.getCurrentSectorBounds().contains(pos()); i++) {
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private Play() {
    }
}
