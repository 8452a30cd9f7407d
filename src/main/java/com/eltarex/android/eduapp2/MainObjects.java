/*
 * Runs the two-elevator scene. setSize scales every bitmap and screen position from a 640-wide
 * base layout. touchDown turns taps into floor requests or floor announcements, moves advances
 * both cars one frame, and draws paints everything from the cars' current state. Both cars share
 * this object's sound player through their main reference; pause and resume release and recreate
 * it, so every sound call checks it for null. setSize must run before touchDown or draws, because
 * it creates the bitmaps, rectangles and button points they read.
 */
package com.eltarex.android.eduapp2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;

public class MainObjects {

	MyBitmap[] charas;
	Rect charaLR;
	Rect charaRR;

	MyBitmap building_back;
	Rect building_backR;

	MyBitmap arrow_up;
	MyBitmap arrow_down;
	Rect arrowLR;
	Rect arrowRR;

	MyBitmap[] ele_nums;
	Rect ele_numLR;
	Rect ele_numRR;

	//エレベータの1～10階のボタン
	MyBitmap[] elebtns;	//ボタン(OFF)
	MyBitmap[] elebtns_on;	//ボタン(ON)
	Rect[] eleBtnsLR;
	Rect[] eleBtnsRR;
	Point[] eleBtnsLP;
	Point[] eleBtnsRP;

	MyBitmap elevator;
	Rect elevatorLR;
	Rect elevatorRR;
	
	ElevatorObject leftElevator;
	ElevatorObject rightElevator;

	//サウンド再生
	MySound mysound;
	
	int myW,myH,myW2,myH2;	//自分の大きさ（画面サイズに依存）
	/**
	 * Screen width divided by 640, and every base-layout coordinate is multiplied by it: a
	 * 1080-pixel-wide screen gives 1.6875.
	 */
	float displayRatio;	//画面ピッチ調整パラメータ

	Context ctx;
	MediaPlayer mp;
	private MyBitmap tmpbmp;
	
	Paint pbmp;
	
	float r0;

	//コンストラクタ
	public MainObjects(Context _ctx) {

		ctx = _ctx;
		
		pbmp = new Paint();
		pbmp.setColor(Color.WHITE);
		pbmp.setStyle(Paint.Style.FILL);
		pbmp.setAntiAlias(true);
	
		mysound = new MySound(ctx);
		
		leftElevator = new ElevatorObject(ctx,this);
		rightElevator = new ElevatorObject(ctx,this);
	}


