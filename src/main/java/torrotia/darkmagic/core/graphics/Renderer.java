/*
 * Contract for a renderer: draw the logic state using a partial-tick value, update, scale, reload
 * assets, report whether to close, and destroy.
 */
package torrotia.darkmagic.core.graphics;

import torrotia.darkmagic.core.GameLogicInterface;

public interface Renderer {

    void render(final GameLogicInterface logic, final float partialTicks);

    void update();

    void setScale(int scale);

    int getScale();

    /**
     * Reload graphic assets.
     */
    void reload();

    void destroy();

    boolean shouldClose();

}
