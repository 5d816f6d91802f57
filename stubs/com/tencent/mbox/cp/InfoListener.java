/*
 * Stand-in for the Tencent MBox sign-in and payment service (not rebuilt): the callback of its
 * client, see MBoxClient.
 */
package com.tencent.mbox.cp;

public interface InfoListener {
    void notify(int type, ResponseInfo response);
}
