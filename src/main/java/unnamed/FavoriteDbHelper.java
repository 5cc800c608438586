/*
 * Keeps places in a one-table SQLite store and decides, by distance to the rows already stored,
 * whether a new point updates a nearby row or becomes a new row. A row's counter marks its stage.
 * addNearbyFavorite raises it from 0 to 1 to 2 as the same spot comes back, then asks the user for
 * a name and sets 3. addFavoriteWithPrompt takes a nearby row straight to 3, and asks first only
 * when the row is already above 2. Rows above 2 are read back as confirmed and rows at 0 as
 * unsent. Every reader and writer maps Favorite fields to columns in the same crossed way, so
 * values survive a round trip.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import ir.midanix.app.netcsetra.G;
import ir.midanix.app.netcsetra.MyEditText;
import ir.midanix.app.netcsetra.R;
import ir.midanix.app.netcsetra.SocketService;
import ir.midanix.app.netcsetra.util.SweetAlertDialog;

import java.util.ArrayList;

public class FavoriteDbHelper extends SQLiteOpenHelper {

	 /**
	  * Raising this number makes onUpgrade drop the table and create it again, which discards
	  * every stored row.
	  */
	 final static int DATABASE_VERSION = 1;
	 final static String DATABASE_NAME = "netc.db";
	 final static String TABLE_NAME = "favorite";
	 static String ID_COLUMN = "id";
	 static String NAME_COLUMN = "name";
	 static String LAT_COLUMN = "lat";
	 static String LNG_COLUMN = "lng";
	 static String COUNTER_COLUMN = "counter";

	/**
	 * The runtime class's simple name, used as the Log tag when a write fails.
	 */
	private final String tag = getClass().getSimpleName().toString();

	/**
	 * SQLite assigns id on insert. Coordinates are kept as TEXT and parsed only when distances are
	 * computed. IF NOT EXISTS lets onCreate run on a file that already holds the table.
	 */
	String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
			ID_COLUMN + " INTEGER primary key autoincrement," +
			NAME_COLUMN + " TEXT," +
			LAT_COLUMN + " TEXT," +
			LNG_COLUMN + " TEXT," +
			COUNTER_COLUMN + " INTEGER "+")";

	Context context;
	/**
	 * Set when the current addNearbyFavorite call finds at least one stored row within range. It
	 * is then what stops the insert.
	 */
	boolean nearbyFlag=false;
	/**
	 * The same role as nearbyFlag, but for addFavoriteWithPrompt.
	 */
	boolean nearbyAlertFlag=false;

	public FavoriteDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	public FavoriteDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler) {
		// The database opens at DATABASE_VERSION and not at the version argument, so upgrades
		// follow that constant.
		super(context, name, factory, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file has no version yet.
		db.execSQL(createTableSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change wipes the stored places instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}


	/***
  	 * Get Favorite counter by ID.
	 *
	 * @param pid
	 * @return counter, or -1 if not found
	 */
	public int getCounterById(int pid) {
 		// The int id is concatenated into the WHERE clause. id is the primary key, so at most one
 		// row matches, and moveToFirst alone decides between the stored counter and -1.
 		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT " + COUNTER_COLUMN + " FROM " + TABLE_NAME + " where "
				+ ID_COLUMN + " = " + pid,null);
		int counter = -1;
		if (cursor.moveToFirst()) {
			counter = cursor.getInt(cursor.getColumnIndex(COUNTER_COLUMN));
		}
		cursor.close();
		return counter;
	}
	/**
	 * Add Favorite Nearby.
	 *
	 * @param favorite
	 */

 	public void addNearbyFavorite(final Favorite favorite) {

		nearbyFlag = false; // each call looks afresh
		// Loads every row into memory. The read mapping matches the writers: the name field gets
		// the lat column, lat gets the lng column and lng gets the name column.
		ArrayList<Favorite> arr = new ArrayList<Favorite>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM favorite", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Favorite item = new Favorite();
				item.setId(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
				item.setLng(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
				item.setName(cursor.getString(cursor.getColumnIndex(LAT_COLUMN)));
				item.setLat(cursor.getString(cursor.getColumnIndex(LNG_COLUMN)));
				item.setCounter(cursor.getInt(cursor.getColumnIndex(COUNTER_COLUMN)));
				arr.add(item);
			}
		}
		cursor.close();
		final ArrayList<Favorite> favorites = arr;
		if (favorites.size() > 0) {
			for (int i = 0; i < favorites.size(); i++) {
				//Distance between new pre found favorite and existing ones.
				double dist=G.distance(Double.parseDouble(favorite.getName()), Double.parseDouble(favorite.getLat()), Double.parseDouble(favorites.get(i).getName()), Double.parseDouble(favorites.get(i).getLat()));
				// G.distance receives the first two parsed values of the new point and of the
				// stored row. Anything under 1.0 counts as the same place. A null or non-numeric
				// value makes parseDouble throw and ends the call, possibly after earlier rows
				// were already updated.
				if (dist<1.0) {

					// Rows already above 2 are left unchanged; they only stop the insert.
					if (favorites.get(i).getCounter()>2) {
						nearbyFlag=true;
					} else if (favorites.get(i).getCounter() == 0 || favorites.get(i).getCounter() < 3) {

						nearbyFlag=true;
						// Reads the counter again from the database instead of using the loaded
						// copy. The -1 of a row that no longer exists matches no branch, so
						// nothing is written for it.
						int counter = getCounterById(favorites.get(i).getId());
						// Example: a stored counter of 0 becomes 1, and 1 becomes 2. The row keeps
						// its own stored coordinates and name, not the new point's.
						if (counter == 0) {
							// Update favorite
							Favorite f = new Favorite(favorites.get(i).getId(), favorites.get(i).getName(), favorites.get(i).getLat(), favorites.get(i).getLng(), 1);
							updateFavorite(f);
						} else if (counter == 1) {

							// Update favorite
							Favorite f = new Favorite(favorites.get(i).getId(), favorites.get(i).getName(), favorites.get(i).getLat(), favorites.get(i).getLng(), 2);
							updateFavorite(f);

						} else if (counter == 2) {

							// When the stored counter is 2, the user is asked for a name in a
							// single-line field. Nothing is written until confirm is pressed.
							LinearLayout layout=new LinearLayout(G.currentActivity);
							layout.setOrientation(LinearLayout.VERTICAL);
							final MyEditText input = new MyEditText(G.currentActivity);
							input.setHint("");
							input.setBackgroundResource(R.drawable.red_rectangle);
							input.setMaxLines(1);
							input.setImeOptions(EditorInfo.IME_ACTION_NEXT);

							input.setGravity(Gravity.CENTER);
							layout.addView(input);

							final SweetAlertDialog nameDialog = new SweetAlertDialog(G.currentActivity, 0);
							nameDialog.setTitleText("نام محل را وارد نمایید");
							nameDialog.setConfirmText("ثبت");
							nameDialog.setCustomView(layout);
							nameDialog.setCancelable(false);
							// index copies the loop variable so that the listener, clicked later,
							// reads the right row.
							final int index=i;
							nameDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {

									// Save the entered name and mark the place as confirmed
									Favorite f = new Favorite(favorites.get(index).getId(), favorites.get(index).getName(), favorites.get(index).getLat(), input.getText().toString(), 3);
									// The typed text goes into the lng slot, which updateFavorite
									// stores in the name column. An empty text is written as it
									// is.
									updateFavorite(f);

									nameDialog.dismiss();
								}
							});
							nameDialog.setCancelable(false);
							// Back presses and outside touches cannot close the dialog, so it ends
							// only through confirm.
							nameDialog.setCanceledOnTouchOutside(false);
							nameDialog.show();

						}
					}
				}
			}
			// The new point is inserted only when no stored row was within range. Several nearby
			// rows are each advanced by the loop, and one dialog can appear for each row at
			// counter 2. An empty table always inserts, with whatever counter the favorite
			// carries.
			if (!nearbyFlag){
				insertFavorite(favorite);
			}

		}
		// First time
		else {
			insertFavorite(favorite);

		}
	}


	/**
	 * Update favorite record
	 */
	public void updateFavoriteRecord(Favorite favorite, boolean addFlag) {

		// Writes all four columns to the row with the favorite's id, exactly as updateFavorite
		// does; addFlag does not change what is written. No matching id means no change. On an
		// exception the message is logged and endTransaction runs without
		// setTransactionSuccessful, so the update rolls back.
		SQLiteDatabase database = this.getWritableDatabase();
		database.beginTransaction();
		try {

			ContentValues values = new ContentValues();
			values.put(NAME_COLUMN, favorite.getLng());
			values.put(LAT_COLUMN, favorite.getName());
			values.put(LNG_COLUMN, favorite.getLat());
			values.put(COUNTER_COLUMN, favorite.getCounter());
			database.update(TABLE_NAME, values, ID_COLUMN + " = "
					+ favorite.getId(), null);
			database.setTransactionSuccessful();

		} catch (Exception e) {
			Log.d(tag, "Error while trying to add favorite to database");
		} finally {

			database.endTransaction();

		}
	}



	/***
	 * Get confirmed Favorite
	 *
	 * @return all confirmed Favorite
	 */
	public ArrayList<Favorite> getConfirmedFavorites() {

		// Selects counters of 3 or more, the stage that both adding methods set when a place is
		// named or replaced. No match gives an empty list, never null.
		ArrayList<Favorite> arr = new ArrayList<Favorite>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME +" where "+COUNTER_COLUMN+" > 2" , null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Favorite item = new Favorite();

				item.setId(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
				item.setLng(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
				item.setName(cursor.getString(cursor.getColumnIndex(LAT_COLUMN)));
				item.setLat(cursor.getString(cursor.getColumnIndex(LNG_COLUMN)));
				item.setCounter(cursor.getInt(cursor.getColumnIndex(COUNTER_COLUMN)));
 				arr.add(item);
			}
		}
		cursor.close();
		return arr;
	}


	/***
	 * Get Favorite pick by ID.
	 *
	 * @param pid
	 * @return Favorite item
	 */
	public Favorite getFavoriteById(int pid) {
		// Returns null when no row has that id. Because id is the primary key, the loop body runs
		// at most once.
		Favorite item = null ;
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME
				+ " where " + ID_COLUMN + "=" + pid,null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				item = new Favorite();
				item.setId(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
				item.setLng(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
				item.setName(cursor.getString(cursor.getColumnIndex(LAT_COLUMN)));
				item.setLat(cursor.getString(cursor.getColumnIndex(LNG_COLUMN)));
				item.setCounter(cursor.getInt(cursor.getColumnIndex(COUNTER_COLUMN)));
 			}
			cursor.close();
		}
		return item;

	}
 	/***
	 * Get unsent Favorite
	 *
	 * @return all unsent Favorite
	 */
	public ArrayList<Favorite> getUnsentFavorites() {

		// Only counter 0 rows: places inserted at 0 and never advanced. No match gives an empty
		// list.
		ArrayList<Favorite> arr = new ArrayList<Favorite>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME +" where "+COUNTER_COLUMN+" == 0" , null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Favorite item = new Favorite();

				item.setId(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
				item.setLng(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
				item.setName(cursor.getString(cursor.getColumnIndex(LAT_COLUMN)));
				item.setLat(cursor.getString(cursor.getColumnIndex(LNG_COLUMN)));
				item.setCounter(cursor.getInt(cursor.getColumnIndex(COUNTER_COLUMN)));
				arr.add(item);
			}
		}
		cursor.close();
		return arr;
	}

	/**
	 * Add Favorite with DIALOG.
	 *
	 * @param favorite
	 */
	public void addFavoriteWithPrompt(final Favorite favorite) {

		// Works like addNearbyFavorite, but a nearby row is overwritten with the new point's
		// values and counter 3 instead of stepping its counter. After each write attempt,
		// SocketService.connectionListener receives "ok".
		nearbyAlertFlag = false; // each call looks afresh
		ArrayList<Favorite> arr = new ArrayList<Favorite>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM favorite", null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Favorite item = new Favorite();
				item.setId(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
				item.setLng(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
				item.setName(cursor.getString(cursor.getColumnIndex(LAT_COLUMN)));
				item.setLat(cursor.getString(cursor.getColumnIndex(LNG_COLUMN)));
				item.setCounter(cursor.getInt(cursor.getColumnIndex(COUNTER_COLUMN)));
				arr.add(item);
			}
		}
		cursor.close();
		final ArrayList<Favorite> favorites = arr;
		if (favorites.size() > 0) {
			for (int i = 0; i < favorites.size(); i++) {
				//Distance between new pre found favorite and existing ones.
				double dist=G.distance(Double.parseDouble(favorite.getName()), Double.parseDouble(favorite.getLat()), Double.parseDouble(favorites.get(i).getName()), Double.parseDouble(favorites.get(i).getLat()));
				// Same 1.0 range test as in addNearbyFavorite.
				if (dist<1.0) {
					// A row above 2 is replaced only if the user confirms. The message shows the
					// row's stored name, its lng field. Declining only dismisses the dialog and
					// sends nothing, yet it still stops the insert, because nearbyAlertFlag is set
					// right after show.
					if (favorites.get(i).getCounter()>2) {
						final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(G.currentActivity, 1);
						sweetAlertDialog.setTitle("توجه");
						sweetAlertDialog.setContentText("آیا مایل به جایگزینی این نام با "+favorites.get(i).getLng()+" هستید");
						sweetAlertDialog.setConfirmText("بلی");
						final int index=i;
						sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dialog) {
								// The stored row keeps its id but takes all three values of the
								// new point, with counter 3.
								Favorite f = new Favorite(favorites.get(index).getId(), favorite.getName(), favorite.getLat(),favorite.getLng(), 3);
								updateFavorite(f);
								sweetAlertDialog.dismiss();
								 SocketService.connectionListener.onMessage("ok");
							}
						});
						sweetAlertDialog.setCancelText("خیر");
						sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog dialog) {
								sweetAlertDialog.dismiss();
							}
						});
						sweetAlertDialog.show();
						nearbyAlertFlag=true;
					} else if (favorites.get(i).getCounter() == 0 || favorites.get(i).getCounter() < 3) {
						nearbyAlertFlag=true;
						Favorite f = new Favorite(favorites.get(i).getId(), favorite.getName(), favorite.getLat(), favorite.getLng(), 3);
						 updateFavorite(f);
						SocketService.connectionListener.onMessage("ok");

					}
				}
			}
			// With no nearby row, the point is inserted with its own counter and "ok" follows.
			// When several rows are nearby, one "ok" can be sent per row.
			if (!nearbyAlertFlag){
				insertFavorite(favorite);
				 SocketService.connectionListener.onMessage("ok");
			}

		}
		// First time
		else {
			insertFavorite(favorite);
			 SocketService.connectionListener.onMessage("ok");

		}

	}



	/***
	 * Delete Favorite by ID.
	 *
	 * @param pid
	 * @return row count of the returned cursor
	 */
	public int deleteFavorite(int pid) {
		// The int id is concatenated into the statement. Deleting an id that is not stored removes
		// nothing.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("delete FROM " + TABLE_NAME + " where "
				+ ID_COLUMN + " == " + pid,null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/***
	 * Clear table
	 */
	public void clearFavorites() {
		// Removes every row but keeps the table. With AUTOINCREMENT, new ids continue above the
		// highest id used before.
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from " + TABLE_NAME);
	}

	/***
	 * Update Favorite
	 *
	 * @param favorite
	 */
	public void updateFavorite(Favorite favorite) {
		// Used by both adding methods. Mapping: lng goes to the name column, name to lat and lat
		// to lng, the inverse of the read loops, so a read followed by an update keeps each value
		// in place. Failures are logged and the transaction ends unmarked, so the change rolls
		// back.
		SQLiteDatabase database = this.getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(NAME_COLUMN, favorite.getLng());
			values.put(LAT_COLUMN, favorite.getName());
			values.put(LNG_COLUMN, favorite.getLat());
			values.put(COUNTER_COLUMN, favorite.getCounter());
				database.update(TABLE_NAME, values, ID_COLUMN + " = "
						+ favorite.getId(), null);

				database.setTransactionSuccessful();

		} catch (Exception e) {
			Log.d(tag, "Error while trying to add favorite to database");
		} finally {
			database.endTransaction();
		}
	}

	/***
	 * Get all Favorite
	 *
	 * @return all Favorites
	 */
	public ArrayList<Favorite> getAllFavorites() {
		// No ORDER BY, so rows come in whatever order SQLite returns. An empty table gives an
		// empty list.
		ArrayList<Favorite> arr = new ArrayList<Favorite>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME , null);
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				Favorite item = new Favorite();
 				item.setId(cursor.getInt(cursor.getColumnIndex(ID_COLUMN)));
				item.setLng(cursor.getString(cursor.getColumnIndex(NAME_COLUMN)));
				item.setName(cursor.getString(cursor.getColumnIndex(LAT_COLUMN)));
				item.setLat(cursor.getString(cursor.getColumnIndex(LNG_COLUMN)));
				item.setCounter(cursor.getInt(cursor.getColumnIndex(COUNTER_COLUMN)));
				arr.add(item);
			}
		}
		cursor.close();
		return arr;
	}

	/**
	 * Add Favorite.
	 *
	 * @param favorite
	 */
	public void insertFavorite(Favorite favorite) {

		// No id is put, so SQLite assigns one and the favorite's own id plays no part.
		// insertOrThrow raises on failure, the catch logs it, and the transaction ends unmarked,
		// so nothing is inserted.
		SQLiteDatabase database = this.getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(NAME_COLUMN, favorite.getLng());
			values.put(LAT_COLUMN, favorite.getName());
			values.put(LNG_COLUMN, favorite.getLat());
			values.put(COUNTER_COLUMN, favorite.getCounter());
 			database.insertOrThrow(TABLE_NAME, null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(tag, "Error while trying to add favorite to database");
		} finally {

   				database.endTransaction();

 		}
	}

	/***
	 * Get Favorite count
	 *
	 * @return Favorites count
	 */
	public int getFavoriteCount() {
		// Counts by loading every row through a cursor rather than COUNT(*). It runs the same
		// query as getAllFavorites, so the two always agree in size.
		String countQuery = "SELECT  * FROM " + TABLE_NAME;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		return count;
	}


 
 
}
