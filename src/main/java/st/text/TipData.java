package st.text;

/**
 * The tips the stage loading screen (80) shows, one drawn at random; "/" breaks a tip into lines.
 */
public final class TipData {

	public static final String[] tips = {
		"方向键或屏幕方向盘移动战机/5键或开火键射击",
		"能量槽满时可以使用必杀/击落敌机可以积攒能量",
		"0键切换武器/不同武器适合不同的敌人",
		"收集勋章可以在基地强化战机",
	};
}
