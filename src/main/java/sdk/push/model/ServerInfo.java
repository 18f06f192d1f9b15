/*
 * Describes one server entry: name, alias, address, region, protocol, token, timeout, priority, an
 * active flag that starts false, and an untyped servers list whose elements findNodeById treats as
 * BaseMessage.
 */
package sdk.push.model;

import java.util.List;

public class ServerInfo {
    private String name;
    private String alias;
    private String address;
    private String region;
    private List servers;
    private int priority;
    private int timeout;
    private String protocol;
    private String token;
    private boolean active = false;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public List getServers() {
        return this.servers;
    }

    public void setServers(List servers) {
        this.servers = servers;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Walks every element of servers and keeps the last one whose getId() equals gid as decimal
     * text, so gid 7 matches "7" but not "07"; with no match it returns a new empty BaseMessage,
     * never null. The list is cast to List<BaseMessage>, so its elements must be BaseMessage
     * instances.
     */
    public BaseMessage findNodeById(int gid) {
        BaseMessage node = new BaseMessage();
        for (BaseMessage message : (List<BaseMessage>) getServers()) {
            String id = message.getId();
            if (id.equals(String.valueOf(gid))) {
                node = message;
            }
        }
        return node;
    }
}
