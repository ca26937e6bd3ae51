package com.qiniu.android.common;

/**
 * Stand-in for the Qiniu Android SDK's (not served) fixed upload region: zone2 is South China's upload host.
 */
public class FixedZone extends Zone {
    public static final FixedZone zone2 = new FixedZone(new String[]{"upload-z2.qiniup.com"});

    private final String[] upDomains;

    public FixedZone(String[] upDomains) {
        this.upDomains = upDomains;
    }

    @Override
    public String[] upDomains() {
        return upDomains;
    }
}
