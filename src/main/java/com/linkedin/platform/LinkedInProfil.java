/*
 * Plain data holder for a profile's id, first name and URL.
 */
package com.linkedin.platform;

public class LinkedInProfil {
    public String id;
    public String firstName;
    public LinkedInUrl siteStandardProfileRequest;
}
