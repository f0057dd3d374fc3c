// Stand-in for the AMap navigation SDK's AimLessModeCongestionInfo: named by AMapNaviListener, never filled (the stand-in sends none).
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
}
