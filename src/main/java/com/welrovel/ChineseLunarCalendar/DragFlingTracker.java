/*
 * Tracks one touch gesture over two axes, contents moving along X and a header along Y, and
 * animates the motion after release. The caller calls startDrag on touch down, then startFling on
 * release or startScroll to snap to a bound. It then polls currentPosition each frame until state
 * returns to STATE_INITIAL. Motion after release follows startPosition + velocity·t +
 * acceleration·t²/2, with t in milliseconds. velocityTracker exists only in the dragging states
 * and is recycled by startFling or reset.
 */
package com.welrovel.ChineseLunarCalendar;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;

final class DragFlingTracker {

	public int state = STATE_INITIAL;
	public float touchX, touchY;
	public float deltaX, deltaY;
	public VelocityTracker velocityTracker;
	
	private float startPosition, velocity, acceleration, duration;
	private long startTime;

	public static final int STATE_INITIAL = 0;
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_CONTENTS_DRAGGING = 2;
	public static final int STATE_HEADER_DRAGGING = 3;
	public static final int STATE_CONTENTS_FLING = 4;
	public static final int STATE_HEADER_FLING = 5;
	public static final int STATE_CONTENTS_SCROLL = 6;
	public static final int STATE_HEADER_SCROLL = 7;
	
	private static final float MAX_VELOCITY = 3.0000002F;
	private static final float DECELERATION = -0.0024F;
	private static final float SCROLL_DURATION = 250;

	public DragFlingTracker() {
	}
	
	public final void reset() {
		switch (state) {
		case STATE_CONTENTS_DRAGGING:
		case STATE_HEADER_DRAGGING:
		case STATE_DRAGGING:
			velocityTracker.recycle();
			velocityTracker = null;
		}
		
		state = STATE_INITIAL;
	}

	public final void startDrag(MotionEvent event, float contentsDragPos, float headerDragPos) {
		touchX = event.getX();
		touchY = event.getY();
		
		// Touching during a fling or scroll keeps that axis and restarts from the given position;
		// otherwise the axis is still undecided.
		switch (state) {
		case STATE_CONTENTS_FLING:
		case STATE_CONTENTS_SCROLL:
			state = STATE_CONTENTS_DRAGGING;
			startPosition = contentsDragPos;
			break;
		case STATE_HEADER_FLING:
		case STATE_HEADER_SCROLL:
			state = STATE_HEADER_DRAGGING;
			startPosition = headerDragPos;
			break;
		default:
			state = STATE_DRAGGING;
		}
		
		// Offset of the touch from each current position.
		deltaX = touchX - contentsDragPos;
		deltaY = touchY - headerDragPos;

		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
	}

	public final boolean startFling(float contentsDragPos, float headerDragPos) {
		// A unit of 1 ms gives velocity in pixels per millisecond, matching elapsedRealtime in
		// currentPosition.
		velocityTracker.computeCurrentVelocity(1);
		
		switch (state) {
		    case STATE_CONTENTS_DRAGGING:
				state = STATE_CONTENTS_FLING;
				startPosition = contentsDragPos;
				velocity = velocityTracker.getXVelocity();
				break;
		    case STATE_HEADER_DRAGGING:
				state = STATE_HEADER_FLING;
				startPosition = headerDragPos;
				velocity = velocityTracker.getYVelocity();
				break;
			// An undecided drag cannot fling; the tracker stays allocated for reset to recycle.
			default:
				return false;
		}
		
		if (velocity > MAX_VELOCITY) {
			velocity = MAX_VELOCITY;
		} else if (velocity < -MAX_VELOCITY) {
			velocity = -MAX_VELOCITY;
		}

		velocityTracker.recycle();
		velocityTracker = null;

		// Decelerate against the direction of motion.
		if (velocity > 0) {
			acceleration = DECELERATION;
		} else {
			acceleration = -DECELERATION;
		}

		// Time until velocity reaches zero: velocity 1.2 gives 500 ms and travels 600 − 300 = 300
		// pixels; zero velocity gives zero duration.
		duration = -velocity / acceleration;

		startTime = SystemClock.elapsedRealtime();
		return true;
	}

	public final boolean startScroll(int position, int leftBound, int rightBound, int scrollState) {
		boolean animating = false;
		
		if (position != leftBound && position != rightBound) {
			// Snaps to the nearer bound: with bounds 0 and 300, 100 goes to 0 and 150 goes to 300.
			// scrollState becomes the new state.
			int targetPos = position < (rightBound - leftBound) / 2 + leftBound ? leftBound : rightBound;
			state = scrollState;

			// Scroll to the target position.
			if (position < targetPos) {
				acceleration = DECELERATION;
			} else {
				acceleration = -DECELERATION;
			}

			startPosition = position;

			// Chosen so the position lands exactly on targetPos after SCROLL_DURATION: from 100
			// toward 0, acceleration is +0.0024, the quadratic term is 75, velocity is (0 − 100 −
			// 75)/250 = −0.7, and 100 − 175 + 75 = 0.
			velocity = (targetPos - position - acceleration * SCROLL_DURATION * SCROLL_DURATION / 2)
					/ SCROLL_DURATION;
			duration = SCROLL_DURATION;

			startTime = SystemClock.elapsedRealtime();
			
			animating = true;
		} else {
			state = STATE_INITIAL;
		}
		
		return animating;
	}

	public final float currentPosition() {
		float t = SystemClock.elapsedRealtime() - startTime;
		// Clamping t stops overshoot, and ending the state here tells the caller to stop
		// animating.
		if (t >= duration) {
			t = duration;
			state = STATE_INITIAL;
		}

		return startPosition + velocity * t + acceleration * t * t / 2;

	}

}
