/*
 * Signs a user in with Google or Facebook and registers the resulting session with the backend.
 * Each provider's result comes back through onActivityResult and is routed by request code: Google
 * results go to requestGoogleToken, and Facebook results go to FBrequestCallback, which fetches
 * the profile with a Graph "me" request. Both paths end in createSessionInBackendServer, which
 * sends the device, OS level, login type and provider token, saves the returned ids with the
 * profile through UserPreferencesManager, and then opens HomeActivity. As written, onCreate reads
 * the "logout" and "screen" extras, then shows a "login not set" message and closes the activity.
 * onConnected signs the Google client out when logout was requested or no user id is held.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;

import dorbevio.turizmo.rinkodara.com.turizmogidas.R;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.requests.BaseRequest;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.BaseResponse;
import dorbevio.turizmo.rinkodara.com.turizmogidas.api.response_models.ErrorModel;
import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.UserPreferencesManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GoogleApiClient connection callbacks let onConnected run the Google sign-out once the client
 * has connected.
 */
public class LoginActivity extends BaseActivity implements
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks
{

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Request code that onActivityResult matches to send the Google sign-in result to
     * requestGoogleToken.
     */
    private static final int GOOGLE_RC_SIGN_IN = 456;
    /**
     * Taken from the "logout" extra. When true, onConnected signs out of Google and finishes the
     * activity.
     */
    private boolean logout = false;
    /**
     * A value of 0 means no known user, and onConnected then signs out. The local userId in the
     * backend success callback shadows this field and does not change it.
     */
    private int userId = 0;
    /**
     * Taken from the "screen" extra, or -1 when the intent has none.
     */
    private int screen = -1;
    public static final int FB = 1;
    public static final int GOOGLE = 2;
    /**
     * Request code under which the Facebook login result reaches onActivityResult, which forwards
     * it to FBcallbackManager.
     */
    private static final int FB_REQUEST_CODE = 64206;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * onActivityResult dereferences this for FB_REQUEST_CODE, so it must be assigned before a
     * Facebook login result comes back.
     */
    private CallbackManager FBcallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceSate)
    {
        Log.d(TAG, "onCreate()");

        super.onCreate(savedInstanceSate);
        getApplicationContext();
        logout = getIntent().getBooleanExtra("logout", false);
        screen = getIntent().getIntExtra("screen", -1);
        getIntent().getIntExtra("type", -1);

        // An empty Facebook app id or protocol scheme is only logged here and does not end the
        // activity by itself.
        if (getString(R.string.facebook_app_id).isEmpty())
        {
            Log.e(TAG, "facebook_app_id not specified for [infomoletai] flavor. Obtain it through https://developers.facebook.com/apps/");
        }
        if (getString(R.string.fb_login_protocol_scheme).isEmpty())
        {
            Log.e(TAG, "fb_login_protocol_scheme not specified for [infomoletai] flavor. Obtain it through https://developers.facebook.com/apps/");
        }

        // The steps from here run unconditionally: a "login not set" toast is shown and the
        // activity closes.
        Log.e(TAG, "GOOGLE_CLIENT_ID_GAL not specified for [infomoletai] flavor");
        Toast.makeText(this, R.string.error_login_not_set, Toast.LENGTH_SHORT).show();
        finish();
        onBackPressed();
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        Log.d(TAG, "onConnected()");
        // Sign-out runs when logout was requested or userId is still 0. Only the logout case also
        // finishes the activity.
        if (logout || userId == 0)
        {
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        }
        if (logout)
            finish();
    }

    @Override
    public void onConnectionSuspended(int i)
    {
        Log.d(TAG, "onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        Log.d(TAG, "onConnectionFailed()");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(). requestCode: " + requestCode);
        // Google results are parsed in this class and Facebook results are handed to the SDK's
        // callback manager. Any other request code is only logged.
        if (requestCode == GOOGLE_RC_SIGN_IN)
        {
            requestGoogleToken(data);
        } else
        if(requestCode == FB_REQUEST_CODE)
        {
            FBcallbackManager.onActivityResult(requestCode, resultCode, data);
        }else
        {
            Log.d(TAG, "ERROR: UNKNOWN REQUEST CODE");
        }
    }

    /**
     * getResult throws ApiException when sign-in failed. On success, the account's photo, name,
     * email, ID token and id are passed to createSessionInBackendServer with login type "google".
     */
    public void requestGoogleToken(Intent data)
    {
        Log.d(TAG, "requestGoogleToken()");
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try
        {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d(TAG, "******* SUCCESSFUL GOOGLE LOGIN *********** /n");

            Uri imageUri = account.getPhotoUrl();
            // A missing photo is passed on as null rather than the string "null".
            String imageUrl = imageUri != null ? imageUri.toString() : null;
            createSessionInBackendServer(
                    "google",
                    imageUrl,
                    account.getDisplayName(),
                    account.getEmail(),
                    account.getIdToken(),
                    account.getId());

        } catch (ApiException error)
        {
            Log.e(TAG, "******* UNSUCCESSFUL Google token request *********** ");
            Log.e(TAG, "ERROR StatusCode: " + error.getStatusCode());

            // DEVELOPER_ERROR (10) gets extra log hints about the signing-certificate fingerprints
            // registered for the app.
            if(error.getStatusCode() == CommonStatusCodes.DEVELOPER_ERROR)
            {
                Log.e(TAG,"Add SHA codes to Firebase console FROM Google play console->Releases->Other program connections");
                Log.e(TAG,"Add SHA codes to Firebase console FROM Android studio -> Gradle tasks->signingReport");
            }

            error.printStackTrace();
            Toast.makeText(LoginActivity.this, R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();

            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        }
    }

    /**
     * Only the device model, SDK level, login type and provider token go into the request.
     * imageUrl, name and email are kept for the saved profile, and the userId parameter is only
     * logged.
     */
    private void createSessionInBackendServer(String loginType, String imageUrl, String name, String email, String token, String userId)
    {
        Log.d(TAG, "createSessionInBackendServer() loginType=" + loginType + ", userId=" + userId);

        BaseRequest request = new BaseRequest();
        request.addQueryVar(BaseRequest.VAR_DEVICE, Build.MODEL);
        // Build.VERSION.SDK holds the API level as a string.
        request.addQueryVar(BaseRequest.VAR_OS, Build.VERSION.SDK);
        request.addQueryVar(BaseRequest.VAR_LOGIN_TYPE, loginType);
        request.addQueryVar(BaseRequest.VAR_USER_TOKEN, token);

        // Success and failure both end in backToPreviousActivity, so the user reaches HomeActivity
        // whatever the backend answers.
        request.execute(BaseRequest.FUNCTION_CREATE_SESSION, new BaseRequest.onAPICallCallback() {
            @Override
            public void onSuccess(BaseResponse response)
            {
                Log.d(TAG, BaseRequest.FUNCTION_CREATE_SESSION + " -> onFilePrepared()");

                // The backend's user_id, not the provider's id, becomes the int id stored with the
                // profile.
                int userId = Integer.valueOf(response.user_id);
                String sessionId = response.session_id;

                // the session id is a secret, so only its presence is logged
                Log.d(TAG, "session id received: " + (sessionId != null));
                Log.d(TAG, "user_id: " + userId);

                UserPreferencesManager userPreferencesManager =
                        UserPreferencesManager.getInstance(getApplicationContext());

                // The provider token is saved together with the backend session id and the profile
                // fields gathered before the request.
                userPreferencesManager.saveUserProfile(
                        userId, sessionId, loginType, imageUrl, name, email, token);
                Toast.makeText(getApplicationContext(), R.string.registration_successfull_login, Toast.LENGTH_SHORT).show();

                backToPreviousActivity();
            }

            @Override
            public void onFailure(ErrorModel error)
            {
                Log.d(TAG, BaseRequest.FUNCTION_CREATE_SESSION + " onError(): " + error.getHumanMessage());
                error.printError(TAG);
                Toast.makeText(getApplicationContext(), R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();

                backToPreviousActivity();
            }
        });
    }

    /**
     * Opens a new HomeActivity instead of returning through the back stack, then finishes this
     * activity.
     */
    private void backToPreviousActivity()
    {
        Log.d(TAG, "backToPreviousActivity()");
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    /*
     * private FacebookCallback<LoginResult> FBrequestCallback implementation
     */
    private FacebookCallback<LoginResult> FBrequestCallback = new FacebookCallback<LoginResult>()
    {
        @Override
        public void onSuccess(final LoginResult loginResult)
        {
            Log.d(TAG, "FB onSuccess()");

            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback()
                    {

                        @Override
                        public void onCompleted(
                                JSONObject user,
                                GraphResponse response)
                        {
                            try
                            {
                                Log.d(TAG, "FacebookCallback: user: " + user);

                                // id and name are required: a missing one makes getString throw
                                // JSONException, which is only logged, so no session is created. A
                                // missing email comes back from optString as an empty string.
                                final String fbUserId = user.getString("id");
                                final String fbUserName = user.getString("name");
                                final String fbUserEmail = user.optString("email");
                                // The picture URL is built from the Facebook user id, and the
                                // image itself is not downloaded here.
                                final String fbUserImageUrl = "https://graph.facebook.com/" + fbUserId + "/picture?type=large";

                                createSessionInBackendServer("facebook", fbUserImageUrl, fbUserName, fbUserEmail, loginResult.getAccessToken().getToken(), fbUserId);

                            } catch (JSONException e)
                            {
                                Log.d(TAG, "Exception: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Limits the Graph response to the three fields that onCompleted reads.
            parameters.putString("fields", "id, name, email");
            request.setParameters(parameters);
            // Runs off the calling thread; onCompleted is called once the response arrives.
            request.executeAsync();
        }

        @Override
        public void onCancel()
        {
            Log.d(TAG, "FB onCancel()");
            AccessToken.setCurrentAccessToken(null);
        }

        @Override
        public void onError(FacebookException error)
        {
            Log.d(TAG, "FB onError()");
            // Unlike a failed Google sign-in, a Facebook error shows a toast but leaves the user
            // on this screen.
            AccessToken.setCurrentAccessToken(null);
            Toast.makeText(getApplicationContext(), R.string.registration_unsuccessfull, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Takes a View so it can serve as a layout click handler. It asks for the "email" read
     * permission, and the result comes back through onActivityResult.
     */
    public void fbLogin(View view)
    {
        Log.d(TAG, "fbLogin()");

        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.registration_menu, menu);
        return true;
    }

    /**
     * Logs the Base64 form of a SHA-1 digest for each signing signature of the named package. A
     * missing package or algorithm is only logged.
     */
    public void printKeyHash()
    {
        Log.d("KeyHash:", "before script");
        try
        {
            PackageInfo info = getPackageManager().getPackageInfo("YOUR PACKAGE NAME", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures)
            {
                // A new digest for each signature keeps each logged hash tied to a single
                // certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            Log.e("KeyHash:", e.toString());
        } catch (NoSuchAlgorithmException e)
        {
            Log.e("KeyHash:", e.toString());
        }
    }
}
