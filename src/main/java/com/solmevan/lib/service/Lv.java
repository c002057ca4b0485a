/*
 * Declares one boolean check on a context string, implemented by LicenseValidatorImpl.
 */
package com.solmevan.lib.service;

public interface Lv {

    boolean iLV(final String additionalContext);

}
