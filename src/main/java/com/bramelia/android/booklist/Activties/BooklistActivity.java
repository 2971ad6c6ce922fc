/*
 * Hosts the main signed-in screen: bottom navigation that swaps fragments in one container, the
 * user's book list load, in-app update checks and beacon-driven lock task mode. onCreate decodes
 * the session from the intent and tags analytics and crash reports with the user id. It adjusts
 * navigation labels and visibility from boolean and brand resources, shows the book home, starts
 * the list load, applies redirect, beacon and book extras, and registers for update events.
 * Fragments share its state through the public fields and methods. Each onResume re-checks for a
 * downloaded update, re-requests the book list and, for one brand, registers the receiver that
 * enters or leaves lock task mode.
 */
package com.bramelia.android.booklist.Activties;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.booklist.BookActions;
import app.booklist.BookListLoader;
import app.booklist.BookListLoader.BookListListener;
import app.booklist.tabs.BooklistHomeFragment;
import app.booklist.tabs.BooklistTabsFragment;
import app.booklist.tabs.PromoFragment;
import app.booklist.tabs.StoreFragment;
import app.booklist.tabs.SubscriptionFragment;
import model.Book;
import app.resources.BoolRes;
import app.resources.Colors;
import app.resources.Drawables;
import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;
import session.UserSession;
import app.util.DialogHelper;
import app.util.PreferenceHelper;

import com.bumptech.glide.Glide;
import com.bramelia.android.booklist.Services.BeaconService;
import com.bramelia.android.booklist.Services.BookDownloadService;
import com.bramelia.android.profile.ProfileFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;

public class BooklistActivity extends AppCompatActivity {

    /**
     * Created in loadBooklist during onCreate, which is why onResume can ask it for a new request.
     */
    public BookListLoader booklistLoader;
    /**
     * Optional listener set from outside; loads and errors are forwarded to it only when it is
     * non-null.
     */
    public BookListListener booklistListener;
    public UserSession loginInfo;
    /**
     * Null until the first load finishes. After the first error it becomes at least an empty list,
     * and a later successful load replaces it.
     */
    public ArrayList<Book> booklistItems;
    SwitchCompat beaconSwitch;

    private FirebaseAnalytics analytics;
    private ActionMode actionMode;
    private BottomNavigationView bottomNav;
    private String brandName;
    /**
     * A book UUID waiting for the list; it is checked after each successful load and cleared only
     * once a matching book has been opened.
     */
    private String pendingBookTag = null;
    /**
     * Read from preferences for this user; true once the store dialog has been dismissed or
     * tapped.
     */
    private boolean storeNotified;

    public void showPromotions() {
        replaceFragment(StoreFragment.newInstance());
    }

    /**
     * Acts only when both redirect extras are present. Users with store access go to the store at
     * that path and type, and everyone else falls back to the book home.
     */
    private void handleRedirect() {
        Bundle extras = this.getIntent().getExtras();
        String redirectType = extras.getString("redirect_type");
        String redirectTo = extras.getString("redirect_to");
        if (redirectType != null && redirectTo != null) {
            replaceFragment(loginInfo.storeAccess ?
                    StoreFragment.newInstanceWithPath(redirectTo, redirectType) : new BooklistHomeFragment());
        }
    }

