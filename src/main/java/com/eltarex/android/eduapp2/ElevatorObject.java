/*
 * Simulates one elevator car as a per-frame state machine. Callers set entries of stop, and each
 * move() call advances the car one tick: it picks a direction, accelerates, brakes, snaps to a
 * floor, then opens, holds and closes the door. The owner reads currentAltitude, currentFloor,
 * direction, doorOpenWidth and passenger back for drawing. setSize must run before move(), since
 * it allocates the request arrays and resets the car to floor 0.
 */
package com.eltarex.android.eduapp2;

import android.content.Context;

public class ElevatorObject {
	public static final int ANIMALS = 12;
	public static final int STORY = 10;
	/**
	 * Altitude units per floor; with STORY floors the shaft spans 0 to 820.
	 */
	public static final int FLOOR_HEIGHT = 82;
	public static final int MAX_SPEED = 3;
	public static final int MAX_DOOR_OPEN_WIDTH = 100;
	public static final float ACCELERATION = 0.3f;
	public enum EleState {
		CLOSED_STOP,OPENING,OPENED,CLOSING,CLOSED_START,MOVING,MOVING_DECEL
	}
	public enum EleDirection {
		STOP,UP,DOWN
	}
	int myW,myH,myW2,myH2;

	Context ctx;
	boolean[] stop;
	boolean[] up;
	boolean[] down;
	int currentFloor;
	float currentAltitude;
	EleDirection direction;
	EleState state;
	float speed;
	float doorOpenWidth;

	private long frameCount;

	/**
	 * 0 means the car is empty; otherwise a value from 1 to ANIMALS, picked while the door is
	 * OPENED.
	 */
	public int passenger;
	/**
	 * Set only by the r == 2 greeting, and decides which exit sound plays when that passenger
	 * leaves.
	 */
	public boolean kansai;

	MainObjects main;


	//コンストラクタ
	public ElevatorObject(Context _ctx,MainObjects _main) {
		ctx = _ctx;
		main = _main;
	}


	/**
	 * サイズ変更処理（何回か呼ばれる処理）
	 */
	public void setSize(int _MyW,int _MyH) {
		// Called again on every resize, so all pending stops are cleared and the car returns to
		// floor 0 in CLOSED_START, at rest with its door shut.
		myW = _MyW;
		myH = _MyH;
		myW2 = myW/2;
		myH2 = myH/2;

		//色々初期化
		stop = new boolean[STORY];
		for(int i=0;i<STORY;i++) {
			stop[i] = false;
		}
		up = new boolean[STORY];
		for(int i=0;i<STORY;i++) {
			up[i] = false;
		}
		down = new boolean[STORY];
		for(int i=0;i<STORY;i++) {
			down[i] = false;
		}
		direction = EleDirection.STOP;
		state = EleState.CLOSED_START;
	
		currentFloor = 0;
		currentAltitude = currentFloor*FLOOR_HEIGHT;
		speed = 0;
		doorOpenWidth = 0;
	}

	public float centerY(float _dratio) {
		return _dratio*819-currentAltitude;
	}

