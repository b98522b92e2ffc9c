/*
 * Drives the grid activity Gallery89779 under Robolectric through launch, tap, long press and
 * share, checking what it shows, which activities it starts and what it writes. Every test begins
 * in openFromLauncher, which resets Glide and the media provider registration before building the
 * activity, so loads and inserts from one test do not reach the next. longPress turns a grid cell
 * into its context menu, and chosen turns a chooser into the intent it wraps. The tests feed menu
 * items back into onContextItemSelected, then read the results from the activity's shadow, the
 * content resolver's shadow and external storage.
 */
package com.garrevik.app.forest.wallpapers;

import static com.garrevik.app.forest.wallpapers.TestSupport.asset;
import static com.garrevik.app.forest.wallpapers.TestSupport.idleUntil;
import static com.garrevik.app.forest.wallpapers.TestSupport.readAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

import adservice.BannerAdView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Asset names in grid order. The tests index this array by adapter position, so long-pressing
     * position 2 is expected to copy misty_lake.jpg.
     */
    private static final String[] PHOTOS = { "pine_ridge.jpg", "autumn_sun.jpg", "misty_lake.jpg" };
    /**
     * Asset folder of the photos. Prefixed to a PHOTOS entry, it gives the path used both as the
     * ImageLoader key and for TestSupport.asset.
     */
    private static final String DIR = "Gallery89779/gallery_0/";

    private Gallery89779 grid;
    private RecyclerView recycler;

    @Before
    public void openFromLauncher() throws Exception {
        // Reset before the activity is built, so its thumbnail loads start on a Glide that no
        // earlier test has left busy.
        TestSupport.resetGlide();
        // Robolectric's fake media provider refuses the _data column, as Android 10's scoped
        // storage does; without it the resolver records inserts as Android's legacy provider takes them.
        ShadowContentResolver.registerProviderInternal("media", null);
        // setup() runs create, start, resume and visible, so the recycler has a layout before the
        // looper is drained.
        grid = Robolectric.buildActivity(Gallery89779.class).setup().get();
        // Runs what the activity posted during setup before the recycler and its cells are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        recycler = grid.findViewById(R.id.recycler);
    }

    /**
     * Builds the menu a long press would show, without any touch. The child index is used as the
     * adapter position, which holds because all three cells are attached and nothing is scrolled.
     */
    private ContextMenuBuilder longPress(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(grid);
        recycler.getChildAt(position).createContextMenu(menu);
        return menu;
    }

    /**
     * Every wallpaper and share path is expected to go through a chooser, so this both checks that
     * and unwraps the intent the chooser offers.
     */
    private Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void gridShowsEveryPhotoAndTheAdArea() throws Exception {
        assertEquals("Forest Wallpapers", grid.getSupportActionBar().getTitle());
        // The default 320 x 470 px display: a third of 320 fits 3.02 times, rounded up to 4.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // With 4 columns and 3 photos, everything fits in one row, so every photo has an attached
        // child.
        assertEquals(PHOTOS.length, recycler.getChildCount());

        // Thumbnails come from background loads, so poll until every cell has a drawable.
        idleUntil(() -> {
            for (int i = 0; i < PHOTOS.length; i++) {
                if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        ImageLoader loader = ImageLoader.getInstance(grid);
        for (int i = 0; i < PHOTOS.length; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            // Asking the loader again for the same path must return the very drawable the cell
            // shows, which proves the cell was filled from the loader's cache. The throwaway
            // ImageView keeps the real cell untouched.
            assertSame(loader.loadDrawable(DIR + PHOTOS[i], new ImageLoadTask(new ImageView(grid), DIR + PHOTOS[i])),
                    thumbnail.getDrawable());
        }
        LinearLayout adLayout = grid.findViewById(R.id.contentAdLayout);
        // The banner is expected as the first child of the ad layout.
        assertTrue(adLayout.getChildAt(0) instanceof BannerAdView);
    }

    @Test
    public void tapOpensThePagerAtThatPhoto() {
        // The middle cell, position 1; its intent is expected to carry that position under the key
        // that PagerTest.openAt also uses.
        recycler.getChildAt(1).performClick();

        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(Gallery89779_Content.class.getName(), intent.getComponent().getClassName());
        // A missing extra reads as the default -1 and fails here.
        assertEquals(1, intent.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressAsksForStorageThenSetsTheWallpaperThroughTheChooser() throws Exception {
        ContextMenuBuilder menu = longPress(2);
        assertEquals("Photo", menu.getHeaderTitle().toString());
        // Two items told apart by group id: group 1 is the wallpaper action and group 3 is the one
        // the share test picks as item 1.
        assertEquals(2, menu.size());
        MenuItem wallpaper = menu.getItem(0);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(3, menu.getItem(1).getGroupId());

        // Without the permission: the rationale dialog, whose positive button asks.
        shadowOf(grid.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With the permission not granted and a rationale wanted, selecting the item shows a
        // dialog instead of copying.
        grid.onContextItemSelected(wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same request code 2 is handed back to onRequestPermissionsResult below.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);

        // An interrupted request (no results) sets nothing.
        shadowOf(grid).clearNextStartedActivities();
        // Empty result arrays are what Android delivers when the request is interrupted; no
        // chooser may start.
        grid.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, new int[0]);
        assertNull(shadowOf(grid).getNextStartedActivity());

        // Granted before the callback, so any check of the permission inside the handler also
        // passes.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grid.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Forest Wallpapers");
        // The copy in Pictures/Forest Wallpapers must match the asset at position 2 byte for byte.
        assertArrayEquals(asset(grid, DIR + PHOTOS[2]), readAll(new java.io.FileInputStream(new File(folder, "wallpaper.jpg"))));
        Intent attach = chosen(shadowOf(grid).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The first insert into the media provider records the absolute path of the copy in _data.
        // This works only because setup unregistered Robolectric's media provider.
        assertEquals(shadowOf(grid.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString("_data"), new File(folder, "wallpaper.jpg").getAbsolutePath());
        // The attach intent points at the MediaStore row made for the copy, under the external
        // images table.
        assertTrue(attach.getData().toString().startsWith("content://media/external/images/media/"));

        // The next copy takes the next free name.
        grid.onContextItemSelected(wallpaper);
        assertTrue(new File(folder, "wallpaper1.jpg").exists());
    }

    @Test
    @Config(shadows = TestSupport.WallpaperManagerStandIn.class)
    public void withNoAppForTheChooserTheWallpaperIsSetDirectly() throws Exception {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent.
        // The chooser then cannot start, which forces the direct WallpaperManager path.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);

        grid.onContextItemSelected(longPress(0).getItem(0));
        // The WallpaperManager received exactly the bytes of the asset at position 0.
        assertArrayEquals(asset(grid, DIR + PHOTOS[0]), TestSupport.WallpaperManagerStandIn.wallpaper);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsOutAProviderUriThatAnotherAppCanRead() throws Exception {
        // Item 1 of position 1's menu shares autumn_sun.jpg.
        grid.onContextItemSelected(longPress(1).getItem(1));

        Intent send = chosen(shadowOf(grid).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] photo = asset(grid, DIR + PHOTOS[1]);
        // Both the plain open and the typed open must stream the asset unchanged, because a
        // receiving app may use either one.
        assertArrayEquals(photo, readAll(grid.getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream()));
        assertArrayEquals(photo, readAll(grid.getContentResolver()
                .openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
        // The provider must report image/jpeg for the .jpg asset.
        assertEquals("image/jpeg", grid.getContentResolver().getType(uri));

        // A query with no projection must still return one row with the OpenableColumns a receiver
        // reads for name and size, plus mime_type.
        try (Cursor cursor = grid.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(PHOTOS[1], cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex("mime_type")));
        }

        // A blank entry in the photo files is no photo: nothing is offered.
        TestSupport.blankFirstPhoto(grid);
        // With the resources swapped, position 0's file name now reads as empty.
        grid.onContextItemSelected(longPress(0).getItem(1));
        // Nothing is started at all, not even a chooser with no stream.
        assertNull(shadowOf(grid).getNextStartedActivity());
    }

    @Test
    public void aMissingAssetFailsWithTheUnableToOpenMessage() throws Exception {
        // Names no asset, under the authority of the asset provider.
        Uri missing = Uri.parse("content://com.garrevik.app.forest.wallpapers.provider.FileAssetProvider/nothing.jpg");
        try {
            grid.getContentResolver().openAssetFileDescriptor(missing, "r");
            // Reached only if the open returned instead of throwing.
            fail();
        } catch (FileNotFoundException e) {
            // The message is the fixed prefix followed by the whole URI.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        // Without a length the size column is left out.
        try (Cursor cursor = grid.getContentResolver().query(missing, null, null, null, null)) {
            // getColumnIndex gives -1 for an absent column. The query itself must still return a
            // cursor for a missing asset.
            assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        }
    }
}
