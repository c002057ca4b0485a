package com.example.host;

import com.solmevan.lib.LibBasePackageMarker;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * A host application: it scans the library through its marker, hands in the settings service and
 * prints the email provider the library read from it.
 */
@SpringBootApplication(scanBasePackageClasses = {LibBasePackageMarker.class, ExampleApplication.class})
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public ApplicationRunner printEmailProvider(@Qualifier("emailProviderValue") String emailProvider) {
        return args -> System.out.println("Email provider: " + emailProvider);
    }
}
