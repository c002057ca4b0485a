/*
 * Declares read access to settings at two scopes, system-wide and per tenant. Each scope can be
 * fetched as a full list, as a single SettingResponse by key, or as a boolean or String value, and
 * one method updates a setting by key. Generic lookups return a setting as an enum constant,
 * either directly or wrapped in an Optional for the search variants.
 */
package com.solmevan.lib.service;

import com.solmevan.lib.dto.admin.admin.SettingContext;
import com.solmevan.lib.dto.admin.admin.SettingResponse;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface SettingsBaseService extends BaseService {

    List<SettingResponse> getAllSystemSettings();

    List<SettingResponse> getAllTenantSettings(final UUID tenantId);

    SettingResponse getSystemSettingByKey(String key);

    SettingResponse getTenantSettingByKey(UUID tenantId, String key);

    boolean getSystemSettingBoolean(String key);

    boolean getTenantSettingBoolean(UUID tenantId, String key);

    String getSystemSettingString(String key);

    String getTenantSettingString(UUID tenantId, String key);

    SettingResponse updateSetting(String key, SettingContext setting);

    // system settings
    <T extends Enum<T>> T getSystemSetting(final String key, final Class<T> settingClass);

    <T extends Enum<T>> Optional<T> searchSystemSetting(final String key, final Class<T> settingClass);

    // tenant settings
    <T extends Enum<T>> T getTenantSetting(final UUID tenantId, final String key, final Class<T> settingClass);

    <T extends Enum<T>> Optional<T> searchTenantSetting(final UUID tenantId, final String key, final Class<T> settingClass);
}
