package com.lanlelia.nvchuang.event;

/**
 * EventBus payload (wrapped in dynamic.ReferenceHolder) telling open screens that a praise,
 * collect or comment changed an item: modelId is the praise/collect/comment id, parentId the item
 * it belongs to, value the item's new count.
 */
public class DynamicEventModel {

    /** Praise count changed. */
    public static final String KIND_0 = "0";
    /** Collect count changed. */
    public static final String KIND_1 = "1";
    /** A comment was sent from a player's toolbar; content is its text. */
    public static final String KIND_2 = "2";
    /** The comment count changed in a comment list. */
    public static final String KIND_3 = "3";

    public static final String TYPE_PRAISE = KIND_0;
    public static final String TYPE_COLLECT = KIND_1;
    public static final String TYPE_COMMENT = KIND_2;
    public static final String TYPE_COMMENT_ADDED = KIND_2;
    public static final String TYPE_COMMENT_COUNT = KIND_3;

    private String modelId;
    private String parentId;
    private String type;
    private String content;
    private String value;

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
