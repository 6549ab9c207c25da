/*
 * Converts another user's position and distance into where and how large their marker sits on a
 * radar view. getDegreesAzimuth gives a bearing in degrees from Me's location, calibrateAngle adds
 * currentDegree to it, and angleToPoint turns the result into a unit vector. getLeftMargin and
 * getTopMargin then map that vector and the distance to pixel margins, and getSize scales the
 * marker.
 */
package com.dalnoria.social.wizzluck.managers;

import android.content.Context;
import android.location.Location;

import com.dalnoria.social.wizzluck.R;
import com.dalnoria.social.wizzluck.data.Me;
import com.dalnoria.social.wizzluck.model.Position;
import com.dalnoria.social.wizzluck.utils.Point;
import com.google.inject.Inject;

public class RadarManager {

    private Context context;
    private Me me = Me.getInstance();

    @Inject
    public RadarManager(
            Context context
    ) {

        this.context = context;

    }

    /*
        calculate Size from distance placemark from me
     */
    public Integer getSize(int distanceRadar, Integer distance) {

        // distanceProc runs from 100 at distance 0 down to 0 at distanceRadar, which must be
        // nonzero. With distanceRadar 1000 and distance 250 it is 75, so the size is the minimum
        // plus 75% of the span.
        int distanceProc = 100 - (distance * 100 / distanceRadar);
        int sizeMinUser = context.getResources().getInteger(R.integer.size_placemark_3) / 2;
        int sizeMaxUser = context.getResources().getInteger(R.integer.size_placemark_1);
        int sizeDiv = ((sizeMaxUser - sizeMinUser) * distanceProc) / 100;

        return sizeMinUser + sizeDiv;

    }

    /*
        calculate angle in radians from me to destination point
     */
    public double getAzimuth(Position dest) {

        double result = 0;
        Location src = me.getLocation();

        Double deltaX = dest.getLongitude() - src.getLongitude();
        Double deltaY = dest.getLatitude() - src.getLatitude();

        // Bearing clockwise from north on raw degree differences: east (dx 1, dy 0) gives π/2,
        // north-east (1, 1) gives π/4, and dx < 0 adds π. When dx is 0, only the sign of dy
        // decides: π for south, otherwise 0.
        Double angle = Math.PI / 2 - Math.atan(deltaY / deltaX);

        if (deltaX > 0) {
            result = angle;
        } else if (deltaX < 0) {
            result = angle + Math.PI;
        } else if (deltaY < 0) {
            result = Math.PI;
        }

        return result;

    }

    public double getDegreesAzimuth(Position dest) {

        double angle = getAzimuth(dest);
        return Math.toDegrees(angle);

    }

    public Double calibrateAngle(double currentDegree, Double azimuth) {

        Double angle = azimuth + currentDegree;

        // Only one correction is applied, so the result lies in [0, 360) only when the sum is in
        // [-360, 720); for example 350 + 20 = 370 becomes 10.
        if (angle >= 360) {
            angle = angle - 360;
        } else if (angle < 0){
            angle = angle + 360;
        }

        return angle;

    }

    public Point angleToPoint (Point point, Double angle) {

        Double grad2rad = Math.toRadians(angle);
        point.x = Math.sin(grad2rad);
        point.y = Math.cos(grad2rad);

        return point;

    }

    public Integer getLeftMargin(int width, int halfWidth, Point point) {

        Integer margin = halfWidth;

        // A negative x is flipped in the caller's point. x = ±0.777 already reaches the edge: with
        // width 200 and halfWidth 100, x 0.777 returns 200, −0.777 returns 0 and 0 returns 100.
        if (point.x < 0) {
            point.x = - point.x;
            margin = (int) (point.x * 100 / 0.777 * halfWidth / 100) + halfWidth;
        } else if (point.x > 0) {
            margin = halfWidth - (int) (point.x * 100 / 0.777) * halfWidth / 100;
        }
        return width - margin;
    }

    public Integer getTopMargin(int height, int distanceRadar, Point point, Integer distance) {

        int maxDist = height;
        int minDist = height / 6;
        // Distance 0 puts the margin at height and distanceRadar puts it at height / 6; with
        // height 600 and half the radar distance, the margin is 100 + 500 × 50 / 100 = 350.
        int distanceProc = 100 - (distance * 100 / distanceRadar);
        int distanceDelta = maxDist - minDist;

        Integer margin = minDist + ((distanceDelta * distanceProc) / 100);
        int maxMargin = height / 14;

        //y in from 1.0 to 0.63  0.37/100
        margin -= ((int) ((point.y - 0.63) * 100 / 0.37) * maxMargin / 100);
        return margin + context.getResources().getInteger(R.integer.margin_top_padding);

    }

}
