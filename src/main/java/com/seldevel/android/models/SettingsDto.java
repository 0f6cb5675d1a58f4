/*
 * User settings reply: the ResponseDto status fields plus push, newsletter and touch-id flags and
 * a newsletter frequency; PersonM keeps one as Settings.
 */
package com.seldevel.android.models;

@SuppressWarnings("All")
public class SettingsDto extends ResponseDto
{
	public boolean pushNotifications;
	public int newsletterFrequency;
	public boolean touchId;
	public boolean newsletter;
	
}
