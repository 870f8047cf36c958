/*
 * A payment channel: init hands it the activity, then pay starts a payment for an amount in a
 * currency.
 */
package cn.calbefen.middleware;

import android.app.Activity;

import cn.calbefen.common.type.MoneyType;

import java.util.Map;

public interface IPay {
	void init(Activity context);

	void pay(String serverId, String serverName, String extInfo, Integer amount, MoneyType moneyType,
			Integer exchangeRate, String productName, String roleId, String roleName, String roleLevel,
			String vipLevel, String union, String balance, Map<String, String> otherParams);
}
