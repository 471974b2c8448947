package com.dalvevio.msegatey;

import java.util.Arrays;
import java.util.List;

/**
 * Keys of a MSGES object that the app reads: its text, sharer, category and rating counters.
 */
public final class ParseKeys {
    public static final List<String> MESSAGE_KEYS = Arrays.asList("MESSAGE", "userShare", "CATOGREY", "stares", "users");
}
