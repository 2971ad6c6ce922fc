/*
 * Shows a user's reading profile as a standalone activity, with the same view model, adapters and
 * layout that ProfileFragment uses. onCreate reads the user id and login key from the intent
 * extras, loads the profile, and observes the profile and user streams, which fill the lists,
 * counts and daily bar chart and the circle-cropped avatar. Tapping the avatar opens a
 * gallery-or-camera chooser, and onActivityResult uploads the result. photoUri is kept in the
 * saved state between the chooser and its result. LabelFormatter, which maps bar indexes to axis
 * labels, is also used by the fragment.
 */
package com.bramelia.android.profile;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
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
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import databinding.ProfileBinding;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import model.Profile;
import model.User;

import util.AvatarUrl;
import app.profile.data.FileUtils;

public class UserProfile extends AppCompatActivity {

    private int userId;
    private String loginKey;

    private ProfileViewModel viewModel;

    private ProfileBinding binding;

    /**
     * Set in openImageChooser before the chooser starts and kept in the saved instance state, since
     * the screen may be recreated while the camera app is open. The camera branch of
     * onActivityResult reads it back to find the file the camera app wrote.
     */
    private Uri photoUri;

    //adapters for book progress and secondary info
    final ProgressAdapter progressAdapter = new ProgressAdapter();
    final ProfileAdapter secondaryAdapter = new ProfileAdapter();

