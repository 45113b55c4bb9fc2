package com.qyg.fangxuebiezou;

/**
 * Shared static values; the array is not final and holds exactly two slots.
 */
public class Constant {
	//标签：0 公司，1 本游戏在脚本服务器上的目录
	public static String[] BiaoQian = { "qyg", "fangxuebiezou" };
}
