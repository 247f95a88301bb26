/*
 * Screen where holding a finger on the weight image plays a frame sequence in the result view, and
 * releasing hides it and resets it. A Timer thread advances the frame index every 900 ms while the
 * image is held and the activity is not paused, and the image itself is set on the UI thread. When
 * the "help" preference saved by FirstActivity is true, an animated finger overlay is shown until
 * the first press. onDestroy cancels the timer.
 */
package us.valbevan.kitchen.alcolovers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements View.OnTouchListener{
    private ImageView weight;
    private ImageView finger;
    private ImageView item;
    private SharedPreferences prefs;
    private ImageView result;
    /**
     * Set by onTouch on the UI thread and read by the timer thread on each tick.
     */
    private boolean isOnWeight = false;
    private boolean isPaused = false;
    private boolean showHelp = true;
    private Animation animFadein,animFadein2;
    /**
     * Frame list played in order. An entry repeated consecutively stays on screen for several 900
     * ms ticks.
     */
    private int[] images = { R.drawable.gbsr, R.drawable.vcx,R.drawable.vbcc,R.drawable.vbcc,R.drawable.www,R.drawable.rgew,R.drawable.ewqw,R.drawable.zxz,R.drawable.rewt,R.drawable.rewt,R.drawable.rewt,R.drawable.dsg,R.drawable.a8,R.drawable.a9,R.drawable.w3w,R.drawable.twehj,R.drawable.twehj,R.drawable.hgrs2};
    /**
     * Index into images, reset to 0 on release.
     */
    private int imageActual = 0;
    private Timer timer;
    private StartAppAd startAppAd = new StartAppAd(this);
    
    @Override
	public void onBackPressed() {
    	// The unbraced if covers only the next statement, so super.onBackPressed always runs.
    	if(System.currentTimeMillis() > 1538643600000l)
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Keeps the display on while this screen is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StartAppSDK.init(this, FirstActivity.StartApp, true);
		setContentView(R.layout.weight);
		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Default true matches FirstActivity's checkbox default.
		showHelp = prefs.getBoolean("help", true);
		weight = (ImageView)findViewById(R.id.aaa);
		result = (ImageView)findViewById(R.id.s);
		// Hidden until the first press.
		result.setVisibility(View.INVISIBLE);
		weight.setOnTouchListener(this);
        // Ticks every 900 ms from the start until onDestroy, on a timer thread. It only advances the
        // index; the image is set on the UI thread, since views must not be touched from other
        // threads.
        timer = new Timer();
        // First run with no delay, then every 900 ms at a fixed rate.
        timer.scheduleAtFixedRate(new TimerTask(){ 
       
            public void run(){
            	if(isOnWeight && !isPaused)
            	{
            	imageActual++;
            	// after the last image, loop back to the first quarter's end
            	if(imageActual == images.length) imageActual = images.length / 4;
            	// Copies the index because the Runnable runs later, and imageActual may change
            	// meanwhile, for example when a release resets it.
            	final int frame = imageActual;
            	runOnUiThread(new Runnable() {
                    public void run() {
                    	  result.setImageResource(images[frame]);
                    }
                });

            	}
        
            }
        },0,900);
        
        finger = (ImageView)findViewById(R.id.bb);
        item = (ImageView)findViewById(R.id.d);
        if(showHelp){
            animFadein = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fasen); 
            animFadein2 = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.uuup); 
	        finger.startAnimation(animFadein);
	        item.startAnimation(animFadein2);
	  		Handler handler = new Handler();
	  		// Swaps the finger image after 5 s, whether or not the overlay has been hidden by
	  		// then.
	  		handler.postDelayed(new Runnable() {
	  		  @Override public void run() {
	  			finger.setImageResource(R.drawable.vdcx);
	  		  }
	  		}, 5000);
        } else {
            finger.setVisibility(View.INVISIBLE);
            item.setVisibility(View.INVISIBLE);
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// On press, showing the result and setting isOnWeight lets the timer start advancing
		// frames. The help overlay is removed for the rest of this screen's life.
		if(v.getId() == weight.getId() && event.getAction()==MotionEvent.ACTION_DOWN){
			result.setVisibility(View.VISIBLE);
			isOnWeight = true;
			if(showHelp){
	            finger.setVisibility(View.INVISIBLE);
	            item.setVisibility(View.INVISIBLE);           
	            finger.clearAnimation();
	            item.clearAnimation();
			}
		}
		else if(v.getId() == weight.getId() && event.getAction()==MotionEvent.ACTION_UP){
			// Resetting the index makes the next press start the sequence again from the
			// beginning.
			result.setVisibility(View.INVISIBLE);
			isOnWeight = false;
			imageActual = 0;
		}
            // Returning true consumes the press, which is what keeps the later ACTION_UP coming to
            // this listener.
            return true;
	}
	
    @Override
    protected void onPause() {
    	// Freezes the frame index without resetting it, so resuming continues from the same frame.
    	isPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
    	isPaused = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
    	// Stops the timer thread, which otherwise keeps running after the activity is gone.
    	timer.cancel();
        super.onDestroy();
    }
	
}
