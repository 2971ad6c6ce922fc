/*
 * Shows one book's audio chapters in a list under a collapsing header. onCreate reads the user
 * session and the book from intent extras as JSON, fills the header through setupViews, and builds
 * a ChapterViewModel. It then observes that view model's chapter list, and setChapters turns each
 * emitted list into a new adapter on the shared RecyclerView. If there are no extras, the activity
 * finishes without any setup. Adapter state is saved and restored only once an adapter exists. The
 * EventBus registration is paired with onCreate/onDestroy, and the app bar offset listener with
 * onResume/onPause.
 */
package com.bramelia.android.audio.Activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.adapter.AudioListAdapter;
import app.audio.adapter.SpacingDecoration;
import resources.R;
import app.util.PreferenceHelper;

import com.bramelia.android.audio.Model.AudioBooks;
import com.bramelia.android.reader.Activities.ReaderActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import model.Book;
import session.UserSession;
import event.ChapterEvent;
import viewmodel.ChapterViewModel;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity acts as its own app bar offset listener; onResume adds it and onPause removes it.
 */
public class AudioBookChapListActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    private final Context activityContext = this;
    TextView authorView;
    TextView descriptionView;
    Button toggleButton;
    ImageView coverView;
    /**
     * Static, so the one recycler reference is shared by every instance of this activity; onCreate
     * assigns it.
     */
    public static RecyclerView chapterRecycler;
    AppBarLayout appBarLayout;
    ChapterViewModel chapterViewModel;
    private Book bookDetails;
    public UserSession userSession;
    private AudioListAdapter chapterAdapter = null;
    /**
     * Starts true so that the first layout pass sets the description's lines and clears it.
     */
    boolean descriptionExpanded = true;

    /**
     * Passed to the adapter as the row click callback; it only logs the tapped position at error
     * level.
     */
    private static void logClick(int position) {
        Log.e("ONCLICK:U just clicked:", String.valueOf(position));
    }

    /**
     * Requires bookDetails to be set already, so onCreate calls it only after deserializing the
     * book.
     */
    private void setupViews() {
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setTitle(bookDetails.getTitle());
        authorView = findViewById(R.id.author);
        descriptionView = findViewById(R.id.description);
        toggleButton = findViewById(R.id.show_more_button);
        // toggle button
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // A tap collapses the description to 2 lines or expands it to 40, animating
                // maxLines over 100 ms and flipping the flag so the next tap does the opposite.
                if (descriptionExpanded) {
                    descriptionExpanded = false;
                    ObjectAnimator.ofInt(descriptionView, "maxLines", 2)
                            .setDuration(100)
                            .start();
                    toggleButton.setText("Showmore...");
                } else {
                    descriptionExpanded = true;
                    ObjectAnimator.ofInt(descriptionView, "maxLines", 40)
                            .setDuration(100)
                            .start();
                    toggleButton.setText("Showless");
                }
            }
        });
        ViewTreeObserver vto = descriptionView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Because the flag starts true, this branch runs on the first layout pass only.
                // For a 10-line description, the button appears and the text is clamped to 6 lines
                // at once. The flag ends false, so the first tap takes the expand branch (40
                // lines, "Showless") and the second tap collapses to 2.
                if (descriptionExpanded) {
                    descriptionExpanded = false;
                    if (descriptionView.getLineCount() > 4) {
                        toggleButton.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofInt(descriptionView, "maxLines", 6)
                                .setDuration(0)
                                .start();
                    }
                    // The listener is removed inside the guarded branch, so it does its work a
                    // single time.
                    descriptionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        authorView.setText("By " + bookDetails.getAuthor());
        descriptionView.setText(bookDetails.getDescription());
        // The cover view is set only when the cover file exists; otherwise the layout's own image
        // stays.
        if (bookDetails.getCoverFile().exists()) {
            coverView = findViewById(R.id.cover_image);
            coverView.setImageURI(Uri.fromFile(bookDetails.getCoverFile()));
        }
    }

    /**
     * Each emission of the chapter LiveData builds a fresh adapter and replaces the previous one,
     * so save and restore always act on the latest list.
     */
    private void setChapters(List<AudioBooks> chapters) {
        chapterAdapter = new AudioListAdapter(chapters, bookDetails, userSession, AudioBookChapListActivity::logClick);
        chapterRecycler.setAdapter(chapterAdapter);
        chapterRecycler.setHasFixedSize(true);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_book_chap_list);
        // Forces the light theme for the app whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        final Bundle bundle = getIntent().getExtras();
        // get from parameterized intent
        if (bundle != null) {
            // Both extras are JSON strings stored under ReaderActivity's keys; Gson rebuilds the
            // session and book objects from them.
            userSession = new Gson().fromJson(bundle.getString(ReaderActivity.USER_EXTRA), UserSession.class);
            bookDetails = new Gson().fromJson(bundle.getString(ReaderActivity.BOOK_EXTRA), Book.class);
            setupViews();
            chapterRecycler = findViewById(R.id.chapter_list);
            chapterRecycler.setLayoutManager(new LinearLayoutManager(activityContext));
            chapterRecycler.addItemDecoration(new SpacingDecoration(this));
            EventBus.getDefault().register(this);
            // Toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // requireNonNull throws if setSupportActionBar left no action bar; the two calls after
            // it rely on that check.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            appBarLayout = findViewById(R.id.app_bar);
            // The ChapterViewModel instance built here also serves as the factory. It receives the
            // application, user id, book id, login key and a fixed string.
            chapterViewModel = new ViewModelProvider(this,
                    new ChapterViewModel(this.getApplication(), userSession.userId, bookDetails.getId(), userSession.loginKey, "abcdefghijklmnopqrstuvwxyz0123456789")).get(ChapterViewModel.class);
            // Hands PreferenceHelper the view model's current chapter id for this book together
            // with "ChapID".
            PreferenceHelper.save(this, chapterViewModel.getCurrentChapterId(bookDetails.getId()), "ChapID", "");
            // Both branches observe the same chapter LiveData; without a connection, the only
            // difference is the offline toast shown first.
            if (isNetworkAvailable(activityContext)) {
                chapterViewModel.getChapters(bookDetails.getId()).observe(this, new Observer<List<AudioBooks>>() {
                    @Override
                    public void onChanged(List<AudioBooks> audioBooks) {
                        setChapters(audioBooks);
                    }
                });
            } else {
                Toast.makeText(this, "No internet found. Offline mode", Toast.LENGTH_LONG).show();
                chapterViewModel.getChapters(bookDetails.getId()).observe(this, new Observer<List<AudioBooks>>() {
                    @Override
                    public void onChanged(List<AudioBooks> audioBooks) {
                        setChapters(audioBooks);
                    }
                });
            }
        } else {
            // Without extras nothing is initialised, so the activity closes right away.
            finish();
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChapterEvent chapterEvent) {
        throw null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activityContext is this activity, so the cast yields the same listener that onResume
        // added.
        appBarLayout.removeOnOffsetChangedListener((AppBarLayout.BaseOnOffsetChangedListener) activityContext);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The chapters arrive after the restore, so there may be no adapter yet.
        if (chapterAdapter != null) {
            // The adapter restores its own state from the bundle before the framework restores the
            // views.
            chapterAdapter.restoreState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("AudioBookChapListAct", "onResume");
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.BaseOnOffsetChangedListener) activityContext);
        // Rows rebind on return, so the icon a tap disabled to open the player is clickable again.
        if (chapterAdapter != null) {
            chapterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No adapter yet when the screen is left before the chapters arrive.
        if (chapterAdapter != null) {
            chapterAdapter.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only when there is an active network and it reports itself connected; a null
     * network info gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
