/*
 * Holds ad configuration as constants: two ad unit IDs, one of them for English, settings
 * addresses for phone and tablet, banner and redirect request templates with their network codes,
 * and boolean switches for testing and logging.
 */
package com.eltarex.android.eduapp2;

public class EltarexAdDefUnity {
	//トップの設定
	//1.Admob
	public static final String Ad_Admob_ID = "YOUR_ADMOB_AD_UNIT_ID";	//電話/admob案件GooglePlay用
	
	public static final String Ad_Admob_EN_ID = "YOUR_ADMOB_EN_AD_UNIT_ID";	//電話/admob案件GooglePlay用:英語
	
	public static final String AdFlag_URL = "http://company.example/apps_settings/and/ad/EduApp2";
	public static final String AdFlag_TabletURL = "http://company.example/apps_settings/and/ad/EduApp2Tab";
	
	/**
	 * Both templates take four format arguments in this order: a string, a string, an int and a
	 * string. String.format calls must match that order and those types.
	 */
	public static final String EltarexAdNetwork_URL = "http://bnr.company.example/and/banner/bnr.php?mp=%s&lang=%s&c=%d&t=%s";
	public static final String EltarexAdNetwork_URLRD = "http://bnr.company.example/and/redirect/redirect.php?mp=%s&lang=%s&c=%d&t=%s";
	public static final String EltarexAdNetwork_NO = "ea2";
	public static final String EltarexAdNetworkTablet_NO = "ea2tab";
	
	//フラグ管理
	public static final boolean isTestFLAG = false;
	public static final boolean isLogAAD = false;
	public static final boolean isLogAANW = false;
	//テストの時にAdMobが「テスト端末」にする
	public static final boolean isTestAD = false;
	
	public static final String EltarexAdBannerUrlE = "http://company.example/?utm_source=app&utm_campaign=bnr&utm_medium=ea2and";
	public static final String EltarexAdBannerUrlJ = "http://company.example/?utm_source=app&utm_campaign=bnr&utm_medium=ea2and";

}
