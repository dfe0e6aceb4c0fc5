/*
 * Flips the registered flag in preferences between two launches and reads which activity
 * MainActivity starts each time. The servers are set up before each test and state is reset after
 * it.
 */
package com.ralrerio.mca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.view.activity.ActivityHome;
import com.ralrerio.mca.view.activity.ActivityWelcome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher's MainActivity opens Welcome until the number is registered, then Home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestSupport.servers();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void opensWelcomeUntilRegisteredThenHome() throws Exception {
        assertEquals(ActivityWelcome.class.getName(), launch());
        // Setting this flag is the only difference between the two launches.
        PreferenceUtil.setBoolean(RuntimeEnvironment.getApplication(), "prefs_is_registered", true);
        assertEquals(ActivityHome.class.getName(), launch());
    }

    /** Launches MainActivity, opens the screen it starts and returns that screen's class name. */
    private String launch() throws ClassNotFoundException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        String name = next.getComponent().getClassName();
        // The started screen is also built and set up, so the test fails if that screen cannot
        // start, not only when the wrong screen is chosen.
        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup();
        return name;
    }
}
