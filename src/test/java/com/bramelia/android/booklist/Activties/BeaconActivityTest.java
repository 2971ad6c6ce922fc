/*
 * Checks the beacon screen reached from the home tab's menu after signing in with Bluetooth LE
 * present and only fine location granted. One test turns beacon mode on, confirms the dialog,
 * creates the BeaconService from its recorded intent, puts a beacon in range and reads the listed
 * book, then turns the mode off and checks the stop, the saved state and the status text. The
 * other test checks the permission request the screen makes for Bluetooth scanning.
 */
package com.bramelia.android.booklist.Activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.booklist.Services.BeaconService;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.booklist.HomeTestSupport;
import app.login.LoginTestSupport;
import app.resources.Strings;
import app.resources.ViewIds;

/**
 * The beacon screen opened from the home tab's menu: beacon mode on starts BeaconService, a beacon
 * in range (the AltBeacon stand-in's test hook) lists its books from the store; beacon mode off
 * stops the service.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // A fresh application per test, fetched in @Before rather than at field initialisation.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aBeaconInRangeListsItsBooksAndSwitchingOffStopsTheService() throws Exception {
        BeaconActivity screen = openWithLocationGranted();

        SwitchCompat beaconMode = screen.findViewById(ViewIds.scanSwitch);
        // The switch click shows a confirming dialog; only its positive button leads to the
        // service start recorded next.
        beaconMode.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric only records started services, so the service is created from that intent
        // before a beacon is reported in range.
        Robolectric.buildService(BeaconService.class, shadowOf(app).getNextStartedService()).create();
        BeaconManager.setBeaconsInRangeForTest(new Beacon.Builder()
                .setId1("2a51ad56-7592-47da-9171-d73c0d39a1d7").setId2("9757").setId3("7975").build());

        RecyclerView books = screen.findViewById(ViewIds.recyclerView);
        // The book list fills asynchronously, so the count is awaited before the exact count of
        // one is asserted.
        LoginTestSupport.until(() -> books.getAdapter().getItemCount() > 0);
        assertEquals(1, books.getAdapter().getItemCount());
        // Measuring and laying out at 480x800 makes the first row exist as a child view.
        books.measure(0, 0);
        books.layout(0, 0, 480, 800);
        assertEquals("The Lantern Keeper", ((TextView) books.getChildAt(0).findViewById(ViewIds.title_text)).getText().toString());

        // A second click turns the mode off: the recorded stop must name BeaconService, the saved
        // state must read false and the status must show the disabled text.
        beaconMode.performClick();
        assertEquals(BeaconService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(BeaconService.getBeaconState(app));
        assertEquals(app.getString(Strings.beaconDisabled), ((TextView) screen.findViewById(ViewIds.statusText)).getText().toString());
    }

    @Test
    public void withLocationButNotBluetoothGrantedTheScreenAsksForBluetooth() {
        BeaconActivity screen = openWithLocationGranted();

        // Only fine location was granted, so the screen's last request must include
        // BLUETOOTH_SCAN, made with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));
    }

    /** The beacon screen from the home tab's menu, with only fine location granted. */
    private BeaconActivity openWithLocationGranted() {
        // Bluetooth LE support is declared on the shadow package manager before the screen is
        // built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BooklistActivity home = HomeTestSupport.openHome("bob", "harbour7");
        ((Toolbar) home.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(ViewIds.menuBeacon, 0);
        // The menu action only records the start; the screen is built from that intent and set up
        // through resume.
        return Robolectric.buildActivity(BeaconActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
