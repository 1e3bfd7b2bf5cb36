/*
 * Turns the button and stick state of one GLFW gamepad into edge events. A code joins the pressed
 * set when its button goes down or the stick enters a new direction. It joins the released set
 * when the button comes up or the stick leaves that direction. init must run first to start GLFW,
 * choose a device and fill the button table. Each pollPressed call then updates both sets, and
 * clear empties them so each event is reported once, while the held-button flags and the current
 * stick direction survive clear.
 */
package torrotia.darkmagic.desktop.input;

import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.input.InputProvider;
import torrotia.darkmagic.core.util.DebugLog;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;

import org.lwjgl.glfw.GLFW;

public class Ps4InputProvider implements InputProvider {

  /**
   * Codes that went down since the last clear; pollPressed returns this same set object.
   */
  private final EnumSet<Input.InputCode> pressed = EnumSet.noneOf(Input.InputCode.class);

  private final EnumSet<Input.InputCode> released = EnumSet.noneOf(Input.InputCode.class);

  /** Input code for each joystick button index. */
  private final Input.InputCode[] mappings = new Input.InputCode[18];

  /**
   * True while the button at that index is held, so a press or release is recorded only when the
   * state changes.
   */
  private final boolean[] active = new boolean[18];

  /**
   * Stick direction currently held, or null while the stick is inside the dead zone.
   */
  private Input.InputCode activeAxesCode;

  /**
   * GLFW joystick slot that polling reads; stays 0 when no gamepad is found.
   */
  int deviceId;

  public boolean init() {
    GLFW.glfwInit();

    boolean foundGamepad = false;
    // When several gamepads are present, the last matching slot wins because each match overwrites
    // deviceId.
    for (int i = 0; i < 16; i++) {

      boolean present = GLFW.glfwJoystickPresent(i);
      if (present) {
        boolean isGamepad = GLFW.glfwJoystickIsGamepad(i);
        if (isGamepad) {
          foundGamepad = true;
          deviceId = i;
          DebugLog.create(getClass())
              .debug(
                  "found gamepad with device id %d name %s",
                  deviceId,
                  GLFW.glfwGetJoystickName(deviceId));
        }
      }
    }

    initMappings();
    return foundGamepad;
  }

  @Override
  public int pollRaw() {
    return -1;
  }

  @Override
  public Collection<Input.InputCode> pollPressed() {
    // Null when the device is absent; nothing changes and the current pressed set is returned.
    var states = GLFW.glfwGetJoystickButtons(deviceId);
    if (states == null) {
      return pressed;
    }

    int id = 0;

    // Only the first 18 buttons are read, matching the size of the table.
    while (states.hasRemaining() && id < active.length) {
      byte s = states.get();

      int current = id++;
      if (active[current] && s == GLFW.GLFW_RELEASE) {
        var code = mappings[current];
        active[current] = false;
        released.add(code);
      } else if (!active[current] && s != GLFW.GLFW_RELEASE) {
        var code = mappings[current];
        // Unmapped buttons are never marked active, so their release is ignored as well.
        if (code == null) {
          continue;
        }
        pressed.add(code);
        active[current] = true;
      }
    }

    var floats = GLFW.glfwGetJoystickAxes(deviceId);
    if (floats == null) {
      return pressed;
    }
    // Axes 0 and 1 are read as the stick's horizontal and vertical positions.
    float x = floats.get(0);
    float y = floats.get(1);

    var axesCode = determineAxesCode(x, y);
    // A direct change such as RIGHT to DOWN records DOWN as pressed and RIGHT as released in the
    // same poll.
    if (axesCode != activeAxesCode) {
      // this is changed, figure out where we are going
      if (axesCode != null) {
        // this is a new active direction, update active and push it
        pressed.add(axesCode);
        if (activeAxesCode != null) {
          // if we had one, release that
          released.add(activeAxesCode);
        }
        activeAxesCode = axesCode;

      } else {
        // nothing is active now
        released.add(activeAxesCode);
        activeAxesCode = null;
      }
    }

    return pressed;
  }

  /**
   * Uses a dead zone of 0.15 and picks the larger axis, with ties going to horizontal: x=0.5,
   * y=-0.6 gives UP, and x=0.3, y=0.3 gives RIGHT; positive y means DOWN.
   */
  Input.InputCode determineAxesCode(float x, float y) {
    float absX = Math.abs(x);
    float absY = Math.abs(y);
    if (x > 0.15 && absX >= absY) {
      return Input.InputCode.RIGHT;
    } else if (x < -0.15 && absX >= absY) {
      return Input.InputCode.LEFT;
    } else if (y > 0.15 && absY > absX) {
      return Input.InputCode.DOWN;
    } else if (y < -0.15 && absY > absX) {
      return Input.InputCode.UP;
    } else {
      return null;
    }
  }

  @Override
  public Collection<Input.InputCode> pollReleased() {
    return released;
  }

  /** Clears the collected pressed and released inputs. */
  @Override
  public void clear() {
    pressed.clear();
    released.clear();
  }

  /**
   * Indices left unset stay null and are skipped by pollPressed; indices 14 to 17 give the same
   * direction codes as the stick.
   */
  private void initMappings() {
    mappings[0] = Input.InputCode.A2;
    mappings[1] = Input.InputCode.Y1;
    mappings[2] = Input.InputCode.A1;
    mappings[3] = Input.InputCode.A3;
    mappings[9] = Input.InputCode.OPTIONS;

    // up, right, down, left
    mappings[14] = Input.InputCode.UP;
    mappings[15] = Input.InputCode.RIGHT;
    mappings[16] = Input.InputCode.DOWN;
    mappings[17] = Input.InputCode.LEFT;
  }

  @Override
  public Map<Input.InputCode, Integer> defaultMappings() {
    return null;
  }

  @Override
  public Optional<String> getRawKeyName(int key) {
    return Optional.empty();
  }

  @Override
  public Optional<Input.InputCode> getInputCode(int key) {
    return Optional.empty();
  }

  @Override
  public Integer getRawKey(Input.InputCode inputCode) {
    return -1;
  }

  @Override
  public void putMapping(Input.InputCode inputCode, Integer nk) {}

  @Override
  public void resetMappings() {}

  @Override
  public Map<Input.InputCode, Integer> getMappings() {
    return null;
  }
}
