/*
 * Holds an item's id and name as two final strings set by the constructor.
 */
package torrotia.darkmagic.core.event.item;

public class Item {
    public final String id;
    public final String name;

    public Item(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
