/*
 * Singleton that holds the shared ORMLite helper and the Media DAO. The constructor gets the
 * helper and builds the DAO. reset() wipes the database, then rebuilds the DAO.
 */
package regin.ua.khalsa.manager.impl;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import org.androidannotations.annotations.EBean;

import regin.ua.khalsa.api.entity.Media;
import regin.ua.khalsa.db.DatabaseHelper;

@EBean(scope = EBean.Scope.Singleton)
public class DBService {

    private final Context context;

    private final DatabaseHelper databaseHelper;

    protected Dao<Media, Long> mediaDao;

    public DBService(Context context) {
        this.context = context;
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        createDaos();
    }

    public void reset() {
        databaseHelper.reset(context);
        // Rebuilt after the reset so getMediaDao hands out a DAO made on the fresh connection
        // source.
        createDaos();
    }

    public Dao<Media, Long> getMediaDao() {
        return mediaDao;
    }

    private void createDaos() {
        try {

            mediaDao = databaseHelper.getDao(Media.class);

        } catch (SQLException e) {
            // A DAO that cannot be built is rethrown unchecked, failing construction or reset.
            throw new RuntimeException(e);
        }
    }

}
