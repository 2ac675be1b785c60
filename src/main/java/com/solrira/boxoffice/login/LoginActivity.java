/*
 * Drives the sign-in screen. The email and password fields feed signIn, which hands the
 * credentials to the app's MainManager along with a LoginResultRunnable; that runnable later
 * reports the outcome back to onLoginResult. While a request is pending, the login button is
 * disabled and swapped for a progress view, and every outcome except success re-enables it and
 * shows an alert. A separate password-reset flow runs through onForgotPassword,
 * sendResetPasswordRequest and the success or failure dialogs, and the failure dialog reopens the
 * prompt with the same email. The screen also lets the user flip orientation and read a help
 * message.
 */
package com.solrira.boxoffice.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.syvidex.nuentry.controllers.login.ResetPasswordResponse;
import com.solrira.boxoffice.App;
import com.solrira.boxoffice.R;
import com.solrira.boxoffice.api.ExternalApiManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved orientation preference is applied before any view is inflated.
        App.instance.getPreferences().applyOrientation(this);
        // The enter transition is held back until setup has found and wired the views, and it is
        // released at the end of onCreate.
        postponeEnterTransition();
        setContentView(R.layout.activity_login);
        setup();
        App.instance.getMainManager().hasBrowser();
        this.findViewById(R.id.forgotPasswordButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty string opens the reset prompt with a blank email field; the retry path
                // passes the previously typed email instead.
                LoginActivity.this.onForgotPassword("");
            }
        });
        this.findViewById(R.id.needHelpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.onHelp();
            }
        });
        startPostponedEnterTransition();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * findViews must run first, because setupView and everything it calls dereference the fields
     * that findViews assigns.
     */
    protected void setup() {
        findViews();
        setupView();
    }

    // MARK: - UI

    private Button loginButton;
    /**
     * Shown in place of the login button's text while a sign-in request is in flight; only
     * loginButtonSetEnabled toggles it.
     */
    private View loginButtonProgress;
    private EditText emailField;
    private EditText passField;

    private void findViews() {
        loginButton = findViewById(R.id.login_button);
        loginButtonProgress = findViewById(R.id.login_button_progress);
        emailField = findViewById(R.id.email_field);
        passField = findViewById(R.id.pass_field);
    }

    protected void setupView() {
        View button = findViewById(R.id.screenOrientationButton);
        // Each tap toggles the stored orientation preference and reapplies it to this activity at
        // once.
        button.setOnClickListener(v -> {
            App.instance.getPreferences().changeScreenOrientation();
            App.instance.getPreferences().applyOrientation(this);
        });
        // The toggle is hidden on devices that cannot use both orientations.
        button.setVisibility(
                App.instance.getPreferences().areBothScreenOrientationsSupportedByDevice() ? View.VISIBLE : View.GONE);
        setupPasswordField();
        setupLoginButton();
        // Puts the button in its idle state: enabled, labelled, with the progress view gone.
        loginButtonSetEnabled(true);
    }


    private void setupLoginButton() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void setupPasswordField() {
        passField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Done action submits; returning false for any other action
                // leaves that action to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    signIn();
                    handled = true;
                }
                return handled;
            }
        });
    }

    // MARK: - Business logic


    private void signIn() {
        Log.d("Login", "signIn");
        String login = emailField.getText().toString();
        String password = passField.getText().toString();

        // An empty email or password is ignored silently: no request is sent and the button stays
        // enabled.
        if (login.length() == 0 || password.length() == 0) {
            return;
        }
        // The runnable holds this activity only weakly, so a result that arrives after the
        // activity has been collected is dropped.
        App.instance.getMainManager().signIn(login, password, new LoginActivity.LoginResultRunnable(this));
        // Disabling right after dispatch blocks a second submission until onLoginResult re-enables
        // the button for a non-success outcome.
        loginButtonSetEnabled(false);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard; the email field's window token identifies the whole window.
        imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
    }

    private void loginButtonSetEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
        if (enabled) {
            loginButton.setText(R.string.login_button_text);
            loginButtonProgress.setVisibility(View.GONE);
        } else {
            // The label is cleared so that the progress view, not the text, is what the disabled
            // button shows.
            loginButton.setText("");
            loginButtonProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success the button is left disabled because the screen is about to be replaced; every
     * other case restores it and explains the failure in a modal alert.
     */
    private void onLoginResult(LoginResultEnum loginResult) {
        switch (loginResult) {
            case SUCCESS:
                startNextActivity();
                break;
            case WRONG_CREDENTIALS_CONNECTED:
                loginButtonSetEnabled(true);
                showAlertWithMessage(getString(R.string.login_details_were_invalid_connected));
                // Only the password is cleared, so the typed email stays for the next attempt.
                passField.setText("");
                break;
            case NO_CONNECTION:
                loginButtonSetEnabled(true);
                showAlertWithMessage(getString(R.string.login_internet_connection_needed));
                break;
            case UNEXPECTED_ERROR:
            // default sends any other value to the generic problem message.
            default:
                loginButtonSetEnabled(true);
                showAlertWithMessage(getString(R.string.there_was_a_problem));
                break;
        }
    }

    private void startNextActivity() {
        // LogoActivity starts after an 800 ms delay, and finish removes the login screen from the
        // back stack so Back cannot return to it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LoginActivity.this, LogoActivity.class);
                startActivity(intent);
                finish();
            }
        }, 800);
    }

    private void showAlertWithMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // The alert cannot be dismissed with Back or an outside tap; the OK button is the only way
        // to close it.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void onHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.login_help_message));
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    private void onForgotPassword(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.enter_email_to_reset_password));
        final LinearLayout layout = new LinearLayout(this);
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(text);
        int margin = getResources().getDimensionPixelOffset(R.dimen.margin2AndHalf);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        input.setLayoutParams(params);
        layout.addView(input);
        builder.setView(layout);
        // The null listener is replaced after show, because a listener set on the builder would
        // dismiss the dialog even when the field is empty.
        builder.setPositiveButton(R.string.reset_password, null);
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.show();
        // getButton returns the button only once the dialog is shown. The click closes the dialog
        // only when text was entered, so an empty submission leaves the prompt open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener((view) -> {
            String enteredEmail = input.getText().toString();
            if (input.getText().length() > 0) {
                sendResetPasswordRequest(enteredEmail);
                dialog.dismiss();
            }
        });
        // Simulate a tap on the field so it gains focus and shows the keyboard
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                input.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 200);
    }

    private void sendResetPasswordRequest(final String email) {
        // The Retrofit instance targets the default base URL plus the API path; unlike sign-in, no
        // server modifier is applied here.
        final Retrofit retrofit = ExternalApiManager.Companion.getRetrofit(ExternalApiManager.Companion.getBaseUrl() + ExternalApiManager.Companion.getApiPath());
        // The themed wrapper styles the progress dialog, which both callbacks close before showing
        // their result.
        final ProgressDialog progress = ProgressDialog.show(new ContextThemeWrapper(this, R.style.DefaultAlertDialogStyle), null, getString(R.string.sending_in_progress));
        final ResetPasswordApi resetPassword = retrofit.create(ResetPasswordApi.class);
        Map<String, String> data = new HashMap<>();
        data.put("email", email);
        // Sends {"email": email} with the accept header application/json. Any non-2xx reply is
        // reported as an email not in the system, and a transport failure is reported as a missing
        // connection.
        resetPassword.resetPassword(data, "application/json").enqueue(new Callback<ResetPasswordResponse>() {
            @Override
            public void onResponse(Call<ResetPasswordResponse> call, Response<ResetPasswordResponse> response) {
                progress.cancel();
                if (response.isSuccessful()) {
                    showResetPasswordSuccess();
                } else {
                    showResetPasswordFailure(email, false);
                }
            }

            @Override
            public void onFailure(Call<ResetPasswordResponse> call, Throwable error) {
                Log.d("password_reset", "password-reset-failure");
                progress.cancel();
                showResetPasswordFailure(email, true);
            }
        });
    }

    private void showResetPasswordFailure(final String email, final boolean noNetwork) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (noNetwork) {
            builder.setMessage(getResources().getString(R.string.reset_password_no_connection));
        } else {
            builder.setMessage(getResources().getString(R.string.reset_password_email_not_in_system));
        }
        // Try again reopens the reset prompt with the same email filled in.
        builder.setPositiveButton(R.string.try_again, (dialog, id) -> onForgotPassword(email));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void showResetPasswordSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.reset_password_email_sent));
        builder.setPositiveButton(R.string.ok, null);
        builder.show();
    }

    /**
     * Bridges UserManager's asynchronous sign-in back to the activity. run(result) stores the
     * outcome and then calls run(), which forwards it to onLoginResult only if the activity has
     * not yet been garbage collected.
     */
    public final static class LoginResultRunnable implements Runnable {
        private final WeakReference<LoginActivity> activity;

        LoginResultRunnable(LoginActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        /**
         * Set by run(LoginResultEnum) just before run(); calling run() directly passes whatever
         * was stored last, which is null at first.
         */
        public LoginResultEnum result;

        public void run(LoginResultEnum result) {
            this.result = result;
            run();
        }

        @Override
        public void run() {
            LoginActivity activity = this.activity.get();
            if (activity != null) {
                activity.onLoginResult(this.result);
            }
        }
    }
}
