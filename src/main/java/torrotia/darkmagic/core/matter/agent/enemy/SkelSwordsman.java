/*
 * Defines a skeleton swordsman enemy that walks, attacks in melee and can raise a shield against
 * projectiles or attacks. Each tick either continues an active block, starts a new block when a
 * projectile is seen heading at it, or falls through to the inherited walking and brain logic. A
 * block makes the next hit reflected instead of damaging, but that hit breaks the shield for good.
 * The shield state, the saved pre-block render instruction and the sprite sets are shared between
 * the tick, damage and block methods.
 */
package torrotia.darkmagic.core.matter.agent.enemy;

import torrotia.aviutil.Tuple;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.CardinalDirection;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.asset.SpriteAsset;
import torrotia.darkmagic.core.graphics.asset.StaticSpriteAsset;
import torrotia.darkmagic.core.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.darkmagic.core.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.darkmagic.core.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.darkmagic.core.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.darkmagic.core.maploader.EventFactory;
import torrotia.darkmagic.core.matter.Matter;
import torrotia.darkmagic.core.matter.Quantity;
import torrotia.darkmagic.core.matter.agent.action.Action;
import torrotia.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.darkmagic.core.matter.agent.action.StandardMovementAction;
import torrotia.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.darkmagic.core.matter.interactor.Interactor;
import torrotia.darkmagic.core.matter.projectile.Projectile;
import torrotia.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.function.Function;

public class SkelSwordsman extends AbstractWalkingAgent {

