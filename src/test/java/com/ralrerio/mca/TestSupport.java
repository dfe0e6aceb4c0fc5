package com.ralrerio.mca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.LoginListener;
import com.lordetor.sdk.callback.ResponseCodeListener;
import com.ralrerio.mca.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.StandIns;

/** Shared by the tests: the stand-ins, waiting for Volley's answers, and the app's singletons. */
public final class TestSupport {
    /** Singletons that keep a context or a Volley queue between tests (all hold it in mInstance). */
    private static final String[] SINGLETONS = {"com.lordetor.sdk.ElcController",
            "com.lordetor.sdk.task.config.ConfigManager", "com.ralrerio.mca.SSSController",
            "com.ralrerio.mca.database.AdsManager", "com.ralrerio.mca.database.ContactManager",
            "com.ralrerio.mca.database.MissCallManager", "com.ralrerio.mca.database.NotifyMeManager",
            "com.ralrerio.mca.database.PackageManager", "com.ralrerio.mca.database.PageCallManager",
            "com.ralrerio.mca.database.PhoneBookManager", "com.ralrerio.mca.database.SessionCallManager",
            "android.support.v4.content.LocalBroadcastManager"};

    private TestSupport() {
    }

    /** Starts the stand-ins once and points the app at them (system property mhss.url). */
    public static StandIns servers() {
        return StandIns.start();
    }

    /** Idles the main looper, where Volley delivers, until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("no answer within 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes the call with a listener and returns the first code it gets. */
    public static int code(Consumer<ResponseCodeListener> call) {
        final Integer[] code = {null};
        call.accept(c -> {
            if (code[0] == null) code[0] = c;
        });
        await(() -> code[0] != null);
        return code[0];
    }

    /**
     * Registers the number through the SDK as the app does (code request, the OTP the stand-in sent,
     * activation, login), so that the SDK holds a live session.
     */
    public static void signIn(Context context, String number) {
        servers();
        final ElcController elc = ElcController.getInstance();
        assertEquals(0, code(l -> elc.activate(context, number, null, l)));
        String otp = servers().mhss.otpOf(number);
        assertNotNull(otp);
        assertEquals(0, code(l -> elc.activateWithCode(context, number, otp, l)));
        assertEquals(0, code(l -> elc.login(context, new LoginListener() {
            @Override
            public void onSuccess() {
                l.onResultCode(0);
            }

            @Override
            public void onFailed(int errorCode) {
                l.onResultCode(errorCode);
            }
        })));
    }

    /**
     * Leaves the app registered as ActivityInputCode does: signed in, the config (the stand-ins' URLs) and the
     * MCA config stored, and prefs_is_registered set.
     */
    public static void registered(Context context, String number) {
        signIn(context, number);
        final boolean[] done = {false, false};
        ElcController.getInstance().getConfig(context, r -> done[0] = true);
        await(() -> done[0]);
        SSSController.getInstance().getMcaConfig(info -> done[1] = true);
        await(() -> done[1]);
        PreferenceUtil.setBoolean(context, "prefs_is_registered", true);
    }

    /**
     * Drops the app's singletons (Robolectric keeps statics while each test gets a new Application),
     * cancelling and stopping the old Volley queues. Call it in @After.
     */
    public static void reset() {
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName(name).getDeclaredField("mInstance");
                field.setAccessible(true);
                Object old = field.get(null);
                for (Field f : old == null ? new Field[0] : old.getClass().getDeclaredFields()) {
                    f.setAccessible(true);
                    RequestQueue queue = f.getType() == RequestQueue.class ? (RequestQueue) f.get(old) : null;
                    if (queue != null) {
                        queue.cancelAll(request -> true); // no answer reaches the next test
                        queue.stop();
                    }
                }
                field.set(null, null);
            } catch (ClassNotFoundException e) {
                // not compiled yet
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    // More tab and profile (issue 10): the screens as the user reaches them.
    private static long lastTap;

    /** Opens ActivityHome as a registered user finds it (contacts permission granted). */
    public static org.robolectric.android.controller.ActivityController<com.ralrerio.mca.view.activity.ActivityHome> home(
            android.app.Application app) {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        return org.robolectric.Robolectric.buildActivity(com.ralrerio.mca.view.activity.ActivityHome.class).setup();
    }

    /** Taps the view as a user would, past the screens' double-tap guards (500 ms real time, 1 s uptime). */
    public static void tap(android.view.View view) {
        try {
            Thread.sleep(Math.max(0, lastTap + 510 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        view.performClick();
        lastTap = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails when a label in the view is narrower than its text (a dialog drawn at its content's minimum width). */
    public static void assertLabelsShow(android.view.View view) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            android.widget.TextView label = (android.widget.TextView) view;
            float needed = label.getPaint().measureText(label.getText().toString()) + label.getTotalPaddingLeft()
                    + label.getTotalPaddingRight();
            if (label.getWidth() < needed) fail("cut label: " + label.getText());
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            assertLabelsShow(((android.view.ViewGroup) view).getChildAt(i));
        }
    }

    /** Missed calls as the MCA service hands them to PageCallManager: caller, time, caller, time, ... */
    public static java.util.List<com.ralrerio.mca.task.getMissCall.MCAInf> calls(Object... callerTime) {
        java.util.List<com.ralrerio.mca.task.getMissCall.MCAInf> list = new java.util.ArrayList<>();
        for (int i = 0; i < callerTime.length; i += 2) {
            com.ralrerio.mca.task.getMissCall.MCAInf call = new com.ralrerio.mca.task.getMissCall.MCAInf();
            call.setCallId(String.valueOf(i));
            call.setCaller((String) callerTime[i]);
            call.setCallTime((Long) callerTime[i + 1]);
            call.setCallerName("");
            call.setCalled("84908000000");
            list.add(call);
        }
        return list;
    }

    /** A device content provider that a test fills: its query is the test's own, the rest does nothing. */
    public abstract static class Provider extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
