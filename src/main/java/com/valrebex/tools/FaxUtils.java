/*
 * Static helpers: settings kept in one private preferences file (country, purchase token and SKU,
 * rate-prompt flag, new-mode flag), country tables loaded from a string-array resource, a text
 * file logger, and EXIF-based image rotation. The country tables are static parallel arrays filled
 * by loadCountryCodes; findCountryIndex fills them on its first use. Each setter writes with
 * commit, so the value is saved by the time the call returns.
 */
package com.valrebex.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.yashuaapp.valrebex.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FaxUtils {
	
	private static String prefsName= "fax";
	private static String countryKey = "fax.country";
	private static String purchaseTokenKey = "fax.purchaseToken";
	private static String skuKey = "fax.sku";
	private static String useNewKey = "fax.usenew";
	private static String rateKey = "fax.rate";
	
	public static String[] countryNames;
	public static int[] flagIds;
	public static String[] dialCodes;
	public static String[] isoCodes;
	
	public static int getCountry(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		int country = preferences.getInt(countryKey, 0);
		return country;
	}
	public static String getPurchaseToken(Context context)
	{
		// Mode 0 is the value of MODE_PRIVATE, so this opens the same file as the other accessors.
		SharedPreferences preferences = context.getSharedPreferences(prefsName, 0);
		// Returns the text "0" when no token has been stored.
		String token = preferences.getString(purchaseTokenKey, "0");
		return token;
	}
	
	public static String getSku(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, 0);
		String sku = preferences.getString(skuKey, "0");
		return sku;
	}
	
	/**
	 * Logs the purchase that was stored last, before its token is consumed.
	 */
	public static void checkPurchases(Context context)
	{
		String sku = getSku(context);
		String token = getPurchaseToken(context);
		Log.e("purchase", "sku:" + sku + " token:" + token);
	}
	
	public static void setSku(Context context,String sku)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(skuKey, sku);
		editor.commit();
	}
	
	public static boolean isRatePending(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Defaults to true, so the prompt stays pending until disableRate has run.
		boolean ispending = preferences.getBoolean(rateKey, true);
		return ispending;
	}
	
	public static void disableRate(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(rateKey, false);
		editor.commit();
	}
	
	public static boolean isUsingNew(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// Stays false until setUseNew runs, and no method here sets it back to false.
		boolean usenew = preferences.getBoolean(useNewKey, false);
		return usenew;
	}
	
	public static void setUseNew(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(useNewKey, true);
		editor.commit();
	}
	
	public static void setPurchaseToken(Context context,String token)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(purchaseTokenKey, token);
		editor.commit();
	}
	
	public static void setCountry(Context context,int country)
	{
		SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(countryKey, country);
		editor.commit();
	}
	
	@SuppressLint("DefaultLocale") 
	public static void loadCountryCodes(Context context)
	{		
		// Each entry is split on commas into dial code, ISO code and name. An entry with fewer
		// than three fields throws ArrayIndexOutOfBoundsException.
		String[] countries = context.getResources().getStringArray(R.array.CountryCodes);	
		flagIds =  new int[countries.length];
		dialCodes =  new String[countries.length];
		countryNames =  new String[countries.length];
		isoCodes = new String[countries.length];
				
		for(int i = 0;i<countries.length;i++)
		{
			String[] codeString = countries[i].split(",");
			dialCodes[i] =codeString[0];
			isoCodes[i] = codeString[1];
			countryNames[i] = codeString[2];
			// The drawable name is the lower-cased ISO code followed by the dial code. For
			// example, the entry "1,US,United States" looks up "us1". getIdentifier returns 0 when
			// no drawable matches.
			flagIds[i]=context.getResources().getIdentifier(codeString[1].toLowerCase()+codeString[0], "drawable", context.getPackageName());	
			
		}	
	}	

	
	public static int findCountryIndex(int code,Context context)
	{
		if(dialCodes==null||dialCodes.length<=0)
		loadCountryCodes(context);
		// Matches as strings: code 44 matches "44". The first match wins, and a code that is not
		// found returns 0, the same index as the first entry.
		for(int i=0;i<dialCodes.length;i++)
			if(dialCodes[i].equals(code+""))
				return i;
		return 0;
	}
	public static void appendLog(String msg,String filePath,String fileName)
    {
		prepareFile(filePath, fileName);
        // The directory and file name are joined directly, so filePath must end with a separator.
        String fileFullName = filePath + fileName;
        String strContent = msg + "\r\n";
         try {
             File file = new File(fileFullName);
             if (!file.exists()) {
                 Log.d("TestFile", "Create the file:" + fileFullName);
                 file.getParentFile().mkdirs();
                 file.createNewFile();
             }
             RandomAccessFile raf = new RandomAccessFile(file, "rwd");
             // Seeks to the end before writing; the "rwd" mode writes content changes
             // synchronously to storage.
             raf.seek(file.length());
             // getBytes uses the platform default charset.
             raf.write(strContent.getBytes());
             raf.close();
         } catch (Exception e) {
             Log.e("TestFile", "Error on write File:" + e);
         }
    }
    /**
     * Makes sure the directory exists, then deletes any file of that name and creates it again
     * empty.
     */
    private static File prepareFile(String file_path, String file_name) {
         File file = null;
         makeRootDirectory(file_path);
         try {
             file = new File(file_path + file_name);
             file.delete();
             if (!file.exists()) {
                 file.createNewFile();
             }
         } catch (Exception e) {
             e.printStackTrace();
         }
         return file;
    }
    private static void makeRootDirectory(String filePath) {
         File file = null;
         try {
             file = new File(filePath);
             if (!file.exists()) {
                 // mkdir creates only the last level of the path, so its parent must already
                 // exist.
                 file.mkdir();
             }
         } catch (Exception e) {
             Log.i("error:", e + "");
         }
    }
    /**
     * Turns the EXIF orientation into clockwise degrees. Flipped or transposed orientations,
     * normal images and read errors all give 0.
     */
    public static int getExifRotation(String imgPath){
        try{
            ExifInterface exif = new ExifInterface(imgPath);
            //取得图片旋转角度
            int rotationParam = 0;
            switch(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: rotationParam = 90;break;
            case ExifInterface.ORIENTATION_ROTATE_180: rotationParam = 180;break;
            case ExifInterface.ORIENTATION_ROTATE_270: rotationParam = 270;break;
            default:break;
            }
            return rotationParam;
        }catch(IOException e){
            e.printStackTrace();
            return 0;
        }
    }
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap)
    {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        // An angle of 0 gives an identity matrix, so the image keeps its orientation.
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // A 90 or 270 degree turn swaps width and height. For example, 2000x1500 becomes
        // 1500x2000.
        return resizedBitmap;
    }

	
}
