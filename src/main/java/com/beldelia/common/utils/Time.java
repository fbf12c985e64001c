/*
 * Holds millisecond constants and an interval check: elaspsed returns true when more than dur has
 * passed since it last returned true.
 */
package com.beldelia.common.utils;

public class Time
{
    public static final long MS_SECONDS=1000L;
    public static final long MS_SECONDS_20=MS_SECONDS*20;
    public static final long MS_MINUTE=MS_SECONDS*60;
    public static final long MS_MINUTE_5=MS_MINUTE*5;
    public static final long MS_HOUR=MS_MINUTE*60;
    public static final long MS_DAY=MS_HOUR*24;
    public static final long MS_MONTH=MS_DAY*30;

	/**
	 * Because this starts at zero, the first call always returns true.
	 */
	private long last=0;

	public boolean elaspsed(long dur){
		long now=System.currentTimeMillis();

		// For example, with last=1000 and dur=500 it returns true once now exceeds 1500, and last
		// moves to now.
		if(last < (now-dur)){
			last=now;
			return true;
		}
		return false;
	}


}
