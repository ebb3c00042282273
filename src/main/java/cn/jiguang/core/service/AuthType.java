package cn.jiguang.core.service;

/**
 * The connection's authorisation state, stored by name: a when the server accepted the device,
 * b (the default) when it has not yet.
 */
public enum AuthType {
    /**
     * Stored by name, so renaming a or b loses the states already saved.
     */
    a, b
}
