/*
 * Opens a SQLite database file named sjsdk.db, at version 1, in the app's own database directory,
 * and creates that directory first if it is missing. onCreate and onUpgrade are empty, so no
 * tables are created or migrated here.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class SJBaseDbHelper extends SQLiteOpenHelper{

	// 保存的数据库文件名
	public static final String DB_NAME = "sjsdk.db";
	// 保存的数据库版本
	public static final int VERSION = 1;

	// 在应用私有的数据库目录中创建数据库（其他应用无法读取），并且判断目录是否需要创建
	private static String getMyDatabaseName(Context context) {   
		// 获取应用私有的数据库目录
		String databaseDir = context.getDatabasePath(DB_NAME).getParent() + "/";   
		
		Log.d("kxd", "getAbsolutePath = " + databaseDir);
		
		
		File dirFile = new File(databaseDir);   
		if (!dirFile.exists()) {   
			dirFile.mkdirs();   
		}   
		return databaseDir + DB_NAME;   
	}

	public SJBaseDbHelper(Context context) {
		// The name helper is static because it must run inside the super call, before the object
		// exists. It passes a full path, so that exact file is opened.
		super(context, getMyDatabaseName(context), null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库发生了变化时，调用这个方法
	}
}
