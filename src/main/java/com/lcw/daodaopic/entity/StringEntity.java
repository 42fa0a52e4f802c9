package com.lcw.daodaopic.entity;

import top.tordedor.foundation.base.BaseEntity;

/**
 * A server answer whose payload is one string: a URL, a command, or a second JSON document
 * that the caller parses again.
 */
public class StringEntity extends BaseEntity {

    /**
     * This is null when the answer has no data key. A nested JSON document in it is only text
     * until parsed again.
     */
    private String data;

    public String getData() {
        return data;
    }
}
