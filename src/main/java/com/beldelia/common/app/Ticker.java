/*
 * Background thread, started by its own constructor, that calls the app's tick about every five
 * seconds until dispose sets the exit flag.
 */
package com.beldelia.common.app;

import com.beldelia.common.utils.Utils;

public class Ticker extends Thread {
    private SRApp app;
    private volatile boolean exit = false;

    public Ticker(SRApp app) {
        this.app = app;
        start();
    }

    @Override
    public void run() {
        while (!exit) {
            Utils.sleep(5000);
            app.tick();
        }
    }

    public void dispose() {
        exit = true;
    }
}
