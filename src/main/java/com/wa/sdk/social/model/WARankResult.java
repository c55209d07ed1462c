/*
 * Carries a ranking response: the inherited code and message, the caller's own entry in self, and
 * a list of rank entries that the constructor starts empty.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WARankResult extends WAResult {

	private WARankObject self = null;
	private List rankList = null;

	public WARankResult(int code, String msg) {
		super(code, msg);
		rankList = new ArrayList();
	}

	public void WARankResult() {
		this.rankList = new ArrayList();
	}

	public WARankObject getSelf() {
		return this.self;
	}

	public void setSelf(WARankObject self) {
		this.self = self;
	}

	public List getRankList() {
		return this.rankList;
	}

	public void addRank(WARankObject rank) {
		// Null entries are dropped, so this method never adds a null to the list.
		if (null == rank) {
			return;
		}
		this.rankList.add(rank);
	}

	public void addRank(List rankList) {
		if ((null == rankList) || (rankList.isEmpty())) {
			return;
		}
		this.rankList.addAll(rankList);
	}

	public void setRankList(List rankList) {
		// Clears the held list first, so a null or empty argument leaves the result with an empty
		// list. Otherwise the given list itself is stored, and later addRank calls add into that
		// list.
		this.rankList.clear();
		if ((null == rankList) || (rankList.isEmpty())) {
			return;
		}
		this.rankList = rankList;
	}
}
