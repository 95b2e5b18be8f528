package cn.zenrevik.mingxi;

public final class R$style {
	public static final int Transparent = 2131099649;
	/**
	 * Theme_AppStartLoad is 0x7F060000, entry 0; Transparent follows at 0x7F060001.
	 */
	public static final int Theme_AppStartLoad = 2131099648;
}
