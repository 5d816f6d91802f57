/*
 * Stand-in for the Tencent MBox sign-in and payment service (not rebuilt): it refuses. Nobody is
 * ever signed in, nothing is paid for, and every request is answered with an error code through
 * InfoListener.notify, from a thread of its own as a network answer would come.
 */
package com.tencent.mbox;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MBoxClient {
    /** The type of the answer to a request (the callers read 1, 3, 4, 12 and 13 alike). */
    private static final int RESULT = 1;
    /** Any code but 0 is an error. */
    private static final int REFUSED = -1;

    private final InfoListener listener;

    public MBoxClient(MIDlet midlet, Display display, Displayable home, InfoListener listener,
                      int width, int height, int leftKey, int rightKey,
                      int appCode, int appVersion, String appName) {
        this.listener = listener;
    }

    public void startMBox(int mode, int page) {
        refuse();
    }

    public boolean isInForum() {
        return false;
    }

    public boolean isLogin() {
        return false;
    }

    public UserInfo getUserInfo() {
        return null;
    }

    public OppUserInfo getOppUserInfo() {
        return null;
    }

    public PlayerInfo[] getPlayersInfo() {
        return null;
    }

    public void uploadUserData(int score, String oppUid, int oppScore, int flag,
                               String value1, String value2, String value3) {
        refuse();
    }

    public void requestData(int id) {
        refuse();
    }

    private void refuse() {
        new Thread() {
            public void run() {
                listener.notify(RESULT, new ResponseInfo(REFUSED, "MBox service unavailable"));
            }
        }.start();
    }
}
