/*
 * Empty interface in the library's root package, declaring no members.
 */
package com.solmevan.lib;

public interface LibBasePackageMarker {
}
