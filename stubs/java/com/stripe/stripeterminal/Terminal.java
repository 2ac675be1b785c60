// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.callable.Cancelable;
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback;
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider;
import com.stripe.stripeterminal.external.callable.DiscoveryListener;
import com.stripe.stripeterminal.external.callable.LocationListCallback;
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback;
import com.stripe.stripeterminal.external.callable.ReaderCallback;
import com.stripe.stripeterminal.external.callable.ReaderListener;
import com.stripe.stripeterminal.external.callable.TerminalListener;
import com.stripe.stripeterminal.external.models.ConnectionConfiguration;
import com.stripe.stripeterminal.external.models.ConnectionTokenException;
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration;
import com.stripe.stripeterminal.external.models.ListLocationsParameters;
import com.stripe.stripeterminal.external.models.Location;
import com.stripe.stripeterminal.external.models.PaymentIntent;
import com.stripe.stripeterminal.external.models.PaymentStatus;
import com.stripe.stripeterminal.external.models.Reader;
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.external.models.TerminalException;
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * The Terminal: finds the simulated reader (SimulatedReader), connects it at a listed location,
 * installs its software update, and takes payments on it. The reader declines cards unless a test
 * sets SimulatedReader.approve.
 *
 * Every callback and listener call arrives later on the main looper, never inside the call that
 * asked for it. Listing locations, connecting and retrieving a payment intent first need a
 * connection token from the ConnectionTokenProvider; it is kept until clearCachedCredentials.
 */
public final class Terminal {
    private static Terminal instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ConnectionTokenProvider tokenProvider;
    private final TerminalListener listener;
    private String connectionToken;
    private Reader connectedReader;

    private Terminal(ConnectionTokenProvider tokenProvider, TerminalListener listener) {
        this.tokenProvider = tokenProvider;
        this.listener = listener;
    }

    /** Sets up the Terminal, with a reader in its default state; a second call starts afresh. */
    public static void initTerminal(Context context, ConnectionTokenProvider tokenProvider, TerminalListener listener) {
        SimulatedReader.reset();
        instance = new Terminal(tokenProvider, listener);
    }

