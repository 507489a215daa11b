/*
 * Checks MainActivity's screen behaviour: what a start shows and starts, and how a fax-result
 * broadcast becomes a dialog. It also covers the tabs and their colours, the country picker,
 * number formatting with the send button's state, and filling the number from a picked contact.
 * The picked contact comes from the Contacts provider declared at the end. One test checks that
 * FaxUpdateService cancels its scheduled status poll on destroy, by counting live futures in
 * ExecutorHolder's shared executor queue.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrebex.activity.CountryListActivity;
import com.valrebex.activity.MainActivity;
import com.valrebex.fragment.HistoryFragment;
import com.valrebex.fragment.InfoFragment;
import com.valrebex.fragment.SendFaxFragment;
import com.valrebex.tools.ExecutorHolder;
import com.valrebex.tools.FaxUpdateService;
import com.valrebex.tools.FaxUtils;
import com.yashuaapp.valrebex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collection;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsNewFaxPageStartsServiceAndTurnsResultsIntoDialogs() {
        MainActivity activity = start();
        assertEquals("New fax", text(activity, R.id.maintitle));
        assertEquals("+1", text(activity, R.id.countrycode));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.id_content) instanceof SendFaxFragment);
        // 30 flags, matching the 30 rows the country list shows.
        assertEquals(30, FaxUtils.flagIds.length);
        assertEquals(FaxUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A failed result (status false) with cost 2 should open a dialog whose title is
        // contactuss filled with that cost and number.
        app.sendBroadcast(new Intent("com.fax.broadcasttest.FAXINFO").putExtra("status", false)
                .putExtra("filepath", "/sdcard/1.pdf").putExtra("tonumber", "+1 650-253-0000")
                .putExtra("tocontry", "1").putExtra("cost", "2"));
        // The registered receiver runs only when the main looper is idled.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.contactuss, 2, "+1 650-253-0000"), dialogTitle());
    }

    @Test
    public void destroyedServiceStopsItsStatusPoll() {
        // The executor's queue keeps cancelled tasks, so only futures not yet cancelled are
        // counted.
        Collection<Runnable> polls = ((ScheduledThreadPoolExecutor) ExecutorHolder.getExecutor()).getQueue();
        long running = polls.stream().filter(poll -> !((Future<?>) poll).isCancelled()).count();
        // One service is created and destroyed, then a second is created. If the first cancelled
        // its poll, live futures grow by exactly one, for example from 3 to 4.
        Robolectric.buildService(FaxUpdateService.class).create().destroy();
        ServiceController<FaxUpdateService> service = Robolectric.buildService(FaxUpdateService.class).create();
        assertEquals(running + 1, polls.stream().filter(poll -> !((Future<?>) poll).isCancelled()).count());
        // Destroyed so its poll does not stay live for later tests.
        service.destroy();
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleSelectsTheNewRoute() {
        start();
        // Under zh-rCN the start sets com.phaxio.c.h to 2, and FaxUtils.isUsingNew reports true.
        assertEquals(2, com.phaxio.c.h);
        assertTrue(FaxUtils.isUsingNew(app));
    }

    @Test
    public void tabsSwitchPageTitleAndColours() {
        MainActivity activity = start();
        // The active tab's text uses textclicked and the others use textenclicked; each tab also
        // swaps its icon.
        int active = app.getColor(R.color.textclicked);
        int idle = app.getColor(R.color.textenclicked);

        activity.findViewById(R.id.sendlayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sent", text(activity, R.id.maintitle));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.id_content) instanceof HistoryFragment);
        assertEquals(active, ((TextView) activity.findViewById(R.id.sendtext)).getCurrentTextColor());
        assertEquals(idle, ((TextView) activity.findViewById(R.id.newtext)).getCurrentTextColor());
        assertTrue(sameImage(((ImageView) activity.findViewById(R.id.sendimge)).getDrawable(), R.drawable.paper_plane_cs));
        assertTrue(sameImage(((ImageView) activity.findViewById(R.id.newimge)).getDrawable(), R.drawable.archive_hs));

        activity.findViewById(R.id.infolayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Info", text(activity, R.id.maintitle));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.id_content) instanceof InfoFragment);
        assertEquals(active, ((TextView) activity.findViewById(R.id.infotext)).getCurrentTextColor());
        assertTrue(sameImage(((ImageView) activity.findViewById(R.id.infoimge)).getDrawable(), R.drawable.xinxi_cs));

        // Back on New fax, the Info tab returns to the idle colour.
        activity.findViewById(R.id.newlayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("New fax", text(activity, R.id.maintitle));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.id_content) instanceof SendFaxFragment);
        assertEquals(idle, ((TextView) activity.findViewById(R.id.infotext)).getCurrentTextColor());
    }

    @Test
    public void chosenCountrySetsFlagAndCode() {
        MainActivity activity = start();
        activity.findViewById(R.id.countrycode).performClick();
        // Tapping the country code opens CountryListActivity for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CountryListActivity.class.getName(), request.getComponent().getClassName());

        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, request).setup().get();
        ListView rows = list.getListView();
        assertEquals(30, rows.getAdapter().getCount());
        // Rows read code, name and dial code; row 2 is the United Kingdom.
        assertEquals("GB,United Kingdom(+44)", text(rows.getChildAt(2), R.id.ItemTitle));
        shadowOf(rows).performItemClick(2);
        assertTrue(list.isFinishing());

        // The result comes back cancelled with no data, yet the code turns +44 and the GB flag
        // shows. So the page does not read the choice from the result's data.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("+44", text(activity, R.id.countrycode));
        assertTrue(sameImage(((ImageView) activity.findViewById(R.id.selectflag)).getDrawable(), R.drawable.gb44));
    }

    @Test
    public void numberIsFormattedForTheCountryAndColoursTheSendButton() {
        MainActivity activity = start();
        View send = activity.findViewById(R.id.senfile);
        // Ten digits under +1 come out formatted with the country prefix. A full number turns the
        // send button blue and shows the clear button.
        type(activity, "6502530000");
        assertEquals("+1 650-253-0000", text(activity, R.id.telnum));
        assertTrue(sameImage(send.getBackground(), R.drawable.blue_click));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textclear).getVisibility());

        activity.findViewById(R.id.textclear).performClick();
        assertEquals("", text(activity, R.id.telnum));
        assertEquals(View.GONE, activity.findViewById(R.id.textclear).getVisibility());
        assertTrue(sameImage(send.getBackground(), R.drawable.gray_click));

        // A short entry is still prefixed but keeps the button grey.
        type(activity, "12");
        assertEquals("+1 12", text(activity, R.id.telnum));
        assertTrue(sameImage(send.getBackground(), R.drawable.gray_click));
    }

    @Test
    public void pickedContactFillsItsFirstNumberOrNothing() {
        // Registers Contacts under the contacts authority, so the app's contact and phone queries
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity activity = start();
        for (String[] contact : new String[][] { { "7", "+1 650-253-0000" }, { "8", "" } }) {
            // A number is typed first, so each pick must overwrite it. Contact 7 gives its first
            // number with the +1 prefix, and contact 8 clears the field.
            type(activity, "5551234");
            activity.findViewById(R.id.contacts).performClick();
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, request.getAction());
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact[0])));
            assertEquals(contact[1], text(activity, R.id.telnum));
        }
    }

    /** Contact 7 has two numbers, contact 8 none. */
    public static final class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Contact lookups arrive under /contacts/ and get one row with the id and a
            // has_phone_number flag, which is set only for 7.
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor contact = new MatrixCursor(new String[] { "_id", "has_phone_number" });
                contact.addRow(new Object[] { uri.getLastPathSegment(), "7".equals(uri.getLastPathSegment()) ? 1 : 0 });
                return contact;
            }
            MatrixCursor phones = new MatrixCursor(new String[] { "data1" });
            // Phone rows come only for the exact selection contact_id=7, in this order; any other
            // selection gets an empty cursor.
            if ("contact_id=7".equals(selection)) {
                phones.addRow(new Object[] { "650-253-0000" });
                phones.addRow(new Object[] { "212-555-0100" });
            }
            return phones;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
