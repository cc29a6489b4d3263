/*
 * Sends device type 1 and the manifest version name as query parameters of a GET. The parsed
 * AppVersionResponse goes out on checkAppVersionSuccess, and any failure sends the server's
 * message on checkAppVersionFailure.
 */
package com.dradavex.networking.authentication;

import android.content.pm.PackageManager;

import com.dradavex.App;
import com.dradavex.events.NetworkEvents;
import com.dradavex.model.login.AppVersionResponse;
import com.dradavex.networking.base.BaseGetRequest;
import com.dradavex.services.JsonService;

import java.util.HashMap;

/**
 * Sends the installed version name so the server can say whether an update is recommended or
 * required.
 */
public class CheckAppVersion extends BaseGetRequest {

    @Override
    protected String url() {
        return "/app/version";
    }

    @Override
    protected HashMap<String, Object> params() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_type", 1);
        // This sends an empty version whenever the package info can't be read.
        params.put("version", versionName());
        return params;
    }

    @Override
    public void success(String response) {
        NetworkEvents.checkAppVersionSuccess.fire(new AppVersionResponse(JsonService.parseJsonObject(response)));
    }

    @Override
    public void failure(int statusCode, String message) {
        // This replaces the base failure handling, and listeners get only the message, not the
        // status code.
        NetworkEvents.checkAppVersionFailure.fire(message);
    }

    /**
     * The manifest's versionName, or "" if the package can't be read.
     */
    private static String versionName() {
        try {
            // Reads this app's own package with flags 0, which is enough for versionName.
            return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
