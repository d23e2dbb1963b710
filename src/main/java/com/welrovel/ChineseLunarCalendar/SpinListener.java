/*
 * Callback receiving each new value together with the SpinListView that produced it.
 */
package com.welrovel.ChineseLunarCalendar;

public interface SpinListener {
	
	public void onSpin(int value, SpinListView view);

}
