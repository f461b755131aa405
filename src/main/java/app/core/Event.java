package app.core;

// Marker type; Event.class is the key of the property maps.
public @interface Event {
}
