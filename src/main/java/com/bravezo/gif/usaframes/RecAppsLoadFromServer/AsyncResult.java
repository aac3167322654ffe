/*
 * Callback interface that delivers a JSONObject result through onResult.
 */
package com.bravezo.gif.usaframes.RecAppsLoadFromServer;

import org.json.JSONObject;

public interface AsyncResult
{
    void onResult(JSONObject object);
}
