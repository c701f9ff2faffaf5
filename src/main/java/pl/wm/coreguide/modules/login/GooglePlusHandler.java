/*
 * Runs Google sign-in for a fragment in two activity-result rounds and hands the ID token to a
 * GoogleLoginCallback. launchAccountPicker shows the account chooser. When onActivityResult gets
 * its OK result, a new GoogleApiClient is built for the chosen account and connected, and
 * onConnected then starts the sign-in intent. That result comes back through onActivityResult
 * again, and only a successful result with a non-null ID token reaches the callback. The host
 * fragment has to forward its onActivityResult here for either round to continue.
 */
package pl.wm.coreguide.modules.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

import pl.wm.coreguide.R;

/**
 * Helper with Google Plus logining
 */
public class GooglePlusHandler
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes passed to the fragment's startActivityForResult; onActivityResult branches on
     * the first two.
     */
    public static final int GOOGLE_SIGN_IN_REQUEST = 0;
    public static final int ACCOUNT_PICKER_REQUEST_CODE = 1;
    public static final int SERVICES_ERROR_REQUEST = 2;

    private GoogleApiClient googleApiClient;

    private GoogleLoginCallback googleLoginCallback;

    private Fragment fragment;

    /**
     * The client built here is configured but not connected; the account-picker branch replaces it
     * with an account-specific client before this class connects anything.
     */
    public GooglePlusHandler(Fragment fragment, GoogleLoginCallback googleLoginCallback) {
        this.googleLoginCallback = googleLoginCallback;
        this.fragment = fragment;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(fragment.getContext().getString(R.string.google_client_id))
                .build();

        googleApiClient = new GoogleApiClient.Builder(fragment.getContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

    }

    public void launchAccountPicker() {
        // Limits the chooser to accounts of type com.google; the true argument asks it to prompt
        // even when only one such account exists.
        Intent intent = AccountPicker.newChooseAccountIntent(
                null,
                null,
                new String[]{"com.google"},
                true,
                null,
                null,
                null,
                null
        );

        fragment.startActivityForResult(intent, ACCOUNT_PICKER_REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results for any request code are ignored, so the callback is never
        // called for them.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == ACCOUNT_PICKER_REQUEST_CODE) {
                // The picked account name is set on the new sign-in options, so the client
                // connected below is tied to that account.
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .setAccountName(accountName)
                        .requestEmail()
                        .requestIdToken(fragment.getString(R.string.google_client_id))
                        .build();

                googleApiClient = new GoogleApiClient.Builder(fragment.getContext())
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();

                // Connecting leads to onConnected, which launches the sign-in intent, or to
                // onConnectionFailed, which shows the services error dialog.
                googleApiClient.connect();
            } else if (requestCode == GOOGLE_SIGN_IN_REQUEST) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    GoogleSignInAccount acc = result.getSignInAccount();
                    // A successful result without an account or ID token ends the flow with no
                    // callback.
                    if (acc != null && acc.getIdToken() != null) {
                        googleLoginCallback.onGoogleLoginCompleted(acc.getIdToken(), acc);
                    }
                }
            }
        }
    }

    /**
     * Called from the fragment's onStop; it acts on whichever client is current, including one
     * replaced after the picker.
     */
    public void disconnect() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }


    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onConnected(Bundle bundle) {

        // The intent is built from the client that has just connected, so it carries the picked
        // account's options.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        fragment.startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST);
    }

    @Override
    public void onConnectionSuspended(int errorCode) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The error dialog needs an Activity; when the fragment is detached, the failure is
        // dropped without notice.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            GoogleApiAvailability.getInstance().showErrorDialogFragment(
                    activity, connectionResult.getErrorCode(), SERVICES_ERROR_REQUEST);
        }
    }

    /**
     * Interface which is called on Google Plus logged in completion
     */
    public interface GoogleLoginCallback {

        void onGoogleLoginCompleted(String token, GoogleSignInAccount signInAccount);
    }

}