    /**
     * Reads the beacon flag and a JSON book tag, then removes both extras so a later read of the
     * same intent does not repeat the action. The beacon flag wins over the tag, and a tag only
     * opens its book when its position is 0.
     */
    private void handleBeaconIntent() {
        boolean isBeacon = false;
        BookDownloadService.BookTag bookTag = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isBeacon = extras.getBoolean("BEACON_TAG_STATE");
            bookTag = new Gson().fromJson(extras.getString("TAG_BOOK"),
                    BookDownloadService.BookTag.class);
            getIntent().removeExtra("BEACON_TAG_STATE");
            getIntent().removeExtra("TAG_BOOK");
        }
        if (isBeacon) {
            openBeaconScreen();
        } else if  (bookTag != null) {
            BookActions actions = new BookActions(this, loginInfo, null);
            if (bookTag.position == 0) {
                actions.openBook(bookTag.book, null);
            }
        }
    }

    /**
     * A broadcast carrying BEACON_TAG_BROADCAST starts lock task mode. Any other broadcast stops
     * it, but only when lock task mode is active, so stopLockTask is never called outside that
     * mode.
     */
    private final BroadcastReceiver beaconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("BEACON_TAG_BROADCAST") != null) {
                Log.d("BooklistActivity", "Broadcast onReceive: received");
                startLockTask();
            } else if (isLockTaskActive()) {
                stopLockTask();
            }
        }
    };

    AppUpdateManager updateManager;
    /**
     * Kept as a field so the same listener instance is registered in setupUpdateManager and
     * unregistered in onDestroy.
     */
    private final InstallStateUpdatedListener installListener = this::onInstallStateChanged;

    /**
     * When a flexible update is available and allowed, it starts the update flow with request code
     * 1, which onActivityResult checks. An update that has already been downloaded instead shows
     * the restart snackbar.
     */
    private void handleUpdateInfo(AppUpdateInfo info) {

        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                updateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this,
                        1);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                Log.d("UpdateChecker", "Error: " + e.getLocalizedMessage());
            }
        }

        if (info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
            Log.d("UpdateChecker", "no update found: ");
        }

        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }

    }

    /**
     * Called by the update manager as the install progresses; only the DOWNLOADED state reaches
     * the user, as the restart snackbar.
     */
    private void onInstallStateChanged(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    /**
     * Used on each resume, so an update downloaded while the screen was away still produces the
     * restart prompt.
     */
    private void handleUpdateAvailability(AppUpdateInfo info) {
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    /**
     * Maps each bottom navigation item to a fragment. Returning true marks the item selected, and
     * the false result for unknown ids leaves the selection as it was.
     */
    private boolean onNavItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == ViewIds.navBooks) {
            showBooks();
            return true;
        }

        if (itemId == ViewIds.navOptions) {
            showOptions();
            return true;
        }

        // The home item shows promotions when the promotionsEnabled resource is set, and the
        // subscription library otherwise.
        if (itemId == ViewIds.navHome) {
            if (getResources().getBoolean(BoolRes.promotionsEnabled)) {
                showHome();
            } else {
                showLibrary();
            }
            return true;
        }

        if (itemId == ViewIds.navProfile) {
            showProfile();
            return true;
        }

        if (itemId == ViewIds.navPromotions) {
            showPromotions();
            return true;
        }

        return false;
    }

    private void onRestartClicked(View view) {
        updateManager.completeUpdate();
    }

    /**
     * Below API 23 this returns false without calling getLockTaskModeState, which that API level
     * lacks.
     */
    public boolean isLockTaskActive() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    /**
     * Devices without Bluetooth LE get an explanatory message. Other devices open BeaconActivity
     * with the session JSON under the same extra key that onCreate reads.
     */
    private void openBeaconScreen() {

        if (!BeaconService.isBluetoothLeSupported(this)) {
            DialogHelper.showMessage(BooklistActivity.this, getString(Strings.beaconUnsupportedTitle),
                    getString(Strings.beaconUnsupportedMessage));
        }
        else {
            Intent intent = new Intent(this, BeaconActivity.class);
            Gson gson = new Gson();
            String sessionJson = gson.toJson(loginInfo);
            intent.putExtra("https://apiv2.e-sentral.com/legacy/login", sessionJson);
            startActivity(intent);
        }

    }

    /**
     * Opens the info screen of the first book whose UUID matches, ignoring case. It returns false
     * when the list has not loaded yet or nothing matches, so the caller keeps the tag pending.
     */
    private boolean selectBookByTag(String uuid) {
        if (booklistItems == null) {
            return false;
        }
        BookActions actions = new BookActions(this, loginInfo, null);
        for (Book book : booklistItems) {
            if (book.getUuid().equalsIgnoreCase(uuid)) {
                actions.openBookInfo(book, null);
                return true;
            }
        }
        return false;
    }

    private void showUpdateSnackbar() {

        // The snackbar stays up indefinitely until its RESTART action, which calls completeUpdate
        // to install the downloaded update.
        Snackbar snackbar = Snackbar.make(findViewById(ViewIds.rootLayout),
                "An update has just been downloaded.",
                Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("RESTART", this::onRestartClicked);
        snackbar.setActionTextColor(getResources().getColor(Drawables.snackbarAction));
        snackbar.show();

    }

    /**
     * Must run in onCreate before onResume, because onResume and onDestroy use updateManager
     * without a null check.
     */
    private void setupUpdateManager() {
        updateManager = AppUpdateManagerFactory.create(this);
        updateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateInfo);
        updateManager.registerListener(installListener);
    }

    /**
     * Wraps the public listener: successful results are stored in booklistItems and matched
     * against any pending tag before being forwarded, so fragments see the list only after the
     * activity has it.
     */
    private void loadBooklist() {

        BookListListener listener = new BookListListener() {
            @Override
            public void onStart() {
            }
            @Override
            public void onLoaded(ArrayList<Book> bookItems) {
                if (bookItems != null) {
                    booklistItems = bookItems;
                    if (pendingBookTag != null) {
                        if (selectBookByTag(pendingBookTag)) {
                            pendingBookTag = null;
                        }
                    }
                    if (booklistListener != null) {
                        booklistListener.onLoaded(bookItems);
                    }
                } else {
                    Log.d("BooklistActivity", "onSuccess: booklist_items is null");
                }
            }
            @Override
            public void onFinish() {
            }
            @Override
            public void onError(String error) {
                // An error keeps any list already loaded and otherwise installs an empty one, so
                // code reading booklistItems after a failed first load sees an empty list instead
                // of null.
                if (booklistItems == null) {
                    booklistItems = new ArrayList<>();
                }
                if (booklistListener != null) {
                    booklistListener.onError(error);
                }
            }
        };

        booklistLoader = new BookListLoader(this, loginInfo, listener);
        booklistLoader.reload();
    }

    private void showProfile() {
        Bundle bundle = new Bundle();
        // Integer.parseInt throws NumberFormatException if the session's user id is not numeric.
        bundle.putInt("UID", Integer.parseInt(loginInfo.userId));
        bundle.putString("LOGIN_KEY", loginInfo.loginKey);
        Fragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);
        replaceFragment(fragment);
    }

    private void showLibrary() {
        replaceFragment(new SubscriptionFragment());
    }

    public void showBooks() {
        replaceFragment(new BooklistHomeFragment());
    }

    public void showOptions() {
        replaceFragment(new BooklistTabsFragment());
    }

    private void showHome() {
        replaceFragment(new PromoFragment());
    }

    /**
     * Applies the brand toolbar background only on an exact, case-sensitive match of the brand
     * string resource.
     */
    public void applyToolbarStyle(Toolbar toolbar) {
        String brand = getResources().getString(Strings.brandName);
        if (brand.equals("PIDL")) {
            toolbar.setBackground(getResources().getDrawable(Colors.brandToolbarBackground));
        }
    }

    /**
     * Does nothing when the fragment found under the tag "current_fragment" is a StoreFragment;
     * otherwise it opens the store at the given sub-path.
     */
    public void showNotificationPage(String to) {

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("current_fragment");
        if (currentFragment instanceof StoreFragment) {
            return;
        }
        replaceFragment(StoreFragment.newInstanceWithSubPath(to));

    }

    /**
     * Nothing is added to the back stack, so back does not step through earlier fragments and goes
     * to onBackPressed's exit logic instead.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(ViewIds.fragmentContainer, fragment);
        ft.setReorderingAllowed(true);
        ft.commit();
    }

    public void showPage(String page) {
        replaceFragment(StoreFragment.newInstanceWithSearch(page));
    }

    /**
     * Shows the book home before attaching the listener, so the first screen appears without going
     * through onNavItemSelected.
     */
    public void setupBottomNav() {

        replaceFragment(new BooklistHomeFragment());

        bottomNav.setOnItemSelectedListener(this::onNavItemSelected);

    }

    /**
     * Shows the image at url in a borderless 900 px wide dialog. Either dismissing it or tapping
     * it saves storeClicked for this user, so onCreate will not show it again; a tap also opens
     * the store.
     */
    public void showStoreDialog(String url) {

        Dialog imageDialog = new Dialog(this);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                PreferenceHelper.putBoolean(BooklistActivity.this, true, "storeClicked", loginInfo.userId);
            }
        });
        final ImageView imageView = new ImageView(BooklistActivity.this);
        Glide.with(this).load(url).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
                imageView.setVisibility(View.GONE);
                PreferenceHelper.putBoolean(BooklistActivity.this, true, "storeClicked", loginInfo.userId);
                showPromotions();
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(900,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageDialog.addContentView(imageView, params);
        imageDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one passed to startUpdateFlowForResult; a non-OK result is only
        // logged.
        if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                Log.d("UpdateChecker", "Update flow failed! Result code: " + resultCode);
            }
        }

    }

    /**
     * Set by the first back press and reset after 1000 ms, so only a second press within that
     * window exits.
     */
    boolean exitPending = false;

    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
            finish();
        } else {
            exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit",
                    Toast.LENGTH_SHORT).show();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPending = false;
                }
            }, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityBooklist);

        analytics = FirebaseAnalytics.getInstance(this);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // The session JSON is read from the intent extras; onCreate assumes the extras are
        // present.
        loginInfo = new Gson().fromJson(getIntent().getExtras().getString("https://apiv2.e-sentral.com/legacy/login"), UserSession.class);
        UserSession.setCurrentUser(this, loginInfo.userId);
        analytics.setUserId(loginInfo.userId);
        crashlytics.setUserId(loginInfo.userId);

        storeNotified = PreferenceHelper.getBoolean(BooklistActivity.this,
                "storeClicked", loginInfo.userId);

        bottomNav = findViewById(ViewIds.bottomNavigation);

        // The lowercase form is kept for the brand check that decides in onResume whether the
        // beacon receiver is registered, and in onDestroy whether it is unregistered.
        brandName = getResources().getString(Strings.brandName).toLowerCase();
        // Navigation items 1 and 3 are relabeled when either label resource is enabled.
        if (getResources().getBoolean(BoolRes.myBooksLabels) ||
                getResources().getBoolean(BoolRes.libraryLabels)) {
            bottomNav.getMenu().getItem(1).setTitle("My Books");
            bottomNav.getMenu().getItem(3).setTitle("Library");
        }

        String brand = getResources().getString(Strings.brandName);
        if (brand.equalsIgnoreCase("PIDL")) {
            bottomNav.setBackgroundColor(
                    getResources().getColor(Drawables.brandNavBackground));
        }

        // Order matters: the book home is shown first so handleRedirect can replace it, and the
        // list load starts before handleBeaconIntent and later pending-tag lookups need
        // booklistItems.
        setupBottomNav();
        loadBooklist();
        handleRedirect();
        handleBeaconIntent();
        setupUpdateManager();

        // With the store tab enabled, item 2 is always shown, and item 3 is shown too for users
        // with store access; the first-time store dialog appears only for them.
        if (getResources().getBoolean(BoolRes.storeTab)) {
            if (loginInfo.storeAccess) {
                if (!storeNotified) {
                    showStoreDialog("https://images.example/_web/store_notif.png");
                }
                bottomNav.getMenu().getItem(2).setVisible(true);
                bottomNav.getMenu().getItem(3).setVisible(true);
            } else {
                bottomNav.getMenu().getItem(2).setVisible(true);
            }
        }
        // Promotions mode reuses item 2 and renames it, and it also offers the store dialog once
        // to users with store access.
        if (getResources().getBoolean(BoolRes.promotionsEnabled) && loginInfo.storeAccess) {
            if (!storeNotified) {
                showStoreDialog("https://images.example/_web/store_notif.png");
            }
            bottomNav.getMenu().getItem(2).setVisible(true);
            bottomNav.getMenu().getItem(2).setTitle("Promotions");
        }
        // Item 3 ends up visible in every case, whatever the branches above decided.
        bottomNav.getMenu().getItem(3).setVisible(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        updateManager.unregisterListener(installListener);
        // The receiver stays registered while another screen is in front, so a beacon lost then
        // still ends lock task mode; one unregister ends every registration of it.
        if (brandName.equalsIgnoreCase("kpm")) {
            unregisterReceiver(beaconReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Any non-null openStore extra on a new intent switches to a default StoreFragment;
            // the value itself is not used.
            String dataValue = intent.getStringExtra("openStore");
            if (dataValue != null) {
                replaceFragment(new StoreFragment());
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Code 103 is the location permission request. When the system still offers a
            // rationale the user gets an explanation, and when it does not, as after a permanent
            // denial, a dialog points to the app settings instead.
            case 103: {

                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(BooklistActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        DialogHelper.showMessage(BooklistActivity.this, getString(Strings.permissionDeniedTitle),
                                getString(Strings.brandName) + getString(Strings.locationPermissionMessage));
                    } else {
                        DialogHelper.showAppSettingsDialog(BooklistActivity.this,
                                getString(Strings.permissionSettingsTitle),
                                getString(Strings.brandName) + getString(Strings.locationPermissionMessage) +
                                        getString(Strings.permissionSettingsMessage));
                    }
                }
                break;

            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the narrower check so resuming only shows the restart prompt and never starts a new
        // update flow.
        updateManager.getAppUpdateInfo().addOnSuccessListener(this::handleUpdateAvailability);
        IntentFilter intentFilter = new IntentFilter("BEACON_TAG_BROADCAST");
        if (brandName.equalsIgnoreCase("kpm")) {
            registerReceiver(beaconReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        // Asks the loader for a fresh request each time the screen returns to the front.
        if (booklistLoader != null) {
            booklistLoader.startRequest();
        }
        if (beaconSwitch != null) {
            // Syncs the switch, when present, with the beacon state stored by BeaconService.
            beaconSwitch.setChecked(BeaconService.getBeaconState(BooklistActivity.this));
        }
    }

    /**
     * Keeps the started mode so clearActionMode can finish it later.
     */
    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        actionMode = super.startSupportActionMode(callback);
        return actionMode;
    }

    /**
     * Finishes and forgets the current action mode; repeated calls are harmless because of the
     * null check.
     */
    public void clearActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

}
