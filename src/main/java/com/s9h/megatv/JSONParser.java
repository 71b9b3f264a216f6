package com.s9h.megatv;

/**
 * Created by the screens but never called.
 */
public class JSONParser {
}
