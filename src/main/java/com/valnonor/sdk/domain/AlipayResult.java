package com.valnonor.sdk.domain;

import java.util.Map;

/**
 * Alipay's answer to a payment, read from the map PayTask.payV2 returns: resultStatus "9000" means
 * paid.
 */
public class AlipayResult {

    private String resultStatus;

    public AlipayResult(Map<String, String> rawResult) {
        // A null map leaves resultStatus null, which PayView reports as not paid.
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
