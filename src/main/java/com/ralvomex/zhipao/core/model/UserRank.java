/*
 * Rank response that adds one RankInfoItem to the fields it inherits from JsonBase.
 */
package com.ralvomex.zhipao.core.model;

/**
 * 用户排行榜，返回JSON
 */
public class UserRank extends JsonBase {

	private RankInfoItem userRank;

	public RankInfoItem getUserRank() {
		return userRank;
	}

	public void setUserRank(RankInfoItem userRank) {
		this.userRank = userRank;
	}

}
