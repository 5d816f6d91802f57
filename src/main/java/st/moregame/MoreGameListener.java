package st.moregame;

/**
 * What MoreGameScreen asks of the screen controller that owns it (GameEngine).
 */
public interface MoreGameListener {
	void setScreen(int screenId);

	int getState();

	void back();

	void showSlotMessage(int slot, int type, String text);

	void setLeftLabel(String text);

	void setRightLabel(String text);

	void onMenuAction(boolean confirmed, int action);

	void showDialog(int type, int index, String text);
}
