// Stand-in for the SessionM rewards SDK: an achievement offered for presentation.
package com.sessionm.api;

public class AchievementData
{
}
