package com.solmevan.lib.service;

/**
 * No functionality, just a marker interface for services.
 */
public interface BaseService {
}
