/*
 * Checks whether a newer build of the app is available and drives its download. The constructor
 * inflates the given layout, hides it and adds it full-screen to the activity's decor view.
 * initUpdateManager must be called afterwards: it reads the installed version, registers the inner
 * receiver for PROCESS_RESPONSE broadcasts and starts MyWebService when a network is connected.
 * The receiver parses each JSON message and compares latestVersion with the installed versionCode.
 * After the user confirms, it shows the overlay and starts DownloadService with the update URI and
 * package name.
 */
package com.selderel.y3distribution_ng.updater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class updateManager
{
	/**
	 * Created and registered in initUpdateManager, so it stays null until that call.
	 */
	public MyWebReceiver receiver;
	
	private Activity mainActivity;
	private RelativeLayout.LayoutParams layoutParams;
	private Dialog popupDialog;
	/**
	 * Overlay that is shown when the user accepts the upgrade and hidden again when a message
	 * containing "download" arrives.
	 */
	private View downloadView;
	
	/**
	 * Installed version; onReceive offers an upgrade only when latestVersion is strictly greater
	 * than this.
	 */
	private int versionCode = 0;
	/**
	 * Filled from the reply's appURI and read later by the OK handler, so the dialog always uses
	 * the most recently parsed value.
	 */
	private String appURI = "";
	private String packageName = "";
	
	private static final String LOG_TAG = "AppUpgrade";
	
	/**
	 * layout is a layout resource id, inflated without a parent.
	 */
	public updateManager(Activity activity, int layout)
	{
		 this.mainActivity = activity;
		 
		 LayoutInflater layoutinflater = LayoutInflater.from(this.mainActivity);
	     downloadView = layoutinflater.inflate(layout, null);
	     downloadView.setVisibility( View.INVISIBLE );
	     
		 this.layoutParams = new RelativeLayout.LayoutParams(
		            ViewGroup.LayoutParams.FILL_PARENT,
		            ViewGroup.LayoutParams.FILL_PARENT);
		    
		 // peekDecorView only returns the decor once the window has created it, so the activity
		 // must already have its decor view here.
		 final ViewGroup view = (ViewGroup) this.mainActivity.getWindow().peekDecorView();
	     view.addView(downloadView, layoutParams);
	}
	
    public void initUpdateManager()
    {
    		PackageInfo packageInfo = null;
    	    
    		try {
    			packageInfo = this.mainActivity.getPackageManager().getPackageInfo(this.mainActivity.getPackageName(), 0);
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		}
    		
    	     versionCode    = packageInfo.versionCode;
    	     packageName    = packageInfo.packageName;
    	    
    	    IntentFilter updateFilter = new IntentFilter(MyWebReceiver.PROCESS_RESPONSE);
    	    updateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver    = new MyWebReceiver();
            
            // The receiver is registered before the service starts, so a reply sent soon
            // afterwards is not missed. Only senders holding PERMISSION can deliver to it, and
            // with a null handler onReceive runs on the main thread.
            this.mainActivity.registerReceiver(receiver, updateFilter, MyWebReceiver.PERMISSION, null);
            
            // With no connected network, no version check is started and nothing else happens.
            if ( isNetworkAvailable( this.mainActivity ) ) 
            {
            	Intent intent = new Intent(this.mainActivity, MyWebService.class);            	
            	this.mainActivity.startService(intent);
            }
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED. Example: two networks, the first
     * disconnected and the second connected, logs "0", then "1", then returns true. It returns
     * false if there is no manager, no network list, or no connected network.
     */
    private boolean isNetworkAvailable(Context c) 
    {
    	    ConnectivityManager  cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
    	    if (cm == null)
    	    {
    	    } 
    	    else 
    	    {
    	        NetworkInfo[] info = cm.getAllNetworkInfo();
    	        if (info == null) 
    	        {  
    	        } 
    	        else
    	        {
    	            for (int i = 0; i < info.length; i++) 
    	            {    
    	            	Log.v(LOG_TAG, String.valueOf(i));
    	            	if (info[i].getState() == NetworkInfo.State.CONNECTED)
    	            	{
    	            		Log.v(LOG_TAG, "connected!");
    	                    return true;
    	                }
    	            }        
    	        }
    	    }
    	    return false;
    }
    
    public class MyWebReceiver extends BroadcastReceiver 
    {
    	
    	public static final String PROCESS_RESPONSE = "com.selderel.y3distribution_ng.intent.action.PROCESS_RESPONSE";
    	public static final String RESPONSE_MESSAGE = "myMessage";
    	public static final String PERMISSION = "com.selderel.y3distribution_ng.permission.UPDATE";
    	
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String responseMessage = intent.getStringExtra(RESPONSE_MESSAGE);
            // Any message containing the substring "download" is not parsed as JSON; it only hides
            // the overlay.
            if ( responseMessage.contains("download") == true )
            	downloadView.setVisibility( View.INVISIBLE );
            else
            {
            	try 
            	{
					JSONObject jsonObj = new JSONObject( responseMessage );
				
						// getBoolean and getInt throw JSONException for missing or mistyped keys,
						// which the catch below only logs.
						boolean success = jsonObj.getBoolean("success");
						if( success == true)
						{
							appURI  = jsonObj.getString("appURI");
							int latestCode = jsonObj.getInt("latestVersion");
							
							// Example: installed 5 and latest 6 shows the dialog; latest 5 does
							// nothing and shows no toast.
							if( latestCode > versionCode)
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
								// The dialog cannot be cancelled and has only an OK button, so it
								// closes only through OK.
								builder.setMessage("There is newer version of this application available, click OK to upgrade now?")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													final DialogInterface dialog,
													final int id) 
											{
												downloadView.setVisibility( View.VISIBLE);
												
												Intent downloadIntent = new Intent(mainActivity, DownloadService.class);
												downloadIntent.putExtra("urlpath", appURI);
												// These extra keys are the contract with
												// DownloadService; the apk file name is fixed.
												downloadIntent.putExtra("apk","Nigeria_ng.apk");
												downloadIntent.putExtra("package", packageName);
												
												mainActivity.startService(downloadIntent);
											}
										});
							
								final AlertDialog alert = builder.create();
								alert.show();
							}
						}
						else
						{
							// A reply with success false only produces this toast.
							Toast.makeText(mainActivity, "Failed to update!", Toast.LENGTH_LONG).show();
						}
				} 
            	catch (JSONException e) 
            	{
				
            		// Malformed JSON is only logged, and the user gets no feedback.
            		e.printStackTrace();
				}
            }
		}
    }
}
