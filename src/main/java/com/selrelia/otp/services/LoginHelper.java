/*
 * Runs a Facebook sign-in and reduces it to one outcome on the OnResultApiLoginFb listener: the
 * Facebook user id on success, or a failure message otherwise. Construction registers a callback
 * on the shared LoginManager, and loginWithFacebook then starts the flow from the stored context.
 * The host must pass its activity results to registerActivityResult so that callback fires. A
 * successful login then issues an asynchronous Graph request for the current user, and its reply
 * decides between onLoginFbSuccess and onLoginFbFail.
 */
package com.selrelia.otp.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.selrelia.otp.views.OnResultApiLoginFb;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginHelper {
    private Context mContext;
    private CallbackManager callbackManager;
    private OnResultApiLoginFb onResultApiLoginFb;
    private String TAG = "LoginHelper";

    public LoginHelper(Context mContext, OnResultApiLoginFb onResultApiLoginFb) {
        this.mContext = mContext;
        this.onResultApiLoginFb = onResultApiLoginFb;
        initData();
    }

    private void initData(){
        initLoginFacebook();
    }

    private void initLoginFacebook() {
        // The manager is kept in a field because registerActivityResult must feed results into
        // this same instance; without that, none of the callbacks below run.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The login result itself is not read; receiveResultFacebook fetches the
                        // id using the now-current access token.
                        receiveResultFacebook();
                        Log.d(TAG, "onSuccess: "+loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel: ");
                        onResultApiLoginFb.onLoginFbFail("Facebook Cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "onError: ");
                        exception.printStackTrace();
                        // A stale token can cause an authorization error: log out and retry once
                        if (exception instanceof FacebookAuthorizationException) {
                            // logOut clears the current token, so if the retried login fails with
                            // an authorization error again, this check is false and the failure is
                            // reported.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                                loginWithFacebook();
                            }else{
                                onResultApiLoginFb.onLoginFbFail("Facebook Error");
                            }
                        }else{
                            onResultApiLoginFb.onLoginFbFail("Facebook Error");
                        }
                    }
                });
    }

    private void receiveResultFacebook() {
        GraphRequest graphRequest = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try{
                            // The reply is read from response, not from the object parameter; if
                            // it is null, toString throws and the catch reports a failure with an
                            // empty message.
                            JSONObject jsonObject = response.getJSONObject();
                            Log.d(TAG, "onCompleted: "+jsonObject.toString());
                            // A reply without an id counts as a failure even though the request
                            // completed.
                            if(jsonObject.has("id")){
                                String userId = jsonObject.getString("id");
                                onResultApiLoginFb.onLoginFbSuccess(userId);
                            }else
                                onResultApiLoginFb.onLoginFbFail("Login facebook fail");
                        }catch (Exception e){
                            e.printStackTrace();
                            onResultApiLoginFb.onLoginFbFail("");
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only id and name are requested, and only id is passed on.
        parameters.putString("fields", "id, name");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    public void loginWithFacebook(){
        // mContext must be a FragmentActivity, or this cast throws ClassCastException; only the
        // public_profile permission is requested.
        LoginManager.getInstance().logInWithReadPermissions((FragmentActivity)mContext, Arrays.asList("public_profile"));
    }

    public void registerActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "registerActivityResult: ");
        // Must be called from the host activity's onActivityResult, or no callback registered in
        // initLoginFacebook is invoked.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
