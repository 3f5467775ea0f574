/*
 * When constructed, it opens or creates norvinia.sqlite in the norvinia database folder under the
 * storage folder; save does nothing.
 */
package com.norvinia.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvinia.util.FileHelper;

import java.io.File;

public class DBHelper {
	private static final String defaultDB = "norvinia.sqlite";// 默认数据库

	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super();

		String dbPath = FileHelper.getStorageFolder() + FileHelper.norviNiaDb;

		db = SQLiteDatabase.openOrCreateDatabase(new File(dbPath
				+ "/" + defaultDB), null);

	}

	public void save() {

	}

}
