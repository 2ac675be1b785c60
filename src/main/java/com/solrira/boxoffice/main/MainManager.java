/*
 * Central coordinator reached through App.instance. It owns the UserManager and forwards sign-in
 * and sign-out to it, tracks kiosk mode and its password check, and opens web pages through
 * ACTION_VIEW intents. Sign-in results reach the caller through the LoginResultRunnable it passes
 * in, not through this class.
 */
package com.solrira.boxoffice.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.solrira.boxoffice.App;
import com.solrira.boxoffice.R;
import com.solrira.boxoffice.kiosk.KioskMainActivity;
import com.solrira.boxoffice.login.LoginActivity;

public class MainManager {

    /**
     * Set true by startKioskMode, and set false only after stopKioskMode finds a matching
     * password.
     */
    public boolean kioskMode = false;
    public String kioskPassword = "";

    protected boolean loginModalPresented;

    protected UserManager userManager;

    public MainManager() {
        userManager = new UserManager();
    }

    public void signIn(String login, String pass, LoginActivity.LoginResultRunnable completion) {
        userManager.signIn(login, pass, completion);
    }

    public boolean isLoginModalPresented() {
        return loginModalPresented;
    }

    public void setLoginModalPresented(boolean loginModalPresented) {
        this.loginModalPresented = loginModalPresented;
    }

    /**
     * A user already held in memory counts as signed in without touching storage; otherwise the
     * stored user is restored.
     */
    public boolean autoSignInUser() {
        if (userManager.isUserSignedIn()) {
            return true;
        }
        return userManager.autoSignInUser();
    }

    public UserManager getUserManager() {
        return userManager;
    }

    /**
     * Runs the unauthorised handler and returns true only for HTTP 401; any other code returns
     * false.
     */
    public boolean checkForUnauthorised(int responseCode) {
        if (responseCode == UserManager.UnauthorisedErrorCode) {
            handleUnauthorisedUser();
            return true;
        }
        return false;
    }

    private void handleUnauthorisedUser() {
    }

    public void connectionIsBack() {
    }

    // MARK: - Generic API

    public void showNoInternetConnectionMessage() {
    }

    // MARK: - Signing out

    public void signOut() {
        // The app's shared data is notified of the sign-out before UserManager forgets the current
        // user.
        App.instance.getSharedData().onSignOut();
        userManager.signOut();
    }

    public void openWebsiteHelp(Activity activity) {
        openWebsite(activity, App.instance.getBranding().getSupportUrl());
    }

    public void openWebsite(Activity activity, String url) {
        // Any failure to open the page, such as no installed app handling the URL, is swallowed
        // without feedback.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * True when some installed app can handle viewing the configured web URL.
     */
    public boolean hasBrowser() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.getContext().getResources().getString(R.string.nuweb_url)));
        return browserIntent.resolveActivity(App.getContext().getPackageManager()) != null;
    }


    //KIOSK

    public void startKioskMode(Activity activity) {
        kioskMode = true;
        Intent intent = new Intent(activity, KioskMainActivity.class);
        activity.startActivity(intent);
    }

    public boolean stopKioskMode(String password) {
        // Compares SHA-1 hex digests, checking the entered password against the hash stored for
        // the current user at sign-in.
        String passwordEncoded = UserManager.hashPassword(password);
        if (App.instance.getMainManager().getUserManager().currentlySignedInUser().getPasswordHash().equals(passwordEncoded)) {
            kioskMode = false;
            return true;
        }
        return false;
    }

    public void kioskInactivityDetected(Activity activity) {
        App.instance.kioskNewSale(activity);
    }


    public String getCompanyKey() {
        String result = null;
        try {
            // Yields null when no user can be restored or when reading the key throws.
            result = userManager.currentlySignedInUser().getNfcKey();
        } catch (Exception ignored) {
        }
        return result;
    }
}