	/**
	 * サイズ変更処理（何回か呼ばれる処理）
	 */
	public void setSize(int _MyW,int _MyH) {
		
		myW = _MyW;
		myH = _MyH;
		myW2 = myW/2;
		myH2 = myH/2;
		// The cast makes this a float division; without it, 1080/640 would give 1.
		displayRatio = (float)myW/Globals._baseWidthX;	//java:Integer/に掛けるとfloatに成る
		
		// Resizing also resets both cars to floor 0 with all requests cleared.
		leftElevator.setSize(_MyW,_MyH);
		rightElevator.setSize(_MyW,_MyH);

		building_back = new MyBitmap(ctx,R.drawable.building_back,displayRatio);
		building_backR = Globals.getDstFromCB(myW2,myH,building_back);

		arrow_down = new MyBitmap(ctx,R.drawable.arrow_down,displayRatio);
		arrow_up = new MyBitmap(ctx,R.drawable.arrow_up,displayRatio);
		// Vertical positions are measured up from the bottom edge: myH minus the base offset
		// scaled by displayRatio.
		arrowLR = Globals.getDstFromRM((int)(75*displayRatio),myH-(int)(756*displayRatio),arrow_down);
		arrowRR = Globals.getDstFromRM((int)(488*displayRatio),myH-(int)(756*displayRatio),arrow_down);

		ele_nums = new MyBitmap[ElevatorObject.STORY];
		for(int i = 0; i < ElevatorObject.STORY; i++) {
			// Drawable names are numbered from 1 while the array is indexed from 0, so index i
			// loads name i+1. getIdentifier returns 0 when no drawable has that name.
			int resID = ctx.getResources().getIdentifier("ele_num_" + (i+1), "drawable", ctx.getPackageName());
			ele_nums[i] = new MyBitmap(ctx,resID,displayRatio);
		}
		ele_numLR = Globals.getDstFromRM((int)(220*displayRatio),myH-(int)(756*displayRatio),ele_nums[0]);
		ele_numRR = Globals.getDstFromRM((int)(633*displayRatio),myH-(int)(756*displayRatio),ele_nums[0]);

		elebtns = new MyBitmap[ElevatorObject.STORY];
		for(int i = 0; i < ElevatorObject.STORY; i++) {
			int resID = ctx.getResources().getIdentifier("elebtn_" + (i+1), "drawable", ctx.getPackageName());
			elebtns[i] = new MyBitmap(ctx,resID,displayRatio);
		}
		elebtns_on = new MyBitmap[ElevatorObject.STORY];
		for(int i = 0; i < ElevatorObject.STORY; i++) {
			int resID = ctx.getResources().getIdentifier("elebtn_on_" + (i+1), "drawable", ctx.getPackageName());
			elebtns_on[i] = new MyBitmap(ctx,resID,displayRatio);
		}
		eleBtnsLR = new Rect[ElevatorObject.STORY];
		eleBtnsLP = new Point[ElevatorObject.STORY];
		for(int i = 0; i < ElevatorObject.STORY; i++) {
			if(i % 2 != 0) {
				// Buttons for floor i are stacked 60 base units apart, starting 75 above the
				// bottom, with odd floors shifted right into a second column. For example, floor 3
				// sits at x 160, y = myH - 255 * displayRatio.
				eleBtnsLP[i] = new Point((int)(160*displayRatio),(int)(myH-(i*60+75)*displayRatio));
			}else {
				eleBtnsLP[i] = new Point((int)(66*displayRatio),(int)(myH-(i*60+75)*displayRatio));
			}
			// The rectangle is sized from elebtns[i], so both the off and the on image are drawn
			// at the off image's size.
			eleBtnsLR[i] = Globals.getDstFromCM(eleBtnsLP[i].x,eleBtnsLP[i].y,elebtns[i]);
		}
		eleBtnsRR = new Rect[ElevatorObject.STORY];
		eleBtnsRP = new Point[ElevatorObject.STORY];
		for(int i = 0; i < ElevatorObject.STORY; i++) {
			if(i % 2 != 0) {
				eleBtnsRP[i] = new Point((int)(574*displayRatio),(int)(myH-(i*60+75)*displayRatio));
			}else {
				eleBtnsRP[i] = new Point((int)(480*displayRatio),(int)(myH-(i*60+75)*displayRatio));
			}
			eleBtnsRR[i] = Globals.getDstFromCM(eleBtnsRP[i].x,eleBtnsRP[i].y,elebtns[i]);
		}

		elevator = new MyBitmap(ctx,R.drawable.elevator,displayRatio);
		// These rectangles get their coordinates in draws each frame through set.
		elevatorLR = new Rect();
		elevatorRR = new Rect();
		
		charas = new MyBitmap[ElevatorObject.ANIMALS];
		for(int i = 0; i < ElevatorObject.ANIMALS; i++) {
			int resID = ctx.getResources().getIdentifier("chara_" + (i+1), "drawable", ctx.getPackageName());
			// Characters are drawn at 60% of the layout scale.
			charas[i] = new MyBitmap(ctx,resID,displayRatio*0.6f);
		}
		charaLR = new Rect();
		charaRR = new Rect();
	}


