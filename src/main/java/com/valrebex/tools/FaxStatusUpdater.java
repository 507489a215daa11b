package com.valrebex.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valrebex.database.DatabaseHelper;
import com.phaxio.a_2;
import com.phaxio.exception.PhaxioException;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls every record still marked -1 and writes back those whose fax reached "success" or
 * "failure".
 */
public final class FaxStatusUpdater implements Runnable
{
	private DatabaseHelper dbHelper;

	private SQLiteDatabase database;
	private Context context;
	
	
	public FaxStatusUpdater(Context context)
	{
		
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		database = dbHelper.getWritableDatabase();
	}
	@Override
	public void run()
	{
		Log.e("run", "run");
		List<FaxRecord> needQuery = new ArrayList<FaxRecord>();
		// Records are read newest first. All of them are loaded, and only pending ones are kept.
		Cursor c = database.query("record", null, null, null, null, null,
				"id DESC");

		while (c.moveToNext())
		{
			FaxRecord task = new FaxRecord();
			task.cost = c.getLong(c.getColumnIndex("cost"));
			task.data = c.getString(c.getColumnIndex("data"));
			task.filePath = c.getString(c.getColumnIndex("filepath"));
			task.orderId = c.getLong(c.getColumnIndex("orderid"));
			task.status = c.getInt(c.getColumnIndex("status"));
			task.toCountry = c.getInt(c.getColumnIndex("tocontry"));
			task.toName = c.getString(c.getColumnIndex("toname"));
			task.toNumber = c.getString(c.getColumnIndex("tonumber"));
			task.errorInfo = c.getString(c.getColumnIndex("erroinfo"));
			if (task.status == -1)
			{

				needQuery.add(task);
			}

		}
		// The cursor is closed before any remote query, so it is not held open during the network
		// calls.
		c.close();
    	for(int i =0;i<needQuery.size();i++)
    	{
    		FaxRecord task = needQuery.get(i);
    		
    		try
			{
				a_2 fax = a_2.a(task.orderId+"");
				Log.e("info", "id:" + fax.b() + "status" 
				+ fax.c().getApiName() + "getDirection" + fax.a());
				// Any other state leaves the record at -1, so the next poll asks again.
				if(fax.c().getApiName().equals("success"))
				{
					task.status = 1;
					updateRecord(task,true);
				}
				else if(fax.c().getApiName().equals("failure"))
				{
					task.errorInfo = fax.a().replace("com.phaxio.exception.PhaxioException:", " ");
					task.status = 0;
					updateRecord(task,false);
				}
			}
			catch (PhaxioException e)
			{
				// A failed query skips only this record. It stays pending and is retried on the
				// next poll.
				e.printStackTrace();
			}
    	}
			
		
	}
	/**
	 * Rewrites the whole row matched by orderid. Column names here must match the ones read in
	 * run().
	 */
	private void updateRecord(FaxRecord task, boolean isSuccess)
	{

		// 如果失败了 将会自动返还点数
		if (!isSuccess)
		{
			ContentValues values = new ContentValues();
			// The credit row stores the record's cost as its count and the current time in
			// milliseconds as its data.
			values.put("data", System.currentTimeMillis() + "");
			values.put("count", task.cost);
			database.insert("credits", "id", values);
		}
		ContentValues values = new ContentValues();
		values.put("data", task.data);
		values.put("cost", task.cost);
		values.put("tonumber", task.toNumber);
		values.put("tocontry", task.toCountry);
		values.put("orderid", task.orderId);
		values.put("toname", task.toName);
		values.put("status", task.status);
		values.put("filepath", task.filePath);
		values.put("erroinfo", task.errorInfo);
		StringBuffer condition = new StringBuffer();
		condition.append("orderid=" + task.orderId);
		int fault = database.update("record", values, condition.toString(),
				null);

		Log.e("update", fault + "update");

		// 通知更新显示
		Intent intent = new Intent("com.fax.broadcasttest.FAXINFO");
		intent.putExtra("status", isSuccess);
		intent.putExtra("filepath", task.filePath);
		intent.putExtra("tonumber", task.toNumber);
		// Country and cost are sent as strings, not numbers.
		intent.putExtra("tocontry", task.toCountry + "");
		intent.putExtra("cost", task.cost + "");

		context.sendBroadcast(intent);

	}

}
