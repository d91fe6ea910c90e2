/*
 * Response wrapper that holds a list of RankInfoItem rows beside the inherited status code and
 * message.
 */
package com.ralvomex.zhipao.core.model;

import java.util.List;

public class RankInfo extends JsonBase {
    private List<RankInfoItem> rankInfo;

    public List<RankInfoItem> getRankInfo() {
        return rankInfo;
    }

    public void setRankInfo(List<RankInfoItem> rankInfo) {
        this.rankInfo = rankInfo;
    }

    /**
     * Reads status through the inherited getters. String concatenation prints a null list as
     * "null" instead of throwing.
     */
    @Override
    public String toString() {
        return "RankInfo [rankInfo=" + rankInfo + ", getReCode()="
                + getReCode() + ", getReMsg()=" + getReMsg() + "]";
    }

}
