/*
 * Keeps a local SQLite table of saved accounts behind a lazily created singleton. Each row holds a
 * username, password, login time in milliseconds and tourist and bind flags, all stored as text
 * with "1" or "0" for the flags. init must be called once with a Context, and every public method
 * calls init again with that stored context, so the create-if-not-exists statement runs and the
 * database is opened and closed on each call. When the database file is missing before init, the
 * table is seeded from two preference stores or, failing the second, from a JSON file on external
 * storage. The search methods return an open Cursor or null, and addUserInfo uses that result to
 * choose between insert and update.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.utils.AES;
import cn.zenvomex.littlesdk.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDBManager {

	/**
	 * Single shared instance, created on the first getInstance call and kept for the process
	 * lifetime.
	 */
	public static UserDBManager userDBManager = null;

	/**
	 * Every column except id is text, so loginTime holds a decimal string such as "1700000000000"
	 * and the flags hold "1" or "0".
	 */
	private static final String CREATE_USER_TABLE = "create table if not exists USER"
			+ "(id integer primary key autoincrement, username text, password text,"
			+ "loginTime text, isTourist text, isBind text)";

	private static final String TABLE_NAME = "USER";

	/**
	 * SQLiteDatabase实例
	 */
	private SQLiteDatabase db;

	/**
	 * Replaced by a new helper on every init call, which every public method makes first.
	 */
	private SJBaseDbHelper dbDatabaseHelper;

	/**
	 * Stored by init and reused by every later call to init, so init must run with a real Context
	 * before any other method is used.
	 */
	private Context context;

	public static UserDBManager getInstance() {
		if (userDBManager == null) {
			userDBManager = new UserDBManager();
		}
		return userDBManager;
	}

	private UserDBManager() {

	}

	/**
	 * 判断文件是否存在
	 */

	private boolean fileIsExists(String strFile) {
		// Any exception raised while checking the path is treated the same as a missing file.
		try {
			File f = new File(strFile);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {

			return false;
		}

		return true;
	}

	public void init(Context context) {
		this.context = context;

		// The path is checked before the helper opens the database, because opening creates the
		// file and would hide whether seeding is needed.
		String filePath = context.getDatabasePath(SJBaseDbHelper.DB_NAME)
				.getAbsolutePath();

		boolean exists = fileIsExists(filePath);

		// Both branches create the helper and table the same way; only a missing file leads to
		// seeding from the old stores.
		if (exists) {

			Log.d("kxd", "fileIsExists");

			dbDatabaseHelper = new SJBaseDbHelper(context);
			db = dbDatabaseHelper.getWritableDatabase();
			db.execSQL(CREATE_USER_TABLE);
			db.close();

		} else {
			Log.d("kxd", "fileIs not Exists ");
			dbDatabaseHelper = new SJBaseDbHelper(context);
			db = dbDatabaseHelper.getWritableDatabase();
			db.execSQL(CREATE_USER_TABLE);
			db.close();

			// 新建数据库的时候，需要先读取本地本地存储的用户信息，并且保存在数据库中
			readLocalUserInfoFromSharedPreferences();

		}

	}

	/**
	 * Overwrites the password and flags of the row with this username and sets loginTime to the
	 * current time; if no row matches, nothing changes.
	 */
	public void updateUserInfo(String username, String password,
			String isTourist, String isBind) {

		Log.d("kxd", "bind7");

		init(context);

		db = dbDatabaseHelper.getWritableDatabase();

		Log.d("kxd", "bind8");
		db.execSQL(
				"update USER set password=? , loginTime=? , isTourist=? , isBind=? where username=?",
				new Object[] { password, System.currentTimeMillis() + "",
						isTourist, isBind, username });

		Log.d("kxd", "bind9");
		db.close();
	}

	/**
	 * Inserts a row stamped with the current time, or updates the existing row if the username is
	 * already present.
	 */
	public void addUserInfo(String username, String password,
			String isTourist, String isBind) {

		init(context);

		Cursor cursor = searchUserInfoByUserName(username);

		// A null cursor means no row has this username; a non-null cursor is only used as an
		// existence signal here.
		if (null == cursor) {
			Log.d("kxd", "not found");
			db = dbDatabaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// 开始组装第一条数据

			values.put("username", username);
			values.put("password", password);
			values.put("loginTime", System.currentTimeMillis() + "");
			values.put("isTourist", isTourist);
			values.put("isBind", isBind);
			db.insert("USER", null, values);
			db.close();

		} else {
			Log.d("kxd", "found");
			// The cursor is closed before delegating, and the update also refreshes loginTime to
			// now.
			cursor.close();
			updateUserInfo(username, password, isTourist, isBind);
		}

	}

	/*
	 * 使用指定的登录时间添加帐号，帐号已存在时不做修改
	 */
	public void addUserInfo(String username, String password, String loginTime,
			String isTourist, String isBind) {

		// Unlike the four-argument overload, an existing row is left untouched, so when seeding
		// imports the same username twice, the first import is kept.
		init(context);

		Cursor cursor = searchUserInfoByUserName(username);

		if (null == cursor) {
			Log.d("kxd", "not found");
			db = dbDatabaseHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// 开始组装第一条数据

			values.put("username", username);
			values.put("password", password);
			values.put("loginTime", loginTime);
			values.put("isTourist", isTourist);
			values.put("isBind", isBind);
			db.insert("USER", null, values);
			db.close();

		} else {
			Log.d("kxd", "found");
			cursor.close();
		}
	}

	/**
	 * Reads every row and discards the values, then returns true only when the query returned zero
	 * rows.
	 */
	public boolean checkTableIsEmpty() {
		init(context);
		db = dbDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from USER", null);

		if (cursor.moveToFirst()) {
			do {
				String user_name = cursor.getString(cursor
						.getColumnIndex("username"));
				String password = cursor.getString(cursor
						.getColumnIndex("password"));
				String loginTime = cursor.getString(cursor
						.getColumnIndex("loginTime"));
				String isTourist = cursor.getString(cursor
						.getColumnIndex("isTourist"));
				String isBind = cursor
						.getString(cursor.getColumnIndex("isBind"));
			} while (cursor.moveToNext());
		}
		db.close();

		if (cursor.getCount() == 0) {
			Log.d("kxd", "checkTableIsEmpty 表中没有数据");
			cursor.close();
			return true;
		} else {
			Log.d("kxd",
					"checkTableIsEmpty 表中有数据, count = " + cursor.getCount());
			cursor.close();
			return false;
		}

	}

	/**
	 * Builds one UserInfo per row. It returns null, not an empty list, when the table has no rows.
	 */
	public List<UserInfo> getAllUserInfo() {

		init(context);

		List<UserInfo> userInfoList = new ArrayList<UserInfo>();

		db = dbDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from USER", null);

		if (cursor.moveToFirst()) {
			do {
				String user_name = cursor.getString(cursor
						.getColumnIndex("username"));
				String password = cursor.getString(cursor
						.getColumnIndex("password"));
				String loginTime = cursor.getString(cursor
						.getColumnIndex("loginTime"));
				String isTourist = cursor.getString(cursor
						.getColumnIndex("isTourist"));
				String isBind = cursor
						.getString(cursor.getColumnIndex("isBind"));
				UserInfo userInfo = new UserInfo();
				userInfo.setUsername(user_name);
				userInfo.setPassword(password);
				// loginTime must be a numeric string, since Long.parseLong throws on anything
				// else.
				userInfo.setLogintime(Long.parseLong(loginTime));

				// Only the exact text "1" maps to true: for example, "1" gives bound and "0" or
				// "true" gives unbound.
				if (isBind.equals("1")) {
					userInfo.setBind(true);
				} else {
					userInfo.setBind(false);
				}

				if (isTourist.equals("1")) {
					userInfo.setTourist(true);
				} else {
					userInfo.setTourist(false);
				}

				userInfoList.add(userInfo);
			} while (cursor.moveToNext());
		}
		db.close();

		if (cursor.getCount() == 0) {
			Log.d("kxd", "getAllUserInfo 表中没有数据");
			// Callers must check for null before iterating.
			userInfoList = null;
		} else {
			Log.d("kxd", "getAllUserInfo 表中有数据, count = " + cursor.getCount());
		}
		cursor.close();
		return userInfoList;
	}

	/*
	 * 根据用户名查询用户信息，未找到时返回null
	 */

	public Cursor searchUserInfoByUserName(String username) {
		// On a match, the returned cursor has already been moved past its first row, so a caller
		// that wants to read must reposition it. The caller owns the cursor and must close it.
		init(context);
		db = dbDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from USER where username=?",
				new String[] { username });

		// On an empty result moveToFirst leaves the cursor after the last row, which is how a
		// missing username is detected.
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			String user_name = cursor.getString(cursor
					.getColumnIndex("username"));
			String password = cursor.getString(cursor
					.getColumnIndex("password"));
			String loginTime = cursor.getString(cursor
					.getColumnIndex("loginTime"));
			String isTourist = cursor.getString(cursor
					.getColumnIndex("isTourist"));
			String isBind = cursor.getString(cursor.getColumnIndex("isBind"));

			cursor.moveToNext();
			db.close();
		} else {
			db.close();
			cursor.close();
			cursor = null;
		}

		return cursor;

	}

	/*
	 * 查询游客帐号，未找到时返回null
	 */

	public Cursor searchTouristUserInfo() {
		// Looks up rows whose isTourist is "1". Unlike the username search, the cursor is left on
		// the first match, and the caller must close it.
		init(context);
		db = dbDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from USER where isTourist=?",
				new String[] { "1" });

		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {

			String user_name = cursor.getString(cursor
					.getColumnIndex("username"));
			String password = cursor.getString(cursor
					.getColumnIndex("password"));
			String loginTime = cursor.getString(cursor
					.getColumnIndex("loginTime"));
			String isTourist = cursor.getString(cursor
					.getColumnIndex("isTourist"));
			String isBind = cursor.getString(cursor.getColumnIndex("isBind"));

			Log.d("kxd", "searchTouristUserInfo , username:" + user_name
					+ ", loginTime:" + loginTime
					+ ", isTourist:" + isTourist + ", isBind:" + isBind);
			db.close();
		} else {
			db.close();
			cursor.close();
			cursor = null;
		}
		return cursor;
	}

	/**
	 * Removes every row with this username and does nothing if none match.
	 */
	public void deleteUserInfo(String username) {
		init(context);
		db = dbDatabaseHelper.getWritableDatabase();

		db.delete(TABLE_NAME, "username = ?", new String[] { username });
		db.close();
	}

	/**
	 * Removes all tourist rows at once, whatever their usernames.
	 */
	public void deleteTouristUserInfo() {
		init(context);
		db = dbDatabaseHelper.getWritableDatabase();

		db.delete(TABLE_NAME, "isTourist = ?", new String[] { "1" });
		db.close();
	}

	/**
	 * Imports accounts from up to three older stores into the new table, using the overload that
	 * never overwrites.
	 */
	private void readLocalUserInfoFromSharedPreferences() {

		// Backing file of the "LittleSDKAllUser" preferences in the app's data directory; only if
		// it exists is the multi-account store read.
		String path = "/data/data/" + context.getPackageName()
				+ "/shared_prefs/LittleSDKAllUser.xml";

		File file = new File(path);

		if (file.exists()) {
			Log.d("kxd", "LittleSDKAllUser exist");
			SharedPreferences pref = context.getSharedPreferences(
					"LittleSDKAllUser", Context.MODE_PRIVATE);

			Map<String, ?> map = pref.getAll();

			if (false == map.isEmpty()) {

				Iterator<String> iter = map.keySet().iterator();

				String key;

				// Each value is expected to be a JSON string with username, password and
				// logintime. Only JSONException is caught, so one malformed entry is skipped and
				// the loop goes on.
				while (iter.hasNext()) {// 遍历整个SharedPreferences
					key = iter.next();
					String getJsonString = (String) map.get(key);
					try {
						JSONObject userJson = new JSONObject(getJsonString);

						// Entries from this store are imported as non-tourist and unbound.
						addUserInfo(userJson.getString("username"),
								userJson.getString("password"),
								userJson.getLong("logintime") + "", "0", "0");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			Log.d("kxd", "LittleSDKAllUser not exist");
		}

		SharedPreferences userPreferences;

		// The single-account store holds an encrypted username and password, and its account is
		// imported as a tourist.
		userPreferences = context.getSharedPreferences("LittleSDKUser",
				Context.MODE_PRIVATE);

		// 用户信息不为空时，将用户信息解析出来
		if (!userPreferences.getString("username", "").equals("")) {

			String username = aes_decode(userPreferences.getString("username",
					""));
			String password = aes_decode(userPreferences.getString("password",
					""));
			// A missing logintime becomes "0".
			String logintime = userPreferences.getLong("logintime", 0) + "";
			// 服务器绑定标志
			boolean bind = userPreferences.getBoolean("bind", false);

			if (bind) {
				addUserInfo(username, password, logintime, "1", "1");
			} else {
				addUserInfo(username, password, logintime, "1", "0");
			}

		} else {
			// The external file is read only when the single-account store has no username.
			File file1 = getHardwarePath();
			if (file1.exists()) {
				try (FileInputStream fin = new FileInputStream(file1)) {
					// available() is used as the file length and the whole file is read in one
					// call. The JSON must contain bind as a string that equals "true" for the
					// account to be marked bound.
					int length = fin.available();
					if (length > 0) {
						byte[] buffer = new byte[length];
						fin.read(buffer);
						String res = EncodingUtils.getString(buffer, "UTF-8");
						JSONObject obj = new JSONObject(res);
						if (obj.getString("bind").equals("true")) {

							addUserInfo(aes_decode(obj.getString("username")),
									aes_decode(obj.getString("password")),
									obj.getString("logintime"), "1", "1");

						} else {

							addUserInfo(aes_decode(obj.getString("username")),
									aes_decode(obj.getString("password")),
									obj.getString("logintime"), "1", "0");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decrypts a stored value with the AES helper's InvCipher using a fixed key string.
	 */
	private String aes_decode(String src) {
		AES aes = new AES("AES_KEY_PLACEHOLDER");

		return aes.InvCipher(src);
	}

	/**
	 * Builds a directory under external storage from MD5 hashes of three fixed strings and names
	 * the file by the hash of a fourth. It creates missing directories even when it is only used
	 * for reading.
	 */
	private File getHardwarePath() {
		String packname1 = CommonUtils.instance().md5("cn");
		String packname2 = CommonUtils.instance().md5("zenvomex");
		String packname3 = CommonUtils.instance().md5("littlesdk");
		String fname = CommonUtils.instance().md5("username");
		String fpath = Environment.getExternalStorageDirectory().toString()
				+ "/" + packname1 + "/" + packname2 + "/" + packname3 + "/";

		File tPath = new File(fpath);
		if (!tPath.exists()) {
			tPath.mkdirs();
		}
		return new File(fpath + "/" + fname + ".xml");
	}

}
