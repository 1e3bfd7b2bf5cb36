/*
 * Marker type for board matter drawn as visuals; adds no members.
 */
package torrotia.darkmagic.core.matter.visuals;

import torrotia.darkmagic.core.matter.Matter;

public interface Visual extends Matter {


}
