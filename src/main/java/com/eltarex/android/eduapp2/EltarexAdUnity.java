/*
 * Picks, in weighted random order, which banner ad to show in a given LinearLayout: an AdMob view
 * (key MOB) or an EltarexAdNetWork view (key ATC). The constructor restores the user ID, the last
 * server reply and both fetch times from the default SharedPreferences, and builds AdPriority from
 * the stored reply. start() then either fetches a new reply on a worker thread, when the refetch
 * interval has passed, or reuses the stored order. AdStart shows the ad in slot AdPriCounter of
 * AdPriority. A failure message posted to hanError removes that view and calls start() again,
 * which moves on to the next slot.
 */
package com.eltarex.android.eduapp2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class EltarexAdUnity {
	// 設定
	private boolean isJp; // 日本語モードか否か
	private String Country; // 国
	private Context con; // context
	private Activity activity; // Activity
	private LinearLayout ParentFL; // 上位のレイアウト
	private String UserId; // ユーザーID
	/**
	 * Epoch milliseconds of the last successful fetch; it is 0 until one succeeds, so the first
	 * start() with a network fetches.
	 */
	private long LastAccess; // 最終ネットワークアクセス
	/**
	 * Refetch interval in seconds, taken from the first line of the reply; start() multiplies it
	 * by 1000 before adding it to LastAccess.
	 */
	private long NextAccess; // 次回ネットワークアクセス(永続化)
	float Density; // ピクセル密度

	// Adview定義
	private InterstitialAd interstitial;	// admob
	private AdView Admob; // admob
	private EltarexAdNetWork AdEltarex; // eltarex
	private View AdSurupassView; // Surpass
	/**
	 * Maps each key in sAds to its 1-based position (ATC to 1, MOB to 2). AdPriority stores these
	 * codes, and a 0 there means an empty slot.
	 */
	public HashMap<String, Integer> map; // AdMap
	/**
	 * Raw text of the last successful reply, persisted so MakePriority can rebuild the order
	 * without a fetch.
	 */
	private String NetRet;
	
	/**
	 * The order here fixes the codes in map and the fallback order MakePriority uses when a reply
	 * can't be parsed.
	 */
	private String[] sAds = { "ATC", "MOB" };
	private Random rand = new Random(System.currentTimeMillis());
	/**
	 * Index into AdPriority of the slot AdStart shows; AdStart wraps it to 0 once it passes the
	 * end.
	 */
	private int AdPriCounter = 0;
	private int[] AdPriority = new int[sAds.length]; // 優先度

	// 標準コンストラクター
	public EltarexAdUnity(Context context, Activity act, LinearLayout fl) {
		this(context, act, fl, false);
	}

	// 詳細コンストラクタ
	public EltarexAdUnity(Context context, Activity act, LinearLayout fl,
			boolean _splashOnExit) {

		con = context;
		activity = act;
		ParentFL = fl;
		DisplayMetrics met = new DisplayMetrics();
		WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(met);
		Density = met.density;

		// Ad初期化
		AdEltarex = null;
		Admob = null;
		AdSurupassView = null;
		
		// MAPローディング
		map = new HashMap<String, Integer>();
		for (int i = 0; i < sAds.length; i++) {
			map.put(sAds[i], i + 1);
		}

		// 言語
		isJp = true;
		Country = "";
		// If reading the locale throws, the defaults above stay: Japanese mode and an empty
		// country.
		try {
			isJp = con.getResources().getConfiguration().locale.getLanguage()
					.equals("ja");
			Country = Locale.getDefault().getCountry();
		} catch (Exception e) {
			MyLog("**ERR** e=" + e.toString());
		}

		// hanError
		hanError = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				AdDisplayErr(map.get(msg.obj));
			}
		};

		// 優先度初期化
		AdPriCounter = -1;
		for (int i = 0; i < AdPriority.length; i++) {
			AdPriority[i] = 0;
		}

		// メモリ取得
		getMemorys();
		
		// ユーザーレジストID
		if (UserId.equals(""))
			UserId = makeRegkey();
		
		// ネットワークアクセス
		if (NextAccess == 0)
			NextAccess = 14400;	// 14400秒(4時間)
		
		MyLog("Start!");
		MyLog("  JP?=" + isJp);
		MyLog("  Density=" + Density);
		MyLog("  Ads..." + Arrays.toString(sAds).replaceAll(" ",""));
		
		// Builds the order from the stored reply, or the fixed sAds order if it can't be parsed,
		// so AdStart has something to show before any fetch.
		MakePriority();

	}

	//// ＜＜＜＜＜＜＜＜＜＜ パブリック ＞＞＞＞＞＞＞＞＞＞
	/** 広告開始 */
	public void start() {
		// カウンタ
		AdPriCounter++;
		
		// ネットワーク接続確認
		ConnectivityManager cm = (ConnectivityManager) 
			con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network nothing is fetched or shown, and the counter stays advanced.
		if (ni==null) {
			MyLog("Network not enable...(END)");
		} else {
			// 通信可能な場合
			// 最終ネットワークアクセス判断
			if ((LastAccess+(NextAccess*1000))<System.currentTimeMillis()) {
				// URL作成
				final String defaultURL = "http://adconfig.example/apps_settings/and/ad/EduApp2";
				// The language suffix, the user ID and the country are appended raw after ? and &,
				// with no parameter names and no encoding.
				String url = defaultURL + ((isJp == true) ? "JP" : "EN");
				url += "?"+UserId;	// UI
				url += "&"+Country;	// Country
				MyLog("LANG=" + con.getResources().getConfiguration().locale.getLanguage() + ", URL=" + url);
				// ネットワークアクセス
				NetWorkAccess(url, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						AfterNetwork((String) msg.obj);
					}
				});
			} else {
				
				// ネットアクセス不要　※バックアップを使用
				MyLog("(1)NetWork Access...no [Use Backup]");
				
				// プライオリティ
				try{
					MyLog("  Priority...");
					for (int i = 0; i < AdPriority.length; i++) {
						if (AdPriority[i]==0)
							continue;
						MyLog("  ["+i +"]="+AdPriority[i]+"("+sAds[AdPriority[i]-1]+")");
					}
				}catch(Exception e){
					MyLog("**ERR** e=" + e.toString());
				}
				
				// 広告表示へ移行
				AdStart();
			}
		}
		
	}
	/** ネットワークアクセス後 */
	public void AfterNetwork(String ret) {
		// 戻り値格納
		if (ret!=null) {
			// Only a non-null reply replaces NetRet and AdPriority. On null, LastAccess stays as
			// it was, so the next start() tries to fetch again.
			NetRet = ret;
			MakePriority();
			// 最終ネットワークアクセス変更
			LastAccess = System.currentTimeMillis();
			// Persists the reply, the new LastAccess, the NextAccess that MakePriority just set
			// and the user ID together.
			putMemorys();
			// Restarts from slot 0 of the freshly built order.
			AdPriCounter = 0;

			MyLog("(1)NetWork Access...YES! [Use New Data]");
		} else {
			MyLog("(1)NetWork Access...yes But Error! [Use Backup]");
		}
	
		// プライオリティ
		try{
			MyLog("  Priority...");
			for (int i = 0; i < AdPriority.length; i++) {
				if (AdPriority[i]==0)
					continue;
				MyLog("  ["+i +"]="+AdPriority[i]+"("+sAds[AdPriority[i]-1]+")");
			}
		}catch(Exception e){
			MyLog("**ERR** e=" + e.toString());
		}
	
		// 広告表示へ移行
		AdStart();
	}

	/** プライオリティ作成 List->Int Array No.シャッフル */
	public void MakePriority() {
		// Expected reply: a first line holding the refetch interval in seconds, then lines of a
		// key from sAds, a tab and an integer weight. Lines of another shape, unknown keys and
		// weights of 0 are ignored.
		try {

			// 初期化
			for (int i = 0; i < AdPriority.length; i++)
				AdPriority[i] = 0;
			
			// 改行区切りの文字列を配列に格納
			String[] line = NetRet.split("\n");
			if (line.length<1)
				throw new Exception("NetworkReturn...NoData");
			
			//　1行目
			if (line[0].equals(""))
				throw new Exception("NetworkReturn...line1,notData line="+line.toString());
			if (line[0].trim().matches("[^0-9]")==true)
				throw new Exception("NetworkReturn...line1,notNumber line="+line.toString());
			// NextAccess is set before the weights are read, so a later failure still keeps this
			// interval. A first line that isn't a valid int makes parseInt throw into the
			// fallback.
			NextAccess = Integer.parseInt(line[0].trim());
			
			// Adデータ取得 行
			int sum = 0;
			int[] AdPers = new int[sAds.length];
			for (int i = 0; i < AdPers.length; i++) {
				AdPers[i] = 0;
			}
			for (int i = 1; i < line.length; i++) {
				String[] items = line[i].trim().split("\t");
				if (items.length != 2)
					continue;
				// Skips weights containing any non-digit, such as a minus sign, so only
				// non-negative values reach parseInt; a value too large for int still throws and
				// triggers the fallback.
				if (items[1].matches(".*[^0-9].*")==true)
					continue;
				int num = Integer.parseInt(items[1]);
				if (num == 0)
					continue;
				for(int j=0;j<sAds.length;j++) {
					if (sAds[j].equals(items[0])==false)
						continue;
					AdPers[j] = num;
					sum += num;
					break;
				}
			}
			
			// ランダム配列作成
			for (int i=0;i<AdPriority.length && sum>0;i++) {
				int hit = rand.nextInt(sum)+1;
				int bk = 0;
				for (int j=0;j<AdPers.length;j++) {
					if (AdPers[j]==0)
						continue;
					if ((bk+1<=hit)&&(hit<=bk+AdPers[j])) {
						AdPriority[i]=map.get(sAds[j]);
						sum-=AdPers[j];
						AdPers[j]=0;
						break;
					} else {
						bk+=AdPers[j];
					}
				}
			}
		} catch (Exception e) {
			MyLog("**ERR** e=" + e.toString());
			// Fallback for any exception above: every slot gets the fixed sAds order, ATC then
			// MOB, so a bad reply still leaves both ads in the rotation.
			for (int i = 0; i < sAds.length; i++) {
				AdPriority[i] = map.get(sAds[i]);
			}
		}
	}

	/** 広告表示 */
	public void AdStart() {
		try {
			// 優先度カウンタチェック
			if (AdPriCounter>=AdPriority.length) {
				AdPriCounter=0;
			}
			// 使用する広告のログ
			try {
				if (AdPriority[AdPriCounter] != 0) {
					MyLog("(2)AdStart... Counter=[" + AdPriCounter + "], Use Ad=" + 
							sAds[AdPriority[AdPriCounter]-1] + "(Map:"+AdPriority[AdPriCounter]+")");
				} else {
					MyLog("(2)AdStart... Counter=[" + AdPriCounter + "], Use Ad=(Nothing)");
				}
			} catch (Exception e) {
				MyLog("**ERR** e=" + e.toString());
			}

			// 実際の表示
			if(AdPriority[AdPriCounter]==map.get("MOB")) {
				InitAdMob(); // admob
			} else if(AdPriority[AdPriCounter]==map.get("ATC")) {
				InitEltarex();// eltarex
			} 

		} catch (Exception e) {
			e.printStackTrace();
			MyLog("AdStart Error! ="+e.toString());
		}
	}

	/** 広告リジェクト or Error */
	public void AdDisplayErr(int Code) {
		MyLog("(3) AdDisplayErr...Code=" + Code);
		try {
			// 広告非表示
			if(Code==map.get("MOB")) {
				TermAdmob(); // admob
			} else if(Code==map.get("ATC")) {
				TermEltarex();// eltarex
			}
			
			// 広告切替え準備
			start(); 
		} catch (Exception e) {
			e.printStackTrace();
			MyLog("AdDisplayErr Error! ="+e.toString());
		}
	}

	/** ShowFinish */
	public void showFinish() {
		// NOP
		MyLog("Call showFinish. Do nothing...");
	}

	/** first Dialog */
	public void showFirstDialog() {
		// NOP
		MyLog("Call showFirstDialog. Do nothing...");
		return;
	}

	/** 再開 */
	public void resume() {
		MyLog("Resume...");
		
		// admob
		if (Admob != null) {
			MyLog("Admob resume");
			Admob.resume();
		}
	}

	/** 停止 */
	public void stop() {
		MyLog("Stop...");
		
		// admob
		if (Admob != null) {
			MyLog("Admob stop");
			Admob.pause();
		}
	}

	/** 再スタート */
	public void restart() {
		MyLog("Restart...");
	}

	/** 終了 */
	public void destroy() {
		MyLog("Destroy...");

		// eltarex
		if (AdEltarex!=null)
			AdEltarex.MyDestroy();
		AdEltarex = null;

	}

	//// ＜＜＜＜＜＜＜＜＜＜ AdX系 ＞＞＞＞＞＞＞＞＞＞
	public void InitAdMob() {
		MyLog("Admob Init Start!");
		
		AdSize adSize = AdSize.SMART_BANNER;
		// Each call builds and adds a new AdView, and the unit ID is chosen by isJp.
		Admob = new AdView(activity);
		Admob.setAdSize(adSize);
		if (isJp)
			Admob.setAdUnitId("YOUR_ADMOB_UNIT_ID_JP");
		else
			Admob.setAdUnitId("YOUR_ADMOB_UNIT_ID_EN");
		Admob.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				MyLog("Admob OK!");
				// Asks ParentFL to lay out again now that the loaded ad has content.
				Admob.requestLayout();
			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
				MyLog("Admob onFailedToReceiveAd!");
				// Posts the key MOB to hanError, so AdDisplayErr runs on hanError's thread and not
				// inside the listener callback.
				Message msg = new Message();
				msg.obj="MOB";
				hanError.sendMessage(msg);
			}
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		// The view is attached before loadAd, so it sits in ParentFL while the request is pending.
		ParentFL.addView(Admob);
		Admob.loadAd(adRequest);
		MyLog("Admob Init OK!");
	}

	public void TermAdmob() {
		if (Admob!=null)
			ParentFL.removeView(Admob);
		Admob = null;
	}

	//// ＜＜＜＜＜＜＜＜＜＜ monois系 ＞＞＞＞＞＞＞＞＞＞
	/** 広告開始 */
	public void InitEltarex() {
		
		String no = null;
		boolean isTablet = true;
		
		// タブレットか否かで分ける
		WindowManager wm = (WindowManager)con.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int width = disp.getWidth();
		float density = con.getResources().getDisplayMetrics().density;
		// Width in dp decides the size. At 728 dp or wider the tablet ID and a 728x90 dp slot are
		// used, otherwise the 320x50 dp one. Example: 1080 px at density 2.625 is about 411 dp, so
		// a phone.
		if (width/density >= 728) {
			// タブレト
			no = EltarexAdDefUnity.EltarexAdNetworkTablet_NO;
			isTablet = true;
		} else {
			no = EltarexAdDefUnity.EltarexAdNetwork_NO;
			isTablet = false;
		}
		
		// Gets hanError and the key ATC, the key that map resolves so AdDisplayErr calls
		// TermEltarex.
		AdEltarex = new EltarexAdNetWork(
				con, hanError, "ATC", no,
				(!isJp) ? "en" : "jp");

		// 広告セット
		ViewGroup.LayoutParams lp = null;
		// Converts dp to px with rounding. At density 2.625, 320 dp becomes 840.5, cast to 840 px,
		// and 50 dp becomes 131.75, cast to 131 px.
		if (isTablet)
			lp = new ViewGroup.LayoutParams((int)(728*density+0.5f), (int)(90*density+0.5f));
		else
			lp = new ViewGroup.LayoutParams((int)(320*density+0.5f), (int)(50*density+0.5f));
		AdEltarex.setLayoutParams(lp);
		ParentFL.addView(AdEltarex);
		MyLog("EltarexAdOk!");

	}

	public void TermEltarex() {
		// The view leaves ParentFL before MyDestroy runs, and the field is cleared either way.
		if (AdEltarex!=null) {
			ParentFL.removeView(AdEltarex);
			AdEltarex.MyDestroy();
		}
		AdEltarex = null;
	}

	//// ＜＜＜＜＜＜＜＜＜＜ Device Get系 ＞＞＞＞＞＞＞＞＞＞
	// レジストIｄの作成
	public String makeRegkey() {
		// Builds a 23-character ID: AAI, the 14-digit local timestamp from getYmdHis, then 6
		// random characters.
		String ret = "";
		ret = "AAI";
		ret = ret + getYmdHis(); // 14文字
		ret = ret + randmoji(6);
		return ret;
	}

	// YYYYMMDDHHIISS
	public String getYmdHis() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the month + 1 in the format call.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		return String.format("%04d%02d%02d%02d%02d%02d", year, month + 1, day,
				hour, minute, second);
	}

	// ランダム文字列
	public String randmoji(int num) {
		// Seeded from the current time in ms, so two calls within the same millisecond return the
		// same characters.
		Random rand = new Random(System.currentTimeMillis());
		String ret = "";
		for (int i = 0; i < num; i++) {
			// Each of the num characters comes from a 62-character alphabet of digits and lower-
			// and upper-case letters.
			int r = rand.nextInt("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".length());
			ret = ret + "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".substring(r, r + 1);
		}
		return ret;
	}

	//// ＜＜＜＜＜＜＜＜＜＜ メモリ 書きだし、読み込み ＞＞＞＞＞＞＞＞＞＞
	/** メモリ読み出し　onCreate時 */
	public void getMemorys() {
		// APP登録IDの読み出し
		UserId = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext())
				.getString("EltarexAdUserId", "");
		// ネットワーク返却値の読み出し
		NetRet = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext())
				.getString("EltarexAdNetRet", "");
		// 最終ネットワークアクセス
		LastAccess = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext())
				.getLong("EltarexAdLastAccess", 0);
		// 次回のネットワークアクセス
		NextAccess = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext())
				.getLong("EltarexAdNextAccess", 0);
		return;
	}

	/** メモリ書きこみ */
	public void putMemorys() {
		// Writes all four values through one editor. commit writes synchronously, so they are
		// stored before AfterNetwork goes on to AdStart.
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).edit();

		// APP登録IDの書き込み
		ed.putString("EltarexAdUserId", UserId);
		// ネットワーク返却値の書き込み
		ed.putString("EltarexAdNetRet", NetRet);
		// 最終ネットワークアクセス
		ed.putLong("EltarexAdLastAccess", LastAccess);
		// 次回ネットワークアクセス
		ed.putLong("EltarexAdNextAccess", NextAccess);

		ed.commit();
		return;
	}

	//// ＜＜＜＜＜＜＜＜＜＜ ネットワークアクセス ＞＞＞＞＞＞＞＞＞＞
	String sURL = null;
	/**
	 * sURL, sMessage and hand are instance fields that the worker thread reads and writes; each
	 * call overwrites them.
	 */
	String sMessage = null;
	Handler hand = null;
	/**
	 * The request runs on a background thread with 10 s connect and read timeouts. A non-200
	 * status or any exception delivers null to the handler.
	 */
	public void NetWorkAccess(String _url, Handler _hand) {
		sURL = _url;
		hand = _hand;
		// The worker never touches views; it only posts the body to hand, whose thread then runs
		// AfterNetwork.
		Thread th = new Thread(new Runnable() { // スレッド
			@Override
			public void run() {
				// 別スレッドでネットワーク処理を行う
				try {
					HttpClient cli = new DefaultHttpClient();
					HttpParams params = cli.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 10000);
					HttpConnectionParams.setSoTimeout(params, 10000);
					HttpGet method = new HttpGet(sURL);
					method.setHeader("Connection", "Keep-Alive");
					HttpResponse res = cli.execute(method);
					if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new Exception("StatusCode!=200");
					sMessage = EntityUtils.toString(res.getEntity(), "UTF-8");
					MyLog("  [NWA] Response data=" + sMessage.replaceAll("\n", "[LF]").replaceAll("\r", "[CR]"));
				} catch (Exception e) {
					MyLog("  [NWA] *** Response Exception! err=" + e.toString());
					e.printStackTrace();
					sMessage = null;
				}

				Message msg = new Message(); // Message作成
				msg.obj = sMessage;
				hand.sendMessage(msg);
			}
		});
		th.start();
	}

	//// ＜＜＜＜＜＜＜＜＜＜ ログ ＞＞＞＞＞＞＞＞＞＞
	public static void MyLog(String s) {
	}

	//// ＜＜＜＜＜＜＜＜＜＜ ハンドラー ＞＞＞＞＞＞＞＞＞＞
	Handler hanError;

}
