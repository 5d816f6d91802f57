/*
 * Declares the callbacks a view implements for menu, selection, text drawing, level, item,
 * message, score, pause, volume and layout events. getSelection is the only method that returns a
 * value.
 */
package app.net;

public interface ViewCallback {
    void onShowMenu();
    void onToggle(boolean on, int slotIndex);
    void onSelect(int index);
    int  getSelection();
    void onText(int fg, String s);
    void onTextAt(int x, int y, String s);
    void onTextAtAlt(int x, int y, String s);
    void onTick(int fps);
    void onBack();

    void onLevel(int level);
    void onItem(int id, String name);
    void onItemAlt(int id, String name);
    void onMessage(String msg);
    void onAlert(String msg);

    void onFlag(boolean on);
    void onShowScore();
    void onHideScore();

    void onPause();
    void onVolume(int delta);
    void onResume();

    void onLayout(int a, int b, int c, int d, int f, int g, boolean flag, int h, int i);
}
