/*
 * Connects the game to an MBoxClient, which reports back by calling notify. Each request method
 * records the operation in progress in the static state, calls view.onDone(false), and then calls
 * the client. setState also starts a 10-second wait, which checkTimeout, polled by the caller,
 * turns into a failure message chosen by state. notify hands every response straight to the view
 * when sessionCount is 1. Otherwise it reports failures or caches user, opponent and player info
 * from the client.
 */
package app.net;

import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.OppUserInfo;
import com.tencent.mbox.cp.PlayerInfo;
import com.tencent.mbox.cp.ResponseInfo;
import com.tencent.mbox.cp.UserInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class MBoxHandler implements InfoListener {
    private static final int STATE_NONE = 0;
    private static final int STATE_LOGIN = 1;
    private static final int STATE_MQCOIN_UPLOAD = 2;
    private static final int STATE_SORT_LIST = 3;
    private static final int STATE_MQCOIN_PAY = 4;
    private static final int STATE_JINDOU_PAY = 5;
    private static final int STATE_FORUM_CHECK = 6;
    private static final int STATE_DATA_FETCH = 7;

    /**
     * When this is 1, notify skips its own handling. requestRanking resets it to 0.
     */
    public static int sessionCount = 0;
    private boolean waiting = false;
    /**
     * Static, so state and waitStart are shared by every handler, while waiting belongs to each
     * instance.
     */
    private static int state = STATE_NONE;
    private static long waitStart = 0;
    private ResponseListener view = null;
    public UserInfo userInfo;
    public OppUserInfo oppUserInfo;
    public PlayerInfo[] playersInfo;


    public MBoxClient client = null;


    public MBoxHandler(MIDlet midlet, Display display, Displayable home, int playLeft,
                       int playRight, int createSlot, int joinSlot,
                       ResponseListener callback,
                       int appCode, int appVersion, String appName) {

        // Registers this handler as the client's InfoListener, so client callbacks arrive in
        // notify.
        client = new MBoxClient(midlet, display, home, this, 240, 320,
                -6, -7,
                appCode, appVersion, appName);

        view = callback;
    }


    /**
     * Each call restarts the 10-second window from the current time.
     */
    public final void setState(int newState) {
        state = newState;
        waiting = true;
        waitStart = System.currentTimeMillis();
    }

    /**
     * Does nothing until setState has armed the wait. For example, with waitStart at 5000 ms, a
     * call at 15000 ms reaches the 10000 ms limit and reports a failure through showError, which
     * also disarms the wait.
     */
    public final void checkTimeout() {
        if (!waiting) return;
        if (System.currentTimeMillis() - waitStart >= 10000L) {
            showError(false);
        }
    }


    /**
     * Does not arm the timeout. Only exceptions thrown while starting the client are reported, and
     * they use the login message.
     */
    public final void startLogin() {
        state = STATE_LOGIN;
        view.onDone(false);
        try {

            client.startMBox(1, 10);
            System.out.println("\ufffd\ufffd\u0333"+client.isInForum()+"   \ufffd\ufffd\u00bd\ufffd\ufffd"+client.isLogin());
        } catch (Exception e) {
            showError(false);
            e.printStackTrace();
        }
    }



    /**
     * Unlike startLogin, exceptions from startMBox are not caught here.
     */
    public final void startForumCheck() {
        state = STATE_FORUM_CHECK;
        view.onDone(false);
        client.startMBox(1, 12);
    }

    public final void uploadScore(int score,String value1, String value2, String value3) {
        String oppUid = "";
        int oppScore = 0;
        state = STATE_MQCOIN_UPLOAD;
        view.onDone(false);
        try {
            // With no user info or status 0, the upload carries an empty opponent id and a score
            // of 0. Status 1 uses the opponent cached by notify type 8, and an exception raised
            // there is reported through showError. Any other status uploads nothing but still arms
            // the timeout.
            if ( client.getUserInfo() == null || client.getUserInfo().status == 0) {
                client.uploadUserData(score, oppUid, oppScore, 0, value1, value2, value3);
                System.out.println("无挑战上传");
            } else if (client.getUserInfo().status == 1) {
                client.uploadUserData(score, oppUserInfo.uid, oppUserInfo.score, 0, value1, value2, value3);
            }
            setState(STATE_MQCOIN_UPLOAD);
        } catch (Exception e) {
            showError(false);
        }
    }

    public final void requestRanking() {
        state = STATE_SORT_LIST;
        view.onDone(false);
        // Resetting to 0 makes the ranking response go through notify's switch rather than
        // straight to the view.
        sessionCount = 0;
        client.requestData(2005);
        setState(STATE_SORT_LIST);
    }






    /**
     * Chooses the message from the current state. It passes true as the second argument, while
     * notify passes false with the server's own message. It then clears the wait so that
     * checkTimeout stops firing.
     */
    private void showError(boolean b) {
        view.onFailure(state, true,
                state == STATE_LOGIN ? "访问论坛异常"
                        : (state == STATE_SORT_LIST ? "获取排行榜数据异常"
                        : (state == STATE_JINDOU_PAY ? "金豆支付异常"
                        : (state == STATE_MQCOIN_PAY ? "Q币支付异常"
                        : (state == STATE_MQCOIN_UPLOAD ? "上传积分异常"
                        : (state == STATE_DATA_FETCH ? "获取数据异常"
                        : "出错啦"))))));

        waiting = false;
        waitStart = 0L;


    }

    /**
     * Every exception inside is swallowed, so a failing callback leaves the wait armed until
     * checkTimeout expires it.
     */
    public final void notify(int type, ResponseInfo response) {
        try {
            if (sessionCount == 1) {
                view.onResponse(type, response);
                return;
            }


            // These types share one path. A code of 0 forwards the server message to the view, and
            // any other code shows the state-based message.
            switch (type) {
                case 1:
                case 3:

                case 4:
                case 12:

                case 13:
                {
                    int code = response.getCode();
                    if (code == 0) {
                        String msg = response.getMessage();
                        view.onFailure(state, false, msg);
                    } else {
                        showError(false);
                    }
                }

                break;

                // Types 7, 8 and 9 only cache the client's user, opponent or player data when the
                // code is 0. They do not clear the wait.
                case 7: {
                    int code = response.getCode();
                    if (code == 0) {
                        userInfo = client.getUserInfo();
                        System.out.println("\ufffd\ufffd\ufffd\ufffd:" + userInfo.uid + "\ufffd\u01f3\ufffd:" + userInfo.nickName + "\ufffd\ufffd\ufffd\ufffd:" + userInfo.age + "\ufffd\u0571\ufffd:" + userInfo.sex + "\ufffd\ufffd\ufffd\ufffd:" + userInfo.score);
                    }
                }
                break;

                case 8: {
                    int code = response.getCode();
                    if (code == 0) {
                        oppUserInfo = client.getOppUserInfo();
                    }
                }
                break;

                case 9: {
                    int code = response.getCode();
                    if (code == 0) {
                        playersInfo = client.getPlayersInfo();
                    }
                }
                break;



                default:
                    break;
            }
        } catch (Exception e) {
        }

    }

}
