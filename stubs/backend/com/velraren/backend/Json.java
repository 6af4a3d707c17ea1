/*
 * Backend replacement standing in for the app's server, which can't be had: the reply shapes the
 * app parses (ResponsePojo) and small JSON helpers.
 */
package com.velraren.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Replies are {"success", "result":{"response"}, "message", "data"}. The app treats any body that
 * contains the word "error" as a failure, so only {@link #error} may carry it.
 */
final class Json {

    static final ObjectMapper MAPPER = new ObjectMapper();

    private Json() {
    }

    static ObjectNode obj() {
        return MAPPER.createObjectNode();
    }

    static ArrayNode arr() {
        return MAPPER.createArrayNode();
    }

    /** A success reply; a null data is sent as JSON null. */
    static ObjectNode ok(String message, JsonNode data) {
        ObjectNode reply = obj();
        reply.put("success", true);
        reply.putObject("result").put("response", "success");
        reply.put("message", message);
        reply.set("data", data == null ? NullNode.getInstance() : data);
        return reply;
    }

    /** A success reply whose data is {"message": message}. */
    static ObjectNode ok(String message) {
        return ok(message, obj().put("message", message));
    }

    /** A handled failure: the message is both top-level and in data.message. */
    static ObjectNode error(String message) {
        ObjectNode reply = obj();
        reply.put("success", false);
        reply.putObject("result").put("response", "error");
        reply.put("message", message);
        reply.putObject("data").put("message", message);
        return reply;
    }

    /** Text of a field, or null when it is missing, null or blank. */
    static String text(JsonNode node, String key) {
        JsonNode value = node.get(key);
        if (value == null || value.isNull() || value.asText().isBlank()) {
            return null;
        }
        return value.asText();
    }

    /** Rounds money to two decimals. */
    static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /**
     * A handled failure raised by an endpoint; the server turns it into an {@link #error} reply
     * with HTTP 200.
     */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Failure(String message) {
            super(message);
        }
    }
}
