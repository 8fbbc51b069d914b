package com.iflytek.cyber.car.model.version;

/**
 * Client information sent to the collection endpoint.
 */
public class CollectionRequest {
}
