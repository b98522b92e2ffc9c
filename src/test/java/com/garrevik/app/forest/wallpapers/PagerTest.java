/*
 * Exercises the photo pager Gallery89779_Content, opened the way the grid's tap opens it. The
 * tests check the page shown at the given index, how the caption toggle holds across swipes and
 * recreation, and the wallpaper and share actions from both the options menu and the photo's long
 * press. freshHost resets Glide and the media provider registration, and then each test builds its
 * own activity through openAt. Pages are reached through the adapter's instantiateItem, which the
 * tests rely on to return the fragment already held for a position. Their views are read for text,
 * visibility and drawable, and started intents are read from the activity's shadow.
 */
package com.garrevik.app.forest.wallpapers;

import static com.garrevik.app.forest.wallpapers.TestSupport.asset;
import static com.garrevik.app.forest.wallpapers.TestSupport.idleUntil;
import static com.garrevik.app.forest.wallpapers.TestSupport.readAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    /**
     * Same asset folder as in GalleryTest. Position 0 is pine_ridge.jpg, 1 is autumn_sun.jpg and 2
     * is misty_lake.jpg.
     */
    private static final String DIR = "Gallery89779/gallery_0/";

    @Before
    public void freshHost() throws Exception {
        TestSupport.resetGlide();
        // See GalleryTest: the resolver takes the _data column as Android's legacy provider does.
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    /**
     * The pager as the grid's tap opens it.
     */
    private static ActivityController<Gallery89779_Content> openAt(int index) {
        // index_position is the extra the grid's tap sets; the pager is expected to open at that
        // item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery89779_Content.class)
                .putExtra("index_position", index);
        ActivityController<Gallery89779_Content> controller = Robolectric.buildActivity(Gallery89779_Content.class, intent).setup();
        // Drains the looper so the pager's fragments are attached before their views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static View page(Gallery89779_Content pager, int position) {
        // Used as a lookup: the fragment for that position is expected back, and its view holds
        // the photo and the caption views.
        return ((PhotoViewerFragment) pager.pagerAdapter.instantiateItem(pager.pager, position)).getView();
    }

    private static ContextMenuBuilder longPress(Gallery89779_Content pager, int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(pager);
        // The menu comes from the photo view inside the page, not from the page root.
        page(pager, position).findViewById(R.id.photo).createContextMenu(menu);
        return menu;
    }

    private static int captions(Gallery89779_Content pager, int position) {
        // A View visibility constant; in these tests it is GONE or VISIBLE.
        return page(pager, position).findViewById(R.id.photo_captions).getVisibility();
    }

    @Test
    public void opensAtTheIndexWithItsPhotoAndTitleAndCaptionsHidden() throws Exception {
        Gallery89779_Content pager = openAt(2).get();

        // The extra chose the current item, 2 here.
        assertEquals(2, pager.pager.getCurrentItem());
        View page = page(pager, 2);
        assertEquals("Misty Lake", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("Still water under the mist", ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        assertEquals(View.GONE, captions(pager, 2));
        ImageView photo = page.findViewById(R.id.photo);
        idleUntil(() -> photo.getDrawable() != null);

        Menu menu = shadowOf(pager).getOptionsMenu();
        // There is no captions entry in the options menu; the next test selects the toggle by id
        // through a RoboMenuItem.
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        MenuItemImpl share = (MenuItemImpl) menu.findItem(R.id.share);
        // Share must show as an action button, always visible and with an icon.
        assertTrue(share.requiresActionButton());
        assertNotNull(share.getIcon());
    }

    @Test
    public void captionStateSurvivesRecreationAndSwipesReapplyIt() {
        ActivityController<Gallery89779_Content> controller = openAt(0);
        Gallery89779_Content pager = controller.get();
        // Only the id is set, and selecting it turns captions on for the page shown.
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, captions(pager, 0));

        // A page left stale is brought back in line when it is swiped to.
        ((PhotoViewerFragment) pager.pagerAdapter.instantiateItem(pager.pager, 1)).setCaptionVisibility(false, false);
        // A jump without smooth scrolling is enough for the setting to be reapplied.
        pager.pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, captions(pager, 1));

        // recreate() saves instance state, destroys the activity and builds a new one from that
        // state.
        Gallery89779_Content recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Whichever page the new instance shows must have its captions visible.
        assertEquals(View.VISIBLE, captions(recreated, recreated.pager.getCurrentItem()));
    }

    @Test
    public void setAsWallpaperFromBothMenusCopiesThePhotoAndOffersTheChooser() throws Exception {
        // Granted first, so set_as_wallpaper copies at once without a rationale dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery89779_Content pager = openAt(1).get();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Forest Wallpapers");

        // From the options menu, position 1's photo is copied as wallpaper.jpg into
        // Pictures/Forest Wallpapers.
        pager.onOptionsItemSelected(shadowOf(pager).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        assertArrayEquals(asset(pager, DIR + "autumn_sun.jpg"), readAll(new FileInputStream(new File(folder, "wallpaper.jpg"))));
        // The chooser's wrapped intent, read without the action check that GalleryTest's chosen
        // helper makes.
        Intent attach = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());

        // The context menu: a row the MediaStore already has for the copy is used as it is.
        ContextMenuBuilder menu = longPress(pager, 1);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        // A one-row cursor with _ID 7 answers queries on the external images URI.
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Arrays.asList(MediaStore.Images.Media._ID));
        row.setResults(new Object[][] { { 7 } });
        shadowOf(pager.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        pager.onContextItemSelected(menu.getItem(0));
        attach = shadowOf(pager).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://media/external/images/media/7"), attach.getData());
        // The file is still copied, under the next free name, even though the row was reused.
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
    }

    @Test
    public void shareCopiesThePhotoAndGrantsReadingItThroughTheFileProvider() throws Exception {
        // Share needs no storage permission, so none is granted here.
        Gallery89779_Content pager = openAt(0).get();

        pager.onOptionsItemSelected(shadowOf(pager).getOptionsMenu().findItem(R.id.share));

        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Without this flag, the receiving app could not read the private file through the
        // provider URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // This authority differs from the one the missing-asset test in GalleryTest uses.
        assertEquals("com.garrevik.app.forest.wallpapers.provider", uri.getAuthority());
        // A name of digits followed by .jpg, for a file that sits directly in getFilesDir().
        assertTrue(uri.getLastPathSegment().matches("\\d+\\.jpg"));
        assertTrue(new File(pager.getFilesDir(), uri.getLastPathSegment()).exists());
        assertArrayEquals(asset(pager, DIR + "pine_ridge.jpg"), readAll(pager.getContentResolver().openInputStream(uri)));
        // Sharing leaves the pager open.
        assertFalse(pager.isFinishing());

        // The long press on the photo offers the same chooser.
        ContextMenuBuilder menu = longPress(pager, 0);
        // Item 1 of the photo's long press menu is share, matching the options menu.
        pager.onContextItemSelected(menu.getItem(1));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(pager).getNextStartedActivity().getAction());

        // A copy that fails, here into a files folder that is a file, starts nothing.
        File files = pager.getFilesDir();
        // The folder is emptied so it can be deleted and replaced by a plain file of the same
        // name; any write under it then fails.
        for (File file : files.listFiles()) {
            assertTrue(file.delete());
        }
        assertTrue(files.delete() && files.createNewFile());
        pager.onOptionsItemSelected(shadowOf(pager).getOptionsMenu().findItem(R.id.share));
        // The failure is swallowed: no chooser starts, and reaching this line shows no exception
        // escaped.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }
}
