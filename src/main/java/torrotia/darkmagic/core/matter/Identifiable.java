/*
 * Lets callers read an object's string id without knowing its concrete type.
 */
package torrotia.darkmagic.core.matter;

public interface Identifiable {
	String getId();
}
