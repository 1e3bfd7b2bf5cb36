/*
 * Models a destructible column that takes hits and eventually falls. It reads its asset, an
 * optional life (default 2) and an optional hidden pickup from JSON. Each hit lowers life. At
 * exactly 1 it shows a cracked base. Once isBelowZero reports true it falls in the direction of
 * the hit: it hits whatever stands on the next square for 1 damage and places a BasicBlocker there
 * showing the toppled part. If that square is blocked, it collapses in place instead. Toppling, or
 * collapsing onto a lower empty square, makes its own square passable and drops the hidden pickup
 * there. Every non-fatal hit starts the damage indicator, which is stepped each tick over the
 * current sprites.
 */
package torrotia.darkmagic.core.matter.interactor.dungeon1;

import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SimpleInstruction;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.AbstractIdPositioned;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.Agent;
import torrotia.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.interactor.BasicBlocker;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.darkmagic.core.matter.pickups.Pickup;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels.INTERACTOR_Z;
import static torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels.MIDDLE_Z;
import static torrotia.darkmagic.core.matter.interactor.Interactor.DamageResult.SURVIVE;
import static java.util.Optional.ofNullable;

public class Column extends AbstractIdPositioned implements SimpleInteractor {

    private final InternalRenderInstruction top;
    private final InternalRenderInstruction bottom;
    private final InternalRenderInstruction damaged;
    private final InternalRenderInstruction ruined;
    private final InternalRenderInstruction ruined2;
    private final DamageIndicator damageIndicator = DamageIndicator.red();
    private final Pickup hiddenPickup;
    private final StaticSpriteAsset asset;
    private final Quantity life;
    private List<InternalRenderInstruction> instructions;
    /**
     * Set to true only by the fall outcomes that leave rubble on the column's square.
     * isOccupyAbleByAgent returns it.
     */
    private boolean passable = false;

    public Column(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);
        // Built once at load time under a random UUID id. It stays null when the JSON has no
        // hidden key.
        this.hiddenPickup = ofNullable(json.get("hidden"))
                .map(o -> Pickup.fromJson((ObjectNode) o, eventFactory, UUID.randomUUID().toString()))
                .orElse(null);

        this.asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        // An intact column draws two sprites: the top at y -60 and the base at y 4. The damaged
        // state keeps the top and swaps base frame 45 for 46. Both ruined states draw a single
        // sprite on MIDDLE_Z.
        this.top = new SimpleInstruction(asset.config, INTERACTOR_Z.z, PixelPoint.of(0, -60), 44);
        this.bottom = new SimpleInstruction(asset.config, INTERACTOR_Z.z, PixelPoint.of(0, 4), 45);
        this.damaged = new SimpleInstruction(asset.config, INTERACTOR_Z.z, PixelPoint.of(0, 4), 46);
        this.ruined = new SimpleInstruction(asset.config, MIDDLE_Z.z, PixelPoint.of(0, 4), 47);
        this.ruined2 = new SimpleInstruction(asset.config, MIDDLE_Z.z, PixelPoint.of(0, 4), 52);
        // Without a life key the column takes two hits of 1 before it reaches 0.
        this.life = ofNullable(json.get("life"))
                .map(v -> new Quantity(v.asLong()))
                .orElseGet(() -> new Quantity(2L));

