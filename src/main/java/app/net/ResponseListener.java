/*
 * Receives network callbacks: coded responses, completion with a success flag, and coded failures
 * with a message.
 */
package app.net;

import com.tencent.mbox.cp.ResponseInfo;

public interface ResponseListener {
    public abstract void onResponse(int code, ResponseInfo info);

    public abstract void onDone(boolean success);

    public abstract void onFailure(int code, boolean flag, String message);
}
