/*
 * Tests combat rules on small boards drawn as strings, with no map loaded. board turns each
 * character into a terrain in its own basket, and path runs A* over the walking rule. Each test
 * places agents, projectiles or interactors straight onto its own board and asserts on a static
 * rule or on the first action a plan yields.
 */
package torrotia.darkmagic;

import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.board.Grid;
import torrotia.darkmagic.core.geometry.Bounds;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.agent.Team;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Heuristics;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.DumbMeleePlanResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.RangedPlanResolver;
import torrotia.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.agent.enemy.SkelArcher;
import torrotia.darkmagic.core.matter.agent.enemy.SkelClubman;
import torrotia.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.darkmagic.core.matter.interactor.dungeon1.Spikes;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.matter.projectile.TeleportingOrb;
import torrotia.darkmagic.core.matter.terrain.CustomBlockableTerrain;
import torrotia.darkmagic.core.matter.terrain.CustomClosedTerrain;
import torrotia.darkmagic.core.matter.terrain.CustomOpenTerrain;
import torrotia.darkmagic.core.matter.terrain.PiggyBackTerrain;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.matter.terrain.custom.BottomlessPit;
import torrotia.darkmagic.core.matter.visuals.Crosshairs;
import torrotia.darkmagic.core.matter.visuals.Explosion;
import torrotia.darkmagic.core.util.AStar;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static torrotia.darkmagic.core.geometry.CardinalDirection.E;
import static torrotia.darkmagic.core.geometry.CardinalDirection.N;
import static torrotia.darkmagic.core.geometry.CardinalDirection.W;

/** The rules fighting rests on: paths, walking edges, projectile blocking, teleport aim, teams, tickers, attack plans. */
class FightRulesTest {

