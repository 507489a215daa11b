/*
 * Checks pending faxes with the fax service and writes their final outcome back. Each run reads
 * every row of the record table, newest id first, keeps those with status -1, and asks the service
 * about each one by order id. A success sets status 1. A failure sets status 0, stores the reason
 * and adds a credits row that returns the cost. In both cases the row is rewritten by order id and
 * a FAXINFO broadcast reports the result. Any other state leaves the record pending for the next
 * run.
 */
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

public final class FaxStatusUpdater implements Runnable
{
	private DatabaseHelper dbHelper;

	private SQLiteDatabase database;
	private Context context;
	
	
	public FaxStatusUpdater(Context context)
	{
		
		this.context = context;
		dbHelper = DatabaseHelper.getInstance(context);
		// The database is opened once here and reused by every run.
		database = dbHelper.getWritableDatabase();
	}
	@Override
	public void run()
	{
		Log.e("run", "run");
		List<FaxRecord> pending = new ArrayList<FaxRecord>();
		Cursor c = database.query("record", null, null, null, null, null,
				"id DESC");

		// Column names must match the table exactly, including "tocontry" and "erroinfo" as they
		// are spelled here.
		while (c.moveToNext())
		{
			FaxRecord record = new FaxRecord();
			record.cost = c.getLong(c.getColumnIndex("cost"));
			record.data = c.getString(c.getColumnIndex("data"));
			record.filePath = c.getString(c.getColumnIndex("filepath"));
			record.orderId = c.getLong(c.getColumnIndex("orderid"));
			record.status = c.getInt(c.getColumnIndex("status"));
			record.toCountry = c.getInt(c.getColumnIndex("tocontry"));
			record.toName = c.getString(c.getColumnIndex("toname"));
			record.toNumber = c.getString(c.getColumnIndex("tonumber"));
			record.errorInfo = c.getString(c.getColumnIndex("erroinfo"));
			if (record.status == -1)
			{

				pending.add(record);
			}

		}
		// The cursor is closed before any service calls are made.
		c.close();
    	for(int i =0;i<pending.size();i++)
    	{
    		FaxRecord record = pending.get(i);
    		
    		try
			{
				// The order id is turned into its decimal string for the lookup.
				a_2 fax = a_2.a(record.orderId+"");
				Log.e("info", "id:" + fax.b() + "status" 
				+ fax.c().getApiName() + "getDirection" + fax.a());
				if(fax.c().getApiName().equals("success"))
				{
					record.status = 1;
					updateRecord(record,true);
				}
				else if(fax.c().getApiName().equals("failure"))
				{
					record.errorInfo = fax.a().replace("com.phaxio.exception.PhaxioException:", " ");
					record.status = 0;
					updateRecord(record,false);
				}
			}
			catch (PhaxioException e)
			{
				// A service error for one record is only logged. The loop moves on, and that
				// record stays pending for the next run.
				e.printStackTrace();
			}
    	}
			
		
	}
	private void updateRecord(FaxRecord record, boolean isSuccess)
	{

		// 如果失败了 将会自动返还点数
		if (!isSuccess)
		{
			ContentValues values = new ContentValues();
			values.put("data", System.currentTimeMillis() + "");
			values.put("count", record.cost);
			// The refund row stores the current time in milliseconds as text, with count equal to
			// the cost. For example, a cost of 3 inserts a row with count 3.
			database.insert("credits", "id", values);
		}
		ContentValues values = new ContentValues();
		values.put("data", record.data);
		values.put("cost", record.cost);
		values.put("tonumber", record.toNumber);
		values.put("tocontry", record.toCountry);
		values.put("orderid", record.orderId);
		values.put("toname", record.toName);
		values.put("status", record.status);
		values.put("filepath", record.filePath);
		values.put("erroinfo", record.errorInfo);
		StringBuffer condition = new StringBuffer();
		// The condition is built from the numeric order id, so it updates every row that has that
		// order id.
		condition.append("orderid=" + record.orderId);
		int updated = database.update("record", values, condition.toString(),
				null);

		Log.e("update", updated + "update");

		// 通知更新显示
		Intent intent = new Intent("com.fax.broadcasttest.FAXINFO");
		intent.putExtra("status", isSuccess);
		intent.putExtra("filepath", record.filePath);
		intent.putExtra("tonumber", record.toNumber);
		intent.putExtra("tocontry", record.toCountry + "");
		intent.putExtra("cost", record.cost + "");

		// The broadcast is sent even when the update matched no rows.
		context.sendBroadcast(intent);

	}

}
