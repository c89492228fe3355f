/*
 * Wraps Diadoc REST calls made through Spring's RestTemplate. The constructor rejects entirely
 * empty auth data and then authenticates at once, keeping the returned token for the object's
 * lifetime. Every GET and POST follows the same path: optional logging, a fresh template with Gson
 * and other converters, headers carrying the client id and token, a URL built from the base API
 * URL, the path and the UrlParams entries, and then a status check that only accepts 200. Callers
 * build their query parameters with createUrlParams and the chainable UrlParams.addParam.
 */
package ru.elroro.ecm.eademo.service.diadoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.http.converter.support.AllEncompassingFormHttpMessageConverter;
import org.springframework.http.converter.xml.SourceHttpMessageConverter;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

import java.net.URI;
import java.nio.charset.StandardCharsets;

public class DiadocClient {

    private static final Logger log = LoggerFactory.getLogger(DiadocClient.class);

    private final DiadocAuthData authData;
    /**
     * Set only in the constructor and sent in every request header built by prepareHeaders, so a
     * client instance keeps one token until it is discarded.
     */
    private final String token;

    /**
     * Construction does network I/O, because createNewAuthToken runs here, so an authentication
     * failure surfaces as an exception from the constructor.
     */
    public DiadocClient(DiadocAuthData authData) {
        if (authData.isNull()) throw new RuntimeException("Diadoc auth data is not valid");
        this.authData = authData;
        this.token = createNewAuthToken();
    }

    @SuppressWarnings("unchecked")
	public Map<String, Object> doGetRequest(String url, UrlParams params) {
        // The raw Map body is returned as Map<String, Object>, which is what Gson produces for a
        // JSON object response.
        return doGetRequest(url, params, Map.class).getBody();
    }

    @SuppressWarnings("rawtypes")
	public ResponseEntity<Map> doGetRequestReturnEntireResponse(String url, UrlParams params) {
        return doGetRequest(url, params, Map.class);
    }

    @SuppressWarnings("unchecked")
	public <T> Map<String, Object> doPostRequest(String url, UrlParams params, T body) {
        return doPostRequest(url, params, body, Map.class);
    }

    /**
     * Builds the URL as API base plus path plus query parameters, sends the body as JSON with the
     * token headers, and returns only the deserialized body.
     */
    public <T, K> T doPostRequest(String url, UrlParams params, K body, Class<T> responseClass) {
        if (authData.isLoggingOn()) log.info("POST: "+url+" "+params+" "+body);
        RestTemplate restTemplate = prepareGsonRestTemplate();
        HttpEntity<K> request = new HttpEntity<>(body, prepareHeaders());
        UriComponentsBuilder urlBuilder = UriComponentsBuilder.fromUriString(authData.getApiURL());
        urlBuilder.path(url);
        // Each map entry becomes one query parameter. The map is a HashMap, so the order of
        // parameters in the URL is not fixed.
        params.params.forEach(urlBuilder::queryParam);

        urlBuilder.build();
        ResponseEntity<T> response = restTemplate.exchange(urlBuilder.build().toUriString(), HttpMethod.POST, request, responseClass);

        // Any status other than 200, for example 201 or 204, goes to the else branch and becomes a
        // RuntimeException. 4xx and 5xx responses are raised earlier by RestTemplate's default
        // error handler, because no other handler is set.
        if(response.getStatusCode().equals(HttpStatus.OK)){
            return response.getBody();
        } else{
            log.error(String.format("Error executing request HTTP_STATUS=%s, URL=%s, response=%s"
                    , response.getStatusCode(),urlBuilder.toUriString(),response.getBody()));
            throw new RuntimeException(String.format("Error executing request HTTP_STATUS=%s, URL=%s, response=%s"
                    , response.getStatusCode(),urlBuilder.toUriString(),response.getBody()));
        }
    }

