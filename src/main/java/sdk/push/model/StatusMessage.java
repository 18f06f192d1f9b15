/*
 * Extends BaseMessage with a single status string, null until setStatus is called.
 */
package sdk.push.model;

/**
 * 只有status字段的BaseMessage
 */
public class StatusMessage extends BaseMessage {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
