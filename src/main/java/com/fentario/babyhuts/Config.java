package com.fentario.babyhuts;

public class Config {

    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY"; // place your API key here
    private Config() {} // restrict instantiation
}
