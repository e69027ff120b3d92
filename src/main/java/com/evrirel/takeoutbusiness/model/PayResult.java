/*
 * Copies three keys out of the result map into fields at construction, and the map must be
 * non-null. A key missing from the map leaves its field null.
 */
package com.evrirel.takeoutbusiness.model;

import java.util.Map;

/**
 * Alipay payV2 result map; resultStatus "9000" is success.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // Kept as the raw string, so a success check compares it with the text "9000" rather than
        // with a number.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
