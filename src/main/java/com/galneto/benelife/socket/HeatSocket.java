/*
 * Sends a heartbeat for appid through AppUtils every five seconds for as long as flag stays true.
 * open() must be called before the Runnable starts on a thread, otherwise run() exits at once.
 * close() ends the loop after the current sleep.
 */
package com.galneto.benelife.socket;

import android.util.Log;

import com.galneto.benelife.tools.AppUtils;

public class HeatSocket implements Runnable {

    /**
     * Each instance's open() and close() start and stop its own heartbeat loop.
     */
    public volatile boolean flag;
    private String appid;

    public HeatSocket(String appid) {
        this.appid = appid;
    }

    @Override
    public void run() {
        while (flag) {
            AppUtils.getInstance().sendHeadData(appid);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                Log.i("HeatSocket", "InterruptedException=" + e.getMessage());
            }
        }
    }

    public void open() {
        flag = true;
    }

    public void close() {
        flag = false;
    }

    public boolean isOpen() {
        return flag;
    }

}
