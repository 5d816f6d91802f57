/*
 * Stand-in for the Tencent MBox sign-in and payment service (not rebuilt): the opponent of a
 * challenge. The stand-in hands out none.
 */
package com.tencent.mbox.cp;

public class OppUserInfo {
    public String uid;
    public int score;
}
