// Stand-in for the Baidu Location SDK (com.baidu.location), which is not served here.
package com.baidu.location;

/**
 * The SDK's listener base class; here it is a BDLocationListener, so one register method
 * serves both.
 */
public abstract class BDAbstractLocationListener implements BDLocationListener {
}
