/*
 * Empty interface for converters; it adds no methods to implementers.
 */
package com.solmevan.lib.converter;

public interface BaseConverter {
}
