/*
 * Mutable carrier for a setting key and value, optionally scoped to a tenant, with
 * Lombok-generated accessors and builder.
 */
package com.solmevan.lib.dto.admin.admin;

import com.solmevan.lib.dto.AbstractDto;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SettingContext implements AbstractDto {

    /**
     * Null, not empty, unless explicitly set.
     */
    private Optional<UUID> tenantId;
    private String settingKey;
    private String settingValue;
}
