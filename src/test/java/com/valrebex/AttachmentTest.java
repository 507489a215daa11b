/*
 * Checks how files are attached to a new fax. Gallery, pdf and camera picks all reach
 * SendFaxFragment's name and path lists and the list view with its thumbnails. A camera result
 * still lands after the activity is recreated, and a picked name without a dot is refused. A row's
 * popup either opens an image in DetailActivity or deletes the row from both lists.
 */
package com.valrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrebex.activity.DetailActivity;
import com.valrebex.activity.MainActivity;
import com.valrebex.fragment.SendFaxFragment;
import com.yashuaapp.valrebex.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class AttachmentTest extends AppTestBase {

    @Test
    public void galleryPdfAndCameraAddToTheList() throws Exception {
        MainActivity activity = start();
        attach(activity, R.id.gallery, image("scan.png", 40, 30));
        attach(activity, R.id.pdf, pdf("contract.PDF", 2));
        File photo = image("shot.jpg", 30, 40);
        // Camera path: attach copies this file into the app's chosen output file, so path 2 ends
        // in .jpg and has the same size.
        attach(activity, R.id.photo, photo);

        // Names lose their extension, so contract.PDF is listed as contract.
        assertEquals("scan", SendFaxFragment.fileNames.get(0));
        assertEquals("contract", SendFaxFragment.fileNames.get(1));
        assertEquals(3, SendFaxFragment.fileNames.size());
        assertTrue(SendFaxFragment.filePaths.get(2).endsWith(".jpg"));
        assertEquals(photo.length(), new File(SendFaxFragment.filePaths.get(2)).length());

        ListView list = activity.findViewById(R.id.file_listview);
        // A non-empty list shows the line view and hides addimag.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.addimag).getVisibility());
        // Thumbnails load off the main thread, so rows 0 and 2 are polled until their images
        // appear.
        waitFor(() -> thumbnail(list, 0) != null && thumbnail(list, 2) != null);
        assertTrue(sameImage(thumbnail(list, 1), R.drawable.pdf));
        // Pixels times 160 over densityDpi converts to dp, so the check holds at any density: the
        // 40-pixel-wide scan is expected as a 20 dp thumbnail.
        assertEquals(20, thumbnail(list, 0).getIntrinsicWidth() * 160 / app.getResources().getDisplayMetrics().densityDpi);
    }

    @Test
    public void cameraPhotoIsAddedWhenTheActivityWasRecreatedForIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.addlayout).performClick();
        clickInDialog(R.id.photo);
        // Recreating replaces the first instance. The camera result is delivered straight to the
        // new one, which must still add the photo.
        controller.recreate();
        shadowOf(controller.get()).callOnActivityResult(11, Activity.RESULT_OK, null);
        assertEquals(1, SendFaxFragment.filePaths.size());
    }

    @Test
    public void pickedFileWithoutDotOrPathIsNotFound() throws Exception {
        MainActivity activity = start();
        // README has no dot, so the app shows filenotexists and both lists stay empty.
        attach(activity, R.id.gallery, image("README", 10, 10));
        assertEquals(app.getString(R.string.filenotexists), ShadowToast.getTextOfLatestToast());
        assertTrue(SendFaxFragment.fileNames.isEmpty());
    }

    @Test
    public void attachmentOpensRotatedOrIsDeleted() throws Exception {
        MainActivity activity = start();
        File photo = image("receipt.jpg", 40, 20);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A rotate-90 EXIF tag on a 40x20 picture, so DetailActivity should show it upright,
        // taller than wide.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        attach(activity, R.id.gallery, photo);
        attach(activity, R.id.pdf, pdf("form.PDF", 1));
        ListView list = activity.findViewById(R.id.file_listview);

        shadowOf(list).performItemClick(0);
        assertEquals("receipt", dialogTitle());
        clickInDialog(R.id.open);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(photo.getPath(), open.getStringExtra("path"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertEquals("receipt", text(detail, R.id.maintitle));
        ImageViewTouch view = detail.findViewById(R.id.photo);
        waitFor(() -> view.getDrawable() != null);
        assertTrue(view.getDrawable().getIntrinsicHeight() > view.getDrawable().getIntrinsicWidth());

        shadowOf(list).performItemClick(1);
        // A PDF row's popup hides open and leaves delete. Removing row 1 keeps the surviving name
        // and path at the same index.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.open).getVisibility());
        clickInDialog(R.id.delete);
        assertEquals(Arrays.asList("receipt"), SendFaxFragment.fileNames);
        assertEquals(Arrays.asList(photo.getPath()), SendFaxFragment.filePaths);
        assertEquals(1, list.getAdapter().getCount());
    }

    private static Drawable thumbnail(ListView list, int row) {
        // Null while the row is not laid out yet, which keeps waitFor polling.
        View item = list.getChildAt(row);
        return item == null ? null : ((ImageView) item.findViewById(R.id.list_image)).getDrawable();
    }
}
