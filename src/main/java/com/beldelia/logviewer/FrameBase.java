/*
 * A log window implements this to receive log entries and a status text with a good or bad flag.
 */
package com.beldelia.logviewer;

import com.beldelia.common.database.SRLogEntry;

public interface FrameBase
{
	public void log(SRLogEntry entry);
	public void status(String status,boolean good);
}
