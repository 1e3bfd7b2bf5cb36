/*
 * Wraps a Grid of baskets. Placement calls succeed only where the grid already has a basket, agent
 * placement and removal keep the Rooster's team index in step, and a set of reserved cells lets
 * agent moves claim a destination. afterBoardInit must run once the grid is filled, so each object
 * can link itself to this board and existing agents get registered.
 */
package torrotia.darkmagic.core.board;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.event.SpatialEvent;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.geometry.Positioned;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.pickups.Pickup;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.matter.visuals.Visual;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

public class Board {
    private final Grid data;
    private final Rooster rooster = new Rooster();
    /**
     * Cells already claimed as an agent's next destination. Because this is a set, a second
     * reservation of the same cell is refused.
     */
    private final Set<Point2> reservedAgentDestination = new HashSet<>();
    /**
     * Null when the board is built without a path, in which case getPath is empty.
     */
    private final String path;

    public Board(Grid data, String path) {
        this.data = data;
        this.path = path;
    }

    public Board(Grid data) {
        this.data = data;
        this.path = null;
    }

    public Optional<Terrain> getTerrain(Point2 position) {
        // Empty when there is no basket at the position, and also when the basket holds no
        // terrain, since Optional.map turns a null result into empty.
        return data.get(position).map(Basket::getTerrain);
    }

    public <T extends Positioned> Optional<T> get(Point2 position, Function<Basket, Optional<T>> f) {
        return data.get(position).flatMap(f);
    }

    public boolean setTerrain(Terrain terrain, Point2 position) {
        return set(position, b -> b.setTerrain(terrain, position));
    }

    /**
     * Returns false and never runs f when the grid has no basket at the position.
     */
    private <T extends Positioned> boolean set(Point2 position, Consumer<Basket> f) {
        return data.get(position).map(b -> {
            f.accept(b);
            return true;
        }).orElse(false);
    }

    public boolean setProjectile(Projectile projectile, Point2 position) {
        return set(position, b -> b.setProjectile(projectile, position));
    }

    public boolean setSimpleInteractor(SimpleInteractor interactor, Point2 position) {
        return set(position, b -> b.setSimpleInteractor(interactor, position));
    }

    public boolean setAgent(Agent agent, Point2 position) {
        // The agent joins the rooster only if it was actually placed.
        boolean result = set(position, b -> b.setAgent(agent, position));
        if (result) {
            rooster.registerAgent(agent);
        }
        return result;
    }

    public void moveAgent(Agent agent, Point2 destination) {
        // Empties the old cell first, then fills the destination, and leaves the rooster as it is.
        // Require fails if the old cell held no agent or the destination has no basket; in the
        // second case the agent has already left its old cell.
        Require.notNull(clear(agent.getPosition(), Basket::clearAgent));
        Require.isTrue(set(destination, b -> b.setAgent(agent, destination)));
    }

    public void clearAgent(Agent agent) {
        // Unlike moveAgent, this also drops the agent from the rooster.
        Require.notNull(clear(agent.getPosition(), Basket::clearAgent));
        rooster.unregisterAgent(agent);
    }

    public boolean setPickup(Pickup pickup, Point2 position) {
        return set(position, b -> b.setPickup(pickup, position));
    }

    public boolean setVisual(Visual visual, Point2 position) {
        return set(position, b -> b.setVisual(visual, position));
    }

    public boolean setEvent(SpatialEvent event, Point2 position) {
        return set(position, b -> b.setEvents(event, position));
    }

    /**
     * Null when there is no basket at the position, and also when f finds nothing to clear.
     */
    public <T extends Positioned> T clear(Point2 position, Function<Basket, T> f) {
        return data.get(position).map(f).orElse(null);
    }

    public Grid getBoardData() {
        return data;
    }

    public Rooster getRooster() {
        return rooster;
    }

    private boolean hasAgent(Point2 point2) {
        return data.get(point2).map(d -> d.getAgent().isPresent()).orElse(false);
    }

    public boolean isPassable(Agent agent, Point2 dest, CardinalDirection direction) {
        // An occupied cell is refused before the agent is asked; reserved destinations are not
        // checked here.
        return !hasAgent(dest) && agent.canMoveTo(this, dest, direction);
    }

    public boolean isReservedAgentDestination(Point2 pos) {
        return reservedAgentDestination.contains(pos);
    }

    public boolean reserveAgentDestination(Point2 pos) {
        return reservedAgentDestination.add(pos);
    }

    public void clearReservedAgentDestination(Point2 pos) {
        reservedAgentDestination.remove(pos);
    }

    public void clearAllReservedAgentsDestinations() {
        reservedAgentDestination.clear();
    }

    public void afterBoardInit() {
        afterBoardInit(data);
    }

    public void afterBoardInit(Grid onGrid) {
        onGrid.getBaskets().forEach(basket -> {
            basket.getTerrain().afterBoardInit(this);
            basket.getSimpleInteractor().ifPresent(i -> i.afterBoardInit(this));
            // Terrain is read without a null check, so each basket of onGrid needs terrain; the
            // event gets that terrain's position.
            basket.getEvent().ifPresent(s -> s.afterBoardInit(this, basket.getTerrain().getPosition()));
            basket.getPickup().ifPresent(s -> s.afterBoardInit(this));
            basket.getAgent().ifPresent(a -> {
                a.afterBoardInit(this);
                getRooster().registerAgent(a);
            });
        });
    }

    /**
     * Drops the sub-grid's cells and any reservations on them; agents in those cells remain in the
     * rooster.
     */
    public void removeSubGrid(Grid grid) {
        data.removeAll(grid);
        reservedAgentDestination.removeAll(grid.keySet());
    }

    public Optional<String> getPath() {
        return Optional.ofNullable(path);
    }
}
