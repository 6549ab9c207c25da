package com.dalnoria.social.wizzluck.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Coord implements Serializable{

    private String type;
    private List<Double> coordinates = new ArrayList<>();

    public List<Double> getCoordinates() {
        return coordinates;
    }

    /**
     * Appends latitude then longitude to the list. Each call grows the list by two.
     */
    public void setCoordinates(double lat, double lon) {
        coordinates.add(lat);
        coordinates.add(lon);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
