/* Stand-in for the old Facebook Android SDK (com.facebook.android), which no reachable registry serves. */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Signed out unless a test signs it in with signIn: then login, request("me") and dialogs complete. */
public class Facebook {
    public interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }

    private final String appId;
    private Map<String, Object> user;
    private Bundle dialogParams;

    public Facebook(String appId) { this.appId = appId; }

    /** For tests only: signs the stand-in in as the given user. */
    public void signIn(String id, String name, String firstName, String lastName) {
        user = new HashMap<>();
        user.put("id", id);
        user.put("name", name);
        user.put("first_name", firstName);
        user.put("last_name", lastName);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        if (user == null) listener.onFacebookError(new FacebookError("not signed in"));
        else listener.onComplete(new Bundle());
    }

    public void dialog(Context context, String action, Bundle params, DialogListener listener) {
        if (user == null) {
            listener.onError(new DialogError("not signed in"));
            return;
        }
        dialogParams = params;
        listener.onComplete(new Bundle());
    }

    /** The params of the last completed dialog. */
    public Bundle getDialogParams() { return dialogParams; }

    public String request(String graphPath) throws IOException {
        if (user == null || !"me".equals(graphPath)) throw new IOException("not signed in");
        return new JSONObject(user).toString();
    }

    public String logout(Context context) {
        user = null;
        return "true";
    }

    public String getAccessToken() { return user == null ? null : appId + "|" + user.get("id"); }

    public long getAccessExpires() { return 0; }
}
