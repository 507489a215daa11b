package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.itextpdf.text.pdf.PdfReader;
import com.valrebex.activity.BuyCreditsActivity;
import com.valrebex.activity.MainActivity;
import com.valrebex.database.DatabaseHelper;
import com.valrebex.fragment.SendFaxFragment;
import com.valrebex.tools.FaxStatusUpdater;
import com.valrebex.tools.FaxUtils;
import com.yashuaapp.valrebex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class SendTest extends AppTestBase {

    @Test
    public void sendMergesAllAttachmentsIntoOneFaxAndDebitsItsPages() throws Exception {
        // One starting credit plus these three gives the four a four-page fax needs (two images at
        // one page each plus the two-page PDF), so the balance ends at 0.
        addCredits(3);
        MainActivity activity = start();
        // delete succeeds only on an existing, empty directory, so this checks the app's folder is
        // there and empty at start, and the send below must work without it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "valrebex").delete());
        activity.findViewById(R.id.newlayout).performClick();
        attach(activity, R.id.gallery, image("front.png", 800, 1200));
        attach(activity, R.id.gallery, image("back.jpg", 300, 200));
        attach(activity, R.id.pdf, pdf("terms.PDF", 2));
        type(activity, "6502530000");
        activity.findViewById(R.id.senfile).performClick();
        assertEquals(activity.getString(R.string.needcreditss, 4, 4), dialogTitle());
        clickInDialog(R.id.confirm);
        // The send finishes asynchronously, so the test polls until the title reads Sent before
        // looking at the outbox.
        waitFor(() -> "Sent".equals(text(activity, R.id.maintitle)));

        // A single PDF shows the three attachments were merged into one fax, and since the outbox
        // started empty its id is 1, hence 1.txt.
        File[] faxes = outbox.listFiles((dir, name) -> name.endsWith(".pdf"));
        assertEquals(1, faxes.length);
        PdfReader merged = new PdfReader(faxes[0].getPath());
        assertEquals(4, merged.getNumberOfPages());
        // 595 points is the A4 width, so the 800x1200 first image was placed on an A4 page rather
        // than on a page of its own size.
        assertEquals(595, Math.round(merged.getPageSize(1).getWidth()));
        assertEquals("+16502530000\n", new String(Files.readAllBytes(new File(outbox, "1.txt").toPath())));
        // Status -1 marks a fax not yet polled (the poll test shows 1 for sent and 0 for failed);
        // the number keeps its display form, with cost 4 and order id 1.
        assertEquals("-1|+1 650-253-0000|4|1|", records().get(0));
        assertEquals(0, credits());
        assertEquals(0, MainActivity.creditCount);
        // The attachment lists are static, so they must be emptied after a send or later sends
        // would start with these files.
        assertTrue(SendFaxFragment.fileNames.isEmpty() && SendFaxFragment.filePaths.isEmpty());
    }

    @Test
    public void sendRefusesWithoutFileNumberOrCredits() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.senfile).performClick();
        assertEquals(app.getString(R.string.pleaseaddfile), ShadowToast.getTextOfLatestToast());

        File bad = new File(image("x.png", 4, 4).getParent(), "broken.pdf");
        Files.write(bad.toPath(), "not a pdf".getBytes());
        // broken.pdf is not a PDF, so attaching it must fail, which the size of 2 below confirms.
        attach(activity, R.id.pdf, bad);
        attach(activity, R.id.gallery, image("a.png", 20, 20));
        attach(activity, R.id.gallery, image("b.png", 20, 20));
        activity.findViewById(R.id.senfile).performClick();
        // With files but no number, the number check fires first.
        assertEquals(app.getString(R.string.phonenoformatted), ShadowToast.getTextOfLatestToast());
        assertEquals(2, SendFaxFragment.filePaths.size());

        type(activity, "6502530000");
        activity.findViewById(R.id.senfile).performClick();
        // Two one-page images need 2 credits against a balance of 1, so confirming opens
        // BuyCreditsActivity instead of sending.
        assertEquals(activity.getString(R.string.pleasetobuycres, 2, 2), dialogTitle());
        clickInDialog(R.id.confirm);
        assertEquals(BuyCreditsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The outbox was never created, so nothing reached the fax service.
        assertFalse(outbox.exists());
    }

    @Test
    public void unformattedNumberIsReportedAndNotSaved() throws Exception {
        MainActivity activity = start();
        attach(activity, R.id.gallery, image("a.png", 20, 20));
        // "12" fails the service's rule of + and 8 to 15 digits, so the service rejects it and the
        // app reports that as a toast after the dialog.
        type(activity, "12");
        activity.findViewById(R.id.senfile).performClick();
        clickInDialog(R.id.confirm);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.phonenoformatted), ShadowToast.getTextOfLatestToast());
        assertTrue(records().isEmpty());
        assertEquals(1, credits());
    }

    @Test
    public void serviceFailuresAreRetriedOnTheNewRouteThenSavedAsFailed() throws Exception {
        // An empty file where the outbox folder belongs makes createDirectories throw, so a_2
        // reports Could not store the fax on every try.
        Files.write(outbox.toPath(), new byte[0]); // the service cannot store anything
        MainActivity activity = start();
        send(activity, "6502530000", image("a.png", 20, 20));
        // h set to 2 shows the app retried on the new route, and isUsingNew shows that choice is
        // kept.
        assertEquals(2, com.phaxio.c.h);
        assertTrue(FaxUtils.isUsingNew(app));
        List<String> records = records();
        assertEquals(1, records.size());
        // A failed send is stored with status 0 and order id 0, and the credit is not taken.
        assertTrue(records.get(0), records.get(0).startsWith("0|+1 650-253-0000|1|0|"));
        assertTrue(records.get(0).contains("Could not store the fax"));
        assertEquals(1, credits());
    }

    @Test
    public void statusPollMarksSentOrFailedAndRefunds() throws Exception {
        addCredits(1);
        MainActivity activity = start();
        send(activity, "6502530000", image("a.png", 20, 20));
        send(activity, "1234567890", pdf("b.pdf", 1));
        assertEquals(0, credits());

        // Running the updater directly polls both faxes once: +11234567890 is not a valid number
        // to libphonenumber, so fax 2 fails and its credit comes back, while fax 1 succeeds.
        new FaxStatusUpdater(activity).run();
        List<String> records = records();
        assertEquals("0|+1 1234567890|1|2|The number +11234567890 is not in service", records.get(0));
        assertEquals("1|+1 650-253-0000|1|1|", records.get(1));
        assertEquals(1, credits());
        ShadowLooper.idleMainLooper();
        // The results are announced on the main looper, so idling it shows one dialog per fax.
        assertEquals(2, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    }

    @Test
    public void successDialogRatesOrStopsAsking() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Registering the Play store package lets the rate button target it by package name.
        shadowOf(app.getPackageManager()).installPackage(store);
        MainActivity activity = start();
        broadcast(true, "/sdcard/1.pdf", "1");
        assertEquals(activity.getString(R.string.rateus, 1, "+1 650-253-0000"), dialogTitle());
        clickInDialog(R.id.rateus);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.yashuaapp.valrebex&hl=en"), rate.getData());
        assertEquals("com.android.vending", rate.getPackage());

        broadcast(true, "/sdcard/1.pdf", "1");
        // Never clears the pending rate flag, so the third success broadcast shows no new dialog.
        clickInDialog(R.id.never);
        assertFalse(FaxUtils.isRatePending(app));
        int shown = ShadowDialog.getShownDialogs().size();
        broadcast(true, "/sdcard/1.pdf", "1");
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void failureDialogMailsUsOrResends() throws Exception {
        installMailApp();
        MainActivity activity = start();
        File fax = pdf("1790000000123.pdf", 2);
        broadcast(false, fax.getPath(), "2");
        clickInDialog(R.id.contactus);
        // The mail intent arrives wrapped in another intent, as a chooser does, so the test
        // unwraps EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", mail.getPackage());
        assertEquals("size :2--tonumber :+1 650-253-0000\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.sendlayout).performClick();
        broadcast(false, fax.getPath(), "2");
        // A different saved country shows that resend takes the country from the broadcast, giving
        // +1, not from the preferences.
        app.getSharedPreferences("fax", 0).edit().putInt("fax.country", 5).commit();
        clickInDialog(R.id.resend);
        assertEquals("New fax", text(activity, R.id.maintitle));
        assertEquals("+1 650-253-0000", text(activity, R.id.telnum));
        assertEquals("+1", text(activity, R.id.countrycode));
        assertEquals(fax.getPath(), SendFaxFragment.filePaths.get(0));
        // The file name is kept without its .pdf extension.
        assertEquals("1790000000123", SendFaxFragment.fileNames.get(0));
    }

    private void broadcast(boolean success, String file, String cost) {
        app.sendBroadcast(new Intent("com.fax.broadcasttest.FAXINFO").putExtra("status", success)
                .putExtra("filepath", file).putExtra("tonumber", "+1 650-253-0000")
                .putExtra("tocontry", "1").putExtra("cost", cost));
        // Idling the main looper delivers the broadcast to the app's receiver before the test
        // looks for the dialog it shows.
        ShadowLooper.idleMainLooper();
    }

    /** status|number|cost|orderid|reason, newest first. */
    private List<String> records() {
        Cursor c = DatabaseHelper.getInstance(app).getWritableDatabase().rawQuery(
                "SELECT status, tonumber, cost, orderid, erroinfo FROM record ORDER BY id DESC", null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            // Each column is read as text, and a NULL reason would print as null, so the empty
            // reasons asserted above mean an empty string is stored.
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
        }
        c.close();
        return rows;
    }
}
