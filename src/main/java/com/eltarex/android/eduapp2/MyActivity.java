/*
 * Full-screen activity that keeps the screen on, places the game surface in one LinearLayout and
 * the ad bar in another, and forwards lifecycle events to both. onCreate must create sv and
 * eltarexAd before the later callbacks use them. A two-item options menu either finishes the
 * activity or opens a web page in a browser.
 */
package com.eltarex.android.eduapp2;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Hosts the game surface and the ad bar. It drives EltarexAdUnity through the activity lifecycle.
 */
public class MyActivity extends Activity {
	MySurfaceView sv;
	private EltarexAdUnity eltarexAd;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.log("onCreate");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// requestWindowFeature must run before setContentView, which comes after it here.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The volume keys control the music stream, which MySound plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        setContentView(R.layout.main);

        // SurfaceViewをセット
        LinearLayout ll = this.findViewById(R.id.id_ll);
        sv = new MySurfaceView(this);
        ll.addView(sv);
        
        // アドセット
        LinearLayout ads = this.findViewById(R.id.ads);
        eltarexAd = new EltarexAdUnity(this, this, ads);
        // start() may fetch the ad order on a worker thread; the result comes back to this
        // activity's main thread.
        eltarexAd.start();
    }
	
	
	@Override
	protected void onResume(){
		Globals.log("Resume1");
		super.onResume();
		sv.resume();
		eltarexAd.resume();
	}
	
	@Override
	protected void onRestart(){
		Globals.log("onRestart");
		super.onRestart();
		eltarexAd.restart();
	}
	
	@Override
	protected void onPause(){
		Globals.log("Pause");
		super.onPause();
		sv.pause();
		// stop() pauses only the AdMob view.
		eltarexAd.stop();
	}
	
	@Override
	protected void onDestroy(){
		Globals.log("onDestroy");
		super.onDestroy();
		eltarexAd.destroy();
		eltarexAd=null;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_SEARCH){
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		
		// メニューの作成
		menu.add(0, 1, 0, R.string.MENU1);
		menu.add(0, 2, 0, R.string.MENU2);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Intent it;
		// MENU_END＝終了
		if(item.getItemId()==1){
			finish();
		}
		//MENU_GOSITE＝公式サイト
		else if(item.getItemId()==2){
			// Chooses by the lang string resource, the same check MySound uses for its number
			// clips.
			if (getResources().getText(R.string.lang).equals("jp"))
				it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://adconfig.example/"));
			else
				it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://adconfig.example/"));
			startActivity(it);
		}	
		return super.onOptionsItemSelected(item);
	}
	
	
}
