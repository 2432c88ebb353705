package com.eldero.luolong.beans;

import java.util.Map;

/**
 * The answer of the Alipay SDK's payV2, read from its map: resultStatus ("9000" = paid) and
 * result (the signed text the SDK hands back).
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
