// Stand-in for the SessionM rewards SDK: the app's listener for the SDK's screens.
package com.sessionm.api;

import android.widget.FrameLayout;

import java.util.Map;

public interface ActivityListener
{
    enum UserAction
    {
        ACHIEVEMENT_VIEWED
    }

    void onPresented(SessionM session);
    void onDismissed(SessionM session);
    FrameLayout viewGroupForActivity(SessionM session);
    boolean shouldPresentAchievement(SessionM session, AchievementData achievement);
    void onUserAction(SessionM session, UserAction action, Map<String, String> data);
}
