// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal;

import android.os.Handler;

import com.stripe.stripeterminal.external.callable.Callback;
import com.stripe.stripeterminal.external.callable.Cancelable;
import com.stripe.stripeterminal.external.models.TerminalException;

import java.util.ArrayList;
import java.util.List;

/**
 * One running operation of the simulated reader: its steps are posted to the main looper, and a
 * cancel drops the steps not yet run.
 */
final class SimulatedTask implements Cancelable {
    private final Handler main;
    private final Runnable onCancel;
    private final List<Runnable> pending = new ArrayList<>();
    private boolean finished;

    /** onCancel (may be null) runs on the main looper after a successful cancel. */
    SimulatedTask(Handler main, Runnable onCancel) {
        this.main = main;
        this.onCancel = onCancel;
    }

    /** Runs step on the main looper after delayMillis, unless the task is finished or canceled. */
    void later(long delayMillis, Runnable step) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                if (!finished) {
                    step.run();
                }
            }
        };
        pending.add(run);
        main.postDelayed(run, delayMillis);
    }

    /** From now on nothing is left to cancel. */
    void finish() {
        finished = true;
    }

    @Override
    public void cancel(Callback callback) {
        if (finished) {
            main.post(() -> callback.onFailure(new TerminalException(
                    TerminalException.TerminalErrorCode.CANCEL_FAILED, "The operation has already finished.")));
            return;
        }
        finished = true;
        for (Runnable run : pending) {
            main.removeCallbacks(run);
        }
        pending.clear();
        main.post(() -> {
            if (onCancel != null) {
                onCancel.run();
            }
            callback.onSuccess();
        });
    }
}
