/*
 * Stores reading positions and bookmarks in an SQLite file under the app storage folder, in the
 * tables remember and bookmark. Each public method that queries opens the database lazily when it
 * is null or closed, and closes it again before it returns, so every call is its own open and
 * close cycle. saveLastReadPosition uses the open handle directly, so it relies on being called
 * from saveOrUpdateReadPosition after the open step.
 */
package com.norvinia.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvinia.domain.BookMarkVO;
import com.norvinia.util.FileHelper;
import com.norvinia.util.StringHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DianDiReaderService{
	
	private static final String defaultDB = "diandireader.sqlite";
	private SQLiteDatabase db;
	private File file;
	
	
	/**
	 * Opens or creates the file under the storage folder; the norviNia/db directory has to exist
	 * already.
	 */
	private void openDb(){
		file = new File(FileHelper.getStorageFolder()+"/"+FileHelper.norviNiaDb+"/"+defaultDB);
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	public void saveLastReadPosition(String name, int position) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("position", position);
		db.insert("remember", null, cv);
	}

	public int readLastReadPosition() {
		return 0;
	}
	
	
	public void  saveOrUpdateReadPosition(String bookName,int position){
		if(db==null||!db.isOpen()){
			openDb();
		}
		// Looks up a row by book name; if several rows match, only the first one is updated.
		Cursor cur = db.query("remember", new String[]{"id","position"}, "name= ?", new String[]{bookName}, null, null,	null);
		// No row yet: insert through the handle that is still open.
		if(cur.getCount() == 0){
			saveLastReadPosition(bookName,position);
		}else{
			cur.moveToFirst();
			int id = cur.getInt(0);
			System.out.println(cur.getInt(1));
			ContentValues cv = new ContentValues();
			cv.put("position", position);
			// Updates by the primary key id, read from the first column of the query.
			db.update("remember", cv, "id=?", new String[]{id+""});
		}
		// The cursor is closed before the database it reads from.
		cur.close();
		close();
		
	}
	
	public void close(){
		if(db.isOpen()){
			db.close();
		}
	}

	public void saveBookmark(String bookName,String bookmarkName,long skipBytes) {
		if(db==null||!db.isOpen()){
			openDb();
		}
		// Duplicate check: a bookmark with the same book name and position is not inserted again.
		Cursor cur = db.query("bookmark", new String[]{"id"}, "name=? and position=?", new String[]{bookName,skipBytes+""}, null, null, null);
		if(cur.getCount()<=0){
			ContentValues cv = new ContentValues();
			cv.put("name", bookName);
			// An empty name becomes a default label; a null name is stored as it is.
			cv.put("bookmarkname", "".equals(bookmarkName)?"未命名":bookmarkName);
			cv.put("position", skipBytes);
			// Two null arguments make dateToString format the current time as yyyy-MM-dd HH:mm.
			cv.put("time", StringHelper.dateToString(null, null));
			db.insert("bookmark", null, cv);
			close();
		}
	}
	
	
	public List<BookMarkVO> listBookmark(String bookName){
		List<BookMarkVO> list = new ArrayList<BookMarkVO>();
		if(db==null||!db.isOpen()){
			openDb();
		}
		// Selects every column and reads them by name, so column order does not matter.
		Cursor cur = db.query("bookmark", new String[]{"*"}, "name=?", new String[]{bookName}, null,null, null);
		while(cur.moveToNext()){
			BookMarkVO bm = new BookMarkVO();
			bm.setId(cur.getInt(cur.getColumnIndex("id")));
			bm.setBookmarkName(cur.getString(cur.getColumnIndex("bookmarkname")));
			bm.setSkipBytes(cur.getInt(cur.getColumnIndex("position")));
			bm.setTime(cur.getString(cur.getColumnIndex("time")));
			list.add(bm);
		}
		cur.close();
		close();
		return list;
	}

	/**
	 * Removes by primary key; an unknown id deletes nothing.
	 */
	public void deleteBookmark(int id) {
		if(db==null||!db.isOpen()){
			openDb();
		}
		db.delete("bookmark", "id=?", new String[]{id+""});
		close();
	}

}
