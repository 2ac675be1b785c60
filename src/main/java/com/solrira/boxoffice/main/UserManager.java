/*
 * Keeps the signed-in user in memory and in a private SharedPreferences file. Sign-in is two
 * chained requests: a login POST that yields a token, then a config request with that token that
 * returns the User. configureForUser then stores that User, marks it as current, and uses it to
 * update branding and the API manager. Each user is saved as Gson JSON under its login, and a
 * separate pointer key records which login is current, so a later launch can restore it through
 * autoSignInUser. Signing out removes only the pointer unless signOutAndDelete is used.
 */
package com.solrira.boxoffice.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.solrira.boxoffice.App;
import com.solrira.boxoffice.api.CurrencyWrapper;
import com.solrira.boxoffice.api.ExternalApi;
import com.solrira.boxoffice.api.ExternalApiManager;
import com.solrira.boxoffice.helpers.Completion;
import com.solrira.boxoffice.login.LoginActivity;
import com.solrira.boxoffice.login.LoginApi;
import com.solrira.boxoffice.login.LoginResponse;
import com.solrira.boxoffice.login.LoginResult;
import com.solrira.boxoffice.login.LoginResultEnum;
import com.solrira.boxoffice.login.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserManager {

    /**
     * Preference key whose value is the login of the current user; it lives in the same file as
     * the per-user JSON records.
     */
    public static final String SignedInUserUniqueLogin = "SignedInUser.uniqueLogin.v7";
    public static final String UsersStorageIdentifier = "com.syvidex.users.v7";
    /**
     * HTTP status that MainManager.checkForUnauthorised reacts to.
     */
    public static final int UnauthorisedErrorCode = 401;

    private User signedInUser;
    private String user;

    public boolean isUserSignedIn() {
        return signedInUser != null;
    }

    /**
     * Lazily restores the stored user when none is in memory, and still returns null when storage
     * holds no usable user.
     */
    public User currentlySignedInUser() {
        if (signedInUser == null) {
            autoSignInUser();
        }
        return signedInUser;
    }

    // MARK: - Saving users

    public void saveUser(User user) {
        String serializedUser = new Gson().toJson(user);
        String uniqueIdentifier = user.getLogin();
        // commit writes synchronously and reports failure, which is only logged. The login is the
        // key, so saving the same login again overwrites the earlier record.
        if (!getSharedPreferences().edit().putString(uniqueIdentifier, serializedUser).commit()) {
            Log.e("User", "Error saving user");
        }
    }

    private void deleteUser(User user) {
        String uniqueIdentifier = user.getLogin();
        if (!getSharedPreferences().edit().remove(uniqueIdentifier).commit()) {
            Log.e("User", "Error deleting user");
        }
    }

    private void saveWhoIsSignedIn(User signedInUser) {
        String uniqueIdentifier = signedInUser.getLogin();
        if (!getSharedPreferences().edit().putString(SignedInUserUniqueLogin, uniqueIdentifier).commit()) {
            Log.e("User", "Error saving user");
        }
    }

    private void updateUserWithConfig(User user) {
        if (user == null) {
            return;
        }
        saveUser(signedInUser);
    }

    // MARK: - Logging in

    public void signIn(String user, String pass, final LoginActivity.LoginResultRunnable completion) {
        // Maps the online outcome onto the activity's runnable; on success the user is configured
        // again before the screen is told.
        Completion<LoginResult> onlineCompletion = new Completion<LoginResult>() {
            @Override
            public void run(LoginResult result) {
                if (result.getResult() == LoginResultEnum.SUCCESS) {
                    configureForUser(result.getUser());
                    completion.run(LoginResultEnum.SUCCESS);
                } else if (result.getResult() == LoginResultEnum.WRONG_CREDENTIALS_CONNECTED) {
                    completion.run(LoginResultEnum.WRONG_CREDENTIALS_CONNECTED);
                } else if (result.getResult() == LoginResultEnum.NO_CONNECTION) {
                    completion.run(result.getResult());
                } else if (result.getResult() == LoginResultEnum.UNEXPECTED_ERROR) {
                    completion.run(result.getResult());
                }
            }
        };
        signInOnline(user, pass, onlineCompletion);
    }

    private static final String serverModifierDelimiter = "@@";

    private String getLogin(String userNameWithOptionalServerModifier) {
        String user = userNameWithOptionalServerModifier;
        if (user.contains(serverModifierDelimiter)) {
            user = user.substring(0, user.indexOf(serverModifierDelimiter));
        }
        return user;
    }

    private String getServerModifier(String userNameWithOptionalServerModifier) {
        if (userNameWithOptionalServerModifier.contains(serverModifierDelimiter)) {
            return userNameWithOptionalServerModifier.substring(userNameWithOptionalServerModifier.indexOf(serverModifierDelimiter) + serverModifierDelimiter.length());
        }
        return null;
    }

    public void signInOnline(String userWithOptionalServerModifiers, final String pass, final Completion<LoginResult> completion) {
        final String login = getLogin(userWithOptionalServerModifiers);
        final String serverModifier = getServerModifier(userWithOptionalServerModifiers);
        // The modifier picks the base URL, and this same server string is later stored on the user
        // so a restored session reuses it.
        final String server = ExternalApiManager.Companion.getBaseUrlWithModifier(serverModifier);
        final String apiUrl = ExternalApiManager.Companion.getApiUrl(server);
        final Retrofit retrofit = ExternalApiManager.Companion.getRetrofit(apiUrl);
        final LoginApi loginApi = retrofit.create(LoginApi.class);
        Map<String, String> data = new HashMap<>();
        data.put("email", login);
        data.put("password", pass);
        // The login doubles as the device name sent to the server.
        data.put("device_name", login);
        // Any non-2xx status becomes WRONG_CREDENTIALS_CONNECTED, a 2xx reply without a body
        // becomes UNEXPECTED_ERROR, and a transport failure becomes NO_CONNECTION.
        loginApi.login(data).enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                LoginResponse loginResponse = response.body();
                if (response.isSuccessful()) {
                    if (loginResponse != null) {
                        signInOnlineOnResponse(loginResponse, pass, server, retrofit, completion);
                    } else {
                        completion.run(new LoginResult(LoginResultEnum.UNEXPECTED_ERROR, null));
                    }
                } else {
                    completion.run(new LoginResult(LoginResultEnum.WRONG_CREDENTIALS_CONNECTED, null));
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                t.printStackTrace();
                Log.w("Login", "Error login" + t.getMessage());
                completion.run(new LoginResult(LoginResultEnum.NO_CONNECTION, null));
            }
        });
    }

    private void signInOnlineOnResponse(LoginResponse loginResponse, final String password, final String server, Retrofit retrofit, final Completion<LoginResult> completion) {
        final ExternalApi api = retrofit.create(ExternalApi.class);
        final String token = loginResponse.getToken();
        // The token goes through addTokenPrefix to authorise the config request. The returned User
        // then gets the token, the server and the password hash set on it, overriding whatever the
        // reply held for them.
        api.getConfig(ExternalApiManager.Companion.addTokenPrefix(token)).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                User user = response.body();
                if (response.isSuccessful() && user != null) {
                    user.setToken(token);
                    user.setServer(server);
                    user.setPasswordHash(hashPassword(password));
                    configureForUser(user);
                    completion.run(new LoginResult(LoginResultEnum.SUCCESS, user));
                } else {
                    // A failed or empty config reply is reported as NO_CONNECTION even though the
                    // login request itself succeeded.
                    completion.run(new LoginResult(LoginResultEnum.NO_CONNECTION, null));
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                completion.run(new LoginResult(LoginResultEnum.NO_CONNECTION, null));
            }
        });
    }

    // MARK: - Loading users

    private User getSignedInUserFromStorage() {
        // Two lookups: the pointer key gives the login, and the login gives the JSON record; a
        // missing value at either step, or unparsable JSON, yields null.
        SharedPreferences sharedPreferences = getSharedPreferences();
        String userUniqueIdentifier = sharedPreferences.getString(SignedInUserUniqueLogin, null);
        if (userUniqueIdentifier == null) {
            return null;
        }
        String serializedUser = sharedPreferences.getString(userUniqueIdentifier, null);
        if (serializedUser == null) {
            return null;
        }
        Gson gson = new Gson();
        User user = null;
        try {
            user = gson.fromJson(serializedUser, User.class);
        } catch (Exception ignored) {
        }
        if (user == null) {
            return null;
        }
        return user;
    }

    public boolean autoSignInUser() {
        User user = getSignedInUserFromStorage();
        if (user != null) {
            // A restored user goes through configureForUser, which rewrites the record and pointer
            // and rebuilds the API manager for the user's saved server.
            if (isServerApiObsolete(user)) {
                signOut();
                return false;
            }
            configureForUser(user);
            updateConfig();
            return true;
        } else {
            return false;
        }
    }

    private boolean isServerApiObsolete(User user) {
        return false;
    }

    /**
     * signedInUser must be set first, because the save calls and the branding update read it
     * rather than the parameter.
     */
    private void configureForUser(User user) {
        signedInUser = user;
        saveUser(signedInUser);
        saveWhoIsSignedIn(signedInUser);
        App.instance.getBranding().update(signedInUser.getBranding());
        App.instance.externalApiManager = new ExternalApiManager(user.getServer());
    }

    public void updateConfig() {

    }

    // MARK: - SIGN OUT

    public boolean signOut() {
        // Only the pointer is removed; the user's JSON record stays in storage.
        signedInUser = null;
        return deleteWhoIsSignedIn();
    }

    private boolean deleteWhoIsSignedIn() {
        boolean result = getSharedPreferences().edit().remove(SignedInUserUniqueLogin).commit();
        if (!result) {
            Log.e("User", "deleteWhoIsSignedIn");
        }
        return result;
    }

    /**
     * Needs a signed-in user, since the record to delete is found by signedInUser's login; the
     * record is removed before the pointer.
     */
    public boolean signOutAndDelete() {
        deleteUser(signedInUser);
        return signOut();
    }

    // MARK: - Utilities

    private SharedPreferences getSharedPreferences() {
        return App.getContext().getSharedPreferences(UsersStorageIdentifier, Context.MODE_PRIVATE);
    }

    /**
     * SHA-1 over the password's UTF-8 bytes, rendered as 40 lowercase hex characters. The hash is
     * stored at sign-in and recomputed to check the kiosk exit password.
     */
    public static String hashPassword(String password) {
        byte[] sha1 = DigestUtils.sha1(password);
        return new String(Hex.encodeHex(sha1));
    }

    public List<CurrencyWrapper> getCurrencies() {
        // Null when no user is held in memory; unlike currentlySignedInUser, this does not trigger
        // a restore from storage.
        return signedInUser != null ? signedInUser.currencies : null;
    }
}
