/*
 * Spins the splash image with the rotate animation. When the animation ends, it closes itself and
 * routes by stored session: no saved email opens AcSetupActivity, and any saved email opens
 * LoginActivity. The session is read at animation end, so it reflects what is stored at that
 * moment.
 */
package com.gallefen.parentsportal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import app.util.AppInitializer;
import app.util.SessionManager;

import androidx.appcompat.app.AppCompatActivity;

import com.gallefen.parentsportal.activities.AcSetupActivity;
import com.gallefen.parentsportal.activities.LoginActivity;
import com.gallefen.parentsportal.allied_schools_ag13_isb.R;

import java.util.HashMap;

public class Splash extends AppCompatActivity {

	public Context context;

	
	
	public HashMap<String, String> sessionData;
public SessionManager prefManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // requestWindowFeature must be called before setContentView; Android throws if a window
	  // feature is requested after the content is set.
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.activity_splash);
	  context =this;
	  
	  prefManager = new SessionManager(context);
	  
	  new AppInitializer(context);
	  
	  final ImageView ivSplash = (ImageView) findViewById(R.id.ivSplash);
	  Animation animation = AnimationUtils.loadAnimation(getBaseContext(),R.anim.rotate);
	           ivSplash.startAnimation(animation);
	  animation.setAnimationListener(new Animation.AnimationListener() {
	   public void onAnimationRepeat(Animation animation) {

	   }

	   public void onAnimationStart(Animation animation) {

	   }

	   // finish() only marks the splash to close, so the intent below is still built and started
	   // from this activity.
	   public void onAnimationEnd(Animation animation) {
		   finish();
		   
		   Intent i;
		   sessionData =prefManager.getUserDetails();
		     // The null test must come first: || short-circuits, so length() and equals() run only
		     // on a non-null email.
		     if((sessionData.get("email")==null)||
			    	 sessionData.get("email").length()==0||
						sessionData.get("email").equals("") ){
		    	 
		    
		     i=new Intent(Splash.this,AcSetupActivity.class);
		    	 
		   
		     }
		    else{
		    	 i = new Intent(Splash.this,LoginActivity.class);
		    	
		    }
		    	  
		    	  
	    startActivity(i);
	    
	     
	   }
	  }
	    );

	 }
	}
