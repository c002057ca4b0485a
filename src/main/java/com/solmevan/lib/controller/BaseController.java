/*
 * Empty interface for controllers; it adds no methods to implementers.
 */
package com.solmevan.lib.controller;

public interface BaseController {
}