    /**
     * Mirrors the POST path without a body, but returns the whole ResponseEntity so the
     * Map-returning overloads can pick either the body or the full response.
     */
    public <T> ResponseEntity<T> doGetRequest(String url, UrlParams params, Class<T> responseClass) {
        if (authData.isLoggingOn()) log.info("GET: "+url+" "+params);
        RestTemplate restTemplate = prepareGsonRestTemplate();
        HttpEntity<String> request = new HttpEntity<>(prepareHeaders());
        UriComponentsBuilder urlBuilder = UriComponentsBuilder.fromUriString(authData.getApiURL());
        urlBuilder.path(url);
        params.params.forEach(urlBuilder::queryParam);

        urlBuilder.build();
        ResponseEntity<T> response = restTemplate.exchange(urlBuilder.build().toUriString(), HttpMethod.GET, request, responseClass);

        if(response.getStatusCode().equals(HttpStatus.OK)){
            return response;
        }else{
            log.error(String.format("Error executing request HTTP_STATUS=%s, URL=%s, response=%s"
                    , response.getStatusCode(),urlBuilder.toUriString(),response.getBody()));
            throw new RuntimeException(String.format("Error executing request HTTP_STATUS=%s, URL=%s, response=%s"
                    , response.getStatusCode(),urlBuilder.toUriString(),response.getBody()));
        }
    }

    public UrlParams createUrlParams() {
        return new UrlParams();
    }

    /**
     * Creates a new template on each call with an explicit converter list, so Gson, rather than
     * another JSON library, reads and writes JSON bodies.
     */
    private RestTemplate prepareGsonRestTemplate() {
        RestTemplate template = new RestTemplate();
        List<HttpMessageConverter<?>> messageConverters = new ArrayList<>();
        messageConverters.add(new ByteArrayHttpMessageConverter());
        messageConverters.add(new StringHttpMessageConverter());
        messageConverters.add(new ResourceHttpMessageConverter(false));
        GsonHttpMessageConverter gsonConverter = new GsonHttpMessageConverter();
        messageConverters.add(gsonConverter);
        // If constructing the XML Source converter throws an Error, it is left out and the
        // remaining converters are still registered.
        try {
            messageConverters.add(new SourceHttpMessageConverter());
        } catch (Error ignored) {
        }
        messageConverters.add(new AllEncompassingFormHttpMessageConverter());
        template.setMessageConverters(messageConverters);
        return template;
    }

    /**
     * POSTs to /Authenticate with the login and password as query parameters and a client-id-only
     * header, and returns the raw response body as the token string.
     */
    private String createNewAuthToken() {
        RestTemplate restTemplate = new RestTemplate();
        HttpEntity<String> request = new HttpEntity<>(prepareHeadersForGetToken());
        UriComponentsBuilder urlBuilder = UriComponentsBuilder.fromUriString(authData.getApiURL());
        urlBuilder.path("/Authenticate");
        urlBuilder.queryParam("login", authData.getLogin());
        // The password is appended with every reserved character percent-encoded, and the full URL
        // containing it goes to the HTTP client.
        ResponseEntity<String> response = restTemplate.exchange(URI.create(urlBuilder.toUriString()+"&password="+UriUtils.encode(authData.getPassword(), StandardCharsets.UTF_8)), HttpMethod.POST, request, String.class);
        // A non-200 status becomes an exception, which the constructor passes on to its caller.
        if(response.getStatusCode().equals(HttpStatus.OK)){
          return response.getBody();
        } else{
            log.error(String.format("Error creating new token HTTP_STATUS=%s, response=%s", response.getStatusCode().toString(),response.getBody()));
            throw new RuntimeException(String.format("Error creating new token HTTP_STATUS=%s, response=%s", response.getStatusCode().toString(),response.getBody()));
        }
    }

    /**
     * No token exists yet at authentication time, so this header carries only the client id.
     */
    private HttpHeaders prepareHeadersForGetToken() {
        HttpHeaders headers = new HttpHeaders();
        headers.setConnection("Keep-Alive");
        headers.set("Authorization", "DiadocAuth ddauth_api_client_id=" + authData.getClientId());
        return headers;
    }

    /**
     * Used for every call after authentication: it sends the client id and token, asks for JSON
     * and declares a UTF-8 JSON body.
     */
    private HttpHeaders prepareHeaders() {
        HttpHeaders headers = new HttpHeaders();
        headers.setConnection("Keep-Alive");
        headers.set("Authorization", "DiadocAuth ddauth_api_client_id=" + authData.getClientId() + ",ddauth_token=" + token);
        headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        return headers;
    }


    /**
     * Chainable query parameter bag. Adding a key twice keeps only the last value, so
     * addParam("a","1").addParam("a","2") yields a single a=2.
     */
    public static class UrlParams {
        private Map<String, String> params = new HashMap<>();

        public UrlParams addParam(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return params.toString();
        }
    }

}
