/*
 * Shows fax records from the local database in an expandable list with three groups: sending, sent
 * and failed. onCreateView builds the group titles and calls refresh, which reloads the record
 * table, reinstalls the group and child listeners and sets a new adapter. The adapter and the
 * listeners all index records by group and child position, so records must keep the same
 * three-list order as groupTitles. Tapping a record whose file exists opens showOptions, whose
 * resend and delete buttons act on that position; a delete writes to the database and calls
 * refresh again.
 */
package com.valrebex.fragment;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrebex.database.DatabaseHelper;
import com.valrebex.tools.FaxRecord;
import com.valrebex.tools.PopupDialog;
import com.yashuaapp.valrebex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 历史记录Fragment,分为三组:1.正在发送 2.发送成功 3.发送失败
 */
public final class HistoryFragment extends Fragment {

	private ExpandableListView listView; //列表
	View rootView; // 根视图
	/**
	 * Set from outside through setHandler; ResendClickListener sends through it, so it must be
	 * non-null before a resend is clicked.
	 */
	Handler handler = null; //用于EasyFax主Activity重绘的Handler对象
	private ExpandableAdapter adapter; //列表适配器
	/**
	 * Filled in onCreateView with three titles; its size is the adapter's group count.
	 */
	private List<String> groupTitles; //列表第一层的标题集合
	/**
	 * One list per group: index 0 sending, 1 sent, 2 failed. The whole list is replaced on every
	 * refresh, and the click listeners in this package read it.
	 */
	List<List<FaxRecord>> records; //列表中的记录集合
	private DatabaseHelper dbHelper; //数据库的帮助类

	/**
	 * 创建当前Fragment
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.info, container, false); //加载主页
		dbHelper = DatabaseHelper.getInstance(getActivity());
		groupTitles = new ArrayList<String>();
		groupTitles.add(getActivity().getString(R.string.sending));
		groupTitles.add(getActivity().getString(R.string.sent));
		groupTitles.add(getActivity().getString(R.string.failed));
		listView = (ExpandableListView) rootView.findViewById(R.id.expendlist);
		// A null indicator hides the default expand arrow; getGroupView draws its own arrow
		// instead.
		listView.setGroupIndicator(null);
		// refresh uses listView, so it can only run after the lookup above.
		refresh();
		return rootView;
	}

	/**
	 * 销毁当前Fragment
	 */
	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 适配listView中的信息
	 */
	public final void refresh() {
		// A new list is built before loadRecords appends to it, so rows from an earlier load are
		// not listed twice.
		records = new ArrayList<List<FaxRecord>>();
		loadRecords(); //加载记录
		listView.setOnGroupClickListener(new GroupClickListener(this)); //设置组的点击事件
		listView.setOnChildClickListener(new ChildClickListener(this)); //设置孩子的点击事件
		// A new adapter is set on each refresh so the list redraws from the reloaded records.
		adapter = new ExpandableAdapter(getActivity()); //创建适配器
		listView.setAdapter(adapter); //设置适配器
	}

	/**
	 * 弹出选择项的对话框
	 * @param groupPosition
	 * @param childPosition
	 */
	public final void showOptions(int groupPosition, int childPosition) {
		View dialogView = View.inflate(getActivity(), R.layout.selectlistdialog,
				null);
		RelativeLayout resendButton = (RelativeLayout) dialogView.findViewById(R.id.resend); //重发
		RelativeLayout deleteButton = (RelativeLayout) dialogView.findViewById(R.id.delete); //删除
		TextView tvTitle = (TextView) dialogView.findViewById(R.id.title); //标题
		FaxRecord faxRecord = records.get(groupPosition).get(childPosition); //FaxRecord对象
		File file = new File(faxRecord.filePath); //FaxRecord的文件
		String fileName = file.getName(); //文件名
		// Keeps the part before the first dot, for example "fax.2.pdf" gives "fax".
		fileName = fileName.substring(0, fileName.indexOf("."));
		tvTitle.setText(fileName); //设置标题
		PopupDialog dialog = new PopupDialog(getActivity(), dialogView);
		dialog.show();
		// Both buttons capture the same positions, which point into records as it is now.
		resendButton.setOnClickListener(new ResendClickListener(this,groupPosition, childPosition, dialog));
		deleteButton.setOnClickListener(new DeleteClickListener(this,groupPosition, childPosition, dialog));
	}

