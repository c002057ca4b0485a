/*
 * Serializable view of a stored setting: id, optional tenant, key, value, and creation and update
 * timestamps.
 */
package com.solmevan.lib.dto.admin.admin;

import com.solmevan.lib.dto.AbstractDto;

import java.time.LocalDateTime;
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
public class SettingResponse implements AbstractDto {

    private UUID id;
    /**
     * Neither the builder nor the no-args constructor defaults this, so it stays null unless set.
     */
    private Optional<UUID> tenantId;
    private String settingKey;
    private String settingValue;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

}
