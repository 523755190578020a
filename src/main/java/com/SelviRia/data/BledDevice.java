package com.SelviRia.data;

/**
 * A band seen by the scan, as onScanSelviRia reports it.
 */
public class BledDevice {
    private String bleName;
    /**
     * The address concentSelviRia later takes in its "address" parameter.
     */
    private String bleAddress;

    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    public void setBleAddress(String bleAddress) {
        this.bleAddress = bleAddress;
    }
}
