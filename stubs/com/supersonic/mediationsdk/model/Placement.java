// Stand-in for the Supersonic mediation SDK's Placement: the named place an ad is shown for.
package com.supersonic.mediationsdk.model;

public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
