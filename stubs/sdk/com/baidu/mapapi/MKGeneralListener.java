// Stand-in for Baidu's map SDK listener type (com.baidu.mapapi.MKGeneralListener) that BMapManager.init takes; the stand-in reports nothing to it.
package com.baidu.mapapi;

public interface MKGeneralListener {
}
