/*
 * Stand-in for the Tencent MBox sign-in and payment service (not rebuilt): one row of a ranking.
 * The stand-in hands out none.
 */
package com.tencent.mbox.cp;

public class PlayerInfo {
}
