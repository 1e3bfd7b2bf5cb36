/*
 * Prepares the user-data directory at startup and logs the configured write, resource, graphics
 * and sound locations.
 */
package torrotia.darkmagic.core.userdata;

import torrotia.aviutil.Require;
import torrotia.darkmagic.core.GlobalConstants;
import torrotia.darkmagic.core.util.DebugLog;

import java.io.File;

public class UserdataUtil {

    public static void setupUserdata() {
        // An empty WRITE_PATH skips directory creation. Otherwise any missing directories are
        // created, and Require.isTrue fails if mkdirs returns false.
        if (!GlobalConstants.WRITE_PATH.isEmpty()) {
            File f = new File(GlobalConstants.WRITE_PATH);
            if (!f.exists()) {
                Require.isTrue(new File(GlobalConstants.WRITE_PATH).mkdirs());
            }
        }
        final DebugLog log = DebugLog.create(UserdataUtil.class);
        log.debug("writing to '%s'", GlobalConstants.WRITE_PATH);
        log.debug("resource in '%s'", GlobalConstants.RESOURCE_PATH);
        log.debug("graphics in '%s'", GlobalConstants.GRAPHICS_LOCATION);
        log.debug("sounds in '%s'", GlobalConstants.SOUNDS_LOCATION);
    }
}
