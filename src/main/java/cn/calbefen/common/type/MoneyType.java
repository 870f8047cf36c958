/*
 * Currency of a payment, each constant carrying a display name.
 */
package cn.calbefen.common.type;

public enum MoneyType {
	USD("美元"), TWD("新台币");

	private final String name;

	MoneyType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
