/*
 * Holds a slot's display time and an int status; TimerAdapter greys status-0 slots when the
 * selected date is today.
 */
package com.dalsabex.laundry.client.store.adapter;

public class TimeSlot {
	private int status;
	private String time;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
