/*
 * Serializable record of one PIP image's sample, thumb and original URLs, also used as a view tag
 * and as an entry of the stored used list.
 */
package com.fenrotia.photo.pipcamera.effect.pip.model;

import java.io.Serializable;

public class PIPSubCategory implements Serializable {
    String sampleURL;
    String thumbURL;
    String origURL;

    /**
     * Arguments go in sample, thumb, original order; the grid adapter builds entries in that
     * order.
     */
    public PIPSubCategory(String sampleURL, String thumbURL, String origURL) {
        this.sampleURL = sampleURL;
        this.thumbURL = thumbURL;
        this.origURL = origURL;
    }

    public String getOrigURL() {
        return origURL;
    }

    public String getSampleURL() {
        return sampleURL;
    }

    public String getThumbURL() {
        return thumbURL;
    }

    public void setOrigURL(String origURL) {
        this.origURL = origURL;
    }

    public void setSampleURL(String sampleURL) {
        this.sampleURL = sampleURL;
    }

    public void setThumbURL(String thumbURL) {
        this.thumbURL = thumbURL;
    }
}
