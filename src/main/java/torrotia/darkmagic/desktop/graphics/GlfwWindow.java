/*
 * Owns the GLFW window and OpenGL context and draws each frame from render instructions supplied
 * by GameLogicInterface. init must run first: it creates the window from saved settings, derives
 * the scale, per-pixel size and anchor points, loads the sprite shaders and shows the window. The
 * derived fields are shared by every draw call and are recomputed in the same order (scale, pixel
 * size, anchors) by the resize callback and by update. render draws the world layer, three
 * overlays, dialogs, the border and an optional FPS counter, then swaps buffers and polls events;
 * destroy stores the windowed size and releases everything.
 */
package torrotia.darkmagic.desktop.graphics;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GameContext;
import torrotia.darkmagic.core.GameLogicInterface;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.dialog.Dialog;
import torrotia.darkmagic.core.dialog.TextRenderCalculator;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.RenderUtil;
import torrotia.darkmagic.core.graphics.Renderer;
import torrotia.darkmagic.core.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.darkmagic.core.userdata.Settings;
import torrotia.darkmagic.core.userdata.SettingsService;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

public class GlfwWindow implements Renderer {

    /**
     * -1 marks the scale as not yet computed; calculateScale or setScale replaces it.
     */
    private float scale = -1;

    private int windowWidth;
    private int windowHeight;

    /**
     * Converts one game pixel into the coordinate space of the start points: renderInstruction
     * multiplies instruction positions by these and adds them to an anchor.
     */
    private float pixelWidth;
    private float pixelHeight;

    /**
     * Anchor for the world layer, dialogs and the border; instruction positions are offsets from
     * here.
     */
    private float startX;
    private float startY;

    /**
     * Overlay anchors from calculateStartPoints; overlays 1 and 3 share an X and overlays 1 and 2
     * share a Y.
     */
    private float overlay1X;
    private float overlay1Y;

    private float overlay2X;
    private float overlay2Y;

    private float overlay3X;
    private float overlay3Y;

    private final SpriteManager spriteManager = new SpriteManager();

    // The window handle
    private long windowPointer;

    /**
     * One untextured sprite reused for every dialog box; renderBox resizes it before each draw.
     */
    private Sprite dialogs;
    private List<Dialog> border;

    private final SettingsService settingsService;

    public GlfwWindow(SettingsService settingsService) {
        this.settingsService = settingsService;
    }

