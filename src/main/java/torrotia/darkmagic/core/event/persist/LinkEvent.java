/*
 * Forwards a trigger to one linked interactor, which interacts on the current board with no agent.
 * The link is resolved in afterBoardInit, either by exact id among agents and simple interactors
 * or, without linkId, as the simple interactor of the configured class nearest the event's own
 * position; triggerInner relies on that having run.
 */
package torrotia.darkmagic.core.event.persist;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.board.Basket;
import torrotia.darkmagic.core.board.Board;
import torrotia.darkmagic.core.geometry.Point2;
import torrotia.darkmagic.core.maploader.MapItemFactory;
import torrotia.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Stream;

public class LinkEvent extends AbstractPersistableEvent {

    private final String linkId;
    private final String linkClass;

    private Interactor link;

    public LinkEvent(ObjectNode json) {
        super(json);
        this.linkId = Optional.ofNullable(json.get("linkId")).map(JsonNode::asText).orElse(null);
        // The short class key from closestLinkClass is mapped to a full class name so it can be
        // compared with getClass().getName().
        this.linkClass = Optional.ofNullable(json.get("closestLinkClass")).map(JsonNode::asText).map(MapItemFactory::getClassName).orElse(null);
    }

    @Override
    public void triggerInner(Interactor interactor) {
        link.interact(GameContext.logic.getBoard(), null);
    }

    public String getId() {
        return null;
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {
        if (this.linkId != null) {
            board.getBoardData().getBaskets()
                    .forEach(b -> Stream.of(b.getAgent(), b.getSimpleInteractor())
                            .filter(Optional::isPresent)
                            .map(Optional::get)
                            .filter(i -> i.getId().equals(linkId))
                            .findAny()
                            .ifPresent(i -> this.link = i)
                    );
        } else {
            Require.notNull(this.linkClass);
            this.link = board.getBoardData().getBaskets()
                    .map(Basket::getSimpleInteractor)
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .filter(i -> i.getClass().getName().equals(this.linkClass))
                    .min(Comparator.comparingInt(i -> Point2.euclideanDistance(i.getPosition(), pos)))
                    .orElseThrow();
        }

    }
}
