/*
 * Covers the profile screen with the device preferences, the account server and the avatar file.
 * Each field is saved when it loses focus, so the tests move focus by tapping the other field's
 * edit button. Leaving the screen sends the profile to the account server; the test waits for the
 * screen's log line, then reads the account back through the SDK controller. The avatar test hands
 * back gallery and camera results with Robolectric's receiveResult. It then checks the saved file
 * and its reload in a new screen. setUp starts the servers through TestSupport, and tearDown
 * resets shared state.
 */
package com.ralrerio.mca.view.activity;

import static com.ralrerio.mca.TestSupport.await;
import static com.ralrerio.mca.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.model.AccountInfo;
import com.ralrerio.mca.R;
import com.ralrerio.mca.TestSupport;
import com.ralrerio.mca.util.PreferenceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** J17: the profile, opened from the More tab, kept on the device and sent to the account server; the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ActivityProfileTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Called for its side effect: it ensures the account server that the profile is sent to is
        // running.
        TestSupport.servers();
    }

    @After
    public void tearDown() {
        TestSupport.reset();
    }

    @Test
    public void profileKeptSentOnLeavingAndShownOnTheMoreTab() {
        // The registered number is in the form with the leading 84. The More tab later shows it
        // with a leading 0.
        TestSupport.registered(app, "84910000001");
        ActivityHome home = TestSupport.home(app).get();
        // Opening the profile from the More tab starts an intent, and the screen is built from
        // that intent rather than directly.
        tap(home.findViewById(R.id.btnMoreProfile));
        ActivityController<ActivityProfile> screen = Robolectric.buildActivity(ActivityProfile.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ActivityProfile profile = screen.get();
        // The name field is locked and does not take focus from a performClick. A real touch,
        // dispatched through its window, is needed to focus it.
        touch(profile.findViewById(R.id.edtProfileName)); // the locked field, as a finger taps it
        assertTrue(profile.findViewById(R.id.edtProfileName).isFocused());
        ((EditText) profile.findViewById(R.id.edtProfileName)).setText("Lan Nguyen");
        // Focusing the e-mail field takes focus from the name field, and that is when the name is
        // written to preferences.
        tap(profile.findViewById(R.id.btnProfileEditEmail)); // the name field loses its focus
        assertEquals("Lan Nguyen", PreferenceUtil.getString(app, "prefs_profile_name", ""));
        ((EditText) profile.findViewById(R.id.edtProfileEmail)).setText("lan@example.com");
        tap(profile.findViewById(R.id.btnProfileEditName)); // and the e-mail field its own
        assertEquals("lan@example.com", PreferenceUtil.getString(app, "prefs_profile_email", ""));
        tap(profile.findViewById(R.id.edtProfileDateOfBirth));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based. Month index 0 with day 2 shows as 02/01 followed by
        // the year, in day/month/year order.
        picker.updateDate(1963, 0, 2);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("02/01/1963", ((EditText) profile.findViewById(R.id.edtProfileDateOfBirth)).getText().toString());
        tap(profile.findViewById(R.id.ckbProfileFemale));
        assertTrue(((CheckBox) profile.findViewById(R.id.ckbProfileFemale)).isChecked());
        // Checking the female box stores gender 1, and that 1 is also what the account server
        // receives.
        assertEquals(1, PreferenceUtil.getInt(app, "prefs_profile_gender", -1));

        // Leaving the screen is what sends the profile. The test waits until the screen logs that
        // the update finished, and only then reads the account back.
        profile.onBackPressed();
        screen.pause().stop().destroy();
        await(() -> ShadowLog.getLogsForTag("ActivityProfile").stream()
                .anyMatch(log -> log.msg.equals("Update Account Info complete")));
        final AccountInfo[] info = {null};
        // The account is read back asynchronously through the SDK controller. The one-element
        // array lets the lambda hand the result out.
        ElcController.getInstance().getAccountInfo(app, a -> info[0] = a);
        await(() -> info[0] != null);
        assertEquals("Lan Nguyen", info[0].getFullName());
        // The server keeps the birthday as the shown digits without the slashes.
        assertEquals("02011963", info[0].getBirthday());
        assertEquals("1", info[0].getGender());
        // The More tab shows the saved name, and the service number with its 84 prefix replaced by
        // 0.
        assertEquals("Lan Nguyen", ((TextView) home.findViewById(R.id.tvMoreProfile)).getText().toString());
        assertEquals("0910000001", ((TextView) home.findViewById(R.id.tvMoreServicePhoneNumber)).getText().toString());
        // A fresh screen with no start intent reloads the date from preferences.
        profile = Robolectric.buildActivity(ActivityProfile.class).setup().get(); // opened again
        assertEquals("02/01/1963", ((EditText) profile.findViewById(R.id.edtProfileDateOfBirth)).getText().toString());
    }

    @Test
    public void nameTakenBackAfterItWasSavedIsKept() {
        TestSupport.registered(app, "84910000003");
        // The stored name is seeded before the screen opens, so the field starts with it.
        PreferenceUtil.setString(app, "prefs_profile_name", "Lan");
        ActivityController<ActivityProfile> screen = Robolectric.buildActivity(ActivityProfile.class).setup();
        EditText name = (EditText) screen.get().findViewById(R.id.edtProfileName);
        tap(screen.get().findViewById(R.id.btnProfileEditName));
        name.setText("Lan Nguyen");
        // The edited name is saved here, so the stored value differs from the starting one.
        tap(screen.get().findViewById(R.id.btnProfileEditEmail)); // saved as the field loses its focus
        tap(screen.get().findViewById(R.id.btnProfileEditName));
        // The name goes back to its starting value before the pause. The pause must still store
        // it, even though it equals what the screen first loaded.
        name.setText("Lan");
        screen.pause();
        assertEquals("Lan", PreferenceUtil.getString(app, "prefs_profile_name", ""));
    }

    /** A finger's tap in the middle of the view: down and up, dispatched to its window. */
    private static void touch(View view) {
        // getLocationInWindow gives the view's top-left corner in window coordinates. Adding half
        // the width and height aims at its centre.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Both events share the down time now. The up event is stamped 50 ms later, as a short tap
        // is.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the focus and click work that the touch posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheGalleryOrTheCameraKeptAtThePhotoSizeAndShownAgain() throws Exception {
        TestSupport.registered(app, "84910000002");
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        tap(profile.findViewById(R.id.btnProfileEditAvatar));
        // The photo source choice is a dialog fragment found by its tag.
        DialogFragment choice = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("dialog_edit_photo");
        TestSupport.assertLabelsShow(choice.getDialog().getWindow().getDecorView());
        tap(choice.getView().findViewById(R.id.btnEditPhotoGallery));
        // The gallery button starts a pick for a result, aimed at the external image store.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // the gallery hands back a red 300 x 200 picture
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The test writes a real PNG to the cache, so the screen can decode it through the
            // returned file Uri.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The avatar is written as avatar.jpg under SSS/userPhoto in external storage, so the file
        // can be decoded directly.
        Bitmap kept = BitmapFactory.decodeStream(new FileInputStream(new File(Environment.getExternalStorageDirectory(),
                "SSS/userPhoto/avatar.jpg")));
        // The 300 x 200 input comes out 720 x 720. The shown bitmap has the same width, so the
        // view shows the saved size, not the picked one.
        assertEquals(720, kept.getWidth());
        assertEquals(720, kept.getHeight());
        // JPEG loses some colour, so the centre pixel is only checked to be mostly red rather than
        // pure red.
        assertTrue(Color.red(kept.getPixel(360, 360)) > 200 && Color.green(kept.getPixel(360, 360)) < 60);
        ImageView image = (ImageView) profile.findViewById(R.id.imgProfile);
        assertEquals(720, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // the camera hands back a blue 160 x 120 picture in its result
        tap(profile.findViewById(R.id.btnProfileEditAvatar));
        tap(choice.getView().findViewById(R.id.btnEditPhotoCamera));
        ShadowActivity.IntentForResult take = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        Bitmap blue = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The camera result carries its small bitmap in the data extra rather than as a file.
        shadowOf(profile).receiveResult(take.intent, Activity.RESULT_OK, new Intent().putExtra("data", blue));

        // A new screen loads the avatar from the file. Seeing blue at 720 x 720 shows that the
        // camera picture replaced the earlier one at the same size.
        ActivityProfile again = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.imgProfile)).getDrawable()).getBitmap();
        assertEquals(720, shown.getWidth());
        assertEquals(720, shown.getHeight());
        assertTrue(Color.blue(shown.getPixel(360, 360)) > 200 && Color.red(shown.getPixel(360, 360)) < 60);
    }
}
