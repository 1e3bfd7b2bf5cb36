/*
 * Runs the game's desktop window with GLFW and draws each frame through legacy fixed-function
 * OpenGL 2.1 calls. init opens the window, makes its context current, builds the border quads and
 * loads sprites, so it must precede render. render scales a pushed modelview matrix by the integer
 * scale and draws hex tiles, border, three indicator overlays and dialogs as quads.
 * windowSizeChanged, setScale and update keep the shared window size, scale, centring translation
 * and overlay positions in step. destroy saves the windowed size back to settings and releases
 * sprites, callbacks, window and GLFW in that order.
 */
package torrotia.darkmagic.desktop.oldgraphics;

import torrotia.darkmagic.core.GameLogic;
import torrotia.darkmagic.core.GameLogicInterface;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.dialog.TextRenderCalculator;
import torrotia.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.darkmagic.core.graphics.ColorFilter;
import torrotia.darkmagic.core.graphics.PixelPoint;
import torrotia.darkmagic.core.graphics.Renderer;
import torrotia.darkmagic.core.userdata.Settings;
import torrotia.darkmagic.core.userdata.SettingsService;
import torrotia.darkmagic.desktop.oldgraphics.sprites.OpenGLDialogQuad;
import torrotia.darkmagic.desktop.oldgraphics.sprites.OpenGLSpriteManager;
import torrotia.darkmagic.desktop.oldgraphics.util.GLFWUtil;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;

@Deprecated
public class OpenGLRenderer implements Renderer {

	private final SettingsService settingsService;
	/**
	 * Smallest window width and height allowed in windowed mode.
	 */
	private final int w = 64, h = 64;

	private long window;
	private int windowWidth;
	private int windowHeight;

	private PixelPoint overlay1Position;
	private PixelPoint overlay2Position;
	private PixelPoint overlay3Position;
	private final ColorFilter globalFilter = ColorFilter.none();

	private final OpenGLSpriteManager spriteManager = new OpenGLSpriteManager();

	private List<OpenGLDialogQuad> border;
	/**
	 * Stays -1 until windowSizeChanged or setScale assigns it; calculateDrawingStart replaces any
	 * value of zero or below with a fitted scale.
	 */
	private int scale = -1;
	private final Runnable clearColor = () -> GL11.glClearColor(0f, 0f, 0f, 0f);

	public OpenGLRenderer(SettingsService settingsService) {
		this.settingsService = settingsService;
	}

	public void init(GameLogicInterface logic) {

		// Setup an error callback. The default implementation
		// will print the error message in System.err.
		GLFWErrorCallback.createPrint().set();

		// Initialize GLFW. Most GLFW functions will not work before doing this.
		if (!GLFW.glfwInit()) {
			throw new IllegalStateException("Unable to initialize GLFW");
		}

		createWindow();

		GLFW.glfwMakeContextCurrent(window);

		// This line is critical for LWJGL's interoperation with GLFW's
		// OpenGL context, or any context that is managed externally.
		// LWJGL detects the context that is current in the current thread,
		// creates the GLCapabilities instance and makes the OpenGL
		// bindings available for use.
		GL.createCapabilities();

		// Enable v-sync
		GLFW.glfwSwapInterval(1);

		// Make the window visible
		GLFW.glfwShowWindow(window);

		// Both size handlers are handed over only after the context is current, because
		// windowSizeChanged and framebufferSizeChanged issue GL calls.
		GLFWUtil.glfwInvoke(window, this::windowSizeChanged, OpenGLRenderer::framebufferSizeChanged);

		GL11.glEnable(GL11.GL_TEXTURE_2D);
		// Nearest filtering keeps texels as hard-edged blocks when quads are scaled up by an
		// integer factor.
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);

		clearColor.run();

		// Border quads are built once here and reused every frame; reload does not rebuild them.
		this.border = logic.getOverlay4().stream().map(OpenGLDialogQuad::new).collect(Collectors.toList());

