/*
 * Opens the app's SQLite database through OrmLite and creates tables for three record classes when
 * the database is first created. On any version change it drops all three tables and builds them
 * again, so every stored row is lost on upgrade. getDao wraps OrmLite's DAO lookup and logs a
 * failure instead of throwing it.
 */
package com.solnorel.android.nightclub.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.solnorel.android.nightclub.orm.ChatManuscript;
import com.solnorel.android.nightclub.orm.ContactRecord;
import com.solnorel.android.nightclub.orm.RequestRecord;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	private static Logger logger = LoggerFactory.getLogger(DatabaseHelper.class);
	
	// name of the database file
	private static final String DATABASE_NAME = "com_solnorel_android_nightclub.db";
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 12;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * When the lookup throws SQLException this returns null, so callers must check for null. The
	 * unchecked cast lets a caller assign the result straight to a typed DAO such as
	 * Dao<ContactRecord, Integer>.
	 */
	@SuppressWarnings("unchecked")
	public <D extends Dao<T, ?>, T> D getDao(Class<T> tableClazz){
		logger.debug("getDao, clazz:{}", tableClazz.getName());
		Dao<T, ?> dao = null;
		
		try {
			dao = super.getDao(tableClazz);
		} catch (SQLException e) {
			logger.error("getDao fail.", e);
			logger.error("getDao, clazz:{}, null", tableClazz.getName());
		}
		
		return (D)dao;
	}

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
    	logger.debug("createTable");
        try {
            // createTableIfNotExists leaves an existing table alone, so this stays correct when
            // onUpgrade calls it again after the drops.
            TableUtils.createTableIfNotExists(connectionSource, RequestRecord.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatManuscript.class);
            TableUtils.createTableIfNotExists(connectionSource, ContactRecord.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // Wrapped as unchecked because this callback cannot throw SQLException; opening the
            // database then fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    	logger.debug("upgradeTables, oldVersion:{}, newVersion:{}", oldVersion, newVersion);
        try {
            // Passing true ignores errors, so a table that is already missing does not stop the
            // other drops.
            TableUtils.dropTable(connectionSource, RequestRecord.class, true);
            TableUtils.dropTable(connectionSource, ChatManuscript.class, true);
            TableUtils.dropTable(connectionSource, ContactRecord.class, true);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
        // All three tables are rebuilt whatever oldVersion and newVersion are; no data is carried
        // across.
        onCreate(sqliteDatabase, connectionSource);
    }

}