    public SkelSwordsman(final ObjectNode json, final EventFactory eventFactory, final String id) {

        super(json, eventFactory, id, new Quantity(2),
              (a) -> Brain.standard(a,
                                    new MeleeReplanResolver(false, ControllableAgent.AttackType.A1)));

        // setAnims must run first, since it fills standingAnims, which the next statements read.
        setAnims(StaticSpriteAsset.skel_swordsman.config);
        // The shadow goes in before the standing animation so the main render instruction ends up
        // last in the list, which triggerBlock relies on.
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22),
                                                     CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(standingAnims.get(CardinalDirection.E));

    }

    @Override
    public void everyTick(Board board) {
        // While blocking, nothing else runs; once blockActionTicker.next returns true, its
        // callback puts back the saved instruction and blocking ends.
        if (blocking) {
            blocking = !blockActionTicker.next(() -> setMainRenderInstruction(heldInstruction));
            return;
        }

        // The scan runs only when projectileCheck fires, only while the shield is intact and only
        // for AI-controlled swordsmen.
        if (hasShield && !underPlayerControl() && projectileCheck.next()) {
            Optional<CardinalDirection> dir = findIncomingProjectiles(board);
            if (dir.isPresent()) {
                triggerBlock(dir.get());
                return;
            }
        }

        super.everyTick(board);

    }

    private Optional<CardinalDirection> findIncomingProjectiles(Board board) {
        Point2 pos = getPosition();

        // Checks the tiles 2 to 6 steps ahead of the current facing, nearest first, so the closest
        // threat decides the result.
        for (int i = 2; i < 7; i++) {
            final int ii = i;
            // A projectile only counts if it travels opposite to the facing, i.e. toward this
            // agent; for example, when facing E a projectile moving W on pos+E*3 matches.
            var finder = (Function<CardinalDirection, Optional<Projectile>>) (dir) ->
                    board.get(pos.add(dir.dir.multiply(ii)), Basket::getProjectile)
                         .filter(pr -> dir.getReverse().equals(pr.getDirection()));

            // Reversing the projectile's direction yields the facing direction itself, so the
            // block is raised toward where the agent already looks; projectiles behind or beside
            // it are never scanned.
            Optional<CardinalDirection> dir =
                    finder.apply(getCurrentDirection()).map(Projectile::getDirection)
                          .map(CardinalDirection::getReverse);

            if (dir.isPresent()) {
                return dir;
            }
        }
        return Optional.empty();
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public Optional<Action> createMovementAction(CardinalDirection direction) {
        // A pinned swordsman produces no movement action at all.
        if (isPinned) {
            return Optional.empty();
        }
        return Optional.of(
                new StandardMovementAction(this, 18, direction, moveAnims, (VOID) -> {}));
    }

    @Override
    public Optional<Action> createAttackAction(AttackType code, CardinalDirection direction) {
        switch (code) {
            case A1:
                return Optional.of(new MeleeAttack(this, direction, attackAnims, 2));
            // A2 has no action of its own; it starts a block directly, which does nothing without
            // a shield.
            case A2:
                triggerBlock(direction);
                return Optional.empty();
            default:
                return Optional.empty();
        }
    }

    @Override
    public Optional<Action> createInteractAction() {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction,
                                                 final Board board, final int damage) {
        // A hit taken while blocking is absorbed: the shield breaks, and the base damage handling
        // is skipped.
        if (blocking) {
            hasShield = false;
            // The move, attack and standing sets are rebuilt from the shieldless sprite sheet, so
            // later animations drop the shield.
            setAnims(StaticSpriteAsset.skel_swordsman_no_shield.config);
            setStandingAnimation();
            // The instruction restored after the block must also lose the shield: a sequential
            // animation is retargeted to the new sheet, and anything else is replaced by the
            // current standing frame.
            if (heldInstruction instanceof SequentialAnimationSequence) {
                ((SequentialAnimationSequence) heldInstruction).setAsset(
                        StaticSpriteAsset.skel_swordsman_no_shield.config);
            } else {
                heldInstruction = standingAnims.get(getCurrentDirection());
            }
            return DamageResult.REFLECTED;
        }
        return super.receiveDamage(direction, board, damage);
    }

    private void triggerBlock(CardinalDirection dir) {
        // Without a shield, blocking is impossible, so neither state nor render changes.
        if (!hasShield) {
            return;
        }
        blocking = true;
        // Saves the last render instruction, the main one given how the constructor orders them,
        // so everyTick can restore it when the block ends.
        heldInstruction =
                getRenderInstructions().get(getRenderInstructions().size() - 1);
        setMainRenderInstruction(blockAnims.get(dir));
    }

    /**
     * Spaces out projectile scans rather than running them on every tick.
     */
    private final Ticker projectileCheck = new Ticker(8);
    private boolean hasShield = true;
    private boolean blocking = false;
    private InternalRenderInstruction heldInstruction;
    /**
     * Sets how long a block lasts before the held instruction is restored.
     */
    private final Ticker blockActionTicker = new Ticker(28);

    /**
     * Frame layout of the sheet: standing 0 to 3, four move ranges of six frames (4 to 27) and
     * four attack ranges of three (28 to 39), one range per direction.
     */
    private void setAnims(final SpriteAsset config) {
        moveAnims = CardinalDirectionAnimSet
                .sequentialSet(config,
                               CommonGraphicalZLevels.INTERACTOR_Z, 3, Tuple.of(4, 9),
                               Tuple.of(10, 15), Tuple.of(16, 21), Tuple.of(22, 27),
                               false);
        attackAnims = CardinalDirectionAnimSet
                .sequentialSet(config,
                               CommonGraphicalZLevels.INTERACTOR_Z, 3, Tuple.of(28, 30),
                               Tuple.of(31, 33), Tuple.of(34, 36), Tuple.of(37, 39),
                               true);

        standingAnims = CardinalDirectionAnimSet
                .staticSet(config, CommonGraphicalZLevels.INTERACTOR_Z, 0,
                           1, 2, 3);
    }

    private CardinalDirectionAnimSet moveAnims;
    private CardinalDirectionAnimSet attackAnims;
    private CardinalDirectionAnimSet standingAnims;
    /**
     * Built once from the shielded sheet on frames 40 to 43, and never rebuilt by setAnims.
     */
    private final CardinalDirectionAnimSet blockAnims =
            CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.skel_swordsman.config,
                                               CommonGraphicalZLevels.INTERACTOR_Z, 40, 41, 42, 43);
}
