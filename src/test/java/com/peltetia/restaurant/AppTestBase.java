/*
 * Shared setup for Robolectric tests. Before each test a backend starts and its URL is saved as
 * the app's server in adminPref, so every activity that reads that preference sends its requests
 * there; external storage is also reported as mounted. After each test the backend stops. Helpers
 * log in through saved preferences, pick up activities the app started, run the main looper until
 * asynchronous replies land, find dialogs and read the last written PDF report.
 */
package com.peltetia.restaurant;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.peltetia.restaurant.activity.AdminActivity;
import com.peltetia.restaurant.activity.Main2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import myrest.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test gets a fresh backend stand-in (seeded from stubs/myrest/seed.txt) and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * These are the credentials of the account the backend is seeded with; openAdmin stores them
     * with rid "1".
     */
    protected static final String EMAIL = "owner@example.com", PASSWORD = "secret123";
    protected Backend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the address is stored before any activity is built.
        app.getSharedPreferences("adminPref", 0).edit().putString("server", backend.url()).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Storage granted and the seeded owner logged in: the launcher hands on to AdminActivity. */
    protected AdminActivity openAdmin() {
        // Both permissions are granted so AdminActivity starts with storage access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("LoginPrefs", 0).edit().putString("logged", "logged").putString("uname", EMAIL)
                .putString("pwd", PASSWORD).putString("rid", "1").commit();
        // Main2Activity finds "logged" and starts AdminActivity at once; start then builds it from
        // that intent.
        Robolectric.buildActivity(Main2Activity.class).setup();
        return start(AdminActivity.class);
    }

    /** Builds the activity the app last started, with the intent it used. */
    protected <T extends Activity> T start(Class<T> type) {
        // getNextStartedActivity takes the oldest started intent not yet taken, so successive
        // calls move through them. If there is none it returns null, which fails the assertion.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as AQuery answers from another thread. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds from the first call. Each round first runs posted main-thread
        // work so AQuery callbacks can execute, then checks the condition, then sleeps 20 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a MaterialDialog with the given title or content to show. */
    protected static MaterialDialog dialog(String text) {
        // Either the title or the content text can match, so confirmation dialogs can be found by
        // their message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && (text.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText()))
                || text.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()))));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The report the app wrote last, as text. */
    protected String lastReport() throws Exception {
        // The app keeps the path of the PDF it wrote last under "pathPDF" in adminPref.
        String path = app.getSharedPreferences("adminPref", 0).getString("pathPDF", null);
        PdfReader reader = new PdfReader(path);
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1, hence the inclusive upper bound.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }
}
