/*
 * Holds immutable per-channel color multipliers plus an additive brighten term. A shared identity
 * filter has every multiplier at 1 and brighten at 0. Filters are read from JSON or combined with
 * merge, which multiplies the channels and adds the brighten terms, so stacked filters compose.
 * Applying the values to pixels happens outside this class.
 */
package torrotia.darkmagic.core.graphics;

import torrotia.aviutil.Require;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class ColorFilter {

    /**
     * This is the identity filter returned by none() and used as the default in fromJson.
     */
    private static final ColorFilter none = new ColorFilter();
    public final float red;
    public final float green;
    public final float blue;
    public final float alpha;
    public final float brighten;

    public static ColorFilter none() {
        return none;
    }

    public static ColorFilter fromJson(final ObjectNode json) {
        Require.notNull(json);
        // The JSON supplies only r, g, b and alpha, so brighten is always 0 here. A missing key
        // makes get return null and the floatValue call throw.
        final ColorFilter fromJson = new ColorFilter(json.get("r").floatValue(),
                json.get("g").floatValue(),
                json.get("b").floatValue(),
                json.get("alpha").floatValue(),
                0F);
        // An identity filter read from JSON becomes the same object as none(), not just an equal
        // one.
        return fromJson.equals(none) ? none : fromJson;
    }

    public static ColorFilter merge(final ColorFilter f1, final ColorFilter f2) {
        // Merging (0.5,1,1,1,0.25) with (0.5,0.5,1,1,0.5) gives (0.25,0.5,1,1,0.75). Merging with
        // none() gives a filter equal to the other input.
        return new ColorFilter(
                f1.red * f2.red,
                f1.green * f2.green,
                f1.blue * f2.blue,
                f1.alpha * f2.alpha,
                f1.brighten + f2.brighten
        );
    }

    private ColorFilter() {
        this.red = 1F;
        this.green = 1F;
        this.blue = 1F;
        this.alpha = 1F;
        this.brighten = 0F;
    }

    /**
     * Builds a filter with no brightening, as brighten is fixed at 0.
     */
    public ColorFilter(final float red, final float green, final float blue, final float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.brighten = 0F;
    }

    public ColorFilter(final float red, final float green, final float blue, final float alpha, final float brighten) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.brighten = brighten;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ColorFilter that = (ColorFilter) o;
        return Float.compare(that.red, red) == 0 &&
                Float.compare(that.green, green) == 0 &&
                Float.compare(that.blue, blue) == 0 &&
                Float.compare(that.alpha, alpha) == 0 &&
                brighten == that.brighten;
    }

}
