/*
 * Shows the books linked to a beacon, either the tag id passed in the launch intent or the one
 * stored by BeaconService, in a grid, with search, filter and sort from the toolbar. onCreate
 * builds the toolbar, search, scan switch and list. onResume calls updateUi, which either starts a
 * BeaconBookList load for the tag or shows why no tag is available. BroadcastReceivers for
 * Bluetooth state, location providers, beacon tags and downloads are registered in onResume and
 * removed in onPause, and each change re-runs updateUi or refreshes the list. When the intent
 * carries a tag id, only the download receiver is used and the scan switch is hidden.
 */
package com.bramelia.android.booklist.Activties;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.BaseApplication;
import com.bramelia.android.booklist.Services.BeaconService;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.booklist.BeaconBookList;
import app.booklist.BookActions;
import app.booklist.BookListLoader;

import app.resources.AppTheme;
import app.resources.BoolRes;
import app.resources.Colors;
import app.resources.Dimens;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.Strings;
import app.resources.ViewIds;

import app.util.AppUtils;
import app.util.DialogHelper;

import booklist.BooklistAdapter;
import booklist.SearchSuggestionAdapter;

import model.Book;

import session.UserSession;

import java.util.ArrayList;
import java.util.Arrays;

public class BeaconActivity extends AppCompatActivity {
    /**
     * Set true right after a load starts and false again in onLoaded or onError. startScanning
     * returns early while it is true, so repeated updateUi calls do not start a second load.
     */
    private boolean loading;
    /**
     * The full list the last load delivered, before any filter or sort. The adapter shows a
     * filtered copy, so filter changes can be reapplied to this list without reloading.
     */
    private ArrayList<Book> beaconBooks;
    private UserSession session;
    private BooklistAdapter beaconListAdapter;
    private BookActions bookActions;
    private TextView statusText;
    private ProgressBar progressBar;
    /**
     * The loader from the latest startScanning call; the reload menu action and its Snackbar
     * cancel both act on it. It stays null until a tag id is known.
     */
    private BookListLoader scanner;
    private GridLayoutManager layoutManager;
    /**
     * Tag id from the launch intent. When set, the screen works for that tag only: no scan switch,
     * no beacon or Bluetooth receivers, a pinned toolbar, and no fallback to the tag stored by
     * BeaconService.
     */
    private String uuid;

    protected Toolbar toolbar;
    protected RecyclerView recyclerView;

    SwitchCompat scanSwitch;

    String tag = "BeaconActivity";

    /**
     * Reads the user's saved filter and sort from BookListLoader and pushes the result to the
     * adapter. Filter 0 keeps all books, 1 keeps downloaded ones, and any other value is passed as
     * a tag string; for example, 5 becomes "5". Sort value 1 leaves the loaded order unchanged.
     * Null input is ignored.
     */
    private void applyFilter(ArrayList<Book> books) {
        if (books == null) return;
        int filter = BookListLoader.getFilter(this, session.userId);
        ArrayList<Book> filtered;

        if (filter == 1) {
            filtered = BookListLoader.filterDownloaded(this, books, session);
        } else if (filter != 0) {
            filtered = BookListLoader.filterByTags(books, filter + "");
        } else {
            filtered = books;
        }

        int sort = BookListLoader.getSort(this, session.userId);

        if (sort != 1) {
            filtered = BookListLoader.sortBooks(filtered, sort);
        }
        beaconListAdapter.setBooksAndRefresh(filtered);
    }

