/*
 * Checks the Sent, Info, FAQ and Buy credits pages against data written straight into the
 * database. It covers history records grouped with resend and delete, the Info rows and the
 * intents they start, and the FAQ text. It also covers the credits backup on external storage that
 * a new database restores, and purchases through PlayStoreStandIn being credited once and
 * consumed.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.valrebex.activity.BuyCreditsActivity;
import com.valrebex.activity.FAQActivity;
import com.valrebex.activity.MainActivity;
import com.valrebex.database.DatabaseHelper;
import com.valrebex.fragment.SendFaxFragment;
import com.valrebex.tools.FaxUtils;
import com.yashuaapp.valrebex.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class PagesTest extends AppTestBase {

    @Test
    public void historyGroupsRecordsAndOffersResendAndDelete() throws Exception {
        File first = pdf("1001.pdf", 1);
        File second = pdf("1002.pdf", 2);
        // Two sent records with existing one- and two-page PDFs, and a failed one whose file does
        // not exist.
        record(1, "+1 650-253-0001", first.getPath(), 1, "");
        record(1, "+1 650-253-0002", second.getPath(), 2, "");
        record(0, "+44 20 7946 0000", "/sdcard/gone/1003.pdf", 1, "busy");
        MainActivity activity = start();
        activity.findViewById(R.id.sendlayout).performClick();
        ShadowLooper.idleMainLooper();
        ExpandableListView list = activity.findViewById(R.id.expendlist);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();

        // Group 1 holds the two sent records and shows 2 in its header; group 2 holds the failed
        // one.
        assertEquals("2", text(adapter.getGroupView(1, false, null, list), R.id.txt2));
        assertEquals("Failed", text(adapter.getGroupView(2, false, null, list), R.id.txt));
        // Newest first: child 0 of group 1 is the second record, whose two-page PDF gives 2
        // pages.
        View newest = adapter.getChildView(1, 0, false, null, list);
        assertEquals("+1 650-253-0002", text(newest, R.id.txt));
        assertEquals("2  pages", text(newest, R.id.txt4));
        View failed = adapter.getChildView(2, 0, false, null, list);
        // A failed row shows its erroinfo reason.
        assertEquals("busy", text(failed, R.id.txt2));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.txt2).getVisibility());

        // Flat position 0 is group 0's header, and clicking it leaves it collapsed. Position 1 is
        // group 1's header while group 0 is closed, and clicking it expands group 1.
        list.performItemClick(null, 0, 0);
        assertFalse(list.isGroupExpanded(0));
        list.performItemClick(null, 1, 1);
        assertTrue(list.isGroupExpanded(1));
        // Expanded directly so tapRecord can find the child's flat position.
        list.expandGroup(2);
        // The failed record's file is missing, so tapping it only shows filenotexists.
        tapRecord(list, 2, 0);
        assertEquals(app.getString(R.string.filenotexists), ShadowToast.getTextOfLatestToast());

        tapRecord(list, 1, 0);
        // The popup's title is the file name without .pdf.
        assertEquals("1002", dialogTitle());
        clickInDialog(R.id.delete);
        // Deleting removes the newest record, leaving only the 1001 record in group 1.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

        tapRecord(list, 1, 0);
        // Resend goes through ResendListener: the app is back on New fax with the record's number
        // filled in and its file queued.
        clickInDialog(R.id.resend);
        assertEquals("New fax", text(activity, R.id.maintitle));
        assertEquals("+1 650-253-0001", text(activity, R.id.telnum));
        assertEquals("1001", SendFaxFragment.fileNames.get(0));
    }

    @Test
    public void infoShowsCreditsAndOpensEachRow() {
        installMailApp();
        MainActivity activity = start();
        activity.findViewById(R.id.infolayout).performClick();
        ShadowLooper.idleMainLooper();
        // A new database starts with 1 credit.
        assertEquals("1  credits", text(activity, R.id.creval));

        activity.findViewById(R.id.credits).performClick();
        assertEquals(BuyCreditsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.faq).performClick();
        assertEquals(FAQActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        activity.findViewById(R.id.contanctus).performClick();
        // Contact us starts a chooser whose EXTRA_INTENT targets the mail app that installMailApp
        // registered.
        Intent mail = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", mail.getPackage());
        assertEquals("ValreBex Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        activity.findViewById(R.id.rateus).performClick();
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.yashuaapp.valrebex&hl=en"),
                nextStarted(activity).getData());
    }

    @Test
    public void faqShowsQuestionsAndAnswers() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        String shown = shownTexts(faq.getWindow().getDecorView());
        assertTrue(shown.contains(app.getString(R.string.faq_q4)));
        assertTrue(shown.contains(app.getString(R.string.faq_a4)));
    }

    @Test
    public void creditsAreBackedUpAndRestoredByANewDatabase() throws Exception {
        // 11 added to the 1 that a new database holds gives 12.
        addCredits(11);
        start();
        File written = new File(Environment.getExternalStorageDirectory(), "cre/android.txt");
        // Starting the app writes the encoded total to cre/android.txt on external storage.
        assertEquals("MTI=", new String(Files.readAllBytes(written.toPath())).trim());

        backupFile().getParentFile().mkdirs();
        // Once copied to where DatabaseHelper reads backups, a new database restores 12; after the
        // backup is deleted, a new database is back to 1.
        Files.copy(written.toPath(), backupFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        assertEquals(12, newDatabaseCredits());
        backupFile().delete();
        assertEquals(1, newDatabaseCredits());
    }

    @Test
    public void purchaseAddsItsCreditsAndIsConsumed() throws Exception {
        PlayStoreStandIn store = bindStore(app);
        BuyCreditsActivity buy = Robolectric.buildActivity(BuyCreditsActivity.class).setup().get();
        TextView buy25 = buy.findViewById(R.id.buy25);
        // The buttons become clickable once prices arrive from the store over the billing
        // connection.
        waitFor(buy25::isClickable);
        assertEquals("25 credits $19.99", buy25.getText().toString());
        assertEquals("200 credits $99.99", text(buy, R.id.buy200));
        assertEquals("1", text(buy, R.id.buycreval));

        buy25.performClick();
        // The purchase flow goes through an intent sender with request code 1001, which the result
        // below must match.
        assertEquals(1001, shadowOf(buy).getLastIntentSenderRequest().requestCode);
        // A successful result carrying the recorded credits25 purchase adds 25, so 1 becomes 26.
        // The purchase is then consumed until the store owns none.
        shadowOf(buy).callOnActivityResult(1001, Activity.RESULT_OK, store.recordPurchase("credits25"));
        assertEquals("26", text(buy, R.id.buycreval));
        waitFor(() -> store.ownedCount() == 0);

        // A cancelled result with RESPONSE_CODE 1 leaves the balance unchanged.
        shadowOf(buy).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(26, credits());
    }

    @Test
    public void storedPurchaseIsConsumedWhenTheStoreConnects() throws Exception {
        PlayStoreStandIn store = bindStore(app);
        String purchase = store.recordPurchase("credits5").getStringExtra("INAPP_PURCHASE_DATA");
        // A purchase token is saved before the activity starts. When BuyCreditsActivity connects,
        // that purchase is consumed but credits stay at 1, so it is not credited a second time.
        FaxUtils.setPurchaseToken(app, new JSONObject(purchase).getString("purchaseToken"));
        Robolectric.buildActivity(BuyCreditsActivity.class).setup();
        waitFor(() -> store.ownedCount() == 0);
        assertEquals(1, credits());
    }

    private int newDatabaseCredits() {
        // Dropping the singleton and the Fax.db file makes credits() build a fresh database, which
        // reads the backup if one is present.
        DatabaseHelper.instance = null;
        app.deleteDatabase("Fax.db");
        return credits();
    }

    /**
     * Inserts a history row: status 1 is listed among the sent records, and 0 is listed as Failed
     * with erroinfo as its reason.
     */
    private void record(int status, String number, String file, int cost, String reason) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("tonumber", number);
        values.put("tocontry", number.startsWith("+44") ? 44 : 1);
        values.put("filepath", file);
        values.put("cost", cost);
        values.put("erroinfo", reason);
        values.put("data", "2026-12-01");
        DatabaseHelper.getInstance(app).getWritableDatabase().insert("record", null, values);
    }

    private static void tapRecord(ExpandableListView list, int group, int child) {
        // Group and child become a packed position, then a flat list position; the group must be
        // expanded for the child to have one.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each call takes the next started intent off the queue, so calls must follow the clicks in
     * order.
     */
    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
