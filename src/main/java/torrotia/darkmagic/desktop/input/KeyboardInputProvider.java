/*
 * Turns GLFW keyboard events into game input codes. init registers a key callback. In it, Ctrl+key
 * presses become fixed UI and debug codes, and other keys are looked up in a two-way map between
 * input code and GLFW key, optionally changed by Shift, then added to a pressed or released set.
 * The game reads these sets through pollPressed and pollReleased; they keep growing until clear is
 * called. pollRaw hands out the last pressed raw key once, and mappings start from the defaults
 * and can be overridden per code.
 */
package torrotia.darkmagic.desktop.input;

import torrotia.aviutil.BiDirectionalMap;
import torrotia.darkmagic.core.input.Input;
import torrotia.darkmagic.core.input.InputProvider;
import torrotia.darkmagic.core.util.DebugLog;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;

import org.lwjgl.glfw.GLFW;

public class KeyboardInputProvider implements InputProvider {

  /**
   * Codes seen pressed or repeating since the last clear; pollPressed returns this same set
   * object, so callers see later additions.
   */
  private final EnumSet<Input.InputCode> pressed = EnumSet.noneOf(Input.InputCode.class);

  /**
   * Codes seen released since the last clear, returned as the same set object by pollReleased.
   */
  private final EnumSet<Input.InputCode> released = EnumSet.noneOf(Input.InputCode.class);

  /**
   * getA(key) gives the code for a GLFW key, getB(code) gives the key for a code, and getA() gives
   * the whole code-to-key map.
   */
  private final BiDirectionalMap<Input.InputCode, Integer> mappings;

  public KeyboardInputProvider() {
    mappings = new BiDirectionalMap<>();
    // Defaults are loaded at construction, so lookups work before init applies custom mappings.
    mappings.addAllA(defaultMappings());
  }

  public void init(long lwjglWindow, Map<Input.InputCode, Integer> customMappings) {
    GLFW.glfwInit();

    GLFW.glfwSetKeyCallback(
        lwjglWindow,
        (window, key, scancode, action, mods) -> {

          // ctrl shortcuts for UI and debug actions
          if ((mods & GLFW.GLFW_MOD_CONTROL) != 0 && action == GLFW.GLFW_PRESS) {
            switch (key) {
              case GLFW.GLFW_KEY_PERIOD:
                pressed.add(Input.InputCode.UI_TICK);
                return;
              case GLFW.GLFW_KEY_I:
                pressed.add(Input.InputCode.UI_ZOOM_IN);
                return;
              case GLFW.GLFW_KEY_L:
                pressed.add(Input.InputCode.SC_HOTLOAD_GRAPHICS);
                return;
              case GLFW.GLFW_KEY_M:
                pressed.add(Input.InputCode.UI_MUTE_SOUND);
                return;
              case GLFW.GLFW_KEY_O:
                pressed.add(Input.InputCode.UI_ZOOM_OUT);
                return;
              case GLFW.GLFW_KEY_P:
                pressed.add(Input.InputCode.UI_PAUSE);
                return;
              case GLFW.GLFW_KEY_T:
                pressed.add(Input.InputCode.SC_TEST_AREA);
                return;
            }
          }
          // Only initial presses, not repeats or releases, set the key that pollRaw returns.
          if (action == GLFW.GLFW_PRESS) {
            currentRawKey = key;
          }
          gameSpecific(key, action, (mods & GLFW.GLFW_MOD_SHIFT) != 0);
        });

    // Custom mappings are applied after the defaults and replace the key for each code they
    // contain.
    setCustomMappings(customMappings);
  }

  /**
   * Last pressed raw GLFW key, or -1 when none is pending; the callback writes it and pollRaw
   * resets it.
   */
  private int currentRawKey = -1;

  @Override
  public int pollRaw() {
    // Read-and-reset, so a second call before another press returns -1.
    int raw = currentRawKey;
    currentRawKey = -1;
    return raw;
  }

  @Override
  public Collection<Input.InputCode> pollPressed() {
    return pressed;
  }

  @Override
  public Collection<Input.InputCode> pollReleased() {
    return released;
  }

  /** Clears the collected pressed and released inputs. */
  @Override
  public void clear() {
    released.clear();
    pressed.clear();
  }

