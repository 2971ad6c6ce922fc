/*
 * Declares the Room queries on the tAudioBooks table. Rows are read, counted and deleted by
 * audiobook id, positions are updated by primary key, and inserts replace rows whose key
 * conflicts.
 */
package audiobook.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.bramelia.android.audio.Model.AudioBooks;

import java.util.List;

@Dao
public interface AudioBookDao {
    @Query("SELECT * FROM tAudioBooks WHERE audiobookID = :bookId")
    LiveData<List<AudioBooks>> loadByBookId(String bookId);

    /**
     * COUNT always returns one row, so an id that is not stored gives 0 rather than null.
     */
    @Query("SELECT COUNT(audiobookID) FROM tAudioBooks WHERE audiobookID = :audioBookId")
    Integer countById(String audioBookId);

    @Query("SELECT s_chapid FROM tAudioBooks WHERE audiobookID = :audioBookId")
    String getChapterId(String audioBookId);

    @Query("SELECT s_totalduration FROM tAudioBooks WHERE audiobookID = :audioBookId")
    Integer getTotalDuration(String audioBookId);

    /**
     * Only this query targets a single row by primary key; the others match every row that shares
     * an audiobook id.
     */
    @Query("UPDATE tAudioBooks SET s_currentposition=:currentPosition, s_totalduration=:totalduration WHERE audiobookPrimaryKey = :primaryKey")
    void updatePositions(int totalduration, int currentPosition, int primaryKey);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<AudioBooks> audioBooks);

    @Query("DELETE FROM tAudioBooks WHERE audiobookID = :audioBookId")
    void deleteById(String audioBookId);
}
