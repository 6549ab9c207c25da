/*
 * Subclass of Me that adds no members of its own.
 */
package com.dalnoria.social.wizzluck.data;

public class InjectedMe extends Me{
}
