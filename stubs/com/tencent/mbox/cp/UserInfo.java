/*
 * Stand-in for the Tencent MBox sign-in and payment service (not rebuilt): the signed-in user.
 * The stand-in never signs anyone in, so it hands out none.
 */
package com.tencent.mbox.cp;

public class UserInfo {
    /** 1 when the user has a challenge (an opponent) pending, else 0. */
    public int status;
    public String uid;
    public String nickName;
    public int age;
    public int sex;
    public int score;
}
