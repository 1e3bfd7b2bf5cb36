/*
 * Probes connected controllers through GLFW: init scans joystick slots and remembers a gamepad in
 * jid, and check prints the index of each raw button reported as non-zero for that jid. check
 * relies on init having run first.
 */
package torrotia.experiments;

import java.nio.ByteBuffer;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

public class InputTooling {
    int jid;
    GLFWGamepadState state;

    public static void main(String[] args) {
        new InputTooling().init();
    }

    public void init() {
        GLFW.glfwInit();
        for (int i = 0; i < 16; i++) {
            boolean present = GLFW.glfwJoystickPresent(i);
            if (present && GLFW.glfwJoystickIsGamepad(i)) {
                // A later matching slot overwrites an earlier one, so the highest-numbered gamepad
                // wins; if none matches, jid stays 0.
                jid = i;
                System.out.println("present = " + i);
                System.out.println(GLFW.glfwGetJoystickName(jid));
            }
        }


    }

    public void check() {
        ByteBuffer states = GLFW.glfwGetJoystickButtons(jid);
        if (states == null) {
            return;
        }

        int id = 0;
        while (states.hasRemaining()) {
            byte s = states.get();

            if (s != 0) {
                System.out.println("button joy = " + s);
                System.out.println("id = " + id);
            }
            id++;

        }
    }
}
