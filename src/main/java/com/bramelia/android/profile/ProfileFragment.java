/*
 * Shows a user's reading profile inside the hosting BooklistActivity and lets the user replace
 * their avatar photo. onViewCreated reads the user id and login key from the arguments, asks the
 * view model to load the profile, and observes two live data streams: the profile goes to
 * bindProfile, which fills the header, two horizontal lists and a weekly bar chart, and the user
 * goes to loadImage for the avatar. Tapping the avatar runs openImageChooser, which stores a
 * target file in photoUri. onActivityResult later either re-encodes the camera shot in that file
 * or copies a picked gallery image to a new file, then uploads it through the view model.
 */
package com.bramelia.android.profile;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import databinding.ProfileBinding;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.login.LoginHelper;

import model.Profile;
import model.User;

import resources.Ids;
import resources.Menus;
import app.resources.Strings;

import util.AvatarUrl;
import app.profile.data.FileUtils;

public class ProfileFragment extends Fragment {

    /**
     * Read from the "UID" and "LOGIN_KEY" arguments in onViewCreated; loginKey is passed both to
     * loadProfile and to every uploadPhoto call.
     */
    private int userId;
    private String loginKey;

    private ProfileViewModel viewModel;

    /**
     * Valid only between onCreateView and onDestroyView; every method that touches it runs from a
     * view-lifecycle observer or a click on the view, so it is non-null when they run.
     */
    private ProfileBinding binding;

    private Toolbar toolbar;

    /**
     * Cast in onCreateView; hosting this fragment in any other activity type throws
     * ClassCastException there.
     */
    private BooklistActivity activity;

    /**
     * Written by openImageChooser before the chooser starts and read back by the camera branch of
     * onActivityResult to find the file the camera app was told to write.
     */
    private Uri photoUri;

    //adapters for bookprogress and secondary info
    final ProgressAdapter progressAdapter = new ProgressAdapter();
    /**
     * Created once per fragment instance, so they outlive a destroyed view and are attached to the
     * new lists in each onViewCreated.
     */
    final ProfileAdapter secondaryAdapter = new ProfileAdapter();

