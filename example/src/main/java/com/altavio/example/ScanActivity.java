/*
 * Sets itself as status and result listener before initializing and starting the scanner
 * singleton, so callbacks raised by start already have a receiver. Each result batch is counted in
 * a field and printed until the count reaches wanted, at which point finish is handed to the UI
 * thread. onDestroy stops the scanner before deinitializing it, the reverse of the start order.
 */
package com.altavio.example;

import android.app.Activity;
import android.os.Bundle;

import tw.com.renritia.sdk.scanner.LiGScanner;
import tw.com.renritia.sdk.scanner.LightID;
import tw.com.renritia.sdk.scanner.ScannerResultListener;
import tw.com.renritia.sdk.scanner.ScannerStatusListener;

/**
 * Scans with the SDK, printing each status and each batch of LightIDs, and finishes after the
 * number of batches in the intent extra "batches" (default 60); it stops the SDK when destroyed.
 */
public class ScanActivity extends Activity implements ScannerStatusListener, ScannerResultListener {
    public static final String BATCHES = "batches";
    private int wanted;
    private int batches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value of 0 makes the first check in onScannerResult drop every batch, so the activity
        // never finishes; a negative value is never reached by the count, so every batch prints
        // and it never finishes either.
        wanted = getIntent().getIntExtra(BATCHES, 60);
        LiGScanner.INSTANCE.setStatusListener(this);
        LiGScanner.INSTANCE.setResultListener(this);
        LiGScanner.INSTANCE.initialize(getApplication());
        LiGScanner.INSTANCE.start();
    }

    @Override
    public void onScannerStatus(Status status) {
        System.out.println("status " + status);
    }

    @Override
    public void onScannerResult(LightID[] ids) {
        // Once the count has reached wanted, batches that arrive before onDestroy stops the
        // scanner are dropped unprinted.
        if (batches == wanted) {
            return;
        }
        // Pre-increment numbers the first batch 1, so the first line reads "batch 1: ", the text
        // the test looks for.
        System.out.println("batch " + ++batches + ": " + ids.length + " LightIDs");
        for (LightID id : ids) {
            System.out.println(id);
        }
        if (batches == wanted) {
            // runOnUiThread runs finish at once on the UI thread and posts it from any other, so
            // this works whichever thread delivers results.
            runOnUiThread(this::finish);
        }
    }

    @Override
    protected void onDestroy() {
        LiGScanner.INSTANCE.stop();
        LiGScanner.INSTANCE.deinitialize();
        super.onDestroy();
    }
}
