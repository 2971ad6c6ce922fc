package com.bramelia.android.audio.Repository;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import audiobook.data.AudioBookDao;
import com.bramelia.android.audio.Model.AudioBooks;

/**
 * The database for {@link AudioBooks}, the chapters of the downloaded audiobooks. Its
 * implementation is AudioBookDatabase_Impl, with AudioBookDaoImpl as the DAO.
 */
@Database(entities = {AudioBooks.class}, version = 1, exportSchema = false)
public abstract class AudioBookDatabase extends RoomDatabase {
    private static AudioBookDatabase instance;

    public abstract AudioBookDao audioBookDao();

    /**
     * One shared instance, built lazily on the application context. The callers read the current
     * chapter id synchronously, so queries on the main thread are allowed.
     */
    public static synchronized AudioBookDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AudioBookDatabase.class,
                    "audiobook_database")
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
