/*
 * Static helpers for the REST calls: one builds a RestTemplate with a JSON converter, the other
 * builds JSON headers carrying the stored access token. Callers such as RegistrationActivity
 * combine both into one request.
 */
package com.dalberen.epart.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalberen.epart.configuration.Constant;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class ApiSpringFramework {

    /**
     * RestTemplate with a single JSON converter; keys the DTOs do not know are skipped.
     */
    public static RestTemplate GetRestTemplate() {
        ObjectMapper objectMapper = new ObjectMapper();
        // Replies with extra keys still map onto the DTOs.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
        converter.setObjectMapper(objectMapper);

        RestTemplate restTemplate = new RestTemplate();
        // Appended to the converters the template already has, so an earlier converter that
        // accepts a type is tried first.
        restTemplate.getMessageConverters().add(converter);
        return restTemplate;
    }

    /**
     * JSON headers with the stored access token, when there is one.
     */
    public static HttpHeaders GetHeaders(Context context) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));

        // Read on every call, so a token saved or removed later applies to the next request.
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString(Constant.CURRENT_USER_ACCESS_TOKEN, null);
        // Without a saved token, the header is left out.
        if (accessToken != null) {
            headers.set("AccessToken", accessToken);
        }
        return headers;
    }
}
