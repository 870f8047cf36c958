/*
 * Order sent as JSON to create an order and read back from the server's answer, both through
 * ClientUtil.MAPPER's field access.
 */
package cn.calbefen.common.model;

public class OtherOrderTO {
	/**
	 * OrderPay.pay leaves this unset; it is read from the server's answer.
	 */
	private String orderId;
	/**
	 * Parsed from the game's serverId string.
	 */
	private Long gameServerId;
	private String extInfo;
	private Integer amount;
	private PayChannelType payChannel;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public Long getGameServerId() {
		return gameServerId;
	}

	public void setGameServerId(Long gameServerId) {
		this.gameServerId = gameServerId;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public PayChannelType getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(PayChannelType payChannel) {
		this.payChannel = payChannel;
	}
}