	public void move() {
		// The cast applies to currentAltitude before the integer division, so a car between floors
		// counts as on the lower one: altitude 170.5 gives 170 / 82 = 2.
		currentFloor = (int)currentAltitude/FLOOR_HEIGHT;

		if(state == EleState.CLOSED_START) {
			if(direction == EleDirection.STOP) {
				// The scan returns at its first hit, so the lowest requested floor sets the
				// direction.
				for(int i=0;i<stop.length;i++) {
					if(stop[i]) {
						if(currentFloor < i) {
							// 上向き
							direction = EleDirection.UP;
						}else if(currentFloor > i) {
							// 下向き
							direction = EleDirection.DOWN;
						}
						state = EleState.MOVING;
						return;
					}
				}
			}else if(direction == EleDirection.UP) {
				boolean found_floor = false;
				// The car keeps heading up while any request lies at or above the current floor;
				// otherwise direction falls back to STOP and the next frame rescans all floors.
				for(int i=currentFloor;i<stop.length;i++) {
					if(stop[i]) {
						found_floor = true;
						break;
					}
				}
				if(found_floor) {
					state = EleState.MOVING;
				}else {
					direction = EleDirection.STOP;
				}
			}else if(direction == EleDirection.DOWN) {
				boolean found_floor = false;
				// Only floors strictly below the current one keep the car heading down.
				for(int i=0;i<currentFloor;i++) {
					if(stop[i]) {
						found_floor = true;
						break;
					}
				}
				if(found_floor) {
					state = EleState.MOVING;
				}else {
					direction = EleDirection.STOP;
				}
			}
		}else if(state == EleState.MOVING) {
			if(direction == EleDirection.UP) {
				int i = currentFloor+1;
				if(stop[i]) {
					// dist is the braking distance v²/2a, and braking starts on the frame whose
					// step would pass target minus dist. At speed 3, dist = 9 / 0.6 = 15, so for
					// floor 2 (altitude 164) braking begins at an altitude between 146 and 149.
					float dist = -speed*speed/(-ACCELERATION*2);
					if(currentAltitude + dist < i*FLOOR_HEIGHT && currentAltitude + speed + dist > i*FLOOR_HEIGHT) {
						state = EleState.MOVING_DECEL;
					}
				}
			}else {
				// While descending, the car sits above floor currentFloor's base, so that floor is
				// the next one reached; dist is negative here.
				int i = currentFloor;
				if(stop[i]) {
					float dist = -speed*speed/(ACCELERATION*2);
					if(currentAltitude + dist > i*FLOOR_HEIGHT && currentAltitude + speed + dist < i*FLOOR_HEIGHT) {
						state = EleState.MOVING_DECEL;
					}
				}
			}
			// Speed is signed, negative going down, and grows by ACCELERATION each frame until its
			// magnitude reaches MAX_SPEED.
			if(Math.abs(speed) < MAX_SPEED) {
				speed += (direction == EleDirection.UP) ? ACCELERATION : -ACCELERATION;
			}
			currentAltitude += speed;
		}else if(state == EleState.MOVING_DECEL) {
			// Braking removes ACCELERATION per frame and ends once speed is near zero; CLOSED_STOP
			// corrects any leftover offset from the floor.
			if(Math.abs(speed) < 0.1) {
				state = EleState.CLOSED_STOP;
			}else {
				speed += (direction == EleDirection.UP) ? -ACCELERATION : ACCELERATION;
				currentAltitude += speed;
			}
		}else if(state == EleState.CLOSED_STOP) {
			// Snaps to the nearer floor boundary, raising currentFloor if the upper one wins; an
			// exact tie leaves the altitude as it is.
			float down = currentAltitude - currentFloor*FLOOR_HEIGHT;
			float up = (currentFloor+1)*FLOOR_HEIGHT - currentAltitude;
			if(down < up) {
				currentAltitude = currentFloor*FLOOR_HEIGHT;
			}else if(down > up){
				currentAltitude = (currentFloor+1)*FLOOR_HEIGHT;
				currentFloor = currentFloor + 1;
			}

			state = EleState.CLOSED_START;
			// Clearing the request here turns the button off as the door starts to open.
			stop[currentFloor] = false;
			state = EleState.OPENING;
			frameCount = 0;

			// The arrival sound depends on the lang string resource. Every sound call is skipped
			// while main.mysound is null.
			if (ctx.getResources().getText(R.string.lang).equals("jp")) {
				if (main.mysound != null) main.mysound.playFloor(currentFloor);
			} else {
				if (main.mysound != null) main.mysound.playBorn();
			}

		}else if(state == EleState.OPENING) {
			Globals.log("opening...");
			frameCount += 1;
			// Opening takes 25 frames. Frames 1 to 24 add 0.3 each, so the width peaks near 7.2,
			// and frame 25 switches to OPENED.
			if(frameCount > 24) {
				state = EleState.OPENED;
				frameCount = 0;
			}else {
				doorOpenWidth += 0.3;
			}
		} else if (state == EleState.OPENED) {
			Globals.log("opened...");
			frameCount += 1;
			// On frame 5 a passenger leaves on a coin flip, and only then is passenger cleared. A
			// passenger without kansai plays its sound only on a second flip.
			if (frameCount == 5 && passenger != 0) {
				if (Globals.randomTF()) {
					if (kansai) {
						if (main.mysound != null)
							main.mysound.playOokini();
					}
					else {
						if (Globals.randomTF()) {
							if (main.mysound != null)
								main.mysound.playArigato();
						}
					}
					passenger = 0;
					kansai = false;
				}
			}
			if (frameCount == 15 && passenger == 0) {
				// On frame 15 an empty car gains a passenger with probability 2/3. Of the five
				// greeting outcomes, three play a sound and two stay silent.
				if (Globals.randomNum(3) > 0) {
					passenger = Globals.randomNum(ANIMALS) + 1;

					int r = Globals.randomNum(5);
					if (r == 0) {
						if (main.mysound != null) main.mysound.playOnegai();
					} else if (r == 1) {
						if (main.mysound != null) main.mysound.playYoroshikune();
					} else if (r == 2) {
						if (main.mysound != null) main.mysound.playTanomuwa();
						kansai = true;
					}
				}
			}
			// The door stays fully open for 21 frames before closing starts.
			if (frameCount > 20) {
				state = EleState.CLOSING;
				frameCount = 0;
			}
		} else if (state == EleState.CLOSING) {
			Globals.log("closing...");
			frameCount += 1;
			// Closing mirrors opening, subtracting 0.3 for 24 frames before returning to
			// CLOSED_START, where the next direction is chosen.
			if (frameCount > 24) {
				state = EleState.CLOSED_START;
				frameCount = 0;
			} else {
				doorOpenWidth -= 0.3;
			}
		}
	}

}
