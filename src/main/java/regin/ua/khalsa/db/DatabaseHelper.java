/*
 * Manages the local SQLite file through ORMLite. On first open it creates the Media table. On a
 * version change it runs a list of statements, and it can delete the file and start a fresh
 * connection.
 */
package regin.ua.khalsa.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import regin.ua.khalsa.api.entity.Media;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String TAG = DatabaseHelper.class.getName();

    public static final String DATABASE_NAME = "db.sqlite";
    /**
     * Raising this number makes Android call onUpgrade with the old and new values on the next
     * open.
     */
    private static final int DATABASE_VERSION = 1;

    // Constants used for database upgrades step by step.
	private static final int DATABASE_VERSION__INITIAL = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {

            TableUtils.createTable(connectionSource, Media.class);

        } catch (android.database.SQLException | java.sql.SQLException e) {
            // Failure is rethrown unchecked, so opening the database fails instead of continuing
            // without the Media table.
            throw new RuntimeException("Failed to create a database", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        List<String> sqlStatements = new ArrayList<>();

        // Statements run in list order, each as raw SQL through execSQL.
        for (String sqlStatement : sqlStatements) {
            database.execSQL(sqlStatement);
        }

    }


    /**
     * Order matters here. The ORMLite connection and the open handle are closed before the file is
     * deleted. A new connection source then lets the next access reopen the database, which runs
     * onCreate again.
     */
    public void reset(Context context) {
        connectionSource.closeQuietly();
        getWritableDatabase().close();
        context.deleteDatabase(DatabaseHelper.DATABASE_NAME);
        connectionSource = new AndroidConnectionSource(this);
    }

}
