/*
 * Keeps settings in one concurrent map, a system setting under its bare key and a tenant setting
 * under "tenantId:key". updateSetting is the only writer. All readers go through the two by-key
 * lookups, with string, boolean and enum readers built on them. A missing entry therefore reads as
 * null, false, an empty Optional, or a NoSuchElementException from the get enum methods. The
 * constructor writes email_provider = SES, so that lookup has an answer from construction on.
 */
package com.example.host;

import com.solmevan.lib.dto.admin.admin.SettingContext;
import com.solmevan.lib.dto.admin.admin.SettingResponse;
import com.solmevan.lib.service.SettingsBaseService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * Settings held in memory: system settings under their key, tenant settings under
 * "tenantId:key".
 */
@Service
public class MapSettingsService implements SettingsBaseService {

    private final Map<String, SettingResponse> settings = new ConcurrentHashMap<>();

    public MapSettingsService() {
        updateSetting("email_provider", SettingContext.builder().settingValue("SES").build());
    }

    @Override
    public List<SettingResponse> getAllSystemSettings() {
        return settings.values().stream().filter(s -> s.getTenantId().isEmpty()).toList();
    }

    @Override
    public List<SettingResponse> getAllTenantSettings(final UUID tenantId) {
        // Optional.of throws NullPointerException for a null tenantId, so a null here fails
        // instead of matching system settings.
        return settings.values().stream().filter(s -> s.getTenantId().equals(Optional.of(tenantId))).toList();
    }

    @Override
    public SettingResponse getSystemSettingByKey(String key) {
        return settings.get(key);
    }

    @Override
    public SettingResponse getTenantSettingByKey(UUID tenantId, String key) {
        return settings.get(tenantId + ":" + key);
    }

    @Override
    public boolean getSystemSettingBoolean(String key) {
        // parseBoolean gives true only for "true" in any letter case; a missing key reads as null
        // and so as false.
        return Boolean.parseBoolean(getSystemSettingString(key));
    }

    @Override
    public boolean getTenantSettingBoolean(UUID tenantId, String key) {
        return Boolean.parseBoolean(getTenantSettingString(tenantId, key));
    }

    @Override
    public String getSystemSettingString(String key) {
        return value(getSystemSettingByKey(key));
    }

    @Override
    public String getTenantSettingString(UUID tenantId, String key) {
        return value(getTenantSettingByKey(tenantId, key));
    }

    @Override
    public SettingResponse updateSetting(String key, SettingContext setting) {
        // A null or empty tenant stores under the bare key; tenant T gives "T:email_provider", the
        // same key getTenantSettingByKey builds.
        Optional<UUID> tenantId = setting.getTenantId() != null ? setting.getTenantId() : Optional.empty();
        String mapKey = tenantId.map(id -> id + ":" + key).orElse(key);
        LocalDateTime now = LocalDateTime.now();
        SettingResponse old = settings.get(mapKey);
        // An existing entry keeps its id and createdAt, so only the value and updatedAt change; a
        // new entry gets a random id and both times set to now.
        SettingResponse updated = new SettingResponse(old != null ? old.getId() : UUID.randomUUID(), tenantId, key,
                setting.getSettingValue(), old != null ? old.getCreatedAt() : now, now);
        settings.put(mapKey, updated);
        return updated;
    }

    @Override
    public <T extends Enum<T>> T getSystemSetting(final String key, final Class<T> settingClass) {
        return searchSystemSetting(key, settingClass).orElseThrow();
    }

    @Override
    public <T extends Enum<T>> Optional<T> searchSystemSetting(final String key, final Class<T> settingClass) {
        // Enum.valueOf needs the stored text to equal a constant's name exactly, so "ses" for a
        // constant SES throws IllegalArgumentException; a missing key yields empty.
        return Optional.ofNullable(getSystemSettingString(key)).map(v -> Enum.valueOf(settingClass, v));
    }

    @Override
    public <T extends Enum<T>> T getTenantSetting(final UUID tenantId, final String key, final Class<T> settingClass) {
        return searchTenantSetting(tenantId, key, settingClass).orElseThrow();
    }

    @Override
    public <T extends Enum<T>> Optional<T> searchTenantSetting(final UUID tenantId, final String key, final Class<T> settingClass) {
        return Optional.ofNullable(getTenantSettingString(tenantId, key)).map(v -> Enum.valueOf(settingClass, v));
    }

    private static String value(SettingResponse setting) {
        return setting != null ? setting.getSettingValue() : null;
    }
}
