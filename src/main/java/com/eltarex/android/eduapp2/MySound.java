/*
 * Loads every clip into three SoundPools at construction and plays each one by a fixed index. The
 * pools hold six voice effects, ten number clips whose set depends on the lang resource, and ten
 * floor clips. Raw resources are looked up by name at run time. After release() frees all three
 * pools, the play methods must not be called, since the pools are then null.
 */
package com.eltarex.android.eduapp2;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class MySound {
	SoundPool spSE, spNumber, spFloor;
	int[] spSEId, spNumberId, spFloorId;
	
	public MySound(Context ctx){
		int resId;
		
		// Born
		spSE = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		spSEId = new int[6];
		resId = ctx.getResources().getIdentifier("born", "raw", ctx.getPackageName());
		spSEId[0] = spSE.load(ctx, resId, 1);
		// Onegai
		resId = ctx.getResources().getIdentifier("onegai", "raw", ctx.getPackageName());
		spSEId[1] = spSE.load(ctx, resId, 1);
		// Yoroshiku
		resId = ctx.getResources().getIdentifier("yoroshikune", "raw", ctx.getPackageName());
		spSEId[2] = spSE.load(ctx, resId, 1);
		// TanoMu
		resId = ctx.getResources().getIdentifier("tanomuwa", "raw", ctx.getPackageName());
		spSEId[3] = spSE.load(ctx, resId, 1);
		// Arigato
		resId = ctx.getResources().getIdentifier("arigato", "raw", ctx.getPackageName());
		spSEId[4] = spSE.load(ctx, resId, 1);
		// ookini
		resId = ctx.getResources().getIdentifier("ookini", "raw", ctx.getPackageName());
		spSEId[5] = spSE.load(ctx, resId, 1);
		
		
		// Number
		spNumber = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		spNumberId = new int[10];
		for(int i=0; i<10; i++){
			// A lang of jp selects the j1 to j10 clips, and any other value selects e1 to e10.
			if(ctx.getResources().getText(R.string.lang).equals("jp")){
				resId = ctx.getResources().getIdentifier("j"+(i+1), "raw", ctx.getPackageName());
			}
			else{
				resId = ctx.getResources().getIdentifier("e"+(i+1), "raw", ctx.getPackageName());
			}
			spNumberId[i] = spNumber.load(ctx, resId, 1);
		}
		
		// Floor
		spFloor = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		spFloorId = new int[10];
		for(int i=0; i<10; i++){
			resId = ctx.getResources().getIdentifier("f"+(i+1), "raw", ctx.getPackageName());
			spFloorId[i] = spFloor.load(ctx, resId, 1);
		}
	}
	
	
	public void playBorn(){
		// Arguments: left and right volume 1, priority 1, no loop, normal rate.
		spSE.play(spSEId[0], 1, 1, 1, 0, 1);
	}
	public void playOnegai(){
		spSE.play(spSEId[1], 1, 1, 1, 0, 1);
	}
	public void playYoroshikune(){
		spSE.play(spSEId[2], 1, 1, 1, 0, 1);
	}
	public void playTanomuwa(){
		spSE.play(spSEId[3], 1, 1, 1, 0, 1);
	}
	public void playArigato(){
		spSE.play(spSEId[4], 1, 1, 1, 0, 1);
	}
	public void playOokini(){
		spSE.play(spSEId[5], 1, 1, 1, 0, 1);
	}
	
	
	/**
	 * floor is a 0-based index from 0 to 9, so 0 plays the clip whose name ends in 1.
	 */
	public void playNumber(int floor){
		spNumber.play(spNumberId[floor], 1, 1, 1, 0, 1);
	}
	
	public void playFloor(int floor){
		spFloor.play(spFloorId[floor], 1, 1, 1, 0, 1);
	}
	
	public void release(){
		if(spSE!=null){
			spSE.release();
		}
		spSE = null;
		if(spNumber!=null){ 
			spNumber.release();
		}
		spNumber = null;
		if(spFloor!=null){
			spFloor.release();
		}
		spFloor = null;
	}
	
}
