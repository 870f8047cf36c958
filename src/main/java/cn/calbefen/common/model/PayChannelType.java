/*
 * Channel tagged on each created order and each PayResult.
 */
package cn.calbefen.common.model;

public enum PayChannelType {
	GOOGLE_PLAY, MYCARD, MOL
}
