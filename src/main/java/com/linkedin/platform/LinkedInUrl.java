/*
 * Wraps a single URL string; LinkedInProfil uses it for siteStandardProfileRequest.
 */
package com.linkedin.platform;

public class LinkedInUrl {
    public String url;
}
