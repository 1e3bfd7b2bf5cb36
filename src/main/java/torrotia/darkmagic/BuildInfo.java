/*
 * Compile-time build identifiers; versionString joins version, seq and commit with hyphens.
 */
package torrotia.darkmagic;

public class BuildInfo {
    public static final String version = "dev";
    public static final int seq = 16;
    public static final String commit = "d3fcb081";
    public static final String versionString = "dev-16-d3fcb081";
}
