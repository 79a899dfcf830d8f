/*
 * Reads and writes book rows (id, name, author, image URL) found by the book_id column, and each
 * caller passes in an open SQLiteDatabase. Writes go through updateData, which calls isExist and
 * then either inserts a row or rewrites name, author and image. None of these methods reads or
 * writes the favorite, dynasty or mobile columns that DbHelper defines for the same table.
 */
package com.ixvavan.readbook.publics.downbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvavan.readbook.publics.downbook.bean.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores book rows in the "book" table of "download.db". DbHelper opens the same file name, so
 * this helper opens it at DbHelper's version and creates and upgrades it with DbHelper's schema:
 * both helpers read and write one shared table.
 */
public class BookDbHelper extends SQLiteOpenHelper {

	/**
	 * Kept so that onCreate and onUpgrade can build a DbHelper, which runs the shared schema.
	 */
	private final Context context;

	public BookDbHelper(Context context) {
		// The file stores a single version number, so this must stay equal to DbHelper.vearsion;
		// opening it at another number takes the upgrade or downgrade path.
		super(context, "download.db", null, DbHelper.vearsion);
		this.context = context;
	}

	/**
	 * Same table name as DbHelper.TABLE_BOOK, and the column constants below spell the same column
	 * names as DbHelper's.
	 */
	public static String TABLE = "book";
	public static final String BOOK_NAME = "bookName";
	public static final String BOOK_AUTHOR = "author";
	public static final String BOOK_ID = "book_id";
	public static final String BOOK_IMG = "img";

	public void onCreate(SQLiteDatabase db) {
		// Delegates so that the file and book tables come from one definition, whichever helper
		// opens the database first.
		new DbHelper(context).onCreate(db);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// DbHelper's upgrade drops and recreates both tables, so a version change seen here also
		// discards the download rows.
		new DbHelper(context).onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Always adds a new row, even when one with this id already exists; updateData is the path
	 * that checks first.
	 */
	public void insertData(SQLiteDatabase db, BookInfo bookInfo) {
		ContentValues values = new ContentValues();
		values.put(BOOK_ID, bookInfo.getBook_id());
		values.put(BOOK_NAME, bookInfo.getBookName());
		values.put(BOOK_AUTHOR, bookInfo.getAuthor());
		values.put(BOOK_IMG, bookInfo.getImgUrl());
		db.insert(TABLE, null, values);
	}

	/**
	 * True when at least one row has this book id, whatever its mobile value is; the cursor is
	 * read only up to its first row.
	 */
	public boolean isExist(SQLiteDatabase db, BookInfo bookInfo) {
		boolean isHas = false;
		Cursor cursor = db.query(TABLE, null, BOOK_ID + " = ?",
				new String[] { String.valueOf(bookInfo.getBook_id()) }, null,
				null, null, null);
		if (cursor.moveToNext()) {
			isHas = true;
		}
		cursor.close();
		return isHas;
	}

	/**
	 * Returns a new, empty BookInfo rather than null when no row matches. With several matches the
	 * fields come from the last row read. The id is copied from the argument, not read from the
	 * row.
	 */
	public BookInfo queryData(SQLiteDatabase db, int book_id) {
		Cursor cursor = db.query(TABLE, null, BOOK_ID + " = ?",
				new String[] { String.valueOf(book_id) }, null, null, null,
				null);
		BookInfo info = new BookInfo();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bookName = cursor.getString(cursor
						.getColumnIndex(BOOK_NAME));
				String author = cursor.getString(cursor
						.getColumnIndex(BOOK_AUTHOR));
				String img = cursor.getString(cursor
						.getColumnIndex(BOOK_IMG));
				
				info.setAuthor(author);
				info.setBook_id(book_id);
				info.setImgUrl(img);
				info.setBookName(bookName);
			}
			cursor.close();
		}
		return info;
	}

	/**
	 * An empty table gives an empty list; null comes back only if the query returns a null cursor.
	 */
	public List<BookInfo> queryData(SQLiteDatabase db) {
		Cursor cursor = db.query(TABLE, null, null, null, null, null, null,
				null);
		List<BookInfo> list = null;
		if (cursor != null) {
			list = new ArrayList<BookInfo>();
			if (cursor.moveToFirst()) {
				do{
					BookInfo info = new BookInfo();
					String bookName = cursor.getString(cursor
							.getColumnIndex(BOOK_NAME));
					String author = cursor.getString(cursor
							.getColumnIndex(BOOK_AUTHOR));
					String img = cursor.getString(cursor
							.getColumnIndex(BOOK_IMG));
					int book_id = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
					
					info.setAuthor(author);
					info.setBook_id(book_id);
					info.setImgUrl(img);
					info.setBookName(bookName);
					list.add(info);
				}while (cursor.moveToNext());
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Finds the row by book_id alone, so the update branch rewrites every row with that id and
	 * leaves the id column unchanged.
	 */
	public void updateData(SQLiteDatabase db, BookInfo bookInfo) {
		if (!isExist(db, bookInfo)) {
			insertData(db, bookInfo);
		} else {
			ContentValues values = new ContentValues();
			values.put(BOOK_NAME, bookInfo.getBookName());
			values.put(BOOK_AUTHOR, bookInfo.getAuthor());
			values.put(BOOK_IMG, bookInfo.getImgUrl());
			db.update(TABLE, values, BOOK_ID + " = ?",
					new String[] { String.valueOf(bookInfo.getBook_id()) });
		}
	}
}
