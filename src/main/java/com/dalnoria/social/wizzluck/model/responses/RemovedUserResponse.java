/*
 * Plain holder for a success code, an error code, a name and a description.
 */
package com.dalnoria.social.wizzluck.model.responses;

public class RemovedUserResponse {
    private int success;
    private int error;
    private String name;
    private String desc;
}
