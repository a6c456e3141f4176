/*
 * Exercises ProfileUpdateScreen: choosing a photo from the gallery or the camera, saving changed
 * details, and handling permission results. Each test starts with a fresh backend, a logged-in
 * user, and camera and storage permissions granted, then opens the screen. Photo results are fed
 * back by hand with receiveResult on the intent the screen started. After saving, the test waits
 * for the next activity to start, builds it, and checks the session and the backend, including
 * that the stored image downloads as the same bytes.
 */
package com.torrorex.aromatus;

import static com.torrorex.aromatus.Backend.click;
import static com.torrorex.aromatus.Backend.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.torrorex.aromatus.sharedPreferenceClass.SessionManagement;
import com.torrorex.aromatus.utils.StringConstants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private ProfileUpdateScreen profile;

    @Before
    public void openProfile() throws Exception {
        Backend.fresh();
        Backend.logIn("Mona", "mona@example.com");
        // Granted up front, so the photo-dialog tests need no permission round trip.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile = Robolectric.setupActivity(ProfileUpdateScreen.class);
    }

    @After
    public void replies() {
        Backend.waitForReplies();
    }

    /** Taps the photo and, in the picture dialog, the given button; gives what it started. */
    private Intent pick(int button) {
        click(profile, R.id.profilepic);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In this dialog btnapply opens the gallery and btncancel the camera, as the two tests
        // show.
        dialog.findViewById(button).performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void changesAreSavedWithAGalleryPhotoAndShownInTheDrawer() throws Exception {
        Uri picture = DeviceImages.install(1).get(0);
        Intent gallery = pick(R.id.btnapply);
        // The gallery intent points at the external images collection, which DeviceImages serves,
        // so the returned URI can be opened.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // Returns the installed picture's URI as the gallery's choice.
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        type(profile, R.id.et_name, "Mona Ali");
        type(profile, R.id.et_email, "mona.ali@example.com");
        type(profile, R.id.et_password, "secret2");
        click(profile, R.id.savebtn);
        // Saving starts the next screen only after the backend replies, so the test waits for that
        // start.
        Backend.waitForStart(profile);

        PerfumeMain main = Backend.next(profile, PerfumeMain.class);
        // PerfumeMain is opened with CLEAR_TOP and shows the new name and email in the drawer.
        assertTrue((main.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Mona Ali", ((TextView) main.findViewById(R.id.profName)).getText().toString());
        assertEquals("mona.ali@example.com", ((TextView) main.findViewById(R.id.profEmail)).getText().toString());
        Map<String, String> user = new SessionManagement(main).getUserDetails();
        // The password is not kept in the session after saving. Logging in with the new one still
        // succeeds, so the change reached the backend.
        assertNull(user.get("password"));
        assertEquals("true", Backend.post(StringConstants.LOGIN_URL, "email", "mona.ali@example.com", "password", "secret2").optString("status"));
        // The session's image address downloads as exactly the gallery file's bytes.
        assertArrayEquals(Files.readAllBytes(DeviceImages.file(0).toPath()), download(user.get("userimage")));
    }

    @Test
    public void thePhotoNeedsEveryPermissionItAskedFor() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Empty arrays count as refused: a result with no grants gives the same toast as a denial.
        profile.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals("You must allow this permission", ShadowToast.getTextOfLatestToast());
        // One permission granted and one denied is still refused; only both granted shows
        // "Permission granted".
        profile.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("You must allow this permission", ShadowToast.getTextOfLatestToast());
        profile.onRequestPermissionsResult(100, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraPhotoAndANewMobileLeadToTheCodeScreen() throws Exception {
        Intent camera = pick(R.id.btncancel);
        // The camera intent names its output file in EXTRA_OUTPUT. The test writes a PNG there, as
        // a camera app would, before returning RESULT_OK with no data.
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(DeviceImages.png().toPath(), shot.toPath());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // A changed mobile number leads to the code screen instead of PerfumeMain.
        type(profile, R.id.et_mobile, "5550199");
        type(profile, R.id.et_password, "secret1");
        click(profile, R.id.savebtn);
        Backend.waitForStart(profile);

        OTP otp = Backend.next(profile, OTP.class);
        // The OTP screen shows the new number, and the session already holds both that number and
        // the camera photo's address.
        assertEquals("5550199", ((TextView) otp.findViewById(R.id.mobile_number)).getText().toString());
        assertEquals("5550199", new SessionManagement(otp).getUserDetails().get("mobilenum"));
        assertArrayEquals(Files.readAllBytes(shot.toPath()), download(new SessionManagement(otp).getUserDetails().get("userimage")));
    }
}
