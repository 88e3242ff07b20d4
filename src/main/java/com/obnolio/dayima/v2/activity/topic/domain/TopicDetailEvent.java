/*
 * Carries a topic-detail event: a type string set by the constructor, plus optional path and
 * image-path list fields that start as null until assigned.
 */
package com.obnolio.dayima.v2.activity.topic.domain;

import java.util.ArrayList;

/**
 * 随身帖事件封装
 */
public class TopicDetailEvent {

    public String eventType;
    public String path;
    public ArrayList<String> imgPath;

    public TopicDetailEvent(String eventType) {
        this.eventType = eventType;
    }

}
