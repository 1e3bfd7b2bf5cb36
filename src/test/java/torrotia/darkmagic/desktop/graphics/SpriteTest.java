/*
 * Opens a hidden 32x32 OpenGL 3.3 core window once for the class, with the null GLFW platform and
 * EGL, and tears GLFW down after all tests. The test loads a uniformly grey PNG as a sprite using
 * the game's shader files and draws it with brightening and reduced alpha. It then reads back the
 * centre pixel and checks its red and alpha bytes.
 */
package torrotia.darkmagic.desktop.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

/** Draws with the game's shaders into a hidden 32x32 window: GLFW's null platform with an EGL context (Mesa) needs no display. */
class SpriteTest {

    @BeforeAll
    static void context() {
        // The platform hint only takes effect when set before glfwInit.
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        GLFW.glfwInit();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_CREATION_API, GLFW.GLFW_EGL_CONTEXT_API);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        // The context must be current before GL.createCapabilities, which LWJGL needs before any
        // GL11 call.
        GLFW.glfwMakeContextCurrent(GLFW.glfwCreateWindow(32, 32, "test", 0L, 0L));
        GL.createCapabilities();
    }

    @AfterAll
    static void terminate() {
        GLFW.glfwTerminate();
    }

    @Test
    void brightnessLightensTheColourAndLeavesTheAlpha(@TempDir Path dir) throws Exception {
        // Every pixel is (128,128,128) and fully opaque, so any sampled texel gives the same input
        // colour.
        BufferedImage grey = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        var graphics = grey.getGraphics();
        graphics.setColor(new Color(128, 128, 128));
        graphics.fillRect(0, 0, 32, 32);
        ImageIO.write(grey, "png", dir.resolve("grey.png").toFile());
        // Shader paths are relative to the working directory, so the test must run from the
        // project root.
        Sprite.init(Files.readString(Path.of("shaders/vertex_shader.vs")), Files.readString(Path.of("shaders/fragment_shader.vs")));
        Sprite sprite = Sprite.load(dir.resolve("grey.png").toString(), 1, 1, Map.of());

        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        sprite.draw(-1f, 1f, 2f / 32, 2f / 32, 0, 0, 1f, 1f, 1f, 0.8f, 0.25f); // as a damage indicator: alpha 0.8, brighten 0.25
        ByteBuffer pixel = BufferUtils.createByteBuffer(4);
        // Reads the pixel at (16,16), the centre of the 32x32 framebuffer.
        GL11.glReadPixels(16, 16, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixel);

        // Red must land at 192 after brightening the 128 grey, within one unit of tolerance.
        assertEquals(128 + 64, pixel.get(0) & 0xFF, 1);
        // Alpha 0.8 of 255 is 204, within one unit.
        assertEquals(204, pixel.get(3) & 0xFF, 1);
    }
}
