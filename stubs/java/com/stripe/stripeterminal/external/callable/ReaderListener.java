// Stand-in for Stripe's Terminal SDK and its card reader (stubs/java/com/stripe/stripeterminal),
// written from the box-office app's calls. Not Stripe's code.
package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.ReaderDisplayMessage;
import com.stripe.stripeterminal.external.models.ReaderEvent;
import com.stripe.stripeterminal.external.models.ReaderInputOptions;
import com.stripe.stripeterminal.external.models.ReaderSoftwareUpdate;
import com.stripe.stripeterminal.external.models.TerminalException;

/**
 * Events of a connected Bluetooth reader. The stand-in reader sends the software update ones; the
 * others are declared because the app implements them.
 */
public interface ReaderListener {
    /** cancelable stops the update; the stand-in always passes one. */
    void onStartInstallingUpdate(ReaderSoftwareUpdate update, Cancelable cancelable);

    /** progress runs from 0 to 1. */
    void onReportReaderSoftwareUpdateProgress(float progress);

    /** e is null when the update was installed. */
    void onFinishInstallingUpdate(ReaderSoftwareUpdate update, TerminalException e);

    void onReportAvailableUpdate(ReaderSoftwareUpdate update);

    void onReportLowBatteryWarning();

    void onReportReaderEvent(ReaderEvent event);

    void onRequestReaderDisplayMessage(ReaderDisplayMessage message);

    void onRequestReaderInput(ReaderInputOptions options);
}
