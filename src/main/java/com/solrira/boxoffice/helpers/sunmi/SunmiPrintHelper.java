package com.solrira.boxoffice.helpers.sunmi;

import android.content.Context;

import stubs.printer.ReceiptPrinter;

/**
 * The one connection to the built-in receipt printer and the cash drawer behind it. Until
 * initSunmiPrinterService has bound the printer service, the printer is not available, print calls
 * are dropped and the drawer does not open.
 */
public class SunmiPrintHelper {

    private static final SunmiPrintHelper instance = new SunmiPrintHelper();

    private ReceiptPrinter printerService;

    private SunmiPrintHelper() {
    }

    public static SunmiPrintHelper getInstance() {
        return instance;
    }

    /**
     * Binds the printer service and initialises the printer. Runs before App.instance is set, so it
     * uses only the given context.
     */
    public void initSunmiPrinterService(Context context) {
        printerService = ReceiptPrinter.connect(context);
        initPrinter();
    }

    /**
     * Resets the printer to its defaults. Does nothing while the service is not bound.
     */
    public void initPrinter() {
        if (printerService != null) {
            printerService.init();
        }
    }

    public boolean isAvailable() {
        return printerService != null;
    }

    /**
     * 0 = left, 1 = centre, 2 = right; applies to the text printed after it.
     */
    public void setAlign(int align) {
        if (printerService != null) {
            printerService.setAlign(align);
        }
    }

    public void printText(String text, float size, boolean bold, boolean underline) {
        if (printerService != null) {
            printerService.printText(text, size, bold, underline);
        }
    }

    public void printQr(String data, int size, int errorLevel) {
        if (printerService != null) {
            printerService.printQr(data, size, errorLevel);
        }
    }

    public void cutPaper() {
        if (printerService != null) {
            printerService.cut();
        }
    }

    public CashDrawerOperationResult openCashDrawer() {
        if (printerService == null) {
            return new CashDrawerOperationResult(false, "No printer available to open the cash drawer");
        }
        if (!printerService.openDrawer()) {
            return new CashDrawerOperationResult(false, "The cash drawer did not open");
        }
        return new CashDrawerOperationResult(true, null);
    }
}
