package text;

public final class StringOutlines {

    private StringOutlines() {
    }

    // Appends a then b to sb and returns the whole text.
    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String concatStrings(String a, String b) {
        return a + b;
    }

    public static String concatNumber(String s, int n) {
        return s + n;
    }
}
