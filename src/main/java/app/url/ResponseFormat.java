package app.url;

public enum ResponseFormat {
    JSON
    ;

    @Override
    public String toString() {
        // Becomes the value of the format query parameter.
        if(JSON == this) return "json";
        return "";
    }
}
