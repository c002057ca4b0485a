/*
 * Asks a license server whether the configured key and email are valid. The answer is accepted
 * only if it is signed by the bundled RSA public key, echoes the request's fresh nonce, and
 * carries a timestamp within five minutes of local time. performValidation builds and posts the
 * JSON request, verifyResponse applies the checks in order, and any exception along the way
 * becomes a false result. The public key is read once in the constructor, so a missing or
 * malformed key file makes bean creation fail.
 */
package com.solmevan.lib.service.impl;

import com.solmevan.lib.service.Lv;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.Base64;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Validates the license against the license server via REST and verifies
 * the signed response.
 */
@Service
class LicenseValidatorImpl implements Lv {

    private final String serverUrl;

    private final RestTemplate restTemplate;
    private final ObjectMapper objectMapper;
    private final PublicKey publicKey;

    // Configuration required
    private final String licenseKey;
    private final String email;

    /**
     * The server URL has a localhost default, but the license key and email properties have none,
     * so startup needs them to be configured.
     */
    public LicenseValidatorImpl(@Value("${solmevan.license.server.url:http://localhost:8085/api/validate}") final String serverUrl,
                                @Value("${solmevan.license.key}") final String licenseKey,
                                @Value("${solmevan.license.email}") final String email,
                                final RestTemplate restTemplate,
                                final ObjectMapper objectMapper) throws Exception {
        this.serverUrl = serverUrl;
        this.licenseKey = licenseKey;
        this.email = email;
        this.restTemplate = restTemplate;
        this.objectMapper = objectMapper;
        this.publicKey = loadPublicKey();
    }


    // Interface Methods

    @Override
    public boolean iLV(final String additionalContext) {
        return performValidation(additionalContext);
    }


    // Core Logic
    private boolean performValidation(final String additionalContext) {
        try {
            // A random nonce for each call ties the response to this request, so a replayed
            // earlier response carries an older nonce and fails verification.
            String nonce = UUID.randomUUID().toString();

            LicenseRequest request = new LicenseRequest(licenseKey, email, nonce, additionalContext);
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            HttpEntity<String> entity = new HttpEntity<>(objectMapper.writeValueAsString(request), headers);

            String responseBody = restTemplate.postForObject(serverUrl, entity, String.class);
            // A null body or malformed JSON throws, and the catch below turns that into false.
            LicenseResponse response = objectMapper.readValue(responseBody, LicenseResponse.class);

            return verifyResponse(response, nonce);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean verifyResponse(final LicenseResponse response, final String nonce) throws Exception {

        //1. Verify Signature
        if (!verifySignature(response)) return false;

        //2. Verify Nonce (Replay Protection)
        if (!response.getNonce().equals(nonce)) return false;

        //3. Verify Time (Expiration of response)
        long c = Instant.now().toEpochMilli();
        long rt = response.getTimestamp();

        long VALIDITY_WINDOW_MILLIS = 5 * 60 * 1000;

        // Math.abs allows clock skew in either direction. With now at 1,000,000 ms, timestamps
        // from 700,000 to 1,300,000 pass and 699,999 fails.
        if (Math.abs(c - rt) > VALIDITY_WINDOW_MILLIS) {
            return false;
        }

        // The server's own valid flag decides the result only after the signature, nonce and time
        // checks have passed.
        return response.isValid();
    }

    private boolean verifySignature(final LicenseResponse response) throws Exception {
        Signature a = Signature.getInstance("SHA256withRSA");
        a.initVerify(publicKey);
        // The signed message is the nonce, timestamp and valid flag joined by "|", such as
        // "abc|12345|true", so changing any of the three breaks the signature. A signature that is
        // not valid Base64 throws, which ends as false.
        a.update((response.getNonce() + "|" + response.getTimestamp() + "|" + response.isValid()).getBytes(StandardCharsets.UTF_8));
        return a.verify(Base64.getDecoder().decode(response.getSignature()));
    }

    private PublicKey loadPublicKey() throws Exception {
        try (InputStream is = new ClassPathResource("solmevan_key.pem.pub").getInputStream()) {
            String publicKeyContent = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            // The PEM armour lines and all whitespace are stripped so that only the Base64 body
            // remains for X.509 decoding.
            publicKeyContent = publicKeyContent
                    .replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "")
                    .replaceAll("\\s", "");
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyContent)));
        }
    }


    // JSON Contracts
    @Getter
    @AllArgsConstructor
    @EqualsAndHashCode
    @ToString
    private static class LicenseRequest {
        /**
         * Jackson serializes these fields through the Lombok getters into the JSON request body.
         */
        private final String licenseKey;
        private final String email;
        private final String nonce;
        private final String additionalContext;
    }

    @Data
    private static class LicenseResponse {
        /**
         * Jackson fills these fields from the server's JSON, and signature holds Base64 text.
         */
        private String nonce;
        private long timestamp;
        private boolean valid;
        private String signature;
    }
}
