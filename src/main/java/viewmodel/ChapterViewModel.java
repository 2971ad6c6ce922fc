package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bramelia.android.audio.Model.AudioBooks;
import com.bramelia.android.audio.Repository.AudioBookDatabase;

import java.util.List;

/**
 * The chapters of one audiobook, read from the stored tAudioBooks rows, and the listening progress
 * saved back to them. It is also its own factory, so a screen can hand it the session's values.
 */
public class ChapterViewModel extends AndroidViewModel implements ViewModelProvider.Factory {
    private final AudioBookDatabase db;
    String userId, bookId, token, signature;

    public ChapterViewModel(@NonNull Application application) {
        super(application);
        db = AudioBookDatabase.getInstance(application);
    }

    public ChapterViewModel(@NonNull Application application, String userId, String bookId, String token, String signature) {
        this(application);
        this.userId = userId;
        this.bookId = bookId;
        this.token = token;
        this.signature = signature;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        return (T) this;
    }

    /**
     * The rows of the book, with the fields the list and the player read filled from the row: the
     * file name from its audio path, the progress and the resume position from the saved
     * position, the duration from the saved total.
     */
    public LiveData<List<AudioBooks>> getChapters(String bookId) {
        return Transformations.map(db.audioBookDao().loadByBookId(bookId), chapters -> {
            for (AudioBooks chapter : chapters) {
                chapter.fileName = chapter.audioPath;
                chapter.progress = chapter.currentPosition;
                chapter.lastPosition = chapter.currentPosition;
                chapter.duration = chapter.totalDuration;
            }
            return chapters;
        });
    }

    public String getCurrentChapterId(String bookId) {
        return db.audioBookDao().getChapterId(bookId);
    }

    /** Stores the position and length of the chapter that has this id, off the main thread. */
    public void saveProgress(int durationMs, int positionMs, String chapterId) {
        if (chapterId == null) {
            return;
        }
        db.getQueryExecutor().execute(() -> db.runInTransaction(() -> {
            SupportSQLiteStatement statement = db.compileStatement(
                    "UPDATE tAudioBooks SET s_currentposition = ?, s_totalduration = ? WHERE s_chapid = ?");
            statement.bindLong(1, positionMs);
            statement.bindLong(2, durationMs);
            statement.bindString(3, chapterId);
            statement.executeUpdateDelete();
        }));
    }
}