    /**
     * A null user is ignored; otherwise the avatar URL is wrapped in AvatarUrl and loaded with
     * full disk caching and a circle crop.
     */
    private void loadImage(User imageResponse) {
        if (imageResponse != null){
            Log.d("UserProfile" , "onCreate: ImageResponse OnChanged " + imageResponse.getImageUrl());
            Glide.with(this)
                    .load(new AvatarUrl(imageResponse.getImageUrl()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.avatar);
        }
    }

    private void onPhotoClick(View v){
        openImageChooser();

    }

    /**
     * Builds a chooser that offers gallery apps plus one explicit entry per camera app, each
     * camera entry told through EXTRA_OUTPUT to write into the same new file.
     */
    private void openImageChooser() {

        File root = new File(Environment.getExternalStorageDirectory() + File.separator + "MyDir" + File.separator);

        root.mkdirs();

        // The current time in milliseconds makes the file name unique across calls made in
        // different milliseconds.
        final String fname = "img" + System.currentTimeMillis() + ".jpg";

        final File photoFile = new File(root, fname);

        photoUri = Uri.fromFile(photoFile);

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = this.getPackageManager();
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


    /**
     * A null profile is only logged and leaves the screen as it was; otherwise the lists receive
     * their items even when empty.
     */
    private void bindProfile(Profile profile) {
        Log.d("UserProfile", "onChanged: " + profile);
        if (profile != null) {

            Glide.with(this)
                    .load(profile.getRank().getImageUrl())
                    .apply(RequestOptions.circleCropTransform())
                    .into(binding.rankImage);

            progressAdapter.setItems(profile.getBooksInProgress());
            secondaryAdapter.setItems(profile.getSecondaryItems());
            binding.userName.setText(profile.getUserName());
            // String.valueOf is needed because TextView.setText(int) would treat a count as a
            // string resource id.
            binding.primaryCount.setText(String.valueOf(profile.getPrimaryCount()));
            binding.secondaryCount.setText(String.valueOf(profile.getSecondaryCount()));
            binding.tertiaryCount.setText(String.valueOf(profile.getTertiaryCount()));

            binding.rankTitle.setText(profile.getRank().getTitle());

            // Each day becomes one bar, with its index as x and its pages as height; its date
            // string, with a fixed prefix removed, is the matching axis label.
            List<BarEntry> entries = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < profile.getDailyReading().size(); i++) {
                entries.add(new BarEntry(i, profile.getDailyReading().get(i).getPages()));
                labels.add(profile.getDailyReading().get(i).getDate().replace("2020-","" ));
            }

            BarDataSet dataSet = new BarDataSet(entries, "Pages read");
            dataSet.setDrawValues(false);

            BarData data = new BarData(dataSet);
            // Bars sit one x unit apart, so a width of 0.9 leaves a gap of 0.1 between neighbours.
            data.setBarWidth(0.9f);

            binding.chart.setFitBars(true);
            binding.chart.getXAxis().setValueFormatter(new LabelFormatter(labels));
            binding.chart.getXAxis().setGridColor(Color.LTGRAY);
            binding.chart.getAxisRight().setGridColor(Color.LTGRAY);
            binding.chart.getAxisLeft().setGridColor(Color.LTGRAY);
            binding.chart.getAxisRight().setDrawLabels(false);
            binding.chart.setDescription(null);

            binding.chart.setData(data);
            // notifyDataSetChanged recomputes the axis ranges from the new data, and invalidate
            // redraws the chart.
            binding.chart.notifyDataSetChanged();
            binding.chart.invalidate();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((resultCode == Activity.RESULT_OK) && (requestCode == 2)){

            final boolean isCamera;
            // Null data counts as a camera result, because camera apps given EXTRA_OUTPUT may
            // return no Intent; an Intent with no action is a gallery pick.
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
                // photoUri was restored in onCreate if the activity was recreated while the camera
                // app was open.
                final File file = new File(URI.create(photoUri.toString()));
                final BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inPreferredConfig = Bitmap.Config.RGB_565;

                try {
                    Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file), null, opts);
                    // Opening the output stream truncates the same file, so the RGB_565 decode
                    // above must finish first.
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
                    final File file = new File(root, filename);

                    Log.d("UserProfile","onActivityResult: File created " + file.getPath() + " data " + data.getData());

                    // If opening or copying the picked content throws, the catch only prints the
                    // trace, and nothing is uploaded.
                    FileUtils.copyStreamToFile(getContentResolver().openInputStream(data.getData()), file);
                    viewModel.uploadPhoto(file,loginKey);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored first, so a camera result that arrives after recreation can still find its
        // file.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        binding = ProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot().getRootView());

        // getExtras must be non-null; a missing "UID" reads as 0 and a missing "LOGIN_KEY" as
        // null.
        userId = getIntent().getExtras().getInt("UID");
        loginKey = getIntent().getExtras().getString("LOGIN_KEY");

        // The view model survives recreation, but loadProfile runs again on every onCreate.
        viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

        viewModel.loadProfile(userId,loginKey);

        // The permissions not yet granted are asked for in one request, since a request made
        // while another is pending is refused at once.
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissions.isEmpty())
        {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 431);
        }

        binding.progressList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        binding.secondaryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        binding.progressList.setAdapter(progressAdapter);
        binding.secondaryList.setAdapter(secondaryAdapter);

        // Observers bound to the activity lifecycle; they only receive values while the activity
        // is at least started.
        viewModel.getProfileLiveData().observe(this, profile -> bindProfile(profile));
        viewModel.getUserLiveData().observe(this,imageResponse -> loadImage(imageResponse));
        // Wired in onCreate, so the avatar can start the chooser before any profile has loaded.
        binding.avatar.setOnClickListener(v -> onPhotoClick(v));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uri is Parcelable; a null photoUri is stored as null and read back as null.
        outState.putParcelable("photoUri", photoUri);
    }

    //bar chart label formatter
    public static class LabelFormatter extends ValueFormatter {

        private List<String> labels = new ArrayList<>();
        private final DecimalFormat mFormat;

        LabelFormatter(List<String> labels) {
            this.labels = labels;
            mFormat = new DecimalFormat("#");
        }

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            return labels.get((int) value);
        }

        @Override
        public String getBarLabel(BarEntry barEntry) {
            // An empty string means no text is drawn on the bars.
            return "";
        }
    }

}