        // A life of 2 or more starts intact and 1 starts cracked. Anything lower throws, so a map
        // cannot place an already fallen column.
        if (life.getLevel() >= 2L) {
            this.instructions = List.of(top, bottom);
        } else if (life.getLevel() == 1L) {
            setDamaged();
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public void everyTick(Board board) {
        damageIndicator.step(instructions);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.of(0, 0);
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        // After the fall, isBelowZero stays true, so later hits return here and setFallen runs at
        // most once.
        if (life.isBelowZero()) {
            return SURVIVE;
        }
        life.decrease(damage);

        // This is an exact match: a hit that takes life from 2 straight to -1 skips the cracked
        // sprite.
        if (life.getLevel() == 1L) {
            setDamaged();
        }

        if (life.isBelowZero()) {
            setFallen(direction, board);
        } else {
            damageIndicator.start();
        }
        // Returns SURVIVE even when the column falls; it is never removed and stays as rubble.
        return SURVIVE;
    }

    private void setHiddenPickup(final Board board) {
        if (hiddenPickup == null) {
            return;
        }
        board.setPickup(hiddenPickup, getPosition());
    }

    private void setFallen(final CardinalDirection direction, final Board board) {
        // The neighbouring square in the direction the hit travelled. For example, a hit
        // travelling E topples the column onto the square east of it.
        final Point2 fallingTo = getPosition().add(direction.dir);

        // the column cannot topple onto a blocked square; it collapses in place instead
        if (isBlockedFallSquare(board, fallingTo, direction)) {
            // Collapsing onto a lower, empty square frees the column's own square and reveals the
            // pickup.
            if (isFallingDown(board, fallingTo)) {
                passable = true;
                setHiddenPickup(board);
                setRuined();
            } else {
                // In the other blocked cases the rubble stays impassable and the pickup stays
                // hidden.
                setRuined2();
            }
            return;
        }
        // The occupants take their damage before the blocker is placed. A standing Column there
        // takes 1 and may fall in turn.
        board.get(fallingTo, Basket::getAgent).ifPresent(a -> a.receiveDamage(direction, board, 1));
        board.get(fallingTo, Basket::getSimpleInteractor).ifPresent(a -> a.receiveDamage(direction, board, 1));
        passable = true;
        setHiddenPickup(board);
        setRuined();
        createFallenPart(board, fallingTo, direction);
    }

    /**
     * A square counts as blocked when canWalkBetween rejects the step, or when it holds an
     * interactor that cannot be pushed and is not a Column. Other columns, standing or fallen,
     * never block a topple.
     */
    private boolean isBlockedFallSquare(final Board board, final Point2 fallingTo, final CardinalDirection direction) {
        return !AbstractWalkingAgent.canWalkBetween(board, fallingTo, direction)
                || board.get(fallingTo, Basket::getSimpleInteractor)
                .filter(i -> !i.isPushable(board, direction))
                .filter(i -> !(i instanceof Column))
                .isPresent();
    }

    private void createFallenPart(final Board board, final Point2 fallingTo, final CardinalDirection direction) {
        final int rc;
        // Picks the toppled-part frame: 48 for E, 49 for S, 50 for W and 51 for N.
        switch (direction) {
            case E -> rc = 48;
            case S -> rc = 49;
            case W -> rc = 50;
            case N -> rc = 51;
            default -> throw new IllegalStateException();
        }

        // The list must be mutable because the remains of a column already on that square are
        // prepended to it.
        final List<InternalRenderInstruction> instructions = new ArrayList<>();

        // keep the remains of an already fallen column on the target square visible
        board.get(fallingTo, Basket::getSimpleInteractor)
                .filter(i -> i instanceof Column)
                .filter(SimpleInteractor::isOccupyAbleByAgent)
                .map(Matter::getRenderInstructions)
                .ifPresent(instructions::addAll);

        final InternalRenderInstruction instruction =
                new SimpleInstruction(asset.config, MIDDLE_Z.z, PixelPoint.of(0, 8), rc);
        instructions.add(instruction);

        // The blocker uses the id "_" and owns the combined sprite list.
        final SimpleInteractor blocker = new BasicBlocker("_", instructions);
        board.setSimpleInteractor(blocker, fallingTo);
        // Throws if fallingTo has no terrain. The new blocker is announced to that terrain as
        // entering it.
        board.getTerrain(fallingTo).orElseThrow().enteredBy(blocker, board);
    }

    private boolean isFallingDown(final Board board, final Point2 pos) {
        // True only if the target terrain's logical level is lower than the column's own and the
        // target holds no interactor. Both squares need terrain, or orElseThrow fails.
        return board.getTerrain(pos)
                .filter(t -> t.getLogicalZLevel() < board.getTerrain(getPosition()).orElseThrow().getLogicalZLevel())
                .isPresent() && board.get(pos, Basket::getSimpleInteractor).isEmpty();
    }

    private void setDamaged() {
        this.instructions = List.of(top, damaged);
    }

    private void setRuined() {
        this.instructions = List.of(ruined);
    }

    private void setRuined2() {
        this.instructions = List.of(ruined2);
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return passable;
    }

    @Override
    public boolean isPushable(final Board board, final CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(final Board board, final CardinalDirection direction) {
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public Quantity getLife() {
        return life;
    }

    @Override
    public boolean interact(final Board board, final Agent agent) {
        // Columns never react to interaction, so this always returns false.
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
