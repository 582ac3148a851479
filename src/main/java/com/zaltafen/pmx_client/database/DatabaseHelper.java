/*
 * Static access to one SQLite database with a categories table and a covers table, through a
 * single instance that init must create before any other call. Reads go through queryCovers, which
 * maps columns by position into Cover objects, newest first. storeCoversContainer writes server
 * data in one transaction, and small update methods change single local columns. A cover counts as
 * downloaded when its edition_json_url is not null, and category 0 is the local all-covers entry.
 */
package com.zaltafen.pmx_client.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltafen.pmx_client.R;
import com.zaltafen.pmx_client.exceptions.CategoryNotFoundException;
import com.zaltafen.pmx_client.exceptions.CoverNotFoundException;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.models.profile.Cover;
import com.zaltafen.pmx_client.models.profile.CoversContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * An update replaces a cover's server fields; purchased, new and the edition JSON url stay local.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Selection fragment used on its own and ANDed with other conditions.
	 */
	private static final String DOWNLOADED = "edition_json_url IS NOT NULL";

	private static DatabaseHelper sInstance;

	private final Context mContext;

	private DatabaseHelper(Context context) {
		// The database is version 1; onUpgrade is empty, so raising the version changes no tables.
		super(context, "pmx.db", null, 1);
		mContext = context;
	}

	public static void init(Context context) {
		// Building the helper does not open the file; SQLiteOpenHelper opens it, and runs onCreate
		// on first use, at the first getWritableDatabase call.
		sInstance = new DatabaseHelper(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE categories (id INTEGER PRIMARY KEY, name TEXT)");
		// Rows inserted by storeCoversContainer leave out purchased and is_new, so they start not
		// purchased and new. queryCovers reads columns by index 0 to 9, so this column order must
		// not change.
		db.execSQL("CREATE TABLE covers (edition_id INTEGER PRIMARY KEY, category_id INTEGER, image_url TEXT, title TEXT, "
				+ "description TEXT, published_at TEXT, promoted INTEGER, purchased INTEGER DEFAULT 0, "
				+ "is_new INTEGER DEFAULT 1, edition_json_url TEXT)");
		ContentValues values = new ContentValues();
		// Category 0 is created locally, not received from the server.
		values.put("id", 0);
		values.put("name", mContext.getString(R.string.category_all));
		db.insert("categories", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only one
	}

	public static Category getCategory(long id) throws CategoryNotFoundException {
		// Linear scan; each call loads the whole categories table.
		for (Category category : getCategories()) {
			if (category.mId == id) {
				return category;
			}
		}
		throw new CategoryNotFoundException("No category " + id);
	}

	public static List<Category> getCategories() {
		// An empty args array means no selection arguments; ordering by id puts category 0 ahead
		// of any positive id.
		Cursor cursor = query("categories", null, new long[0], "id");
		List<Category> categories = new ArrayList<Category>();
		while (cursor.moveToNext()) {
			Category category = new Category();
			// Indexes 0 and 1 follow the column order in the CREATE TABLE above.
			category.mId = cursor.getLong(0);
			category.mName = cursor.getString(1);
			categories.add(category);
		}
		cursor.close();
		return categories;
	}

	public static List<Cover> getCovers() {
		return queryCovers(null);
	}

	public static List<Cover> getDownloadedCovers() {
		return queryCovers(DOWNLOADED);
	}

	public static List<Cover> getPurchasedCovers() {
		return queryCovers("purchased = 1");
	}

	public static List<Cover> getPromotedCovers() {
		return queryCovers("promoted = 1");
	}

	/**
	 * Unlike getDownloadedCoversOfCategory, id 0 is not widened to all covers here; it matches
	 * only rows whose category_id is 0.
	 */
	public static List<Cover> getCoversOfCategory(long categoryId) {
		return queryCovers("category_id = ?", categoryId);
	}

	public static List<Cover> getDownloadedCoversOfCategory(long categoryId) {
		return categoryId == 0 ? getDownloadedCovers() : queryCovers(DOWNLOADED + " AND category_id = ?", categoryId);
	}

	/**
	 * Counts by loading every downloaded row.
	 */
	public static int getDownloadedCoversCount() {
		return getDownloadedCovers().size();
	}

	public static Cover getCover(long editionId) throws CoverNotFoundException {
		// edition_id is the primary key, so at most one row matches.
		List<Cover> covers = queryCovers("edition_id = ?", editionId);
		if (covers.isEmpty()) {
			throw new CoverNotFoundException("No cover " + editionId);
		}
		return covers.get(0);
	}

	public static boolean isEditionInDatabase(long editionId) {
		// True only when the row exists and has an edition JSON url.
		return !queryCovers(DOWNLOADED + " AND edition_id = ?", editionId).isEmpty();
	}

	private static List<Cover> queryCovers(String selection, long... args) {
		// published_at is TEXT and sorts as text, so newest first holds only if its format sorts
		// that way; equal values put the higher edition id first.
		Cursor cursor = query("covers", selection, args, "published_at DESC, edition_id DESC");
		List<Cover> covers = new ArrayList<Cover>();
		while (cursor.moveToNext()) {
			Cover cover = new Cover();
			cover.mEditionId = cursor.getLong(0);
			cover.mCategoryId = cursor.getLong(1);
			cover.mImageUrl = cursor.getString(2);
			cover.mTitle = cursor.getString(3);
			cover.mDescription = cursor.getString(4);
			cover.mPublishedAt = cursor.getString(5);
			cover.mPromoted = cursor.getInt(6) == 1;
			cover.mPurchased = cursor.getInt(7) == 1;
			cover.mNew = cursor.getInt(8) == 1;
			cover.mEditionJsonUrl = cursor.getString(9);
			covers.add(cover);
		}
		cursor.close();
		return covers;
	}

	private static Cursor query(String table, String selection, long[] args, String orderBy) {
		// SQLiteDatabase.query takes String arguments, so each long is converted; the count must
		// match the ? marks in the selection.
		String[] selectionArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			selectionArgs[i] = String.valueOf(args[i]);
		}
		return sInstance.getWritableDatabase().query(table, null, selection, selectionArgs, null, null, orderBy);
	}

	public static void updateCoverNotNew(Cover cover) {
		// The text "0" is stored as integer 0 through the column's INTEGER affinity, so tests such
		// as purchased = 1 still match.
		updateCover(cover.mEditionId, "is_new", "0");
	}

	public static void setCoverPurchased(long editionId, boolean purchased) {
		updateCover(editionId, "purchased", purchased ? "1" : "0");
	}

	public static void setEditionJsonUrl(long editionId, String editionJsonUrl) {
		updateCover(editionId, "edition_json_url", editionJsonUrl);
	}

	public static void removeEditionJsonUrlFromCover(long editionId) throws CoverNotFoundException {
		// update returns the number of affected rows; 0 means no cover has this edition id.
		if (updateCover(editionId, "edition_json_url", null) == 0) {
			throw new CoverNotFoundException("No cover " + editionId);
		}
	}

	private static int updateCover(long editionId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		return sInstance.getWritableDatabase().update("covers", values, "edition_id = ?", new String[] { String.valueOf(editionId) });
	}

	// tells whether a row was added or changed
	public static boolean storeCoversContainer(CoversContainer container) {
		SQLiteDatabase db = sInstance.getWritableDatabase();
		boolean changed = false;
		// Rows are committed only when setTransactionSuccessful is reached; an exception rolls
		// back every row of the container.
		db.beginTransaction();
		try {
			for (Category category : container.mCategories) {
				ContentValues values = new ContentValues();
				values.put("id", category.mId);
				values.put("name", category.mName);
				// |= is not short-circuit, so every row is still stored after the first change
				// sets the flag.
				changed |= storeRow(db, "categories", "id", values);
			}
			for (Cover cover : container.mCovers) {
				ContentValues values = new ContentValues();
				values.put("edition_id", cover.mEditionId);
				values.put("category_id", cover.mCategoryId);
				values.put("image_url", cover.mImageUrl);
				values.put("title", cover.mTitle);
				values.put("description", cover.mDescription);
				values.put("published_at", cover.mPublishedAt);
				// purchased, is_new and edition_json_url are left out, so an update keeps them and
				// an insert gets their defaults.
				values.put("promoted", cover.mPromoted ? 1 : 0);
				changed |= storeRow(db, "covers", "edition_id", values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return changed;
	}

	// updates the row when a given column differs, else inserts it; other columns stay
	private static boolean storeRow(SQLiteDatabase db, String table, String keyColumn, ContentValues values) {
		// The leading 1 lets every column clause start with AND.
		StringBuilder unchanged = new StringBuilder("1");
		List<String> args = new ArrayList<String>();
		for (String column : values.keySet()) {
			// IS rather than = so that null matches null. For example, {id:5, name:"News"} gives
			// NOT (1 AND id IS ? AND name IS ?) AND id = ? with args 5, News, 5.
			unchanged.append(" AND ").append(column).append(" IS ?");
			args.add(values.getAsString(column));
		}
		args.add(values.getAsString(keyColumn));
		String where = "NOT (" + unchanged + ") AND " + keyColumn + " = ?";
		// Writes only when at least one stored value differs, so unchanged rows are not counted as
		// changes.
		boolean updated = db.update(table, values, where, args.toArray(new String[0])) > 0;
		// The insert adds only rows whose key is new and leaves existing keys to the update above;
		// the result is true when either step wrote a row.
		return db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1 || updated;
	}
}