    /** @throws IllegalStateException before initTerminal */
    public static Terminal getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Terminal.initTerminal has not been called");
        }
        return instance;
    }

    static void readerLost() {
        Terminal terminal = instance;
        if (terminal != null && terminal.connectedReader != null) {
            Reader reader = terminal.connectedReader;
            terminal.connectedReader = null;
            terminal.main.post(() -> terminal.listener.onUnexpectedReaderDisconnect(reader));
        }
    }

    /** null when no reader is connected. */
    public Reader getConnectedReader() {
        return connectedReader;
    }

    /** Forgets the connection token; the next call that needs one asks the provider again. */
    public void clearCachedCredentials() {
        connectionToken = null;
    }

    public void listLocations(ListLocationsParameters parameters, LocationListCallback callback) {
        withToken(callback::onFailure, () -> {
            List<Location> all = new ArrayList<>(SimulatedReader.locations);
            Integer limit = parameters.getLimit();
            int count = limit == null ? all.size() : Math.min(limit, all.size());
            callback.onSuccess(all.subList(0, count), count < all.size());
        });
    }

    /** Finds the one simulated reader of the kind asked for, then ends discovery. */
    public Cancelable discoverReaders(DiscoveryConfiguration config, DiscoveryListener discoveryListener,
            Callback callback) {
        SimulatedTask task = new SimulatedTask(main, null);
        task.later(0, () -> {
            task.finish();
            discoveryListener.onUpdateDiscoveredReaders(Collections.singletonList(SimulatedReader.discover(config)));
            callback.onSuccess();
        });
        return task;
    }

    /** With SimulatedReader.updatePending, the reader installs its update before the connection succeeds. */
    public void connectBluetoothReader(Reader reader, ConnectionConfiguration.BluetoothConnectionConfiguration config,
            ReaderListener readerListener, ReaderCallback callback) {
        connect(reader, config, readerListener, callback);
    }

    public void connectLocalMobileReader(Reader reader, ConnectionConfiguration.LocalMobileConnectionConfiguration config,
            ReaderCallback callback) {
        connect(reader, config, null, callback);
    }

    public void disconnectReader(Callback callback) {
        if (connectedReader == null) {
            main.post(() -> callback.onFailure(notConnected()));
            return;
        }
        connectedReader = null;
        main.post(callback::onSuccess);
    }

    /** The intent's id is the client secret up to "_secret_". */
    public void retrievePaymentIntent(String clientSecret, PaymentIntentCallback callback) {
        withToken(callback::onFailure, () -> {
            int end = clientSecret == null ? -1 : clientSecret.indexOf("_secret_");
            if (end <= 0) {
                callback.onFailure(new TerminalException(TerminalErrorCode.INVALID_CLIENT_SECRET,
                        "The client secret is not valid."));
            } else {
                callback.onSuccess(new PaymentIntent(clientSecret.substring(0, end), 0));
            }
        });
    }

    /** The reader waits for a card, which is presented after SimulatedReader.STEP_MILLIS. */
    public Cancelable collectPaymentMethod(PaymentIntent paymentIntent, PaymentIntentCallback callback) {
        SimulatedTask task = new SimulatedTask(main, () -> listener.onPaymentStatusChange(PaymentStatus.READY));
        if (connectedReader == null) {
            task.finish();
            main.post(() -> callback.onFailure(notConnected()));
            return task;
        }
        task.later(0, () -> listener.onPaymentStatusChange(PaymentStatus.WAITING_FOR_INPUT));
        task.later(SimulatedReader.STEP_MILLIS, () -> {
            task.finish();
            callback.onSuccess(paymentIntent);
        });
        return task;
    }

    /**
     * Processes the collected card for SimulatedReader.STEP_MILLIS, then declines it, or with
     * SimulatedReader.approve approves it and leaves it waiting for capture. The stand-in is not
     * told the amount, so an approved intent shows a capturable amount of 1.
     */
    public void confirmPaymentIntent(PaymentIntent paymentIntent, PaymentIntentCallback callback) {
        if (connectedReader == null) {
            main.post(() -> callback.onFailure(notConnected()));
            return;
        }
        main.post(() -> listener.onPaymentStatusChange(PaymentStatus.PROCESSING));
        main.postDelayed(() -> {
            listener.onPaymentStatusChange(PaymentStatus.READY);
            if (SimulatedReader.approve) {
                callback.onSuccess(new PaymentIntent(paymentIntent.getId(), 1));
            } else {
                callback.onFailure(new TerminalException(TerminalErrorCode.CARD_DECLINED, "The card was declined."));
            }
        }, SimulatedReader.STEP_MILLIS);
    }

    public void cancelPaymentIntent(PaymentIntent paymentIntent, PaymentIntentCallback callback) {
        main.post(() -> callback.onSuccess(new PaymentIntent(paymentIntent.getId(), 0)));
    }

    private void connect(Reader reader, ConnectionConfiguration config, ReaderListener readerListener,
            ReaderCallback callback) {
        withToken(callback::onFailure, () -> {
            if (connectedReader != null) {
                callback.onFailure(new TerminalException(TerminalErrorCode.ALREADY_CONNECTED_TO_READER,
                        "A reader is already connected."));
            } else if (!SimulatedReader.listsLocation(config.getLocationId())) {
                callback.onFailure(new TerminalException(TerminalErrorCode.LOCATION_NOT_FOUND,
                        "The location is not listed for this account."));
            } else if (readerListener != null && SimulatedReader.updatePending) {
                installUpdate(reader, readerListener, callback);
            } else {
                connectedReader = reader;
                callback.onSuccess(reader);
            }
        });
    }

    /** Start, half way, done: one step every SimulatedReader.STEP_MILLIS; then the reader is connected. */
    private void installUpdate(Reader reader, ReaderListener readerListener, ReaderCallback callback) {
        ReaderSoftwareUpdate update = new ReaderSoftwareUpdate(SimulatedReader.UPDATE_VERSION);
        // A canceled update leaves the reader on its old software, connected.
        SimulatedTask task = new SimulatedTask(main, () -> {
            readerListener.onFinishInstallingUpdate(update,
                    new TerminalException(TerminalErrorCode.CANCELED, "The update was canceled."));
            connectedReader = reader;
            callback.onSuccess(reader);
        });
        readerListener.onStartInstallingUpdate(update, task);
        task.later(SimulatedReader.STEP_MILLIS, () -> readerListener.onReportReaderSoftwareUpdateProgress(0.5f));
        task.later(2 * SimulatedReader.STEP_MILLIS, () -> {
            task.finish();
            readerListener.onReportReaderSoftwareUpdateProgress(1f);
            readerListener.onFinishInstallingUpdate(update, null);
            connectedReader = SimulatedReader.updated(reader);
            callback.onSuccess(connectedReader);
        });
    }

    /** Runs action on the main looper once a connection token is at hand, or hands failure the reason. */
    private void withToken(Consumer<TerminalException> failure, Runnable action) {
        if (connectionToken != null) {
            main.post(action);
            return;
        }
        main.post(() -> tokenProvider.fetchConnectionToken(new ConnectionTokenCallback() {
            @Override
            public void onSuccess(String token) {
                main.post(() -> {
                    connectionToken = token;
                    action.run();
                });
            }

            @Override
            public void onFailure(ConnectionTokenException e) {
                main.post(() -> failure.accept(new TerminalException(TerminalErrorCode.CONNECTION_TOKEN_FAILED,
                        "No connection token: " + e.getMessage())));
            }
        }));
    }

    private static TerminalException notConnected() {
        return new TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected.");
    }
}
