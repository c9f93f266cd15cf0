package support;

public final class StringBuilderSupport {
    private StringBuilderSupport() {}

    /**
     * A builder that starts with text.
     */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