    /**
     * . floor (z 0), ^ high floor (z 1), # wall (closed, z 1), r ramp (z 1, open down to the south),
     * b floor blocked on its east edge, p bottomless pit, P piggy-back terrain over a bottomless pit.
     */
    private static Board board(String... rows) {
        // Width comes from the first row alone, so every row should have that length.
        Grid grid = new Grid(new Bounds(Point2.zero(), Point2.of(rows[0].length() - 1, rows.length)), List.of());
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                // Every square starts from the same JSON, with no render instructions, no blocked
                // edges, no ramps and z level 0; the cases below only add to it before the terrain
                // reads it.
                ObjectNode json = GameContext.objectMapper.createObjectNode();
                json.putArray("renderInstructions");
                json.putArray("blocked");
                json.putArray("ramps");
                json.put("logicalZLevel", 0);
                Terrain terrain;
                switch (rows[y].charAt(x)) {
                    case '^': json.put("logicalZLevel", 1); terrain = new CustomOpenTerrain(json); break;
                    case '#': json.put("logicalZLevel", 1); terrain = new CustomClosedTerrain(json); break;
                    // A ramp is blockable terrain at z 1 that lists S under ramps.
                    case 'r': json.put("logicalZLevel", 1); json.withArray("ramps").add("S"); terrain = new CustomBlockableTerrain(json); break;
                    case 'b': json.withArray("blocked").add("E"); terrain = new CustomBlockableTerrain(json); break;
                    case 'p': terrain = new BottomlessPit(json); break;
                    // The pit under the piggy-back terrain is named by class through the
                    // ${terrain} placeholder, not built here.
                    case 'P': json.put("subTerrainClass", "${terrain}.custom.BottomlessPit"); terrain = new PiggyBackTerrain(json); break;
                    default: terrain = new CustomOpenTerrain(json);
                }
                // Each square gets a fresh basket, and the terrain is told its position before the
                // basket goes into the grid.
                Basket basket = new Basket();
                basket.setTerrain(terrain, Point2.of(x, y));
                grid.set(basket, Point2.of(x, y));
            }
        }
        return new Board(grid);
    }

    private static Optional<List<Point2>> path(Board board, Point2 from, Point2 to, int maxNodes) {
        // Passability is the walking rule itself, the heuristic is Manhattan distance to the goal
        // and the goal test is equality; maxNodes caps exploration, and the tests expect an empty
        // Optional when no path turns up within it.
        return AStar.builder()
                .withOrigin(from)
                .withIsPassable((p, d) -> AbstractWalkingAgent.canWalkBetween(board, p, d))
                .withFunctions(p -> Point2.manhattanDistance(p, to), p -> p.equals(to))
                .withMaxExploredNodes(maxNodes)
                .get();
    }

    @Test
    void aStarFindsAPathAroundAWallWithinItsLimits() {
        Board board = board(
                ".#...",
                ".#.#.",
                "...#.");
        // The only way round is down column 0, along the bottom row, up column 2 and east along
        // the top: (0,0) (0,1) (0,2) (1,2) (2,2) (2,1) (2,0) (3,0) (4,0), nine points with both
        // ends counted.
        List<Point2> path = path(board, Point2.of(0, 0), Point2.of(4, 0), 400).orElseThrow();
        assertEquals(Point2.of(0, 0), path.get(0));
        assertEquals(Point2.of(4, 0), path.get(path.size() - 1));
        assertEquals(9, path.size());
        // With only five nodes to explore, the same search gives up and returns empty although a
        // path exists.
        assertTrue(path(board, Point2.of(0, 0), Point2.of(4, 0), 5).isEmpty());
        // The partial builder from Heuristics is expected to return empty here, even with every
        // step passable and a constant heuristic of 100.
        assertTrue(Heuristics.getPartialBuilder(board).withOrigin(Point2.of(0, 0))
                .withIsPassable((p, d) -> true)
                .withFunctions(p -> 100, p -> p.equals(Point2.of(4, 0))).get().isEmpty());
        // A wall across a one-row board leaves no way through, so the search ends empty even with
        // its 400-node limit.
        assertTrue(path(board("..#.."), Point2.of(0, 0), Point2.of(4, 0), 400).isEmpty());
    }

    @Test
    void aStarStartedOnTheGoalFindsTheOnePointPath() {
        // Origin and goal coincide, so the path is that single point.
        assertEquals(List.of(Point2.of(0, 0)), path(board("..."), Point2.of(0, 0), Point2.of(0, 0), 400).orElseThrow());
    }

    @Test
    void walkingNeedsOpenEdgesAtTheSameHeight() {
        Board board = board(
                ".^^..",
                ".r.b.",
                "..#..");
        // Each check asks whether a walker may leave a square of the board above in one direction;
        // some squares, such as (5,1), lie outside the drawn rows.
        assertTrue(AbstractWalkingAgent.canWalkBetween(board, Point2.of(0, 1), CardinalDirection.S));
        assertFalse(AbstractWalkingAgent.canWalkBetween(board, Point2.of(2, 2), CardinalDirection.S));
        assertFalse(AbstractWalkingAgent.canWalkBetween(board, Point2.of(5, 1), E));
        assertTrue(AbstractWalkingAgent.canWalkBetween(board, Point2.of(1, 1), N));
        assertTrue(AbstractWalkingAgent.canWalkBetween(board, Point2.of(1, 0), N));
        assertFalse(AbstractWalkingAgent.canWalkBetween(board, Point2.of(1, 0), E));
        assertFalse(AbstractWalkingAgent.canWalkBetween(board, Point2.of(1, 1), E));
        assertTrue(AbstractWalkingAgent.canWalkBetween(board, Point2.of(3, 1), E));
        assertFalse(AbstractWalkingAgent.canWalkBetween(board, Point2.of(4, 1), E));
        assertFalse(AbstractWalkingAgent.canWalkBetween(board, Point2.of(3, 1), W));
    }

    @Test
    void projectilesAreBlockedEnteringOrLeavingHigherEdges() {
        Board board = board("^#b.");
        Terrain high = board.getTerrain(Point2.of(0, 0)).orElseThrow();
        Terrain wall = board.getTerrain(Point2.of(1, 0)).orElseThrow();
        Terrain blockedEast = board.getTerrain(Point2.of(2, 0)).orElseThrow();
        Terrain floor = board.getTerrain(Point2.of(3, 0)).orElseThrow();
        // The last argument is a height: the wall stops a projectile at 0 but lets one at 1 pass.
        assertTrue(Projectile.terrainEntryIsBlocked(wall, E, 0));
        assertFalse(Projectile.terrainEntryIsBlocked(wall, E, 1));
        // Travelling west into the blocked square crosses its east edge and is refused; travelling
        // east into it does not touch that edge.
        assertTrue(Projectile.terrainEntryIsBlocked(blockedEast, W, 0));
        assertFalse(Projectile.terrainEntryIsBlocked(blockedEast, E, 0));
        assertFalse(Projectile.terrainEntryIsBlocked(floor, W, 0));
        // Leaving eastward crosses the same blocked edge, so exit is refused in that direction
        // only.
        assertTrue(Projectile.terrainExitIsBlocked(blockedEast, E, 0));
        assertFalse(Projectile.terrainExitIsBlocked(blockedEast, W, 0));
        // High floor stops a projectile at height 0 on its way out but not one at height 1, as the
        // wall does on entry.
        assertTrue(Projectile.terrainExitIsBlocked(high, E, 0));
        assertFalse(Projectile.terrainExitIsBlocked(high, E, 1));
    }

    @Test
    void aMoveRefusedItsDestinationLeavesTheOtherAgentsReservation() {
        Board board = board("...");
        SkelClubman first = new SkelClubman(GameContext.objectMapper.createObjectNode(), EventFactory.empty(), "a");
        SkelClubman second = new SkelClubman(GameContext.objectMapper.createObjectNode(), EventFactory.empty(), "b");
        board.setAgent(first, Point2.of(0, 0));
        board.setAgent(second, Point2.of(2, 0));
        // The first step of the first skeleton's move reserves (1,0) and reports the move as still
        // going.
        assertEquals(Action.Status.ONGOING, first.createMovementAction(E).orElseThrow().doStep(board));
        // The second skeleton aims at the reserved square and is aborted; the next assertion
        // expects the abort to leave the first one's reservation in place.
        assertEquals(Action.Status.ABORTED, second.createMovementAction(W).orElseThrow().doStep(board));
        assertTrue(board.isReservedAgentDestination(Point2.of(1, 0)));
    }

    @Test
    void risingSpikesStayPassableOnlyWhileAMoveOntoThemHoldsTheSquare() {
        Board board = board("..");
        Spikes spikes = new Spikes(GameContext.objectMapper.createObjectNode().put("asset", "dungeon2"), EventFactory.empty(), "s");
        board.setSimpleInteractor(spikes, Point2.of(1, 0));
        // Reserving the square as an agent's destination keeps the spikes passable through every
        // one of the 30 ticks, rising phase included.
        board.reserveAgentDestination(Point2.of(1, 0));
        for (int tick = 0; tick < 30; tick++) {   // down, tell, then up from tick 27
            spikes.everyTick(board);
            assertTrue(spikes.isOccupyAbleByAgent(), "tick " + tick);
        }
        // Once the reservation is cleared, one further tick is enough for the raised spikes to
        // block agents.
        board.clearReservedAgentDestination(Point2.of(1, 0));
        spikes.everyTick(board);
        assertFalse(spikes.isOccupyAbleByAgent());
    }

    private static boolean goodTeleport(Board board, Point2 from) {
        BlueWizard wizard = new BlueWizard();
        board.setAgent(wizard, from);
        // The landing lies TeleportingOrb.RANGE squares east of the start.
        Point2 dest = from.add(E.dir.multiply(TeleportingOrb.RANGE));
        InternalRenderInstruction sign = Crosshairs.createForTeleport(board, wizard, dest).getRenderInstructions().get(0);
        // Removing the wizard again lets one board be checked twice, as the occupied case does.
        board.clearAgent(wizard);
        // Flattens the sign's sprite cell into one index, row times the sheet's column count plus
        // column, and compares it with 21.
        return sign.getSpriteRow() * sign.getAsset().columns + sign.getSpriteColumn() == 21;
    }

    @Test
    void teleportAimIsGoodOnlyOnAFreeLandingNoLowerThanTheStart() {
        assertTrue(goodTeleport(board("...."), Point2.of(0, 0)));
        // The refused rows each change one thing: a wall, a pit or a piggy-back pit, a raised
        // start, or a square blocked on its east edge.
        assertFalse(goodTeleport(board(".#.."), Point2.of(0, 0)));
        assertFalse(goodTeleport(board("...p"), Point2.of(0, 0)));
        assertFalse(goodTeleport(board("...P"), Point2.of(0, 0)));
        assertFalse(goodTeleport(board("...#"), Point2.of(0, 0)));
        assertFalse(goodTeleport(board("^^^."), Point2.of(0, 0)));
        assertFalse(goodTeleport(board("..b."), Point2.of(0, 0)));
        Board occupied = board("....");
        SkelClubman skeleton = new SkelClubman(GameContext.objectMapper.createObjectNode(), EventFactory.empty(), "s");
        occupied.setAgent(skeleton, Point2.of(3, 0));
        // A skeleton standing on the last square spoils the aim; with its life set to 1 the same
        // landing is good again.
        assertFalse(goodTeleport(occupied, Point2.of(0, 0)));
        skeleton.getLife().setLevel(1);
        assertTrue(goodTeleport(occupied, Point2.of(0, 0)));
    }

    @Test
    void teleportingOrbLeavesItsExplosionWhereItEnds() {
        Board board = board("....");
        BlueWizard wizard = new BlueWizard();
        board.setAgent(wizard, Point2.of(0, 0));
        TeleportingOrb orb = new TeleportingOrb(wizard);
        board.setProjectile(orb, Point2.of(1, 0));
        // Ending the orb's life leaves an explosion in the projectile slot of the square the orb
        // was on.
        orb.endLife(board);
        assertInstanceOf(Explosion.class, board.get(Point2.of(1, 0), Basket::getProjectile).orElseThrow());
    }

    @Test
    void teamsAreFriendlyToThemselvesAndToTheHarmless() {
        assertEquals(Team.BRAVO, Team.getOpposite(Team.ALPHA));
        assertEquals(Team.ALPHA, Team.getOpposite(Team.BRAVO));
        assertEquals(Team.DELTA, Team.getOpposite(Team.CHARLIE));
        // Friendliness is more than team equality: BRAVO and CHARLIE count as friends, and DELTA
        // is no friend even of itself.
        assertTrue(Team.ALPHA.isFriendly(Team.ALPHA));
        assertFalse(Team.ALPHA.isFriendly(Team.BRAVO));
        assertTrue(Team.BRAVO.isFriendly(Team.CHARLIE));
        assertTrue(Team.CHARLIE.isFriendly(Team.BRAVO));
        assertFalse(Team.DELTA.isFriendly(Team.DELTA));
    }

    @Test
    void tickerEndsAfterItsCountAndThenResetsOrKeepsCounting() {
        Ticker ticker = new Ticker(2);
        int[] ends = {0};
        // Ticker(2): the first two calls count up and return false without running the callback,
        // after which finished() is true.
        assertFalse(ticker.next(() -> ends[0]++));
        assertFalse(ticker.next(() -> ends[0]++));
        assertTrue(ticker.finished());
        // The third call returns true, runs the callback once and resets the count, hence
        // isZero().
        assertTrue(ticker.next(() -> ends[0]++));
        assertEquals(1, ends[0]);
        assertTrue(ticker.isZero());
        Ticker once = new Ticker(1);
        once.next();
        // With false as the second argument the ticker fires on the call after its one tick, but
        // the following call returns false and skips the callback, so ends reaches 2, not 3.
        assertTrue(once.next(() -> ends[0]++, false));
        assertFalse(once.next(() -> ends[0]++, false));
        assertEquals(2, ends[0]);
        // A ticker of zero hands back the supplier's Optional from next.
        assertEquals(Optional.of("x"), new Ticker(0).next(() -> { }, () -> Optional.of("x")));
    }

    private static Optional<Action> firstAction(Optional<Plan> plan, Board board) {
        // Empty when the resolver gives no plan or the plan gives no action.
        return plan.flatMap(p -> p.next(board));
    }

    @Test
    void planResolversWalkUpToMeleeOrShootFromALine() {
        Board board = board(
                ".....",
                ".....",
                "..#..");
        BlueWizard target = new BlueWizard();
        board.setAgent(target, Point2.of(4, 0));
        SkelClubman clubman = new SkelClubman(GameContext.objectMapper.createObjectNode(), EventFactory.empty(), "c");
        board.setAgent(clubman, Point2.of(1, 0));
        // The clubman at (1,0) is three squares from the target at (4,0), so its plan opens with a
        // step.
        assertInstanceOf(StandardMovementAction.class, firstAction(new DumbMeleePlanResolver(ControllableAgent.AttackType.A1).getAttackPlan(board, clubman, target), board).orElseThrow());
        board.moveAgent(clubman, Point2.of(3, 0));
        // At (3,0) the clubman stands next to the target and the replanning resolver opens with a
        // melee attack.
        assertInstanceOf(MeleeAttack.class, firstAction(new MeleeReplanResolver(true, ControllableAgent.AttackType.A1).getAttackPlan(board, clubman, target), board).orElseThrow());

        SkelArcher archer = new SkelArcher(GameContext.objectMapper.createObjectNode(), EventFactory.empty(), "a");
        board.setAgent(archer, Point2.of(1, 2));
        // From (1,2) the archer first moves; at (4,2) it shares the target's column, with open
        // floor at (4,1) between, and shoots.
        assertInstanceOf(StandardMovementAction.class, firstAction(new RangedPlanResolver().getAttackPlan(board, archer, target), board).orElseThrow());
        board.moveAgent(archer, Point2.of(4, 2));
        assertInstanceOf(LaunchProjectileAction.class, firstAction(new RangedPlanResolver().getAttackPlan(board, archer, target), board).orElseThrow());

        // Built with 10 and 1, the resolver returns nothing for the archer here, while the default
        // construction returns something.
        assertTrue(new AttackOnSightResolver(new RangedPlanResolver(), 10, 1).resolve(board, archer, Action.Status.FINISHED).isEmpty());
        assertTrue(new AttackOnSightResolver(new RangedPlanResolver()).resolve(board, archer, Action.Status.FINISHED).isPresent());
    }
}