    public void init(GameLogicInterface game) {
        spriteManager.init();

        // Initialize GLFW. Most GLFW functions will not work before doing this.
        GLFW.glfwInit();

        // Configure our window
        GLFW.glfwDefaultWindowHints(); // optional, the current window hints are already the default.
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GL11.GL_FALSE); // window stays hidden until initialization is done
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GL11.GL_TRUE); // window to be resizable
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);

        long monitor = GLFW.glfwGetPrimaryMonitor();
        GLFWVidMode vidmode = Objects.requireNonNull(GLFW.glfwGetVideoMode(monitor));

        String title = "Spiralforge";

        Settings settings = settingsService.getSettings();
        if (settings.screenMode == SettingsService.ScreenMode.WINDOWED) {
            // The saved size is clamped between 64 and the monitor size, e.g. 3000x200 on a
            // 1920x1080 monitor gives 1920x200.
            windowWidth = Integer.max(64, Math.min(settings.windowWidth, vidmode.width()));
            windowHeight = Integer.max(64, Math.min(settings.windowHeight, vidmode.height()));

            windowPointer = GLFW.glfwCreateWindow(windowWidth, windowHeight, title, 0L, 0L);
            // Centres the window: a 1280-wide window on a 1920-wide monitor is placed at x = (1920
            // - 1280) / 2 = 320.
            GLFW.glfwSetWindowPos(
                    windowPointer,
                    (vidmode.width() - windowWidth) / 2,
                    (vidmode.height() - windowHeight) / 2
            );
        } else {
            windowWidth = vidmode.width();
            windowHeight = vidmode.height();

            windowPointer = GLFW.glfwCreateWindow(windowWidth, windowHeight, title, monitor, 0L);
        }
        // A zero handle means window creation failed, and every later GLFW call would use it.
        Require.isTrue(windowPointer != 0L);

        // The order matters: the scale needs the window size, the pixel size needs the scale, and
        // the anchors need both.
        calculateScale();
        setPixelSize();
        calculateStartPoints();

        // Set our vertical refresh
        GLFW.glfwSwapInterval(1 /* vsync enabled */);

        // Setup a callback to handle window resizes.
        GLFW.glfwSetFramebufferSizeCallback(windowPointer, GlfwWindow::framebuffer_size_callback);
        // The framebuffer callback only resets the GL viewport, while this one recomputes the
        // layout; on high-DPI displays the two sizes can differ.
        GLFW.glfwSetWindowSizeCallback(windowPointer, this::windowSizeChanged);
        GLFW.glfwSetInputMode(windowPointer, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_HIDDEN);

        // Initialize the context
        GLFW.glfwMakeContextCurrent(windowPointer);
        // Must come after glfwMakeContextCurrent and before any GL11 call or shader setup below.
        GL.createCapabilities(); // This line is critical for LWJGL's interoperation with GLFW's OpenGL context, or any context that is managed externally. LWJGL detects the context that is current in the current thread, creates the ContextCapabilities instance and makes the OpenGL bindings available for use.

        // Set up some initial OpenGL state
        GL11.glEnable(GL11.GL_BLEND); // Enable blending
        GL11.glDisable(GL11.GL_DEPTH_TEST); // Disable depth testing
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA); // Set the blending function

        // Shader loading and Sprite.init need the current GL context, so they follow capability
        // creation.
        String vertexShaderSource = GameContext.assets.getAsset(GlobalConstants.SHADERS_LOCATION + "vertex_shader.vs").getString();
        String fragmentShaderSource = GameContext.assets.getAsset(GlobalConstants.SHADERS_LOCATION + "fragment_shader.vs").getString();

        Sprite.init(vertexShaderSource, fragmentShaderSource);
        dialogs = Sprite.loadWithoutTexture();
        // The border dialogs are read once here, unlike the other layers, which render fetches
        // every frame.
        border = game.getOverlay4();

        // Sets the window visibility after initialization is done
        GLFW.glfwShowWindow(windowPointer);
    }

    /**
     * The width and height parameters shadow the fields until setWindowSize copies them in.
     * Changes only take effect once glfwPollEvents in render runs this callback.
     */
    private void windowSizeChanged(long w, int windowWidth, int windowHeight) {
        System.out.println("w = " + windowWidth);
        System.out.println("h = " + windowHeight);
        setWindowSize(windowWidth, windowHeight);
        calculateScale();
        setPixelSize();
        calculateStartPoints();
    }

    private void setWindowSize(int width, int height) {
        this.windowHeight = height;
        this.windowWidth = width;
    }

    private void calculateScale() {
        int settingsScale = GameContext.settingsService.getSettings().scale;
        // A positive scale from settings overrides the size-based calculation, so after any resize
        // or update a scale set through setScale is replaced again.
        if (settingsScale > 0) {
            scale = settingsScale;
        } else {
            scale = RenderUtil.calculateScale(
                    windowWidth,
                    windowHeight,
                    6,
                    5);
        }
    }

    private void setPixelSize() {
        pixelWidth = RenderUtil.relativePixelSize(windowWidth, scale);
        pixelHeight = RenderUtil.relativePixelSize(windowHeight, scale);
    }

    private void calculateStartPoints() {
        startX = RenderUtil.startX(pixelWidth);
        startY = RenderUtil.startY(pixelHeight);

        // Overlays are placed against a 17 by 11 grid of 32-pixel squares. At scale 2 that area is
        // 1088 by 704 window pixels; a window larger than it on an axis anchors overlays relative
        // to the start points, while a smaller one falls back to offsets from the ±1 edges.
        int squareSize = 32;
        float visiblePixelsX = 17 * squareSize * scale;
        float visiblePixelsY = 11 * squareSize * scale;

        float overlayAdjustX = squareSize * pixelWidth;
        float overlayAdjustY = squareSize * pixelHeight;

        // Example at scale 2 on a 1280-wide window: 1280 > 1088, so overlay1X = -startX - 4.5
        // squares of game pixels.
        overlay1X = windowWidth > visiblePixelsX ? -startX - 4.5f * overlayAdjustX : 1 - 2.5f * overlayAdjustX;
        overlay1Y = windowHeight > visiblePixelsY ? startY : 1 + 2f * overlayAdjustY;
        overlay2X = windowWidth > visiblePixelsX ? startX : -1 - 2f * overlayAdjustX;
        overlay2Y = overlay1Y;
        overlay3X = overlay1X;
        overlay3Y = windowHeight > visiblePixelsY ? -startY + 5f * overlayAdjustY : -1 + 3f * overlayAdjustY;
    }

    @Override
    public void render(
            GameLogicInterface gameLogicInterface,
            float fps) {
        // Set the clear color
        GL11.glClearColor(0, 0, 0, 1.0f);

        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        // Layers are drawn in this order with depth testing off and alpha blending on, so later
        // layers (dialogs, border, FPS text) appear over earlier ones.
        Sprite.prepareDraw();
        gameLogicInterface.getRenderInstructions()
                .forEach(i -> renderInstruction(i, startX, startY));
        gameLogicInterface.getOverlay1()
                .forEach(i -> renderInstruction(i, overlay1X, overlay1Y));
        gameLogicInterface.getOverlay2()
                .forEach(i -> renderInstruction(i, overlay2X, overlay2Y));
        gameLogicInterface.getOverlay3()
                .forEach(i -> renderInstruction(i, overlay3X, overlay3Y));
        gameLogicInterface.getDialogs()
                .forEach(this::renderBox);
        border
                .forEach(this::renderBox);

        if (GlobalConstants.DISPLAY_FPS) {
            DecimalFormat format = new DecimalFormat("0.00");
            String fpsText = String.format("%s", format.format(fps));
            // Drawn from the (-1, 1) edge rather than startX/startY, so the FPS text ignores the
            // game area's offset; the point (0, 64) puts it 64 game pixels down.
            TextRenderCalculator
                    .simpleText(FontInstructionSet.normal(), fpsText, PixelPoint.of(0, 64))
                    .forEach(i -> renderInstruction(i, -1f, 1f));
        }

        // Swap before polling: resize callbacks fired by glfwPollEvents only affect the next
        // frame.
        GLFW.glfwSwapBuffers(windowPointer); // swap the color buffers

        // Poll for window events. The window callbacks are only
        // invoked during this call.
        GLFW.glfwPollEvents();
    }

    /**
     * The startX and startY parameters shadow the fields; adding to them changes only local
     * copies.
     */
    private void renderInstruction(
            PositionedRenderInstruction i,
            float startX,
            float startY) {
        Sprite s = spriteManager.get(i.getAsset()).get();
        ColorFilter f = i.getColorFilter();
        // X grows rightward and Y is subtracted so game rows grow downward; e.g. x = 10 with
        // pixelWidth 0.01 moves the sprite 0.1 right of the anchor.
        startX += i.getPosition().getX() * pixelWidth;
        startY -= (i.getPosition().getY() * pixelHeight);
        s.draw(
                startX,
                startY,
                pixelWidth,
                pixelHeight,
                i.getSpriteColumn(),
                i.getSpriteRow(),
                f.red,
                f.green,
                f.blue,
                f.alpha,
                f.brighten);
    }

    private void renderBox(Dialog d) {
        // The shared sprite's size is overwritten on every call, so each dialog must set it before
        // drawing.
        dialogs.width = d.getDimension().getX() / 2;
        dialogs.height = d.getDimension().getY() / 2;
        float x = startX + d.getPosition().getX() * pixelWidth;
        float y = startY - d.getPosition().getY() * pixelHeight;
        dialogs.draw(
                x,
                y,
                pixelWidth,
                pixelHeight,
                0,
                0,
                0,
                0,
                0,
                1,
                0);

        // Text and contents use the world anchor, not the dialog position, so their positions must
        // already include the dialog's offset.
        d.getRenderInstructions()
                .forEach(i -> renderInstruction(i, startX, startY));
    }

    public long getWindow() {
        return windowPointer;
    }

    @Override
    public void update() {
        Settings settings = settingsService.getSettings();

        long monitor = GLFW.glfwGetPrimaryMonitor();
        GLFWVidMode vidmode = Objects.requireNonNull(GLFW.glfwGetVideoMode(monitor));
        if (settings.screenMode == SettingsService.ScreenMode.WINDOWED) {
            windowWidth = Integer.max(64, Math.min(settings.windowWidth, vidmode.width()));
            windowHeight = Integer.max(64, Math.min(settings.windowHeight, vidmode.height()));
            // A monitor of 0 makes the window windowed at the clamped size, then it is re-centred
            // like in init.
            GLFW.glfwSetWindowMonitor(windowPointer, 0L, 0, 0, windowWidth, windowHeight, 0);
            GLFW.glfwSetWindowPos(
                    windowPointer,
                    (vidmode.width() - windowWidth) / 2,
                    (vidmode.height() - windowHeight) / 2
            );

        } else {
            windowWidth = vidmode.width();
            windowHeight = vidmode.height();

            GLFW.glfwSetWindowMonitor(windowPointer, monitor, 0, 0, windowWidth, windowHeight, 0);
        }

        calculateScale();
        setPixelSize();
        calculateStartPoints();
    }

    @Override
    public void setScale(int scale) {
        // Values below 1 become 0.5, which getScale's int cast reports as 0.
        if (scale < 1) {
            this.scale = .5f;
        } else {
            this.scale = scale;
        }
        // calculateScale is skipped so the requested scale stands until the next resize or update
        // recomputes it.
        setPixelSize();
        calculateStartPoints();
    }

    @Override
    public int getScale() {
        return (int) scale;
    }

    @Override
    public void reload() {
        // The sprite manager is destroyed and re-initialised, so sprites are reloaded from their
        // assets.
        spriteManager.destroy();
        spriteManager.init();
    }

    @Override
    public void destroy() {

        // Only windowed mode saves the size, so fullscreen never overwrites the stored window size
        // with the monitor resolution.
        if (settingsService.getSettings().screenMode == SettingsService.ScreenMode.WINDOWED) {
            Settings updated = settingsService.getSettings()
                    .mutate()
                    .withWindowWidth(windowWidth)
                    .withWindowHeight(windowHeight)
                    .get();
            settingsService.setSettings(updated);
        }

        // Sprites are released before the window is destroyed, because the GL context belongs to
        // the window.
        spriteManager.destroy();

        GL11.glDisable(GL11.GL_TEXTURE_2D);

        // Free the window callbacks and destroy the window
        Callbacks.glfwFreeCallbacks(windowPointer);
        GLFW.glfwDestroyWindow(windowPointer);

        // Terminate GLFW
        GLFW.glfwTerminate();
    }

    @Override
    public boolean shouldClose() {
        // Becomes true once the user asks to close the window; the flag is only updated during
        // glfwPollEvents.
        return GLFW.glfwWindowShouldClose(windowPointer);
    }

    /**
     * Static because it only resizes the GL viewport to the framebuffer size in pixels and needs
     * no instance state.
     */
    static void framebuffer_size_callback(long window, int width, int height) {
        GL11.glViewport(0, 0, width, height);
    }
}
