/*
 * Holds an x and y coordinate as boxed Doubles, which stay null until assigned.
 */
package com.dalnoria.social.wizzluck.utils;

public class Point {

	public Double x;
    public Double y;
    
    public Point(){}
}
