package torrotia.darkmagic.core.event;

/** Simple events that are decoupled from the world */
public interface Event {
    void trigger();
}
