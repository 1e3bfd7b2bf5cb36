/*
 * Reads a GLFW window's current window and framebuffer sizes and passes each to its callback,
 * window size first.
 */
package torrotia.darkmagic.desktop.oldgraphics.util;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWFramebufferSizeCallbackI;
import org.lwjgl.glfw.GLFWWindowSizeCallbackI;
import org.lwjgl.system.MemoryStack;

import java.nio.IntBuffer;

public final class GLFWUtil {

	public static void glfwInvoke(long window, GLFWWindowSizeCallbackI windowSizeCallback, GLFWFramebufferSizeCallbackI framebufferSizeCallback) {
		// Both buffers live on the thread's LWJGL stack and are freed when this block exits.
		try (MemoryStack stack = MemoryStack.stackPush()) {
			IntBuffer width = stack.mallocInt(1);
			IntBuffer height = stack.mallocInt(1);

			GLFW.glfwGetWindowSize(window, width, height);
			windowSizeCallback.invoke(window, width.get(0), height.get(0));

			// The same buffers are reused; framebuffer size can differ from window size, as on
			// high-DPI displays.
			GLFW.glfwGetFramebufferSize(window, width, height);
			framebufferSizeCallback.invoke(window, width.get(0), height.get(0));
		}
	}

	private GLFWUtil() {
	}
}