    private void updateSpanCount() {
        if (layoutManager == null) return;
        // Column count is screen width divided by item width plus 20, cut to an int and at least
        // 1. For example, width 1080 and item width 300 give 1080 / 320 = 3.375, so 3 columns.
        int spanCount = (int) Math.max(1, AppUtils.getScreenWidth(this) / (20 + getResources().getDimension(Dimens.itemWidth)));
        layoutManager.setSpanCount(spanCount);
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(ViewIds.recyclerView);
        // After a book action completes, the callback refreshes the list so changed book states
        // show up.
        bookActions = new BookActions(this, session, new BookActions.Callback() {
            @Override
            public void onComplete() {
                refreshBeaconList();
            }
        });
        BooklistAdapter.OnBookClickListener listener = new BooklistAdapter.OnBookClickListener() {
            @Override
            public void onMenuClick(Book book, View view, RecyclerView.Adapter adapter) {
            }

            @Override
            public void onBookClick(Book book, ImageView itemImageView, RecyclerView.Adapter adapter) {
                // Uses the intent's tag id first, otherwise the id BeaconService holds now, so the
                // info screen gets the beacon the list came from.
                bookActions.openBookInfoWithBeacon(book, itemImageView, uuid != null ? uuid : BeaconService.getBeaconUuid(BeaconActivity.this));
            }
        };
        beaconBooks = new ArrayList<>();
        statusText = findViewById(ViewIds.statusText);
        progressBar = findViewById(ViewIds.progressBar);
        beaconListAdapter = new BooklistAdapter(recyclerView, beaconBooks, session, listener, true);
        // Starts with one column; updateSpanCount sets the real count from the screen width right
        // after.
        layoutManager = new GridLayoutManager(this, 1);
        updateSpanCount();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(beaconListAdapter);
    }

    private void setupSearch() {
        // Suggestions are built from the beaconBooks reference passed here. onLoaded replaces that
        // list, so it calls this method again.
        MenuItem searchItem = toolbar.getMenu().findItem(ViewIds.search);
        SearchSuggestionAdapter.setupSuggestions(this, (SearchView) MenuItemCompat.getActionView(searchItem), beaconBooks, new BooklistAdapter.OnBookClickListener() {
            @Override
            public void onMenuClick(Book book, View view, RecyclerView.Adapter adapter) {
            }

            @Override
            public void onBookClick(Book book, ImageView itemImageView, RecyclerView.Adapter adapter) {
                bookActions.openBookInfoWithBeacon(book, itemImageView, uuid != null ? uuid : BeaconService.getBeaconUuid(BeaconActivity.this));
            }
        });
    }

    private void setupToolbar() {
        toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getText(Strings.appName) + " " + getText(Strings.subtitle));
        toolbar.setNavigationIcon(Colors.navigationIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(MenuRes.toolbarMenu);
        // BookListLoader's listener handles the filter and sort items itself and passes other
        // clicks to this callback.
        toolbar.setOnMenuItemClickListener(BookListLoader.createToolbarListener(this, session.userId, toolbar, new BookListLoader.MenuItemListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Reload starts the scanner's request again, and the Snackbar offers a cancel that
                // stops the running task. A null scanner, with no tag yet, is skipped.
                if (item.getItemId() == ViewIds.reload) {
                    Snackbar.make(recyclerView, Strings.snackbarMessage, Snackbar.LENGTH_SHORT)
                            .setAction(Strings.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (scanner != null) scanner.cancelTask();
                                }
                            }).show();
                    resetScanner();
                }
                return true;
            }

