// Stand-in for the AMap navigation engine's TrafficFacilityInfo: named by AMapNaviListener, never filled (the stand-in sends none).
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}
