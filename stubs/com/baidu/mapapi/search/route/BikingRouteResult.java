// Stand-in for the Baidu Map SDK's route search (com.baidu.mapapi.search), which is not served here.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Not searched by the app: only its listener method's parameter type. */
public class BikingRouteResult extends SearchResult {
}
