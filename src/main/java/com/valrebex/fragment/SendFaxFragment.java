/*
 * Screen for composing a fax: the user enters a number, picks a country, attaches images or PDFs
 * and sends them. Attached files live in the static lists fileNames and filePaths, which are
 * matched by index and shared with the listener classes and SendHandler. On send, onClick counts
 * pages and compares the count with MainActivity.creditCount, then shows either a buy-credits
 * popup or a confirm popup. ConfirmSendListener then calls startSend, which fills sendRecord and
 * runs FaxSendTask on a new thread. SendHandler, held in threadHandler, reacts to result codes by
 * calling saveRecord. Requests to the hosting screen go out through outerHandler.
 */
package com.valrebex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrebex.activity.CountryListActivity;
import com.valrebex.activity.MainActivity;
import com.valrebex.database.DatabaseHelper;
import com.valrebex.tools.FaxDocAdapter;
import com.valrebex.tools.FaxRecord;
import com.valrebex.tools.FaxUtils;
import com.valrebex.tools.PopupDialog;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.yashuaapp.valrebex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SendFaxFragment extends Fragment implements View.OnClickListener {
	View rootView;// 缓存Fragment view

	/**
	 * These are static so they outlive any one fragment and the listener classes can reach them.
	 * Index i in fileNames and in filePaths describes the same file, and every removal in this
	 * file removes from both lists at the same index.
	 */
	public static List<String> fileNames = new ArrayList<String>();// 用于显示的文件名
	public static List<String> filePaths = new ArrayList<String>();// 添加文件的路径

	EditText phoneInput;
	ListView fileListView;

	ImageView flagImage;
	ImageView contactsButton;
	ImageView clearButton;
	ImageView addImageView;
	Button sendButton;
	LinearLayout fileLine;
	LinearLayout addLayout;

	TextView countryCodeView;
	/**
	 * Request codes passed to startActivityForResult; onActivityResult tells the two results apart
	 * by matching on them.
	 */
	static int requestCountry = 1001;
	static int requestContact = 1002;
	/**
	 * Used once by onResume, which copies it into the phone field and then resets it to null so it
	 * is not applied a second time.
	 */
	public static String pendingNumber = null;

	Dialog progressDialog;

	private DatabaseHelper dbHelper;

	// 保存路径
	String saveDirectory = Environment.getExternalStorageDirectory() +"/valrebex/";
	//需要的页数
	int pageCount = 0;
	//合并后的PDF文件路径
	String pdfPath;
	FaxDocAdapter fileAdapter;
	int retryCount = 0;

	PhoneNumberUtil phoneUtil;
	/**
	 * refreshCountry sets both of these from the selected country. PhoneTextWatcher then
	 * overwrites countryCallingCode with the code parsed from the typed number, and startSend
	 * copies that value into sendRecord.toCountry.
	 */
	String defaultRegion = "US";
	int countryCallingCode = 1;
	/**
	 * startSend fills cost, toCountry and toNumber; saveRecord writes every listed field of this
	 * record to the record table.
	 */
	FaxRecord sendRecord;
	
	//处理发送结果消息
	@SuppressLint("HandlerLeak")
	Handler threadHandler = new SendHandler(this);
	
	/**
	 * Stays null until setHandler runs. The add-document option listeners skip their message while
	 * it is null.
	 */
	Handler outerHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// dbHelper is obtained in this method, so saveRecord depends on onCreateView having run
		// first.
		rootView = inflater.inflate(R.layout.newfax, container,false);
		
		phoneInput = (EditText) rootView.findViewById(R.id.telnum);
		// Only digits, dashes, plus, spaces and parentheses can be typed; PhoneTextWatcher then
		// reformats whatever is entered.
		phoneInput.setKeyListener(DigitsKeyListener
				.getInstance("1234567890-+ ()"));
		phoneInput.addTextChangedListener(new PhoneTextWatcher());

		flagImage = (ImageView) rootView.findViewById(R.id.selectflag);
		countryCodeView = (TextView) rootView.findViewById(R.id.countrycode);

		contactsButton = (ImageView) rootView.findViewById(R.id.contacts);
		clearButton = (ImageView) rootView.findViewById(R.id.textclear);
		addImageView = (ImageView) rootView.findViewById(R.id.addimag);
		fileLine = (LinearLayout) rootView.findViewById(R.id.line);
		addLayout = (LinearLayout) rootView.findViewById(R.id.addlayout);

		sendButton = (Button) rootView.findViewById(R.id.senfile);

		// All six views route their clicks to this fragment's onClick, which switches on the view
		// id.
		flagImage.setOnClickListener(this);
		countryCodeView.setOnClickListener(this);
		contactsButton.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		fileListView = (ListView) rootView.findViewById(R.id.file_listview);
		
		dbHelper = DatabaseHelper.getInstance(getActivity());
		
		return rootView;
	}

	 @Override
	 public void onDestroy() {
		 super.onDestroy();
		 if(progressDialog != null &&progressDialog.isShowing())
				progressDialog.dismiss();
	 }
	

	@Override
	public void onResume() {
		super.onResume();
		// The country and the file list are reloaded on every resume, so changes made while
		// another screen was in front show up here.
		refreshCountry();
		refreshFileList();
		if (pendingNumber != null) {
			phoneInput.setText(pendingNumber);
			pendingNumber = null;
		}
	}

	// 得到ListView的总高度，设置添加按钮隐藏
	public void fitListHeight(ListView listView) {

		// An empty list hides the file area and shows the add image. Any files reverse this.
		if (fileNames != null && fileNames.size() > 0) {
			fileLine.setVisibility(View.VISIBLE);
			addImageView.setVisibility(View.GONE);
		} else {
			fileLine.setVisibility(View.GONE);
			addImageView.setVisibility(View.VISIBLE);
		}

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Rows are summed so the ListView can be sized to show every row without scrolling. For
		// example, 3 rows of 60px with a 1px divider give 60*3 + 1*(3-1) = 182.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { 
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes unspecified measure specs, so each row reports its natural
			// size.
			listItem.measure(0, 0); 
			totalHeight += listItem.getMeasuredHeight(); 
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	public void refreshFileList() {
		if (fileNames == null)
			fileNames = new ArrayList<String>();

		if (filePaths == null)
			filePaths = new ArrayList<String>();

		// A new adapter is built each time over the same static lists. fitListHeight then resizes
		// the list, and the row-click listener is attached again.
		fileAdapter = new FaxDocAdapter(getActivity(), fileNames, filePaths,fileListView);
		fileListView.setAdapter(fileAdapter);
		fitListHeight(fileListView);
		fileListView.setOnItemClickListener(new FileItemClickListener(this));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneUtil = PhoneNumberUtil.getInstance();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.selectflag:
		case R.id.countrycode:
			// The result of the country picker is not read. Instead, onActivityResult calls
			// refreshCountry, which reads the saved choice through FaxUtils.getCountry.
			Intent i = new Intent(getActivity(), CountryListActivity.class);
			startActivityForResult(i, requestCountry);
			break;

		case R.id.contacts:
			// Starting the picker can throw when no app handles ACTION_PICK for contacts. The
			// exception is swallowed, so the tap does nothing.
			try {
				Intent in = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(in, requestContact);
			} catch (Exception e) {
				// NoneedDoing!
			}
			break;

		case R.id.textclear:
			// The button is reset here because the watcher's parse of empty text throws and would
			// leave the background unchanged.
			clearButton.setVisibility(View.GONE);
			phoneInput.setText("");			
			sendButton.setBackgroundResource(R.drawable.gray_click);
			break;

		case R.id.addlayout:
			// Builds the add-document sheet. Each option gets a listener holding this fragment and
			// the sheet, so it can message outerHandler and dismiss the sheet.
			View sheetView = View.inflate(getActivity(), R.layout.adddocdialog,null);
			RelativeLayout photoOption = (RelativeLayout) sheetView.findViewById(R.id.photo);
			RelativeLayout galleryOption = (RelativeLayout) sheetView.findViewById(R.id.gallery);
			RelativeLayout pdfOption = (RelativeLayout) sheetView.findViewById(R.id.pdf);
			TextView cancel = (TextView) sheetView.findViewById(R.id.cancle);

			PopupDialog dialog = new PopupDialog(getActivity(), sheetView);
			dialog.show();

			photoOption.setOnClickListener(new PhotoOptionListener(this,dialog));
			galleryOption.setOnClickListener(new GalleryOptionListener(this,dialog));
			pdfOption.setOnClickListener(new PdfOptionListener(this,dialog));
			cancel.setOnClickListener(new CancelOptionListener(this,dialog));
			break;

		case R.id.senfile:
			// countPages may drop unreadable PDFs from both lists. The count therefore covers only
			// the files that could be opened.
			pageCount = countPages();
			if (pageCount == 0) {
				Toast.makeText(getActivity(),R.string.pleaseaddfile,Toast.LENGTH_LONG).show();
				break;
			}

			String phoneNumber = phoneInput.getText().toString();
			// An empty field shows a toast and ends the click handling.
			if (phoneNumber == null || phoneNumber.length() <= 0) {
				Toast.makeText(getActivity(), R.string.phonenoformatted,Toast.LENGTH_LONG).show();
				break;
			}
			
			// Having more pages than credits leads to the buy popup. For example, 3 pages with a
			// creditCount of 2 take this branch, and its confirm button sends code 4 to
			// outerHandler through BuyCreditsListener.
			if(pageCount > MainActivity.creditCount){
				String tipString =getResources().getString(R.string.pleasetobuycre);
				// The plural string is chosen for more than one page. format receives pageCount
				// for both of its first two arguments.
				if (pageCount > 1) {
					tipString = getResources().getString(R.string.pleasetobuycres);
				}
				tipString = String.format(tipString, pageCount,pageCount);
				View dialogView = View.inflate(getActivity(), R.layout.sendshowdialog,null);
				TextView title = (TextView) dialogView.findViewById(R.id.title);
				RelativeLayout confirm = (RelativeLayout) dialogView.findViewById(R.id.confirm);
				TextView cancle = (TextView) dialogView.findViewById(R.id.cancle);

				// This reuses the dialog variable declared in the addlayout case, because all
				// cases of a Java switch share one scope.
				dialog = new PopupDialog(getActivity(), dialogView);
				title.setText(tipString);
				dialog.show();
				confirm.setOnClickListener(new BuyCreditsListener(this,dialog));

				cancle.setOnClickListener(new CancelBuyListener(this,dialog));
				break;
			}
			
			// With enough credits, the confirm popup shows the cost, and ConfirmSendListener calls
			// startSend(pageCount).
			String resultString = getResources().getString(R.string.needcredits);
			if (pageCount > 1) {
				resultString = getResources().getString(R.string.needcreditss);
			}
			resultString = String.format(resultString, pageCount, pageCount);

			View dialogView = View.inflate(getActivity(), R.layout.sendshowdialog,null);
			TextView title = (TextView) dialogView.findViewById(R.id.title);
			RelativeLayout confirm = (RelativeLayout) dialogView.findViewById(R.id.confirm);
			TextView cancle = (TextView) dialogView.findViewById(R.id.cancle);
			dialog = new PopupDialog(getActivity(), dialogView);
			title.setText(resultString);
			dialog.show();
			confirm.setOnClickListener(new ConfirmSendListener(this,dialog));

			cancle.setOnClickListener(new CancelSendListener(this,dialog));
			break;
		}
	}
	
	/**
	 * Each path without ".pdf" counts as one page, matching the single A4 page imageToPdf makes
	 * per image. Each PDF adds its own page count. A PDF that fails to open or parse is removed
	 * from both lists, and i is stepped back so the entry that moved into slot i is not skipped.
	 * For example, [a.jpg, b.pdf with 4 pages, c.png] gives 1 + 4 + 1 = 6.
	 */
	private static int countPages() {
		int pageCount = 0;
		for (int i = 0; i < filePaths.size(); i++) {
			String path = filePaths.get(i);
			// The type is decided by ".pdf" appearing anywhere in the path, in any case.
			if (path.toLowerCase().contains(".pdf")) {
				{
					try {
						PdfReader pdfReader = new PdfReader(
								new FileInputStream(path));
						pageCount += pdfReader.getNumberOfPages();
						pdfReader.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						filePaths.remove(i);
						fileNames.remove(i);
						i--;
					} catch (IOException e) {
						e.printStackTrace();
						filePaths.remove(i);
						fileNames.remove(i);
						i--;
					}

					catch (Exception e) {
						e.printStackTrace();
						filePaths.remove(i);
						fileNames.remove(i);
						i--;
					}
				}
			} else {
				pageCount++;
			}
		}
		return pageCount;
	}

	/**
	 * Builds one PDF in saveDirectory from all attached files in list order. PDFs are copied
	 * directly, and each image is first converted through imageToPdf. The path is stored in
	 * pdfPath and the file is returned. Entries that fail are dropped from both lists using the
	 * same index step-back as countPages.
	 */
	public File mergeFiles() {
		// The name joins the current time in milliseconds with a random number below 1000, so two
		// calls in the same millisecond rarely collide.
		int rand = (int) (Math.random() * 1000);
		pdfPath = saveDirectory + System.currentTimeMillis()+ rand + ".pdf";
		
		PdfCopy copy = null;
		Document document = null;
		
		File pdfFile = new File(pdfPath);
		// Any old file at this path is deleted so PdfCopy starts with an empty file.
		if (pdfFile.exists()) pdfFile.delete();
		// The folder may be gone since MainActivity made it, or never made without mounted storage.
		new File(saveDirectory).mkdirs();
		
		document = new Document();
		// The PdfCopy writer has to be attached before document.open(); addDocument then appends
		// every page of each reader.
		try {
			copy = new PdfCopy(document, new FileOutputStream(pdfFile));
			document.open();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < filePaths.size(); i++) {
			String path = filePaths.get(i);
			PdfReader pdfReader = null;
			File file = null;
			try {
				if (path.toLowerCase().contains(".pdf")) { // PDF文件直接添加
					pdfReader = new PdfReader(new FileInputStream(path));
					copy.addDocument(pdfReader);
				} else { // 图片文件转PDF
					file = imageToPdf(path);
					pdfReader = new PdfReader(new FileInputStream(file));
					copy.addDocument(pdfReader);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				filePaths.remove(i);
				fileNames.remove(i);
				i--;
			} catch (IOException e) {
				e.printStackTrace();
				filePaths.remove(i);
				fileNames.remove(i);
				i--;
			}

			catch (Exception e) {
				e.printStackTrace();
				filePaths.remove(i);
				fileNames.remove(i);
				i--;
			} finally {
				// Each reader is closed in finally, whether its pages were copied or not.
				if (pdfReader != null) pdfReader.close();
				// The temporary one-page PDF is removed once its page has been copied, or failed to.
				if (file != null) file.delete();
			}
		}

		try {
			// Closing the document finishes writing the merged file. Errors are only printed, and
			// the file is returned in either case.
			document.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pdfFile;
	}

	/**
	 * Places one image centered on a new A4 page in a uniquely named PDF and returns that file.
	 * mergeFiles reads the file and then deletes it. Errors are printed, and the file is returned
	 * even then.
	 */
	private File imageToPdf(String imagePath) {
		int rand = (int) (Math.random() * 1000);
		File file = new File(saveDirectory + System.currentTimeMillis() + rand+ ".pdf");

		if (file.exists()) file.delete();

		Document doc = new Document(PageSize.A4);
		try {
			PdfWriter.getInstance(doc, new FileOutputStream(file));

			doc.open();

			Image image = Image.getInstance(imagePath);

			// Only images at least as wide or as tall as A4 (595x842 points) are shrunk, and
			// scaleToFit keeps their aspect ratio. For example, a 1190x1684 image becomes 595x842.
			// A 300x400 image keeps its size and is placed at x = (595-300)/2 = 147.5, y =
			// (842-400)/2 = 221.
			if ((image.getWidth() >= doc.getPageSize().getWidth())|| (image.getHeight() >= doc.getPageSize().getHeight())) {
				image.scaleToFit(doc.getPageSize());
			}

			// The rotation comes from FaxUtils.getExifRotation for this path and is applied after
			// scaling.
			image.setRotationDegrees(FaxUtils.getExifRotation(imagePath));

			float x, y;
			float w = image.getScaledWidth();
			float h = image.getScaledHeight();
			x = ((doc.getPageSize().getWidth() - w) / 2);
			y = ((doc.getPageSize().getHeight() - h) / 2);
			image.setAbsolutePosition(x, y);

			doc.add(image);
		} catch (DocumentException de) {
			System.err.println(de.getMessage());
		} catch (IOException ioe) {
			System.err.println(ioe.getMessage());
		} finally {
			doc.close();
		}

		return file;
	}

	/**
	 * Shows a progress dialog, stores the cost, country code and typed number in a new sendRecord,
	 * and runs FaxSendTask on a background thread so the UI thread stays free.
	 */
	public void startSend(int cost) {

		try {
			// ProgressDialog.show already displays the dialog. Any exception is ignored, so the
			// send thread still starts.
			progressDialog = ProgressDialog.show(getActivity(), null,
					getResources().getString(R.string.progress));
			progressDialog.show();
		} catch (Exception e) {
			// No Doing!
		}
		
		sendRecord = new FaxRecord();
		sendRecord.cost  = cost;
		sendRecord.toCountry = countryCallingCode;
		sendRecord.toNumber  = phoneInput.getText().toString();
		
		new Thread(new FaxSendTask(this)).start();
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String currentDate() {
		Date myDate = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(myDate);
	}

	/**
	 * On success, inserts a credits row whose count is "-" followed by pageCount (for example "-3"
	 * for 3 pages) and whose data is the current time in milliseconds. On failure, sets
	 * sendRecord.status to 0 instead. Both cases then insert a record row from sendRecord's
	 * fields. pageCount is the value stored by the last send click. Insert errors are only
	 * printed.
	 */
	public void saveRecord(boolean success) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// 记录credit，记录send fax
			if (success) {
				// 构造credit的数据
				ContentValues values = new ContentValues();
				values.put("data", String.valueOf(System.currentTimeMillis()));
				values.put("count", "-" + pageCount);
				db.insert("credits", "id", values);
			}else 
				sendRecord.status = 0;  //发送不成功
			// 构造record的数据
			ContentValues recordValues = new ContentValues();
			recordValues.put("data",     sendRecord.data);
			recordValues.put("cost", 	 sendRecord.cost);
			recordValues.put("tonumber", sendRecord.toNumber);
			recordValues.put("tocontry", sendRecord.toCountry);
			recordValues.put("orderid",  sendRecord.orderId);
			recordValues.put("toname",   sendRecord.toName);
			recordValues.put("status",   sendRecord.status);
			recordValues.put("filepath", sendRecord.filePath);
			recordValues.put("erroinfo", sendRecord.errorInfo);
			db.insert("record", "id", recordValues);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.inTransaction())
				db.endTransaction();
		}
		
	}

	/**
	 * The hosting screen supplies the handler that receives messages from the option listeners,
	 * BuyCreditsListener and SendHandler.
	 */
	public void setHandler(Handler handler) {
		this.outerHandler = handler;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode /* 结果 */,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("requestCode", "requestCode:" + requestCode + "resultCode:"+ resultCode);
		// 选择国家
		if (requestCode == requestCountry) {
			refreshCountry();
		} else if (requestCode == requestContact) { // 读联系人
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// Reads the picked contact. If it has a phone number, queries the phone rows by
				// contact id and takes data1, the number column, from the first row. A contact
				// without a number sets the field to empty.
				Cursor c = getActivity().managedQuery(contactData, null, null,null, null);
				c.moveToFirst();
				String contactId = "";
				String num = ""; 
				if (c.getInt(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
					contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
					Cursor phones = getActivity().getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ "=" + contactId, null, null);

					if (phones.moveToFirst()) {
						if (!phones.isAfterLast()) {
							num = phones.getString(phones
									.getColumnIndex("data1"));
						}
					}
					if (!phones.isClosed()) {
						phones.close();
					}
				} else
					// 联系人没号码
					num = "";

				// Setting the text fires PhoneTextWatcher, which reformats the number.
				phoneInput.setText(num);
			}
		}

	}

	/**
	 * Loads the country tables only when flagIds is empty. It then reads the saved country index
	 * and updates the flag, the calling code, the region and the label. For example, a dial code
	 * of "44" gives countryCallingCode 44 and the label "+44".
	 */
	private void refreshCountry() {
		if (FaxUtils.flagIds == null || FaxUtils.flagIds.length <= 0)
			FaxUtils.loadCountryCodes(getActivity());
		// 读选择的国家
		int countryIndex = FaxUtils.getCountry(getActivity());
		flagImage.setImageResource(FaxUtils.flagIds[countryIndex]);
		countryCallingCode = Integer.parseInt(FaxUtils.dialCodes[countryIndex]);
		defaultRegion = FaxUtils.isoCodes[countryIndex];
		countryCodeView.setText("+" + countryCallingCode);
	}

	// The phone number formatting
	private final class PhoneTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change toggles the clear button, parses the text with defaultRegion, and
			// rewrites the field in international format when the text differs from it. setText
			// fires this watcher again, and the rewrite stops once the text equals its own
			// formatted form.
			String newStr = s.toString();

			if (newStr.length() <= 0) {
				clearButton.setVisibility(View.GONE);
			}

			if (newStr != null && newStr.length() > 0) {
				clearButton.setVisibility(View.VISIBLE);
			}
			// 将字符放格式化，传入国家代号（系统）

			try {
				// For example, with region US, "2015550123" parses to country code 1 and formats
				// as "+1 201-555-0123".
				Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(newStr, defaultRegion);
				countryCallingCode = phoneNumber.getCountryCode();
				Log.e("countryCode", countryCallingCode+ "sdfasdfa" + phoneNumber);

				Log.e("INTERNATIONAL",phoneUtil.format(phoneNumber,PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
				
				Log.e("NATIONAL",phoneUtil.format(phoneNumber,PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
				Log.e("E164",phoneUtil.format(phoneNumber,PhoneNumberUtil.PhoneNumberFormat.E164));

				Log.e("E164", phoneUtil.isValidNumber(phoneNumber) + "asdf");
				
				String num = phoneUtil.format(phoneNumber,PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
				if (!newStr.equals(num)) {
					phoneInput.setText(num);
					phoneInput.setSelection(num.length());
				}
				// A dash in the formatted number turns the send button blue; otherwise it is gray.
				// "+1 201-555-0123" is shown blue, while short partial input formats without a
				// dash.
				if (num.contains("-")) {
					sendButton.setBackgroundResource(R.drawable.blue_click);
				} else {
					sendButton.setBackgroundResource(R.drawable.gray_click);
				}

			} catch (NumberParseException e) {
				Log.e("NumberParseException was thrown: ", e.toString());
			}
			
			// Keeps the cursor at the end of the text, including after the rewrite above.
			phoneInput.setSelection(phoneInput.getText().toString().length());

		}

	}
}
