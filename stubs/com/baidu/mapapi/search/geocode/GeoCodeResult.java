// Stand-in for the Baidu Map SDK's geocoder (com.baidu.mapapi.search.geocode), which is not served here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Not searched by the app: only its listener method's parameter type. */
public class GeoCodeResult extends SearchResult {
}
