// Stand-in for the Urban Airship push client library: the push settings, in SharedPreferences.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class PushPreferences
{
    private final SharedPreferences m_preferences;

    PushPreferences(Context context)
    {
        m_preferences = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    public String getPushId()
    {
        return m_preferences.getString("pushId", null);
    }

    void setPushId(String pushId)
    {
        m_preferences.edit().putString("pushId", pushId).commit();
    }

    public boolean isPushEnabled()
    {
        return m_preferences.getBoolean("pushEnabled", false);
    }

    void setPushEnabled(boolean enabled)
    {
        m_preferences.edit().putBoolean("pushEnabled", enabled).commit();
    }

    boolean isSoundEnabled()
    {
        return m_preferences.getBoolean("soundEnabled", true);
    }

    public void setSoundEnabled(boolean enabled)
    {
        m_preferences.edit().putBoolean("soundEnabled", enabled).commit();
    }

    boolean isVibrateEnabled()
    {
        return m_preferences.getBoolean("vibrateEnabled", true);
    }

    public void setVibrateEnabled(boolean enabled)
    {
        m_preferences.edit().putBoolean("vibrateEnabled", enabled).commit();
    }

    void setTags(Set<String> tags)
    {
        m_preferences.edit().putStringSet("tags", tags).commit();
    }

    void setAlias(String alias)
    {
        m_preferences.edit().putString("alias", alias).commit();
    }
}