            @Override
            public boolean onExtraItemClick(MenuItem item) {
                // Runs after a filter or sort choice and re-reads the saved settings against the
                // current list without loading again.
                applyFilter(beaconBooks);
                return true;
            }
        }));
        if (uuid != null) {
            ((AppBarLayout.LayoutParams) toolbar.getLayoutParams()).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL); //clear all flags
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count for the new width, such as after rotation.
        updateSpanCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces light mode for the whole app, not only this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // Make Force Light Mode
        if (getResources().getBoolean(BoolRes.lockPortrait)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Gson gson = new Gson();
        // Session and tag id are read before any setup, because setupToolbar uses session.userId
        // and several setup steps check uuid. A missing extras bundle makes getExtras() return
        // null and this line throw.
        session = gson.fromJson(getIntent().getExtras().getString("https://apiv2.e-sentral.com/legacy/login"), UserSession.class);
        uuid = getIntent().getExtras().getString("SCANNER_TAG_UUID", null);
        setContentView(LayoutRes.layoutBeacon);
        // Order matters: the toolbar must exist before setupSearch reads its menu.
        setupToolbar();
        setupSearch();
        setupScanSwitch();
        setupRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen stops the background beacon service if it was on.
        if (BeaconService.getBeaconState(this)) {
            BeaconService.stopBeaconService(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must mirror onResume, which registers only downloadReceiver when uuid is set;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(downloadReceiver);
        if (uuid != null) return; //cannot be called when it hasn't been registered
        unregisterReceiver(beaconTagReceiver);
        unregisterReceiver(stateReceiver);
        unregisterReceiver(providersReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 103 is the location request from onStart. Only the first result is checked. If
        // the system would show a rationale, a message explains the need; otherwise the user is
        // sent to app settings, since the system prompt will not reappear.
        if (requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    DialogHelper.showMessage(this, getString(Strings.permissionTitle), getString(Strings.appName) + getString(Strings.permissionMessage));
                } else {
                    DialogHelper.showAppSettingsDialog(this, getString(Strings.permissionTitle), getString(Strings.appName) + getString(Strings.permissionMessage) + getString(Strings.permissionSettings));
                }
            }
        }
        // Request 1 is the Bluetooth request made on Android 12 and above, handled with the same
        // message or settings choice.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                String[] SCAN_BLUETOOTH_PERMISSION = {
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                };
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Arrays.toString(SCAN_BLUETOOTH_PERMISSION))) {
                    DialogHelper.showMessage(this, "Bluetooth permission not granted", getString(Strings.appName) + "reader needs Bluetooth Permission in order to enable beacon feature.");
                } else {
                    DialogHelper.showAppSettingsDialog(this, "Bluetooth permission not granted", getString(Strings.appName) + "reader needs Bluetooth Permission in order to enable beacon feature." + getString(Strings.permissionSettings));
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // updateUi runs before the receivers are registered, so the screen reflects the current
        // state even if no broadcast arrives.
        updateUi();
        registerReceiver(downloadReceiver, new IntentFilter("com.bramelia.android.Book_Download_Service"));
        if (uuid != null) return;
        registerReceiver(beaconTagReceiver, new IntentFilter("BEACON_TAG_BROADCAST"));
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(providersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Screen views are tracked only in scan mode, with the user id and app name as custom
        // dimensions.
        Tracker tracker = ((BaseApplication) getApplication()).getTracker();
        tracker.setScreenName("Bookstore Zone");
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, session.userId)
                .setCustomDimension(2, null)
                .setCustomDimension(3, getString(Strings.appName))
                .build());
    }

    /**
     * Each beacon tag broadcast re-runs updateUi, which picks up the tag id BeaconService now
     * reports and starts a load.
     */
    private final BroadcastReceiver beaconTagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUi();
        }
    };

    private final BroadcastReceiver providersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUi();
        }
    };

    /**
     * Registered only for Bluetooth state changes. It reacts to STATE_ON and STATE_OFF and ignores
     * the turning-on and turning-off states in between.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                updateUi();
            }
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                    case BluetoothAdapter.STATE_OFF:
                        updateUi();
                        break;
                }
            }
        }
    };

    /**
     * Registered even for a single tag, so finished downloads update book states in the list.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBeaconList();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // From Android 12 (S), Bluetooth scan, connect and advertise are runtime permissions. The
        // first check also looks at scan and connect, the second only at fine location; onStart
        // runs on each return to the screen, so requests repeat until these are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                String[] SCAN_BLUETOOTH_PERMISSION = {
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.BLUETOOTH_SCAN,  // S 12+
                        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
                };
                ActivityCompat.requestPermissions(this,
                        SCAN_BLUETOOTH_PERMISSION,
                        1);
            }
        }
        // Runs on every API level, so on Android 12 and above both requests can be issued in the
        // same onStart when fine location is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            String[] LOCATION_PERMISSION = {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH
            };

            ActivityCompat.requestPermissions(this,
                    LOCATION_PERMISSION,
                    103);

        }
    }

    /**
     * Builds a BeaconBookList for the given tag and reloads it. The listener updates progress,
     * status text and the list on the activity's views.
     */
    private void startScanning(String beaconId) {
        // If it's currently loading, don't start it again
        if (loading) return;
        BookListLoader.BookListListener listener = new BookListLoader.BookListListener() {
            @Override
            public void onError(String errorMessage) {
                loading = false;
                statusText.setText(errorMessage);
                // An error message becomes visible only when nothing was loaded, so books already
                // on screen stay visible.
                if (beaconBooks.size() <= 0) {
                    statusText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoaded(ArrayList<Book> books) {
                // show the filtered elements
                beaconBooks = books;
                loading = false;
                applyFilter(beaconBooks);
                setupSearch(); // Refresh search autocomplete
            }
        };
        scanner = new BeaconBookList(this, session, beaconId, listener);
        scanner.reload();
        loading = true;
    }

    /**
     * Restarts the current scanner's request, then re-runs updateUi so the status and list match
     * the current tag and device state.
     */
    private void resetScanner() {
        if (scanner != null) {
            scanner.startRequest();
        }
        updateUi();
    }

    public void refreshBeaconList() {
        beaconListAdapter.refreshWithDelay();
    }

    public void updateUi() {
        // Returns early until setupRecyclerView has set these views.
        if (statusText == null || recyclerView == null) return;

        // The local uuid shadows the field, so a tag from BeaconService is used for this pass
        // without changing intent mode.
        String uuid = this.uuid != null ? this.uuid : BeaconService.getBeaconUuid(this);
        Log.d(tag, "UUID: " + uuid);
        if (uuid != null) {
            statusText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // scan with this uuid
            startScanning(uuid);

            ((BaseApplication) getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Beacon Statistics")
                    .setAction("Beacon Triggered")
                    .setLabel(uuid)
                    .build());

        } else {
            LocationManager locationManager =
                    (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            CharSequence status;
            // Status messages are checked in order: beacon service off, then Bluetooth off, then
            // both GPS and network location off. The first failing check wins, and when all pass
            // the text invites the user into the zone.
            if (!BeaconService.getBeaconState(this)) {
                status = getText(Strings.beaconDisabled);
            } else if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                status = getText(Strings.bluetoothDisabled);
            } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                status = getText(Strings.locationDisabled);
            } else {
                if (getResources().getBoolean(BoolRes.isTablet) || getResources().getBoolean(BoolRes.isLandscapeTablet)) {
                    statusText.setText(getText(Strings.locationHint));
                }
                status = getText(Strings.locationPrefix) + " " + getText(Strings.appName) + " Zone";
            }
            statusText.setText(status);
        }
    }

    public void setupScanSwitch() {
        scanSwitch = findViewById(ViewIds.scanSwitch);
        // Hidden when the screen was opened for a scanned tag
        if (uuid != null) {
            scanSwitch.setVisibility(View.GONE);
        } else {
            // The switch starts from the stored service state.
            scanSwitch.setChecked(BeaconService.getBeaconState(this));
            scanSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // Checking the switch while the service is already on does nothing, so
                        // setChecked(true) from code opens no dialog.
                        if (BeaconService.getBeaconState(BeaconActivity.this)) return;
                        AlertDialog.Builder dialog = DialogHelper.createDialogBuilder(BeaconActivity.this, AppTheme.dialogTheme, getString(Strings.dialogTitle), getString(Strings.dialogMessage));
                        // The dialog cannot be dismissed without a choice, so the switch never
                        // stays checked with the service off.
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(getString(Strings.enable), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BeaconService.startBeaconService(BeaconActivity.this);
                            }
                        });
                        dialog.setNegativeButton(getString(Strings.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unchecking from code fires this listener again with false, which
                                // stops the service and runs updateUi.
                                scanSwitch.setChecked(false);
                            }
                        });
                        dialog.show();
                    } else {
                        BeaconService.stopBeaconService(BeaconActivity.this);
                        updateUi();
                    }
                }
            });
        }
    }
}