	/**
	 * 设置handler
	 * @param handler
	 */
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 删除记录
	 * @param record
	 */
	public final void deleteRecord(FaxRecord record) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Removes every row whose filepath equals the record's path, so several rows sharing
			// one file are all deleted; the file on disk is left alone.
			int deleted = db.delete("record", "filepath = ?",
					new String[] { String.valueOf(record.filePath) });
			Log.e("delete", deleted + ""); //删除的行数
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
		// Reloading rebuilds records and the adapter, so the deleted row disappears and the later
		// positions shift up.
		refresh();
	}

	/**
	 * 读取数据库中的发送记录，按状态分为发送中、发送成功、发送失败三组
	 */
	private void loadRecords() {
		// do not forget to release database in finally
		List<FaxRecord> sending = new ArrayList<FaxRecord>(); //发送中的信息
		List<FaxRecord> processed = new ArrayList<FaxRecord>(); //发送成功的信息
		List<FaxRecord> failed = new ArrayList<FaxRecord>(); //发送失败的信息

		SQLiteDatabase db = dbHelper.getWritableDatabase(); //获取源数据库
		try {
			// Reads all rows and columns, newest id first, so each group lists its records in
			// descending id order.
			Cursor cursor = db.query("record", null, null, null, null, null,
					"id DESC");
			while (cursor.moveToNext()) {
				FaxRecord faxRecord = new FaxRecord();
				faxRecord.cost = cursor.getLong(cursor
						.getColumnIndex("cost")); //花费
				faxRecord.data = cursor.getString(cursor.getColumnIndex("data")); //信息
				faxRecord.filePath = cursor.getString(cursor
						.getColumnIndex("filepath")); //文件路径
				faxRecord.orderId = cursor.getLong(cursor
						.getColumnIndex("orderid")); //订单ID
				faxRecord.status = cursor.getInt(cursor
						.getColumnIndex("status")); //状态
				faxRecord.toCountry = cursor.getInt(cursor
						.getColumnIndex("tocontry")); //目标国家
				faxRecord.toName = cursor.getString(cursor
						.getColumnIndex("toname")); //名字
				faxRecord.toNumber = cursor.getString(cursor
						.getColumnIndex("tonumber")); //接收的电话号码
				faxRecord.errorInfo = cursor.getString(cursor
						.getColumnIndex("erroinfo")); //发送失败的信息描述

				// Status -1 goes to sending and 1 to sent; any other value, 0 included, goes to
				// failed. For example, status 2 lands in failed.
				if (faxRecord.status == -1) {//正在发送
					sending.add(faxRecord);
				} else if (faxRecord.status == 1) {//发送成功
					processed.add(faxRecord);
				} else { //发送失败
					failed.add(faxRecord);
				}

			}
			// Skipped if a read throws; the exception is then printed and the lists keep the rows
			// read so far.
			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
		// Added after the try, so records always gets three lists, which are empty if the query
		// failed; their order must match groupTitles.
		records.add(sending);
		records.add(processed);
		records.add(failed);
	}

	/**
	 * Reads groupTitles and records of the enclosing fragment directly, so it shows whatever those
	 * fields hold when the list asks.
	 */
	final class ExpandableAdapter extends BaseExpandableListAdapter {
		private Context context; //上下文

		public ExpandableAdapter(Context context) {
			this.context = context;
		}

		/**
		 * 得到组中元素的个数
		 */
		@Override
		public final int getGroupCount() {
			return groupTitles.size();
		}

		/**
		 * 得到孩子中的个数
		 */
		@Override
		public final int getChildrenCount(int groupPosition) {
			return records.get(groupPosition).size();
		}

		/**
		 * 获取组中某个对象
		 */
		@Override
		public final Object getGroup(int groupPosition) {
			return groupTitles.get(groupPosition);
		}

		/**
		 * 获取子中某个对象
		 */
		@Override
		public final Object getChild(int groupPosition, int childPosition) {
			return records.get(groupPosition).get(childPosition);
		}

		@Override
		public final long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public final long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public final boolean hasStableIds() {
			return true;
		}

		/**
		 * 获取组的布局
		 */
		@Override
		public final View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			// A recycled view is reused together with its holder, so the findViewById lookups run
			// only when a row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.expendlist_group, null);
				holder = new GroupHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.txt);
				holder.subtitleView = (TextView) convertView.findViewById(R.id.txt2);
				holder.iconView = (ImageView) convertView.findViewById(R.id.img);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.img1);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			if (!isExpanded) {
				holder.arrowView.setBackgroundResource(R.drawable.xiala_cshang); //往上
			} else {
				holder.arrowView.setBackgroundResource(R.drawable.xiala_saix); //往下
			}
			holder.titleView.setText(groupTitles.get(groupPosition));
			// Shows how many records the group holds, e.g. "4" for four failed faxes.
			holder.subtitleView.setText(records.get(groupPosition).size() + ""); //该组的记录个数
			// Each position gets its own icon and one text colour shared by title and count.
			switch (groupPosition) {
			case 0: //正在发送
				holder.iconView.setImageResource(R.drawable.share_ls);
				holder.titleView.setTextColor(0xFF0790F9);
				holder.subtitleView.setTextColor(0xFF0790F9);
				break;
			case 1: //发送成功
				holder.iconView.setImageResource(R.drawable.paper_plane);
				holder.titleView.setTextColor(0xFF707070);
				holder.subtitleView.setTextColor(0xFF707070);
				break;
			case 2: // 发送失败
				holder.iconView.setImageResource(R.drawable.info_hs);
				holder.titleView.setTextColor(0xFFD72907);
				holder.subtitleView.setTextColor(0xFFD72907);
				break;
			case 3: //草稿箱
				holder.iconView.setImageResource(R.drawable.caogaoxiang_hhr);
				holder.titleView.setTextColor(0xFF707070);
				holder.subtitleView.setTextColor(0xFF707070);

				break;
			}
			return convertView;
		}

		/**
		 * 获取孩子的布局
		 */
		@Override
		public final View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The record is fetched by the same positions the list passes in for this row.
			FaxRecord faxRecord = records.get(groupPosition).get(childPosition);
			ChildHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.expendlist_item, null);
				holder = new ChildHolder();
				holder.numberView = (TextView) convertView.findViewById(R.id.txt); //号码
				holder.errorView = (TextView) convertView.findViewById(R.id.txt2); //发送失败的原因
				holder.contentView = (TextView) convertView.findViewById(R.id.txt3); //内容
				holder.pagesView = (TextView) convertView.findViewById(R.id.txt4); //页数
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// Text colour follows the group so that children match their header; errorView keeps
			// its layout colour.
			switch (groupPosition) {
			case 0:
				holder.numberView.setTextColor(0xFF0790F9);
				holder.contentView.setTextColor(0xFF0790F9);
				holder.pagesView.setTextColor(0xFF0790F9);
				break;
			case 1:
				holder.numberView.setTextColor(0xFF707070);
				holder.contentView.setTextColor(0xFF707070);
				holder.pagesView.setTextColor(0xFF707070);
				break;
			case 2:

				holder.numberView.setTextColor(0xFFD72907);
				holder.contentView.setTextColor(0xFFD72907);
				holder.pagesView.setTextColor(0xFFD72907);

				break;
			case 3:

				holder.numberView.setTextColor(0xFF707070);
				holder.contentView.setTextColor(0xFF707070);
				holder.pagesView.setTextColor(0xFF707070);
				break;
			}
			File file = new File(faxRecord.filePath);

			String fileName = file.getName();
			fileName = fileName.substring(0, fileName.indexOf("."));
			holder.numberView.setText(faxRecord.toNumber);
			holder.contentView.setText(faxRecord.data);
			// cost is shown as a page count: 1 gives "1  page", 3 gives "3  pages", and 0 gives "0
			// page".
			String pages = faxRecord.cost + "  page";
			if (faxRecord.cost > 1) {
				pages += "s";
			}
			holder.pagesView.setText(pages);


			// Only status 0 shows the error text. Because row views are recycled, the else branch
			// must hide the view again for other records.
			if (faxRecord.status == 0) {
				holder.errorView.setText(faxRecord.errorInfo);
				holder.errorView.setVisibility(View.VISIBLE);
			} else {
				holder.errorView.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public final boolean isChildSelectable(int groupPosition,
				int childPosition) {
			// Returning true lets child taps reach ChildClickListener.
			return true;
		}

	}

	/**
	 * Caches the four views of one group row and is stored as the row's tag.
	 */
	final class GroupHolder { //组布局的内部类
		public ImageView iconView; //图标
		public TextView titleView; //标题
		public TextView subtitleView; //子标题
		public ImageView arrowView; //箭头
	}

	/**
	 * Caches the four views of one child row and is stored as the row's tag.
	 */
	final class ChildHolder { //孩子的内部类

		public TextView numberView; //号码
		public TextView errorView; //发送失败的原因
		public TextView contentView;//发送内容
		public TextView pagesView; //页数
	}

}
