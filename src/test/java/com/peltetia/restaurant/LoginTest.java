/*
 * Tests login, logout and what AdminActivity does when it starts. login fills the fields of a new
 * Main2Activity and clicks the button; tests then wait for the backend's reply with waitFor and
 * check saved preferences, the started activity and its extras. Other tests start from openAdmin's
 * saved login to check logout, the report folders created on external storage, and the permission
 * request when write access is denied.
 */
package com.peltetia.restaurant;

import android.Manifest;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.peltetia.restaurant.activity.AdminActivity;
import com.peltetia.restaurant.activity.Main2Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

    /**
     * No login is saved at this point, so Main2Activity shows its form instead of forwarding.
     */
    private Main2Activity login(String email, String password) {
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        ((EditText) activity.findViewById(R.id.edt_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginOpensAdminWithTheAccount() {
        Main2Activity activity = login(EMAIL, PASSWORD);
        // Main2Activity finishes only after a successful reply, so this waits for the request to
        // complete.
        waitFor(activity::isFinishing);
        AdminActivity admin = start(AdminActivity.class);
        assertEquals(EMAIL, admin.getIntent().getStringExtra("user"));
        assertEquals(PASSWORD, admin.getIntent().getStringExtra("password"));
        // "1" is the rid the seeded backend returns for this account, stored by the login
        // callback.
        assertEquals("1", app.getSharedPreferences("LoginPrefs", 0).getString("rid", null));
    }

    @Test
    public void wrongPasswordShowsTheBackendMessage() {
        Main2Activity activity = login(EMAIL, "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the backend's error_msg unchanged.
        assertEquals("Incorrect email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(app.getSharedPreferences("LoginPrefs", 0).getString("logged", null));
    }

    @Test
    public void blankFieldIsRefused() {
        // A single space trims to empty, so the password error is set and no request or activity
        // start happens.
        Main2Activity activity = login(EMAIL, " ");
        assertEquals("Blank Not Allow", ((EditText) activity.findViewById(R.id.edt_password)).getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheLoginAndShowsTheLoginScreen() {
        AdminActivity admin = openAdmin();
        shadowOf(admin).clickMenuItem(R.id.action_logout);
        // Confirming must clear both keys and finish AdminActivity. The next started activity is
        // the login screen, which now shows its form because "logged" is gone.
        dialog("Are you sure you want to logout?").getActionButton(DialogAction.POSITIVE).performClick();
        SharedPreferences prefs = app.getSharedPreferences("LoginPrefs", 0);
        assertNull(prefs.getString("logged", null));
        assertNull(prefs.getString("pwd", null));
        assertTrue(admin.isFinishing());
        Main2Activity again = Robolectric.buildActivity(Main2Activity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void startWhileLoggedInGoesToAdmin() {
        AdminActivity admin = openAdmin();
        assertEquals(EMAIL, admin.getIntent().getStringExtra("user"));
    }

    @Test
    public void reportFoldersNeedTheStoragePermission() {
        File report = new File(Environment.getExternalStorageDirectory(), "My Restaurant/report");
        AdminActivity admin = openAdmin();
        // The test waits for one folder before checking all three. The filter folder is expected
        // only after the pager moves to its fourth page, index 3.
        waitFor(() -> new File(report, "income").isDirectory());
        for (String folder : new String[]{"balance", "income", "expense"}) {
            assertTrue(folder, new File(report, folder).isDirectory());
        }
        ((android.support.v4.view.ViewPager) admin.findViewById(R.id.pager)).setCurrentItem(3);
        waitFor(() -> new File(report, "filter").isDirectory());
    }

    @Test
    public void withoutPermissionItIsAsked() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only the flag and rid are saved, which is enough for Main2Activity to forward.
        app.getSharedPreferences("LoginPrefs", 0).edit().putString("logged", "logged").putString("rid", "1").commit();
        Robolectric.buildActivity(Main2Activity.class).setup();
        AdminActivity admin = start(AdminActivity.class);
        // The request must list read and then write, the order MarshMallowPermission uses.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(admin).getLastRequestedPermission().requestedPermissions);
        // With write access denied, no app folder may appear on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "My Restaurant").exists());
    }
}
