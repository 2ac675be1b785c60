/*
 * Stand-in for the till's built-in receipt printer device (with the cash drawer plugged into it)
 * and its vendor's printer service library, which are not available here. Written from the calls
 * of the app's own print helper (package helpers.sunmi); it is not the vendor's API.
 *
 * There is always a printer: connect() hands out the one device. Each print, QR, cut and drawer
 * opening is kept as one line in `records` and written to the log (tag "ReceiptPrinter").
 * Printed text keeps its newlines as the two characters \n, so each record is one line.
 *
 * Record lines:
 *   text align=<left|centre|right> size=<size> bold=<bool> underline=<bool> "<text>"
 *   qr size=<module size> errorLevel=<level> "<data>"
 *   cut
 *   drawer opened  |  drawer not opened (no drawer connected)
 *
 * Tests read `records`, empty them with clear(), and set `drawerConnected = false` to have a
 * till without a working drawer (set it back to true afterwards).
 */
package stubs.printer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ReceiptPrinter {

    private static final String TAG = "ReceiptPrinter";

    /** Everything the printer did, oldest first. */
    public static final List<String> records = Collections.synchronizedList(new ArrayList<>());

    /** Whether a cash drawer is plugged in and opens when asked. */
    public static volatile boolean drawerConnected = true;

    private static final ReceiptPrinter device = new ReceiptPrinter();

    private int align = 0;

    private ReceiptPrinter() {
    }

    /** Binds the printer service of this till; there is always a printer. */
    public static ReceiptPrinter connect(Context context) {
        return device;
    }

    public static void clear() {
        records.clear();
    }

    /** Back to the printer's defaults: left alignment. */
    public void init() {
        align = 0;
    }

    /** 0 left, 1 centre, 2 right; applies to the text printed after it. */
    public void setAlign(int align) {
        this.align = align;
    }

    public void printText(String text, float size, boolean bold, boolean underline) {
        record("text align=" + alignName(align) + " size=" + size + " bold=" + bold
                + " underline=" + underline + " \"" + oneLine(text) + "\"");
    }

    public void printQr(String data, int size, int errorLevel) {
        record("qr size=" + size + " errorLevel=" + errorLevel + " \"" + oneLine(data) + "\"");
    }

    public void cut() {
        record("cut");
    }

    /** Returns whether the drawer opened. */
    public boolean openDrawer() {
        record(drawerConnected ? "drawer opened" : "drawer not opened (no drawer connected)");
        return drawerConnected;
    }

    private static void record(String line) {
        records.add(line);
        Log.i(TAG, line);
    }

    private static String alignName(int align) {
        switch (align) {
            case 0: return "left";
            case 1: return "centre";
            case 2: return "right";
            default: return String.valueOf(align);
        }
    }

    private static String oneLine(String text) {
        return text == null ? "null" : text.replace("\n", "\\n");
    }
}
