/*
 * Daemon timer thread that, while not paused, waits the configured number of seconds and then
 * posts message 999014 to the handler, pausing itself until setPause(false) resumes it. shutdown()
 * ends the loop once the current wait returns.
 */
package com.m123.chat.android.library.business.thread;

import android.os.Handler;
import android.os.Message;

public class InterstitialAdThread extends Thread {

    private volatile boolean running = true;
    private volatile boolean pause = false;
    private Handler handler = null;
    private int timer = 0;

    private InterstitialAdThread() {
        setName("interstitial-ad");
        setDaemon(true);
    }

    public InterstitialAdThread(Handler handler, int timer) {
        this();
        this.handler = handler;
        this.timer = timer;
    }

    @Override
    public synchronized void start() {
        super.start();

        running = true;
        pause = false;
    }

    /**
     * Synchronized so that wait() in sleep() holds this object's monitor, which wait releases
     * while it waits.
     */
    @Override
    public synchronized void run() {

        while (running) {
            if (!pause) {
                sleep(timer);
                refresh();
            }
        }
    }

    private void refresh() {

        if (running && !pause) {

            // Pausing before sending means only one message goes out per timer period until a
            // caller resumes the thread.
            pause = true;
            Message msg = new Message();
            msg.what = 999014;
            handler.sendMessage(msg);

        }
    }

    private void sleep(int seconds) {
        try {
            // A timer of 0 still waits 1000 ms; otherwise seconds become milliseconds, e.g. 30
            // waits 30000 ms.
            if (seconds == 0) {
                wait(1000);
            } else {
                wait(seconds * 1000);
            }
        } catch (InterruptedException e) {

            shutdown();

        }
    }

    public void shutdown() {
        running = false;
        pause = true;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public int getTimer() {
        return timer;
    }
}
