/*
 * Owns the schema of the shared download.db file and the queries on its two tables. The file table
 * holds one row per audio item, looked up by URL and mobile. The book table holds one row per
 * book, looked up by book_id and mobile. Callers pass the open SQLiteDatabase to each method, and
 * the data methods are synchronized on the helper instance: calls through one instance run one at
 * a time, while separate instances (BookDbHelper creates new ones) do not wait on each other.
 * Writes usually go through updateData and updateDataBook, which look up a row and then insert or
 * update it, and getAudioHearInfo turns each file row into an AudioHearInfo.
 */
package com.ixvavan.readbook.publics.downbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.publics.downbook.bean.BookInfo;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {

	/**
	 * Schema version, also used by BookDbHelper; raising it makes onUpgrade drop and rebuild both
	 * tables, losing every stored row.
	 */
	static final int vearsion = 6;

	public DbHelper(Context context) {
		super(context, "download.db", null, vearsion);
	}

	/**
	 * TABLE also qualifies the columns inside getBooksize's where clause, so renaming it changes
	 * that SQL too.
	 */
	public static String TABLE = "file";
	public static String TABLE_BOOK = "book";
	public static final String FILENAME = "fileName";
	public static final String URL = "url";
	public static final String LENGTH = "length";
	public static final String FINISHED = "finished";
	public static final String BOOK_ID = "book_id";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String DOWNSTATE = "downState";
	public static final String DURATION = "duration";
	/**
	 * Column present in both tables. Most lookups and updates here match on it together with the
	 * URL or book id, so one item can be stored once per mobile value.
	 */
	public static final String FILE_MOBILE = "mobile";

	public static final String BOOK_NAME = "bookName";
	public static final String BOOK_AUTHOR = "author";
	public static final String BOOK_IMG = "img";
	public static final String FAVORITE = "favorite";
	public static final String BOOK_DYNASTY = "dynasty";

	public void onCreate(SQLiteDatabase db) {
		// No primary key or unique constraint is declared, so a single row per URL and mobile
		// depends on callers going through updateData. insertData writes no finished value, so a
		// new row keeps it null until updateData sets it.
		db.execSQL("create table if not exists file("
				+ (FILENAME + " varchar,") + (URL + " varchar,")
				+ (LENGTH + " integer,") + (FINISHED + " integer,")
				+ (BOOK_ID + " integer,") + (ID + " integer,")
				+ (TITLE + " varchar,") 
				+ (DOWNSTATE + " integer,") + (DURATION + " integer,") + (FILE_MOBILE + " varchar"+")"));
		// The book table likewise has no key; isExistBook is what keeps updateDataBook from adding
		// a second row.
		db.execSQL("create table if not exists book(" + BOOK_ID
				+ " integer," + BOOK_NAME + " varchar," + BOOK_AUTHOR
				+ " varchar," + BOOK_IMG + " varchar," + FAVORITE + " integer,"
				+ BOOK_DYNASTY + " varchar," + FILE_MOBILE + " varchar" +")");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Whatever oldVersion and newVersion are, every upgrade drops both tables and recreates
		// them empty through onCreate.
		db.execSQL("drop table if exists file");
		db.execSQL("drop table if exists book");
		onCreate(db);
	}

	/**
	 * Plain insert with no existence check; calling it directly can create duplicate URL and
	 * mobile rows, which later queries return as separate entries.
	 */
	public synchronized void insertData(SQLiteDatabase db,
			AudioHearInfo audioHearInfo, int book_id, String mobile) {
		ContentValues values = new ContentValues();
		values.put(FILENAME, audioHearInfo.getFileName());
		values.put(URL, audioHearInfo.getAudio());
		values.put(LENGTH, audioHearInfo.getSize());
		values.put(BOOK_ID, book_id);
		values.put(ID, audioHearInfo.getId());
		values.put(TITLE, audioHearInfo.getTitle());
		values.put(DOWNSTATE, audioHearInfo.getDownloadState());
		values.put(DURATION, audioHearInfo.getDuration());
		values.put(FILE_MOBILE, mobile);
		db.insert(TABLE, null, values);
	}

	/**
	 * Matches on URL and mobile together, so the same URL stored under another mobile does not
	 * count.
	 */
	public synchronized boolean isExist(SQLiteDatabase db,
			AudioHearInfo audioHearInfo, String mobile) {
		boolean isHas = false;
		Cursor cursor = db.query(TABLE, null, URL + " = ? and "
				+ FILE_MOBILE + " = ?",
				new String[] { audioHearInfo.getAudio(), mobile }, null, null,
				null, null);
		if (cursor.moveToNext()) {
			isHas = true;
		}
		cursor.close();
		return isHas;
	}

	/**
	 * Returns null when no row matches; with several matches the last row read wins.
	 */
	public synchronized AudioHearInfo queryData(SQLiteDatabase db, String url,
			String mobile) {
		AudioHearInfo audioHearInfo = null;
		Cursor cursor = db.query(TABLE, null, URL + " = ? and "
				+ FILE_MOBILE + " = ?", new String[] { url, mobile }, null, null,
				null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				audioHearInfo = getAudioHearInfo(cursor);
			}
			cursor.close();
		}
		return audioHearInfo;
	}

	/**
	 * Reads each column by name, so the cursor must come from a query with a null projection and
	 * already point at a row. Stop is always set to false because that flag is not stored in the
	 * table.
	 */
	public synchronized AudioHearInfo getAudioHearInfo(Cursor cursor) {
		AudioHearInfo audioHearInfo = new AudioHearInfo();
		String fileName = cursor.getString(cursor.getColumnIndex(FILENAME));
		int length = cursor.getInt(cursor.getColumnIndex(LENGTH));
		int finished = cursor.getInt(cursor.getColumnIndex(FINISHED));
		String url = cursor.getString(cursor.getColumnIndex(URL));
		int book_id = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
		String title = cursor.getString(cursor.getColumnIndex(TITLE));
		int id = cursor.getInt(cursor.getColumnIndex(ID));
		int duration = cursor.getInt(cursor.getColumnIndex(DURATION));
		int downloadState = cursor.getInt(cursor
				.getColumnIndex(DOWNSTATE));
		String mobile = cursor.getString(cursor.getColumnIndex(FILE_MOBILE));
		audioHearInfo.setStop(false);
		audioHearInfo.setFileName(fileName);
		audioHearInfo.setAudio(url);
		audioHearInfo.setSize(length);
		audioHearInfo.setFinished(finished);
		audioHearInfo.setBook_id(book_id);
		audioHearInfo.setId(id);
		audioHearInfo.setTitle(title);
		audioHearInfo.setDuration(duration);
		audioHearInfo.setDownloadState(downloadState);
		audioHearInfo.setMobile(mobile);
		return audioHearInfo;
	}

	/**
	 * Returns an empty list, never null, when nothing matches.
	 */
	public synchronized List<AudioHearInfo> queryDataByBookId(
			SQLiteDatabase db, int book_id, String mobile) {
		Cursor cursor = db.query(TABLE, null, BOOK_ID + " = ? and "
				+ FILE_MOBILE + " = ?", new String[] { String.valueOf(book_id), mobile },
				null, null, null, null);
		AudioHearInfo audioHearInfo = null;
		List<AudioHearInfo> list = new ArrayList<AudioHearInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				audioHearInfo = getAudioHearInfo(cursor);
				list.add(audioHearInfo);
			}
		}
		cursor.close();
		return list;
	}

	// Returns { number of fully downloaded files, their total length } for a book
	public synchronized long[] getBooksize(SQLiteDatabase db, int book_id) {
		// A row counts only when finished equals length, compared column to column inside the SQL.
		// For example, rows (length 100, finished 100), (200, 200) and (300, 50) for one book give
		// {2, 300}. A row cleared by resetData has both at 0, so it also counts and adds 0 to the
		// total. The mobile column is not filtered here.
		long[] size = new long[2];
		Cursor cursor = db.query(TABLE, new String[] { LENGTH }, BOOK_ID
				+ " = ? and " + TABLE + "." + FINISHED + " = " + TABLE + "." + LENGTH,
				new String[] { String.valueOf(book_id) }, null, null,
				null, null);
		long totalLength = 0;
		if (cursor != null) {
			// getCount gives the number of matching rows before the loop adds up their lengths.
			size[0] = cursor.getCount();
			while (cursor.moveToNext()) {
				totalLength += cursor.getInt(cursor.getColumnIndex(LENGTH));
			}
		}
		size[1] = totalLength;
		cursor.close();
		return size;
	}

	/**
	 * Returns every file row, whatever its mobile value is.
	 */
	public synchronized List<AudioHearInfo> queryData(SQLiteDatabase db) {
		Cursor cursor = db.query(TABLE, null, null, null, null, null, null,
				null);
		AudioHearInfo audioHearInfo = null;
		List<AudioHearInfo> list = new ArrayList<AudioHearInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				audioHearInfo = getAudioHearInfo(cursor);
				list.add(audioHearInfo);
			}
		}
		cursor.close();
		return list;
	}
	
	public synchronized List<AudioHearInfo> queryData(SQLiteDatabase db, String mobile) {
		Cursor cursor = db.query(TABLE, null, FILE_MOBILE + " = ?", new String[] { mobile }, null, null,
				null, null);
		AudioHearInfo audioHearInfo = null;
		List<AudioHearInfo> list = new ArrayList<AudioHearInfo>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				audioHearInfo = getAudioHearInfo(cursor);
				list.add(audioHearInfo);
			}
		}
		cursor.close();
		return list;
	}

	public synchronized void deleteData(SQLiteDatabase db,
			AudioHearInfo audioHearInfo) {
		// Removes the rows with this URL under every mobile value; the overload below limits the
		// delete to one mobile.
		db.delete(TABLE, URL + " = ?", new String[] { audioHearInfo.getAudio() });
	}

	public synchronized void deleteData(SQLiteDatabase db,
			AudioHearInfo audioHearInfo, String mobile) {
		db.delete(TABLE, URL + " = ? and " + FILE_MOBILE + " = ?",
				new String[] { audioHearInfo.getAudio(), mobile });
	}

	/**
	 * Sets finished and length to 0 on every row with this URL, for all mobiles, and keeps the
	 * rows themselves.
	 */
	public synchronized void resetData(SQLiteDatabase db, String url) {
		ContentValues values = new ContentValues();
		values.put(FINISHED, 0);
		values.put(LENGTH, 0);
		db.update(TABLE, values, URL + " = ?", new String[] { url });
	}

	/**
	 * On insert, every field comes from the arguments. On update only finished, length and
	 * download state change, so the title, duration, id and book_id of an existing row stay as
	 * first stored.
	 */
	public synchronized void updateData(SQLiteDatabase db,
			AudioHearInfo audioHearInfo, int book_id, String mobile) {
		if (!isExist(db, audioHearInfo, mobile)) {
			insertData(db, audioHearInfo, book_id, mobile);
		} else {
			ContentValues values = new ContentValues();
			values.put(FINISHED, audioHearInfo.getFinished());
			values.put(LENGTH, audioHearInfo.getSize());
			values.put(DOWNSTATE, audioHearInfo.getDownloadState());
			db.update(TABLE, values, URL + " = ? and " + FILE_MOBILE + " = ?",
					new String[] { audioHearInfo.getAudio(), mobile });
		}
	}

	/**
	 * Deletes only from the book table; file rows with the same book_id stay in place.
	 */
	public synchronized void deleteBookData(SQLiteDatabase db, int book_id) {
		db.delete(TABLE_BOOK, BOOK_ID + " = ?",
				new String[] { String.valueOf(book_id) });
	}
	
	public synchronized void deleteBookData(SQLiteDatabase db, int book_id, String mobile) {
		db.delete(TABLE_BOOK, BOOK_ID + " = ? and " + FILE_MOBILE + " = ?",
				new String[] { String.valueOf(book_id), mobile });
	}

	/**
	 * Unlike BookDbHelper.insertData, this also writes dynasty, favorite and mobile.
	 */
	public synchronized void insertDataBook(SQLiteDatabase db, BookInfo bookInfo, String mobile) {
		ContentValues values = new ContentValues();
		values.put(BOOK_ID, bookInfo.getBook_id());
		values.put(BOOK_NAME, bookInfo.getBookName());
		values.put(BOOK_AUTHOR, bookInfo.getAuthor());
		values.put(BOOK_IMG, bookInfo.getImgUrl());
		values.put(BOOK_DYNASTY, bookInfo.getDynasty());
		values.put(FAVORITE, bookInfo.getFavorite());
		values.put(FILE_MOBILE, mobile);
		db.insert(TABLE_BOOK, null, values);
	}

	public synchronized boolean isExistBook(SQLiteDatabase db, BookInfo bookInfo, String mobile) {
		boolean isHas = false;
		Cursor cursor = db.query(TABLE_BOOK, null, BOOK_ID + " = ? and " + FILE_MOBILE + " = ?",
				new String[] { String.valueOf(bookInfo.getBook_id()), mobile }, null,
				null, null, null);
		if (cursor.moveToNext()) {
			isHas = true;
		}
		cursor.close();
		return isHas;
	}
	
	/**
	 * Ignores mobile: true when any row, under any mobile value, has this book id.
	 */
	public synchronized boolean isExistBook(SQLiteDatabase db, int bookId) {
		boolean isHas = false;
		Cursor cursor = db.query(TABLE_BOOK, null, BOOK_ID + " = ?",
				new String[] { String.valueOf(bookId)}, null,
				null, null, null);
		if (cursor.moveToNext()) {
			isHas = true;
		}
		cursor.close();
		return isHas;
	}

	/**
	 * Returns an empty BookInfo, never null, when no row matches. book_id comes from the argument,
	 * and mobile is not filled in.
	 */
	public synchronized BookInfo queryDataBook(SQLiteDatabase db, int book_id) {
		Cursor cursor = db.query(TABLE_BOOK, null, BOOK_ID + " = ?",
				new String[] { String.valueOf(book_id) }, null, null, null,
				null);
		BookInfo info = new BookInfo();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bookName = cursor.getString(cursor
						.getColumnIndex(BOOK_NAME));
				String author = cursor.getString(cursor
						.getColumnIndex(BOOK_AUTHOR));
				String img = cursor.getString(cursor.getColumnIndex(BOOK_IMG));
				String dynasty = cursor.getString(cursor
						.getColumnIndex(BOOK_DYNASTY));
				int favorite = cursor.getInt(cursor.getColumnIndex(FAVORITE));
				info.setAuthor(author);
				info.setBook_id(book_id);
				info.setImgUrl(img);
				info.setBookName(bookName);
				info.setDynasty(dynasty);
				info.setFavorite(favorite);
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * The mobile on each result is copied from the argument, not read from the row.
	 */
	public synchronized List<BookInfo> queryDataBook(SQLiteDatabase db, String mobile) {
		Cursor cursor = db.query(TABLE_BOOK, null, FILE_MOBILE + " = ?", new String[] { mobile }, null, null,
				null, null);
		List<BookInfo> list = null;
		if (cursor != null) {
			list = new ArrayList<BookInfo>();
			while (cursor.moveToNext()) {
				BookInfo info = new BookInfo();
				String bookName = cursor.getString(cursor
						.getColumnIndex(BOOK_NAME));
				String author = cursor.getString(cursor
						.getColumnIndex(BOOK_AUTHOR));
				String img = cursor.getString(cursor.getColumnIndex(BOOK_IMG));
				int book_id = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
				String dynasty = cursor.getString(cursor
						.getColumnIndex(BOOK_DYNASTY));
				int favorite = cursor.getInt(cursor.getColumnIndex(FAVORITE));
				info.setMobile(mobile);
				info.setAuthor(author);
				info.setBook_id(book_id);
				info.setImgUrl(img);
				info.setBookName(bookName);
				info.setDynasty(dynasty);
				info.setFavorite(favorite);
				list.add(info);
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Unlike the per-mobile query above, this reads mobile from each row, so callers can tell
	 * apart the copies of one book.
	 */
	public synchronized List<BookInfo> queryDataBookAll(SQLiteDatabase db) {
		Cursor cursor = db.query(TABLE_BOOK, null, null, null, null, null,
				null, null);
		List<BookInfo> list = null;
		if (cursor != null) {
			list = new ArrayList<BookInfo>();
			while (cursor.moveToNext()) {
				BookInfo info = new BookInfo();
				String bookName = cursor.getString(cursor
						.getColumnIndex(BOOK_NAME));
				String author = cursor.getString(cursor
						.getColumnIndex(BOOK_AUTHOR));
				String img = cursor.getString(cursor.getColumnIndex(BOOK_IMG));
				int book_id = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
				String dynasty = cursor.getString(cursor
						.getColumnIndex(BOOK_DYNASTY));
				int favorite = cursor.getInt(cursor.getColumnIndex(FAVORITE));
				String mobile = cursor.getString(cursor.getColumnIndex(FILE_MOBILE));
				info.setMobile(mobile);
				info.setAuthor(author);
				info.setBook_id(book_id);
				info.setImgUrl(img);
				info.setBookName(bookName);
				info.setDynasty(dynasty);
				info.setFavorite(favorite);
				list.add(info);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Looks the row up by book_id and mobile together, and the update leaves both of those columns
	 * unchanged.
	 */
	public synchronized void updateDataBook(SQLiteDatabase db, BookInfo bookInfo, String mobile) {
		if (!isExistBook(db, bookInfo, mobile)) {
			insertDataBook(db, bookInfo, mobile);
		} else {
			ContentValues values = new ContentValues();
			values.put(BOOK_NAME, bookInfo.getBookName());
			values.put(BOOK_AUTHOR, bookInfo.getAuthor());
			values.put(BOOK_IMG, bookInfo.getImgUrl());
			values.put(BOOK_DYNASTY, bookInfo.getDynasty());
			values.put(FAVORITE, bookInfo.getFavorite());
			db.update(TABLE_BOOK, values, BOOK_ID + " = ? and " + FILE_MOBILE + " = ?",
					new String[] { String.valueOf(bookInfo.getBook_id()), mobile });
		}
	}
}
