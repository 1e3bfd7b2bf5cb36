/*
 * Checks that the old renderer can render a game logic that is not the game's own class. The logic
 * is a dynamic proxy whose methods return empty streams or lists. The renderer is created from the
 * settings service, initialised and rendered once. It is destroyed afterwards even if rendering
 * throws, and the test is skipped without an X display.
 */
package torrotia.darkmagic.desktop.oldgraphics;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import torrotia.darkmagic.Headless;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GameLogicInterface;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpenGLRendererTest {

    @Test
    void rendersAGameLogicOfAnotherClass(@TempDir Path dir) {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "the old renderer's GL 2.1 window needs an X display (Xvfb)");
        Headless.setUp(dir);
        // Every proxied call returns an empty Stream when its return type is Stream, and an empty
        // List otherwise.
        GameLogicInterface nothingToDraw = (GameLogicInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GameLogicInterface.class}, (proxy, method, args) -> method.getReturnType() == Stream.class ? Stream.empty() : List.of());
        OpenGLRenderer renderer = new OpenGLRenderer(GameContext.settingsService);
        renderer.init(nothingToDraw);
        // The finally block destroys the renderer's window even when the assertion fails.
        try {
            assertDoesNotThrow(() -> renderer.render(nothingToDraw, 35f));
        } finally {
            renderer.destroy();
        }
    }
}