  private void gameSpecific(int key, int action, boolean shift) {

    // Negative keys, such as GLFW_KEY_UNKNOWN (-1), carry no usable key code.
    if (key < 0) {
      return;
    }

    Input.InputCode code = mappings.getA(key);
    if (code == null) {
      return;
    }

    // shift
    if (shift) {
      // With Shift held, the code becomes its counterpart in MOD_INPUT_MORPH; codes without one
      // are dropped rather than sent unmodified.
      code = Input.MOD_INPUT_MORPH.get(code);
      if (code == null) {
        return;
      }
    }

    // Repeats count as presses, so holding a key adds the code again on each repeat; any other
    // action goes to released.
    boolean pressed = (action == GLFW.GLFW_PRESS) || (action == GLFW.GLFW_REPEAT);
    if (pressed) {
      this.pressed.add(code);
    } else {
      released.add(code);
    }
  }

  public void setCustomMappings(Map<Input.InputCode, Integer> map) {
    // Entries are put one by one, so codes absent from the map keep their current key.
    map.forEach(mappings::put);
  }

  @Override
  public Map<Input.InputCode, Integer> defaultMappings() {
    return Map.ofEntries(
        Map.entry(Input.InputCode.RIGHT, GLFW.GLFW_KEY_RIGHT),
        Map.entry(Input.InputCode.LEFT, GLFW.GLFW_KEY_LEFT),
        Map.entry(Input.InputCode.UP, GLFW.GLFW_KEY_UP),
        Map.entry(Input.InputCode.DOWN, GLFW.GLFW_KEY_DOWN),
        Map.entry(Input.InputCode.A1, GLFW.GLFW_KEY_A),
        Map.entry(Input.InputCode.A2, GLFW.GLFW_KEY_S),
        Map.entry(Input.InputCode.A3, GLFW.GLFW_KEY_D),
        Map.entry(Input.InputCode.Y1, GLFW.GLFW_KEY_X),
        Map.entry(Input.InputCode.OK, GLFW.GLFW_KEY_ENTER),
        Map.entry(Input.InputCode.N1, GLFW.GLFW_KEY_1),
        Map.entry(Input.InputCode.N2, GLFW.GLFW_KEY_2),
        Map.entry(Input.InputCode.N3, GLFW.GLFW_KEY_3),
        Map.entry(Input.InputCode.N4, GLFW.GLFW_KEY_4),
        Map.entry(Input.InputCode.N5, GLFW.GLFW_KEY_5),
        Map.entry(Input.InputCode.OPTIONS, GLFW.GLFW_KEY_ESCAPE),
        Map.entry(Input.InputCode.LOAD_SAVE, GLFW.GLFW_KEY_I));
  }

  @Override
  public Optional<String> getRawKeyName(int key) {
    // Tries GLFW's layout-based name first, then specialKeyNames, and otherwise logs the key and
    // returns empty.
    return Optional.ofNullable(GLFW.glfwGetKeyName(key, 0))
        .or(() -> Optional.ofNullable(specialKeyNames.get(key)))
        .or(
            () -> {
              DebugLog.create(KeyboardInputProvider.class)
                  .debug("missing name for raw key %s", key);
              return Optional.empty();
            });
  }

  @Override
  public Optional<Input.InputCode> getInputCode(int key) {
    return Optional.ofNullable(mappings.getA(key));
  }

  /**
   * Names for keys that GLFW's name lookup may not cover; the arrows use Unicode arrow characters.
   */
  private final Map<Integer, String> specialKeyNames =
      Map.ofEntries(
          Map.entry(GLFW.GLFW_KEY_ESCAPE, "ESC"),
          Map.entry(GLFW.GLFW_KEY_RIGHT, "\u2192"),
          Map.entry(GLFW.GLFW_KEY_DOWN, "\u2193"),
          Map.entry(GLFW.GLFW_KEY_LEFT, "\u2190"),
          Map.entry(GLFW.GLFW_KEY_UP, "\u2191"));

  @Override
  public Integer getRawKey(Input.InputCode inputCode) {
    return mappings.getB(inputCode);
  }

  @Override
  public void putMapping(Input.InputCode inputCode, Integer nk) {
    mappings.put(inputCode, nk);
  }

  @Override
  public void resetMappings() {
    // Each default entry is put back over the current mapping.
    setCustomMappings(defaultMappings());
  }

  @Override
  public Map<Input.InputCode, Integer> getMappings() {
    return mappings.getA();
  }
}
