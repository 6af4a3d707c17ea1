/*
 * Shows the splash layout for 2.5 seconds on a background thread, then branches on whether a saved
 * user with a token exists. With a token it opens Dashboard and sends the FCM registration token
 * through UpdateGCMAsyncTask. Without one it shows an auto-scrolling tutorial pager, whose finish
 * button leads to LoginActivity. A one-time flag kept through Utils clears the saved user the
 * first time the check runs. The base context is wrapped to the "en" locale before the activity
 * attaches.
 */
package com.velraren;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.velraren.adapter.ImagePagerAdapter;
import com.velraren.async.UpdateGCMAsyncTask;
import com.velraren.utils.MyContextWrapper;
import com.velraren.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import pl.pzienowicz.autoscrollviewpager.AutoScrollViewPager;

public class SplashActivity  extends AppCompatActivity{

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These window flags and the no-title request come before super.onCreate and
		// setContentView, because requestWindowFeature must run before any content is added or
		// Android throws.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);		
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.splash_screen);
		
		// This runs only once: after the flag is stored as true, later launches keep the saved
		// user.
		if(!Utils.getIsLoginClearedForServerUpdate(getApplicationContext())){
			Utils.setIsLoginClearedForServerUpdate(getApplicationContext(), true);
			Utils.setUser(context, null);
		}
		
		initSplashLayout();
	}



	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(MyContextWrapper.wrap(newBase,"en"));
	}

	public  void initSplashLayout(){
		
		Thread runner = new Thread(){
			
			@Override
			public void run() {
				try {
					// An interrupt only prints the trace, and the branch below then runs at once.
					sleep(2500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				
				}
				Utils.getUser(context);
				
				// This code runs on the background thread, so each UI change is posted with
				// runOnUiThread.
				if(Utils.getUser(context) !=null && Utils.getUser(context).getToken()!= null){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							doLogin();
						}
					});
				}else{
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							initTutorial();
						}
					});
				}
			}
		
		};
		runner.start();
		
	
	}
	
	
	
	

	public void initTutorial(){

		View rlTutorial = findViewById(R.id.rlTutorial);
		rlTutorial.setVisibility(View.VISIBLE);

		ImagePagerAdapter adapter = new ImagePagerAdapter(context);
		AutoScrollViewPager viewPager = findViewById(R.id.viewPager);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setAdapter(adapter);

		WormDotsIndicator wormDotsIndicator= findViewById(R.id.dotsIndicator);
		wormDotsIndicator.setVisibility(View.VISIBLE);
		wormDotsIndicator.setViewPager(viewPager);
		showSystemOptions();
		// Pages change automatically every 5000 ms.
		viewPager.setInterval(5000);


		viewPager.startAutoScroll();
		
		View button = findViewById(R.id.btFinish);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLogin();

			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Button button = findViewById(R.id.btFinish);
				// Position 2 is the third page. The finish button appears on the first visit there
				// and is never hidden again when the user pages back.
				if(position==2){
					button.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	

	}


	public void doLogin(){
		
		// The one-time flag is set again here, so the user-clearing step in onCreate is skipped
		// after this path too.
		Utils.setIsLoginClearedForServerUpdate(getApplicationContext(), true);

			Intent intent = new Intent(SplashActivity.this, Dashboard.class);
			startActivity(intent);
			finish();
			// The token request starts after finish(). Its listener runs later and still passes
			// this activity's context to UpdateGCMAsyncTask.
			FirebaseMessaging.getInstance().getToken()
			.addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (!task.isSuccessful()) {
						Log.w("SplashActivity", "Fetching FCM registration token failed", task.getException());
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();

					new UpdateGCMAsyncTask(context).execute(token);

					Log.e("newToken", token);
				}
			});




	}


	public void showLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();

	}



	public void showSystemOptions(){
		getWindow().getDecorView().setSystemUiVisibility(

				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

		// setSystemUiVisibility replaces the whole flag set, so this second call decides the
		// result: immersive without the sticky flag.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE); //hide navigation bar

	}
}
