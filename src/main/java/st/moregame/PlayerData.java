/*
 * Static text and number tables for a screen that offers four paid items by text message and
 * advertises three other games. The arrays of length four run in parallel, so one index describes
 * one item across all of them, and count holds that length.
 */
package st.moregame;

public class PlayerData {

    /**
     * Three promotions, each split into three short lines of text.
     */
    public static String[][] promoTitles = new String[][]{
            {"“捕鱼达人2”","全新豪华升级版", "火热登场！"},
            {"史上最火爆游戏", "“水果忍者”正", "式版登陆QQ游戏"},
            {"三国、塔防，", "缔造超视觉震撼", "的塔防游戏"}
    };

    public static String[] infoTexts = {
            "发送中", "发送中",
            "发送中", "发送中"
    };

    /**
     * Each text here reports a successful send and what that item granted, despite the array's
     * name.
     */
    public static String[] failTexts = {
            "发送成功，数据已保存。开启全宇宙25关，已获得200勋章大礼包。请尽情畅玩！",
            "发送成功，已获得10000勋章，游戏数据已自动保存。",
            "发送成功，复活吧！勇士！", "发送成功，游戏数据已自动保存。"
    };

    public static String[] retryTexts = {
            "发送失败，是否重试？", "发送失败，是否重试？",
            "发送失败，是否重试？", "发送失败，是否重试？"
    };

    public static String[] smsPorts = {
            "10650000000000",
            "10650000000000",
            "10650000000000",
            "10650000000000"
    };

    public static String[] smsCommands = {
            "YX,APP_ID,1,KEY_1,CHANNEL_ID",
            "YX,APP_ID,2,KEY_2,CHANNEL_ID",
            "YX,APP_ID,3,KEY_3,CHANNEL_ID",
            "YX,APP_ID,4,KEY_4,CHANNEL_ID"
    };

    /**
     * Item 0 costs 4 and needs 2 messages; items 1 to 3 each cost 2 and need 1.
     */
    public static int[] prices = {
            4, 2, 2, 2
    };

    public static int[] messageCounts = {
            2, 1, 1, 1
    };

    public static boolean[] limited = {
            true, false, false, true
    };

    /**
     * Equals the length of each four-item array above.
     */
    public static int count = 4;


    public static String[] intros = {
            "神秘使徒降临，生死千钧一发！现在激活游戏，呼唤“高达战机”消灭敌人，便可开启全宇宙25关，与众多神秘使徒震撼对决！更赠送价值4元大礼包！",
            "立即获得10000勋章，打造属于自己的最强战机，更有超酷隐藏必杀与终极暴走形态，等待你的开启！",
            "胜利只隔一步之遥，现在就满状态原地复活，马上恢复最强火力，将敌人淹没在你的怒涛攻势之中吧！",
            "战机被击中时子弹减弱，是否令人苦恼？现在立即唤醒古代神武——高达战机，极度恐怖战力，火力永不下降，更有超级暴走形态，让使徒们在你的怒火中无尽战栗吧！"
    };

    public static String appCode = "64";
    public static String appVersion = "122";
    public static String appName = "Z600";

    public static String[] codeA={"01","06","10", "03"};
    public static String[] codeB={"01", "02","03","04"};





    /**
     * Each row pairs a full game title with its short name.
     */
    public static String[][] menuItems = new String[][]{
            {"人鱼出水-新捕鱼达人", "新捕鱼达人"},
            {"水果武士-终极挑战", "水果武士"},
            {"三国塔防-曹操传", "三国塔防"},
    };

    public static boolean enabled=true;
    public static boolean gameCenterEnabled = true;
}
