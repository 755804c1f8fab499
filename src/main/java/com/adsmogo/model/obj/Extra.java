/*
 * Plain fields filled by AdsMogoAnalysisJson. Each colour is stored as separate red, green and
 * blue integers.
 */
package com.adsmogo.model.obj;

/**
 * 配置的附加项：优先投放的广告类型、点击优化开关、广告的背景色和文字颜色。
 */
public class Extra {
	public int adFirst;
	public int improveClick;
	public int bgRed, bgGreen, bgBlue;
	public int fgRed, fgGreen, fgBlue;
}
