package app.ui;

public final class RegistryHelper {

    private RegistryHelper() {
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }
}
