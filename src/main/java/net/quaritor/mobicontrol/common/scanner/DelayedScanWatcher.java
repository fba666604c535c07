package net.quaritor.mobicontrol.common.scanner;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Hands the text to the listener once no change has arrived for DELAY_MS.
 */
public class DelayedScanWatcher implements TextWatcher, Callable {

    public static final int DELAY_MS = 500;

    private final StringBuffer buffer = new StringBuffer(100);
    private final ScannerListener listener;
    private ScheduledFuture pendingScan;
    private final ScheduledExecutorService executor;

    public DelayedScanWatcher(ScannerListener listener) {
        this.listener = listener;

        // A single thread, so scheduled calls never run at the same time as each other. It ends
        // once no scan is pending, so a watcher left behind with its screen keeps no live thread.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.setKeepAliveTime(DELAY_MS, TimeUnit.MILLISECONDS);
        executor.allowCoreThreadTimeOut(true);
        this.executor = executor;

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        // A scan starts when text is added to an empty field (after characters are coming), not when
        // an empty field is set again, as a recreated screen restores it.
        if (charSequence.length() == 0 && after > 0) {
            listener.onScanningStarted();
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // Emptied text neither refreshes the buffer nor restarts the timer.
        if (charSequence.length() > 0) {
            // The buffer is shared with call() on the executor thread. It is replaced whole, so
            // the latest text wins.
            synchronized (buffer) {
                buffer.delete(0, buffer.length());
                buffer.append(charSequence);
            }

            // Restart the delay so the input is handed over only once changes stop
            if (pendingScan != null) {
                // Passing true may interrupt a call() that is already running.
                pendingScan.cancel(true);
            }

            pendingScan = executor.schedule(this, DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public Object call() throws Exception {

        String text;
        synchronized (buffer) {
            text = buffer.toString();
            // Cleared so the same text is not delivered twice.
            buffer.delete(0, text.length());
        }

        // Runs on the executor thread.
        listener.processScannerInput(text);

        return null;
    }
}
