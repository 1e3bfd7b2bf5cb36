/*
 * Holds everything on one board cell: at most one piece of matter of each kind, stored in an array
 * slot indexed by Order, plus one spatial event kept outside that array. Setters store an object
 * and give it the cell's position. Clear methods reset the position, empty the slot and return
 * what they removed, or null when the slot was empty. Rendering and collection walk the array in
 * slot order and skip empty slots.
 */
package torrotia.darkmagic.core.board;

import torrotia.darkmagic.core.event.SpatialEvent;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.renderinstruction.ImageWrapperInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.pickups.Pickup;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.matter.terrain.Terrain;
import torrotia.darkmagic.core.matter.visuals.Visual;

import java.util.Optional;
import java.util.function.Consumer;

public class Basket {
    //todo in order of rendering (remove enum?)
    public enum Order {
        VISUAL,
        AGENT,
        TERRAIN,
        SIMPLE_INTERACTOR,
        PICKUP,
        PROJECTILE
    }

    /**
     * One slot per Order constant, indexed by ordinal, with null marking an empty slot. Iteration
     * follows declaration order, so VISUAL is emitted first and PROJECTILE last, and reordering
     * Order changes render order.
     */
    private final Matter[] renderable = new Matter[Order.values().length];
    /**
     * Kept apart from the array, so the event is never rendered or passed to collectAll.
     */
    private SpatialEvent events;

    public Terrain getTerrain() {
        // Returned as it is and may be null when no terrain was set; Board.afterBoardInit calls
        // methods on it without a check.
        return (Terrain) renderable[Order.TERRAIN.ordinal()];
    }

    public Optional<SimpleInteractor> getSimpleInteractor() {
        return Optional.ofNullable((SimpleInteractor) renderable[Order.SIMPLE_INTERACTOR.ordinal()]);
    }

    public Optional<Agent> getAgent() {
        return Optional.ofNullable((Agent) renderable[Order.AGENT.ordinal()]);
    }

    public Optional<Pickup> getPickup() {
        return Optional.ofNullable((Pickup) renderable[Order.PICKUP.ordinal()]);
    }

    public Optional<Visual> getVisual() {
        return Optional.ofNullable((Visual) renderable[Order.VISUAL.ordinal()]);
    }

    public Optional<Projectile> getProjectile() {
        return Optional.ofNullable((Projectile) renderable[Order.PROJECTILE.ordinal()]);
    }

    /**
     * Setters overwrite the slot directly; an object already in it is not cleared and keeps its
     * old position.
     */
    public void setTerrain(Terrain terrain, Point2 position) {
        renderable[Order.TERRAIN.ordinal()] = terrain;
        terrain.setPosition(position);
    }

    public void setSimpleInteractor(SimpleInteractor simpleInteractor, Point2 position) {
        renderable[Order.SIMPLE_INTERACTOR.ordinal()] = simpleInteractor;
        simpleInteractor.setPosition(position);
    }

    public void setVisual(Visual visual, Point2 position) {
        renderable[Order.VISUAL.ordinal()] = visual;
        visual.setPosition(position);
    }

    public void setAgent(Agent agent, Point2 position) {
        renderable[Order.AGENT.ordinal()] = agent;
        agent.setPosition(position);
    }

    public void setPickup(Pickup pickup, Point2 position) {
        renderable[Order.PICKUP.ordinal()] = pickup;
        pickup.setPosition(position);
    }

    public void setProjectile(Projectile projectile, Point2 position) {
        renderable[Order.PROJECTILE.ordinal()] = projectile;
        projectile.setPosition(position);
    }

    public Optional<SpatialEvent> getEvent() {
        return Optional.ofNullable(events);
    }

    /**
     * The event must be non-null, since its position is set right away.
     */
    public void setEvents(SpatialEvent events, Point2 position) {
        this.events = events;
        events.setPosition(position);
    }

    public Interactor clearSimpleInteractor() {
        // When the slot is empty the Optional is empty and null is returned. Otherwise the
        // object's position is nulled before its slot is emptied.
        return getSimpleInteractor().map(i -> {
            i.setPosition(null);
            renderable[Order.SIMPLE_INTERACTOR.ordinal()] = null;
            return i;
        }).orElse(null);
    }

    public Agent clearAgent() {
        return getAgent().map(i -> {
            i.setPosition(null);
            renderable[Order.AGENT.ordinal()] = null;
            return i;
        }).orElse(null);
    }

    public Projectile clearProjectile() {
        return getProjectile().map(i -> {
            i.setPosition(null);
            renderable[Order.PROJECTILE.ordinal()] = null;
            return i;
        }).orElse(null);
    }

    public Pickup clearPickup() {
        return getPickup().map(i -> {
            i.setPosition(null);
            renderable[Order.PICKUP.ordinal()] = null;
            return i;
        }).orElse(null);
    }

    public Visual clearVisual() {
        return getVisual().map(i -> {
            i.setPosition(null);
            renderable[Order.VISUAL.ordinal()] = null;
            return i;
        }).orElse(null);
    }

    /**
     * Each matter's instructions are shifted by the cell offset plus that matter's own render
     * offset. For example, a cell at (128, 64) with a render offset of (0, -8) draws at (128, 56).
     */
    public void getInstructions(PixelPoint offset, Consumer<PositionedRenderInstruction> consumer) {
        for (Matter matter : renderable) {
            if (matter == null) continue;
            PixelPoint o = offset.add(matter.getRenderOffset());
            matter.getRenderInstructions().forEach(i ->
                    consumer.accept(new ImageWrapperInstruction(o, i)));
        }
    }

    public void collectAll(Consumer<Matter> consumer) {
        for (Matter matter : renderable) {
            if (matter == null) continue;
            consumer.accept(matter);
        }
    }

    /**
     * Returns the live array, so writes through it change this basket.
     */
    public Matter[] getRenderable() {
        return renderable;
    }
}