		spriteManager.init();
	}

	private void createWindow() {
		// Configure GLFW
		GLFW.glfwDefaultWindowHints(); // optional, the current window hints are already the default
		GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE); // the window will stay hidden after creation
		GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE); // the window will be resizable

		// Version 2.1 is requested because drawing relies on the matrix stack calls such as
		// glPushMatrix and glOrtho.
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 2);
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 1);

		long monitor = GLFW.glfwGetPrimaryMonitor();
		GLFWVidMode vidmode = Objects.requireNonNull(GLFW.glfwGetVideoMode(monitor));

		String title = "Spiralforge";
		Settings settings = settingsService.getSettings();
		if (settings.screenMode == SettingsService.ScreenMode.WINDOWED) {
			// The stored size is clamped between 64 and the monitor's mode, so 5000 on a 1920-wide
			// monitor gives 1920 and 10 gives 64.
			windowWidth = Math.max(w, Math.min(settings.windowWidth, vidmode.width()));
			windowHeight = Math.max(h, Math.min(settings.windowHeight, vidmode.height()));
			window = GLFW.glfwCreateWindow(windowWidth, windowHeight, title, 0, 0);

			// Center the window
			GLFW.glfwSetWindowPos(window, (vidmode.width() - windowWidth) / 2, (vidmode.height() - windowHeight) / 2);
		} else {
			windowWidth = vidmode.width();
			windowHeight = vidmode.height();
			// Passing the monitor makes the window full screen at the monitor's current mode size.
			window = GLFW.glfwCreateWindow(windowWidth, windowHeight, title, monitor, 0);
		}

		// glfwCreateWindow returns 0 when the window or its context cannot be created.
		if (window == 0L) {
			throw new RuntimeException("Failed to create the GLFW window");
		}

		GLFW.glfwSetWindowSizeCallback(window, this::windowSizeChanged);
		GLFW.glfwSetFramebufferSizeCallback(window, OpenGLRenderer::framebufferSizeChanged);
		GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_HIDDEN);
	}

	@Override
	public void render(GameLogicInterface logic, float fps) {
		GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);

		// The push and pop keep the scaling inside this frame, so the debug sector drawing below
		// runs without it.
		GL11.glPushMatrix();
		float scaleFactor = (float) scale;
		GL11.glScalef(scaleFactor, scaleFactor, 1f);

		// Overlay quads are rebuilt each frame and placed at the overlay positions last computed
		// by calculateDrawingStart.
		List<SquareQuad> lifeIndicatorQuads = logic.getOverlay1().stream()
				.map(instruction -> new SquareQuad(instruction, globalFilter, overlay1Position)).collect(Collectors.toList());
		List<SquareQuad> kraftIndicatorQuads = logic.getOverlay2().stream()
				.map(instruction -> new SquareQuad(instruction, globalFilter, overlay2Position)).collect(Collectors.toList());
		List<SquareQuad> bossIndicatorQuads = logic.getOverlay3().stream()
				.map(instruction -> new SquareQuad(instruction, globalFilter, overlay3Position)).collect(Collectors.toList());
		List<SquareQuad> hexQuads = logic.getRenderInstructions()
				.map(h -> new SquareQuad(h, globalFilter)).collect(Collectors.toList());

		// Draw order sets layering, so tiles end up under the border, indicators, dialogs and the
		// fps text.
		hexQuads.forEach(quad -> quad.draw(spriteManager));
		border.forEach(quad -> quad.draw(spriteManager));
		lifeIndicatorQuads.forEach(quad -> quad.draw(spriteManager));
		kraftIndicatorQuads.forEach(quad -> quad.draw(spriteManager));
		bossIndicatorQuads.forEach(quad -> quad.draw(spriteManager));
		logic.getDialogs().forEach(d -> new OpenGLDialogQuad(d).draw(spriteManager));

		if (GlobalConstants.DISPLAY_FPS) {
			DecimalFormat df = new DecimalFormat("0.00");
			String fpsText = String.format("%s", df.format(fps));
			// The fps value is shown with two decimals, for example 59.94, offset from the
			// top-left overlay position.
			TextRenderCalculator.simpleText(FontInstructionSet.ooc(), fpsText,
					overlay2Position.add(PixelPoint.of(66, 98)))
					.stream()
					.map(it -> new SquareQuad(it, ColorFilter.none()))
					.forEach(quad -> quad.draw(spriteManager));
		}
		GL11.glPopMatrix();
		if (GlobalConstants.DEV_MODE && GlobalConstants.DEBUG_PRINT_SECTORS && logic instanceof GameLogic) {
			BoundsQuad.debugDrawSectors(window, (GameLogic) logic, spriteManager);
		}
		// With a swap interval of 1 this waits for vertical sync.
		GLFW.glfwSwapBuffers(window);
	}

	@Override
	public void update() {
		long monitor = GLFW.glfwGetPrimaryMonitor();
		GLFWVidMode vidmode = Objects.requireNonNull(GLFW.glfwGetVideoMode(monitor));
		Settings settings = settingsService.getSettings();

		setScale(settings.scale);

		if (settings.screenMode == SettingsService.ScreenMode.WINDOWED) {
			windowWidth = Math.max(w, Math.min(settings.windowWidth, vidmode.width()));
			windowHeight = Math.max(h, Math.min(settings.windowHeight, vidmode.height()));
			// A null monitor switches the window back to windowed mode at the clamped size.
			GLFW.glfwSetWindowMonitor(window, 0, 0, 0, windowWidth, windowHeight, 0);

			// Center the window
			GLFW.glfwSetWindowPos(window, (vidmode.width() - windowWidth) / 2, (vidmode.height() - windowHeight) / 2);
		} else {
			windowWidth = vidmode.width();
			windowHeight = vidmode.height();
			GLFW.glfwSetWindowMonitor(window, monitor, 0, 0, windowWidth, windowHeight, 0);
		}
	}

	private void windowSizeChanged(long window, int width, int height) {
		// Scale is re-read from settings, so a value passed to setScale at run time is replaced on
		// the next resize.
		this.window = window;
		this.windowWidth = width;
		this.windowHeight = height;

		scale = settingsService.getSettings().scale;

		// Popping and pushing again restores the matrix saved below the current one, so the new
		// translation replaces the old one instead of adding to it.
		GL11.glPopMatrix();
		GL11.glPushMatrix();
		calculateDrawingStart();
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		// Top and bottom are swapped so y grows downward and one unit equals one window pixel.
		GL11.glOrtho(0, width, height, 0, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
	}

	private static void framebufferSizeChanged(long window, int width, int height) {
		// The viewport uses framebuffer pixels, which can differ from window size on high-density
		// screens.
		GL11.glViewport(0, 0, width, height);
	}

	@Override
	public void setScale(int scale) {
		// Scale is clamped to 0..12, so -3 becomes 0, which later means fit to window, and 20
		// becomes 12.
		this.scale = Math.min(Math.max(0, scale), 12);
		GL11.glPopMatrix();
		GL11.glPushMatrix();
		calculateDrawingStart();
	}

	private void calculateDrawingStart() {
		int squareSize = 32;
		int framePixelWidth = GlobalConstants.FRAME_DIAMETER_X * squareSize;
		int framePixelHeight = GlobalConstants.FRAME_DIAMETER_Y * squareSize;
		int pixelWidth = framePixelWidth - squareSize * 2;
		int pixelHeight = framePixelHeight - squareSize * 2;
		int overflowThresholdWidth = squareSize * 6;
		int overflowThresholdHeight = squareSize * 3;
		// Auto-fit takes the largest integer that fits the frame, less a one-square edge and a six
		// by three square allowance, in both directions.
		if (scale <= 0) {
			scale = Integer.min(
					getMaxScale(pixelWidth - overflowThresholdWidth, windowWidth),
					getMaxScale(pixelHeight - overflowThresholdHeight, windowHeight));
		}

		// The scaled frame is centred, so the start goes negative and the frame edges are cropped
		// when the frame is larger than the window.
		int startX = windowWidth / 2 - (framePixelWidth * scale / 2);
		int startY = windowHeight / 2 - (framePixelHeight * scale / 2);
		GL11.glTranslatef(startX, startY, 0.0f); // Render the hex-frame

		int diffHeight = (pixelHeight * scale) - windowHeight;
		// Overflow is turned back into unscaled pixels: height 384, scale 3 and window 1080 give
		// 1152 - 1080 = 72, so overlayY is 24.
		int overlayY = diffHeight > 0 ? (diffHeight / scale) : 0;

		int diffWidth = pixelWidth * scale - windowWidth;
		int overlayX = diffWidth > 0 ? (diffWidth / scale) : 0;

		// Where to place the overlays
		int endX = overlayX + (Math.min(pixelWidth * scale, windowWidth) * 2 / scale) - squareSize / 2;
		int endY = overlayY + (Math.min(pixelHeight * scale, windowHeight) * 2 / scale) - squareSize;

		// Positions are in frame coordinates: overlay 1 top right, overlay 2 top left, overlay 3
		// bottom right, each inset by 2.
		overlay1Position = PixelPoint.of(endX - 2, overlayY);
		overlay2Position = PixelPoint.of(overlayX + 2, overlayY);
		overlay3Position = PixelPoint.of(endX - 2, endY - 2);
	}

	private int getMaxScale(int pixels, int size) {
		// Integer division floors, so 1920 / 400 gives 4, and a window smaller than the needed
		// pixels falls back to 1 instead of 0.
		int result = size / pixels;
		return result > 0 ? result : 1;
	}

	@Override
	public int getScale() {
		return scale;
	}


	@Override
	public void reload() {
		// Destroying then initialising the sprite manager reloads its sprites without touching the
		// window.
		spriteManager.destroy();
		spriteManager.init();
	}

	public long getWindow() {
		return window;
	}


	@Override
	public boolean shouldClose() {
		return GLFW.glfwWindowShouldClose(window);
	}

	@Override
	public void destroy() {
		if (settingsService.getSettings().screenMode == SettingsService.ScreenMode.WINDOWED) {
			// Only a windowed size is stored; full screen always takes the monitor size.
			Settings updated = settingsService.getSettings().mutate().withWindowWidth(windowWidth).withWindowHeight(windowHeight).get();
			settingsService.setSettings(updated);
		}
		// Sprites are freed before the window is destroyed, while its context still exists.
		spriteManager.destroy();
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		Callbacks.glfwFreeCallbacks(window);
		GLFW.glfwDestroyWindow(window);
		GLFW.glfwTerminate();
		// Setting a null callback returns the printing callback installed in init, which is then
		// freed; requireNonNull throws if none was set.
		Objects.requireNonNull(GLFW.glfwSetErrorCallback(null)).free();
	}



}