	public void resume() {
		Globals.log("MainObjects:Resume");
		// Recreates the sound player that pause released.
		if(mysound==null) mysound = new MySound(ctx);
	}

	
	public void pause() {
		Globals.log("MainObjects:pause");
		if(mysound!=null) {
			mysound.release();
			mysound = null;
		}
	}

	
	/**
	 * タッチ処理
	 * @param x
	 * @param y
	 */
	public void touchDown(float x,float y) {
		Globals.log("touchDown");

		//左エレベータの10個のボタンをタッチしたか
		for(int i=0; i<ElevatorObject.STORY; i++) {
			// A button counts as hit within 50 base units of its centre, and every button in range
			// gets the request.
			if(Globals.distance(x, y, eleBtnsLP[i].x, eleBtnsLP[i].y) < (50.0 * displayRatio)) {
				setLeftStop(i);
			}
		}
		//右エレベータの10個のボタンをタッチしたか
		for(int i=0; i<ElevatorObject.STORY; i++) {
			if(Globals.distance(x, y, eleBtnsRP[i].x, eleBtnsRP[i].y) < (50.0 * displayRatio)) {
				setRightStop(i);
			}
		}
		
		//ドアのところを縦方向にタッチしたら、音声でフロアを言う
		if(230.0 * displayRatio <= x && x <= 410.0 * displayRatio) {
			// The accepted x strip (230 to 410) covers both car columns, centred at 274 and 366.
			// The tap height is converted back to base units and divided by FLOOR_HEIGHT, so a tap
			// 200 units above the bottom gives floor 2.
			int elevatorY = (int)(myH - y);
			elevatorY = (int)(elevatorY / displayRatio);
			// 820 is STORY times FLOOR_HEIGHT, so the floor passed to playNumber stays within 0 to
			// 9.
			if(elevatorY>=0 && elevatorY<820) {
				if(mysound!=null) mysound.playNumber(elevatorY / ElevatorObject.FLOOR_HEIGHT);
			}
		}
	
	}

	
	public void setLeftStop(int floor) {
		// currentFloor is the value move() last set. Tapping that floor only announces its number;
		// any other floor becomes a request, with a sound chosen by the lang resource.
		if(leftElevator.currentFloor != floor) {
			if (ctx.getResources().getText(R.string.lang).equals("jp")) {
				if (mysound != null)
					mysound.playBorn();
			} else {
				if (mysound != null)
					mysound.playNumber(floor);
			}
			leftElevator.stop[floor] = true;
		}else {
			if(mysound!=null) mysound.playNumber(floor);
		}
	}

	
	public void setRightStop(int floor) {
		// Same rule as setLeftStop, applied to the right car.
		if(rightElevator.currentFloor != floor) {
			if (ctx.getResources().getText(R.string.lang).equals("jp")) {
				if (mysound != null)
					mysound.playBorn();
			} else {
				if (mysound != null)
					mysound.playNumber(floor);
			}
			rightElevator.stop[floor] = true;
		}else {
			if(mysound!=null) mysound.playNumber(floor);
		}
	}


	/**
	 * 移動処理
	 */
	public void moves() {

		// The two cars update independently, each by one state-machine step per call.
		leftElevator.move();
		rightElevator.move();
		
	}


