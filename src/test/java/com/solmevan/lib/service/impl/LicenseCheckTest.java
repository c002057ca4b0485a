/*
 * Starts a Spring context with LicenseConfig, Lvf, LicenseValidationServiceImpl and
 * LicenseValidatorImpl, its license properties pointing at a URL on a port that was free when
 * chosen, plus Jackson auto-configuration for the ObjectMapper. A first check runs with nothing
 * listening. Then MockRestServiceServer takes over the context's RestTemplate and answers with a
 * valid but unsigned response. The test expects the filter to throw "license validation failed"
 * without calling the chain, and the underlying context to be closed afterwards.
 */
package com.solmevan.lib.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmevan.lib.Lvf;
import com.solmevan.lib.config.LicenseConfig;
import com.solmevan.lib.service.Lv;

import java.net.ServerSocket;
import java.util.Map;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.jackson.JacksonAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.mock.http.client.MockClientHttpRequest;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;

/**
 * The license path as a host joins it: every check is refused, and a refusal closes the context.
 */
class LicenseCheckTest {

    @Test
    void refusedLicenseClosesTheContextAndStopsTheRequest() throws Exception {
        // Binding to port 0 lets the operating system pick a free port; closing the socket at once
        // leaves that port with no listener when the context calls it.
        int freePort;
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        String url = "http://localhost:" + freePort + "/api/validate";
        new ApplicationContextRunner()
                .withPropertyValues("solmevan.license.key=KEY-1", "solmevan.license.email=owner@example.com",
                        "solmevan.license.server.url=" + url)
                .withConfiguration(AutoConfigurations.of(JacksonAutoConfiguration.class))
                .withUserConfiguration(LicenseConfig.class, Lvf.class, LicenseValidationServiceImpl.class,
                        LicenseValidatorImpl.class)
                .run(context -> {
                    // Nothing listens on the configured server.
                    assertThat(context.getBean(Lv.class).iLV("ctx")).isFalse();

                    // A valid answer that echoes the nonce but is not signed by the license server.
                    ObjectMapper mapper = context.getBean(ObjectMapper.class);
                    // bindTo swaps the RestTemplate's request factory, so later calls on this
                    // template reach the mock instead of the network.
                    MockRestServiceServer server = MockRestServiceServer.bindTo(context.getBean(RestTemplate.class)).build();
                    // The expected POST body carries the configured key and email, a non-empty
                    // nonce, and an additionalContext that names Lvf.doFilterInternal, so the
                    // request must start from the filter.
                    server.expect(requestTo(url))
                            .andExpect(method(HttpMethod.POST))
                            .andExpect(jsonPath("$.licenseKey").value("KEY-1"))
                            .andExpect(jsonPath("$.email").value("owner@example.com"))
                            .andExpect(jsonPath("$.nonce").isNotEmpty())
                            .andExpect(jsonPath("$.additionalContext",
                                    Matchers.startsWith("com.solmevan.lib.Lvf.doFilterInternal() at line")))
                            .andRespond(request -> {
                                // The nonce is only known once the request is sent, so it is read
                                // from the actual body and echoed back.
                                String nonce = (String) mapper.readValue(
                                        ((MockClientHttpRequest) request).getBodyAsString(), Map.class).get("nonce");
                                String answer = mapper.writeValueAsString(Map.of("nonce", nonce, "timestamp",
                                        System.currentTimeMillis(), "valid", true, "signature", "AAAA"));
                                return withSuccess(answer, MediaType.APPLICATION_JSON).createResponse(request);
                            });

                    // getBean by type needs exactly one FilterRegistrationBean in the context, and
                    // the cast expects it to wrap the Lvf filter.
                    Lvf filter = (Lvf) context.getBean(FilterRegistrationBean.class).getFilter();
                    MockFilterChain chain = new MockFilterChain();
                    assertThatThrownBy(() -> filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), chain))
                            .hasMessageContaining("license validation failed");
                    // A null request means the chain was never invoked.
                    assertThat(chain.getRequest()).isNull();
                    // The runner hands out a wrapper, so the underlying context is checked to see
                    // that the refusal closed it; server.verify then fails unless the one expected
                    // request was made.
                    assertThat(context.getSourceApplicationContext().isActive()).isFalse();
                    server.verify();
                });
    }
}
