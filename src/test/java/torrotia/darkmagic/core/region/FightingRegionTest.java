/*
 * Plays whole scenes of testregion2 through the headless game: each test enters the test area with
 * the Ctrl+T shortcut from the main menu, may jump to a sector with LoadRegionEvent, then walks,
 * presses keys and ticks while checking the board, life, kraft and dialogs. Walking feeds input
 * through GameContext.logic and counts changed squares, and it also waits for the sector ahead,
 * which loads in the background. The scenes cover the wizard's shot, aim and teleport, the
 * PurpleMan form, enemies that chase, hit and die, a boss and its portal, spawners, the captain,
 * hazards and game over. All state lives in the shared GameContext, so every scene starts with
 * ctrlT, which resets it through Headless.setUp.
 */
package torrotia.darkmagic.core.region;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.darkmagic.core.event.global.ToMainMenuEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.input.Input.InputCode;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.darkmagic.core.matter.agent.control.ComplexInputToAction;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.agent.enemy.SkelClubman;
import torrotia.darkmagic.core.matter.agent.enemy.SkelMage;
import torrotia.darkmagic.core.matter.agent.enemy.SkelSwordsman;
import torrotia.darkmagic.core.matter.agent.npc.Boat;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.darkmagic.core.matter.agent.player.PurpleMan;
import torrotia.darkmagic.core.matter.projectile.FlyingOrb;
import torrotia.darkmagic.core.matter.sokoban.Portal;
import torrotia.darkmagic.core.matter.visuals.Crosshairs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.core.input.Input.InputCode.DOWN;
import static torrotia.darkmagic.core.input.Input.InputCode.LEFT;
import static torrotia.darkmagic.core.input.Input.InputCode.RIGHT;
import static torrotia.darkmagic.core.input.Input.InputCode.UP;

/** Fighting, enemies, spawners, hazards and game over in testregion2's sectors east of x 59 (gate, arena, beasts, lair). */
class FightingRegionTest {

    private static final String REGION = "${maps}/regions/testregion2";
    /**
     * Points handed to startIn to choose a sector; walking 58 squares east from the test area's
     * start also ends on GATE.
     */
    private static final Point2 GATE = Point2.of(61, 7);
    private static final Point2 ARENA = Point2.of(91, 7);
    private static final Point2 LAIR = Point2.of(91, 25);
    private static final Point2 HARBOUR = Point2.of(2, 36);

    @TempDir
    Path dir;

    /** Ctrl+T in the main menu, as the game loop reads it. */
    private void ctrlT() {
        // Resets the headless game into the temp dir, so each test and each restart inside one
        // test starts from fresh state.
        Headless.setUp(dir);
        new ToMainMenuEvent().trigger(null);
        pressInLoop(InputCode.SC_TEST_AREA);
    }

    private static void pressInLoop(InputCode code) {
        // The code sits in the pressed set for one frame and is then cleared, so it acts once.
        Headless.keys.pressed.add(code);
        Headless.loopFrames(1);
        Headless.keys.clear();
    }

    /** Puts the player on the spawn of the sector holding the point, as loading a save made there does. */
    private static void startIn(Point2 sector) {
        // Needs ctrlT first, since it triggers with the player that the test area created.
        new LoadRegionEvent(REGION, sector).trigger(player());
    }

    private static ControllableAgent player() {
        return GameContext.logic.getPlayer();
    }

    private static Board board() {
        return GameContext.logic.getBoard();
    }

    private static Point2 at() {
        return player().getLastKnownPosition();
    }

