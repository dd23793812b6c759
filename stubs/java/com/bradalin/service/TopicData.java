package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's pushed topic data: the topic (subdomain, type, key) and its value.
 */
public class TopicData {

    private final String subDomain;
    private final String key;
    private final String value;
    private final String type;

    public TopicData(String subDomain, String key, String value, String type) {
        this.subDomain = subDomain;
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }
}
