/*
 * Start screen that sets up ads, stores the help-overlay preference and launches MainActivity.
 * onCreate initialises the StartApp SDK and splash, creates the Appnext interstitial only on Ice
 * Cream Sandwich or later, ties the checkbox to the "help" preference that MainActivity reads, and
 * starts DownloadWebpageTask. That task fetches a short text, parses a package name into the
 * shared field pack and, only if that package is not installed, starts DownloadPictureTask. Its
 * bitmap then replaces the "more" button's look and retargets the button from showing ads to the
 * store page for pack.
 */
package us.valbevan.kitchen.alcolovers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class FirstActivity extends Activity{
	public static String publisherName = "ExamplePublisher";
	public static String Appnext = "APPNEXT_PLACEMENT_ID";
	/**
	 * Also read by MainActivity, which initialises the same SDK with it.
	 */
	public static String StartApp = "STARTAPP_APP_ID";
	private CheckBox checkBox1;
	private Button start;
	private Button more;
	private Context c = this;
	/**
	 * Built during field initialisation with this activity, before onCreate has run.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Assigned only on Ice Cream Sandwich or later and null otherwise, so every use sits behind
	 * the same version check.
	 */
	private Interstitial interstitial_Ad;
	private SharedPreferences prefs;
	/**
	 * Written by DownloadWebpageTask.onPostExecute and read later by the click listener that
	 * DownloadPictureTask installs. It stays empty until a download is parsed.
	 */
	String pack = "";

	/**
	 * Does nothing until the clock passes the fixed threshold, because the unbraced outer if wraps
	 * the whole inner if/else. On newer versions a loaded Appnext interstitial wins; otherwise
	 * StartApp is shown. After showing, the next ad is loaded so a later call has one ready.
	 */
	private void advertisings(){
		// ads are only shown after a fixed point in time
		if(System.currentTimeMillis() > 1538643600000l)
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// False when, for example, the button is tapped before the load started in onCreate
			// has finished.
			if (interstitial_Ad.isAdLoaded()) {
				interstitial_Ad.showAd();
				interstitial_Ad.loadAd();
			} else {
				startAppAd.showAd(); // show the ad
				startAppAd.loadAd(); // load the next ad
				// Retries the Appnext load so a later call can use the interstitial.
				interstitial_Ad.loadAd();
			}

		} else {
			startAppAd.showAd(); // show the ad
			startAppAd.loadAd(); // load the next ad
		}
	}

	@Override
	public void onBackPressed() {
		// The unbraced if covers only the next statement, so super.onBackPressed runs in every
		// case.
		if(System.currentTimeMillis() > 1538643600000l)
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The SDK must be initialised before the splash and before any StartAppAd show or load
		// call.
		StartAppSDK.init(this, StartApp, true); 
		StartAppAd.showSplash(this, savedInstanceState, 
				new SplashConfig()
				.setTheme(SplashConfig.Theme.GLOOMY)
				);
	    setContentView(R.layout.first);
	 	// Same condition as in advertisings, so the interstitial exists exactly when that branch
	 	// uses it.
	 	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	 		interstitial_Ad = new Interstitial(this, Appnext);
		    interstitial_Ad.loadAd();
	    }
	    // The preferences file is named after the package. MainActivity opens the same name, so
	    // both screens share the "help" value.
	    prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
		// Defaults to true when nothing has been saved yet.
		checkBox1.setChecked(prefs.getBoolean("help", true));
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// commit writes synchronously, so the next MainActivity launch reads the new
            	// value.
            	prefs.edit().putBoolean("help", isChecked).commit();
                
            }
        });
	    start = (Button)findViewById(R.id.go);
		start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts a new MainActivity, and this screen stays on the back stack.
				startActivity(new Intent(getApplicationContext(),MainActivity.class));	
			}
		});
	    
		more = (Button) findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				advertisings();
				
			}
		});
		
		// The constructor argument is the picture URL, kept for later. The execute argument is the
		// text URL fetched first.
		new DownloadWebpageTask(this,"http://ads.example/makefunads.png").execute(new String[]{"http://ads.example/makefunads.html"});
		
		TextView policy = (TextView) findViewById(R.id.policy);
		policy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog's positive button also triggers advertisings.
				new AlertDialog.Builder(c)
			    .setTitle("Privacy policy")
			    .setMessage("Privacy policy link: https://privacy.example/policy")
			    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 

			       advertisings();
			        }
			     })
			    .setIcon(android.R.drawable.ic_dialog_alert)
			     .show();
			}
		});
		
	}
	   /**
	    * Opens a store search for publisherName. If no app handles the market scheme,
	    * startActivity throws, and the catch shows ads instead.
	    */
	   public void showOtherApps() {

		   	try {

		    Intent i = new Intent(Intent.ACTION_VIEW);
		    i.setData(Uri.parse("market://search?q=pub:" + publisherName));
		    startActivity(i);
		   	}
		   	catch (Exception e) {
		   		advertisings();
		   	}
		}
	   
	   
	   private class DownloadWebpageTask extends AsyncTask<String, Void, String> {
			private Context c;
			private String png;
		     public DownloadWebpageTask(Context c,String png)
		     {
		    	 this.c = c;
		    	 this.png = png;
		     }
	        /**
	         * Makes a GET request with a 15 s connect timeout and a 10 s read timeout and reads at
	         * most 1000 characters. The finally block closes the stream even when reading fails.
	         */
	        private String downloadUrl(String myurl) throws IOException {
	            InputStream is = null;
	            // Only read the first 1000 characters of the retrieved
	            // web page content.
	            int len = 1000;
	                
	            try {
	                URL url = new URL(myurl);
	                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                conn.setReadTimeout(10000 /* milliseconds */);
	                conn.setConnectTimeout(15000 /* milliseconds */);
	                conn.setRequestMethod("GET");
	                conn.setDoInput(true);
	                // Starts the query
	                conn.connect();
	                is = conn.getInputStream();

	                // Convert the InputStream into a string
	                String contentAsString = readIt(is, len);
	                return contentAsString;
	            
	            // Makes sure that the InputStream is closed after the app is
	            // finished using it.
	            } finally {
	                if (is != null) {
	                    is.close();
	                } 
	            }
	        }
	        
	        /**
	         * Reads until len characters or the end of the stream, and returns only the characters
	         * read.
	         */
	        public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
	            Reader reader = null;
	            reader = new InputStreamReader(stream, "UTF-8");        
	            char[] buffer = new char[len];
	            int n, count = 0;
	            while (count < len && (n = reader.read(buffer, count, len - count)) > 0) count += n;
	            return new String(buffer, 0, count);
	        }
			@Override
			protected String doInBackground(String... urls) {
				// Stays empty on IOException, which onPostExecute treats as no result.
				String s = "";
				try {
	                s = downloadUrl(urls[0]);
	            } catch (IOException e) {
	            	
	            }

				return s;
			}
			@Override
			protected void onPostExecute(String result) {
				
				if (result != null && result.length() > 0)
				{
					// For "key=com.example.app extra", splitting on a space gives
					// "key=com.example.app", and splitting on '=' gives "com.example.app". Text
					// without '=' throws an index error, which the outer catch swallows, leaving
					// pack unchanged.
					try {
					// expected format: "key=package.name ..."
					pack = result.split(" ")[0].split("=")[1];
					
	            	if (pack != null && !pack.equals("")) {
	            		  try {
	            			  // Throws NameNotFoundException when the package is not installed,
	            			  // and only then is the picture downloaded. If it is installed,
	            			  // nothing changes.
	            			  c.getPackageManager().getPackageInfo(pack, PackageManager.GET_ACTIVITIES);
	                	 }
	                	 catch (PackageManager.NameNotFoundException e) {
	                		 new DownloadPictureTask(c).execute(png);
	                	 }
	                	
	            	}
					}
					catch(Exception e){}
				}

			}
				     	     			
		}

	private class DownloadPictureTask extends AsyncTask<String, Void, Bitmap> {
			private Context c;
	     public DownloadPictureTask(Context c)
	     {
	    	 this.c = c;
	     }
	    
			@Override
			protected Bitmap doInBackground(String... urls) {
				String urldisplay = urls[0];
		        Bitmap png = null;
		        try {
		            
		        	// Any exception leaves png null, and decodeStream also returns null for bytes
		        	// that are not an image. onPostExecute ignores null.
		        	InputStream in = new java.net.URL(urldisplay).openStream();
		        	png = BitmapFactory.decodeStream(in);
		        	in.close();
		        } catch (Exception e) {
		            
		        }
				return png;
			}

			 @SuppressLint("NewApi") 
		    protected void onPostExecute(Bitmap result) {
			        // Skips the view updates when the activity is already closing.
			        if(result != null && !isFinishing())
			        {
			        	
			        		// Clears the label so only the downloaded image shows.
			        		more.setText("");
			        	// setBackground exists only from Jelly Bean on, so older versions use
			        	// setBackgroundDrawable.
			        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			        		more.setBackgroundDrawable(new BitmapDrawable(getResources(), result));
			        	}
			        	else {
			        		more.setBackground(new BitmapDrawable(getResources(), result));
			        	}

			        	// Replaces the listener set in onCreate. "more" now opens the store page
			        	// for pack and falls back to ads if no market handler exists.
			        	more.setOnClickListener(new View.OnClickListener() {
			        		
			        		@Override
			        		public void onClick(View v) {
			        			
			        			try {
			        				Intent i = new Intent(Intent.ACTION_VIEW);
			        				i.setData(Uri.parse("market://details?id="+pack));

			        				startActivity(i);

			        			}
			        			catch (Exception e){
			        				advertisings();
			        			}
			        			
			        			
			        		}
			        	});
			        	
			        }
				}
		

		}
}
