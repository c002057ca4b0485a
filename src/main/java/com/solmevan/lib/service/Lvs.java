/*
 * Declares one no-argument method, implemented by LicenseValidationServiceImpl as a throttled
 * license check.
 */
package com.solmevan.lib.service;

public interface Lvs {

    void vLC();
}
