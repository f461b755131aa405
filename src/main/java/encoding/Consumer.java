package encoding;

// Handles (here: refuses) a value to be written into a target.
public interface Consumer {
    void reject(Object value, Object target);
}
