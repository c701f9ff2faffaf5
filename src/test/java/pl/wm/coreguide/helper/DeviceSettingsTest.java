/*
 * Checks two rules for data stored on the device, with a bare Robolectric Application. Push
 * settings written through SODeviceSettings must come back when initInstance runs again.
 * DeviceUuidFactory must keep returning the first id it produced.
 */
package pl.wm.coreguide.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a rule test: none of the app's start
public class DeviceSettingsTest {

    @Test
    public void pushSettingsAreSavedAndReadBackAfterRestart() {
        Context context = RuntimeEnvironment.getApplication();
        SODeviceSettings.initInstance(context);
        // The defaults before anything is saved are push enabled and no categories.
        assertTrue(SODeviceSettings.getInstance().isPushEnable());
        assertTrue(SODeviceSettings.getInstance().getCategories().isEmpty());

        SODeviceSettings.getInstance().setPushEnable(false);
        SODeviceSettings.getInstance().setCategories(Arrays.asList(3L, 7L));

        // A second initInstance must load the saved values instead of resetting them to the
        // defaults.
        SODeviceSettings.initInstance(context);
        assertFalse(SODeviceSettings.getInstance().isPushEnable());
        assertEquals(Arrays.asList(3L, 7L), SODeviceSettings.getInstance().getCategories());
    }

    @Test
    public void deviceIdIsStableAcrossCalls() {
        Context context = RuntimeEnvironment.getApplication();
        // ANDROID_ID is set before the first call so the factory has a source value to start from.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        UUID first = new DeviceUuidFactory(context).getDeviceUuid();

        // The stored id wins even when the source value changes later.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "ffffffffffffffff");
        assertEquals(first, new DeviceUuidFactory(context).getDeviceUuid());
        // A third factory checks that repeated reads give the same id, not just the first re-read.
        assertEquals(first, new DeviceUuidFactory(context).getDeviceUuid());
    }
}
