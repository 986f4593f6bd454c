/*
 * Holds one local notification and serialises it to and from JSON for the backup, along with
 * helpers for expiry and repeat timing. toJsonString writes each declared field under its own name
 * by reflection, and initializeWithJson reads those same keys. Renaming a field therefore stops
 * existing stored records from loading into it.
 */
package com.lorbeza.gameengineaddons.notification.local;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData
{
	// Members
	public String title;
	public String subTitle;
	public String ticker;
	public int alarmId;
	public long fireTime;
	public long repeatInterval;
	public boolean soundEnabled;
	
	public final boolean initializeWithJson(String json)
	{
		boolean isSuccess = true;
		
		try
		{
			// Initialize the notification with json.
			JSONObject data = new JSONObject(json);
			if (data != null)
			{
				// The opt getters return defaults for missing keys ("", 0, false), so partial JSON
				// still loads; only text that is not valid JSON returns false.
				title = data.optString("title");
				subTitle = data.optString("subTitle");
				ticker = data.optString("ticker");
				alarmId = data.optInt("alarmId");
				fireTime = data.optLong("fireTime");
				repeatInterval = data.optLong("repeatInterval");
				soundEnabled = data.optBoolean("soundEnabled");
			}
		} 
		catch (JSONException e) 
		{
			isSuccess = false;
		}
		
		return isSuccess;
	}
	
	public final String toJsonString()
	{
		JSONObject json = new JSONObject();
		
		// Every field here is public, so field.get succeeds; the key order in the output is not
		// fixed.
		Field[] thisFields = this.getClass().getDeclaredFields();
		try
		{
			for (Field field : thisFields)
			{
				json.put(field.getName(), field.get(this));
			}
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		
		return json.toString();
	}
	
	public final boolean isExpired()
	{
		return fireTime < System.currentTimeMillis(); 
	}
	
	public final boolean isRepeating()
	{
		return repeatInterval > 0;
	}
	
	public final void updateFireTimeToNextRepeat()
	{
		// fireTime is left unchanged when the alarm is one-shot or not yet due.
		if (isRepeating() && isExpired())
		{
			long now = System.currentTimeMillis();
			// Example: fireTime 1000, interval 300, now 1700 gives 700 / 300 = 2, plus 1, so
			// fireTime becomes 1900, always the first slot strictly after now.
			long repeatCount = ((now - this.fireTime) / this.repeatInterval) + 1;
			this.fireTime += repeatCount * this.repeatInterval;
		}
	}
}
