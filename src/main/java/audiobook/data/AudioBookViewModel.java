/*
 * Wraps the DAO for callers: inserts, position updates, deletes and the absence check run on
 * AsyncTask background threads. The application-only constructor reads the book list, chapter id
 * and duration for whatever audioBookId holds at that moment. The other constructor only stores
 * its arguments. Getters return a cached value when one applies and otherwise query the DAO on the
 * calling thread.
 */
package audiobook.data;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.bramelia.android.audio.Model.AudioBooks;
import com.bramelia.android.audio.Repository.AudioBookDatabase;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class AudioBookViewModel  {
    /**
     * Filled only by the second constructor. audioBookId also decides whether getAudioBooks may
     * reuse the cache.
     */
    String audioBookId, title, chapterId, remotePath, audioPath;
    Integer totalDuration;
    private final AudioBookDao dao;
    /**
     * Set only by the first constructor and null after the second, in which case getAudioBooks
     * always builds a new query.
     */
    private LiveData<List<AudioBooks>> audioBooks; // Cached copy of audio books

    public AudioBookViewModel(@NonNull Application application){
        AudioBookDatabase db = AudioBookDatabase.getInstance(application);
        dao = db.audioBookDao();
        audioBooks = dao.loadByBookId(this.audioBookId);
        chapterId = dao.getChapterId(this.audioBookId);
        totalDuration = dao.getTotalDuration(this.audioBookId);
    }

    public AudioBookViewModel(@NonNull Application application, String title, String audioBookId, String remotePath, String audioPath){
        AudioBookDatabase db = AudioBookDatabase.getInstance(application);
        this.title = title;
        this.audioBookId = audioBookId;
        this.remotePath = remotePath;
        this.audioPath = audioPath;
        dao = db.audioBookDao();
    }

    public void deleteById(String audioBookId){
        new DeleteAudioBookTask(dao).execute(audioBookId);
    }

    /**
     * The cached LiveData is returned only for the id it was loaded with.
     */
    public LiveData<List<AudioBooks>> getAudioBooks(String audioBookId) {
        // With the cache loaded for id a, asking for a returns the same LiveData. Asking for b, or
        // having no cache, builds a fresh query.
        if (audioBooks == null || !Objects.equals(audioBookId, this.audioBookId))
            return dao.loadByBookId(audioBookId);
        else
            return audioBooks;
    }

    public String getChapterId(String audioBookId) {
        // A cached chapter id is returned whatever id is passed. Only a null cache leads to a
        // query, which runs on the caller's thread.
        if (chapterId == null)
            return dao.getChapterId(audioBookId);
        else
            return chapterId;
    }

    public Boolean isAbsent(String audioBookId) throws InterruptedException, ExecutionException {
        // get() blocks the caller until the background count finishes; true means no row has that
        // id.
        return new CountCheckTask(dao).execute(audioBookId).get();
    }

    public void insertAll(List<AudioBooks> books){
        new InsertAudioBooksTask(dao).execute(books);
    }

    public void updatePositions(int totalduration, int currentPosition, int primaryKey){
        // The three values travel as one varargs array and are read back by position in
        // UpdatePositionTask.
        new UpdatePositionTask(dao).execute(totalduration,currentPosition,primaryKey);
    }

    public static class UpdatePositionTask extends AsyncTask<Integer, Void, Void> {
        private final AudioBookDao dao;
        private UpdatePositionTask(AudioBookDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final Integer... params) {
            // params[0] to params[2] are total duration, current position and primary key, in the
            // order of the DAO signature.
            dao.updatePositions(params[0],params[1],params[2]);
            return null;
        }
    }

    public static class InsertAudioBooksTask extends AsyncTask<List<AudioBooks>, Void, Void> {
        private final AudioBookDao dao;
        private InsertAudioBooksTask(AudioBookDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final List<AudioBooks>... params) {
            dao.insertAll(params[0]);
            return null;
        }
    }

    public static class CountCheckTask extends AsyncTask<String, Boolean, Boolean> {
        private final AudioBookDao dao;
        private CountCheckTask(AudioBookDao dao) {
            this.dao = dao;
        }

        @Override
        protected Boolean doInBackground(final String... params) {
            // The boxed count is unboxed and compared with zero; absent means no stored row for
            // the id.
            return dao.countById(params[0]) == 0;
        }

        @Override
        protected void onPostExecute(Boolean absent) {
            super.onPostExecute(absent);
        }
    }

    public static class DeleteAudioBookTask extends AsyncTask<String, Void, Void> {
        private final AudioBookDao dao;
        private DeleteAudioBookTask(AudioBookDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(final String... params) {
            // Runs on the background thread, so the delete's transaction never blocks the caller.
            dao.deleteById(params[0]);
            return null;
        }
    }
}