	/**
	 * 描画処理
	 * @param c キャンバスオブジェクト
	 */
	public void draws(Canvas c) {

		// Drawing order sets the layering: background, buttons, indicators, cars, door gaps, then
		// passengers on top.
		c.drawBitmap(building_back.bmp,building_back.src,building_backR,pbmp);

		//左エレベータのボタン10個描画
		for(btnIndex=0; btnIndex<ElevatorObject.STORY; btnIndex++) {
			// A lit button shows a pending request until the car arrives and clears it.
			if(leftElevator.stop[btnIndex]) {
				c.drawBitmap(elebtns_on[btnIndex].bmp,elebtns_on[btnIndex].src,eleBtnsLR[btnIndex],pbmp);
			}else {
				c.drawBitmap(elebtns[btnIndex].bmp,elebtns[btnIndex].src,eleBtnsLR[btnIndex],pbmp);
			}
		}
		//右エレベータのボタン10個描画
		for(btnIndex=0; btnIndex<ElevatorObject.STORY; btnIndex++) {
			if(rightElevator.stop[btnIndex]) {
				c.drawBitmap(elebtns_on[btnIndex].bmp,elebtns_on[btnIndex].src,eleBtnsRR[btnIndex],pbmp);
			}else {
				c.drawBitmap(elebtns[btnIndex].bmp,elebtns[btnIndex].src,eleBtnsRR[btnIndex],pbmp);
			}
		}

		// No arrow is drawn while the direction is STOP.
		if (leftElevator.direction == ElevatorObject.EleDirection.UP) {
			c.drawBitmap(arrow_up.bmp,arrow_up.src,arrowLR,pbmp);
		}
		else if (leftElevator.direction == ElevatorObject.EleDirection.DOWN) {
			c.drawBitmap(arrow_down.bmp,arrow_down.src,arrowLR,pbmp);
		}
		// currentFloor indexes ele_nums directly, so floor 0 shows the image loaded from name 1.
		c.drawBitmap(ele_nums[leftElevator.currentFloor].bmp,ele_nums[leftElevator.currentFloor].src,ele_numLR,pbmp);

		if (rightElevator.direction == ElevatorObject.EleDirection.UP) {
			c.drawBitmap(arrow_up.bmp,arrow_up.src,arrowRR,pbmp);
		}
		else if (rightElevator.direction == ElevatorObject.EleDirection.DOWN) {
			c.drawBitmap(arrow_down.bmp,arrow_down.src,arrowRR,pbmp);
		}
		c.drawBitmap(ele_nums[rightElevator.currentFloor].bmp,ele_nums[rightElevator.currentFloor].src,ele_numRR,pbmp);

		leftEleX = (int)(274*displayRatio);
		// The car bitmap's bottom edge sits at the car's scaled altitude above the screen bottom.
		leftEleY = myH - (int)(leftElevator.currentAltitude * displayRatio);
		rightEleX = (int)(366*displayRatio);
		rightEleY = myH - (int)(rightElevator.currentAltitude * displayRatio);

		elevatorLR.set(leftEleX - elevator.w2, leftEleY - elevator.h, leftEleX + elevator.w2, leftEleY);
		c.drawBitmap(elevator.bmp,elevator.src,elevatorLR,pbmp);
		elevatorRR.set(rightEleX - elevator.w2, rightEleY - elevator.h, rightEleX + elevator.w2, rightEleY);
		c.drawBitmap(elevator.bmp,elevator.src,elevatorRR,pbmp);

		// doorOpenWidth peaks near 7.2, so the drawn gap reaches about 7.2 * 7 = 50.4 base units.
		leftOpenWidth = leftElevator.doorOpenWidth * 7 * displayRatio;
		rightOpenWidth = rightElevator.doorOpenWidth * 7 * displayRatio;

		// The gap is a white rectangle centred on the car, spanning 68 to 14 base units above the
		// car's bottom edge.
		c.drawRect((float)(leftEleX - leftOpenWidth * 0.5), leftEleY - 68 * displayRatio
			, (float)(leftEleX + leftOpenWidth * 0.5), leftEleY - 14 * displayRatio,pbmp);
		c.drawRect((float)(rightEleX - rightOpenWidth * 0.5), rightEleY - 68 * displayRatio
			, (float)(rightEleX + rightOpenWidth * 0.5), rightEleY - 14 * displayRatio,pbmp);
		if (leftElevator.passenger != 0) {
			// passenger is 1-based, so subtracting 1 gives the character index. The figure stands
			// 4 base units above the car's bottom edge.
			tmpbmp = charas[leftElevator.passenger - 1];
			charaLR.set(leftEleX - tmpbmp.w2, leftEleY - tmpbmp.h - (int)(4*displayRatio)
				, leftEleX + tmpbmp.w2, leftEleY - (int)(4*displayRatio));
			c.drawBitmap(tmpbmp.bmp, tmpbmp.src, charaLR,pbmp);
		}
		if (rightElevator.passenger != 0) {
			tmpbmp = charas[rightElevator.passenger - 1];
			charaRR.set(rightEleX - tmpbmp.w2, rightEleY - tmpbmp.h - (int)(4*displayRatio)
				, rightEleX + tmpbmp.w2, rightEleY - (int)(4*displayRatio));
			c.drawBitmap(tmpbmp.bmp, tmpbmp.src, charaRR,pbmp);
		}

	}

	/**
	 * Scratch values that draws overwrites on every frame.
	 */
	private int btnIndex;
	private int leftEleX,leftEleY;
	private int rightEleX,rightEleY;
	private float leftOpenWidth;
	private float rightOpenWidth;
}
