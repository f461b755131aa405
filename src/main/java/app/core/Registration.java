package app.core;

// A field tag with its policy.
public final class Registration {
    /**
     * Both fields are fixed at construction.
     */
    public final int tag;
    public final Policy policy;

    public Registration(int tag, Policy policy) {
        this.tag = tag;
        this.policy = policy;
    }
}
