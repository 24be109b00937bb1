// Stand-in for the Baidu location SDK's client options (com.baidu.location.LocationClientOption):
// the options LocationService sets.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;

    /** The given location is delivered as it is, in whatever coordinates it was given. */
    public void setCoorType(String coorType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
