package com.beldelia.example;

import com.beldelia.common.app.SRApp;
import com.beldelia.common.app.Ticker;
import com.beldelia.common.utils.Debugger;

/**
 * Example service built on the common library: it logs through Debugger.init, prints an info line
 * on every tick and an error line on every third, and reports its tick count as its status.
 */
public class ExampleService extends SRApp {
    private volatile int ticks = 0;

    @Override
    public void tick() {
        ticks++;
        System.out.println("Tick " + ticks);
        if (ticks % 3 == 0) System.err.println("Example error on tick " + ticks);
    }

    @Override
    public String status() {
        return "ticks: " + ticks;
    }

    public static void main(String[] args) {
        ExampleService app = new ExampleService();
        app.name = "Example Service";
        app.init();
        Debugger.init(app);
        app.start();
        Ticker ticker = new Ticker(app);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            ticker.dispose();
            app.stop();
            Debugger.dispose();
        }));
    }
}
