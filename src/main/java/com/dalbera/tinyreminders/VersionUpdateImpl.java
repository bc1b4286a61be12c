/*
 * Declares a single callback that starts a download for a given url; Web implements it.
 */
package com.dalbera.tinyreminders;

public interface VersionUpdateImpl {
     void bindService(String url);
}
