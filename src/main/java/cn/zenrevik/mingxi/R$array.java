package cn.zenrevik.mingxi;

/**
 * Values are 0x7F070000 up: UMageList is entry 0 and UMgenderList entry 1.
 */
public final class R$array {
	public static final int UMageList = 2131165184;
	public static final int UMgenderList = 2131165185;
}
