// Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served by any
// registry). The options are accepted but change nothing: the stand-in client always reports the
// device's last known fix with an address made from its coordinates.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }
}
