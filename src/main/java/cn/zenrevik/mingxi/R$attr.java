package cn.zenrevik.mingxi;

/**
 * adSize is 0x7F010000 and adId 0x7F010001; both must match the packaged resource table.
 */
public final class R$attr {
	public static final int adId = 2130771969;
	public static final int adSize = 2130771968;
}
