// Stand-in for the SessionM rewards SDK: the player's unclaimed achievements.
package com.sessionm.api;

public class User
{
    int m_unclaimedCount;
    int m_unclaimedValue;

    public int getUnclaimedAchievementCount()
    {
        return m_unclaimedCount;
    }

    public int getUnclaimedAchievementValue()
    {
        return m_unclaimedValue;
    }
}
