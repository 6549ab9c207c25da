package com.dalnoria.social.wizzluck.model;

/**
 * Marker interface for models.
 */
public interface BaseModel {
}
