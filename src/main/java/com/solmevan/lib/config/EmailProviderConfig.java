package com.solmevan.lib.config;

import com.solmevan.lib.dto.admin.admin.SettingResponse;
import com.solmevan.lib.service.SettingsBaseService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <h1>EmailProviderConfig</h1>
 * <p>
 * Provides email provider configuration based on system settings.
 * </p>
 */
@Configuration
@Slf4j
@RequiredArgsConstructor
public class EmailProviderConfig {

    /**
     * Injected through the Lombok-generated constructor, so the settings service must exist before
     * this configuration is built.
     */
    private final SettingsBaseService settingsService;

    /**
     * Creates a configurable EmailProviderValue bean
     *
     * @return The configured email provider value (e.g., "SMTP")
     */
    @Bean
    public String emailProviderValue() {
        // Read once when the context creates this singleton bean; later changes to the setting are
        // not picked up while it runs.
        return getEmailProviderValue();
    }

    /**
     * Retrieves the email provider value from system settings
     *
     * @return The email provider value from settings or default value
     */
    private String getEmailProviderValue() {
        // Any exception, including one from calling a getter on a null response, yields the SMTP
        // default instead of failing startup.
        try {
            SettingResponse settingResponse =
                    settingsService.getSystemSettingByKey("email_provider");
            return settingResponse.getSettingValue();
        } catch (Exception e) {
            log.warn("Failed to load email provider from settings, falling back to SMTP", e);
            // Return default value in case of any error
            return "SMTP";
        }
    }
}
