package com.m123.chat.android.library.business.thread;

import android.os.Handler;

import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;

/**
 * Daemon thread that reads the new-message count and the users online every timer seconds and
 * posts them to the handler as message 999016 (arg1 the new messages, arg2 the users online).
 * forceUpdate() ends the wait, so the counts are read at once.
 */
public class NewMsgThread extends Thread {

    private boolean running = true;
    private boolean forced = false;
    private Handler handler = null;
    private int timer = 0;

    private NewMsgThread() {
        setName("new-msg");
        setDaemon(true);
    }

    public NewMsgThread(Handler handler, int timer) {
        this();
        this.handler = handler;
        this.timer = timer;
    }

    @Override
    public void run() {

        while (sleep(timer)) {
            Manager manager = ChatApplication.getInstance().getManager();
            int newMessages = manager.getNewMessagesCounter();
            int usersOnline = manager.getUsersOnlineCounter();
            handler.obtainMessage(999016, newMessages, usersOnline).sendToTarget();
        }
    }

    /**
     * Waits the given number of seconds unless a read was forced meanwhile.
     *
     * @return false once the thread is shut down
     */
    private synchronized boolean sleep(int seconds) {
        try {
            if (running && !forced) {
                wait(seconds * 1000L);
            }
        } catch (InterruptedException e) {

            shutdown();

        }
        forced = false;
        return running;
    }

    public synchronized void forceUpdate() {
        forced = true;
        notifyAll();
    }

    public synchronized void shutdown() {
        running = false;
        notifyAll();
    }
}
