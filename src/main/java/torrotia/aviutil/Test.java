/*
 * Declares one public string constant and has no other members.
 */
package torrotia.aviutil;

public class Test {
    public static final String test = "test";

}
