/*
 * A named, serializable group of PIP images, passed whole through fragment arguments.
 */
package com.fenrotia.photo.pipcamera.effect.pip.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PIPCategory implements Serializable {
    String name;
    ArrayList<PIPSubCategory> pipImages;

    public PIPCategory(String name, ArrayList<PIPSubCategory> pipImages) {
        this.name = name;
        this.pipImages = pipImages;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<PIPSubCategory> getPipImages() {
        return pipImages;
    }
}
