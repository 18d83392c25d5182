/*
 * Holds process-wide static state that other classes read and write. This covers the check-file
 * directory and name, which WebServiceHelper joins into one path, plus registration flags and
 * keys. It also holds the month-to-price map the payment fragment fills after a fetch, and the
 * month and price it stores on selection. Its lifecycle overrides only call super.
 */
package xx.fjsoft.Tool;

import android.app.Application;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class myApplication extends Application
{
     
	public static String checkFileDirPath= "/sdcard/shichanglianer/config/";
	public static String checkFilePath="check.org";
	public static boolean isRegister=true;
	public static ArrayList <String> result=new ArrayList <String>();
	public static String kouling="YOUR_KOULING_HERE";
	public static String DESkey="CHANGEME";
	public static String DESIV="12345678";
	public static int control_wifi=0;
	public static String mac;
	public static String month="";
	public static String price="0";
	public static String out_trade_no="";
	/**
	 * Replaced as a whole on the main thread by the payment fragment, with month as key and price
	 * text as value.
	 */
	public static Map <String,String>map=new HashMap<String,String>();
	public void onCreate()
	{
		super.onCreate();
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}


	
}
