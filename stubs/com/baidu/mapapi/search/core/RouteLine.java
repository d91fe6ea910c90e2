// Stand-in for the Baidu Map SDK's route search (com.baidu.mapapi.search), which is not served here.
package com.baidu.mapapi.search.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A route: its steps and its length in metres.
 */
public class RouteLine<T> {

    protected List<T> steps = new ArrayList<>();
    protected int distance;

    public List<T> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }
}
