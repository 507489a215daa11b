/*
 * Base for the app's Robolectric tests. Each test gets a fresh application with the app's static
 * state cleared. Helpers then drive the real screens by clicking views, answering the activities
 * the app starts for a result, and idling the main looper so posted work runs. They keep the app's
 * own order: attach opens the add sheet before picking, send switches to the New fax page before
 * attaching, and waitFor polls while background threads post back. Credits are read and written
 * straight through DatabaseHelper's writable database.
 */
package com.valrebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.valrebex.activity.MainActivity;
import com.valrebex.database.DatabaseHelper;
import com.valrebex.fragment.SendFaxFragment;
import com.yashuaapp.valrebex.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Starts the app as the launcher does and drives it the way a person and the host would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    protected Application app;
    /**
     * Folder under the cache directory whose path each test publishes as the fax.outbox system
     * property.
     */
    protected File outbox;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app keeps these in statics, which outlive one test's application.
        DatabaseHelper.instance = null;
        // The singleton is dropped above so the next getInstance builds a helper on this test's
        // application. A backup left by another test would also be read by that new database and
        // change its opening credits.
        backupFile().delete();
        SendFaxFragment.fileNames.clear();
        SendFaxFragment.filePaths.clear();
        SendFaxFragment.pendingNumber = null;
        // Put back to 1, because a start under the zh-rCN locale sets it to 2, as
        // chineseLocaleSelectsTheNewRoute checks.
        com.phaxio.c.h = 1;
        // Marked mounted so the app's writes to external storage go through, including the credits
        // backup and the test files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        outbox = new File(app.getCacheDir(), "outbox");
        System.setProperty("fax.outbox", outbox.getPath());
    }

    /** The credits backup that a new database reads; its folder is fixed when the class loads. */
    protected static File backupFile() throws Exception {
        // The folder is a private static field, so it is read by reflection, and get(null) needs
        // no instance.
        Field folder = DatabaseHelper.class.getDeclaredField("CREDITSFILEPATH");
        folder.setAccessible(true);
        return new File((String) folder.get(null), "android.txt");
    }

    protected MainActivity start() {
        // setup() runs create, start and resume and makes the window visible, so views are laid
        // out and clickable.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A credits row, as a purchase writes one. */
    protected void addCredits(int count) {
        // Writes a row straight into the credits table. The balance is the sum of every row's
        // count, so addCredits(11) on a new database that holds 1 gives 12.
        ContentValues values = new ContentValues();
        values.put("data", "0");
        values.put("count", count);
        DatabaseHelper.getInstance(app).getWritableDatabase().insert("credits", null, values);
    }

    protected int credits() {
        // Sums count over all rows, the same total the Info and Buy credits pages show.
        Cursor c = DatabaseHelper.getInstance(app).getWritableDatabase()
                .rawQuery("SELECT SUM(count) FROM credits", null);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        return total;
    }

    protected File image(String name, int width, int height) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // A solid blue bitmap. A name ending in .png is saved as PNG; any other name, including
        // one with no dot, is saved as JPEG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    protected File pdf(String name, int pages) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Each loop pass opens a page and writes one line. newPage leaves the still-empty first
        // page alone, so pages=2 gives a two-page file.
        Document document = new Document();
        PdfWriter.getInstance(document, new FileOutputStream(file));
        document.open();
        for (int i = 0; i < pages; i++) {
            document.newPage();
            document.add(new Paragraph("page " + (i + 1)));
        }
        document.close();
        return file;
    }

    /** Picks the file through the add sheet's option (R.id.photo, gallery or pdf) and its result. */
    protected void attach(MainActivity activity, int option, File file) throws Exception {
        // Opens the add sheet. The option is then clicked in that latest dialog, and the app
        // answers by starting a picker for a result.
        activity.findViewById(R.id.addlayout).performClick();
        clickInDialog(option);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent result = new Intent().setData(Uri.fromFile(file));
        // The camera returns no data. The app named its output file in EXTRA_OUTPUT, so the
        // picture is copied there and a null result is sent.
        if (option == R.id.photo) {
            Uri photo = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(file.toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            result = null;
        }
        // Delivered as RESULT_OK to the request the app made. Idling afterwards runs whatever the
        // result handler posted.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    /**
     * setText fires the field's text watchers, so the number is formatted just as it would be when
     * typed.
     */
    protected void type(Activity activity, String number) {
        ((EditText) activity.findViewById(R.id.telnum)).setText(number);
    }

    /** Sends the files from the New fax page and waits for the Sent page. */
    protected void send(MainActivity activity, String number, File... files) throws Exception {
        // The attach and send controls live on the New fax page, so that tab is opened first.
        activity.findViewById(R.id.newlayout).performClick();
        ShadowLooper.idleMainLooper();
        for (File file : files) {
            // Names ending in lower-case .pdf go through the pdf option; every other file goes
            // through the gallery.
            attach(activity, file.getName().endsWith(".pdf") ? R.id.pdf : R.id.gallery, file);
        }
        type(activity, number);
        activity.findViewById(R.id.senfile).performClick();
        // Sending asks for confirmation in a dialog. The wait ends once the app has moved to the
        // Sent page, or fails at the waitFor limit.
        clickInDialog(R.id.confirm);
        waitFor(() -> "Sent".equals(text(activity, R.id.maintitle)));
    }

    protected static void clickInDialog(int id) {
        // Always acts on the most recently shown dialog, so that dialog must already be open.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The texts that the views on screen show, one a line. */
    static String shownTexts(View view) {
        // A TextView counts only when it and all its ancestors are visible. Texts inside hidden
        // groups are therefore skipped even though those groups are still walked.
        if (view instanceof TextView && view.isShown()) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        // Non-group views fail the instanceof test at once and add nothing; groups add their
        // children's texts in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Lets the app's own threads finish, running what they post to the main thread. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 800 rounds of 25 ms, about 20 seconds. Each round idles the main looper so work
        // that the app's threads posted there runs. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    protected boolean sameImage(Drawable drawable, int drawableId) {
        // Compares pixels with Bitmap.sameAs; both drawables must be BitmapDrawables or the cast
        // throws.
        return ((BitmapDrawable) drawable).getBitmap()
                .sameAs(((BitmapDrawable) app.getDrawable(drawableId)).getBitmap());
    }

    /** Binds the billing intent to the store stand-in, as the device's store would. */
    static PlayStoreStandIn bindStore(Application app) {
        PlayStoreStandIn store = new PlayStoreStandIn(app);
        // Bind requests for the billing intent aimed at the store's package now connect to this
        // PlayStoreStandIn. It is returned so tests can record purchases on it and count what it
        // still owns.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /** A mail app that answers the feedback chooser's query. */
    protected void installMailApp() {
        // Matches ACTION_SEND with text/plain, so the feedback chooser finds exactly this app;
        // PagesTest checks that the mail intent targets its package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }
}
