package com.m123.chat.android.library.business.thread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.m123.chat.android.library.application.ChatApplication;

/**
 * Daemon thread that reads the profile state once at start and, unless that first check matches,
 * once more after a configured delay (unless shutdown() cancels it). It posts message 999015 to the
 * handler when a check matches.
 */
public class ActivationAccountCheckThread extends Thread {

    private boolean running;
    private Handler handler;

    private ActivationAccountCheckThread() {
        running = false;
        handler = null;

        setName("activation-account-check");
        setDaemon(true);
    }

    public ActivationAccountCheckThread(Handler handler) {
        this();
        this.handler = handler;
    }

    /**
     * Waits the given number of seconds on this object's monitor, so notifyAll in shutdown() ends the wait early.
     * For example, 140 waits 140000 ms. Interruption also shuts the thread down.
     */
    private void sleep(int seconds) {
        try {
            synchronized (this) {
                wait(seconds * 1000);
            }
        } catch (InterruptedException e) {

            shutdown();

        }
    }

    @Override
    public synchronized void start() {
        super.start();
        running = true;
    }

    @Override
    public void run() {

        synchronized (this) {
            running = true;
        }

        int profileState = ChatApplication.getInstance().getManager().getMyProfileState();

        // First check: a nonzero state with bit 0x200 set is reported at once, and clearing
        // running skips the delayed check.
        if (profileState != 0 && ((profileState & 0x200) == 0x200)) {
            Message msg = new Message();
            msg.what = 999015;
            msg.setData(new Bundle());
            running = false;
            handler.sendMessage(msg);
            shutdown();
        }

        if (running) {

            // Fall back to 140 seconds when the configured delay is unavailable
            try {
                sleep(ChatApplication.getInstance().getManager().getConfiguration().getCheckStateAfterConnectionTime());
            } catch (Exception e) {
                sleep(140);
            }

            // shutdown() during the delay cancels the delayed check
            if (!running) {
                return;
            }
            running = false;

            profileState = ChatApplication.getInstance().getManager().getMyProfileState();

            // The delayed check also matches when both bits of 0x108 are set together.
            if (profileState != 0 && (((profileState & 0x108) == 0x108) || ((profileState & 0x200) == 0x200))) {
                Message msg = new Message();
                msg.what = 999015;
                msg.setData(new Bundle());
                handler.sendMessage(msg);
            }

            shutdown();
        }

    }

    public void shutdown() {
        synchronized (this) {
            running = false;
            notifyAll();
        }
    }
}
