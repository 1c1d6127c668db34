/*
 * Display record for a media item; three constructors fill different field sets, leaving the rest
 * null, zero or false, and derive the duration and date strings.
 */
package app.model;

import android.text.format.DateFormat;

public class TransferInfo
{
	/**
	 * Leaves quality, format, language, fileSize and duration null and timestamp 0.
	 */
	public TransferInfo(String _title, String _url, String _author, String _description, String _category, String _date, String _thumbnail, boolean _favorite, boolean _watched, boolean _downloaded, boolean _starred)
	{
		title = _title;
		url = _url;
		author = _author;
		description = _description;
		category = _category;
		date = _date;
		thumbnail = _thumbnail;
		favorite = _favorite;
		watched = _watched;
		downloaded = _downloaded;
		starred = _starred;
	}
	
	public TransferInfo(String _title, String _url, String _author, String _description, String _category, String _date, String _thumbnail, String _quality, String _format, String _language,  String _fileSize, long _duration, boolean _favorite, boolean _watched, boolean _downloaded, boolean _starred)
	{
		title = _title;
		url = _url;
		author = _author;
		description = _description;
		category = _category;
		date = _date;
		thumbnail = _thumbnail;
		quality = _quality;
		format = _format;
		language = _language;
		fileSize = _fileSize;
		
		long durationInSeconds = _duration;
	    // The duration is in whole seconds: 3725 gives hours 1, minutes 125/60 = 2, seconds 5, so
	    // "01:02:05".
	    int hours = (int) (durationInSeconds / 3600);
	    // Two-digit hours cap the display: 360000 seconds (100 hours) shows "99:59:59" instead.
	    if (hours > 99)
	    	duration = "99:59:59";
	    else
	    	duration = String.format("%02d:%02d:%02d", hours, (durationInSeconds % 3600) / 60, (durationInSeconds % 60));
		favorite = _favorite;
		watched = _watched;
		downloaded = _downloaded;
		starred = _starred;
	}
	
	/**
	 * Leaves author, description, thumbnail and media details null; only this constructor sets
	 * timestamp.
	 */
	public TransferInfo(String _title, String _url, String _category, boolean _starred, long _timestamp) {
		title = _title;
		url = _url;
		category = _category;
		// Android DateFormat reads the timestamp as epoch milliseconds; HH gives 24-hour time
		// before the day-month-year part.
		date = DateFormat.format("HH:mm:ss dd-MM-yyyy", _timestamp).toString();
		starred = _starred;
		timestamp = _timestamp;
	}
	
	public final String title;
	public final String url;
	public String author;
	public String description;
	public final String category;
	public final String date;
	public String thumbnail;
	public String quality;
	public String format;
	public String language;
	public String fileSize;
	public String duration;
	public long timestamp;
	public boolean favorite;
	public boolean watched;
	public boolean downloaded;
	public boolean starred;
}