    /**
     * Holds the key until the player has changed squares the given number of times (a first press may only turn);
     * waits for the sector ahead, which loads in the background.
     */
    private static void walk(InputCode code, int squares) {
        GameContext.logic.startInput(code);
        // The one-square step for this movement code, used to find the square ahead.
        Point2 ahead = ComplexInputToAction.fromMovement(code).dir;
        // Stops after 40 ticks per square asked for, so a blocked walk ends rather than looping,
        // and the caller's position assert then fails.
        for (int moved = 0, i = 0; moved < squares && i < 40 * squares; i++) {
            // Before each tick waits up to 300 sleeps of 10 ms, about 3 seconds, until the board
            // data holds the square ahead, so a sector still loading does not stop the walk at its
            // edge.
            for (int wait = 0; wait < 300 && board().getBoardData().get(at().add(ahead)).isEmpty(); wait++) {
                sleep();
            }
            Point2 before = at();
            Headless.ticks(1);
            // A tick that only turns the player leaves the position unchanged and is not counted.
            moved += at().equals(before) ? 0 : 1;
        }
        GameContext.logic.endInput(code);
        // The ticks after release let the last step finish before the caller reads the position.
        Headless.ticks(12);
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Wrapped in an unchecked exception so walk and its callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static void face(CardinalDirection direction) {
        // Presses only when the facing differs, using the MOD_ code that matches the direction,
        // then waits 4 ticks before the next action.
        if (player().getCurrentDirection() != direction) {
            Headless.press(direction == CardinalDirection.N ? InputCode.MOD_UP : direction == CardinalDirection.S ? InputCode.MOD_DOWN
                    : direction == CardinalDirection.E ? InputCode.MOD_RIGHT : InputCode.MOD_LEFT);
            Headless.ticks(4);
        }
    }

    private static List<Agent> enemies() {
        // Enemies are the agents of team BRAVO in the board's rooster, collected into a list at
        // the time of the call.
        return board().getRooster().getTeam(Team.BRAVO).collect(Collectors.toList());
    }

    @Test
    void theWizardShootsAimsTeleportsAndTurnsIntoPurpleManAndBack() {
        ctrlT();
        walk(RIGHT, 58);
        assertEquals(GATE, at());

        // A1 fires an orb: kraft drops to 5, and the FlyingOrb is looked for across five squares
        // east since it may already have flown on.
        Headless.press(InputCode.A1);
        assertEquals(5, player().getKraft().getLevel());
        assertTrue(IntStream.rangeClosed(0, 4).anyMatch(i -> board().get(at().add(i, 0), Basket::getProjectile).filter(p -> p instanceof FlyingOrb).isPresent()));
        // After 80 ticks the spent kraft has come back to 6.
        Headless.ticks(80);
        assertEquals(6, player().getKraft().getLevel());

        // While MOD_A1 is held, Crosshairs show 4 squares east; it is released before the next
        // press.
        GameContext.logic.startInput(InputCode.MOD_A1);
        Headless.ticks(2);
        assertInstanceOf(Crosshairs.class, board().get(at().add(4, 0), Basket::getVisual).orElseThrow());
        GameContext.logic.endInput(InputCode.MOD_A1);

        // A2 moves the player three squares east and leaves kraft at 3, down from the 6 seen
        // before aiming.
        Headless.press(InputCode.A2);
        Headless.ticks(30);
        assertEquals(GATE.add(3, 0), at());
        assertEquals(3, player().getKraft().getLevel());

        // From GATE (61,7) the teleport gave (64,7); five east and two south reach (69,9), where
        // the player is a PurpleMan whose A2 starts a MeleeAttack.
        walk(RIGHT, 5);
        walk(DOWN, 2);
        assertInstanceOf(PurpleMan.class, player());
        assertEquals(Point2.of(69, 9), at());
        GameContext.logic.startInput(InputCode.A2);
        Headless.ticks(1);
        assertInstanceOf(MeleeAttack.class, player().getCurrentAction());
        GameContext.logic.endInput(InputCode.A2);
        Headless.ticks(12);

        // The shortcut pressed again in play turns the player back into a BlueWizard on the same
        // square.
        pressInLoop(InputCode.SC_TEST_AREA);
        assertInstanceOf(BlueWizard.class, player());
        assertEquals(Point2.of(69, 9), at());

        // Two steps east turn it into a PurpleMan once more.
        walk(RIGHT, 2);
        assertInstanceOf(PurpleMan.class, player());
    }

    @Test
    void enemiesSeeChaseAndHitThePlayerAndShowDamageAndDie() {
        ctrlT();
        startIn(ARENA);
        walk(RIGHT, 6);
        // The arena's four enemies are picked by x from 90 and y up to 14, leaving out enemies of
        // other loaded sectors.
        List<Agent> arena = enemies().stream().filter(a -> a.getPosition().getX() >= 90 && a.getPosition().getY() <= 14).collect(Collectors.toList());
        assertEquals(4, arena.size());
        List<Point2> homes = arena.stream().map(Agent::getPosition).collect(Collectors.toList());
        // Waits up to 1500 ticks for the first hit; the homes saved above then show that at least
        // one enemy moved closer.
        for (int i = 0; i < 1500 && player().getLife().isMax(); i++) {
            Headless.ticks(1);
        }
        assertFalse(player().getLife().isMax());
        // The null check skips an enemy already gone from the board.
        assertTrue(IntStream.range(0, 4).anyMatch(i -> arena.get(i).getPosition() != null && Point2.manhattanDistance(arena.get(i).getPosition(), at()) < Point2.manhattanDistance(homes.get(i), at())));

        boolean[] flashed = {false};
        for (int i = 0; i < 3000 && arena.stream().allMatch(a -> a.getPosition() != null); i++) {
            // Life is refilled every tick so the player outlasts the fight; an adjacent enemy is
            // faced and hit with A1 only when no action is running.
            player().getLife().setLevel(player().getLife().getMax());
            Optional<Agent> next = arena.stream().filter(a -> Point2.manhattanDistance(a.getPosition(), at()) == 1).findAny();
            if (player().getCurrentAction() == null && next.isPresent()) {
                face(CardinalDirection.fromPoint(Point2.direction(at(), next.get().getPosition())).orElseThrow());
                Headless.press(InputCode.A1);
            }
            Headless.ticks(1);
            // Any render instruction with a colour filter other than none counts as the damage
            // flash.
            flashed[0] |= arena.stream().anyMatch(a -> a.getRenderInstructions().stream().anyMatch(r -> r.getColorFilter() != ColorFilter.none()));
        }
        Agent dead = arena.stream().filter(a -> a.getPosition() == null).findAny().orElseThrow();
        assertTrue(flashed[0]);
        // The dead enemy, whose position is null, must also be gone from the team list.
        assertTrue(enemies().stream().noneMatch(a -> a == dead));
    }

    @Test
    void theSittingMageStandsUpAsABossAndItsDeathOpensAPortalBack() {
        ctrlT();
        startIn(LAIR);
        // Position (5,7) is in the lair's own small coordinates, and overlay 3 is still empty
        // before the mage wakes.
        walk(DOWN, 3);
        walk(RIGHT, 3);
        assertEquals(Point2.of(5, 7), at());
        assertTrue(GameContext.logic.getOverlay3().isEmpty());
        walk(UP, 2);
        // After two steps north, waits up to 40 ticks for the mage to stand at (5,1); by then
        // overlay 3 is no longer empty.
        for (int i = 0; i < 40 && board().get(Point2.of(5, 1), Basket::getAgent).isEmpty(); i++) {
            Headless.ticks(1);
        }
        SkelMage mage = (SkelMage) board().get(Point2.of(5, 1), Basket::getAgent).orElseThrow();
        assertFalse(GameContext.logic.getOverlay3().isEmpty());

        // Life 1 lets one A1 hit kill it; a Portal is left on its square, and four steps north
        // through it lead to (96,28) on the main board.
        mage.getLife().setLevel(1);
        Headless.press(InputCode.A1);
        Headless.ticks(20);
        assertNull(mage.getPosition());
        assertInstanceOf(Portal.class, board().get(Point2.of(5, 1), Basket::getSimpleInteractor).orElseThrow());
        walk(UP, 4);
        assertEquals(Point2.of(96, 28), at());
        assertTrue(board() == GameContext.logic.getMainBoard());
    }

    @Test
    void spawnersBringSkeletons() {
        ctrlT();
        startIn(LAIR);
        walk(RIGHT, 3);
        assertEquals(Point2.of(94, 25), at());
        // Entering at (94,25) shows a SkelClubman already there with y 15 or more.
        assertTrue(enemies().stream().anyMatch(a -> a instanceof SkelClubman && a.getPosition().getY() >= 15));

        Set<Agent> swordsmen = new HashSet<>();
        // For 600 ticks the player is kept at full life while each SkelSwordsman seen is added to
        // a set, so each one counts once; two or more mean the spawners kept bringing them.
        for (int i = 0; i < 600; i++) {
            player().getLife().setLevel(player().getLife().getMax());
            Headless.ticks(1);
            enemies().stream().filter(a -> a instanceof SkelSwordsman).forEach(swordsmen::add);
        }
        assertTrue(swordsmen.size() >= 2);
    }

    @Test
    void theCaptainLeavesTheTavernAndStandsOutside() {
        ctrlT();
        startIn(HARBOUR);
        // (17,51) is where the captain stands once sent out, and it starts empty.
        Point2 outside = Point2.of(17, 51);
        assertTrue(board().get(outside, Basket::getAgent).isEmpty());
        walk(RIGHT, 8);
        walk(DOWN, 9);
        // After 8 east and 9 south the player is inside the tavern, a board other than the main
        // one.
        assertNotEquals(GameContext.logic.getMainBoard(), board());

        // One step north toward the captain, OK opens the talk and, after 40 ticks of text, OK
        // answers; the captain then leaves (2,1) and appears outside on the main board.
        walk(UP, 1);
        Headless.press(InputCode.OK);
        Headless.ticks(40);
        Headless.press(InputCode.OK);
        Headless.ticks(5);
        assertTrue(board().get(Point2.of(2, 1), Basket::getAgent).isEmpty());
        assertTrue(GameContext.logic.getMainBoard().get(outside, Basket::getAgent).isPresent());

        // Leaving the tavern puts the player at (10,46) on the main board, where the captain now
        // stands outside.
        walk(DOWN, 2);
        assertEquals(Point2.of(10, 46), at());
        assertTrue(board().get(outside, Basket::getAgent).isPresent());
    }

    @Test
    void theCaptainAlreadyOutsideIsNotSentOutAgain() {
        ctrlT();
        // The persist id marks the captain as already asked, so the harbour loads with him
        // outside, and triggering the event on his square again must leave him there.
        GameContext.persistService.addOther("testregion2-captain-asked");
        startIn(HARBOUR);
        Point2 outside = Point2.of(17, 51);
        assertTrue(board().get(outside, Basket::getAgent).isPresent());
        board().get(outside, Basket::getEvent).orElseThrow().trigger(null);    // as CaptainEvent triggers it
        assertTrue(board().get(outside, Basket::getAgent).isPresent());
    }

    @Test
    void hazardsHurtOrKillAndHealingOnlyHealsTheHurt() {
        ctrlT();
        startIn(GATE);
        walk(RIGHT, 4);
        walk(DOWN, 2);
        // From life 6, two steps east cost one life and two steps back west restore it to 6.
        assertEquals(6, player().getLife().getLevel());
        walk(RIGHT, 2);
        assertEquals(5, player().getLife().getLevel());
        walk(LEFT, 2);
        assertEquals(6, player().getLife().getLevel());

        // Five north and two west reach (63,4); one more step north hurts within 60 ticks.
        walk(UP, 5);
        walk(LEFT, 2);
        assertEquals(Point2.of(63, 4), at());
        walk(UP, 1);
        Headless.ticks(60);
        assertTrue(player().getLife().getLevel() < 6);

        // For each x, restarts, walks from the gate's x 61 to x, steps north and presses A2;
        // within 100 ticks the player must be dead, its position null.
        for (int x : new int[]{66, 69, 72}) {
            ctrlT();
            startIn(GATE);
            walk(RIGHT, x - 61);
            walk(UP, 1);
            Headless.press(InputCode.A2);
            Headless.ticks(100);
            assertNull(player().getPosition(), "hazard at x " + x);
        }

        ctrlT();
        startIn(GATE);
        // Fourteen east and four north reach (75,3), which kills within 30 ticks with no action
        // pressed.
        walk(RIGHT, 14);
        walk(UP, 4);
        assertEquals(Point2.of(75, 3), at());
        Headless.ticks(30);
        assertNull(player().getPosition());
    }

    @Test
    void aDeadPlayerGetsTheGameOverMenuToRevertOrQuit() {
        ctrlT();
        startIn(GATE);
        walk(RIGHT, 2);
        walk(DOWN, 2);
        // Two east and two south reach a place where a save exists; after 60 ticks OK closes the
        // dialog shown there.
        assertTrue(GameContext.saveAndLoadService.hasSave());
        Headless.ticks(60);
        Headless.press(InputCode.OK);
        assertFalse(GameContext.logic.getDialogController().hasDialog());
        die();
        // OK on the game-over dialog reverts to the save: the player is back at (63,9) with life
        // 6.
        Headless.press(InputCode.OK);
        Headless.ticks(5);
        assertEquals(Point2.of(63, 9), at());
        assertEquals(6, player().getLife().getLevel());

        die();
        // DOWN then OK picks the second answer, which leaves for the main menu, where the player
        // agent is the Boat.
        Headless.press(InputCode.DOWN);
        Headless.press(InputCode.OK);
        assertInstanceOf(Boat.class, player());
    }

    private static void die() {
        // From (63,9), 3 north and 9 east, then facing north and A2 kill the player within 120
        // ticks and open the game-over dialog.
        walk(UP, 3);
        walk(RIGHT, 9);
        face(CardinalDirection.N);
        Headless.press(InputCode.A2);
        Headless.ticks(120);
        assertNull(player().getPosition());
        assertTrue(GameContext.logic.getDialogController().hasDialog());
    }
}
