// Stand-in for the Baidu Map SDK's route search (com.baidu.mapapi.search), which is not served here.
package com.baidu.mapapi.search.core;

/**
 * Base of every search result; error tells whether it holds an answer.
 */
public class SearchResult {

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        ST_EN_TOO_NEAR
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
