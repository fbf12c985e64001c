package com.beldelia.common.srjson;

/**
 * The root JSON object.
 */
public class SRJson extends SRJsonNode {

    public SRJson add(SRJsonNode node) {
        add(node.name, node);
        return this;
    }

    public SRJsonNode addArray(String name) {
        SRJsonNode array = new SRJsonNode(name).asArray();
        add(array);
        return array;
    }

    public static SRJson error(String message) {
        SRJson json = new SRJson();
        json.add("success", false);
        json.add("error", message);
        return json;
    }
}
