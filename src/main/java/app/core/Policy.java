package app.core;

/**
 * A single value; Registration stores it beside each tag.
 */
public enum Policy {
    DEFAULT
}