    /**
     * A null user is ignored. The URL is wrapped in AvatarUrl before loading, and
     * DiskCacheStrategy.ALL keeps both the downloaded and the circle-cropped image on disk.
     */
    private void loadImage(User imageResponse) {
        if (imageResponse != null){
            Log.d("ProfileFragment" , "onCreate: ImageResponse OnChanged " + imageResponse.getImageUrl());
            Glide.with(this)
                    .load(new AvatarUrl(imageResponse.getImageUrl()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.avatar);
        }
    }

    /**
     * Returns true for every item, including ids not matched below, so the toolbar treats each
     * click as handled.
     */
    private boolean  handleMenuItem(MenuItem item){

        Log.d("ProfileFragment", "onNavigationItemSelected: " + getResources().getString(Strings.app_name));

        final int itemId = item.getItemId();

        if (itemId == Ids.action_session_end) {

            LoginHelper.showSessionEndDialog(activity);

        } else if (itemId == Ids.action_logout) {
            LoginHelper.showLogoutDialog(activity, activity.loginInfo);

        } else if (itemId == Ids.action_open_website) {
            // Opens the configured website URL with ACTION_VIEW; startActivity throws
            // ActivityNotFoundException if no installed app can view it.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getActivity().getResources().getString(Strings.website_url))));
        }

        return true;
    }

    private void onPhotoClick(View v){
        openImageChooser();
    }

    /**
     * Builds a chooser that offers gallery apps plus one entry per camera app, with every camera
     * entry told to write its full-size photo into the same new file.
     */
    private void openImageChooser() {

        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);

        // Creates the folder and any missing parents; a folder that already exists is left as it
        // is.
        root.mkdirs();

        // The current time in milliseconds makes the name unique across calls made in different
        // milliseconds, giving "img" followed by the millis and ".jpg".
        final String fname = "img" + System.currentTimeMillis() + ".jpg";

        final File photoFile = new File(root, fname);

        photoUri = Uri.fromFile(photoFile);

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        List<Intent> cameraIntents = new ArrayList<Intent>();

        // Each activity that handles ACTION_IMAGE_CAPTURE gets its own explicit intent, so the
        // chooser lists every camera app separately and each one receives EXTRA_OUTPUT.
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = requireContext().getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent cameraIntent = new Intent(captureIntent);
            cameraIntent.setComponent(new ComponentName(packageName, res.activityInfo.name));
            cameraIntent.setPackage(packageName);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            cameraIntents.add(cameraIntent);
        }

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // Request code 2 is the only code onActivityResult acts on.
        startActivityForResult(chooserIntent, 2);
    }

    private void setupToolbar(){

        // Lower-cased here so the comparison below with a lower-case literal ignores the case of
        // the app name.
        final String appName = getResources().getString(Strings.app_name).toLowerCase();

        toolbar = getActivity().findViewById(Ids.toolbar);
        // The toolbar belongs to the activity, so items inflated for an earlier view would
        // otherwise remain and profile_menu would be added again on top of them.
        if (toolbar.getMenu() != null)
            toolbar.getMenu().clear();
        toolbar.setTitle(getString(Strings.profile_title));

        toolbar.inflateMenu(Menus.profile_menu);

        if ("kpm".equals(appName)){
            toolbar.getMenu().findItem(Ids.action_hidden_for_kpm).setVisible(false);
        }

        toolbar.setOnMenuItemClickListener(item -> handleMenuItem(item));

        activity.applyToolbarStyle(toolbar);
    }

    /**
     * A null profile shows the unavailable message in both empty-text views and hides the content
     * with INVISIBLE, which keeps its layout space.
     */
    private void bindProfile(Profile profile) {
        if (profile == null){
            binding.progressEmptyText.setText(Strings.profile_unavailable);
            binding.secondaryEmptyText.setText(Strings.profile_unavailable);
            binding.content.setVisibility(View.INVISIBLE);
            binding.progressEmptyText.setVisibility(View.VISIBLE);
            binding.secondaryEmptyText.setVisibility(View.VISIBLE);

        } else {

            // The avatar click is only wired here, so the avatar cannot start the chooser until a
            // non-null profile has arrived.
            binding.avatar.setOnClickListener(v -> onPhotoClick(v));

            Glide.with(this)
                    .load(profile.getRank().getImageUrl())
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.rankImage);

            binding.content.setVisibility(View.VISIBLE);
            // An empty list shows a message in place of the list; otherwise the adapter receives
            // the new items.
            if (!profile.getBooksInProgress().isEmpty()) {
                binding.progressEmptyText.setVisibility(View.INVISIBLE);
                progressAdapter.setItems(profile.getBooksInProgress());
            } else{
                binding.progressEmptyText.setText(Strings.no_books_in_progress);
                binding.progressEmptyText.setVisibility(View.VISIBLE);
            }

            if (!profile.getSecondaryItems().isEmpty()) {
                binding.secondaryEmptyText.setVisibility(View.INVISIBLE);
                secondaryAdapter.setItems(profile.getSecondaryItems());
            }else{
                binding.secondaryEmptyText.setText(Strings.no_secondary_items);
                binding.secondaryEmptyText.setVisibility(View.VISIBLE);
            }

            binding.userName.setText(profile.getUserName());
            binding.subtitle.setText(profile.getSubtitle());
            // String.valueOf is needed because TextView.setText(int) would treat a count as a
            // string resource id.
            binding.primaryCount.setText(String.valueOf(profile.getStats().getPrimaryCount()));
            binding.secondaryCount.setText(String.valueOf(profile.getStats().getSecondaryCount()));
            binding.tertiaryCount.setText(String.valueOf(profile.getStats().getTertiaryCount()));
            binding.rankTitle.setText(profile.getRank().getTitle());


            // Each week becomes one bar, with its index as x and its pages as height, and its week
            // number is the matching axis label. For weeks 12 and 13 with 40 and 55 pages, the
            // entries are (0,40) and (1,55), the labels are "12" and "13", and LabelFormatter maps
            // x = 1 to "13".
            List<BarEntry> entries = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < profile.getWeeklyReading().size(); i++) {
                entries.add(new BarEntry(i, profile.getWeeklyReading().get(i).getPages()));
                labels.add(String.valueOf(profile.getWeeklyReading().get(i).getWeek()));
            }

            BarDataSet dataSet = new BarDataSet(entries, "Pages read by week");
            dataSet.setColor(Color.rgb(160, 220, 178));
            dataSet.setDrawValues(false);

            BarData data = new BarData(dataSet);
            // Bars sit one x unit apart, so a width of 0.9 leaves a gap of 0.1 between neighbours;
            // setFitBars then widens the x range so the outer bars are not clipped.
            data.setBarWidth(0.9f);

            binding.chart.setFitBars(true);
            binding.chart.getXAxis().setValueFormatter(new UserProfile.LabelFormatter(labels));

            if (getString(Strings.app_name).equalsIgnoreCase("ELIB eReader")){
                binding.chart.getXAxis().setTextColor(Color.WHITE);
                binding.chart.getAxisLeft().setTextColor(Color.WHITE);
                binding.chart.getLegend().setTextColor(Color.WHITE);
            }

            binding.chart.getXAxis().setGridColor(Color.LTGRAY);
            binding.chart.getAxisRight().setGridColor(Color.LTGRAY);
            binding.chart.getAxisLeft().setGridColor(Color.LTGRAY);
            binding.chart.getAxisRight().setDrawLabels(false);
            // Passing null removes the chart's description text.
            binding.chart.setDescription(null);

            binding.chart.setData(data);
            // notifyDataSetChanged recomputes the axis ranges from the new data, and invalidate
            // redraws the chart.
            binding.chart.notifyDataSetChanged();
            binding.chart.invalidate();
            binding.chart.getLegend().setTextColor(Color.GRAY); // set the color


            binding.chart.getAxisLeft().setTextColor(Color.GRAY); // left y-axis

            binding.chart.getXAxis().setTextColor(Color.GRAY);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("ProfileFragment","onActivityResult: reqcode: " + requestCode);

        // A cancelled chooser or any other request code is ignored.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 2)){

            // Camera apps given EXTRA_OUTPUT may return no Intent, so null data counts as a camera
            // result. A gallery pick returns an Intent with a content URI and no action. Any other
            // action counts as a camera result only if it equals ACTION_IMAGE_CAPTURE.
            final boolean isCamera;
            if (data == null) {
                isCamera = true;
            } else {
                final String action = data.getAction();
                if (action == null) {
                    isCamera = false;
                } else {
                    isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                }
            }
            if (isCamera) {
                final File file = new File(URI.create(photoUri.toString()));
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory the decoded
                // photo needs.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                try {
                    Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file), null, opts);
                    // Opening the output stream truncates the same file, so the decode above must
                    // finish before this line.
                    FileOutputStream fos = new FileOutputStream(file);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    bmp.recycle();
                    bmp.recycle();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Runs after the try block, so the file is uploaded even when re-encoding threw.
                viewModel.uploadPhoto(file,loginKey);
            }
            else {
                try {
                    File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);
                    root.mkdirs();
                    final String filename = "img" + System.currentTimeMillis() + ".jpg";
                    // Picked images are copied into a new file of their own, named the same way as
                    // in openImageChooser.
                    final File file = new File(root, filename);

                    Log.d("ProfileFragment","onActivityResult: File created " + file.getPath() + " data " + data.getData());

                    // If openInputStream or the copy throws, the catch below only logs, and
                    // nothing is uploaded.
                    FileUtils.copyStreamToFile(requireContext().getContentResolver().openInputStream(data.getData()), file);
                    viewModel.uploadPhoto(file,loginKey);

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ProfileFragment", "onActivityResult: failed:  " + e.getLocalizedMessage());

                }
            }



        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setDefaultNightMode applies to the whole app, not only this fragment, and forces the
        // light theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Scoped to the fragment, so the same view model and its loaded data survive a
        // configuration change or a view being rebuilt.
        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (BooklistActivity) getActivity();
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ProfileBinding.inflate(inflater,container,false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is gone; the observers are tied to the view
        // lifecycle, so they stop before binding is cleared.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on activity, which onCreateView has already set by the time this runs.
        setupToolbar();

        // getArguments must be non-null; a missing "UID" reads as 0 and a missing "LOGIN_KEY" as
        // null.
        userId = getArguments().getInt("UID");
        loginKey = getArguments().getString("LOGIN_KEY");


        // Called before the observers are attached; LiveData delivers its latest value when an
        // observer becomes active, so a fast result is not lost.
        viewModel.loadProfile(userId,loginKey);

        // The permissions not yet granted are asked for in one request, since a request made
        // while another is pending is refused at once.
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty())
        {
            requestPermissions(permissions.toArray(new String[0]), 431);
        }

        // Both lists scroll horizontally.
        binding.progressList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        binding.secondaryList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

        binding.progressList.setAdapter(progressAdapter);
        binding.secondaryList.setAdapter(secondaryAdapter);

        // Observing with the view lifecycle owner removes these observers in onDestroyView, so a
        // rebuilt view does not collect duplicate observers.
        viewModel.getProfileLiveData().observe(getViewLifecycleOwner(), profile -> bindProfile(profile));
        viewModel.getUserLiveData().observe(getViewLifecycleOwner(), imageResponse -> loadImage(imageResponse));

    }
}
