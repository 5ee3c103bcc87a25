/*
 * Copies the three entries out of the raw map once, in the constructor; a null map leaves all
 * three fields null.
 */
package com.dalsabex.laundry;

import java.util.Map;

/**
 * Reads the map the Alipay SDK returns from payV2: "resultStatus" ("9000" is paid), "result" and
 * "memo".
 */
public class AlipayResultParser {
    private Map<String, String> rawResult;
    private String resultStatus;
    private String result;
    private String memo;

    public AlipayResultParser(Map<String, String> rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    /**
     * Public, so calling it again rereads the same map.
     */
    public void parse() {
        if (rawResult == null) {
            return;
        }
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
}
