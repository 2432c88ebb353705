// Stand-in for the Baidu location SDK's options (the Baidu location/map SDK can't be had here).
// The stand-in always gives one fix with its address, so the options change nothing.
package com.baidu.location;

public class LocationClientOption {

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
