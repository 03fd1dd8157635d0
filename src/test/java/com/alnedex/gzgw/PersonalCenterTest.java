/*
 * Tests the profile screen that opens from the Me tab's head icon. Text rows are edited through an
 * input dialog and the birthday through a date picker, and the save button posts the changes,
 * which a reopened screen reads back. The avatar test writes a large PNG to the cache directory
 * and registers Gallery as the MediaStore provider so the image picker lists it. It then passes
 * the picker's result to the profile screen and waits for the resumed Me tab to show a smaller
 * image of the same colour.
 */
package com.alnedex.gzgw;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.gzgw.activity.ImagePickerActivity;
import com.alnedex.gzgw.activity.PersonnalCenterActivity;
import com.alnedex.gzgw.fragment.MeFreagment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterTest extends AppTestBase {

    /** The device's gallery: MediaStore lists the one picture this test put in the cache dir. */
    public static class Gallery extends ContentProvider {
        /**
         * Absolute path returned in the single row of every query. It is static because
         * Robolectric creates the provider instance, so the test sets it before registering.
         */
        static String picture;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection, selection and order: every query yields one DATA column
         * with one row.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The tabs started from the launcher after the demo member has logged in, kept for resuming. */
    private ActivityController<MainActivity> loggedInTabs() {
        login();
        // The launcher intent of the app's own package, so MainActivity starts the way it does
        // from the home screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Returned as a controller rather than an activity so that the avatar test can pause and
        // resume the tabs later.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    private static PersonnalCenterActivity open(MainActivity main) {
        MeFreagment me = meTab(main);
        me.headIcon.performClick();
        PersonnalCenterActivity pc = next(main);
        // The profile loads the member asynchronously, so waiting for the demo phone means its
        // fields are filled before any test reads them.
        waitFor(() -> pc.tv_phoneNumber.getText().toString().equals(DEMO_PHONE));
        return pc;
    }

    private static void editText(Activity a, int row, String text) {
        click(a, row);
        // Takes the dialog that the row click just opened as the latest dialog ShadowDialog
        // recorded.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.user_score_edit)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that the positive button's handler has updated the row's text
        // before the caller checks it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void editingTheProfileSavesOnlyTheEditedLines() {
        MainActivity main = login();
        assertEquals("小明", meTab(main).tv_me_userName.getText().toString());
        PersonnalCenterActivity pc = open(main);
        assertEquals("小明", pc.tv_nikeName.getText().toString());
        assertEquals("生活简单就好", pc.tv_gxqm.getText().toString());
        assertEquals("1990-5-20", pc.tv_birthday.getText().toString());

        editText(pc, R.id.layout_nikeName, "小明明");
        assertEquals("小明明", pc.tv_nikeName.getText().toString());
        click(pc, R.id.layout_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 1991, 2, 5 is shown as 1991-3-5.
        date.updateDate(1991, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("1991-3-5", pc.tv_birthday.getText().toString());
        click(pc, R.id.btn_saveChange);
        waitForToast("成功保存信息");

        // Reopened: the edited lines changed, the greeting and phone that were not edited stayed.
        PersonnalCenterActivity again = open(main);
        assertEquals("小明明", again.tv_nikeName.getText().toString());
        assertEquals("1991-3-5", again.tv_birthday.getText().toString());
        assertEquals("生活简单就好", again.tv_gxqm.getText().toString());
        assertEquals(DEMO_PHONE, again.tv_phoneNumber.getText().toString());

        editText(again, R.id.layout_gxqm, "新签名");
        assertEquals("新签名", again.tv_gxqm.getText().toString());
        // The three-digit phone is accepted by the edit dialog but rejected on save with the
        // mismatch toast.
        editText(again, R.id.layout_phoneNumber, "123");
        assertEquals("123", again.tv_phoneNumber.getText().toString());
        click(again, R.id.btn_saveChange);
        waitForToast("您输入的内容不符合，请检查后重试！");
    }

    @Test
    public void aPickedAvatarIsScaledUploadedAndShownOnTheMeTab() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The 1200x900 image is filled with one opaque colour, so any pixel of the scaled result
        // can be compared with 0xff3366cc.
        Bitmap big = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        big.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picture = picture.getAbsolutePath();
        // Registers Gallery under the MediaStore authority, so the picker's queries there reach
        // it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        ActivityController<MainActivity> tabs = loggedInTabs();
        MeFreagment me = meTab(tabs.get());
        PersonnalCenterActivity pc = open(tabs.get());
        // The Me tab asks for the member twice as it opens, and the second download of the same
        // avatar waits up to 3 s on xUtils' cache-file lock: both end before the new avatar.
        for (int i = 0; i < 4; i++) settle();
        // Pausing the tabs now gives the later tabs.resume() a real resume, on which the test
        // waits for the new avatar.
        tabs.pause();
        click(pc, R.id.layout_icon_head);
        // The profile screen starts the picker for a result. The test starts that intent itself
        // and returns the result by hand.
        Intent pick = shadowOf(pc).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = start(pick);
        ListView list = picker.lv_pictures;
        assertEquals(picture.getAbsolutePath(), ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertTrue(picker.isFinishing());
        // Passes the picker's own result code and intent back to the profile screen, as
        // onActivityResult would receive them.
        shadowOf(pc).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForToast("头像上传成功");

        // Finishing the profile screen and then resuming the tabs brings the Me tab back the way
        // back navigation would.
        pc.finish();
        tabs.resume();
        // The Me tab shows the picked picture's colour, fetched back from the server, in fewer pixels.
        waitFor(() -> me.headIcon.getDrawable() instanceof BitmapDrawable
                && near(((BitmapDrawable) me.headIcon.getDrawable()).getBitmap().getPixel(0, 0), 0xff3366cc));
        Bitmap shown = ((BitmapDrawable) me.headIcon.getDrawable()).getBitmap();
        // Both dimensions must be below 1200x900, which shows that the upload was scaled down.
        assertTrue(shown.getWidth() < big.getWidth() && shown.getHeight() < big.getHeight());
    }

    /** Same colour, give or take the JPEG the upload is sent as. */
    private static boolean near(int a, int b) {
        // Sums the absolute red, green and blue differences, and a total under 24 counts as the
        // same colour; for example, 0xff3366cc against 0xff3467ca differs by 1+1+2 = 4.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }
}
