/*
 * Adds a single value string to BaseMessage that starts as "" rather than null.
 */
package sdk.push.model;

/**
 * token 类的BaseMessage
 */
public class TokenMessage extends BaseMessage {
    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
