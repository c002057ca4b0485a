package com.solmevan.lib.repository;

/**
 * No functionality, just a marker interface for repositories.
 */
public interface BaseRepository {
}
