package com.baidu.mapapi.search.core;

/** Stand-in for the Baidu map SDK (no renderer or cloud search here): it keeps what the code sets; searches answer with no result. */
public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
	}

	/** no cloud search here: every result is "not found" */
	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
