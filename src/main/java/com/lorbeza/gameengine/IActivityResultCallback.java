/*
 * Callback receiving an activity's result code and returned Intent.
 */
package com.lorbeza.gameengine;

import android.content.Intent;

public interface IActivityResultCallback
{
    void onActivityResult(int resultCode, Intent data);
}
