package com.obnolio.libcore.net;

public class NetRequest {

    private String url;

    private String name;

    private byte[] body;

    private String title;

    private String description;

    public int port = 80;

    public boolean secure = false;

    public String getUrl() {

        return url;

    }

    public void setUrl(String url) {

        this.url = url;

    }

    public void setName(String name) {

        this.name = name;

    }

    public byte[] getBody() {

        return body;

    }

    public void setBody(byte[] body) {

        this.body = body;

    }

    public String getTitle() {

        return title;

    }

    public void setTitle(String title) {

        this.title = title;

    }

    public String getDescription() {

        return description;

    }

    public void setDescription(String description) {

        this.description = description;

    }

}
