/*
 * Checks that EmailProviderConfig exposes a bean named emailProviderValue holding the
 * email_provider system setting of the given SettingsBaseService, and SMTP when that lookup
 * throws. Both runs share one mock, and each run builds a fresh context against the stubbing
 * current at that moment.
 */
package com.solmevan.lib.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.solmevan.lib.dto.admin.admin.SettingResponse;
import com.solmevan.lib.service.SettingsBaseService;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class EmailProviderConfigTest {

    private final SettingsBaseService settings = mock(SettingsBaseService.class);

    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withBean(SettingsBaseService.class, () -> settings)
            .withUserConfiguration(EmailProviderConfig.class);

    @Test
    void emailProviderIsTheSettingAndSmtpWhenSettingsFail() {
        when(settings.getSystemSettingByKey("email_provider"))
                .thenReturn(SettingResponse.builder().settingValue("SES").build());
        runner.run(context -> assertThat(context.getBean("emailProviderValue")).isEqualTo("SES"));

        // Restubbing the same mock makes the second context see a store that fails.
        when(settings.getSystemSettingByKey("email_provider")).thenThrow(new IllegalStateException("no store"));
        runner.run(context -> assertThat(context.getBean("emailProviderValue")).isEqualTo("SMTP"));
    }
}
